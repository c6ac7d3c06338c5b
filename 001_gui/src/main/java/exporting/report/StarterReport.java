/*
 * Builds a PDF start-grid list for one race: a table with start number, box, class, names and, if
 * enabled, vehicles, plus a header and footer drawn at fixed page positions. initMembers loads the
 * race and its event from the parameter race_id, reads the showVehicleOnReport flag and sizes the
 * columns. createReport fills the table from a StarterExportProfile model. createHeader and
 * createFooter read the event, race and date fields, so they need initMembers to have run first.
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

import data.Box;
import data.Event;
import data.Race;
import data.model.list.common.ListTableModel;

import database.DBConnection;
import database.DBConnectionHandler;

import exporting.profile.StarterExportProfile;

import global.Globals;
import global.Parameter;

import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import de.obbevo.util.Format;
import de.obbevo.util.Nvl;

public class StarterReport extends Report {

	/**
	 * Output path used by the one-argument constructor.
	 */
	private final static String FILE_NAME = "./reports/starter.pdf";
	private Event event;
	private Race race;
	private Font font;
	private Date date;
	/**
	 * Relative column widths; the count must equal the number of cells added per row, or rows
	 * would shift.
	 */
	private float[] listWidths;
	/**
	 * Starts true but is overwritten from the config in initMembers.
	 */
	private boolean showVehicle = true;

	public StarterReport(Parameter args) throws Exception {
		this(args, FILE_NAME);
	}

	public StarterReport(Parameter args, String fileName) throws Exception {
		super(args, fileName);
	}

	@Override
	public void initMembers() throws Exception {
		initArgs();
		showVehicle = Globals.getInstance().getConfig().getBooleanProperty("showVehicleOnReport", true);
		// The top margin of 140 leaves room for the header table, which createHeader draws above
		// the body area.
		document = new Document(PageSize.A4, 40, 40,  140, 50);
		date = new Date();

		// Both layouts sum to 100; with vehicles, the names column gives up 30 of its 85 to the
		// vehicle column.
		if(showVehicle) {
			listWidths = new float[5];
			listWidths[0] = 5f;
			listWidths[1] = 5f;
			listWidths[2] = 5f;
			listWidths[3] = 55f;
			listWidths[4] = 30f;
		}
		else {
			listWidths = new float[4];
			listWidths[0] = 5f;
			listWidths[1] = 5f;
			listWidths[2] = 5f;
			listWidths[3] = 85f;
		}
	}

	@Override
	public void createReport() throws Exception {
		// This local font shadows the field and is the shared arial object, so setSize changes it
		// everywhere; the footer sets its own size again.
		Font font = arial;
		font.setSize(9f);
		PdfPTable td = new PdfPTable(listWidths);
		td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		td.getDefaultCell().setPaddingBottom(3f);
		StarterExportProfile profile = new StarterExportProfile();
		ListTableModel model =  profile.getModel();
		td.setWidthPercentage(100f);
		// Grey applies only to the title row, which setHeaderRows(1) makes repeat on each page;
		// the background is reset to null before the data rows.
		td.getDefaultCell().setBackgroundColor(new BaseColor(200,200,200));
		td.addCell(new Paragraph("Start", font));
		td.addCell(new Paragraph(Box.getBoxFieldName(), font));
		td.addCell(new Paragraph("Kl.", font));
		td.addCell(new Paragraph("Teilnehmer / Team / Verein", font));
		if(showVehicle) td.addCell(new Paragraph("Marke / Typ", font));
		td.setHeaderRows(1);
		td.getDefaultCell().setBackgroundColor(null);
		int c = 0;

		// Columns 0 to 2 go through the profile's cell renderers, while columns 3 and 5 to 20 are
		// read raw by getNames and getVehicles.
		for(int i=0; i < profile.getModel().getRowCount(); i++) {
			// Startnummer
			c = 0;
			td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
			td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().
					getCellRendererString(model.getValueAt(i, c), i, c), font));
			// Box
			c = 1;
			td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
			td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().
					getCellRendererString(model.getValueAt(i, c), i, c), font));
			// Gruppe
			c = 2;
			td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			td.addCell(new Paragraph(profile.getColumn(c).getCellRenderer().
					getCellRendererString(model.getValueAt(i, c), i, c), font));
			// Name / Vorname
			td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
			if(showVehicle) {
				td.addCell(new Paragraph(getNames(model, i), font));
			}
			else {
				// Without a vehicle column, the name lines are flattened: "Max Muster\nAnna
				// Beispiel\n[ Club ]" becomes "Max Muster, Anna Beispiel, [ Club ]", then "Max
				// Muster, Anna Beispiel [ Club ]".
				td.addCell(new Paragraph(getNames(model, i)
						.replaceAll("\n", ", ")
						.replaceAll(", \\[", " ["), font));
			}
			// Marke / Typ
			if(showVehicle) {
				td.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
				td.addCell(new Paragraph(getVehicles(model, i), font));
			}
		}
		document.add(td);
	}

	@Override
	public void createHeader() {
		// The y value for writeSelectedRows is the table's top edge, so page height minus top
		// margin plus table height puts the table's bottom on the top margin line.
		Rectangle page = document.getPageSize();

		float[] widths = {2.0f, 1.0f};
		PdfPTable head = new PdfPTable(widths);
		head.getDefaultCell().setBorder(PdfPCell.NO_BORDER);

		try {
			// Reassigns the field to the shared arialBlack object; the size set here stays on that
			// object.
			font = arialBlack;
			font.setSize(14);
			Paragraph p = new Paragraph();
			p.add(new Chunk(event.getTitle()+"\n", font));
			font = arialBold;
			font.setSize(10);
			p.add(new Chunk(event.getLocation()+"\n\n", font));
			// An empty race name falls back to "Lauf" plus the race number.
			if(race.getRaceName().trim().isEmpty())
					p.add(new Chunk("Startaufstellung: Lauf "+race.getRaceNumber()+"\n", font));
				else	p.add(new Chunk("Startaufstellung: "+race.getRaceName()+"\n", font));
			p.add(new Chunk(Format.format(race.getStartDate(), "EEEEE")+
							"    "+Format.formatDate(race.getStartDate())+
							"    "+Format.formatTime(race.getStartDate())+"\n", font));
			PdfPCell c = new PdfPCell(p);
			c.setPadding(0.0f);
			c.setLeading(16.0f, 0);
			c.setBorderWidth(0.0f);
			head.addCell(c);
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			head.addCell("");
		}
		// Created before the try so that the catch can still add one borderless empty cell when
		// the logo cannot be loaded; each path adds exactly one cell to the right column.
		PdfPCell c = new PdfPCell();
		c.setBorderWidth(0.0f);
		c.setPadding(0.0f);
		try {
			if(event.getLogo().isEmpty()) {
				head.addCell(c);
			}
			else {
				Image image = Image.getInstance(event.getLogo());
				// The true flag makes iText scale the image to fit the cell width.
				c = new PdfPCell(image, true);
				c.setBorderWidth(0.0f);
				c.setPadding(0.0f);
				head.addCell(c);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			head.addCell(c);
		}

		// Spans both columns to add blank lines below the title block.
		PdfPCell spacer = new PdfPCell(new Paragraph("\n\n"));
		spacer.setColspan(2);
		spacer.setBorderWidth(0.0f);
		spacer.setPadding(0.0f);
		head.addCell(spacer);
		// writeSelectedRows needs a total width to lay out the table; this sets it to the
		// printable width.
		head.setTotalWidth(page.getWidth() -
			document.leftMargin() -
			document.rightMargin());

		head.writeSelectedRows(0, -1,
			document.leftMargin(),
			page.getHeight() - document.topMargin()
			+ head.getTotalHeight(),
			writer.getDirectContent());
	}

	@Override
	public void createFooter() {
		// Any failure is logged and the page simply gets no footer.
		try {
			Rectangle page = document.getPageSize();
			float[] widths = {3.0f, 1.0f};
			PdfPTable foot = new PdfPTable(widths);

			font = arial;
			font.setSize(9);
			Paragraph p = new Paragraph();
			p.add(new Chunk("Aufstellung vom: "+
					Format.formatDate(date)+
					"  "+Format.formatTime(date)+" Uhr", font));
			PdfPCell c = new PdfPCell(p);
			c.setPadding(0.0f);
			c.setBorderWidth(0.0f);
			foot.addCell(c);
			c = null;
			p = new Paragraph();
			// The page number is read from the writer when the footer is drawn for the current
			// page.
			p.add(new Chunk("Seite "+writer.getPageNumber(), font));
			c = new PdfPCell(p);
			p = null;
			c.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
			c.setBorderWidth(0.0f);
			c.setPadding(0.0f);
			foot.addCell(c);
			c = null;

			foot.setTotalWidth(page.getWidth() -
				document.leftMargin() -
				document.rightMargin());

			// The y value is the table's top edge, so the footer sits just below the bottom margin
			// line.
			foot.writeSelectedRows(0, -1,
				document.leftMargin(),
				document.bottomMargin(),
				writer.getDirectContent());
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
	}

	private void initArgs() throws Exception {
		// With no parameter, race and event stay null, and the header then ends up in its catch
		// branches.
		if(parameter != null) {
			race = new Race(parameter.getIntValue("race_id"));
			event = new Event(race.getEventID());
		}
	}

	/**
	 * Columns 5 to 12 are read as four pairs, with a space before the second value. From the
	 * second pair on, each pair starts on a new line. Column 3 is appended as "[ x ]" on a final
	 * line. For example, 5="Max", 6="Muster", 7="Anna", 8="Beispiel", 3="Club" gives "Max
	 * Muster\nAnna Beispiel\n[ Club ]".
	 */
	private String getNames(ListTableModel model, int row) {
		StringBuffer sb = new StringBuffer();
		boolean doBreak = false;

		if(!Nvl.nvl((String)model.getValueAt(row, 5), "").isEmpty()) {
			if(doBreak) sb.append("\n");
			sb.append(model.getValueAt(row, 5));
			doBreak = false;
		}
		if(!Nvl.nvl((String)model.getValueAt(row, 6), "").isEmpty()) {
			if(doBreak) sb.append("\n");
			sb.append(" ");
			sb.append(model.getValueAt(row, 6));
		}
		doBreak = true;
		if(!Nvl.nvl((String)model.getValueAt(row, 7), "").isEmpty()) {
			if(doBreak) sb.append("\n");
			sb.append(model.getValueAt(row, 7));
			doBreak = false;
		}
		if(!Nvl.nvl((String)model.getValueAt(row, 8), "").isEmpty()) {
			if(doBreak) sb.append("\n");
			sb.append(" ");
			sb.append(model.getValueAt(row, 8));
		}
		doBreak = true;
		if(!Nvl.nvl((String)model.getValueAt(row, 9), "").isEmpty()) {
			if(doBreak) sb.append("\n");
			sb.append(model.getValueAt(row, 9));
			doBreak = false;
		}
		if(!Nvl.nvl((String)model.getValueAt(row, 10), "").isEmpty()) {
			if(doBreak) sb.append("\n");
			sb.append(" ");
			sb.append(model.getValueAt(row, 10));
		}
		doBreak = true;
		if(!Nvl.nvl((String)model.getValueAt(row, 11), "").isEmpty()) {
			if(doBreak) sb.append("\n");
			sb.append(model.getValueAt(row, 11));
			doBreak = false;
		}
		if(!Nvl.nvl((String)model.getValueAt(row, 12), "").isEmpty()) {
			if(doBreak) sb.append("\n");
			sb.append(" ");
			sb.append(model.getValueAt(row, 12));
		}
		doBreak = true;

		if(!Nvl.nvl((String)model.getValueAt(row, 3), "").isEmpty()) {
			if(doBreak) sb.append("\n");
			sb.append("[ ");
			sb.append(model.getValueAt(row, 3));
			sb.append(" ]");
			doBreak = true;
		}
		return sb.toString();
	}

	/**
	 * Columns 13 to 20 are read as four pairs, with a space after the first value. The pairs are
	 * split by newlines as in getNames, so 13="BMW" and 14="M3" give "BMW M3".
	 */
	private String getVehicles(ListTableModel model, int row) {
		StringBuffer sb = new StringBuffer();
		boolean doBreak = false;

		if(!Nvl.nvl((String)model.getValueAt(row, 13), "").isEmpty()) {
			if(doBreak) sb.append("\n");
			sb.append(model.getValueAt(row, 13));
			sb.append(" ");
			doBreak = false;
		}
		if(!Nvl.nvl((String)model.getValueAt(row, 14), "").isEmpty()) {
			if(doBreak) sb.append("\n");
			sb.append(model.getValueAt(row, 14));
		}
		doBreak = true;
		if(!Nvl.nvl((String)model.getValueAt(row, 15), "").isEmpty()) {
			if(doBreak) sb.append("\n");
			sb.append(model.getValueAt(row, 15));
			sb.append(" ");
			doBreak = false;
		}
		if(!Nvl.nvl((String)model.getValueAt(row, 16), "").isEmpty()) {
			if(doBreak) sb.append("\n");
			sb.append(model.getValueAt(row, 16));
		}
		doBreak = true;
		if(!Nvl.nvl((String)model.getValueAt(row, 17), "").isEmpty()) {
			if(doBreak) sb.append("\n");
			sb.append(model.getValueAt(row, 17));
			sb.append(" ");
			doBreak = false;
		}
		if(!Nvl.nvl((String)model.getValueAt(row, 18), "").isEmpty()) {
			if(doBreak) sb.append("\n");
			sb.append(model.getValueAt(row, 18));
		}
		doBreak = true;
		if(!Nvl.nvl((String)model.getValueAt(row, 19), "").isEmpty()) {
			if(doBreak) sb.append("\n");
			sb.append(model.getValueAt(row, 19));
			sb.append(" ");
			doBreak = false;
		}
		if(!Nvl.nvl((String)model.getValueAt(row, 20), "").isEmpty()) {
			if(doBreak) sb.append("\n");
			sb.append(model.getValueAt(row, 20));
		}
		doBreak = true;

		return sb.toString();
	}

	/**
	 * Standalone run: log4j is configured from an XML file that is rechecked every 60000 ms. The
	 * database opens with the last-used settings from the config, and event and race 1 are
	 * selected. Of the parameters put here, only race_id is read by initArgs.
	 */
	public static void main(String args[]) {
		try {
			DOMConfigurator.configureAndWatch("./cfg/log4j.xml", 60000);
			Logger.getRootLogger().setLevel(Level.DEBUG);

			Globals globals = Globals.getInstance();
			globals.setDBConn(new DBConnection());
			DBConnectionHandler dbConnectionHandler = new DBConnectionHandler();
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
			parameter.put("result_mode", "RACE");
			parameter.put("team_number_from", 0);
			parameter.put("team_number_to", 9999);

			// Everything after the superclass constructor happens inside Report; the process exits
			// once the constructor returns.
			new StarterReport(parameter);
			System.exit(0);
		}
		catch(Exception e) {	e.printStackTrace(); }
	}
}
