/*
 * Reads this app's version code and name from PackageManager. On a NameNotFoundException it logs
 * and returns 0 or an empty string.
 */
package com.taobao.widgetvivo.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public final class AppVersion {
    public static long getVersionCode(Context context) {
        long appVersionCode = 0L;
        try {
            // getLongVersionCode needs API level 28 or later and combines the major and minor
            // version codes into one long.
            appVersionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("widget_order", "getVersionCode: " + e.getMessage());
        }
        return appVersionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            // The field itself can still be null when the package declares no versionName.
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("widget_order", "getVersionName: " + e.getMessage());
        }
        return versionName;
    }
}
