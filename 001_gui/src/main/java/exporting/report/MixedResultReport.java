/*
 * Builds a PDF listing of one race's results on A4 with iText, one table row per result entry,
 * where a single entry can hold up to four persons. initMembers reads the race id and team-class
 * filter, loads the event and race, and fixes the column widths from the showVehicle setting.
 * createReport reads rows from a MixedResultExportProfile model and adds a single table to the
 * document. createHeader and createFooter draw small tables at fixed positions in the top and
 * bottom margins through the writer's direct content. The fields that initMembers sets are read by
 * the other methods, so it has to run first.
 */
package exporting.report;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import data.Event;
import data.Race;
import data.model.list.common.ListTableModel;

import database.DBConnection;
import database.DBConnectionHandler;

import exporting.profile.MixedResultExportProfile;

import global.Globals;
import global.Parameter;

import java.util.Date;
import java.util.Objects;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import de.obbevo.util.Format;
import de.obbevo.util.Nvl;

public class MixedResultReport extends Report {

  /**
   * Output path used when the one-argument constructor is called.
   */
  private static final String FILE_NAME = "./reports/mixed_results.pdf";
  private int raceID;
  /**
   * Forwarded unchanged to MixedResultExportProfile; the default and the value in main both carry
   * their own quote characters.
   */
  private String teamClasses;
  private Event event;
  private Race race;
  /**
   * Reassigned by the header and footer to the shared fonts they resize.
   */
  private Font font;
  /**
   * Taken once in initMembers, so the footer on every page shows the same evaluation time.
   */
  private Date date;
  /**
   * Relative column widths; the length must equal the number of cells each table row adds: 13 with
   * vehicle columns, 11 without.
   */
  private float[] listWidths;
  /**
   * Overwritten in initMembers by the configuration value, which itself defaults to true.
   */
  private boolean showVehicle = true;
  
  public MixedResultReport(Parameter parameter) throws Exception {
      this(parameter, FILE_NAME);
  }
  
  public MixedResultReport(Parameter parameter, String fileName) throws Exception {
      super(parameter, fileName);
  }
  
  @Override
  public void initMembers() throws Exception {
    // Must run before the Race is built below, because it sets raceID.
    initArgs();
    showVehicle = Globals.getInstance().getConfig().getBooleanProperty("showVehicleOnReport", true);
    // The 140-point top margin leaves the space into which createHeader draws, and the 50-point
    // bottom margin leaves the space for the footer.
    document = new Document(PageSize.A4, 40, 40, 140, 50);
    // The event comes from the globally current event, while the race comes from raceID, which may
    // have been taken from the parameter.
    event = new Event(globals.getCurrentEventID());
    race = new Race(raceID);
    date = new Date();
    // Both arrays sum to 92, so the other columns keep their proportions; without vehicles, the 40
    // for the name equals the 20 + 10 + 10 of name, make and type.
    if (showVehicle) {
        listWidths = new float[]{5F, 5F, 5F, 4F, 20F, 10F, 10F, 11F, 4F, 5F, 5F, 5F, 3F};        
    } else {
        listWidths = new float[]{5F, 5F, 5F, 4F, 40F, 11F, 4F, 5F, 5F, 5F, 3F};        
    }
  }
  

  
  @Override
  public void createReport() throws Exception {
    // This local variable shadows the field, but setSize changes the shared arial object, which
    // the footer also uses.
    Font font = arial;
    font.setSize(9);
    PdfPTable td = new PdfPTable(listWidths);
    // PdfPTable.addCell(Phrase) copies the default cell's settings at the moment of the call, so
    // alignment and background are set on it before each addCell.
    td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
    td.getDefaultCell().setPaddingBottom(3);
    // parameter 1: raceID || parameter 2: teamClasses
    MixedResultExportProfile profile = new MixedResultExportProfile(raceID, teamClasses);
    ListTableModel model = profile.getModel();
    td.setWidthPercentage(100);
    // Grey applies only to the caption cells; it is reset to null after them so data rows stay
    // unshaded.
    td.getDefaultCell().setBackgroundColor(new BaseColor(200, 200, 200));
    td.addCell(new Paragraph("Platz", font));
    td.addCell(new Paragraph("Start", font));
    td.addCell(new Paragraph("Kl", font));
    td.addCell(new Paragraph("Nat", font));
    td.addCell(new Paragraph("Name / [Team]", font));
    if (showVehicle) {
        td.addCell(new Paragraph("Marke", font));
        td.addCell(new Paragraph("Typ", font));
    }
    td.addCell(new Paragraph("Zeit", font));
    td.addCell(new Paragraph("Rnd", font));
    td.addCell(new Paragraph("gew", font));
    td.addCell(new Paragraph("Strafe", font));
    td.addCell(new Paragraph("AdW", font));
    td.addCell(new Paragraph("M", font));
    // Repeats the caption row at the top of each page the table spans.
    td.setHeaderRows(1);
    td.getDefaultCell().setBackgroundColor(null);
    int c = 0;
    // If the model is empty, only the caption row is written.
    for(int i = 0; i < profile.getModel().getRowCount(); i++) {
      // PLATZ
      c = model.getColumnIdbyName("PLATZ");
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
      // The text comes from the profile column's renderer, so it matches how that column is
      // formatted there.
      td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(
          model.getValueAt(i, c), i, c), font));
      // START_NR
      c = model.getColumnIdbyName("START_NR");
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
      td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(
          model.getValueAt(i, c), i, c), font));
      // KLASSE
      c = model.getColumnIdbyName("KLASSE");
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
      td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(
          model.getValueAt(i, c), i, c), font));
      // LAND
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
      // Adds one line per person whose surname is filled in, placed in the same line position as
      // that person's entry in the name cell. For example, with persons 1 and 3 present, the
      // result is "X\nZ". If only person 2 is present, the result is "\nY", matching the name
      // cell's leading newline.
      StringBuffer sb = new StringBuffer();
      // The (String) casts require these columns to hold Strings or null; any other type throws
      // ClassCastException.
      if (!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME")), "").isEmpty()) {
          sb.append(Objects.toString(model.getValueAt(i, model.getColumnIdbyName("LAND")), ""));
      }
      if (!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME2")), "").isEmpty()) {
          sb.append("\n");
          sb.append(Objects.toString(model.getValueAt(i, model.getColumnIdbyName("LAND2")), ""));
      }
      if (!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME3")), "").isEmpty()) {
          sb.append("\n");
          sb.append(Objects.toString(model.getValueAt(i, model.getColumnIdbyName("LAND3")), ""));
      }
      if (!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME4")), "").isEmpty()) {
          sb.append("\n");
          sb.append(Objects.toString(model.getValueAt(i, model.getColumnIdbyName("LAND4")), ""));
      }
      td.addCell(new Paragraph(sb.toString(), font));
      // NAME
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
      // Builds "Nachname, Vorname" for each person, with each later person on a new line and the
      // team in brackets on the last line. For example, NACHNAME A, VORNAME B, NACHNAME2 C, an
      // empty VORNAME2 and TEAM T give "A, B\nC\n[T]".
      sb = new StringBuffer();
      c = model.getColumnIdbyName("NACHNAME");
      if (!Nvl.nvl((String)model.getValueAt(i, c), "").isEmpty()) {
        sb.append(model.getValueAt(i, c));
      }
      c = model.getColumnIdbyName("VORNAME");
      if (!Nvl.nvl((String)model.getValueAt(i, c), "").isEmpty()) {
        sb.append(", ");
        sb.append(model.getValueAt(i, c));
      }
      c = model.getColumnIdbyName("NACHNAME2");
      if (!Nvl.nvl((String)model.getValueAt(i, c), "").isEmpty()) {
        sb.append("\n");
        sb.append(model.getValueAt(i, c));
      }
      c = model.getColumnIdbyName("VORNAME2");
      if (!Nvl.nvl((String)model.getValueAt(i, c), "").isEmpty()) {
        sb.append(", ");
        sb.append(model.getValueAt(i, c));
      }
      c = model.getColumnIdbyName("NACHNAME3");
      if (!Nvl.nvl((String)model.getValueAt(i, c), "").isEmpty()) {
        sb.append("\n");
        sb.append(model.getValueAt(i, c));
      }
      c = model.getColumnIdbyName("VORNAME3");
      if (!Nvl.nvl((String)model.getValueAt(i, c), "").isEmpty()) {
        sb.append(", ");
        sb.append(model.getValueAt(i, c));
      }
      c = model.getColumnIdbyName("NACHNAME4");
      if (!Nvl.nvl((String)model.getValueAt(i, c), "").isEmpty()) {
        sb.append("\n");
        sb.append(model.getValueAt(i, c));
      }
      c = model.getColumnIdbyName("VORNAME4");
      if (!Nvl.nvl((String)model.getValueAt(i, c), "").isEmpty()) {
        sb.append(", ");
        sb.append(model.getValueAt(i, c));
      }
      c = model.getColumnIdbyName("TEAM");
      if (!Nvl.nvl((String)model.getValueAt(i, c), "").isEmpty()) {
        sb.append("\n");
        sb.append("[");
        sb.append(model.getValueAt(i, c));
        sb.append("]");
      }
      td.addCell(new Paragraph(sb.toString(), font));
      
      // These two cells exist only when showVehicle is true, matching the caption row and the
      // 13-entry width array.
      if (showVehicle) {
          // MARKE des Fahrzeuges
          td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
          // Uses the same surname conditions as the country cell, so each make lines up with its
          // person.
          sb = new StringBuffer();
          if (!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME")), "").isEmpty()) {
              sb.append(Objects.toString(model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_MARKE")), ""));
          }
          if (!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME2")), "").isEmpty()) {
              sb.append("\n");
              sb.append(Objects.toString(model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_MARKE2")), ""));
          }
          if (!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME3")), "").isEmpty()) {
              sb.append("\n");
              sb.append(Objects.toString(model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_MARKE3")), ""));
          }
          if (!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME4")), "").isEmpty()) {
              sb.append("\n");
              sb.append(Objects.toString(model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_MARKE4")), ""));
          }
          td.addCell(new Paragraph(sb.toString(), font));
          // TYPE des Fahrzeuges
          td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
          // Vehicle type follows the same per-person line pattern as the make.
          sb = new StringBuffer();
          if (!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME")), "").isEmpty()) {
              sb.append(Objects.toString(model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_TYP")), ""));
          }
          if (!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME2")), "").isEmpty()) {
              sb.append("\n");
              sb.append(Objects.toString(model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_TYP2")), ""));
          }
          if (!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME3")), "").isEmpty()) {
              sb.append("\n");
              sb.append(Objects.toString(model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_TYP3")), ""));
          }
          if (!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME4")), "").isEmpty()) {
              sb.append("\n");
              sb.append(Objects.toString(model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_TYP4")), ""));
          }
          td.addCell(new Paragraph(sb.toString(), font));
          
      }
      
      // ZEIT
      c = model.getColumnIdbyName("ZEIT");
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
      td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(
          model.getValueAt(i, c), i, c), font));
      
      // RND
      c = model.getColumnIdbyName("RND_GEF");
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
      td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(
          model.getValueAt(i, c), i, c), font));
      
      // gew
      c = model.getColumnIdbyName("RND_GEW");
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
      td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(
          model.getValueAt(i, c), i, c), font));
      
      // STRAFE
      c = model.getColumnIdbyName("STRAFE");
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
      td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(
          model.getValueAt(i, c), i, c), font));
      
      // ADW
      c = model.getColumnIdbyName("ADW");
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
      td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(
          model.getValueAt(i, c), i, c), font));
      
      // M
      int cm1 = model.getColumnIdbyName("EINSCHR_NR");
      String mn1 = profile.getColumn(cm1).getCellRenderer().getCellRendererString(model.getValueAt(i, cm1), i, cm1);
      int cm2 = model.getColumnIdbyName("EINSCHR_NR2");
      String mn2 = profile.getColumn(cm2).getCellRenderer().getCellRendererString(model.getValueAt(i, cm2), i, cm2);
      int cm3 = model.getColumnIdbyName("EINSCHR_NR3");
      String mn3 = profile.getColumn(cm3).getCellRenderer().getCellRendererString(model.getValueAt(i, cm3), i, cm3);
      int cm4 = model.getColumnIdbyName("EINSCHR_NR4");
      String mn4 = profile.getColumn(cm4).getCellRenderer().getCellRendererString(model.getValueAt(i, cm4), i, cm4);
      
      String isMember = "";
      // Nvl turns a null renderer result into "", and trim makes whitespace-only values count as
      // absent.
      if (!(Nvl.nvl(mn1, "")+Nvl.nvl(mn2, "")+Nvl.nvl(mn3, "")+Nvl.nvl(mn4, "")).trim().equals("")) {
        isMember = "Y";
      } else {
        isMember = "N";
      }
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
      td.addCell(new Paragraph(isMember, font));
    }
    // Added once after all rows; iText splits the table across pages and repeats the caption row
    // on each.
    document.add(td);
  }
  
  
  @Override
  public void createHeader() {
    // The two columns are in a 2:1 ratio: event text on the left and the logo on the right.
    Rectangle page = document.getPageSize();
    float[] widths = {2.0f, 1.0f};
    PdfPTable head = new PdfPTable(widths);
    
    // Add the header blocks.
    try {
      // Event information
      font = arialBlack;
      // Changes the size on the shared arialBlack object, not on a copy.
      font.setSize(14);
      Paragraph p = new Paragraph();
      p.add(new Chunk(event.getTitle()+"\n", font));
      font = arialBold;
      font.setSize(10);
      p.add(new Chunk(event.getLocation()+"\n\n", font));
      String mode;
      // Labels the result as official or unofficial according to the global report mode.
      if (globals.isOfficialReportMode()) {
        mode = "Offizielles Ergebnis:";
      } else {
        mode = "Inoffizielles Ergebnis:";
      }
      // A blank race name falls back to "Lauf" plus the race number.
      if (race.getRaceName().trim().isEmpty()) {
        p.add(new Chunk(mode+" Lauf "+race.getRaceNumber()+"\n", font));
      } else {
        p.add(new Chunk(mode+" "+race.getRaceName()+"\n", font));
      }
      // The pattern "EEEEE" gives the full weekday name, followed by the date and time of the race
      // start.
      p.add(new Chunk(Format.format(race.getStartDate(), "EEEEE")+"    "+
                      Format.formatDate(race.getStartDate())+"    "+
                      Format.formatTime(race.getStartDate())+"\n", font));
      PdfPCell c = new PdfPCell(p);
      c.setPadding(0);
      // Fixed leading of 16 points, with no multiple of the font size.
      c.setLeading(16, 0);
      c.setBorderWidth(0);
      head.addCell(c);
   
    } catch (Exception e) {
      logger.error(e.getMessage());
      e.printStackTrace();
      // fill remaining cell
      head.addCell("");
    }

    // Event logo
    PdfPCell c = new PdfPCell();
    c.setBorderWidth(0);
    c.setPadding(0);
    try {
      if (event.getLogo().isEmpty()) {
        // no logo
        head.addCell(c);
      } else {
        // Scales the image to fit the cell because the second constructor argument is true.
        Image image = Image.getInstance(event.getLogo());
        c = new PdfPCell(image, true);
        c.setBorderWidth(0);
        c.setPadding(0);
        head.addCell(c);
      }
    } catch (Exception e) {
      logger.error(e.getMessage());
      // If the logo fails to load, an empty cell keeps the row complete.
      head.addCell(c);
    }
    // add linefeed to enforce gap between header and table
    PdfPCell spacer = new PdfPCell(new Paragraph("\n\n"));
    // Spans both columns so that it forms a full-width row below the event block.
    spacer.setColspan(2);
    spacer.setBorderWidth(0);
    spacer.setPadding(0);
    head.addCell(spacer);
    // Write header
    head.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
    // The y value is the table's top edge, so the bottom of the header sits on the top margin
    // line. For example, on A4 (842 points high) with a 140-point margin and a 100-point table,
    // the top edge is 802 and the bottom is 702.
    head.writeSelectedRows(0, -1, document.leftMargin(),
        (page.getHeight() - document.topMargin() + head.getTotalHeight()),
        writer.getDirectContent());
  }
  
  
  @Override
  public void createFooter() {
    try {
      Rectangle page = document.getPageSize();
      float[] widths = {3.0f, 1.0f};
      // Evaluation time on the left and page number on the right, in a 3:1 ratio.
      PdfPTable foot = new PdfPTable(widths);
      font = arial;
      font.setSize(9);
      
      Paragraph p = new Paragraph();
      p.add(new Chunk("Auswertung vom: "+Format.formatDate(date)+
          "  "+Format.formatTime(date)+" Uhr", font));
      PdfPCell c = new PdfPCell(p);
      c.setPadding(0);
      c.setBorderWidth(0);
      foot.addCell(c);
      c = null;
      
      p = new Paragraph();
      // The writer's current page number, so each page gets its own number.
      p.add(new Chunk("Seite "+writer.getPageNumber(), font));
      c = new PdfPCell(p);
      p = null;
      c.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
      c.setBorderWidth(0);
      c.setPadding(0);
      foot.addCell(c);
      c = null;
      
      // Write footer
      foot.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
      // The top edge is placed at the 50-point bottom margin, so the footer lies inside the margin
      // below the body text.
      foot.writeSelectedRows(0, -1, document.leftMargin(),
          document.bottomMargin(), writer.getDirectContent());
      
    } catch (Exception e) {
      logger.error(e.getMessage());
      e.printStackTrace();
    }
  }
  
  
  
  
  /**
   * Standalone run: opens the database last used according to the configuration, then builds the
   * report for event 1 and race 1 with the team class 'E'.
   */
  public static void main(String[] args) {
    try {
      // Re-reads the log4j configuration file every 60000 ms.
      DOMConfigurator.configureAndWatch("./cfg/log4j.xml", 60000);
      Logger.getRootLogger().setLevel(Level.DEBUG);
      // init Database connection
      Globals globals = Globals.getInstance();
      globals.setDBConn(new DBConnection());
      DBConnectionHandler dbConnectionHandler = new DBConnectionHandler();
      // open last database
      globals.getDBConn().setDBMode(globals.getConfig().getIntegerProperty("lastDBMode"));
      globals.getDBConn().setDBFile(globals.getConfig().getProperty("lastDBFile"));
      globals.getDBConn().setDBHost(globals.getConfig().getProperty("lastDBHost"));
      globals.getDBConn().setDBName(globals.getConfig().getProperty("lastDBName"));
      dbConnectionHandler.openConnection();
      globals.setCurrentEventID(1);
      globals.setCurrentRaceID(1);
      Parameter parameter = new Parameter();
      parameter.put("race_id", globals.getCurrentRaceID());
      parameter.put("team_classes", "'E'");
      new MixedResultReport(parameter);
      // Exits with status 0 only when no exception occurred; otherwise the stack trace is printed
      // instead.
      System.exit(0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  } 
  

  /**
   * Defaults to the current race and "'0'". When a parameter object exists, both values are taken
   * from it and the defaults are replaced.
   */
  private void initArgs() {
      raceID = globals.getCurrentRaceID();
      teamClasses = "'0'";
      if(parameter != null) {
          raceID = parameter.getIntValue("race_id");
          teamClasses = parameter.getStringValue("team_classes");
      }
  }
}
