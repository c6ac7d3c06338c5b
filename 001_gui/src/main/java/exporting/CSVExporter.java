/*
 * Writes the profile's table model to the output file as delimited text, one line per model row.
 * Each cell is turned into text by the cell renderer of the profile's column with the same index.
 * When the profile asks for a header, a line of column names comes first. The output file (from
 * the base class) and the profile must both be set before exportData runs.
 */
package exporting;

import data.model.list.common.ListTableModel;

import exporting.profile.CSVExportProfile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import de.obbevo.util.Nvl;

public class CSVExporter extends Exporter {

	private CSVExportProfile profile;
	private String Delim = ";";
	private String TextDelim = "";
	private boolean CleanApostrophe = false;
	
	public void exportData() throws Exception {
		
		File file = this.getOutputFile();
    // Opening with append false replaces any existing file content.
    BufferedWriter w = new BufferedWriter(new FileWriter(file, false));

    try {
    	
    	ListTableModel model = this.profile.getModel();
    	StringBuffer sb;
    	
    	for (int r=0;r<model.getRowCount();r++) {
    		sb = new StringBuffer();
    		
    		// The header is built inside the first row's pass, so an empty model writes no header
    		// and leaves the file empty.
    		if (r == 0 && this.profile.isExportHeader()) {
    			for (int c=0;c<model.getColumnCount();c++) {
    				sb.append(this.TextDelim);sb.append(model.getColumnName(c));sb.append(this.TextDelim);
    				// Every cell, including the last, is followed by the delimiter, so two cells a
    				// and b give the line a;b;
    				sb.append(this.Delim);
    			}
    			sb.append("\n");
    		}
    		
    		for (int c=0;c<model.getColumnCount();c++) {
    			sb.append(this.TextDelim);
    			sb.append(Nvl.nvl(this.profile.getColumn(c).getCellRenderer().getCellRendererString(model.getValueAt(r, c), r, c),""));
    			sb.append(this.TextDelim);
    			sb.append(this.Delim);
    		}
    		sb.append("\n");
    		// The replacement covers the whole line, header included.
    		if (this.CleanApostrophe) w.append(sb.toString().replace('\'', '´'));
    		else w.append(sb.toString());
    	}
    	
    } catch (Exception e) {
    	throw e;
    } finally {
  		// Flushing and closing run even after a failure; errors while closing are swallowed so the
  		// original exception is the one that reaches the caller.
  		try {
  			w.flush();
    		w.close();
  		} catch (Exception e) {}  		
    }
		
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

	public void setCleanApostrophe(boolean cleanApostrophe) {
		CleanApostrophe = cleanApostrophe;
	}

	public boolean isCleanApostrophe() {
		return CleanApostrophe;
	}

	public void setProfile(CSVExportProfile profile) {
		this.profile = profile;
	}

	public CSVExportProfile getProfile() {
		return profile;
	}
	
}
