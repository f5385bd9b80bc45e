/*
 * Formats how long ago a timestamp in Unix seconds was, as "N sec ago", "N min ago" or "N hr ago"
 * when it is under a day. Older times give a "MMM d, y" date, or "" when skipDate is set.
 */
package com.priviza.android.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil
{

    public static String getTimeElapsedSincePosted(long sourceTimeInSec, boolean skipDate)
    {
        //Print out the time elapsed
        //  if less than a day ago, then something like 2 min ago
        //  other wise print the date in something like Jan 2, 2015
        Calendar rightNow = Calendar.getInstance();
        long currentTime = rightNow.getTimeInMillis();
        // Seconds are turned into milliseconds to match the Calendar clock.
        long postedTime = sourceTimeInSec * 1000;
        double timeSincePosted = currentTime - postedTime;
        String unit = "";
        long tempTimePosted;
        double tempTimeSincePostedRound;
        long tempTimeSincePosted;
        double timeDivisor = 60 * 1000;

        if (timeSincePosted < 1000 * 60)
        {
            unit = " sec ago";
            timeDivisor = 1000;
        }
        else if (timeSincePosted < 1000 * 60 * 60)
        {
            unit = " min ago";
            timeDivisor = 1000 * 60;
        }
        else if (timeSincePosted < 1000 * 60 * 60 * 24)
        {
            unit = " hr ago";
            timeDivisor = 1000 * 60 * 60;
        }

        tempTimeSincePostedRound = Math.round(timeSincePosted);
        tempTimeSincePostedRound = tempTimeSincePostedRound / timeDivisor;
        tempTimeSincePosted = (long) tempTimeSincePostedRound;

        // Rounds up only when the fraction is above .80, otherwise truncates: 150 s is 2.5 min, so
        // "2 min ago"; 170 s is 2.83, so "3 min ago". A future time falls under a minute and gives
        // a negative count, such as "-5 sec ago".
        if ((tempTimeSincePostedRound - tempTimeSincePosted) > .80)
        {
            tempTimeSincePosted = Math.round(tempTimeSincePostedRound);
        }

        String timeElapsedString = "";
        if (unit.length() > 0)
        {
            timeElapsedString = tempTimeSincePosted + unit;
        }
        else if (!skipDate)
        {
            // Uses the device's default locale and time zone.
            SimpleDateFormat format = new SimpleDateFormat("MMM d, y");
            timeElapsedString = format.format(new Date(postedTime));
        }

        return timeElapsedString;
    }
}
