/*
 * Holds import error lines in a read-only Swing table, each with a running ID, the source row
 * number, the line text and the message.
 */
package data.model.list;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class ImportErrorListModel extends DefaultTableModel {
	
	public static final String COL_ROW_ID = "ROWID";
	public static final String COL_ROW_NR = "Zeile Nr.";
	public static final String COL_LINE = "Zeile";
	public static final String COL_ERROR_MESSAGE = "Fehlermeldung";
	
	private int rowID = 0;
	
	public ImportErrorListModel(){ 
		super();
		addColumn(COL_ROW_ID);
		addColumn(COL_ROW_NR);
		addColumn(COL_LINE);
		addColumn(COL_ERROR_MESSAGE);
	}
	
	public boolean isCellEditable(int row, int column){
		return false;
	}
	
	public void addRow(String rowNr, String line, String errorMsg){
		Vector rowData = new Vector();
		// The counter starts at 0, so the first row gets ID 1; clearList does not reset it, so
		// numbering continues after a clear.
		rowID++;
		rowData.add(new Integer(rowID));
		rowData.add(rowNr);
		rowData.add(line);
		rowData.add(errorMsg);
		// The Vector argument selects the inherited addRow(Vector), not this String overload.
		this.addRow(rowData);
	}
	
	public int clearList(){
		int i = 0;
		while (getRowCount()>0){
			removeRow(0);
			i++;
		}
		return i;
	}

}
