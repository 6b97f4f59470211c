/*
 * Static helpers that build dates from fields, parse a fixed-position ISO string and format dates
 * as text through Calendar. The UTC formatters switch the calendar to GMT; the others use the
 * default time zone, and buildDate starts from the current time in it.
 */
package app.util;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

  
  
  /**
   * Starts from the current time; a negative argument leaves that field unchanged, e.g. millis -1
   * keeps the current millisecond. Month is zero-based, and Calendar's default lenient mode rolls
   * out-of-range values into the next field.
   */
  public static Date buildDate(int year,int month,int day,int hour,int min,int sec,int millis) {
    Calendar calendar = Calendar.getInstance();
    if (year>=0)
      calendar.set(Calendar.YEAR,year);
    if (month>=0)
      calendar.set(Calendar.MONTH,month);
    if (day>=0)
      calendar.set(Calendar.DAY_OF_MONTH,day);
    if (hour>=0)
      calendar.set(Calendar.HOUR_OF_DAY,hour);
    if (min>=0)
      calendar.set(Calendar.MINUTE,min);
    if (sec>=0)
      calendar.set(Calendar.SECOND,sec);
    if (millis>=0)
      calendar.set(Calendar.MILLISECOND,millis);
    return calendar.getTime();    
  }
  
  /**
   * Needs at least 19 characters with 'T' at index 10, else returns null; fields are read from
   * fixed positions without checking the separators, anything past index 18 is ignored, and
   * milliseconds are set to 0.
   */
  public static Date parseIsoDateTime(String value) {
    if ((value.length()<19)||(value.charAt(10) != 'T'))
      return null;
    // Calendar months are zero-based
    return buildDate(  parseDigits(value,0,4),
        parseDigits(value,5,2) - 1,
        parseDigits(value,8,2),
        parseDigits(value,11,2),
        parseDigits(value,14,2),
        parseDigits(value,17,2),
        0);
  }
  /**
   * Zero-based, as Calendar.MONTH returns it.
   */
  public static int getMonth(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    return calendar.get(Calendar.MONTH);

  }
  /**
   * Uses the default locale's month names, indexed by the zero-based month.
   */
  public static String getMonthName(Date date) {
    DateFormatSymbols symbols = new DateFormatSymbols();
    String names[] = symbols.getMonths();
    return names[getMonth(date)];
  }
  
  /**
   * The week number depends on the default locale's first day of week and minimal days in the
   * first week.
   */
  public static int getWeekOfYear(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    return calendar.get(Calendar.WEEK_OF_YEAR);    
        
  }
  
  
  public static int getYear(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    return calendar.get(Calendar.YEAR);      
  }
  
  
  
  
  
  
  
  
  /**
   * The year is padded to 4 digits and month and day to 2 through TextUtils2.zeroPad, joined by
   * the given separator.
   */
  public static String formatUtcDate(Date date,String separator) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
    calendar.setTime(date);
    
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    
   return new StringBuffer()
   .append(TextUtils2.zeroPad(year,4))
   .append(separator)
   .append(TextUtils2.zeroPad(month,2))
   .append(separator)
   .append(TextUtils2.zeroPad(day,2)).toString();     
   
  }
  
  /**
   * Day, month and time parts get two digits; padTwoDigits leaves the year as its full digits.
   */
  public static String formatGermanDateTime(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    StringBuffer buffer = new StringBuffer();
    buffer.append(padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH)));
    buffer.append(".");
    buffer.append(padTwoDigits(calendar.get(Calendar.MONTH) +1));
    buffer.append(".");
    buffer.append(padTwoDigits(calendar.get(Calendar.YEAR)));
    buffer.append(" ");
    buffer.append(padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)));
    buffer.append(":");
    buffer.append(padTwoDigits(calendar.get(Calendar.MINUTE)));
    buffer.append(":");
    buffer.append(padTwoDigits(calendar.get(Calendar.SECOND)));
    return buffer.toString();
    
  }
  
  /**
   * A space, not 'T', sits at index 10, so parseIsoDateTime returns null for this output.
   */
  public static String formatIsoDateTime(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    StringBuffer buffer = new StringBuffer();
    buffer.append(padTwoDigits(calendar.get(Calendar.YEAR)));
    buffer.append("-");
    buffer.append(padTwoDigits(calendar.get(Calendar.MONTH) +1));
    buffer.append("-");
    buffer.append(padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH)));
    buffer.append(" ");
    buffer.append(padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)));
    buffer.append(":");
    buffer.append(padTwoDigits(calendar.get(Calendar.MINUTE)));
    buffer.append(":");
    buffer.append(padTwoDigits(calendar.get(Calendar.SECOND)));
    return buffer.toString();
    
  }
  
  public static String formatGermanDate(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    StringBuffer buffer = new StringBuffer();
    buffer.append(padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH)));
    buffer.append(".");
    buffer.append(padTwoDigits(calendar.get(Calendar.MONTH) +1 ));
    buffer.append(".");
    buffer.append(padTwoDigits(calendar.get(Calendar.YEAR)));
    return buffer.toString();   
  }
  
  
  /**
   * Same as formatGermanDate plus one trailing space.
   */
  public static String formatGermanDateWithSpace(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    StringBuffer buffer = new StringBuffer();
    buffer.append(padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH)));
    buffer.append(".");
    buffer.append(padTwoDigits(calendar.get(Calendar.MONTH) +1 ));
    buffer.append(".");
    buffer.append(padTwoDigits(calendar.get(Calendar.YEAR)));
    buffer.append(" ");    
    return buffer.toString();   
  }
  
  
  
  
  
  
  
  /**
   * Reads count characters from the right, each adding its char minus '0' times a growing power of
   * ten; for "59" that is 9*1 + 5*10 = 59.
   */
  private static int parseDigits(String value,int start,int count) {
    int result = 0;
    int scale = 1;
    for (int c=start+count-1;c>=start;--c) {
      result += scale * (value.charAt(c)-'0');
      scale *= 10;
    }
    return result;
  }

  /**
   * Prefixes "0" only to numbers up to 9, so 7 gives "07" and 12 stays "12".
   */
  private static String padTwoDigits(int number) {
    return (number>9?"":"0") + number;
  }

  /**
   * Hours come from the 24-hour field, and all three parts are padded to two digits.
   */
  public static String formatUtcTime(Date date,String separator) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
    calendar.setTime(date);
    
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int minute = calendar.get(Calendar.MINUTE);
    int second = calendar.get(Calendar.SECOND);
    
   return new StringBuffer()
   .append(TextUtils2.zeroPad(hour,2))
   .append(separator)
   .append(TextUtils2.zeroPad(minute,2))
   .append(separator)
   .append(TextUtils2.zeroPad(second,2)).toString();     
  }


}
