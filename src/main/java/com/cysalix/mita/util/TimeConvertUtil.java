package com.cysalix.mita.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Server times are "yyyy-MM-dd HH:mm:ss".
 */
public class TimeConvertUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static Date parse(String time) {
        try {
            return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Seconds from now until closeTime; 0 when it has passed or cannot be read.
     */
    public static long diffTimeForColse(String closeTime) {
        Date close = parse(closeTime);
        if (close == null) {
            return 0;
        }
        return Math.max(0, (close.getTime() - System.currentTimeMillis()) / 1000);
    }

    /**
     * Month, day and minute of a server time, e.g. "12月18日 20:00"; "" when it cannot be read.
     */
    public static String getDateInMonth(String time) {
        return format(time, "MM月dd日 HH:mm");
    }

    /**
     * Whether startTime is more than a day away (the detail then shows the date instead of a
     * countdown); false when it cannot be read.
     */
    public static boolean isMoreThanDayAway(String startTime) {
        Date start = parse(startTime);
        return start != null && start.getTime() - System.currentTimeMillis() > 24 * 60 * 60 * 1000L;
    }

    /**
     * A server time without seconds, e.g. "2024.12.18 20:00"; "" when it cannot be read.
     */
    public static String convertTimeWithoutSeconds(String time) {
        return format(time, "yyyy.MM.dd HH:mm");
    }

    /**
     * Seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05".
     */
    public static String secToTime(int seconds) {
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static String format(String time, String pattern) {
        Date date = parse(time);
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
