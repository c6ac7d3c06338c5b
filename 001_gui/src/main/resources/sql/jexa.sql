-- Schema der Jexa-Datenbank (H2 1.4.200). Aus diesem Skript baut der Build die Vorlage
-- ./xdb/db.mv.db (H2 RunScript als Programmbenutzer jexa). Volltextindex: bei jedem Öffnen
-- (DBConnection.recreateFulltext).
CREATE SCHEMA IF NOT EXISTS JEXA;
SET SCHEMA JEXA;

CREATE TABLE db_infos(info_type VARCHAR PRIMARY KEY, info_value VARCHAR);
INSERT INTO db_infos VALUES('DB_VERSION', '1.19.0');

CREATE SEQUENCE bookings_s;
CREATE SEQUENCE boxes_s;
CREATE SEQUENCE events_s;
CREATE SEQUENCE man_bookings_s;
CREATE SEQUENCE parties_s;
CREATE SEQUENCE penalties_s;
CREATE SEQUENCE penalty_types_s;
CREATE SEQUENCE races_s;
CREATE SEQUENCE teams_s;
CREATE SEQUENCE term_bookings_s;
CREATE SEQUENCE transponders_s;
CREATE SEQUENCE mx_points_s;
CREATE SEQUENCE mx_point_types_s;
CREATE SEQUENCE mx_result_definitions_s;
CREATE SEQUENCE tsum_result_definitions_s;

CREATE TABLE events(
  event_id INT PRIMARY KEY,
  title VARCHAR,
  location VARCHAR,
  address VARCHAR,
  export_path VARCHAR,
  event_code VARCHAR,
  logo VARCHAR);

CREATE TABLE races(
  race_id INT PRIMARY KEY,
  event_id INT NOT NULL,
  race_number INT NOT NULL,
  race_name VARCHAR,
  start_date TIMESTAMP,
  end_date TIMESTAMP,
  round_minimum TIME,
  duration BIGINT DEFAULT 0,
  lap_profile VARCHAR(20) DEFAULT 'LAP',
  default_result_mode VARCHAR(20) DEFAULT 'RACE',
  auto_finish_mode VARCHAR(20) DEFAULT 'NONE',
  auto_finish_lap_offset INT DEFAULT 0,
  disable_lap_after_minutes INT DEFAULT -1,
  first_lap_start_flag VARCHAR(1) DEFAULT 'N',
  party_pool_flag VARCHAR(1) DEFAULT 'N' NOT NULL,
  bulk_export_flag VARCHAR(1) DEFAULT 'N' NOT NULL,
  CONSTRAINT races_u1 UNIQUE(event_id, race_number),
  FOREIGN KEY(event_id) REFERENCES events(event_id) ON DELETE CASCADE);

CREATE TABLE team_classes(
  class_code VARCHAR NOT NULL,
  event_id INT NOT NULL,
  class_name VARCHAR,
  description VARCHAR,
  capacity_enabled_flag VARCHAR(1) DEFAULT 'N' NOT NULL,
  capacity_from INT,
  capacity_to INT,
  age_enabled_flag VARCHAR(1) DEFAULT 'N' NOT NULL,
  age_from INT,
  age_to INT,
  laps_enabled_flag VARCHAR(1) DEFAULT 'N' NOT NULL,
  laps_from INT,
  laps_to INT,
  PRIMARY KEY(class_code, event_id),
  FOREIGN KEY(event_id) REFERENCES events(event_id) ON DELETE CASCADE);

CREATE TABLE boxes(
  box_id INT PRIMARY KEY,
  race_id INT NOT NULL,
  box_number INT NOT NULL,
  box_offset INT DEFAULT 0,
  CONSTRAINT boxes_u1 UNIQUE(race_id, box_number),
  FOREIGN KEY(race_id) REFERENCES races(race_id) ON DELETE CASCADE);

CREATE TABLE teams(
  team_id INT PRIMARY KEY,
  race_id INT NOT NULL,
  team_number INT NOT NULL,
  team_class VARCHAR,
  teamname VARCHAR,
  sponsor VARCHAR,
  box INT DEFAULT 999,
  finished_flag VARCHAR(1) DEFAULT 'N' NOT NULL,
  group_code VARCHAR,
  CONSTRAINT teams_u1 UNIQUE(race_id, team_number),
  FOREIGN KEY(race_id) REFERENCES races(race_id) ON DELETE CASCADE);

CREATE TABLE parties(
  party_id INT PRIMARY KEY,
  team_id INT NOT NULL,
  party_number INT,
  first_name VARCHAR,
  last_name VARCHAR,
  date_of_birth TIMESTAMP,
  street VARCHAR,
  postal_code VARCHAR,
  city VARCHAR,
  country_code VARCHAR,
  member_number VARCHAR,
  vehicle_brand VARCHAR,
  vehicle_model VARCHAR,
  FOREIGN KEY(team_id) REFERENCES teams(team_id) ON DELETE CASCADE);
CREATE INDEX parties_n1 ON parties(team_id, party_number);

CREATE TABLE transponders(
  transponder_id INT PRIMARY KEY,
  transponder_number VARCHAR NOT NULL,
  party_id INT NOT NULL,
  primary_flag VARCHAR(1) DEFAULT 'N',
  FOREIGN KEY(party_id) REFERENCES parties(party_id) ON DELETE CASCADE);
CREATE INDEX transponders_n1 ON transponders(transponder_number);

CREATE TABLE penalty_types(
  penalty_type_id INT PRIMARY KEY,
  description VARCHAR,
  laps DOUBLE DEFAULT 0,
  seconds INT DEFAULT 0,
  out_flag VARCHAR(1) DEFAULT 'N');

CREATE TABLE penalties(
  penalty_id INT PRIMARY KEY,
  penalty_type_id INT NOT NULL,
  team_id INT NOT NULL,
  FOREIGN KEY(penalty_type_id) REFERENCES penalty_types(penalty_type_id) ON DELETE CASCADE,
  FOREIGN KEY(team_id) REFERENCES teams(team_id) ON DELETE CASCADE);

CREATE TABLE bookings(
  booking_id INT PRIMARY KEY,
  booking_number INT,
  booking_type VARCHAR(10) NOT NULL,
  booking_time TIMESTAMP NOT NULL,
  token VARCHAR,
  token_full VARCHAR,
  address VARCHAR,
  start_flag VARCHAR(1) DEFAULT 'N',
  status VARCHAR(1) DEFAULT 'A');
CREATE INDEX bookings_n1 ON bookings(booking_time, booking_id);
CREATE INDEX bookings_n2 ON bookings(token);

CREATE TABLE plugins(
  guid VARCHAR PRIMARY KEY,
  status_flag VARCHAR(1) DEFAULT 'N');

CREATE TABLE mx_point_types(
  point_type_id INT PRIMARY KEY,
  title VARCHAR);

CREATE TABLE mx_points(
  point_id INT PRIMARY KEY,
  point_type_id INT NOT NULL,
  place INT NOT NULL,
  points INT,
  CONSTRAINT mx_points_u1 UNIQUE(point_type_id, place),
  FOREIGN KEY(point_type_id) REFERENCES mx_point_types(point_type_id) ON DELETE CASCADE);

CREATE TABLE mx_result_definitions(
  definition_id INT PRIMARY KEY,
  event_id INT NOT NULL,
  team_classes VARCHAR,
  race_id1 INT,
  race_id2 INT,
  race_id3 INT,
  factor1 DOUBLE,
  factor2 DOUBLE,
  factor3 DOUBLE,
  point_type_id INT);

CREATE TABLE mx_places(
  definition_id INT NOT NULL,
  race_id INT NOT NULL,
  team_number INT NOT NULL,
  place INT,
  team_class VARCHAR,
  laps INT,
  laps_in DOUBLE,
  racing_time BIGINT,
  points INT);
CREATE INDEX mx_places_n1 ON mx_places(definition_id, race_id, team_number);

CREATE TABLE tsum_result_definitions(
  definition_id INT PRIMARY KEY,
  event_id INT NOT NULL,
  team_classes VARCHAR,
  race_id1 INT,
  race_id2 INT,
  race_id3 INT);

-- Rundentabellen: nur im Speicher, werden aus den Buchungen neu gefüllt (data.Laps)
CREATE MEMORY TABLE laps(
  booking_id BIGINT NOT NULL,
  booking_type VARCHAR NOT NULL,
  team_id BIGINT NOT NULL,
  booking_time TIMESTAMP NOT NULL,
  lap_time BIGINT,
  event_id BIGINT NOT NULL,
  race_id BIGINT NOT NULL,
  result_type VARCHAR,
  start_flag VARCHAR(1) NOT NULL,
  status_flag VARCHAR(1) DEFAULT 'Y' NOT NULL) NOT PERSISTENT;
CREATE UNIQUE INDEX laps_u1 ON laps(booking_id, result_type, race_id, team_id);
CREATE INDEX laps_n1 ON laps(race_id, result_type, team_id, status_flag, booking_time, start_flag);

CREATE MEMORY TABLE im_laps(
  booking_id BIGINT NOT NULL,
  booking_type VARCHAR NOT NULL,
  team_id BIGINT NOT NULL,
  booking_time TIMESTAMP NOT NULL,
  lap_time BIGINT,
  event_id BIGINT NOT NULL,
  race_id BIGINT NOT NULL,
  result_type VARCHAR,
  start_flag VARCHAR(1) NOT NULL,
  status_flag VARCHAR(1) DEFAULT 'Y' NOT NULL) NOT PERSISTENT;
CREATE UNIQUE INDEX im_laps_u1 ON im_laps(booking_id, result_type, race_id, team_id);
CREATE INDEX im_laps_n1 ON im_laps(race_id, result_type, team_id, status_flag, booking_time, start_flag);

CREATE MEMORY TABLE pl_laps(
  booking_id BIGINT NOT NULL,
  booking_type VARCHAR NOT NULL,
  team_id BIGINT NOT NULL,
  booking_time TIMESTAMP NOT NULL,
  lap_time BIGINT,
  event_id BIGINT NOT NULL,
  race_id BIGINT NOT NULL,
  result_type VARCHAR,
  start_flag VARCHAR(1) NOT NULL,
  status_flag VARCHAR(1) DEFAULT 'Y' NOT NULL) NOT PERSISTENT;
CREATE UNIQUE INDEX pl_laps_u1 ON pl_laps(booking_id, result_type, race_id, team_id);
CREATE INDEX pl_laps_n1 ON pl_laps(race_id, result_type, team_id, status_flag, booking_time, start_flag);

CREATE MEMORY TABLE last_bookings(
  race_id BIGINT NOT NULL,
  result_type VARCHAR(30) NOT NULL,
  booking_id BIGINT NOT NULL,
  PRIMARY KEY(race_id, result_type)) NOT PERSISTENT;

-- Sichten
CREATE VIEW term_bookings AS
SELECT booking_id, booking_number, token, token_full, booking_time, start_flag, status, address
FROM bookings WHERE booking_type = 'TERM';

CREATE VIEW man_bookings AS
SELECT booking_id, booking_number, token, token_full, booking_time, start_flag, status, address
FROM bookings WHERE booking_type = 'MAN';

CREATE VIEW teams_list AS
SELECT t.team_id, t.race_id, t.team_number, t.team_class,
       (SELECT GROUP_CONCAT(TRIM(NVL(p.first_name, '') || ' ' || NVL(p.last_name, '')) ORDER BY p.party_number SEPARATOR ' / ')
          FROM parties p WHERE p.team_id = t.team_id) party_name,
       (SELECT MIN(p.country_code) FROM parties p WHERE p.team_id = t.team_id AND p.party_number = 1) country_code,
       t.box,
       NVL(b.box_offset, 0) box_offset
FROM teams t
LEFT JOIN boxes b ON b.race_id = t.race_id AND b.box_number = t.box;

CREATE VIEW teams_all AS
SELECT t.team_id, t.race_id, r.race_number, t.team_number, t.team_class, t.teamname, t.sponsor,
       t.box, NVL(b.box_offset, 0) box_offset, t.finished_flag, t.group_code,
       p1.party_id party_id1, p1.member_number member_number1, p1.first_name first_name1, p1.last_name last_name1,
       p1.date_of_birth date_of_birth1, p1.street street1, p1.postal_code postal_code1, p1.city city1,
       p1.country_code country_code1, p1.vehicle_brand vehicle_brand1, p1.vehicle_model vehicle_model1,
       p2.party_id party_id2, p2.member_number member_number2, p2.first_name first_name2, p2.last_name last_name2,
       p2.date_of_birth date_of_birth2, p2.street street2, p2.postal_code postal_code2, p2.city city2,
       p2.country_code country_code2, p2.vehicle_brand vehicle_brand2, p2.vehicle_model vehicle_model2,
       p3.party_id party_id3, p3.member_number member_number3, p3.first_name first_name3, p3.last_name last_name3,
       p3.date_of_birth date_of_birth3, p3.street street3, p3.postal_code postal_code3, p3.city city3,
       p3.country_code country_code3, p3.vehicle_brand vehicle_brand3, p3.vehicle_model vehicle_model3,
       p4.party_id party_id4, p4.member_number member_number4, p4.first_name first_name4, p4.last_name last_name4,
       p4.date_of_birth date_of_birth4, p4.street street4, p4.postal_code postal_code4, p4.city city4,
       p4.country_code country_code4, p4.vehicle_brand vehicle_brand4, p4.vehicle_model vehicle_model4
FROM teams t
JOIN races r ON r.race_id = t.race_id
LEFT JOIN boxes b ON b.race_id = t.race_id AND b.box_number = t.box
LEFT JOIN parties p1 ON p1.team_id = t.team_id AND p1.party_number = 1
LEFT JOIN parties p2 ON p2.team_id = t.team_id AND p2.party_number = 2
LEFT JOIN parties p3 ON p3.team_id = t.team_id AND p3.party_number = 3
LEFT JOIN parties p4 ON p4.team_id = t.team_id AND p4.party_number = 4;

-- Spalten 1-9 werden von data.Laps über ihre Position gelesen
CREATE VIEW all_bookings AS
SELECT b.booking_id, b.booking_number, b.booking_type, t.team_id, t.race_id, b.booking_time,
       0 box_offset, b.start_flag, b.status
FROM bookings b
JOIN transponders tr ON tr.transponder_number = b.token
JOIN parties p ON p.party_id = tr.party_id
JOIN teams t ON t.team_id = p.team_id
JOIN races r ON r.race_id = t.race_id AND r.start_date <= b.booking_time AND r.end_date >= b.booking_time
WHERE b.booking_type = 'TERM'
UNION ALL
SELECT b.booking_id, b.booking_number, b.booking_type, t.team_id, t.race_id, b.booking_time,
       0, b.start_flag, b.status
FROM bookings b
JOIN races r ON r.start_date <= b.booking_time AND r.end_date >= b.booking_time
JOIN teams t ON t.race_id = r.race_id AND CAST(t.team_number AS VARCHAR) = b.token
WHERE b.booking_type = 'MAN'
UNION ALL
SELECT 0, 0, 'START', t.team_id, t.race_id, r.start_date,
       NVL(bx.box_offset, 0), 'Y', 'A'
FROM teams t
JOIN races r ON r.race_id = t.race_id AND r.first_lap_start_flag = 'N'
LEFT JOIN boxes bx ON bx.race_id = t.race_id AND bx.box_number = t.box;

CREATE VIEW penalties_out AS
SELECT p.team_id, pt.out_flag
FROM penalties p JOIN penalty_types pt ON pt.penalty_type_id = p.penalty_type_id
WHERE pt.out_flag = 'Y';

CREATE VIEW penalties_second AS
SELECT p.team_id, pt.seconds
FROM penalties p JOIN penalty_types pt ON pt.penalty_type_id = p.penalty_type_id
WHERE pt.seconds <> 0;

CREATE VIEW penalties_lap AS
SELECT p.team_id, pt.laps
FROM penalties p JOIN penalty_types pt ON pt.penalty_type_id = p.penalty_type_id
WHERE pt.laps <> 0;

CREATE VIEW party_laps AS
SELECT l.booking_id, l.booking_time, b.token, l.lap_time, l.status_flag, t.team_number, l.race_id
FROM pl_laps l
JOIN teams t ON t.team_id = l.team_id
LEFT JOIN bookings b ON b.booking_id = l.booking_id;

-- Plausibilitätsprüfung: unbekannte Transponder und mehrfach vergebene Transponder
CREATE VIEW plausi AS
SELECT 1 plausi_id, 'Buchung ohne zugeordneten Transponder' msg, b.token val, r.race_id
FROM bookings b
JOIN races r ON r.start_date <= b.booking_time AND r.end_date >= b.booking_time
WHERE b.booking_type = 'TERM'
  AND NOT EXISTS (SELECT 1 FROM transponders tr JOIN parties p ON p.party_id = tr.party_id
                  JOIN teams t ON t.team_id = p.team_id
                  WHERE tr.transponder_number = b.token AND t.race_id = r.race_id)
GROUP BY b.token, r.race_id
UNION ALL
SELECT 2, 'Transponder mehrfach vergeben', tr.transponder_number, t.race_id
FROM transponders tr
JOIN parties p ON p.party_id = tr.party_id
JOIN teams t ON t.team_id = p.team_id
GROUP BY tr.transponder_number, t.race_id
HAVING COUNT(1) > 1;

CREATE VIEW mx_results AS
SELECT d.definition_id, t.team_id, t.team_number, t.team_class, tl.party_name, t.teamname, t.sponsor,
       t.member_number1, t.first_name1, t.last_name1, t.street1, t.postal_code1, t.city1, t.country_code1, t.vehicle_brand1, t.vehicle_model1,
       t.member_number2, t.first_name2, t.last_name2, t.street2, t.postal_code2, t.city2, t.country_code2, t.vehicle_brand2, t.vehicle_model2,
       t.member_number3, t.first_name3, t.last_name3, t.street3, t.postal_code3, t.city3, t.country_code3, t.vehicle_brand3, t.vehicle_model3,
       t.member_number4, t.first_name4, t.last_name4, t.street4, t.postal_code4, t.city4, t.country_code4, t.vehicle_brand4, t.vehicle_model4,
       p1.points * NVL(d.factor1, 1) points1,
       p2.points * NVL(d.factor2, 1) points2,
       p3.points * NVL(d.factor3, 1) points3,
       NVL(p1.points * NVL(d.factor1, 1), 0) + NVL(p2.points * NVL(d.factor2, 1), 0) + NVL(p3.points * NVL(d.factor3, 1), 0) points_all
FROM mx_result_definitions d
JOIN teams_all t ON t.race_id = (SELECT MIN(x.race_id) FROM mx_places x
                                 WHERE x.definition_id = d.definition_id AND x.team_number = t.team_number)
JOIN teams_list tl ON tl.team_id = t.team_id
LEFT JOIN mx_places p1 ON p1.definition_id = d.definition_id AND p1.race_id = d.race_id1 AND p1.team_number = t.team_number
LEFT JOIN mx_places p2 ON p2.definition_id = d.definition_id AND p2.race_id = d.race_id2 AND p2.team_number = t.team_number
LEFT JOIN mx_places p3 ON p3.definition_id = d.definition_id AND p3.race_id = d.race_id3 AND p3.team_number = t.team_number;

-- Ergebnissichten: die Texte aus data/Views.java

CREATE VIEW results AS
select
       a.team_id,
       a.team_number,
       a.team_class,
       a.party_name,
       a.teamname,
       a.sponsor,
       a.member_number1,a.first_name1,a.last_name1,a.street1,a.postal_code1,a.city1,a.country_code1,a.vehicle_brand1,a.vehicle_model1,
       a.member_number2,a.first_name2,a.last_name2,a.street2,a.postal_code2,a.city2,a.country_code2,a.vehicle_brand2,a.vehicle_model2,
       a.member_number3,a.first_name3,a.last_name3,a.street3,a.postal_code3,a.city3,a.country_code3,a.vehicle_brand3,a.vehicle_model3,
       a.member_number4,a.first_name4,a.last_name4,a.street4,a.postal_code4,a.city4,a.country_code4,a.vehicle_brand4,a.vehicle_model4,
       a.laps,
       a.laps - a.penalty_laps laps_in,
       a.racing_time + a.penalty_sec*1000 racing_time,
       a.fastest_lap_time,
       a.avg_lap_time,
       trim(case when a.penalty_laps <> 0 then replace(cast(a.penalty_laps as float),'.',',') || 'Rnd. ' else ' ' end || case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end)  penalty,
       a.penalty_sec,
       a.finished_flag,
       a.group_code,
       a.out_flag,
       a.event_id,
       a.race_id
from
(
  select t.team_id,
         t.team_number,
         t.team_class,
         tl.party_name,
         t.teamname,
         t.sponsor,
         t.member_number1,
         t.first_name1,
         t.last_name1,
         t.street1,
         t.postal_code1,
         t.city1,
         t.country_code1,
         t.vehicle_brand1,
         t.vehicle_model1,
         t.member_number2,
         t.first_name2,
         t.last_name2,
         t.street2,
         t.postal_code2,
         t.city2,
         t.country_code2,
         t.vehicle_brand2,
         t.vehicle_model2,
         t.member_number3,
         t.first_name3,
         t.last_name3,
         t.street3,
         t.postal_code3,
         t.city3,
         t.country_code3,
         t.vehicle_brand3,
         t.vehicle_model3,
         t.member_number4,
         t.first_name4,
         t.last_name4,
         t.street4,
         t.postal_code4,
         t.city4,
         t.country_code4,
         t.vehicle_brand4,
         t.vehicle_model4,
         t.box_offset,
         t.finished_flag,
         t.group_code,
         count(1) laps,
         max(l.booking_time) last_booking,
         min(l.lap_time) fastest_lap_time,
         avg(l.lap_time) avg_lap_time,
         l.event_id,
         l.race_id,
         sum(l.lap_time) racing_time,
         nvl((select max(nvl(po.out_flag,'N')) from jexa.penalties_out po where po.team_id = t.team_id),'N') out_flag,
         nvl((select sum(nvl(ps.seconds,0)) from jexa.penalties_second ps where ps.team_id = t.team_id),0) penalty_sec,
         nvl((select sum(nvl(pl.laps,0.0)) from jexa.penalties_lap pl where pl.team_id = t.team_id),0.0) penalty_laps
  from jexa.laps l
  join jexa.teams_all t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag='A'
  join jexa.teams_list tl on t.team_id = tl.team_id
  group by t.team_id,t.team_number,t.team_class,tl.party_name,t.teamname,t.sponsor,
           t.member_number1,t.first_name1,t.last_name1,t.street1,t.postal_code1,t.city1,t.vehicle_brand1,t.vehicle_model1,
           t.member_number2,t.first_name2,t.last_name2,t.street2,t.postal_code2,t.city2,t.vehicle_brand2,t.vehicle_model2,
           t.box_offset, l.event_id,l.race_id
) a;

CREATE VIEW fl_results AS
select
       a.team_id,
       a.team_number,
       a.team_class,
       a.party_name,
       a.teamname,
       a.sponsor,
       a.member_number1,a.first_name1,a.last_name1,a.street1,a.postal_code1,a.city1,a.country_code1,a.vehicle_brand1,a.vehicle_model1,
       a.member_number2,a.first_name2,a.last_name2,a.street2,a.postal_code2,a.city2,a.country_code2,a.vehicle_brand2,a.vehicle_model2,
       a.member_number3,a.first_name3,a.last_name3,a.street3,a.postal_code3,a.city3,a.country_code3,a.vehicle_brand3,a.vehicle_model3,
       a.member_number4,a.first_name4,a.last_name4,a.street4,a.postal_code4,a.city4,a.country_code4,a.vehicle_brand4,a.vehicle_model4,
       (a.lap_time+a.penalty_sec*1000) lap_time,
       trim(case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end)  penalty,
       a.finished_flag,
       a.group_code,
       a.out_flag out_flag,
       a.event_id,
       a.race_id
from
(
  select t.team_id,
         t.team_number,
         t.team_class,
         tl.party_name,
         t.teamname,
         t.sponsor,
         t.member_number1,
         t.first_name1,
         t.last_name1,
         t.street1,
         t.postal_code1,
         t.city1,
         t.country_code1,
         t.vehicle_brand1,
         t.vehicle_model1,
         t.member_number2,
         t.first_name2,
         t.last_name2,
         t.street2,
         t.postal_code2,
         t.city2,
         t.country_code2,
         t.vehicle_brand2,
         t.vehicle_model2,
         t.member_number3,
         t.first_name3,
         t.last_name3,
         t.street3,
         t.postal_code3,
         t.city3,
         t.country_code3,
         t.vehicle_brand3,
         t.vehicle_model3,
         t.member_number4,
         t.first_name4,
         t.last_name4,
         t.street4,
         t.postal_code4,
         t.city4,
         t.country_code4,
         t.vehicle_brand4,
         t.vehicle_model4,
         t.box_offset,
         t.finished_flag,
         t.group_code,
         min(l.lap_time) as lap_time,
         l.event_id,
         l.race_id,
         nvl((select max(nvl(po.out_flag,'N')) from jexa.penalties_out po where po.team_id = t.team_id),'N') out_flag,
         nvl((select sum(nvl(ps.seconds,0)) from jexa.penalties_second ps where ps.team_id = t.team_id),0) penalty_sec
  from jexa.laps l
  join jexa.teams_all t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag='A'
  join jexa.teams_list tl on t.team_id = tl.team_id
  group by t.team_id,t.team_number,t.team_class,tl.party_name,t.teamname,t.sponsor,
           t.member_number1,t.first_name1,t.last_name1,t.street1,t.postal_code1,t.city1,t.country_code1,t.vehicle_brand1,t.vehicle_model1,
           t.member_number2,t.first_name2,t.last_name2,t.street2,t.postal_code2,t.city2,t.country_code2,t.vehicle_brand2,t.vehicle_model2,
           t.member_number3,t.first_name3,t.last_name3,t.street3,t.postal_code3,t.city3,t.country_code3,t.vehicle_brand3,t.vehicle_model3,
           t.member_number4,t.first_name4,t.last_name4,t.street4,t.postal_code4,t.city4,t.country_code4,t.vehicle_brand4,t.vehicle_model4,
           t.box_offset, l.event_id,l.race_id
) a;

CREATE VIEW im_results AS
select
       a.team_id,
       a.team_number,
       a.team_class,
       a.party_name,
       a.teamname,
       a.country_code,
       a.laps,
       a.laps - a.penalty_laps laps_in,
       a.racing_time + a.penalty_sec*1000 racing_time,
       a.last_booking,
       r.start_date,
       a.last_lap_time,
       a.fastest_lap_time,
       a.avg_lap_time,
       trim(case when a.penalty_laps <> 0 then replace(cast(a.penalty_laps as float),'.',',') || 'Rnd. ' else ' ' end || case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end)  penalty,
       a.finished_flag,
       a.out_flag,
       a.event_id,
       a.race_id
from
(
  select t.team_id,
         t.team_number,
         t.team_class,
         tl.party_name,
         t.teamname,
         tl.country_code,
         tl.box_offset,
         count(1) laps,
         max(l.booking_time) last_booking,
         (
           select top 1 lap_time
           from im_laps l1
           where l1.start_flag = 'N'
             and l1.status_flag='A'
             and l1.race_id = l.race_id
             and l1.team_id = l.team_id
          order by l1.booking_time desc
         ) last_lap_time,
         min(l.lap_time) fastest_lap_time,
         avg(l.lap_time) avg_lap_time,
         l.event_id,
         l.race_id,
         sum(l.lap_time) racing_time,
         t.finished_flag,
         nvl((select max(nvl(po.out_flag,'N')) from jexa.penalties_out po where po.team_id = t.team_id),'N') out_flag,
         nvl((select sum(nvl(ps.seconds,0)) from jexa.penalties_second ps where ps.team_id = t.team_id),0) penalty_sec,
         nvl((select sum(nvl(pl.laps,0.0)) from jexa.penalties_lap pl where pl.team_id = t.team_id),0.0) penalty_laps
  from jexa.im_laps l
  join jexa.teams t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag='A'
  join jexa.teams_list tl on t.team_id = tl.team_id
  group by t.team_id,t.team_number,t.team_class,tl.party_name,t.teamname,tl.box_offset,l.event_id,l.race_id
) a join jexa.races r on a.race_id = r.race_id;

CREATE VIEW im_fl_results AS
select
       a.team_id,
       a.team_number,
       a.team_class,
       a.party_name,
       a.teamname,
       a.country_code,
       a.lap_time + a.penalty_sec*1000 lap_time,
       a.last_lap_time,
       r.start_date,
       trim(case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end)  penalty,
       a.finished_flag,
       a.out_flag,
       a.event_id,
       a.race_id
from
(
  select t.team_id,
         t.team_number,
         t.team_class,
         tl.party_name,
         t.teamname,
         t.finished_flag,
         tl.country_code,
         tl.box_offset,
         min(l.lap_time) as lap_time,
         (
           select top 1 lap_time
           from im_laps l1
           where l1.start_flag = 'N'
             and l1.status_flag='A'
             and l1.race_id = l.race_id
             and l1.team_id = l.team_id
          order by l1.booking_time desc
         ) last_lap_time,
         l.event_id,
         l.race_id,
         nvl((select max(nvl(po.out_flag,'N')) from jexa.penalties_out po where po.team_id = t.team_id),'N') out_flag,
         nvl((select sum(nvl(ps.seconds,0)) from jexa.penalties_second ps where ps.team_id = t.team_id),0) penalty_sec
  from jexa.im_laps l
  join jexa.teams t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag='A'
  join jexa.teams_list tl on t.team_id = tl.team_id
  group by t.team_id,t.team_number,tl.country_code,t.team_class,tl.party_name,t.teamname,tl.box_offset,l.event_id,l.race_id
) a join jexa.races r on a.race_id = r.race_id;
