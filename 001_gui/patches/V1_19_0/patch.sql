-- Patch 1.18.0 -> 1.19.0
MERGE INTO db_infos(info_type, info_value) KEY(info_type) VALUES('DB_VERSION', '1.19.0');
