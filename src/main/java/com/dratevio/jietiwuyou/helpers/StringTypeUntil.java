/*
 * Converts grade and subject names to numeric code strings and back, using chained equals checks.
 * Grades map 小学 to "1" and 初一 through 高三 to "2" through "7". Subjects map nine names to "1"
 * through "9". Any unmatched input returns "", and null input throws because equals is called on
 * it.
 */
package com.dratevio.jietiwuyou.helpers;

/**
 * Description: 年级、学科名称与编号的互相转换
 */
public class StringTypeUntil {
    /**
     * Example: resetType("初三") returns "4", getClassName("4") returns "初三", and "大一" returns the
     * empty string.
     */
    public static String resetType(String type) {
        if (type.equals("小学")) {
            return "1";
        } else if (type.equals("初一")) {
            return "2";
        } else if (type.equals("初二")) {
            return "3";
        } else if (type.equals("初三")) {
            return "4";
        } else if (type.equals("高一")) {
            return "5";
        } else if (type.equals("高二")) {
            return "6";
        } else if (type.equals("高三")) {
            return "7";
        } else {
            return "";
        }
    }

    public static String getClassName(String type) {
        if (type.equals("1")) {
            return "小学";
        } else if (type.equals("2")) {
            return "初一";
        } else if (type.equals("3")) {
            return "初二";
        } else if (type.equals("4")) {
            return "初三";
        } else if (type.equals("5")) {
            return "高一";
        } else if (type.equals("6")) {
            return "高二";
        } else if (type.equals("7")) {
            return "高三";
        } else {
            return "";
        }

    }

    /**
     * Matching is exact, so a name with surrounding spaces falls through to the empty result.
     */
    public static String resetXuekeType(String type) {
        if (type.equals("语文")) {
            return "1";
        } else if (type.equals("数学")) {
            return "2";
        } else if (type.equals("英语") || type.equals("外语")) {
            return "3";
        } else if (type.equals("历史")) {
            return "4";
        } else if (type.equals("地理")) {
            return "5";
        } else if (type.equals("化学")) {
            return "6";
        } else if (type.equals("物理")) {
            return "7";
        } else if (type.equals("政治")) {
            return "8";
        } else if (type.equals("生物")) {
            return "9";
        } else {
            return "";
        }
    }

    /**
     * Example: getXueke("9") returns 生物, while "10" or "" returns the empty string.
     */
    public static String getXueke(String type) {
        if (type.equals("1")) {
            return "语文";
        } else if (type.equals("2")) {
            return "数学";
        } else if (type.equals("3")) {
            return "英语";
        } else if (type.equals("4")) {
            return "历史";
        } else if (type.equals("5")) {
            return "地理";
        } else if (type.equals("6")) {
            return "化学";
        } else if (type.equals("7")) {
            return "物理";
        } else if (type.equals("8")) {
            return "政治";
        } else if (type.equals("9")) {
            return "生物";
        } else {
            return "";
        }
    }
}
