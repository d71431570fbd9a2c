package com.evsatix.icabbi.util;

import android.content.Context;

import com.evsatix.icabbi.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date formatting helpers with "today", "tomorrow" and "yesterday" labels.
 */
public class DateUtil {

    private static WeakReference<SimpleDateFormat> sdfWeak;

    /**
     * Get SimpleDateFormat via WeakReference
     *
     * @param pattern
     * @return
     */
    private static SimpleDateFormat getSDF(String pattern) {

        if (sdfWeak == null || sdfWeak.get() == null) {
            sdfWeak = new WeakReference<SimpleDateFormat>(new SimpleDateFormat(
                    pattern));
        }

        // Reads get() again after creation, relying on the instance not being collected between
        // these statements.
        if (!sdfWeak.get().toPattern().equals(pattern)) {
            sdfWeak.get().applyPattern(pattern);
        }

        return sdfWeak.get();

    }
    /**
     * Formats the date with the given pattern
     *
     * @param date
     * @param pattern
     * @return
     */
    public static String formatDate(Date date, String pattern) {
        return getSDF(pattern).format(date);
    }

    /**
     * Formats the date as today, tomorrow or yesterday, or with the given pattern otherwise
     *
     * @param context
     * @param date
     * @param pattern
     * @return
     */
    public static String formatDateTTY(Context context, Date date,
                                       String pattern) {
        String dateFormatted = "";
        Calendar currentCal = Calendar.getInstance();
        Calendar bookingCal = Calendar.getInstance();
        bookingCal.setTime(date);

        if (currentCal.get(Calendar.YEAR) == bookingCal.get(Calendar.YEAR) && currentCal.get(Calendar.DAY_OF_YEAR) == bookingCal.get(Calendar.DAY_OF_YEAR)) {
            // Today
            dateFormatted = context.getString(R.string.today);
        } else {
            // Check if was tomorrow
            Calendar tomorrowCal = Calendar.getInstance();
            tomorrowCal.setTimeInMillis(currentCal.getTimeInMillis());
            tomorrowCal.add(Calendar.DAY_OF_YEAR, 1);
            if (tomorrowCal.get(Calendar.YEAR) == bookingCal.get(Calendar.YEAR) && tomorrowCal.get(Calendar.DAY_OF_YEAR) == bookingCal.get(Calendar.DAY_OF_YEAR)) {
                dateFormatted = context.getString(R.string.tomorrow);
            } else {
                // Check if was yesterday
                Calendar yesterdayCal = Calendar.getInstance();
                yesterdayCal.setTimeInMillis(currentCal.getTimeInMillis());
                yesterdayCal.add(Calendar.DAY_OF_YEAR, -1);
                if (yesterdayCal.get(Calendar.YEAR) == bookingCal.get(Calendar.YEAR) && yesterdayCal.get(Calendar.DAY_OF_YEAR) == bookingCal.get(Calendar.DAY_OF_YEAR)) {
                    dateFormatted = context.getString(R.string.yesterday);
                } else {
                    dateFormatted = getSDF(pattern).format(date);
                }
            }
        }

        return dateFormatted;

    }

    /**
     * Formats the date and the time for display, separated by a space.
     *
     * @param context
     * @param date
     * @param patternDate
     * @param patternTime
     * @return
     */
    public static String formatDateAndTime(Context context, Date date,
                                           String patternDate, String patternTime) {
        // Must run before the time pattern is applied, since both share the same formatter.
        String dateFormatted = formatDateTTY(context, date, patternDate);

        SimpleDateFormat sdfTime = getSDF(patternTime);
        String timeFormatted = sdfTime.format(date);

        return dateFormatted + " " + timeFormatted;

    }

    public static boolean isToday(Calendar date) {
        Calendar today = Calendar.getInstance();
        return today.get(Calendar.YEAR) == date.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR);
    }
}
