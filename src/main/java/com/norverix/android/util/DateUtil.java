/*
 * Turns a schedule string of two-letter day codes and a time range into readable text. For
 * example, "Mo-Fr 09:00:00-17:00:00" splits at the space into days "Mo","Fr" and times
 * "09:00:00","17:00:00", and comes out as "Monday-Friday: 9:00 AM-5:00 PM" in the default locale.
 */
package com.norverix.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Contains useful Date Utility functions.
 */

public class DateUtil {

  private static final String DIRECTORY_INPUT = "HH:mm:ss";
  private static final String DIRECTORY_OUTPUT = "h:mm aa";

  /**
   * Expects one space between days and times and one dash in the time part; without them the array
   * lookups throw. If either time fails to parse, the stack trace is printed and only the day text
   * plus ": " is returned, because both times are parsed before anything is appended.
   */
  public String formatDirectoryDate(String date) {
    String[] dateSplit = date.split(" ");
    String[] days = dateSplit[0].split("-");
    String[] times = dateSplit[1].split("-");

    StringBuffer buf = new StringBuffer();
    buf.append(getReplacement(days[0]));
    if(days.length > 1)
      buf.append("-" + getReplacement(days[1]));

    buf.append(": ");

    SimpleDateFormat dfs = null;
    try {
      dfs = new SimpleDateFormat(DIRECTORY_INPUT, Locale.getDefault());
      Date startDate = dfs.parse(times[0].trim());
      Date endDate = dfs.parse(times[1].trim());

      SimpleDateFormat formatter = new SimpleDateFormat(DIRECTORY_OUTPUT, Locale.getDefault());
      buf.append(formatter.format(startDate));
      buf.append("-" + formatter.format(endDate));
    } catch (ParseException e) {
      e.printStackTrace();
    }

    return buf.toString();
  }

  /**
   * Unknown codes become an empty string, so "Xx-Fr" yields "-Friday".
   */
  private String getReplacement(String day) {
    String replacement = "";
    switch(day) {
      case "Tu":
        replacement = "Tuesday";
        break;
      case "Mo":
        replacement = "Monday";
        break;
      case "We":
        replacement = "Wednesday";
        break;
      case "Th":
        replacement = "Thursday";
        break;
      case "Fr":
        replacement = "Friday";
        break;
      case "Sa":
        replacement = "Saturday";
        break;
      case "Su":
        replacement = "Sunday";
        break;
      default:
        replacement = "";
    }

    return replacement;
  }

}
