/*
 * Reads one meta-data value from the app's manifest entry as a string.
 */
package com.dratevio.jietiwuyou.bpush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 推送相关工具
 */
public class Utils {

    /**
     * 读取清单 application 下的 meta-data 值，没有时返回 null
     */
    public static String getMetaValue(Context context, String metaKey) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Non-string values become their string form, so 5 becomes "5". A missing key, or no
            // meta-data at all, gives null.
            if (ai.metaData != null && ai.metaData.get(metaKey) != null) {
                return String.valueOf(ai.metaData.get(metaKey));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
