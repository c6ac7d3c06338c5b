/*
 * Contract for turning one table cell value into export text.
 */
package exporting;

public interface CellRenderer {

	public String getCellRendererString(Object value, int iRowIndex, int iColumnIndex);
	
}
