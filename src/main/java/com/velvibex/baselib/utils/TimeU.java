package com.velvibex.baselib.utils;

import java.util.TimeZone;

public class TimeU {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** Calendar days (local time) from fromMillis to toMillis; 0 on the same day. */
    public static long periodDays(long fromMillis, long toMillis) {
        return localDay(toMillis) - localDay(fromMillis);
    }

    private static long localDay(long millis) {
        return Math.floorDiv(millis + TimeZone.getDefault().getOffset(millis), DAY_MS);
    }
}
