/*
 * Builds SQL BETWEEN clauses that bound a column to the current day or to a seven-day window. The
 * bounds are epoch milliseconds in the default time zone, added when type is "epoch" in any letter
 * case.
 */
package com.priviza.android.script;

import java.text.MessageFormat;
import java.util.Calendar;

public class SQL
{
    /**
     * Produces "col BETWEEN <midnight> AND <23:59:59.999>" for the current local day, with both
     * bounds in milliseconds.
     */
    public static String isToday(String columnName, String type) {
        String startClause = MessageFormat.format("{0} BETWEEN ", columnName);
        String endClause = " AND ";
        Calendar today = Calendar.getInstance();
        if (type.toLowerCase().equals("epoch")) {
            today.set(Calendar.MILLISECOND, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.HOUR_OF_DAY, 0);
            // The millisecond values are appended by concatenation rather than through
            // MessageFormat, which would insert grouping separators into numbers.
            startClause = startClause + today.getTimeInMillis();
            today.set(Calendar.MILLISECOND, 999);
            today.set(Calendar.SECOND, 59);
            today.set(Calendar.MINUTE, 59);
            today.set(Calendar.HOUR_OF_DAY, 23);
            endClause = endClause + today.getTimeInMillis();
        }
        return startClause + endClause;
    }

    public static String isNextWeek(String columnName, String type) {
        String startClause = MessageFormat.format("{0} BETWEEN ", columnName);
        String endClause = " AND ";
        Calendar nextWeek = Calendar.getInstance();
        if (type.toLowerCase().equals("epoch")) {
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so this moves to the Saturday of
            // the current week: on a Wednesday (4) it adds 3 days, and on a Saturday it adds 0.
            int daysRemaining = Calendar.SATURDAY - nextWeek.get(Calendar.DAY_OF_WEEK);
            nextWeek.add(Calendar.DATE, daysRemaining);
            nextWeek.set(Calendar.MILLISECOND, 0);
            nextWeek.set(Calendar.SECOND, 0);
            nextWeek.set(Calendar.MINUTE, 0);
            nextWeek.set(Calendar.HOUR_OF_DAY, 0);
            startClause = startClause + nextWeek.getTimeInMillis();
            // The window ends six days after that Saturday, at the last millisecond of the
            // following Friday.
            nextWeek.add(Calendar.DATE, 6);
            nextWeek.set(Calendar.MILLISECOND, 999);
            nextWeek.set(Calendar.SECOND, 59);
            nextWeek.set(Calendar.MINUTE, 59);
            nextWeek.set(Calendar.HOUR_OF_DAY, 23);
            endClause = endClause + nextWeek.getTimeInMillis();
        }
        return startClause + endClause;
    }
}
