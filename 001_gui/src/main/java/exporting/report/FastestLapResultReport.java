/*
 * Renders a race's fastest-lap results as an A4 PDF, with a header, a footer and one table row per
 * entry taken from the model of a FastestLapResultExportProfile. initMembers must run before the
 * other methods, because it resolves the race and team classes, loads the event and race, fixes
 * the generation time and sizes the columns they all use. createReport adds the body table to the
 * document, while createHeader and createFooter draw tables at fixed positions in the page margins
 * through the writer's direct content. The shared font objects are resized in place by each method
 * before use.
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
import data.Race;
import data.model.list.common.ListTableModel;

import database.DBConnection;
import database.DBConnectionHandler;

import exporting.profile.FastestLapResultExportProfile;

import global.Globals;
import global.Parameter;

import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import de.obbevo.util.Format;
import de.obbevo.util.Nvl;

public class FastestLapResultReport extends Report
{
	/**
	 * Output path used when the caller gives no file name.
	 */
	private static final String FILE_NAME = "./reports/fastest_lap_results.pdf";

	private int raceID;
	private String teamClasses;
	private Event event;
	private Race race;
	private Font font;
	private Date date;
	/**
	 * Relative column widths for the body table; their length must match the number of header
	 * cells added in createReport.
	 */
	private float[] listWidths;
	/**
	 * Defaults to true but is replaced from the configuration in initMembers; it switches the two
	 * vehicle columns on or off.
	 */
	private boolean showVehicle = true;
	
	public FastestLapResultReport(Parameter parameter) throws Exception
	{
		this(parameter, FILE_NAME);
	}
	
	public FastestLapResultReport(Parameter parameter, String fileName) throws Exception
	{
		super(parameter, fileName);
	}

	@Override
	public void initMembers() throws Exception
	{
		// Must run first: raceID feeds the Race lookup below, and teamClasses is needed later by
		// the export profile.
		initArgs();
		
		showVehicle = Globals.getInstance().getConfig().getBooleanProperty("showVehicleOnReport", true);
		
		// The 140pt top margin leaves room for the header table that createHeader draws above the
		// content area, and the 50pt bottom margin does the same for the footer.
		document = new Document(PageSize.A4, 40, 40, 140, 50);

		event = new Event(globals.getCurrentEventID());
		race = new Race(raceID);
		// Taken once, so every page's footer shows the same evaluation time.
		date = new Date();
		
		// Both layouts sum to 92, so the widths act as proportions. Example: Name gets 29/92,
		// about 32% of the width, with vehicle columns, and 49/92, about 53%, without them,
		// because it absorbs the 20 units of Marke and Typ.
		if(showVehicle)
		{
			listWidths = new float[11];
			listWidths[ 0] = 5;
			listWidths[ 1] = 5;
			listWidths[ 2] = 5;
			listWidths[ 3] = 4;
			listWidths[ 4] = 29;
			listWidths[ 5] = 10;
			listWidths[ 6] = 10;
			listWidths[ 7] = 11;
			listWidths[ 8] = 5;
			listWidths[ 9] = 5;
			listWidths[10] = 3;
		}
		else
		{
			listWidths = new float[ 9];
			listWidths[ 0] = 5;
			listWidths[ 1] = 5;
			listWidths[ 2] = 5;
			listWidths[ 3] = 4;
			listWidths[ 4] = 49;
			listWidths[ 5] = 11;
			listWidths[ 6] = 5;
			listWidths[ 7] = 5;
			listWidths[ 8] = 3;
		}
	}	
	
	@Override
	public void createReport() throws Exception
	{
		// This only copies the reference, so setSize changes the shared arial instance, which
		// createFooter also resizes.
		Font font = arial;
		font.setSize(9);
		
		PdfPTable td = new PdfPTable(listWidths);
		td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
		td.getDefaultCell().setPaddingBottom(3);

		FastestLapResultExportProfile profile = new FastestLapResultExportProfile(raceID, teamClasses);
		ListTableModel model = profile.getModel();
		
		td.setWidthPercentage(100);
        
		// The grey background applies only to the header cells; it is reset to null after them so
		// data rows are plain.
		td.getDefaultCell().setBackgroundColor(new BaseColor(200,200,200));
        td.addCell(new Paragraph("Platz", font));
        td.addCell(new Paragraph("Start", font));
		td.addCell(new Paragraph("Kl.", font));
		td.addCell(new Paragraph("Nat", font));
		td.addCell(new Paragraph("Name / [Team]", font));
		// The header cells added must stay in step with listWidths: 11 with vehicle columns, 9
		// without.
		if(showVehicle)
		{
			td.addCell(new Paragraph("Marke", font));
			td.addCell(new Paragraph("Typ", font));
		}
        td.addCell(new Paragraph("Rundenzeit", font));
		td.addCell(new Paragraph("Strafe", font));
		td.addCell(new Paragraph("AdW", font));
		td.addCell(new Paragraph("M", font));
        // Marks the first row as the header row, which iText repeats at the top of every page the
        // table spans.
        td.setHeaderRows(1);
        
        td.getDefaultCell().setBackgroundColor(null);
        

        String isMember;
        int c = 0;
		for(int i=0;i<profile.getModel().getRowCount();i++)
		{
			c = model.getColumnIdbyName("PLATZ");	
			// Alignment is set on the default cell before each addCell, because each new cell
			// takes the default cell's settings when it is added.
			td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			// Cells with a profile column are formatted by that column's renderer, so they match
			// the profile's own display.
			td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), font));	

			c = model.getColumnIdbyName("START_NR");	
			td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), font));

			c = model.getColumnIdbyName("KLASSE");
			td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        	td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), font));

        	td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        	StringBuffer sb = new StringBuffer();
        	// A country is added only for a driver slot that has a surname, one line per slot.
        	// Slots 2 to 4 start with a newline, so the countries line up with the surnames in the
        	// name cell. If slot 1 is empty but slot 2 is set, the cell begins with a blank line.
        	if(!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME")), "").isEmpty())
				sb.append(Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("LAND")), ""));							
        	if(!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME2")), "").isEmpty())
			{
				sb.append("\n");
				sb.append(Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("LAND2")), ""));
			}
        	if(!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME3")), "").isEmpty())
			{
				sb.append("\n");
				sb.append(Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("LAND3")), ""));
			}
        	if(!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME4")), "").isEmpty())
			{
				sb.append("\n");
				sb.append(Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("LAND4")), ""));
			}
        	td.addCell(new Paragraph(sb.toString(), font));

        	td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
        	sb = new StringBuffer();
			// Builds one line per driver as "surname, first name", then the team in brackets on
			// its own line. Example: slot 1 holds Muster and Max, slot 2 is empty and the team is
			// X; the result is "Muster, Max" followed by "[X]".
			c = model.getColumnIdbyName("NACHNAME");
			if(!Nvl.nvl((String)model.getValueAt(i, c), "").isEmpty())
				sb.append(model.getValueAt(i, c));			
			c = model.getColumnIdbyName("VORNAME");
			// A first name is appended to the current line even when that slot's surname is empty.
			if(!Nvl.nvl((String)model.getValueAt(i, c), "").isEmpty())
			{
				sb.append(", ");
				sb.append(model.getValueAt(i, c));
			}
			c = model.getColumnIdbyName("NACHNAME2");
			if(!Nvl.nvl((String)model.getValueAt(i, c), "").isEmpty())
			{
				sb.append("\n");
				sb.append(model.getValueAt(i, c));
			}
			c = model.getColumnIdbyName("VORNAME2");
			if(!Nvl.nvl((String)model.getValueAt(i, c), "").isEmpty())
			{
				sb.append(", ");
				sb.append(model.getValueAt(i, c));
			}
			c = model.getColumnIdbyName("NACHNAME3");
			if(!Nvl.nvl((String)model.getValueAt(i, c), "").isEmpty())
			{
				sb.append("\n");
				sb.append(model.getValueAt(i, c));
			}
			c = model.getColumnIdbyName("VORNAME3");
			if(!Nvl.nvl((String)model.getValueAt(i, c), "").isEmpty())
			{
				sb.append(", ");
				sb.append(model.getValueAt(i, c));
			}
			c = model.getColumnIdbyName("NACHNAME4");
			if(!Nvl.nvl((String)model.getValueAt(i, c), "").isEmpty())
			{
				sb.append("\n");
				sb.append(model.getValueAt(i, c));
			}
			c = model.getColumnIdbyName("VORNAME4");
			if(!Nvl.nvl((String)model.getValueAt(i, c), "").isEmpty())
			{
				sb.append(", ");
				sb.append(model.getValueAt(i, c));
			}
			c = model.getColumnIdbyName("TEAM");
			if(!Nvl.nvl((String)model.getValueAt(i, c), "").isEmpty())
			{
				sb.append("\n");
				sb.append("[");
				sb.append(model.getValueAt(i, c));
				sb.append("]");
			}
        	td.addCell(new Paragraph(sb.toString(), font));
        	
        	
        	// Brand and type follow the same per-slot rule as the country cell, so each vehicle
        	// line matches its driver's line.
        	if(showVehicle)
        	{
	        	td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
	        	sb = new StringBuffer();        	
	        	if(!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME")), "").isEmpty())
					sb.append(Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_MARKE")), ""));							
	        	if(!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME2")), "").isEmpty())
				{
					sb.append("\n");
					sb.append(Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_MARKE2")), ""));
				}
	        	if(!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME3")), "").isEmpty())
				{
					sb.append("\n");
					sb.append(Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_MARKE3")), ""));
				}
	        	if(!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME4")), "").isEmpty())
				{
					sb.append("\n");
					sb.append(Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_MARKE4")), ""));
				}
	        	td.addCell(new Paragraph(sb.toString(), font));
	        	
	        	td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
	        	sb = new StringBuffer();        	
	        	if(!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME")), "").isEmpty())
					sb.append(Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_TYP")), ""));							
	        	if(!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME2")), "").isEmpty())
				{
					sb.append("\n");
					sb.append(Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_TYP2")), ""));
				}
	        	if(!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME3")), "").isEmpty())
				{
					sb.append("\n");
					sb.append(Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_TYP3")), ""));
				}
	        	if(!Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("NACHNAME4")), "").isEmpty())
				{
					sb.append("\n");
					sb.append(Nvl.nvl((String)model.getValueAt(i, model.getColumnIdbyName("FAHRZEUG_TYP4")), ""));
				}
	        	td.addCell(new Paragraph(sb.toString(), font));
        	}

        	c = model.getColumnIdbyName("ZEIT");	
			td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), font));	

			c = model.getColumnIdbyName("STRAFE");	
			td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), font));	
			
			c = model.getColumnIdbyName("ADW");
			td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), font));	
			
			// member flag: set if any driver of the entry has a membership number
			int cm1 = model.getColumnIdbyName("EINSCHR_NR");
			// The rendered strings are used rather than the raw values, so the decision rests on
			// what the profile would show.
			String mn1 = profile.getColumn(cm1).getCellRenderer().getCellRendererString(model.getValueAt(i, cm1), i, cm1); 
			int cm2 = model.getColumnIdbyName("EINSCHR_NR2");
			String mn2 = profile.getColumn(cm2).getCellRenderer().getCellRendererString(model.getValueAt(i, cm2), i, cm2); 
			int cm3 = model.getColumnIdbyName("EINSCHR_NR3");
			String mn3 = profile.getColumn(cm3).getCellRenderer().getCellRendererString(model.getValueAt(i, cm3), i, cm3); 
			int cm4 = model.getColumnIdbyName("EINSCHR_NR4");
			String mn4 = profile.getColumn(cm4).getCellRenderer().getCellRendererString(model.getValueAt(i, cm4), i, cm4); 
			isMember = "";
			// The four strings are joined and trimmed before the test, so whitespace alone counts
			// as no number. Example: "", " ", null and "" give an empty string and therefore "N".
			if(!(Nvl.nvl(mn1, "") + Nvl.nvl(mn2, "") + Nvl.nvl(mn3, "") + Nvl.nvl(mn4, "")).trim().equals(""))
			{
				isMember = "Y";
			}
			else
			{
				isMember = "N";
			}
			td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			td.addCell(new Paragraph(isMember, font));	
		}
		
		// The whole table is added at once, after all rows are built.
		document.add(td);		
	}
	
	@Override
	public void createHeader()
	{		
		Rectangle page = document.getPageSize();

		float[] widths = {2f, 1f};
		// Two columns in a 2:1 ratio: event and race text on the left, logo on the right.
		PdfPTable head = new PdfPTable(widths);

		try
		{			
			font = arialBlack;
			font.setSize(14);
			Paragraph p = new Paragraph();
			p.add(new Chunk(event.getTitle() + "\n", font));
			
			font = arialBold;
			font.setSize(10);
			p.add(new Chunk(event.getLocation() + "\n\n", font));
			
			String mode;
			if(globals.isOfficialReportMode())
			{
				mode = "Offizielles Ergebnis:";
			}
			else
			{
				mode = "Inoffizielles Ergebnis:";
			}
			// A blank race name falls back to the race number, for example "Offizielles Ergebnis:
			// Lauf 3".
			if(race.getRaceName().trim().isEmpty())
			{
				p.add(new Chunk(mode + " Lauf " + race.getRaceNumber() + "\n", font));
			}
			else
			{
				p.add(new Chunk(mode + " " + race.getRaceName() + "\n", font));
			}
			// The pattern "EEEEE" prints the full weekday name of the race start, followed by its
			// date and time.
			p.add(new Chunk(
					Format.format(race.getStartDate(), "EEEEE") + "    " + 
					Format.formatDate(race.getStartDate()) + "    " + 
					Format.formatTime(race.getStartDate()) + 
					"\n", font));
			
			PdfPCell c = new PdfPCell(p);
			c.setPadding(0);
			c.setLeading(16f, 0f);
			c.setBorderWidth(0);
			head.addCell(c);
		}
		catch(Exception e)
		{
			// An empty cell keeps the row at two cells, so the logo cell still lands in the
			// right-hand column.
			logger.error(e.getMessage());
			e.printStackTrace();
			head.addCell("");
		}
		
		PdfPCell c = new PdfPCell();
		c.setBorderWidth(0);
		c.setPadding(0);
		
		try
		{			
			// With no logo path, an empty borderless cell keeps the layout.
			if(event.getLogo().isEmpty())
			{
				head.addCell(c);
			}
			else
			{
				// If loading the image throws, c is still the empty cell, so the catch block adds
				// that as the fallback.
				Image image = Image.getInstance(event.getLogo());
                c = new PdfPCell(image, true);
                c.setBorderWidth(0);
        		c.setPadding(0);
                head.addCell(c);
			}			
		}
		catch(Exception e)
		{
			logger.error(e.getMessage());
			head.addCell(c);
		}
		

		// Spans both columns to add vertical space below the text and logo.
		PdfPCell spacer = new PdfPCell(new Paragraph("\n\n"));
		spacer.setColspan(2);
		spacer.setBorderWidth(0);
		spacer.setPadding(0);
		head.addCell(spacer);

		// iText needs a total width before writeSelectedRows. On A4 this is 595 - 40 - 40 = 515pt.
		head.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
		// The y value is the table's top edge, so its bottom lands exactly on the top-margin line.
		// Example: 842 - 140 + h puts the bottom at 702pt, with the header inside the 140pt
		// margin.
		head.writeSelectedRows(0, -1, document.leftMargin(), page.getHeight() - document.topMargin() + head.getTotalHeight(), writer.getDirectContent());		

	}

	@Override
	public void createFooter()
	{
		try 
		{
			Rectangle page = document.getPageSize();

			float[] widths = {3f, 1f};
			// Two columns in a 3:1 ratio: the evaluation timestamp on the left, the page number
			// right-aligned on the right.
			PdfPTable foot = new PdfPTable(widths);
			font = arial;
			font.setSize(9);

			Paragraph p = new Paragraph();
			p.add(new Chunk("Auswertung vom: " + Format.formatDate(date) + "  " + Format.formatTime(date) + " Uhr", font));

			PdfPCell c = new PdfPCell(p);
			c.setPadding(0);
			c.setBorderWidth(0);
			foot.addCell(c);
			c = null;

			p = new Paragraph();
			// The writer's current page number, read each time the footer is drawn.
			p.add(new Chunk("Seite " + writer.getPageNumber(), font));

			c = new PdfPCell(p);
			p = null;
			c.setHorizontalAlignment(Element.ALIGN_RIGHT);
			c.setBorderWidth(0);
			c.setPadding(0);
			foot.addCell(c);
			c = null;

			foot.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
			// The footer's top edge sits at the bottom margin (50pt), so it fills the strip below
			// the body content.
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
		// default
		raceID = globals.getCurrentRaceID();
		
		// Used only when no parameter is given; in that case the current race from globals is used
		// as well.
		teamClasses = "'0'";
		
		// init from args
		if(parameter != null)
		{
			raceID = parameter.getIntValue("race_id");
			
			teamClasses = parameter.getStringValue("team_classes");
		}
	}
	
	
	// test
	public static void main(String[] args)
	{		
		try
		{
			// The log4j configuration file is checked for changes every 60000 ms.
			DOMConfigurator.configureAndWatch("./cfg/log4j.xml", 60000);
			Logger.getRootLogger().setLevel(Level.DEBUG);
			
			Globals globals = Globals.getInstance();		
			globals.setDBConn(new DBConnection());

			DBConnectionHandler dbConnectionHandler = new DBConnectionHandler();
			// Connection settings come from the last-used values in the configuration and must be
			// set before openConnection.
			globals.getDBConn().setDBMode(globals.getConfig().getIntegerProperty("lastDBMode"));
			globals.getDBConn().setDBFile(globals.getConfig().getProperty("lastDBFile"));
			globals.getDBConn().setDBHost(globals.getConfig().getProperty("lastDBHost"));
			globals.getDBConn().setDBName(globals.getConfig().getProperty("lastDBName"));
			dbConnectionHandler.openConnection();

		    // Fixed event and race IDs; initMembers reads the event ID from globals, and this
		    // test's parameter takes its race ID from there too.
		    globals.setCurrentEventID(1);
			globals.setCurrentRaceID(1);
			
			Parameter parameter = new Parameter();
		    parameter.put("race_id", globals.getCurrentRaceID());
			parameter.put("team_classes", "'E'");
			parameter.put("result_mode", "RACE");
			parameter.put("team_number_from", 0);
			parameter.put("team_number_to", 9999);
			
			// The report is only constructed here, and the program then exits straight after.
			new FastestLapResultReport(parameter);
			
		    System.exit(0);		    
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


}
