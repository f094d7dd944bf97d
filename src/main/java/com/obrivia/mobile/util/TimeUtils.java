/*
 * Formats a duration in seconds as a zero-padded clock string.
 */
package com.obrivia.mobile.util;

/**
 * 格式化时间的工具类
 *
 */
public class TimeUtils {

    /**
     * For example, 3725 gives 1 hour, 2 minutes and 5 seconds, so "01:02:05"; 125 has no hour and
     * gives "02:05". Hours are not wrapped at 24.
     */
    public static String secondToTime(long time) {
        long hour = time / 3600;
        long remainder = time % 3600;
        long minute = remainder / 60;
        long second = remainder % 60;
        if (hour > 0) {
            return unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
        }
        return unitFormat(minute) + ":" + unitFormat(second);
    }

    private static String unitFormat(long i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + i;
        else
            retStr = "" + i;
        return retStr;
    }

}
