/*
 * Formats Unix-second timestamps as Chinese relative times or as dates, using the device clock and
 * default time zone.
 */
package com.dratevio.jietiwuyou.unti;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具，参数都是 Unix 时间（秒）
 */
public class DateUtil {

    /**
     * 相对时间：刚刚、x分钟前、x小时前、x天前，一个月以前显示日期
     */
    public static String converTime(long seconds) {
        // A future timestamp gives a negative diff and reads as 刚刚. A diff of 7,200 gives 2小时前,
        // while 2,592,000 (30 days) falls through to the date.
        long diff = System.currentTimeMillis() / 1000 - seconds;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 60 * 60) {
            return diff / 60 + "分钟前";
        } else if (diff < 24 * 60 * 60) {
            return diff / (60 * 60) + "小时前";
        } else if (diff < 30 * 24 * 60 * 60) {
            return diff / (24 * 60 * 60) + "天前";
        }
        return getStandardTime(seconds);
    }

    /**
     * 例：2015-02-08
     */
    public static String getStandardTime(long seconds) {
        return format("yyyy-MM-dd", seconds);
    }

    /**
     * 例：2015-02-08 22:04
     */
    public static String getStandardTimehh(long seconds) {
        return format("yyyy-MM-dd HH:mm", seconds);
    }

    private static String format(String pattern, long seconds) {
        // Seconds become milliseconds; a new SimpleDateFormat per call means callers never share
        // one, since that class is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
    }
}
