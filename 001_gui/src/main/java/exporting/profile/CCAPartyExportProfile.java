/*
 * Builds a semicolon-separated export with a header row, listing the teams of the chosen races
 * with their two drivers' personal data and transponders. The constructor stores the race
 * selection and adds the columns in the same order as the query's select list. It then loads the
 * rows from prepareSQL. The query reads teams_all for the chosen race ids and fills some columns
 * through subqueries on penalties and transponders.
 */
package exporting.profile;

import java.util.Vector;

public class CCAPartyExportProfile extends CSVExportProfile {

    public static final String CODE = "2_DRIVERS_CCA_CSV";

    /**
     * Race ids whose teams are exported. Each element's toString() text is put as-is into the SQL
     * IN list.
     */
    protected Vector RaceSelection;

    public CCAPartyExportProfile(Vector RaceSelection) throws Exception {
        super();
        // Must be assigned before prepareSQL runs at the end of this constructor, because the
        // query is built from it.
        this.RaceSelection = RaceSelection;
        setDelim(";");
        setExportHeader(true);
        addColumn("Klasse");
        addColumn("Lauf");
        addColumn("StartNr");
        addColumn("Box");
        addColumn("AdW");
        addColumn("Team");
        addColumn("Sponsor");
        addColumn("Transponder1");
        addColumn("Einschr1");
        addColumn("Nachname1");
        addColumn("Vorname1");
        addColumn("Geburtsdatum1");
        addColumn("Strasse1");
        addColumn("PLZ1");
        addColumn("Ort1");
        addColumn("Transponder2");
        addColumn("Einschr2");
        addColumn("Nachname2");
        addColumn("Vorname2");
        addColumn("Geburtsdatum2");
        addColumn("Strasse2");
        addColumn("PLZ2");
        addColumn("Ort2");
        addColumn("Fahrzeug-Marke");
        addColumn("Fahrzeug-Typ");
        getModel().initList(prepareSQL());
    }

    public String prepareSQL() {
        StringBuffer sb = new StringBuffer();
        // Joins the selected ids with ", ". For example, [3, 7] becomes "3, 7", which produces
        // "where t.race_id in (3, 7)". With an empty Vector, nothing is placed between the
        // parentheses.
        for (int i = 0; i < RaceSelection.size(); i++) {
            sb.append(RaceSelection.get(i));
            if (i < RaceSelection.size()-1) {
                sb.append(", ");
            }
        }
        // AdW is 'Y' when the team has at least one penalty whose type has out_flag 'Y', and 'N'
        // otherwise. Each transponder column joins all of one driver's transponder numbers,
        // ordered by transponder_id and separated by commas, such as "101,205". The comma does not
        // clash with the ";" field delimiter.
        String sql =
                "select t.team_class,\n" +
                        "       t.race_number,\n" +
                        "       t.team_number,\n" +
                        "       t.box,\n" +
                        "       ( select case when count(1) > 0 then 'Y' else 'N' end as out_flag\n" +
                        "         from penalties p join penalty_types pt on p.penalty_type_id = pt.penalty_type_id and pt.out_flag = 'Y'\n" +
                        "         where team_id = t.team_id) as out_flag,\n" +
                        "       t.teamname,\n" +
                        "       t.sponsor,\n" +
                        "       (select group_concat(tr1.transponder_number order by tr1.transponder_id separator ',') from jexa.transponders tr1 where tr1.party_id = t.party_id1) transponder1,\n" +
                        "       t.member_number1,\n" +
                        "       t.last_name1,\n" +
                        "       t.first_name1,\n" +
                        "       t.date_of_birth1,\n" +
                        "       t.street1,\n" +
                        "       t.postal_code1,\n" +
                        "       t.city1,\n" +
                        "       (select group_concat(tr2.transponder_number order by tr2.transponder_id separator ',') from jexa.transponders tr2 where tr2.party_id = t.party_id2) transponder2,\n" +
                        "       t.member_number2,\n" +
                        "       t.last_name2,\n" +
                        "       t.first_name2,\n" +
                        "       t.date_of_birth2,\n" +
                        "       t.street2,\n" +
                        "       t.postal_code2,\n" +
                        "       t.city2,\n" +
                        "       t.vehicle_brand1,\n" +
                        "       t.vehicle_model1\n" +
                        "from jexa.teams_all t\n" +
                        "where t.race_id in ("+sb.toString()+")";
        return sql;
    }
}
