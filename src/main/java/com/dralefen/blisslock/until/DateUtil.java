package com.dralefen.blisslock.until;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /**
     * Local time as the lock's BCD clock, seconds first: ssmmHHddMMyy (the field order of the
     * lock's log records).
     */
    public static String date2BCD(long millis) {
        return new SimpleDateFormat("ssmmHHddMMyy", Locale.US).format(new Date(millis));
    }

    /**
     * 3分钟的时间差: seconds since the start of this year (UTC), rounded down to a multiple of 180,
     * so it always fits the caller's eight digits.
     */
    public static int generate3MinToSecond() {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int seconds = (now.get(Calendar.DAY_OF_YEAR) - 1) * 86400 + now.get(Calendar.HOUR_OF_DAY) * 3600
                + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        return seconds / 180 * 180;
    }
}
