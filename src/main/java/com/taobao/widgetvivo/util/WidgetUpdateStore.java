package com.taobao.widgetvivo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class WidgetUpdateStore {
    /**
     * Stores the current time in ms since the epoch under serviceName; errors are logged, not
     * thrown.
     */
    public static void saveUpdateTime(Context client, String serviceName) {
        try {
            final SharedPreferences rcvStatus =
                    client.getSharedPreferences("com.taobao.widgetvivo.WidgetVivoOrderReceiver",
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = rcvStatus.edit();
            editor.putLong(serviceName, System.currentTimeMillis());
            // apply writes to disk asynchronously, so a read right after sees the in-memory value.
            editor.apply();
        } catch (Exception e) {
            Log.e("widget_order", "saveWidgetUpdateData error: " + e.getMessage());
        }
    }

    /**
     * Returns 0 both when nothing was saved and when reading fails.
     */
    public static Long getUpdateTime(Context client, String serviceName) {
        try {
            final SharedPreferences rcvStatus =
                    client.getSharedPreferences("com.taobao.widgetvivo.WidgetVivoOrderReceiver",
                            Context.MODE_PRIVATE);
            return rcvStatus.getLong(serviceName, 0);
        } catch (Exception e) {
            Log.e("widget_order", "getWidgetUpdateData error: " + e.getMessage());
            return 0L;
        }
    }
}
