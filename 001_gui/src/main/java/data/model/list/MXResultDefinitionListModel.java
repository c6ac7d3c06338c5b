/*
 * Lists the result definitions of one event. Each row names the definition's team classes, up to
 * three scoring races with their factors, and the title of its point scheme.
 */
package data.model.list;

import data.model.list.common.JDBCTableModel;

import database.JDBCConnection;

public class MXResultDefinitionListModel extends JDBCTableModel {
	
	public static final String COL_DEFINITION_ID = "mx_result_def_id";
	public static final String COL_TEAM_CLASS = "team_class"; 
	public static final String COL_RACE1 = "race1";
	public static final String COL_RACE2 = "race2";
	public static final String COL_RACE3 = "race3";
	public static final String COL_POINT_TYPE = "point_type";
	
	public MXResultDefinitionListModel(JDBCConnection dbConn) { 
		super(dbConn);
	}
	
	protected void initQuery(){
		// A race slot with an ID above zero shows as Lauf, then the race number, then the factor
		// in brackets, with the factor's decimal point replaced by a comma. A slot of zero or less
		// shows as an empty string. The left outer joins keep a definition even when a slot's race
		// is not found. The inner join on mx_point_types drops definitions whose point type has no
		// match.
		query =
			"select d.definition_id as mx_result_def_id,\n" +
			"d.team_classes as team_class,\n" +
			"case when d.race_id1 > 0 then 'Lauf ' || r1.race_number || ' (x' || replace(cast(d.factor1 as float),'.',',') || ')' else '' end as race1,\n" +
			"case when d.race_id2 > 0 then 'Lauf ' || r2.race_number || ' (x' || replace(cast(d.factor2 as float),'.',',') || ')' else '' end as race2,\n" +
			"case when d.race_id3 > 0 then 'Lauf ' || r3.race_number || ' (x' || replace(cast(d.factor3 as float),'.',',') || ')' else '' end as race3,\n" +
			"pt.title as point_type\n" +
			"from mx_result_definitions d join mx_point_types pt on d.point_type_id = pt.point_type_id\n" +
			"left outer join races r1 on d.race_id1 = r1.race_id\n" +
			"left outer join races r2 on d.race_id2 = r2.race_id\n" + 
			"left outer join races r3 on d.race_id3 = r3.race_id\n" +
			"where d.event_id = ?";
	}
	
	protected void initParameterNames(){
		parameterNames.put("event_id", new Integer(1));
	}
	
	protected void initColumns(){
		addColumn(COL_DEFINITION_ID, "mx_result_def_id");
		addColumn(COL_TEAM_CLASS, "Klassen");	
		addColumn(COL_RACE1, "1. Wertungslauf");
		addColumn(COL_RACE2, "2. Wertungslauf");
		addColumn(COL_RACE3, "3. Wertungslauf");
		addColumn(COL_POINT_TYPE, "Punkteschema");
	}
}
