/*
 * Reads the app's own versionCode from PackageManager, returning 0 when the package lookup fails.
 */
package com.dratevio.jietiwuyou.unti;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本信息
 */
public class AppVersionUtil {

    /**
     * 清单里的 versionCode，取不到时为 0
     */
    public static int getVersionCode(Context context) {
        try {
            // Flag 0 asks for no extra package data; only the versionCode field is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
