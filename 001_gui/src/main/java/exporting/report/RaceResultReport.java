/*
 * Builds a race result PDF: the inherited Report constructor calls initMembers, then opens the
 * document and calls createReport, and iText calls createHeader and createFooter each time a page
 * ends. initMembers reads the race, the event and the showVehicle setting and picks the column
 * widths. createReport then fills one table row per row of the RaceResultExportProfile model,
 * formatting most values through that profile's cell renderers. Up to four drivers per entry are
 * stacked one per line inside a cell. The shared Font objects from Report are resized in place, so
 * each method sets the size it needs right before using them.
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

import exporting.profile.RaceResultExportProfile;

import global.Globals;
import global.Parameter;

import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import de.obbevo.util.Format;
import de.obbevo.util.Nvl;

/**
 * Druckt die Ergebnisliste.
 */
public class RaceResultReport extends Report 
{
  /**
   * Default output path, relative to the working directory; Report opens it with a
   * FileOutputStream, so the reports directory has to exist or the constructor fails.
   */
  private final static String FILE_NAME="./reports/results.pdf";

  private int    raceID;
  /**
   * Class list passed unchanged to RaceResultExportProfile; initArgs defaults it to '0' with the
   * single quotes included.
   */
  private String teamClasses;

  private Event  event;
  private Race   race;

  private Font   font;
  /**
   * Taken once in initMembers, so the footer of every page shows the same evaluation time.
   */
  private Date   date;

  /**
   * Relative widths of the result table; the array length fixes the column count, and createReport
   * must add exactly that many cells per row.
   */
  private float[] listWidths;
  /**
   * Report's constructor calls initMembers and writes the whole PDF before this class's field
   * initializers run, so values the output depends on must be assigned in initMembers, not through
   * initializers like this one.
   */
  private boolean showVehicle=true;

  /**
   * @param parameter
   * @throws Exception
   */
  public RaceResultReport(Parameter parameter) throws Exception
  {
    this(parameter,FILE_NAME);    
  }

  /**
   * Constructing the object is what produces the file, because the Report constructor runs
   * initMembers and openDocument.
   */
  public RaceResultReport(Parameter parameter, String filename) throws Exception
  {
    super(parameter,filename);
  }

  @Override
  public void initMembers() throws Exception
  {
    // Runs first because the Race below is built from the raceID that initArgs sets.
    initArgs();
    
    // Chooses between the 13-column layout with make and type and the 11-column layout without
    // them.
    showVehicle=globals.getConfig().getBooleanProperty("showVehicleOnReport"				,true);
    // A4 with 40-point side margins, 140 at the top and 50 at the bottom; createHeader and
    // createFooter draw inside the top and bottom margins. The Document has to exist here because
    // openDocument passes it to PdfWriter.getInstance.
    document = new Document(PageSize.A4, 40, 40, 140, 50);
    
    event    = new Event(globals.getCurrentEventID());
    race     = new Race(raceID);
    
    date     = new Date();
    if (showVehicle)
    {
      // Both layouts sum to 92: here Name 20, Marke 10 and Typ 10 take 40 of the 92 units, the
      // same share that Name alone gets in the narrow layout. The header cells and per-row cells
      // in createReport must follow this order.
      listWidths= new float[13]; // Mit Fahrzeugdaten    
      listWidths[ 0] =  5.0f; // Platz
      listWidths[ 1] =  5.0f; // Start-Nr
      listWidths[ 2] =  5.0f; // Klasse
      listWidths[ 3] =  4.0f; // Nation
      listWidths[ 4] = 20.0f; // Name
      listWidths[ 5] = 10.0f; // Marke
      listWidths[ 6] = 10.0f; // Typ
      listWidths[ 7] = 11.0f; // Zeit
      listWidths[ 8] =  4.0f; // Rnd
      listWidths[ 9] =  5.0f; // GEW
      listWidths[10] =  5.0f; // Strafe
      listWidths[11] =  5.0f; // AdW
      listWidths[12] =  3.0f; // M            
    }
    else
    {
      // Name takes 40 of 92 units, about 43 percent of the table width.
      listWidths= new float[11]; // ohne Fahrzeugdaten
      listWidths[ 0] =  5.0f; // Platz
      listWidths[ 1] =  5.0f; // Start-Nr
      listWidths[ 2] =  5.0f; // Klasse
      listWidths[ 3] =  4.0f; // Nation
      listWidths[ 4] = 40.0f; // Name
      listWidths[ 5] = 11.0f; // Zeit
      listWidths[ 6] =  4.0f; // Rnd
      listWidths[ 7] =  5.0f; // GEW
      listWidths[ 8] =  5.0f; // Strafe
      listWidths[ 9] =  5.0f; // AdW
      listWidths[10] =  3.0f; // M
    }
  }

  @Override  
  public void createReport() throws Exception
  {
    // arial is only set once Report.initFonts has run, which openDocument does just before calling
    // this method; createFooter sets the same size on the same object.
    Font font=arial;
    font.setSize(9);

    // Each cell added as a Paragraph takes the default cell's alignment, padding and background as
    // they are at the moment of addCell, so each column below sets its alignment just before
    // adding.
    PdfPTable td = new PdfPTable(listWidths);
    td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
    td.getDefaultCell().setPaddingBottom(3);

    RaceResultExportProfile profile = new RaceResultExportProfile(raceID, teamClasses);
    ListTableModel model = profile.getModel();

    td.setWidthPercentage(100);
    // Grey only for the column title row; the background is set back to null before the data rows.
    td.getDefaultCell().setBackgroundColor(new BaseColor(200, 200, 200));
    //Spaltennamen
    td.addCell(new Paragraph("Platz", font));
    td.addCell(new Paragraph("Start", font));
    td.addCell(new Paragraph("Kl", font));
    td.addCell(new Paragraph("Nat", font));
    td.addCell(new Paragraph("Name / [Team]", font));
    if (showVehicle)
    {
      td.addCell(new Paragraph("Marke", font));
      td.addCell(new Paragraph("Typ", font));
    }
    td.addCell(new Paragraph("Zeit", font));
    td.addCell(new Paragraph("Rnd", font));
    td.addCell(new Paragraph("gew", font));
    td.addCell(new Paragraph("Strafe", font));
    td.addCell(new Paragraph("AdW", font));
    td.addCell(new Paragraph("M", font));
    // Marks the first row as header, so iText repeats the column titles on each page the table
    // continues on.
    td.setHeaderRows(1);

    // Daten

    td.getDefaultCell().setBackgroundColor(null);

    // Each pass adds one cell per column, 13 with vehicle data or 11 without, in the header's
    // order; one cell more or less would shift every later cell into the wrong column.
    int c=0;
    for (int i=0;i<profile.getModel().getRowCount();i++)
    {                          
      c=model.getColumnIdbyName("PLATZ");
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);  
      // The profile column's renderer turns the raw model value into its display string.
      td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i,c), i, c), font));

      c=model.getColumnIdbyName("START_NR");
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);  
      td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i,c), i, c), font));

      c=model.getColumnIdbyName("KLASSE");          
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_CENTER);  
      td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i,c), i, c), font));

      // Nationalität der Fahrer untereinander
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_CENTER);  
      // One line per driver slot whose NACHNAME is not empty, so the lines match the name lines in
      // the next cell. Example: drivers 1 and 3 present gives LAND, a newline, then LAND3.
      StringBuffer sb=new StringBuffer();        
      // The name and country columns are cast to String, so they must hold String or null; Nvl
      // turns null into the empty string.
      if (!Nvl.nvl((String)model.getValueAt(i,model.getColumnIdbyName("NACHNAME"  )),"").isEmpty())
      {
        sb.append(Nvl.nvl((String)model.getValueAt(i,model.getColumnIdbyName("LAND")),""));
      }
      if (!Nvl.nvl((String)model.getValueAt(i,model.getColumnIdbyName("NACHNAME2" )),"").isEmpty())
      {
        sb.append("\n");
        sb.append(Nvl.nvl((String)model.getValueAt(i,model.getColumnIdbyName("LAND2")),""));          
      }
      if (!Nvl.nvl((String)model.getValueAt(i,model.getColumnIdbyName("NACHNAME3" )),"").isEmpty())
      {
        sb.append("\n");
        sb.append(Nvl.nvl((String)model.getValueAt(i,model.getColumnIdbyName("LAND3")),""));          
      }
      if (!Nvl.nvl((String)model.getValueAt(i,model.getColumnIdbyName("NACHNAME4" )),"").isEmpty())
      {
        sb.append("\n");
        sb.append(Nvl.nvl((String)model.getValueAt(i,model.getColumnIdbyName("LAND4")),""));          
      }
      td.addCell(new Paragraph(sb.toString(), font));
      
      // Name
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_LEFT);  
      // Builds one line per driver as "NACHNAME, VORNAME", with each later surname starting a new
      // line. Example: Meier/Anna and Huber/Jan gives "Meier, Anna", a newline, then "Huber, Jan".
      // A first name is appended even when its surname is empty.
      sb=new StringBuffer();
      
      c=model.getColumnIdbyName("NACHNAME");
      if (!Nvl.nvl((String)model.getValueAt(i,c),"").isEmpty())
      {
        sb.append(model.getValueAt(i,c));
      }
      
      c=model.getColumnIdbyName("VORNAME");
      if (!Nvl.nvl((String)model.getValueAt(i,c),"").isEmpty())
      {
        sb.append(", ");
        sb.append(model.getValueAt(i,c));
      }

      c=model.getColumnIdbyName("NACHNAME2");
      if (!Nvl.nvl((String)model.getValueAt(i,c),"").isEmpty())
      {
        sb.append("\n");
        sb.append(model.getValueAt(i,c));
      }
      
      c=model.getColumnIdbyName("VORNAME2");
      if (!Nvl.nvl((String)model.getValueAt(i,c),"").isEmpty())
      {
        sb.append(", ");
        sb.append(model.getValueAt(i,c));
      }

      c=model.getColumnIdbyName("NACHNAME3");
      if (!Nvl.nvl((String)model.getValueAt(i,c),"").isEmpty())
      {
        sb.append("\n");
        sb.append(model.getValueAt(i,c));
      }
      
      c=model.getColumnIdbyName("VORNAME3");
      if (!Nvl.nvl((String)model.getValueAt(i,c),"").isEmpty())
      {
        sb.append(", ");
        sb.append(model.getValueAt(i,c));
      }

      c=model.getColumnIdbyName("NACHNAME4");
      if (!Nvl.nvl((String)model.getValueAt(i,c),"").isEmpty())
      {
        sb.append("\n");
        sb.append(model.getValueAt(i,c));
      }
      
      c=model.getColumnIdbyName("VORNAME4");
      if (!Nvl.nvl((String)model.getValueAt(i,c),"").isEmpty())
      {
        sb.append(", ");
        sb.append(model.getValueAt(i,c));
      }
      
      // The team goes on its own line in square brackets after all drivers, matching the "Name /
      // [Team]" title.
      c=model.getColumnIdbyName("TEAM");
      if (!Nvl.nvl((String)model.getValueAt(i,c),"").isEmpty())
      {
        sb.append("\n[");
        sb.append(model.getValueAt(i,c));
        sb.append("]");
      }
    
      
      td.addCell(new Paragraph(sb.toString(), font));
      
      // Make and type use the same per-driver line layout as the country cell, so each vehicle
      // line sits beside its driver's name line.
      if (showVehicle)
      {                
        td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        sb=new StringBuffer();
        if (!Nvl.nvl((String)model.getValueAt(i,model.getColumnIdbyName("NACHNAME"  )),"").isEmpty())
        {
          sb.append(Nvl.nvl((String)model.getValueAt(i,model.getColumnIdbyName("FAHRZEUG_MARKE")),""));
        }
        if (!Nvl.nvl((String)model.getValueAt(i,model.getColumnIdbyName("NACHNAME2" )),"").isEmpty())
        {
          sb.append("\n");
          sb.append(Nvl.nvl((String)model.getValueAt(i,model.getColumnIdbyName("FAHRZEUG_MARKE2")),""));          
        }
        if (!Nvl.nvl((String)model.getValueAt(i,model.getColumnIdbyName("NACHNAME3" )),"").isEmpty())
        {
          sb.append("\n");
          sb.append(Nvl.nvl((String)model.getValueAt(i,model.getColumnIdbyName("FAHRZEUG_MARKE3")),""));          
        }
        if (!Nvl.nvl((String)model.getValueAt(i,model.getColumnIdbyName("NACHNAME4" )),"").isEmpty())
        {
          sb.append("\n");
          sb.append(Nvl.nvl((String)model.getValueAt(i,model.getColumnIdbyName("FAHRZEUG_MARKE4")),""));          
        }
        td.addCell(new Paragraph(sb.toString(), font));

      
        td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        sb=new StringBuffer();
        if (!Nvl.nvl((String)model.getValueAt(i,model.getColumnIdbyName("NACHNAME"  )),"").isEmpty())
        {
          sb.append(Nvl.nvl((String)model.getValueAt(i,model.getColumnIdbyName("FAHRZEUG_TYP")),""));
        }
        if (!Nvl.nvl((String)model.getValueAt(i,model.getColumnIdbyName("NACHNAME2" )),"").isEmpty())
        {
          sb.append("\n");
          sb.append(Nvl.nvl((String)model.getValueAt(i,model.getColumnIdbyName("FAHRZEUG_TYP2")),""));          
        }
        if (!Nvl.nvl((String)model.getValueAt(i,model.getColumnIdbyName("NACHNAME3" )),"").isEmpty())
        {
          sb.append("\n");
          sb.append(Nvl.nvl((String)model.getValueAt(i,model.getColumnIdbyName("FAHRZEUG_TYP3")),""));          
        }
        if (!Nvl.nvl((String)model.getValueAt(i,model.getColumnIdbyName("NACHNAME4" )),"").isEmpty())
        {
          sb.append("\n");
          sb.append(Nvl.nvl((String)model.getValueAt(i,model.getColumnIdbyName("FAHRZEUG_TYP4")),""));          
        }
        td.addCell(new Paragraph(sb.toString(), font));
      }
      
      c=model.getColumnIdbyName("ZEIT");          
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
      td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i,c), i, c), font));

      // RND_GEF fills the "Rnd" column and RND_GEW the "gew" column.
      c=model.getColumnIdbyName("RND_GEF");          
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
      td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i,c), i, c), font));

      c=model.getColumnIdbyName("RND_GEW");          
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
      td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i,c), i, c), font));

      c=model.getColumnIdbyName("STRAFE");          
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
      td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i,c), i, c), font));

      c=model.getColumnIdbyName("ADW");          
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
      td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i,c), i, c), font));

      // M, wenn einer der Fahrer eine Einschreibenummer hat
      String isMember="";      
      // The four membership numbers are rendered, nulls replaced by empty strings, concatenated
      // and trimmed. Example: "", null, " 123", "" gives "123", so the row gets Y; four blank
      // values give N.
      int cm1=model.getColumnIdbyName("EINSCHR_NR");
      String mn1=profile.getColumn(cm1).getCellRenderer().getCellRendererString(model.getValueAt(i,cm1), i, cm1);
      
      int cm2=model.getColumnIdbyName("EINSCHR_NR2");
      String mn2=profile.getColumn(cm2).getCellRenderer().getCellRendererString(model.getValueAt(i,cm2), i, cm2);
      
      int cm3=model.getColumnIdbyName("EINSCHR_NR3");
      String mn3=profile.getColumn(cm3).getCellRenderer().getCellRendererString(model.getValueAt(i,cm3), i, cm3);
      
      int cm4=model.getColumnIdbyName("EINSCHR_NR4");
      String mn4=profile.getColumn(cm4).getCellRenderer().getCellRendererString(model.getValueAt(i,cm4), i, cm4);
      
      // wenn es nicht die leere Liste ist, dann gibt es Mitglieder
      if (!(Nvl.nvl(mn1,"")+Nvl.nvl(mn2,"")+Nvl.nvl(mn3,"")+Nvl.nvl(mn4,"")).trim().equals(""))
      {
        isMember="Y";        
      }
      else
      {
        isMember="N";
      }
      td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
      td.addCell(new Paragraph(isMember, font));        
    }

    // The whole table is added at once; iText breaks it across pages, and each page end triggers
    // the header and footer.
    document.add(td);
  }

  @Override
  public void createHeader()
  {
    // A two-column table, 2:1, holds the event text left and the logo right. It is drawn directly
    // onto the page rather than added to the document flow.
    Rectangle page = document.getPageSize();
    float[] widths = { 2.0f, 1.0f };
    PdfPTable head = new PdfPTable(widths);

    // Veranstaltung
    try
    {
      // Title in Arial Black 14, then location and result lines in Arial Bold 10, both set on the
      // shared font objects.
      font=arialBlack;
      font.setSize(14);
      Paragraph p = new Paragraph();
      p.add(new Chunk(event.getTitle()+"\n", font));
      
      font=arialBold;
      font.setSize(10);
      
      // Ort
      p.add(new Chunk(event.getLocation()+"\n\n", font));

      // Ergebnisliste
      String mode;
      // The official or unofficial label comes from the global report mode.
      if (globals.isOfficialReportMode())
      {
        mode="Offizielles Ergebnis:";
      }
      else
      {
        mode="Inoffizielles Ergebnis:";
      }
      
      // A blank race name falls back to "Lauf" plus the race number.
      if (race.getRaceName().trim().isEmpty())
      {
        p.add(new Chunk(mode+" Lauf "+race.getRaceNumber()+"\n", font));
      }
      else
      {
        p.add(new Chunk(mode+" "+race.getRaceName()+"\n", font));
      }
                  
      // One line with the start date formatted with pattern EEEEE, then the date and the time,
      // separated by four spaces.
      p.add(new Chunk(
             Format.format(race.getStartDate(),"EEEEE")+"    "
           + Format.formatDate(race.getStartDate())+"    "
           + Format.formatTime(race.getStartDate())+"\n"
                     , font));
      PdfPCell c = new PdfPCell(p);
      c.setPadding(0);
      // Fixed 16-point line spacing with no padding or border, so the text block has a predictable
      // height inside the 140-point top margin.
      c.setLeading(16, 0);
      c.setBorderWidth(0);
      head.addCell(c);
    }
    catch (Exception e)
    {
      logger.error(e.getMessage());
      e.printStackTrace();
      // An empty cell is added on failure so the first row still gets its two cells and the logo
      // stays in the right column.
      head.addCell("");
    }

    // Logo
    PdfPCell c = new PdfPCell();
    c.setBorderWidth(0);
    c.setPadding(0);
    
    try
    {
      // An empty logo string gives an empty borderless cell. A null logo or an image that cannot
      // be loaded throws, is logged, and gets the same cell.
      if (event.getLogo().isEmpty())
      {
        head.addCell(c);
      }
      else
      {  
        Image image = Image.getInstance(event.getLogo());
        // The true flag scales the image to fit the cell width.
        c = new PdfPCell(image, true);
        c.setBorderWidth(0);
        c.setPadding(0);
        head.addCell(c);
      }
    }
    catch (Exception e)
    {
      logger.error(e.getMessage());
      head.addCell(c);
    }      

    // Leerzeile
    PdfPCell spacer = new PdfPCell(new Paragraph("\n\n"));
    // The spacer spans both columns and adds blank lines under the event text and logo.
    spacer.setColspan(2);
    spacer.setBorderWidth(0);
    spacer.setPadding(0);
    head.addCell(spacer);

    // Ausgabe
    head.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
    // The y value is the table's top edge: 842 minus 140 plus the header height places the
    // header's bottom exactly at the top margin. A header taller than 140 points would run past
    // the top of the page.
    head.writeSelectedRows(
                           0
                         , -1
                         , document.leftMargin()
                         , page.getHeight() - document.topMargin() + head.getTotalHeight()
                         , writer.getDirectContent());
   }

  /**
   * Wird beim Beenden jeder Seite aufgerufen, um die Fusszeile zu drucken.
   */
  @Override
  public void createFooter()
  {
    try
    {
      Rectangle page = document.getPageSize();
      // 3:1 split: evaluation time on the left, page number right-aligned.
      float[] widths = {3.0f, 1.0f};
      PdfPTable foot = new PdfPTable(widths);

      font=arial;
      font.setSize(9);
      
      Paragraph p = new Paragraph();
      p.add(new Chunk("Auswertung vom: " + Format.formatDate(date) + "  " + Format.formatTime(date) + " Uhr", font));
      PdfPCell c = new PdfPCell(p);
      c.setPadding(0);
      c.setBorderWidth(0);
      foot.addCell(c);
      c=null;
      p = new Paragraph();
      // Called from onEndPage, so this is the number of the page being finished.
      p.add(new Chunk("Seite " + writer.getPageNumber(), font));
      c = new PdfPCell(p);
      p=null;
      c.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
      c.setBorderWidth(0);
      c.setPadding(0);
      foot.addCell(c);
      c=null;
      
      foot.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
      // Drawn downward from y = 50, the bottom margin, so the footer fills the bottom margin
      // strip.
      foot.writeSelectedRows(0, -1, document.leftMargin(), document.bottomMargin(), writer.getDirectContent());
    }
    catch (Exception e)
    {
      logger.error(e.getMessage());
      e.printStackTrace();
    }
  }

  private void initArgs()
  {
    // Defaults to the current race and '0'. A non-null parameter replaces both values, so a caller
    // passing a Parameter should set both race_id and team_classes.
    raceID      = globals.getCurrentRaceID();
    teamClasses ="'0'";
    
    if (parameter!=null)
    {
      raceID      =parameter.getIntValue("race_id");      
      teamClasses =parameter.getStringValue("team_classes");
    }
  }

  public static void main(String[] args)
  {
    try
    {
      // Log4j reloads this config when it changes, checking every 60000 ms, and logs at DEBUG for
      // this run.
      DOMConfigurator.configureAndWatch("./cfg/log4j.xml", 60000);
      Logger.getRootLogger().setLevel(Level.DEBUG);

      Globals globals = Globals.getInstance();

      globals.setDBConn(new DBConnection());
      DBConnectionHandler dbConnectionHandler=new DBConnectionHandler();

      // Connects with the database settings last stored in the configuration.
      globals.getDBConn().setDBMode(globals.getConfig().getIntegerProperty("lastDBMode"));
      globals.getDBConn().setDBFile(globals.getConfig().getProperty("lastDBFile"));
      globals.getDBConn().setDBHost(globals.getConfig().getProperty("lastDBHost"));
      globals.getDBConn().setDBName(globals.getConfig().getProperty("lastDBName"));

      dbConnectionHandler.openConnection();

      // Uses event 1 and race 1, and passes team classes 'E' in the same quoted form that initArgs
      // defaults to.
      globals.setCurrentEventID(1);
      globals.setCurrentRaceID(1);
      
      Parameter parameter=new Parameter();
      parameter.put("race_id",globals.getCurrentRaceID());
      parameter.put("team_classes","'E'");  
      
      // The constructor writes the PDF and, unless report_no_view is set, starts the viewer.
      new RaceResultReport(parameter);

      System.exit(0);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

}
