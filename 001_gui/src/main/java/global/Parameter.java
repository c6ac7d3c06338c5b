/*
 * A HashMap from string keys to any values, used to pass named arguments such as event, race or
 * team IDs between components; the constants are the key names. The typed getters convert the
 * stored object when it is read and fall back to -1, null or a default instead of throwing.
 * Integer, Long and String values are accepted for numbers, and Boolean, Integer, Long and String
 * values for flags.
 */
package global;

import java.util.HashMap;

public class Parameter extends HashMap<String, Object>
{
	public static final String DB_FILE_NAME							= "db_file";
	
	public static final String DB_ID 								= "db_id";
	
	public static final String EVENT_ID 							= "event_id";
	
	public static final String RACE_ID 								= "race_id";
	
	public static final String RACE_CHECK_PARTY_POOL				= "race_check_party_pool";
	
	public static final String SRC_RACE_ID 							= "src_race_id";
	
	public static final String TRG_RACE_ID 							= "trg_race_id";
	
	public static final String TEAM_ID 								= "team_id";
	
	public static final String TEAM_CLASS 							= "team_class";
	
	public static final String TEAM_CLASS_NAME 						= "team_class_name";
	
	public static final String TEAM_CLASSES 						= "team_classes";
	
	public static final String SRC_TEAM_ID 							= "src_team_id";
	
	public static final String PARTY_ID 							= "party_id";

	public static final String SEARCH_DATA 							= "search_data";
	
	public static final String TRANSPONDER_ID 						= "transponder_id";
	
	public static final String BOOKING_ID 							= "booking_id";
	
	public static final String BOOKING_TOKEN 						= "booking_token";
	
	public static final String BOOKING_ADDRESS 						= "booking_address";
	
	public static final String LAP_ID 								= "lap_id";
	
	public static final String BOX_ID 								= "box_id";
	
	public static final String PENALTY_ID 							= "penalty_id";
	
	public static final String PENALTY_TYPE_ID 						= "penalty_type_id";
	
	public static final String MX_POINT_ID 							= "mx_point_id";
	
	public static final String MX_POINT_TYPE_ID 					= "mx_point_type_id";
	
	public static final String MX_RESULT_DEF_ID 					= "mx_result_def_id";
	
	public static final String TIME_SUM_RESULT_DEF_ID 				= "time_sum_result_def_id";
	
	public static final String TEAM_CLASS_CAPACITY_ENABLED_FLAG		= "team_class_capacity_enabled_flag";

	public static final String TEAM_CLASS_CAPACITY					= "team_class_capacity";
	
	public static final String TEAM_CLASS_AGE_ENABLED_FLAG			= "team_class_age_enabled_flag";

	public static final String TEAM_CLASS_AGE						= "team_class_age";
	
	public static final String TEAM_NUMBER 							= "team_number";
	
	public static final String LAP_FILTER_ACTIVE					= "lap_filter";
	
	public static final String TEAM_NUMBER_FROM 					= "team_number_from";
	
	public static final String TEAM_NUMBER_TO 						= "team_number_to";
	
	public static final String TERMINAL_READER_GATE 				= "terminal_reader_gate";
	
	public static final String REPORT_NO_VIEW 						= "report_no_view";
	
	public static final String RESULT_MODE							= "result_mode";
	
	public static final String PLUGIN_GUID							= "plugin_guid";

	
	/**
	 * Builds a map with a single entry, for example createSimple(EVENT_ID, 5).
	 */
	public static Parameter createSimple(String name, Object value)
	{
		Parameter param = new Parameter();
		param.setValue(name, value);
		return param;
	}
	
	/**
	 * -1 stands for every failure: a null name, a missing key, a null value, an unsupported type
	 * such as Double, an unparsable string, or a Long above Integer.MAX_VALUE. Examples: Long
	 * 3000000000 gives -1, String "42" gives 42, and String "x" prints a stack trace and gives -1.
	 * A stored -1 cannot be told apart from these cases.
	 */
	public int getIntValue(String name)
	{
		if (name == null)
		{
			return -1;
		}
		if (this.containsKey(name))
		{
			try
			{
				Object obj = this.get(name);

				if(obj==null)
				{
					return -1;
				}
				if (obj instanceof Integer)
				{
					return ((Integer) obj).intValue();
				} else if (obj instanceof Long)
				{
					if (((Long) obj).longValue() <= Integer.MAX_VALUE)
					{
						return (int)((Long) obj).longValue();
					}
					else
					{
						return -1;
					}
				} else if (obj instanceof String)
				{
					return Integer.parseInt((String) obj);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * Follows the same rules as getIntValue, but widened to long; Integer values are widened, so
	 * no range check is needed.
	 */
	public long getLongValue(String name)
	{
		if (name == null)
		{
			return -1;
		}
		if (this.containsKey(name))
		{
			try
			{
				Object obj = this.get(name);
				
				if(obj==null)
				{
					return -1;
				}
				if (obj instanceof Integer)
				{
					return Long.valueOf(((Integer) obj).intValue());
				}
				else if (obj instanceof Long)
				{
					return (Long) obj;
				}
				else if (obj instanceof String)
				{
					return Long.parseLong((String) obj);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return -1;
	}

	public boolean getBooleanValue(String name)
	{
		return this.getBooleanValue(name, false);
	}
	
	/**
	 * The default applies only to a null name or a missing key. A key that is present with a null
	 * value or an unsupported type yields false. Numbers count as true when non-zero, and strings
	 * are true only for "true" in any letter case. Example: getBooleanValue(k, true) with k mapped
	 * to null returns false.
	 */
	public boolean getBooleanValue(String name, boolean defaultValue)
	{
		if (name == null)
		{
			return defaultValue;
		}
		if (this.containsKey(name))
		{
			try
			{
				Object obj = this.get(name);

				if(obj==null)
				{
					return false;
				}
				if (obj instanceof Boolean)
				{
					return ((Boolean) obj).booleanValue();
				}
				else if (obj instanceof Integer)
				{
					return (((Integer) obj).intValue() != 0);
				}
				else if (obj instanceof Long)
				{
					return (((Long) obj).longValue() != 0);
				}
				else if (obj instanceof String)
				{
					return Boolean.parseBoolean((String) obj);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			return defaultValue;
		}
		return false;
	}


	/**
	 * Returns toString() of the stored value, so Integer 5 gives "5"; a missing key or a null
	 * value gives null.
	 */
	public String getStringValue(String name)
	{
		if (name == null)
		{
			return null;
		}
		if (this.containsKey(name) && this.get(name) != null)
		{
			return this.get(name).toString();
		}
		return null;
	}
	
	public Object getValue(String name)
	{
		if (name == null)
		{
			return null;
		}
		// Returns the stored object itself; getStringValue gives its toString().
		if (this.containsKey(name) && this.get(name) != null)
		{
			return this.get(name);
		}
		return null;
	}
	
	
	/**
	 * A plain put, so a null value is stored. Every getter then treats that key as missing, except
	 * getBooleanValue, which returns false instead of its default.
	 */
	public void setValue(String name, Object value)
	{
		super.put(name, value);
	}

}
