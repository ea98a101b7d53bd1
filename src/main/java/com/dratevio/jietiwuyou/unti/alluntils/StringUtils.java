/*
 * Null-safe emptiness check and a lenient string-to-long parse.
 */
package com.dratevio.jietiwuyou.unti.alluntils;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 空字符串或不是数字时返回 0
     */
    public static long parseStr2Long(String str) {
        if (isEmpty(str)) {
            return 0;
        }
        try {
            // Trims first, so " 42 " gives 42, while "4.2" or a value past Long range gives 0.
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
