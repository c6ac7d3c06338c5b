/*
 * Renders the overall time-sum ranking for one result definition as an A4 PDF with iText, on top
 * of the Report base class. initMembers reads the definition ID from the parameter, loads the
 * current event and that definition, and fixes the page margins and column widths. createReport
 * turns each row of the export profile's table model into ten table cells. createHeader and
 * createFooter draw the title, logo, class line, timestamp and page number at absolute positions
 * in the page margins. All three read fields set by initMembers, so it has to run before any of
 * them.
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
import data.TimeSumResultDefinition;
import data.model.list.common.ListTableModel;

import database.DBConnection;
import database.DBConnectionHandler;

import exporting.profile.TimeSumResultExportProfile;

import global.Globals;
import global.Parameter;

import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import de.obbevo.util.Format;
import de.obbevo.util.Nvl;

/**
 * Report for time sum result export to a PDF file.
 */
public class TimeSumResultReport extends Report {
  
  /**
   * Relative to the working directory; the one-argument constructor uses it.
   */
  private static final String FILE_NAME = "./reports/time_sum_results.pdf";

  /**
   * Set by initArgs from the parameter key time_sum_result_def_id, or -1 when there is no
   * parameter.
   */
  private int   definitionID;
  
  private String teamClasses;

  /**
   * Loaded from the current event ID in globals; supplies the title, location and logo for the
   * header.
   */
  private Event            event;

  private TimeSumResultDefinition definition;

  /**
   * Header and footer point this at a base-class font and resize it; createReport declares a local
   * of the same name instead.
   */
  private Font             font;

  /**
   * Taken once in initMembers, so every page footer shows the same evaluation time.
   */
  private Date             date;

  private float[]          listWidths;

  /**
   * Create report for a list.
   * 
   * @throws Exception
   */
  public TimeSumResultReport( Parameter _parameter ) throws Exception {
    // Delegates with the default output path.
    this( _parameter, FILE_NAME );
  }
  
  /**
   * Create report and save it to the given file.
   * 
   * @param fileName
   *          File name to save the report file.
   * @throws Exception
   */
  public TimeSumResultReport( Parameter _parameter, String fileName ) throws Exception {
    super( _parameter, fileName );
  }
  
  @Override
  public void initMembers() throws Exception {
    // Must run first: the TimeSumResultDefinition below is built from the definitionID it sets.
    initArgs();
    // The 140 pt top margin is the space createHeader draws into, and the 50 pt bottom margin
    // holds the footer.
    document = new Document( PageSize.A4, 40, 40, 140, 50 );
    event = new Event( globals.getCurrentEventID() );
    definition = new TimeSumResultDefinition( definitionID );
    date = new Date();
    // One width per header cell in createReport. They sum to 99 and the table spans 100 percent,
    // so on A4's 515 pt text width (595 minus 2 x 40) the 20 for Name / Team is about 104 pt and
    // each 5 about 26 pt.
    listWidths = new float[10];
    listWidths[0] = 5;
    listWidths[1] = 5;
    listWidths[2] = 5;
    listWidths[3] = 5;
    listWidths[4] = 20;
    listWidths[5] = 15;
    listWidths[6] = 11;
    listWidths[7] = 11;
    listWidths[8] = 11;
    listWidths[9] = 11;
  }

  @Override
  public void createReport() throws Exception {
    // Assigning a Font reference does not copy it, so setSize changes the base-class arial object
    // itself.
    Font font = arial;
    font.setSize( 9 );
    PdfPTable td = new PdfPTable( listWidths );

    td.getDefaultCell().setHorizontalAlignment( Element.ALIGN_CENTER );
    td.getDefaultCell().setPaddingBottom( 3 );
    TimeSumResultExportProfile profile = new TimeSumResultExportProfile( definition );
    ListTableModel model = profile.getModel();
    td.setWidthPercentage( 100 );
    // The gray fill applies only to the ten header cells; it is reset to null after them so data
    // rows have no fill.
    td.getDefaultCell().setBackgroundColor( new BaseColor( 200, 200, 200 ) );

    td.addCell( new Paragraph( "Platz", font ) );
    td.addCell( new Paragraph( "Start", font ) );
    td.addCell( new Paragraph( "Kl", font ) );
    td.addCell( new Paragraph( "Nat", font ) );
    td.addCell( new Paragraph( "Name / Team", font ) );
    td.addCell( new Paragraph( "Marke / Typ", font ) );
    td.addCell( new Paragraph( "Rd. / Zeit 1", font ) );
    td.addCell( new Paragraph( "Rd. / Zeit 2", font ) );
    td.addCell( new Paragraph( "Rd. / Zeit 3", font ) );
    td.addCell( new Paragraph( "Gesamt", font ) );
    // iText repeats this first row at the top of each page the table runs onto.
    td.setHeaderRows( 1 );
    td.getDefaultCell().setBackgroundColor( null );
    
    int c = 0;
    // Each pass must add exactly ten cells, one per width; one more or fewer shifts every later
    // cell into the wrong column.
    for ( int i=0; i<profile.getModel().getRowCount(); i++ ) {
      c=0;
      
      // The default cell's alignment is taken when addCell copies it, so it has to be set before
      // each cell it should affect.
      td.getDefaultCell().setHorizontalAlignment( Element.ALIGN_RIGHT );
      // The column's renderer turns the raw model value into the display text.
      td.addCell( new Paragraph( 
          profile.getColumn( c ).getCellRenderer().getCellRendererString( model.getValueAt( i, c ), i, c ), 
          font
      ) );
      
      // Model column 2 goes under the Start heading and column 1 under Kl, so the model order 0,
      // 1, 2 becomes 0, 2, 1 here.
      c=2;
      td.getDefaultCell().setHorizontalAlignment( Element.ALIGN_RIGHT );
      td.addCell( new Paragraph( 
          profile.getColumn( c ).getCellRenderer().getCellRendererString( model.getValueAt( i, c ), i, c ), 
          font
      ) );
      
      c=1;
      td.getDefaultCell().setHorizontalAlignment( Element.ALIGN_CENTER );
      td.addCell( new Paragraph( 
          profile.getColumn( c ).getCellRenderer().getCellRendererString( model.getValueAt( i, c ), i, c ), 
          font
      ) );
      
      td.getDefaultCell().setHorizontalAlignment( Element.ALIGN_CENTER );
      StringBuffer sb = new StringBuffer();
      // one line for each of the four crew entries whose column 15, 24, 33 or 42 is filled
      if ( ! Nvl.nvl( (String) model.getValueAt( i, 15 ), "" ).isEmpty() ) {
        // Only the later lines start with a newline, so an empty first entry with a filled later
        // one leaves a blank first line. A null value counts as empty.
        sb.append( Nvl.nvl( (String) model.getValueAt( i, 20 ), "" ) );
      }
      // The same test for entries two to four: the key columns are 15, 24, 33 and 42, and each
      // value sits five columns after its key.
      if ( ! Nvl.nvl( (String) model.getValueAt( i, 24 ), "" ).isEmpty() ) {
        sb.append( "\n" );
        sb.append( Nvl.nvl( (String) model.getValueAt( i, 29 ), "" ) );
      }
      if ( ! Nvl.nvl( (String) model.getValueAt( i, 33 ), "" ).isEmpty() ) {
        sb.append( "\n" );
        sb.append( Nvl.nvl( (String) model.getValueAt( i, 38 ), "" ) );
      }
      if ( ! Nvl.nvl( (String) model.getValueAt( i, 42 ), "" ).isEmpty() ) {
        sb.append( "\n" );
        sb.append( Nvl.nvl( (String) model.getValueAt( i, 47 ), "" ) );
      }
      td.addCell( new Paragraph( 
          sb.toString(), 
          font
      ) );
      
      td.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
      sb = new StringBuffer();
      // one line for each filled crew entry, followed by column 3 in brackets
      if ( ! Nvl.nvl( (String) model.getValueAt( i, 15 ), "" ).isEmpty() ) {
        // Appending an Object uses its toString; the casts above throw ClassCastException if any
        // of these columns holds a non-String value.
        sb.append( model.getValueAt( i, 15 ) );
      }
      // This is checked apart from column 15, so a filled 16 with an empty 15 starts its line with
      // ", ". For example, 15 Smith, 16 Anna, 24 Meyer, 25 empty and 3 Team X give the three lines
      // "Smith, Anna", "Meyer" and "[Team X]".
      if ( ! Nvl.nvl( (String) model.getValueAt( i, 16 ), "" ).isEmpty() ) {
        sb.append( ", " );
        sb.append( model.getValueAt( i, 16 ) );
      }
      if ( ! Nvl.nvl( (String) model.getValueAt( i, 24 ), "" ).isEmpty() ) {
        sb.append( "\n" );
        sb.append( model.getValueAt( i, 24 ) );
      }
      if ( ! Nvl.nvl( (String) model.getValueAt( i, 25 ), "" ).isEmpty() ) {
        sb.append( ", " );
        sb.append( model.getValueAt( i, 25 ) );
      }
      if ( ! Nvl.nvl( (String) model.getValueAt( i, 33 ), "" ).isEmpty() ) {
        sb.append( "\n" );
        sb.append( model.getValueAt( i, 33 ) );
      }
      if ( ! Nvl.nvl( (String) model.getValueAt( i, 34 ), "" ).isEmpty() ) {
        sb.append( ", " );
        sb.append( model.getValueAt( i, 34 ) );
      }
      if ( ! Nvl.nvl( (String) model.getValueAt( i, 42 ), "" ).isEmpty() ) {
        sb.append( "\n" );
        sb.append( model.getValueAt( i, 42 ) );
      }
      if ( ! Nvl.nvl( (String) model.getValueAt( i, 43 ), "" ).isEmpty() ) {
        sb.append( ", " );
        sb.append( model.getValueAt( i, 43 ) );
      }
      // The bracketed line always starts with a newline, even when no crew entry was written.
      if ( ! Nvl.nvl( (String) model.getValueAt( i, 3 ), "" ).isEmpty() ) {
        sb.append( "\n" );
        sb.append( "[" );
        sb.append( model.getValueAt( i, 3 ) );
        sb.append( "]" );
      }
      td.addCell( new Paragraph( 
          sb.toString(), 
          font
      ) );
      
      td.getDefaultCell().setHorizontalAlignment( Element.ALIGN_LEFT );
      sb = new StringBuffer();
      // one line for each filled crew entry, built from two columns
      if ( ! Nvl.nvl( (String) model.getValueAt( i, 15 ), "" ).isEmpty() ) {
        // A null value counts as empty. trim only drops the space when one
        // side is empty.
        sb.append( ( Nvl.nvl( (String) model.getValueAt( i, 21 ), "" ) + " " + Nvl.nvl( (String) model.getValueAt( i, 22 ), "" ) ).trim() );
      }
      // The keys are again 15, 24, 33 and 42; the two joined parts are the columns six and seven
      // after each key.
      if ( ! Nvl.nvl( (String) model.getValueAt( i, 24 ), "" ).isEmpty() ) {
        sb.append( "\n" );
        sb.append( ( Nvl.nvl( (String) model.getValueAt( i, 30 ), "" ) + " " + Nvl.nvl( (String) model.getValueAt( i, 31 ), "" ) ).trim() );
      }
      if ( ! Nvl.nvl( (String) model.getValueAt( i, 33 ), "" ).isEmpty() ) {
        sb.append( "\n" );
        sb.append( ( Nvl.nvl( (String) model.getValueAt( i, 39 ), "" ) + " " + Nvl.nvl( (String) model.getValueAt( i, 40 ), "" ) ).trim() );
      }
      if ( ! Nvl.nvl( (String) model.getValueAt( i, 42 ), "" ).isEmpty() ) {
        sb.append( "\n" );
        sb.append( ( Nvl.nvl( (String) model.getValueAt( i, 48 ), "" ) + " " + Nvl.nvl( (String) model.getValueAt( i, 49 ), "" ) ).trim() );
      }
      td.addCell( new Paragraph( 
          sb.toString(), 
          font
      ) );
      
      // Each of the last four cells stacks two renderer strings with a newline: model columns 5/6,
      // 7/8, 9/10, and 11/12 under Gesamt.
      td.getDefaultCell().setHorizontalAlignment( Element.ALIGN_RIGHT );
      c=5;
      String lapsTime1 = profile.getColumn( c ).getCellRenderer().getCellRendererString( model.getValueAt( i, c ), i, c );
      c=6;
      lapsTime1 = lapsTime1 + "\n" + profile.getColumn( c ).getCellRenderer().getCellRendererString( model.getValueAt( i, c ), i, c );
      td.addCell( new Paragraph( 
          lapsTime1, 
          font
      ) );
      c=7;
      String lapsTime2 = profile.getColumn( c ).getCellRenderer().getCellRendererString( model.getValueAt( i, c ), i, c );
      c=8;
      lapsTime2 = lapsTime2 + "\n" + profile.getColumn( c ).getCellRenderer().getCellRendererString( model.getValueAt( i, c ), i, c );
      td.addCell( new Paragraph( 
          lapsTime2, 
          font
      ) );      
      c=9;
      String lapsTime3 = profile.getColumn( c ).getCellRenderer().getCellRendererString( model.getValueAt( i, c ), i, c );
      c=10;
      lapsTime3 = lapsTime3 + "\n" + profile.getColumn( c ).getCellRenderer().getCellRendererString( model.getValueAt( i, c ), i, c );
      td.addCell( new Paragraph( 
          lapsTime3, 
          font
      ) );      
      c=11;
      String lapsTimeTotal = profile.getColumn( c ).getCellRenderer().getCellRendererString( model.getValueAt( i, c ), i, c );
      c=12;
      lapsTimeTotal = lapsTimeTotal + "\n" + profile.getColumn( c ).getCellRenderer().getCellRendererString( model.getValueAt( i, c ), i, c );
      td.addCell( new Paragraph( 
          lapsTimeTotal, 
          font
      ) );      
    }
    // The table is added once after all rows; iText handles the page breaks.
    document.add( td );
  }

  @Override
  public void createHeader() {
    Rectangle page = document.getPageSize();
    float[] widths = { 2, 1 };
    PdfPTable head = new PdfPTable( widths );
    PdfPCell c = null;
    Paragraph p = null;

    // event title
    try {
      font = arialBlack;
      font.setSize( 14 );
      p = new Paragraph();
      p.add( new Chunk( event.getTitle() + "\n", font ) );
      font = arialBold;
      font.setSize( 10 );
      p.add( new Chunk( event.getLocation() + "\n\n", font ) );
      // The singular Klasse is used only when there is exactly one team class; zero or several
      // give Klassen.
      if ( definition.getTeamClasses().size() == 1 ) {
        p.add( new Chunk( "Offizielle Gesamtwertung: Klasse: " + definition.getTeamClassesString() + "\n", font ) );
      } else {
        p.add( new Chunk( "Offizielle Gesamtwertung: Klassen: " + definition.getTeamClassesString() + "\n", font ) );
      }
      c = new PdfPCell( p );
      c.setPadding( 0 );
      // 16 pt fixed plus zero times the font size, so the 14 pt and 10 pt lines get the same
      // spacing.
      c.setLeading( 16, 0 );
      c.setBorderWidth( 0f );
      head.addCell( c );
    } catch ( Exception e ) {
      logger.error( e.getMessage() );
      e.printStackTrace();
      // An empty cell keeps the row at two cells, so the logo still lands in the right column.
      head.addCell( "" );
    }

    // event logo
    c = new PdfPCell();
    c.setBorderWidth( 0f );
    c.setPadding( 0 );
    try {
      // A null logo throws NullPointerException here, and the catch then adds the blank cell.
      if ( event.getLogo().isEmpty() ) {
        head.addCell( c );
      } else {
        Image image = Image.getInstance( event.getLogo() );
        // true scales the image to fit the right cell, one third of the table width.
        c = new PdfPCell( image, true );
        c.setBorderWidth( 0f );
        c.setPadding( 0 );
        head.addCell( c );
      }
    } catch ( Exception e ) {
      logger.error( e.getMessage() );
      head.addCell( c );
    }

    // spacer
    PdfPCell spacer = new PdfPCell( new Paragraph( "\n\n" ) );
    // Spans both columns to leave blank lines under the title and logo.
    spacer.setColspan( 2 );
    spacer.setBorderWidth( 0f );
    spacer.setPadding( 0 );
    head.addCell( spacer );

    // writeSelectedRows needs a total width to place the table at an absolute position; here it is
    // the text width between the side margins.
    head.setTotalWidth( page.getWidth() - document.leftMargin() - document.rightMargin() );
    // y is the table's top edge, so adding its height puts its bottom on the top margin line. For
    // example, with a page height of 842, a margin of 140 and a header 100 tall, the top is at 802
    // and the bottom at 702; a header taller than 140 would start above the page.
    head.writeSelectedRows( 0, -1, document.leftMargin(), page.getHeight() - document.topMargin() + head.getTotalHeight(),
        writer.getDirectContent() );
  }

  @Override
  public void createFooter() {
    try {
      Rectangle page = document.getPageSize();
      float[] widths = { 3, 1 };
      PdfPTable foot = new PdfPTable( widths );
      PdfPCell c = null;
      Paragraph p = null;

      font = arial;
      font.setSize( 9 );

      // date
      p = new Paragraph();
      // Uses the date fixed in initMembers, not the current time.
      p.add( new Chunk( "Auswertung vom: " + Format.formatDate( date ) + "  " + Format.formatTime( date ) + " Uhr", font ) );
      c = new PdfPCell( p );
      c.setPadding( 0 );
      c.setBorderWidth( 0f );
      foot.addCell( c );
      c = null;

      // page number
      p = new Paragraph();
      // The writer's page number at the time this footer is drawn.
      p.add( new Chunk( "Seite " + writer.getPageNumber(), font ) );
      c = new PdfPCell( p );
      p = null;
      c.setHorizontalAlignment( PdfPCell.ALIGN_RIGHT );
      c.setBorderWidth( 0f );
      c.setPadding( 0 );
      foot.addCell( c );
      c = null;

      // print footer
      foot.setTotalWidth( page.getWidth() - document.leftMargin() - document.rightMargin() );
      // y is the table's top edge, so the footer hangs down from the bottom margin line into the
      // 50 pt margin.
      foot.writeSelectedRows( 0, -1, document.leftMargin(), document.bottomMargin(), writer.getDirectContent() );

    } catch ( Exception e ) {
      // The exception is only logged, so that page simply has no footer.
      logger.error( e.getMessage() );
      e.printStackTrace();
    }
  }
  
  /** internal method to fetch and store user input parameter. */
  private void initArgs() {
    // With a null parameter, the definition is looked up with ID -1 and teamClasses stays empty.
    definitionID = -1;
    teamClasses = "";
    if ( parameter != null ) {
      definitionID = parameter.getIntValue( "time_sum_result_def_id" );
      teamClasses = parameter.getStringValue( "team_classes" );
    }
  }
  
  /**
   * startup method for testing purposes.
   * 
   * @param args
   *          list of arguments
   */
  public static void main( String[] args ) {
    try {
      // Rereads the log4j file every 60000 ms; the root level is then forced to DEBUG.
      DOMConfigurator.configureAndWatch( "./cfg/log4j.xml", 60000 );
      Logger.getRootLogger().setLevel( Level.DEBUG );

      Globals globals = Globals.getInstance();
      globals.setDBConn( new DBConnection() );
      DBConnectionHandler dbConnectionHandler = new DBConnectionHandler();
      // The connection uses the last-used settings stored in the configuration, and they must be
      // set before openConnection.
      globals.getDBConn().setDBMode( globals.getConfig().getIntegerProperty( "lastDBMode" ) );
      globals.getDBConn().setDBFile( globals.getConfig().getProperty( "lastDBFile" ) );
      globals.getDBConn().setDBHost( globals.getConfig().getProperty( "lastDBHost" ) );
      globals.getDBConn().setDBName( globals.getConfig().getProperty( "lastDBName" ) );
      dbConnectionHandler.openConnection();
      
      // initMembers loads the event through this current event ID.
      globals.setCurrentEventID( 1 );
      globals.setCurrentRaceID( 1 );
      Parameter parameter = new Parameter();
      parameter.put( "race_id", globals.getCurrentRaceID() );
      parameter.put( "team_classes", "'E'" );
      // Only the constructor is called and the instance is dropped. Exit with status 0 happens
      // only when no exception was thrown.
      new TimeSumResultReport( parameter );
      
      System.exit( 0 );
    } catch ( Exception e ) {
      e.printStackTrace();
    }
  }
}
