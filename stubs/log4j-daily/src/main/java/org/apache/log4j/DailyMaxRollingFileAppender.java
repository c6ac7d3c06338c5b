package org.apache.log4j;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the outside class DailyMaxRollingFileAppender, which no served log4j artifact holds.
 * The rolling itself is log4j's DailyRollingFileAppender; this class only adds maxBackupIndex:
 * after each roll the plain backup that is maxBackupIndex periods old is deleted.
 */
public class DailyMaxRollingFileAppender extends DailyRollingFileAppender {

   private int maxBackupIndex = 1;

   final RollingPastCalendar rpc = new RollingPastCalendar();

   public DailyMaxRollingFileAppender() {
      super();
   }

   public DailyMaxRollingFileAppender(Layout layout, String filename, String datePattern) throws IOException {
      super(layout, filename, datePattern);
   }

   public int getMaxBackupIndex() {
      return maxBackupIndex;
   }

   public void setMaxBackupIndex(int maxBackupIndex) {
      this.maxBackupIndex = maxBackupIndex;
   }

   @Override
   void rollOver() throws IOException {
      super.rollOver();
      if (maxBackupIndex > 0 && sdf != null) {
         File old = new File(fileName + sdf.format(new Date(rpc.getPastCheckMillis(new Date(), maxBackupIndex))));
         if (old.exists()) {
            old.delete();
         }
      }
   }

   /**
    * Rechnet um eine Anzahl Perioden des Datumsmusters zurueck.
    */
   class RollingPastCalendar {

      long getPastCheckMillis(Date now, int periods) {
         Calendar c = Calendar.getInstance();
         c.setTime(now);
         switch (rc.type) {
            case TOP_OF_MINUTE: c.add(Calendar.MINUTE, -periods); break;
            case TOP_OF_HOUR:   c.add(Calendar.HOUR_OF_DAY, -periods); break;
            case HALF_DAY:      c.add(Calendar.HOUR_OF_DAY, -12 * periods); break;
            case TOP_OF_WEEK:   c.add(Calendar.WEEK_OF_YEAR, -periods); break;
            case TOP_OF_MONTH:  c.add(Calendar.MONTH, -periods); break;
            default:            c.add(Calendar.DATE, -periods); break;
         }
         return c.getTimeInMillis();
      }
   }

}
