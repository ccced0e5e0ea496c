/*
 * Starts an activity from a URL, falling back to a fixed deep link when the URL is null or empty.
 */
package com.taobao.widgetvivo.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public final class UrlOpener {
    public static void openUrl(Context context, String url) {
        String uri = TextUtils.isEmpty(url)
                ? "tbopen://m.taobao.com/tbopen/index.html?"
                : url;
        Intent intent = new Intent();
        intent.setData(Uri.parse(uri));
        // NEW_TASK is needed when context is not an Activity; together with it, CLEAR_TASK clears
        // the target task before the activity starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // ActivityNotFoundException is not caught here if nothing resolves the URI.
        context.startActivity(intent);
    }
}
