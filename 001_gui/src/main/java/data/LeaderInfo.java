/*
 * Holds a team class, a lap count and a running time; without a class it uses ALL. toString joins
 * the three values with pipes, e.g. ALL|12.0|3600000.
 */
package data;

public class LeaderInfo {
	
	private String teamClass;
	/**
	 * A double, so fractional lap counts are kept.
	 */
	private double laps;
	private long runningTime;
	
	public LeaderInfo(double laps, long runningTime) {
		this("ALL", laps, runningTime);
	}
	
	public LeaderInfo(String teamClass, double laps, long runningTime) {
		this.teamClass = teamClass;
		this.laps = laps;
		this.runningTime = runningTime;
	}
	
	public String toString() {
		String result = teamClass + "|" + laps + "|" + runningTime;
		return result;
	}
	
	// getter + setter methoden
	public void setTeamClass(String teamClass) {
		this.teamClass = teamClass;
	}
	
	public String getTeamClass() {
		return this.teamClass;
	}
	
	public void setLaps(double laps) {
		this.laps = laps;
	}
	
	public double getLaps() {
		return this.laps;
	}

	public void setRunningTime(long runningTime) {
		this.runningTime = runningTime;
	}
	
	public long getRunningTime() {
		return this.runningTime;
	}
}
