/*
 * Lists every point scheme with its title, ordered by ID; the query takes no parameters.
 */
package data.model.list;

import data.model.list.common.JDBCTableModel;

import database.JDBCConnection;

public class MXPointTypeListModel extends JDBCTableModel {
	
	public static final String COL_POINT_TYPE_ID = "mx_point_type_id";
	public static final String COL_TITLE = "title"; 
	
	public MXPointTypeListModel(JDBCConnection dbConn) { 
		super(dbConn);
	}
	
	protected void initQuery(){
		query =
			"select point_type_id as mx_point_type_id,\n" +
			"       title as title\n" +
			"from mx_point_types\n" +
			"order by point_type_id";
	}
	
	/**
	 * Left empty because the query has no placeholders to bind.
	 */
	protected void initParameterNames(){
	}
	
	protected void initColumns(){
		// This key matches the alias mx_point_type_id that the query gives to point_type_id.
		addColumn(COL_POINT_TYPE_ID, "mx_point_type_id");	
		addColumn(COL_TITLE, "Punkteschema");
	}
}
