package com.garrinia.levoyage.util;

import android.content.Context;
import android.os.SystemClock;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    public static void updateServerLag(Context context, String currentDate) {
        Date serverDate = DateUtils.fromISO8601(currentDate);
        // Stores server epoch time minus time since boot. Adding elapsedRealtime back gives server
        // time that ignores changes to the device clock.
        PrefsUtils.updateServerLag(serverDate.getTime() - SystemClock.elapsedRealtime());
    }

    public static long getServerLag() {
        return PrefsUtils.getServerLag();
    }

    public static long getTimestampOfCurrentDay() {
        long timeNow = System.currentTimeMillis();
        // A day is 86,400,000 ms. The remainder is taken on UTC epoch time, so the result is
        // midnight UTC, not local midnight.
        long msPerDay = 24 * 60 * 60 * 1000;
        long timeNowWithoutTime = timeNow - (timeNow % msPerDay);

        return timeNowWithoutTime;
    }

    /**
     * Format a date according to ISO 8601.
     *
     * @param pDate The date to format.
     * @return a String according to ISO 8601 containing the date.
     */
    public static String toISO8601(Date pDate) {
        // No zone offset is written. The time is rendered in the default time zone, and a null
        // date means now.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

        String ret;
        if (pDate == null) {
            ret = dateFormat.format(getCurrentDate());
        } else {
            ret = dateFormat.format(pDate);
        }

        return ret;
    }

    /**
     * Format a Date in ISO 8601 format to another Format
     *
     * @param pStringDate   date in ISO 8601 format
     * @param formatToApply to apply to the date
     * @return String date with format
     */
    public static String formatString(String pStringDate, String formatToApply) {
        // Returns the input unchanged when it does not parse or the pattern cannot format it.
        String formattedDate = pStringDate;
        Date date = DateUtils.stringToDate(pStringDate);
        if (date != null) {
            String finalDate = DateUtils.getFormattedDateWithPattern(date, formatToApply);
            if (finalDate != null) {
                formattedDate = finalDate;
            }
        }
        return formattedDate;
    }

    public static Date stringToDate(String pStringDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date date = null;
        try {
            // Returns null on text that does not match or on null input.
            date = dateFormat.parse(pStringDate);
        } catch (Exception e) {
            //date not in right format
        }
        return date;
    }

    public static Date dateWithFormat(String pStringDate, DateFormat pFormat) {
        Date date = null;
        try {
            date = pFormat.parse(pStringDate);
        } catch (Exception e) {
            //date not in right format
        }
        return date;
    }

    public static Date fromISO8601(String pStringDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        return dateWithFormat(pStringDate, dateFormat);
    }

    public static String getFormattedDateWithPattern(Date pDate, String pPattern) {
        String formattedDate = null;
        try {
            Locale locale = Locale.getDefault();
            // Returns null for an invalid pattern or a null date.
            DateFormat dateFormat = new SimpleDateFormat(pPattern, locale);
            TimeZone timeZone = TimeZone.getDefault();
            dateFormat.setTimeZone(timeZone);
            formattedDate = dateFormat.format(pDate);
        } catch (Exception e) {
            // invalid pattern or date: return null
        }
        return formattedDate;
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    public static Date getCurrentServerDate() {
        // Server time is based on time since boot plus the stored lag, so it is unaffected by the
        // device clock.
        return new Date(SystemClock.elapsedRealtime() + getServerLag());
    }

    /**
     * Get the number of month beetween 2 date
     *
     * @param pNewDate newest date
     * @param pOldDate oldest date
     * @return number of month
     */
    public static int getMonthsDifference(Date pNewDate, Date pOldDate) {
        // The result does not depend on argument order; only the months between the two are
        // compared.
        Calendar c1 = Calendar.getInstance();
        c1.setTime(pNewDate);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(pOldDate);

        // Counting months from year zero lets months in different years be compared directly.
        int m1 = c1.get(Calendar.YEAR) * 12 + c1.get(Calendar.MONTH);
        int m2 = c2.get(Calendar.YEAR) * 12 + c2.get(Calendar.MONTH);

        return m2 == m1 ? 0 : m2 > m1 ? m2 - m1 - 1 : m1 - m2 - 1;
    }
}
