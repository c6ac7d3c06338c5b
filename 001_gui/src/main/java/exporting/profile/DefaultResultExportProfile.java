/*
 * Abstract base for race-result exports that supplies a shared column layout, but it neither
 * defines prepareSQL nor loads any rows. A subclass must call addColumns before loading data. Its
 * query's select list must then follow the column order defined here.
 */
package exporting.profile;

/**
 * Default Exportprofil für Rennergebnisse
 */


public abstract class DefaultResultExportProfile extends CSVExportProfile {

    public DefaultResultExportProfile() throws Exception {
        super();
    }

    /**
     * Not called by the constructor, so each subclass decides when to call it. PLATZ numbers the
     * rows 1, 2, 3 and so on, but keeps a value of 999 and leaves empty values blank. ZEIT turns
     * milliseconds into a time with milliseconds shown, and non-numeric values pass through
     * unchanged. RND_GEF is cut to an integer. RND_GEW gets one decimal place. Then come four
     * blocks of driver data and GRUPPE.
     */
    protected void addColumns() {
        addColumn("PLATZ");
        getColumn("PLATZ").setCellRenderer(new SequenceRenderer(true));
        addColumn("KLASSE");
        addColumn("START_NR");
        addColumn("TEAM");
        addColumn("SPONSOR");
        addColumn("ZEIT");
        getColumn("ZEIT").setCellRenderer(new TimeRenderer(true));
        addColumn("RND_GEF");
        getColumn("RND_GEF").setCellRenderer(new IntegerRenderer());
        addColumn("RND_GEW");
        getColumn("RND_GEW").setCellRenderer(new DecimalRenderer());
        addColumn("STRAFE");
        addColumn("ADW");
        addColumn("EINSCHR_NR");
        addColumn("NACHNAME");
        addColumn("VORNAME");
        addColumn("STRASSE");
        addColumn("PLZ");
        addColumn("ORT");
        addColumn("LAND");
        addColumn("FAHRZEUG_MARKE");
        addColumn("FAHRZEUG_TYP");
        addColumn("EINSCHR_NR2");
        addColumn("NACHNAME2");
        addColumn("VORNAME2");
        addColumn("STRASSE2");
        addColumn("PLZ2");
        addColumn("ORT2");
        addColumn("LAND2");
        addColumn("FAHRZEUG_MARKE2");
        addColumn("FAHRZEUG_TYP2");
        addColumn("EINSCHR_NR3");
        addColumn("NACHNAME3");
        addColumn("VORNAME3");
        addColumn("STRASSE3");
        addColumn("PLZ3");
        addColumn("ORT3");
        addColumn("LAND3");
        addColumn("FAHRZEUG_MARKE3");
        addColumn("FAHRZEUG_TYP3");
        addColumn("EINSCHR_NR4");
        addColumn("NACHNAME4");
        addColumn("VORNAME4");
        addColumn("STRASSE4");
        addColumn("PLZ4");
        addColumn("ORT4");
        addColumn("LAND4");
        addColumn("FAHRZEUG_MARKE4");
        addColumn("FAHRZEUG_TYP4");
        addColumn("GRUPPE");
    }

}
