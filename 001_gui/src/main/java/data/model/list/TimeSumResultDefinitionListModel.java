/*
 * Lists the time-sum result definitions of one event, showing their team classes and up to three
 * counted races by race number; event_id is the only parameter.
 */
package data.model.list;

import data.model.list.common.JDBCTableModel;

import database.JDBCConnection;

public class TimeSumResultDefinitionListModel extends JDBCTableModel {
	
	  public final static String COL_DEFINITION_ID = "time_sum_result_def_id";
	  public final static String COL_TEAM_CLASS = "team_class";
	  public final static String COL_RACE1 = "race1";
	  public final static String COL_RACE2 = "race2";
	  public final static String COL_RACE3 = "race3";

	  public TimeSumResultDefinitionListModel(JDBCConnection dbConn)
	  {
	    super(dbConn);
	  }

	  @Override
	  protected void initQuery()
	  {
	    // Each slot shows 'Lauf ' plus the race number when its race ID is greater than zero, and
	    // an empty string otherwise, so race_id1 = 7 for race number 2 reads Lauf 2. Left outer
	    // joins keep definitions whose slots hold no race.
	    query =    "select d.definition_id as time_sum_result_def_id," + crlf +
		    	   "d.team_classes as team_class," + crlf +
		    	   "case when d.race_id1 > 0 then 'Lauf ' || r1.race_number else '' end as race1," + crlf +
		    	   "case when d.race_id2 > 0 then 'Lauf ' || r2.race_number else '' end as race2," + crlf +
		    	   "case when d.race_id3 > 0 then 'Lauf ' || r3.race_number else '' end as race3" + crlf +
		    	   "from tsum_result_definitions d" + crlf +
		    	   "left outer join races r1 on d.race_id1 = r1.race_id" + crlf +
		    	   "left outer join races r2 on d.race_id2 = r2.race_id" + crlf +
		    	   "left outer join races r3 on d.race_id3 = r3.race_id" + crlf +
		    	   "where d.event_id = ?";
	  }

	  @Override
	  protected void initParameterNames()
	  {
	    parameterNames.put("event_id",1);
	  }

	  @Override
	  protected void initColumns()
	  {
		    addColumn(COL_DEFINITION_ID, "time_sum_result_def_id");
		    addColumn(COL_TEAM_CLASS, "Klassen");
		    addColumn(COL_RACE1, "1. Wertungslauf");
		    addColumn(COL_RACE2, "2. Wertungslauf");
		    addColumn(COL_RACE3, "3. Wertungslauf");
	  }
	}
