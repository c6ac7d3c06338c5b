/*
 * Holds the CSV settings shared by the export profiles: the field delimiter (default ";"), an
 * optional text delimiter (default empty), and whether a header row is wanted (default false).
 * Subclasses set these in their constructors.
 */
package exporting.profile;

public abstract class CSVExportProfile extends ExportProfile {

    private String Delim = ";";
    /**
     * Empty by default, so text values are not wrapped in any quote characters unless a subclass
     * sets one.
     */
    private String TextDelim = "";
    private boolean exportHeader;

    public CSVExportProfile() throws Exception {
        super();
    }

    public void setDelim(String delim) {
        Delim = delim;
    }


    public String getDelim() {
        return Delim;
    }

    public void setTextDelim(String textDelim) {
        TextDelim = textDelim;
    }


    public String getTextDelim() {
        return TextDelim;
    }


    public void setExportHeader(boolean exportHeader) {
        this.exportHeader = exportHeader;
    }


    public boolean isExportHeader() {
        return exportHeader;
    }

}
