/*
 * Lists the points awarded for each place under one point scheme, ordered by place.
 */
package data.model.list;

import data.model.list.common.JDBCTableModel;

import database.JDBCConnection;

public class MXPointListModel extends JDBCTableModel {
	
	public static final String COL_POINT_ID = "point_id";
	public static final String COL_PLACE = "place"; 
	public static final String COL_POINTS = "points"; 
	
	public MXPointListModel(JDBCConnection dbConn) { 
		super(dbConn);
	}
	
	protected void initQuery(){
		query =
			"select point_id as point_id,\n" +
			"       place as place,\n" +
			"       points as points\n" +
			"from mx_points\n" +
			"where point_type_id = ?\n"+
			"order by place";
	}
	
	protected void initParameterNames(){
		// The caller passes mx_point_type_id, which fills the point_type_id placeholder.
		parameterNames.put("mx_point_type_id", new Integer(1));
	}
	
	/**
	 * The keys match the query aliases point_id, place and points.
	 */
	protected void initColumns(){
		addColumn(COL_POINT_ID, "point_id");	
		addColumn(COL_PLACE, "Platzierung");
		addColumn(COL_POINTS, "Punkte");
	}
}
