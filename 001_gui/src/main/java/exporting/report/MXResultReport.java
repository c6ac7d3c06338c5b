/*
 * Builds a PDF results list for one result definition of the current event: a ten-column table
 * with one row per row of the export profile's table model. initMembers reads the parameters and
 * creates the document, event, definition, timestamp and column widths that createReport,
 * createHeader and createFooter later read, so it must run before them. createReport fills the
 * table, merging up to four entries per row into the nation, name and brand cells. createHeader
 * and createFooter draw fixed tables into the top and bottom margins at absolute positions. main
 * sets up logging and a database connection and builds one report as a standalone run.
 */
package exporting.report;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import data.Event;
import data.MXResultDefinition;
import data.model.list.common.ListTableModel;

import database.DBConnection;
import database.DBConnectionHandler;

import exporting.profile.MXResultExportProfile;

import global.Globals;
import global.Parameter;

import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import de.obbevo.util.Format;
import de.obbevo.util.Nvl;

public class MXResultReport extends Report {

    /**
     * Relative path, so it resolves against the process working directory.
     */
    private static final String FILE_NAME = "./reports/mx_results.pdf";
    private int                 definitionID;
    private String              teamClasses;
    private Event               event;
    private MXResultDefinition  definition;
    private Font                font;
    private Date                date;
    private float[]             listWidths;

    /**
     * Uses the default output file; the other constructor lets the caller choose the file.
     */
    public MXResultReport(Parameter parameter) throws Exception {
        this(parameter, FILE_NAME);
    }

    public MXResultReport(Parameter parameter, String fileName) throws Exception {
        super(parameter, fileName);
    }

    @Override
    public void initMembers() throws Exception {
        initArgs();
        document = new Document(PageSize.A4, 40, 40, 140, 50);
        event = new Event(globals.getCurrentEventID());
        definition = new MXResultDefinition(definitionID);
        date = new Date();
        // Ten relative widths (sum 84), one per table column, in the order of the header labels in
        // createReport; e.g. "Name / Team" gets 20/84 of the table width.
        listWidths = new float[10];
        listWidths[0] = 5;
        listWidths[1] = 5;
        listWidths[2] = 5;
        listWidths[3] = 5;
        listWidths[4] = 20;
        listWidths[5] = 20;
        listWidths[6] = 6;
        listWidths[7] = 6;
        listWidths[8] = 6;
        listWidths[9] = 6;
    }

    @Override
    public void createReport() throws Exception {
        // setSize changes the shared arial object itself, not a copy, so anything else using arial
        // afterwards also sees size 9 unless it resets it, as createFooter does.
        Font font = arial;
        font.setSize(9);

        PdfPTable td = new PdfPTable(listWidths);
        td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        td.getDefaultCell().setPaddingBottom(3);
        MXResultExportProfile profile = new MXResultExportProfile(definition);
        ListTableModel model = profile.getModel();
        td.setWidthPercentage(100);
        // The grey default background applies only to the header cells added next; it is cleared
        // after setHeaderRows(1), which makes iText repeat this first row on every page.
        td.getDefaultCell().setBackgroundColor(new BaseColor(200, 200, 200));
        td.addCell(new Paragraph("Platz", font));
        td.addCell(new Paragraph("Start", font));
        td.addCell(new Paragraph("Kl", font));
        td.addCell(new Paragraph("Nat", font));        
        td.addCell(new Paragraph("Name / Team", font));
        td.addCell(new Paragraph("Marke / Typ", font));
        td.addCell(new Paragraph("Pkt. 1", font));
        td.addCell(new Paragraph("Pkt. 2", font));
        td.addCell(new Paragraph("Pkt. 3", font));
        td.addCell(new Paragraph("Gesamt", font));
        td.setHeaderRows(1);
        td.getDefaultCell().setBackgroundColor(null);
        int c = 0;
        // Each pass adds exactly ten cells, matching the ten widths, so iText ends one row per
        // model row; adding more or fewer would shift all later cells into the wrong columns.
        for(int i=0;i<profile.getModel().getRowCount();i++) {
            c = 0;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            // Model column 0 goes under "Platz", then model column 2 under "Start" and model
            // column 1 under "Kl", so the model order is swapped here. Text comes from each
            // profile column's renderer, matching its on-screen display.
            td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c),i,c),font));
            c = 2;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c),i,c),font));
            c = 1;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c),i,c),font));            
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);            
            // Entries occupy blocks of nine model columns starting at 11, 20, 29 and 38; an entry
            // counts only if its first column (11, 20, 29, 38) is non-empty after Nvl defaults it
            // to "". Its value at offset 5 (16, 25, 34, 43) goes on its own line here. These
            // columns must hold String or null, or the cast throws.
            StringBuffer sb = new StringBuffer();
            if(!Nvl.nvl((String)model.getValueAt(i, 11), "").isEmpty()) {
                sb.append(Nvl.nvl((String)model.getValueAt(i, 16), ""));
            }
            if(!Nvl.nvl((String)model.getValueAt(i, 20), "").isEmpty()) {
                sb.append("\n");
                sb.append(Nvl.nvl((String)model.getValueAt(i, 25), ""));
            }
            if(!Nvl.nvl((String)model.getValueAt(i, 29), "").isEmpty()) {
                sb.append("\n");
                sb.append(Nvl.nvl((String)model.getValueAt(i, 34), ""));
            }
            if(!Nvl.nvl((String)model.getValueAt(i, 38), "").isEmpty()) {
                sb.append("\n");
                sb.append(Nvl.nvl((String)model.getValueAt(i, 43), ""));
            }
            td.addCell(new Paragraph(sb.toString(),font));
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            // Joins each present entry's columns at offsets 0 and 1 with ", ", one entry per line,
            // and then adds column 3 in brackets. Example: 11 = "A", 12 = "B", 20 = "C", 21 empty,
            // 3 = "T" gives "A, B\nC\n[T]".
            sb = new StringBuffer();
            if(!Nvl.nvl((String)model.getValueAt(i, 11), "").isEmpty()) {
                sb.append(model.getValueAt(i, 11));
            }
            // The ", " part depends only on column 12, so if 11 is empty but 12 is set, the text
            // begins with ", ".
            if(!Nvl.nvl((String)model.getValueAt(i, 12), "").isEmpty()) {
                sb.append(", ");
                sb.append(model.getValueAt(i, 12));
            }
            if(!Nvl.nvl((String)model.getValueAt(i, 20), "").isEmpty()) {
                sb.append("\n");
                sb.append(model.getValueAt(i, 20));
            }
            if(!Nvl.nvl((String)model.getValueAt(i, 21), "").isEmpty()) {
                sb.append(", ");
                sb.append(model.getValueAt(i, 21));
            }
            if(!Nvl.nvl((String)model.getValueAt(i, 29), "").isEmpty()) {
                sb.append("\n");
                sb.append(model.getValueAt(i, 29));
            }
            if(!Nvl.nvl((String)model.getValueAt(i, 30), "").isEmpty()) {
                sb.append(", ");
                sb.append(model.getValueAt(i, 30));
            }
            if(!Nvl.nvl((String)model.getValueAt(i, 38), "").isEmpty()) {
                sb.append("\n");
                sb.append(model.getValueAt(i, 38));
            }
            if(!Nvl.nvl((String)model.getValueAt(i, 39), "").isEmpty()) {
                sb.append(", ");
                sb.append(model.getValueAt(i, 39));
            }
            if(!Nvl.nvl((String)model.getValueAt(i, 3), "").isEmpty()) {
                sb.append("\n");
                sb.append("[");
                sb.append(model.getValueAt(i, 3));
                sb.append("]");
            }            
            td.addCell(new Paragraph(sb.toString(),font));
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            sb = new StringBuffer();
            // Joins offsets 6 and 7 (17 and 18, and so on) with a space and trims the result, so
            // one missing half leaves no stray space; e.g. "" and "X" give "X".
            if(!Nvl.nvl((String)model.getValueAt(i, 11), "").isEmpty()) {
                sb.append((Nvl.nvl((String)model.getValueAt(i, 17), "") + " " + Nvl.nvl((String)model.getValueAt(i, 18), "")).trim());
            }
            if(!Nvl.nvl((String)model.getValueAt(i, 20), "").isEmpty()) {
                sb.append("\n");
                sb.append((Nvl.nvl((String)model.getValueAt(i, 26), "") + " " + Nvl.nvl((String)model.getValueAt(i, 27), "")).trim());
            }
            if(!Nvl.nvl((String)model.getValueAt(i, 29), "").isEmpty()) {
                sb.append("\n");
                sb.append((Nvl.nvl((String)model.getValueAt(i, 35), "") + " " + Nvl.nvl((String)model.getValueAt(i, 36), "")).trim());
            }
            if(!Nvl.nvl((String)model.getValueAt(i, 38), "").isEmpty()) {
                sb.append("\n");
                sb.append((Nvl.nvl((String)model.getValueAt(i, 44), "") + " " + Nvl.nvl((String)model.getValueAt(i, 45), "")).trim());
            }
            td.addCell(new Paragraph(sb.toString(),font));
            // Model columns 5, 6, 7 and 8 fill "Pkt. 1" to "Pkt. 3" and "Gesamt", right-aligned
            // through the same renderers.
            c = 5;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c),i,c),font));
            c = 6;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c),i,c),font));
            c = 7;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c),i,c),font));
            c = 8;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c),i,c),font));            
        }
        // The whole table is added in one call; iText splits it across pages within the margins
        // set in initMembers.
        document.add(td);        
    }
    
    @Override
    public void createHeader() {
        Rectangle page = document.getPageSize();
        // Two columns at 2:1: the text block on the left and the event logo on the right.
        float[] widths = {2f, 1f};
        PdfPTable head = new PdfPTable(widths);
        try {
            font = arialBlack;
            font.setSize(14);
            Paragraph p = new Paragraph();
            p.add(new Chunk(event.getTitle() + "\n", font));
            font = arialBold;
            font.setSize(10);
            p.add(new Chunk(event.getLocation() + "\n\n", font));
            // Uses the singular label only when there is exactly one class; zero or several
            // classes get the plural.
            if(definition.getTeamClasses().size() == 1) {
                p.add(new Chunk("Offizielle Gesamtwertung: Klasse: " + definition.getTeamClassesString() + "\n", font));               
            } else {
                p.add(new Chunk("Offizielle Gesamtwertung: Klassen: " + definition.getTeamClassesString() + "\n", font));
            }
            PdfPCell c = new PdfPCell(p);
            c.setPadding(0);
            c.setLeading(16, 0);
            c.setBorderWidth(0);
            head.addCell(c);
        } catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
            // An empty cell still fills the left column if the text block fails, so the logo cell
            // stays in the right column.
            head.addCell("");
        }
        // Event Logo
        PdfPCell c = new PdfPCell();
        c.setBorderWidth(0);
        c.setPadding(0);
        try {
            // With no logo, or if Image.getInstance fails, an empty borderless cell keeps the
            // two-column row complete.
            if (event.getLogo().isEmpty()) {
                head.addCell(c);
            } else {
                Image image = Image.getInstance(event.getLogo());
                // The true flag makes iText scale the image to fit the cell width.
                c = new PdfPCell(image, true);
                c.setBorderWidth(0);
                c.setPadding(0);
                head.addCell(c);
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            head.addCell(c);
        }
        // Spans both columns to add blank space below the title and logo.
        PdfPCell spacer = new PdfPCell(new Paragraph("\n\n"));
        spacer.setColspan(2);
        spacer.setBorderWidth(0);
        spacer.setPadding(0);
        head.addCell(spacer);
        // On A4 (595 × 842 points) this is 595 - 40 - 40 = 515 points, the same width as the body.
        head.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
        // writeSelectedRows takes the table's top edge as y. With y = 842 - 140 + height, the
        // bottom edge sits exactly at the top margin line (702), so the header fills the margin
        // band from below and never overlaps the body.
        head.writeSelectedRows(0, -1, document.leftMargin(), page.getHeight() - document.topMargin() + head.getTotalHeight(), writer.getDirectContent());
    }
    
    @Override
    public void createFooter() {
        try {
            Rectangle page = document.getPageSize();
            // Three quarters for the timestamp, one quarter for the page number.
            float[] widths = {3f, 1f};
            PdfPTable foot = new PdfPTable(widths);
            // Berechnungsdatum
            font = arial;
            // Resets the shared arial size, because other methods may have changed the same font
            // object.
            font.setSize(9);
            Paragraph p = new Paragraph();
            // date is set once in initMembers, so every page shows the same evaluation time.
            p.add(new Chunk("Auswertung vom: " + Format.formatDate(date) + "  " + Format.formatTime(date) + " Uhr", font));
            PdfPCell c = new PdfPCell(p);
            c.setPadding(0);
            c.setBorderWidth(0);
            foot.addCell(c);
            c = null;
            // Seite x
            p = new Paragraph();
            // Page number only, with no total page count.
            p.add(new Chunk("Seite " + writer.getPageNumber(), font));
            c = new PdfPCell(p);
            p = null;
            c.setHorizontalAlignment(Element.ALIGN_RIGHT);
            c.setBorderWidth(0);
            c.setPadding(0);
            foot.addCell(c);
            c = null;
            // Schreiben an einen festen Punkt
            foot.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
            // The table's top edge is placed at y = bottomMargin (50), so the footer sits in the
            // bottom margin just below the body area.
            foot.writeSelectedRows(0, -1, document.leftMargin(), document.bottomMargin(), writer.getDirectContent());
        } catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Defaults are -1 and "" when no parameters are given; otherwise both values are read from the
     * parameter keys mx_result_def_id and team_classes.
     */
    private void initArgs() {
        this.definitionID = -1;
        this.teamClasses = "";
        if(parameter != null) {
            this.definitionID = parameter.getIntValue("mx_result_def_id");
            this.teamClasses = parameter.getStringValue("team_classes");
        }
    }    

    public static void main(String[] args) {
        try {
            // Reloads the log4j XML configuration every 60000 ms if it changes.
            DOMConfigurator.configureAndWatch("./cfg/log4j.xml", 60000);
            Logger.getRootLogger().setLevel(Level.DEBUG);

            Globals globals = Globals.getInstance();
            globals.setDBConn(new DBConnection());

            DBConnectionHandler dbConnectionHandler = new DBConnectionHandler();
            // Restores the last used database mode, file, host and name from the configuration
            // before opening the connection.
            globals.getDBConn().setDBMode(globals.getConfig().getIntegerProperty("lastDBMode"));
            globals.getDBConn().setDBFile(globals.getConfig().getProperty("lastDBFile"));
            globals.getDBConn().setDBHost(globals.getConfig().getProperty("lastDBHost"));
            globals.getDBConn().setDBName(globals.getConfig().getProperty("lastDBName"));

            dbConnectionHandler.openConnection();

            // Sets fixed event and race ids of 1 for this standalone run.
            globals.setCurrentEventID(1);
            globals.setCurrentRaceID(1);

            Parameter parameter = new Parameter();
            parameter.put("race_id",globals.getCurrentRaceID());
            parameter.put("team_classes","'E'");
            // Only the constructor is called, and its result is not used.
            new MXResultReport(parameter);
            
            // Exits explicitly after building the report; if an exception is thrown, the stack
            // trace is printed and exit is skipped.
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
