/*
 * Turns "HH:MM" strings, Calendar values and delay text into display strings, and computes arrival
 * times from a scheduled time plus a delay. formatTime splits its input and passes the parts
 * through formatHour and padTwoDigits. calculateArrivalTime builds a German-locale Calendar for
 * today, which it may roll over to tomorrow.
 */
package app.util;

import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

public abstract class TimeFormat {

    public static String formatHour(int hour) {

        // hours past midnight wrap around to the next day
        String hourInLocale;
        // Only one day is subtracted: 25 gives "01", 24 gives "00", and 23 stays "23".
        if(hour >=24)
            hourInLocale = padTwoDigits(hour - 24);
        else
            hourInLocale = padTwoDigits(hour);

        return hourInLocale;
    }

    public static String formatTimeWithSeconds(String time) {
        return formatTime(time, false);
    }

    public static String formatTime(String hhmm, boolean omitSeconds){

        // Parts after a second colon are ignored. With omitSeconds false, "8:5" yields "08:05:00".
        return TimeFormat.formatHour(Integer.parseInt(hhmm.split(":")[0]))    //hour
                + ":" + TimeFormat.padTwoDigits(Integer.parseInt(hhmm.split(":")[1]))  //minute
                + (omitSeconds ? "" : ":00");  //second
    }

    public static String padTwoDigits(int i){

        String s = String.valueOf(i);

        // Only one-character strings are padded: 7 becomes "07", 123 stays "123", and -5 stays
        // "-5".
        if(s.length()==1)
            s = "0" + s;

        return s;
    }

    public static String formatCalendar(Calendar calendarTime) {

        // %02d pads both fields, so 9:05 gives "09:05".
        return String.format(Locale.GERMANY, "%02d:%02d", calendarTime.get(Calendar.HOUR_OF_DAY), calendarTime.get(Calendar.MINUTE));
    }

    public static String formatDelay(String delayStr) {

        if (delayStr == null || delayStr.equals("-"))
            return "-";

        // Trace: "5 min." loses "min" to become "5 .", then the dot and the spaces go, leaving
        // "5", which returns "5 min.". A value of "0 min" returns "-".
        String delayText = delayStr.replace("min", "");
        delayText = delayText.replace(".", "").trim();

        int delayMin = Integer.parseInt(delayText);

        return delayMin > 0 ? delayText + " min." : "-";
    }

    public static Calendar parseArrivalTime(String arrivalTime, String delayStr) {

        return calculateArrivalTime(arrivalTime, delayStr, true);
    }

    public static Calendar calculateArrivalTime(String arrivalTime, String delayStr, boolean isNextDay) {

        // Uses the text before the first "min", so "12 min" gives 12.
        int delayInt = Integer.parseInt(delayStr.split("min")[0].trim());

        // The date stays today's; only the hour, minute and second are overwritten.
        Calendar scheduleATime = Calendar.getInstance(Locale.GERMANY);
        scheduleATime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(arrivalTime.split(":")[0]));
        scheduleATime.set(Calendar.MINUTE, Integer.parseInt(arrivalTime.split(":")[1]));
        scheduleATime.set(Calendar.SECOND, 0);

        if (delayInt > 0)
            scheduleATime.add(Calendar.MINUTE, delayInt);

        Calendar now = Calendar.getInstance(Locale.GERMANY);
        int comparisonResult = scheduleATime.compareTo(now);

        // When isNextDay is set, a result already in the past moves to tomorrow. At 23:50, a 23:40
        // arrival plus 5 minutes becomes 23:45 on the next day.
        if (isNextDay && comparisonResult < 0) {
            Log.d("INFO-service-ArrivalFmt", "arrivalPlusDelay: schedule time + delay is before NOW, add 1 day ");
            scheduleATime.add(Calendar.DATE, 1);
        }

        return scheduleATime;
    }
}
