package com.renvivex.en.util;

import java.util.Calendar;

/**
 * How often a campaign is shown, by calendar days: a stored showing time is "expired" (used up)
 * while the period it opened lasts, so a campaign shows again once it is no longer expired.
 */
public class FrequencyUtils {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Whether time lies on today: a once-a-day showing is used up.
     */
    public static boolean isExpired(long time) {
        return isExpired(time, 1);
    }

    /**
     * Whether fewer than frequency days have begun since the day of time: with frequency 3, a
     * time from Monday stays expired until Thursday.
     */
    public static boolean isExpired(long time, int frequency) {
        // Rounded, because a day with a daylight-saving change has 23 or 25 hours.
        long days = Math.round((startOfDay(System.currentTimeMillis()) - startOfDay(time)) / (double) DAY_MILLIS);
        return days < frequency;
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
