/*
 * Collects event details through chained setters and, on click, opens the system calendar's insert
 * screen prefilled with them. onClick finds the hosting Activity from the clicked view and hands
 * it to addToCalendar, which packs every field into an ACTION_INSERT intent. Fields that were
 * never set are sent as null or zero. isAlreadyOnCalendar and getDate read existing events from
 * the calendar provider and format their times.
 */
package com.priviza.android.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarActivityLauncher implements View.OnClickListener {

    private String mTitle;
    private String mDescription;
    private String mEventLocation;
    private String mEmail;
    /**
     * Passed through as the Events.AVAILABILITY value; it stays 0 unless setAvailability is
     * called.
     */
    private int mAvailability;
    private long mStartTimeInMillis;
    private long mEndTimeInMillis;

    public CalendarActivityLauncher setTitle(String title) {
        mTitle = title;
        return this;
    }

    public CalendarActivityLauncher setDescription(String description) {
        mDescription = description;
        return this;
    }

    public CalendarActivityLauncher setEventLocation(String eventLocation) {
        mEventLocation = eventLocation;
        return this;
    }

    public CalendarActivityLauncher setAvailability(int availability) {
        mAvailability = availability;
        return this;
    }

    public CalendarActivityLauncher setEmail(String email) {
        mEmail = email;
        return this;
    }

    /**
     * Month is zero-based as in java.util.Calendar, so 0 is January. Seconds and milliseconds are
     * not reset and keep their values from the moment of the call, in the device's default time
     * zone.
     */
    public CalendarActivityLauncher setStartTime(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day, hour, minute);
        mStartTimeInMillis = cal.getTimeInMillis();
        return this;
    }

    public CalendarActivityLauncher setEndTime(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day, hour, minute);
        mEndTimeInMillis = cal.getTimeInMillis();
        return this;
    }

    public void addToCalendar(Activity activity) {
        // If neither time was set, both time extras are 0, the start of the epoch.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, mStartTimeInMillis)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, mEndTimeInMillis)
                .putExtra(Events.TITLE, mTitle)
                .putExtra(Events.DESCRIPTION, mDescription)
                .putExtra(Events.EVENT_LOCATION, mEventLocation)
                .putExtra(Events.AVAILABILITY, mAvailability)
                .putExtra(Intent.EXTRA_EMAIL, mEmail);
        activity.startActivityForResult(intent, 56);
    }

    @Override
    public void onClick(View v) {
        try {
            Context context = v.getContext();
            // Unwraps one ContextWrapper layer when the view's context is not itself an Activity.
            // If the result is still not an Activity, the cast fails and the catch shows the error
            // toast.
            if (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            addToCalendar((Activity) context);
        } catch (Throwable t) {
            t.printStackTrace();
            Toast.makeText(v.getContext(), "Error adding event to calendar", Toast.LENGTH_SHORT).show();
        }
    }

    boolean isAlreadyOnCalendar(Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri eventUri = Uri.parse("content://com.android.calendar/events");

        // Reads six event columns for all events, with no selection.
        String[] projection = new String[]{"calendar_id", "title", "description",
                "dtstart", "dtend", "eventLocation"};
        // Submit the query
        Cursor cursor = cr.query(eventUri, projection, null, null, null);
        try {

        cursor.moveToFirst();

        String titles[] = new String[cursor.getCount()];

        // Walks one row per cursor entry. The end-time column may be null, and is then kept as
        // null instead of being parsed.
        for (int i = 0; i < titles.length; i++) {

            String title = cursor.getString(1);
            String start = cursor.getString(3);
            start = getDate(Long.parseLong(start));
            String end = cursor.getString(4);
            end = end == null ? null : getDate(Long.parseLong(end));
            String description = cursor.getString(2);
            titles[i] = cursor.getString(1);

            cursor.moveToNext();

        }
        } finally {
            // The cursor is closed even when parsing a row throws.
            cursor.close();
        }
        return false;
    }

    /**
     * Formats epoch milliseconds as day/month/year with a 12-hour clock and an AM/PM marker, using
     * the default locale and time zone.
     */
    public static String getDate(long milliSeconds)
    {
        // format of the date
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
        // calendar object gives the current date and time
        Calendar calendar = Calendar.getInstance();
        // this method sets the date in milliseconds
        calendar.setTimeInMillis(milliSeconds);
        // returns the date in dd/MM/yyyy hh:mm:ss a format
        return formatter.format(calendar.getTime());
    }


}
