package com.dralefen.blisslock.until;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    // Reference epoch of the 3-minute time difference: 2026-01-01 00:00:00 UTC, in Unix seconds.
    private static final long TIME_DIFF_BASE_SECONDS = 1767225600L;

    /**
     * Local time as the lock's BCD clock, seconds first: ssmmHHddMMyy (the field order of the
     * lock's log records).
     */
    public static String date2BCD(long millis) {
        return new SimpleDateFormat("ssmmHHddMMyy", Locale.US).format(new Date(millis));
    }

    /**
     * 3分钟的时间差: seconds since the reference epoch, rounded down to a multiple of 180.
     */
    public static int generate3MinToSecond() {
        long seconds = System.currentTimeMillis() / 1000 - TIME_DIFF_BASE_SECONDS;
        return (int) (Math.floorDiv(seconds, 180L) * 180);
    }
}
