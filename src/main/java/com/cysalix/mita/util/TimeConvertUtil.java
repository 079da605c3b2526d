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
}
