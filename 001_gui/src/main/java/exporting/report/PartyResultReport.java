/*
 * Builds a PDF of per-participant race results: for each entry of a PartyResultCollection it
 * prints a framed block of team data, then a two-column area with lap times on the left and
 * penalties, statistics and a ranking on the right. initMembers has to run first, because it reads
 * the parameters, sets up the A4 document and loads the race and event that the header shows.
 * createReport then fills the shared result field, which every table builder reads by row index.
 * Long lap lists are split into chunks of maxLapRowsPerPage rows, and the right-hand tables appear
 * only on a team's first chunk. createHeader and createFooter draw title, logo, timestamp and page
 * number at absolute positions on the writer's direct content.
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
import data.Team;
import data.model.list.common.ListTableModel;

import database.DBConnection;
import database.DBConnectionHandler;

import exporting.profile.PartyResultCollection;

import global.Globals;
import global.Parameter;

import java.util.Date;
import java.util.Objects;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import de.obbevo.util.Format;

/**
 * Drucken der Einzelfahrerwertung
 * 
 */
public class PartyResultReport extends Report {
	/**
	 * Default output path, relative to the working directory; used by the one-argument
	 * constructor.
	 */
	private static final String	FILE_NAME = "./reports/party_lap_results.pdf";
	
	/**
	 * Filled from the parameter "race_id" in initArgs; stays 0 when no parameter was given, and
	 * initMembers then loads Race 0.
	 */
	private int					raceID;
	private String				teamClasses;
	/**
	 * Chooses the ranking layout in createRankingTable: "FASTEST_LAP", "MIXED", or any other value
	 * for the race ranking.
	 */
	private String				resultMode;
	private Event				event;
	private Race				race;

	private Font				font;
	/**
	 * Captured once in initMembers, so the footer shows the same timestamp on every page.
	 */
	private Date				date;

	/**
	 * Set only in createReport; the create...Table methods index into it and so can only be used
	 * after createReport has built it.
	 */
	private PartyResultCollection	result;
	
	/**
	 * Lap rows per chunk; must be above zero, since createReport steps its page loop by it and
	 * divides by it.
	 */
	private int					maxLapRowsPerPage;
	
	/**
	 * Lower and upper team number bounds, passed unchanged to PartyResultCollection.
	 */
	private int					teamNumberFrom;
    private int					teamNumberTo;


	public PartyResultReport(Parameter parameter) throws Exception {
		this(parameter, FILE_NAME);
	}

	public PartyResultReport(Parameter parameter, String fileName) throws Exception {
		super(parameter, fileName);
	}

	/**
	 * Initialisiert die Klassenmember.
	 * 
	 * @throws Exception
	 */
	@Override
	public void initMembers() throws Exception {
		// Arguments are read before anything else, because the Race below is constructed from
		// raceID.
		initArgs();

        // The 140 point top margin leaves room for the header that createHeader draws above the
        // content area; the 50 point bottom margin is where the footer is placed.
        document = new Document(PageSize.A4, 40, 40, 140, 50);
		
		// The event is looked up through the race, so the header's title, location and logo belong
		// to the race's event.
		race = new Race(raceID);
        event = new Event(race.getEventID());
		
		date = new Date();
		
		// Controls both the rows per lap table in createLapTable and the page stepping in
		// createReport.
		maxLapRowsPerPage  = 40;
	}

	private void initArgs() {
		// Without a parameter object all arguments keep their defaults (0 or null); a null
		// resultMode would later make createRankingTable throw.
		if (parameter != null) {
			raceID = parameter.getIntValue("race_id");
			teamClasses = parameter.getStringValue("team_classes");
			resultMode = parameter.getStringValue("result_mode");
			teamNumberFrom = parameter.getIntValue("team_number_from");
			teamNumberTo = parameter.getIntValue("team_number_to");
		}
	}
	
	/**
	 * Builds the framed block of participant data (start number, name, class, team, vehicle brand
	 * and model) for one result row.
	 */
	public PdfPTable createTeamTable(int resultRow){
        // Column weights for label/value pairs: 12 and 38 per pair, so each of the three rows
        // holds two pairs.
        float pw[] = new float[4];
        pw[0] = 12;
        pw[1] = 38;
        pw[2] = 12;
        pw[3] = 38;

        // f refers to the same Font object as arial, so setSize changes the size for every later
        // use of arial too; each builder resets the size before it adds cells.
        Font f = arial;
        f.setSize(9);

        Font fb = arialBold;
        fb.setSize(10);

        // A one-column outer table whose default cell keeps its border, so adding the borderless
        // inner table as its cell draws a frame around it.
        PdfPTable border = new PdfPTable(1);
        border.setWidthPercentage(100);

        Team team = result.get(resultRow).getTeam();
        
        // The twelve cells below fill three rows of four, each a label in the plain font followed
        // by its value in bold.
        PdfPTable td = new PdfPTable(pw);
        td.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		td.addCell(new Paragraph("Start-Nr.:", f));
		td.addCell(new Paragraph(team.getTeamNumber() + "", fb));
		td.addCell(new Paragraph("Teilnehmer:", f));
		td.addCell(new Paragraph(team.getPartyName(), fb));
		td.addCell(new Paragraph("Klasse:", f));
		td.addCell(new Paragraph(team.getTeamClass(), fb));
		td.addCell(new Paragraph("Team:", f));
		td.addCell(new Paragraph(team.getTeamName(), fb));
		td.addCell(new Paragraph("Marke:", f));
		td.addCell(new Paragraph(team.getVehicleBrand(), fb));
		td.addCell(new Paragraph("Typ:", f));
		td.addCell(new Paragraph(team.getVehicleModel(), fb));

        border.addCell(td);
        
        return border;
	}
	
	/**
	 * Builds the lap time table for one result row, starting at lap model row startRow and taking
	 * at most maxLapRowsPerPage rows; for example with 95 laps and startRow 40 it shows rows 40 to
	 * 79.
	 */
	public PdfPTable createLapTable(int resultRow, int startRow) throws Exception{
        float pw[] = new float[3];
        pw[0] = 4;
        pw[1] = 14;
        pw[2] = 9;

        Font f = arial;
        f.setSize(9);

        PdfPTable td = new PdfPTable(pw);
        td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        td.getDefaultCell().setPaddingBottom(3);
        
        int i, c, countPerPage;

        PartyResultCollection.LapProfile lp = result.get(resultRow).getLapProfile();
        ListTableModel model = lp.getModel();

        td.setWidthPercentage(100);

        td.getDefaultCell().setBackgroundColor(new BaseColor(200, 200, 200));
        td.addCell(new Paragraph("Rnd", f));
        td.addCell(new Paragraph("Uhrzeit", f));
        td.addCell(new Paragraph("Rundenzeit", f));
        // Marks the grey first row as header, so iText repeats it if the table breaks across
        // pages.
        td.setHeaderRows(1);
        // The background is cleared again so that only the header cells are grey.
        td.getDefaultCell().setBackgroundColor(null);
        
        // The loop stops at the end of the model or after maxLapRowsPerPage rows, whichever comes
        // first; a startRow at or beyond the row count gives a table with only the header.
        for (i=startRow, countPerPage=0; i<lp.getModel().getRowCount() && countPerPage < maxLapRowsPerPage; i++, countPerPage++) {
        	c = 0;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
        	// Each cell text comes from the profile column's renderer, so formatting of lap
        	// number, clock time and lap time is decided by the profile, not here.
        	td.addCell(new Paragraph(lp.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), f));
        	
        	c = 1;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
        	td.addCell(new Paragraph(lp.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), f));

			c = 2;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            td.addCell(new Paragraph(lp.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c), f));
        }

        return td;
	}

	/**
	 * Builds the penalty table for one result row, listing every row of the penalty profile with
	 * penalty text, laps, seconds and the "AdW" count.
	 */
	public PdfPTable createPenaltyTable(int resultRow) throws Exception{
        float pw[] = new float[4];
        pw[0] = 60;
        pw[1] = 15;
        pw[2] = 15;
        pw[3] = 10;
        
        Font f = arial;
        f.setSize(9);

        PdfPTable td = new PdfPTable(pw);
        td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        td.getDefaultCell().setPaddingBottom(3);

        int i, c;

        PartyResultCollection.PenaltyProfile lp = result.get(resultRow).getPenaltyProfile();
        ListTableModel model = lp.getModel();

        td.setWidthPercentage(100);

        td.getDefaultCell().setBackgroundColor(new BaseColor(200, 200, 200));
        td.addCell(new Paragraph("Strafe", f));
        td.addCell(new Paragraph("Runden", f));
        td.addCell(new Paragraph("Sekunden", f));
        td.addCell(new Paragraph("AdW", f));
        td.setHeaderRows(1);
        td.getDefaultCell().setBackgroundColor(null);

        for (i=0; i<lp.getModel().getRowCount(); i++) {

            // Strafe
        	c = 0;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            // The trailing newline adds an extra empty line inside each cell, which spaces the
            // rows apart.
            td.addCell(new Paragraph(lp.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", f));

            // Anzahl Runden
        	c = 1;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            // A null or blank lap value is printed as an empty line and the renderer is not
            // called; Objects.toString turns null into the empty string before the trim.
            if (Objects.toString(model.getValueAt(i, c), "").trim().isEmpty())
            	td.addCell(new Paragraph("\n", f));
            else
            	td.addCell(new Paragraph(lp.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", f));

            // Anzahl Sekunden
        	c = 2;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            td.addCell(new Paragraph(lp.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", f));
            
            // Anzahl AdW
        	c = 3;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            td.addCell(new Paragraph(lp.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", f));
        }

        return td;
	}
	
	/**
	 * Builds a two-column label/value table from the statistic profile of one result row.
	 */
	public PdfPTable createStatisticTable(int resultRow) throws Exception{
        float pw[] = new float[2];
        pw[0] = 30;
        pw[1] = 70;
        
        Font f = arial;
        f.setSize(9);

        PdfPTable td = new PdfPTable(pw);
        td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        td.getDefaultCell().setPaddingBottom(3);

        int i, c;

        PartyResultCollection.StatisticProfile lp = result.get(resultRow).getStatisticProfile();
        ListTableModel model = lp.getModel();

        td.setWidthPercentage(100);

        td.getDefaultCell().setBackgroundColor(new BaseColor(200, 200, 200));
        // The title cell spans both columns; the colspan is set back to 1 right after, otherwise
        // every data cell would also take a whole row.
        td.getDefaultCell().setColspan(2);
        td.addCell(new Paragraph("Statistische Werte", f));
        td.getDefaultCell().setColspan(1);
        td.setHeaderRows(1);
        td.getDefaultCell().setBackgroundColor(null);

        for (i=0; i<lp.getModel().getRowCount(); i++) {

        	c = 0;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            td.addCell(new Paragraph(lp.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", f));

        	c = 1;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            td.addCell(new Paragraph(lp.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", f));
        }

        return td;
	}

	/**
	 * Picks the ranking layout by resultMode; the chosen builder casts the row's ranking profile
	 * to its own profile type, so the profile must match the mode or a ClassCastException follows.
	 */
	public PdfPTable createRankingTable(int resultRow) throws Exception{
		if (resultMode.equals("FASTEST_LAP"))
			return createFastestLapRankingTable(resultRow);
		else if (resultMode.equals("MIXED"))
			return createMixedRankingTable(resultRow);
		else
			return createRaceRankingTable(resultRow);
	}
	
	/**
	 * Builds the race ranking: place, start number, laps and time, with the row of the current
	 * team in bold.
	 */
	public PdfPTable createRaceRankingTable(int resultRow) throws Exception{
        float pw[] = new float[4];
        pw[0] = 20;
        pw[1] = 15;
        pw[2] = 20;
        pw[3] = 45;

        Font f = arial;
        f.setSize(9);

        Font fb = arialBold;
        fb.setSize(10);

        PdfPTable td = new PdfPTable(pw);
        td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        td.getDefaultCell().setPaddingBottom(3);
        PartyResultCollection.RaceRankingProfile rk = (PartyResultCollection.RaceRankingProfile)result.get(resultRow).getRankingProfile();
        ListTableModel model = rk.getModel();

        int i, c;
        
        td.setWidthPercentage(100);

        td.getDefaultCell().setBackgroundColor(new BaseColor(200, 200, 200));
        td.addCell(new Paragraph("Platzierung", f));
        td.addCell(new Paragraph("Start-Nr.", f));
        td.addCell(new Paragraph("Runden", f));
        td.addCell(new Paragraph("Zeit", f));
        td.setHeaderRows(1);
        td.getDefaultCell().setBackgroundColor(null);
        
        Font ft = f;
        
        for (i=0; i<rk.getModel().getRowCount(); i++) {
        	// Highlights the current team by comparing model column 1 with its team number; that
        	// row uses the bold 10 point font and all others the plain 9 point font.
        	if (model.getIntegerValueAt(i, 1) == result.get(resultRow).getTeam().getTeamNumber())
        		ft = fb;
        	else
        		ft = f;
        	
        	c = 0;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
        	td.addCell(new Paragraph(rk.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", ft));
        	
        	c = 1;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        	td.addCell(new Paragraph(rk.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", ft));

        	// Model columns are added in the order 0, 1, 3, 2, so model column 3 fills the
        	// "Runden" header and column 2 the "Zeit" header.
        	c = 3;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			td.addCell(new Paragraph(rk.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", ft));
        
        	c = 2;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			td.addCell(new Paragraph(rk.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", ft));
        }    

        return td;
	}
	
	/**
	 * Builds the fastest lap ranking with three columns (place, start number, time), added in
	 * model order 0, 1, 2, and the same bold highlight of the current team.
	 */
	public PdfPTable createFastestLapRankingTable(int resultRow) throws Exception{
        float pw[] = new float[3];
        pw[0] = 20;
        pw[1] = 15;
        pw[2] = 65;

        Font f = arial;
        f.setSize(9);

        Font fb = arialBold;
        fb.setSize(10);

        PdfPTable td = new PdfPTable(pw);
        td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        td.getDefaultCell().setPaddingBottom(3);
        PartyResultCollection.FastestLapRankingProfile rk = (PartyResultCollection.FastestLapRankingProfile)result.get(resultRow).getRankingProfile();
        ListTableModel model = rk.getModel();

        int i, c;
        
        td.setWidthPercentage(100);

        td.getDefaultCell().setBackgroundColor(new BaseColor(200, 200, 200));
        td.addCell(new Paragraph("Platzierung", f));
        td.addCell(new Paragraph("Start-Nr.", f));
        td.addCell(new Paragraph("Zeit", f));
        td.setHeaderRows(1);
        td.getDefaultCell().setBackgroundColor(null);
        
        Font ft = f;
        
        for (i=0; i<rk.getModel().getRowCount(); i++) {
        	if (model.getIntegerValueAt(i, 1) == result.get(resultRow).getTeam().getTeamNumber())
        		ft = fb;
        	else
        		ft = f;
        	
        	c = 0;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
        	td.addCell(new Paragraph(rk.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", ft));
        	
        	c = 1;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        	td.addCell(new Paragraph(rk.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", ft));
        	
        	c = 2;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			td.addCell(new Paragraph(rk.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", ft));
        }    

        return td;
	}

	/**
	 * Builds the ranking for the mixed mode; its layout, the column order 0, 1, 3, 2 and the
	 * highlighting match createRaceRankingTable, only the profile type cast below differs.
	 */
	public PdfPTable createMixedRankingTable(int resultRow) throws Exception{
        float pw[] = new float[4];
        pw[0] = 20;
        pw[1] = 15;
        pw[2] = 20;
        pw[3] = 45;

        Font f = arial;
        f.setSize(9);

        Font fb = arialBold;
        fb.setSize(10);

        PdfPTable td = new PdfPTable(pw);
        td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        td.getDefaultCell().setPaddingBottom(3);
        PartyResultCollection.MixedRankingProfile rk = (PartyResultCollection.MixedRankingProfile)result.get(resultRow).getRankingProfile();
        ListTableModel model = rk.getModel();

        int i, c;
        
        td.setWidthPercentage(100);

        td.getDefaultCell().setBackgroundColor(new BaseColor(200, 200, 200));
        td.addCell(new Paragraph("Platzierung", f));
        td.addCell(new Paragraph("Start-Nr.", f));
        td.addCell(new Paragraph("Runden", f));
        td.addCell(new Paragraph("Zeit", f));
        td.setHeaderRows(1);
        td.getDefaultCell().setBackgroundColor(null);
        
        Font ft = f;
        
        for (i=0; i<rk.getModel().getRowCount(); i++) {
        	if (model.getIntegerValueAt(i, 1) == result.get(resultRow).getTeam().getTeamNumber())
        		ft = fb;
        	else
        		ft = f;
        	
        	c = 0;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
        	td.addCell(new Paragraph(rk.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", ft));
        	
        	c = 1;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        	td.addCell(new Paragraph(rk.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", ft));

        	c = 3;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			td.addCell(new Paragraph(rk.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", ft));
        
        	c = 2;
            td.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			td.addCell(new Paragraph(rk.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(i, c), i, c) + "\n", ft));
        }    

        return td;
	}
	
	/**
	 * Erzeugung des eigentlichen Reports
	 */
	@Override
	public void createReport() throws Exception{
		int i, p;
		
        PdfPTable td;
        PdfPTable leftSub, rightSub;
        
        Font font = arial;
        font.setSize(9);
        
        // Loads the results for the configured race, team number range, classes and mode; all
        // table builders read this field.
        result = new PartyResultCollection(raceID, teamNumberFrom, teamNumberTo, teamClasses, resultMode);

        int lapCount;
        
        for (i=0; i<result.size(); i++) {
        	
        	lapCount = result.get(i).getLapProfile().getModel().getRowCount();
        	// Rounds the lap count up to a multiple of maxLapRowsPerPage: 95 laps give ceil(95 /
        	// 40) = 3, so 120, and the loop below runs for p = 0, 40 and 80. A team with 0 laps
        	// gives 0, the loop does not run and no page is written for that team.
        	lapCount = (new Double(Math.ceil(new Double(lapCount) / new Double(maxLapRowsPerPage)) * maxLapRowsPerPage)).intValue();
        	
        	for (p=0; p<lapCount; p+=maxLapRowsPerPage) {
        		
        		// The team block is repeated at the top of each chunk, so every page of a team
        		// names the participant.
        		document.add(createTeamTable(i));

                document.add(new Paragraph("\n"));
                
	        	// Outer layout table with 42 and 58 weighted columns and borderless, unpadded
	        	// cells that hold the two stacked sub-tables.
	        	td = new PdfPTable(new float[]{42, 58});
	        	td.setWidthPercentage(100);
	            td.getDefaultCell().setNoWrap(false);
	            td.getDefaultCell().setBorder(Rectangle.NO_BORDER);
	            td.getDefaultCell().setPadding(0);
	            
	            leftSub = new PdfPTable(1);
	            leftSub.setWidthPercentage(100);
	            leftSub.getDefaultCell().setNoWrap(false);
	            leftSub.getDefaultCell().setBorder(Rectangle.NO_BORDER);
	            leftSub.getDefaultCell().setPadding(0);
	            // The lap table for this chunk starts at lap row p.
	            leftSub.addCell(createLapTable(i, p));
	            leftSub.addCell(new Paragraph("\n"));
	            
	            td.addCell(leftSub);
	            
	            // Set after the left cell was added, so only the right-hand cell gets the 10 point
	            // gap.
	            td.getDefaultCell().setPaddingLeft(10);
	            
	            rightSub = new PdfPTable(1);
	            rightSub.setWidthPercentage(100);
	            rightSub.getDefaultCell().setNoWrap(false);
	            rightSub.getDefaultCell().setBorder(Rectangle.NO_BORDER);
	            rightSub.getDefaultCell().setPadding(0);
        		// Penalty, statistic and ranking tables are printed only on a team's first chunk;
        		// later chunks get empty paragraphs in their place.
        		if (p==0)
        			rightSub.addCell(createPenaltyTable(i));
        		else
        			rightSub.addCell(new Paragraph("\n"));
        		rightSub.addCell(new Paragraph("\n"));
        		if (p==0)
        			rightSub.addCell(createStatisticTable(i));
        		else
        			rightSub.addCell(new Paragraph("\n"));
        		rightSub.addCell(new Paragraph("\n"));
        		if (p==0)
        			rightSub.addCell(createRankingTable(i));
        		else
        			rightSub.addCell(new Paragraph("\n"));
        		rightSub.addCell(new Paragraph("\n"));
        		
	            td.addCell(rightSub);
	            
	            document.add(td);
	            
	            // Starts a new page between chunks of the same team but not after the last one;
	            // with lapCount 120 that is after p = 0 and p = 40.
	            if (p<lapCount-maxLapRowsPerPage)
		            document.newPage();
        	}
        	
            // Starts a new page between teams, so the last team adds no blank page at the end.
            if (i+1<result.size())
            	document.newPage();
        }
	}

	/**
	 * Erzeugt den Kopf fuer den Report.
	 */
	@Override
	public void createHeader() {
        // Draws the header as a two-column table (text 2, logo 1) at an absolute position instead
        // of adding it to the document flow.
        Rectangle page = document.getPageSize();
        
        PdfPTable head = new PdfPTable (new float[]{2, 1});

        try {
	        // Assigns the shared field font and changes the sizes of arialBlack and arialBold,
	        // which later use of those fonts sees.
	        font = arialBlack;
	        font.setSize(14);
	
	        Paragraph p = new Paragraph();
	        p.add(new Chunk(event.getTitle() + "\n", font));
	        font = arialBold;
	        font.setSize(10);
	        p.add(new Chunk(event.getLocation() + "\n\n", font));
	        
	        // Without a race name the heading falls back to the race number; getRaceName must not
	        // return null, as trim is called on it.
	        if (race.getRaceName().trim().isEmpty())
	        	p.add(new Chunk("Einzelauswertung: " + "Lauf " + race.getRaceNumber() + "\n", font));
	        else
	        	p.add(new Chunk("Einzelauswertung: " + race.getRaceName() + "\n", font));

	        // Start date line: weekday via the "EEEEE" pattern, then date and time, separated by
	        // four spaces.
	        p.add(new Chunk(Format.format(race.getStartDate(), "EEEEE") + "    " + Format.formatDate(race.getStartDate()) + "    " + Format.formatTime(race.getStartDate()) + "\n", font));

	        PdfPCell c = new PdfPCell(p);
	        c.setPadding(0);
	        // Fixed leading of 16 points with a zero multiplier, so line spacing does not depend
	        // on font size.
	        c.setLeading(16, 0);
	        c.setBorderWidth(0);
	        head.addCell(c);
        }
        catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
        	// An empty cell replaces the text cell on failure so the first row still has its two
        	// cells.
        	head.addCell("");
        }
        
        PdfPCell c = new PdfPCell();
		c.setBorderWidth(0);
		c.setPadding(0);
		
        try {
	        // An empty logo path leaves the right-hand cell blank; if loading the image fails, the
	        // catch below adds the same blank cell.
	        if (event.getLogo().isEmpty())
	        	head.addCell(c);
	        else {
				Image image = Image.getInstance(event.getLogo());
				c = new PdfPCell(image, true);
				c.setBorderWidth(0);
				c.setPadding(0);
				head.addCell(c);
	        }
        }
        catch (Exception e) {
            logger.error(e.getMessage());
			head.addCell(c);
        }

        // A spacer row across both columns adds space under the title and logo.
        PdfPCell spacer = new PdfPCell(new Paragraph("\n\n"));
        spacer.setColspan(2);
        spacer.setBorderWidth(0);
        spacer.setPadding(0);
        head.addCell(spacer);
        
        head.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
        // y is the table's top edge, so placing it at page height minus top margin plus table
        // height makes its bottom sit on the top margin line.
        head.writeSelectedRows(0, -1, document.leftMargin(), page.getHeight() - document.topMargin() + head.getTotalHeight(), writer.getDirectContent());
	}

	/**
	 * Erzeugt den Seitenfuss.
	 */
	@Override
	public void createFooter() {
        try {
            Rectangle page = document.getPageSize();
            
            float pw[] = {3, 1};
            PdfPTable foot = new PdfPTable(pw);

            font = arial;
            font.setSize(9);
            
            Paragraph p = new Paragraph();
            // Uses the date captured in initMembers, not the time of drawing.
            p.add(new Chunk("Auswertung vom: " + Format.formatDate(date) + "  " + Format.formatTime(date) + " Uhr", font));

            PdfPCell c = new PdfPCell(p);
            c.setPadding(0);
            c.setBorderWidth(0);
            foot.addCell(c);
            c = null;

            p = new Paragraph();
            // Takes the current number from the writer, so each page shows its own page number.
            p.add(new Chunk("Seite " + writer.getPageNumber(), font));
            c = new PdfPCell (p);
            p = null;
            c.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            c.setBorderWidth(0);
            c.setPadding(0);
			foot.addCell(c);
            c = null;

            foot.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
            // The footer's top edge is placed at the bottom margin height, so the table extends
            // down into the bottom margin.
            foot.writeSelectedRows(0, -1, document.leftMargin(), document.bottomMargin(), writer.getDirectContent());
        }
        catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
        }
	}

    /**
     * Standalone run: configures log4j, opens the database connection from the last stored
     * settings and creates a report for race 1 in RACE mode for class "'E'" and team numbers 0 to
     * 9999.
     */
    public static void main(String[] args) {
		try {
			// log4j initialisieren
			DOMConfigurator.configureAndWatch("./cfg/log4j.xml", 60000);
			Logger.getRootLogger().setLevel(Level.DEBUG);
			
			Globals globals = Globals.getInstance();
			globals.setDBConn(new DBConnection());
            
			DBConnectionHandler dbConnectionHandler = new DBConnectionHandler();
            
			// Connection mode, file, host and name come from the stored configuration before
			// openConnection uses them.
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

            // The created object is not kept; whatever output it produces comes from the
            // constructor chain.
            new PartyResultReport(parameter);
            
            // Ends the JVM only after a successful run; on an exception the stack trace is printed
            // and main just returns.
            System.exit(0);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	} 
}
