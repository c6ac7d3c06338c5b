/*
 * Constant topic strings shared by EventBus publishers and subscribers, so that both sides name a
 * topic with the same string. Globals publishes EVENT_ID_CHANGED and RACE_ID_CHANGED when the
 * current IDs change.
 */
package global;

/**
 * 
 * Interface for EventBus Topic
 *
 */
public interface EventBusTopic
{

	public static final String DATABASE_MIGRATED = "DATABASE_MIGRATED";
	
	public static final String DATABASE_PATCHED = "DATABASE_PATCHED";
	
	public static final String DATABASE_CHANGED = "DATABASE_CHANGED";
	
	public static final String EVENT_UPDATED = "EVENT_UPDATED";
	
	public static final String EVENT_ID_CHANGED = "EVENT_ID_CHANGED";
	
	public static final String RACE_ID_CHANGED = "RACE_ID_CHANGED";
	
	public static final String RACE_UPDATED = "RACE_UPDATED";
	
	public static final String BOX_UPDATED = "BOX_UPDATED";
	
	public static final String PENALY_UPDATED = "PENALTY_UPDATED";
	
	public static final String BOOKING_FILTER_CHANGED = "BOOKING_FILTER_CHANGED";
	
}
