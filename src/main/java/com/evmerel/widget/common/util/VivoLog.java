/*
 * Debug-only logging over android.util.Log.d; String.valueOf turns a null message into the text
 * "null".
 */
package com.evmerel.widget.common.util;

import android.util.Log;

public final class VivoLog {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable throwable) {
        Log.d(tag, String.valueOf(msg), throwable);
    }
}
