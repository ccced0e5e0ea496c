/*
 * Saves and reads per-key timestamps in one private SharedPreferences file, and logs errors from
 * either method instead of throwing them.
 */
package com.taobao.widgetvivo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class WidgetUpdateStore {
    /**
     * Stores the current time in ms since the epoch under key; errors are logged, not
     * thrown.
     */
    public static void saveUpdateTime(Context context, String key) {
        try {
            final SharedPreferences preferences =
                    context.getSharedPreferences("com.taobao.widgetvivo.WidgetVivoOrderReceiver",
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, System.currentTimeMillis());
            // apply updates the in-memory preferences at once and writes to disk asynchronously.
            editor.apply();
        } catch (Exception e) {
            Log.e("widget_order", "saveWidgetUpdateData error: " + e.getMessage());
        }
    }

    /**
     * Returns 0 both for a missing key and after an error, so callers cannot tell the two apart.
     */
    public static Long getUpdateTime(Context context, String key) {
        try {
            final SharedPreferences preferences =
                    context.getSharedPreferences("com.taobao.widgetvivo.WidgetVivoOrderReceiver",
                            Context.MODE_PRIVATE);
            // A key holding a non-long value makes getLong throw ClassCastException, which the
            // catch turns into 0.
            return preferences.getLong(key, 0);
        } catch (Exception e) {
            Log.e("widget_order", "getWidgetUpdateData error: " + e.getMessage());
            return 0L;
        }
    }
}
