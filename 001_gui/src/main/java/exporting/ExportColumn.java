/*
 * Declares an export column type that holds no state or behaviour.
 */
package exporting;

public class ExportColumn {
		
}
