package app.ftp.server;

import java.util.Calendar;
import java.util.Date;

/**
 * Ftp date helper class.<br>
 * Date formatting methods.
 */
public class FtpDates {
    /**
     * Appends a value padded to two digits.
     * @param sb String buffer.
     * @param val Value.
     */
    private static void appendTwoDigits(StringBuffer sb, int val) {
        // Values 0 to 9 get a leading zero, for example 7 becomes "07"; negative values are not
        // padded.
        if (val <= 9)
            sb.append("0");
        sb.append(val);
    }

    /**
     * Formats a date for a directory listing.
     * @param date Date to format.
     * @return Formatted date.
     */
    public static String formatListingDate(Date date) {
        long now = System.currentTimeMillis();
        long modTime = date.getTime();

        // Dates before the epoch print a fixed placeholder of twelve dashes in place of month, day
        // and time.
        if (modTime < 0)
            return "------------";

        Calendar mod = Calendar.getInstance();
        mod.setTime(date);

        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov",
                "Dec"};

        String result = months[mod.get(Calendar.MONTH)] + " ";
        String day = String.valueOf(mod.get(Calendar.DATE));
        // Single-digit days are padded with a space, not a zero, so "Mar  5" lines up with "Mar
        // 15".
        if (day.length() == 1)
            day = " " + day;
        result += day + " ";

        // Dates further than about half a year away show the year instead of the time
        if (Math.abs(now - modTime) > (1000 * 60 * 60 * 24 * 183L))
            result += " " + String.valueOf(mod.get(Calendar.YEAR));
        else {
            // Within about 183 days either side of now the time is shown, for example "Mar 15
            // 09:07"; farther off the year follows two spaces, for example "Mar 15  2019".
            int hour = mod.get(Calendar.HOUR_OF_DAY);
            int minute = mod.get(Calendar.MINUTE);
            result += (hour < 10 ? "0" + String.valueOf(hour) : String.valueOf(hour)) + ":"
                    + (minute < 10 ? "0" + String.valueOf(minute) : String.valueOf(minute));
        }
        return result;
    }

    /**
     * Formats a date as a timestamp.
     * @param date Date to format.
     * @return Formatted date.
     */
    public static String formatTimestamp(Date date) {
        StringBuffer result = new StringBuffer();
        Calendar mod = Calendar.getInstance();
        mod.setTime(date);

        int year = mod.get(Calendar.YEAR);
        // Calendar months count from 0, so one is added before padding.
        int month = mod.get(Calendar.MONTH) + 1;
        int day = mod.get(Calendar.DATE);
        int hour = mod.get(Calendar.HOUR_OF_DAY);
        int minute = mod.get(Calendar.MINUTE);
        int second = mod.get(Calendar.SECOND);

        // The result is yyyyMMddHHmmss followed by ".000", for example 20240315090705.000;
        // milliseconds are always written as zero.
        result.append(year);
        appendTwoDigits(result, month);
        appendTwoDigits(result, day);
        appendTwoDigits(result, hour);
        appendTwoDigits(result, minute);
        appendTwoDigits(result, second);
        result.append(".000");
        return result.toString();
    }
}
