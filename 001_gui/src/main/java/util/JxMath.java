package util;

import java.sql.Timestamp;

import de.obbevo.util.Format;

/**
 * Rechenfunktionen fuer Zeiten und Rueckstaende.
 */
public class JxMath
{
	/**
	 * Millisekunden als HH:mm:ss,SSS (Stunden auch ueber 24).
	 */
	public static String convertMillisToTime(long millis)
	{
		return convertMillisToTime(millis, true);
	}

	/**
	 * Millisekunden als HH:mm:ss bzw. mit showMillis als HH:mm:ss,SSS; negative Werte mit "-".
	 */
	public static String convertMillisToTime(long millis, boolean showMillis)
	{
		String sign = millis < 0 ? "-" : "";
		millis = Math.abs(millis);
		String time = sign + String.format("%02d:%02d:%02d", millis / 3600000, (millis / 60000) % 60, (millis / 1000) % 60);
		if (showMillis)
			time += String.format(",%03d", millis % 1000);
		return time;
	}

	/**
	 * Rueckstand auf den Fuehrenden: bei weniger Runden in Runden ("+1 Rnd.", "+0,5 Rnd."), bei
	 * gleicher Rundenzahl als Zeitdifferenz ("+00:00:05,123"); waehrend und nach dem Rennen gleich.
	 */
	public static String calcDeficit(double lapsCurrent, long runningTimeCurrent, double lapsLeader, long runningTimeLeader, boolean raceRunning)
	{
		if (lapsCurrent != lapsLeader)
			return "+" + Format.formatDecimal(Double.valueOf(lapsLeader - lapsCurrent)) + " Rnd.";
		return "+" + convertMillisToTime(runningTimeCurrent - runningTimeLeader);
	}

	/**
	 * Addiert Minuten zu einem Zeitpunkt; null bleibt null.
	 */
	public static Timestamp DateAddMinute(Timestamp date, int minutes)
	{
		if (date == null)
			return null;
		Timestamp result = new Timestamp(date.getTime() + minutes * 60000L);
		result.setNanos(date.getNanos());
		return result;
	}
}
