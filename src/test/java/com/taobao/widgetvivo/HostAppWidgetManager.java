package com.taobao.widgetvivo;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The host's part: Android's widget service applies views sent for a provider to each of its
 * widgets, which Robolectric's AppWidgetManager does not do.
 */
@Implements(AppWidgetManager.class)
public class HostAppWidgetManager extends ShadowAppWidgetManager {
  @Implementation
  protected void updateAppWidget(ComponentName provider, RemoteViews views) {
    int[] ids = getAppWidgetIds(provider);
    new Handler(Looper.getMainLooper()).post(() -> updateAppWidget(ids, views));
  }
}
