/*
 * Base for PDF reports. The constructor reads the view flag, lets the subclass set up its members
 * and Document, then openDocument attaches a PdfWriter to the output file, registers a page-event
 * helper, opens the document, loads the fonts and calls createReport before closing. The page
 * helper calls createHeader and createFooter at the end of every page, and the finished file is
 * opened in the configured PDF viewer unless the parameter turns that off. Subclasses share
 * document, writer, globals, parameter and the fonts through protected fields.
 */
package exporting.report;

import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactoryImp;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import global.Globals;
import global.Parameter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.log4j.Logger;

/**
 * Basis-Klasse für Reports.
 * 
 */
public abstract class Report
{
  public static final String FONT_ARIAL				="arial";
  public static final String FONT_ARIAL_BOLD			="arial bold";
  public static final String FONT_ARIAL_ITALIC		="arial italic";
  public static final String FONT_ARIAL_BOLD_ITALIC	="arial bold italic";
  public static final String FONT_ARIAL_BLACK		="arial-black";

  public static final String  ARG_NO_VIEW   ="noView";

  protected Logger logger;

  protected Globals globals;

  private   String  filename;

  private   FontFactoryImp fontFactoryImp;
    
  protected Parameter parameter;
  private   boolean isViewable=true;
  
  protected Document document;
  protected PdfWriter writer;  

  protected Font arial;
  protected Font arialBold;
  protected Font arialItalic;
  protected Font arialBoldItalic;
  
  protected Font arialBlack;  
  
  /**
   * Erstellt die Ausgabe in die angegebene Datei.
   * @param parameter
   * @param filename
   * @throws Exception
   */
  public Report(Parameter parameter,String filename) throws Exception
  {
    // Order matters: globals and parameter are set before initMembers uses them, and initMembers
    // must create document before openDocument hands it to PdfWriter.
    logger    = Logger.getLogger(getClass());
    globals   = Globals.getInstance();    
    this.parameter=parameter;
    this.filename=filename;    
    initViewable();
    initMembers();    
    openDocument();
  }

  public void openDocument() throws Exception
  {
    logger.debug("filename:" + filename);

    FileOutputStream out;
    try
    {
      // A file that cannot be opened for writing, for example one still held open by a viewer, is
      // reported as another open output.
      out = new FileOutputStream(filename);
      writer = PdfWriter.getInstance(document, out);
    }
    catch (FileNotFoundException fnf)
    {
      throw new FileNotFoundException("Die Ausgabe konnte nicht erstellt werden, da bereits eine andere Ausgabe geöffnet ist.");
    }
        
    // Kopf- und Fusszeile je Seite
    writer.setPageEvent(new JxPdfPageEventHelper());
    
    try
    {
      // The page event is registered before open, so the first page also gets its header and
      // footer.
      document.open();

      // Fonts exist only from here on, so initMembers cannot use them but createReport can.
      initFonts();
    
      // Seiteninhalt
      createReport();
    }
    catch (Exception e)
    {
      // On failure the document and stream are closed to release the file, then the original
      // exception is rethrown.
      try
      {
        document.close();
      }
      catch (Exception closeException)
      {
        logger.error(closeException.getMessage());
      }
      out.close();
      throw e;
    }

    // Ende, wichtig!!!
    document.close();

    if (isViewable)
    {
      try
      {
        // Runs the configured viewer with the output path as its argument; a failure to start it
        // is only logged.
        String[] cmd = {globals.getConfig().getProperty("PDFViewer"), "./" + filename};
        Runtime.getRuntime().exec(cmd);
      }
      catch (Exception e)
      {
        logger.error(e.getMessage());
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Erstellt die Ausgabe.
   */
  public abstract void createReport() throws Exception;
  
  private void initFonts() throws Exception
  {
    fontFactoryImp = new FontFactoryImp();
    
    //benutzt sonst nur die System Schriftarten    
    fontFactoryImp.registerDirectory("./lib/fonts");

    // Looked up by the lower-case names defined above, including fonts from the registered
    // directory.
    arial           = fontFactoryImp.getFont(FONT_ARIAL           );
    arialBold       = fontFactoryImp.getFont(FONT_ARIAL_BOLD      );
    arialItalic     = fontFactoryImp.getFont(FONT_ARIAL_ITALIC    );
    arialBoldItalic = fontFactoryImp.getFont(FONT_ARIAL_BOLD_ITALIC    );
    
    arialBlack = fontFactoryImp.getFont(FONT_ARIAL_BLACK    );     
  }

  public FontFactoryImp getFontFactoryImp()
  {
    return fontFactoryImp;
  }
  
  /* Initialisiert die Member vor dem Öffnen des Dokuments.
   * 
   */
  public abstract void initMembers() throws Exception;

  /**
   * Wird beim Beenden jeder Seite aufgerufen, um die Kopfzeile zu drucken.
   */
  public abstract void createHeader();

  public  abstract void createFooter();
  
  public void setWriter(PdfWriter writer)
  {
    this.writer=writer;
  }
  
  public PdfWriter getWriter()
  {
    return writer;
  }
  
  private class JxPdfPageEventHelper extends PdfPageEventHelper 
  {
    /**
     * Also fires for the last page while document.close runs.
     */
    public void onEndPage(PdfWriter writer, Document document) 
    {
      // Erzeuge Header
      createHeader();

      // Erzeuge Footer
      createFooter();            
    }
  }

  private void initViewable()
  {
    isViewable=true;
    
    if (parameter!=null)
    {      
      // A true report_no_view suppresses the viewer; without a parameter the report is always
      // shown.
      isViewable=!parameter.getBooleanValue("report_no_view");
    }
  }
}
