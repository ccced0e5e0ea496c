/*
 * App widget provider that reacts to widget lifecycle broadcasts and to a custom state-change
 * action by binding, through the manager singleton, to the widget service. Updates and received
 * broadcasts are moved off the main thread onto a shared executor; an update first shows the view
 * with null data, then binds. A stored state-change time throttles repeated broadcasts, and
 * disabling the last widget clears this provider's preferences.
 */
package com.taobao.widgetvivo;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taobao.widgetvivo.util.ThreadPool;
import com.taobao.widgetvivo.util.WidgetUpdateStore;

import java.util.Arrays;

public class WidgetVivoOrderReceiver extends AppWidgetProvider {
  private static void connectWidgetService(Context context) {
    WidgetOrderUpdateManager.getInstance(context.getApplicationContext()).bindWidgetService();
  }
  
  /**
   * Shows the view with null data first, so the widget has content before any data arrives, then
   * binds or requests, then resets the stored update time to 0.
   */
  private static void updateNormalWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    WidgetOrderUpdateManager manager = WidgetOrderUpdateManager.getInstance(context);
    Log.e("widget_order", "updateNormalData");
    manager.updateViewData(null);
    manager.bindWidgetService();
    try {
      SharedPreferences.Editor editor = context.getSharedPreferences("com.taobao.widgetvivo.WidgetVivoOrderReceiver", Context.MODE_PRIVATE).edit();
      editor.putLong("widget_update_time", 0L);
      editor.apply();
    } catch (Exception exception) {
      Log.e("widget_order", "resetWidgetUpdateData error: " + exception.getMessage());
    } 
  }
  
  private void handleStateChange(Context context, Intent intent) {
    try {
      if ("android.appwidget.action.TAOBAO_STATE".equals(intent.getAction())) {
        Log.e("widget_order", "action: android.appwidget.action.TAOBAO_STATE");
        // The time read before saving is that of the previous broadcast, and saving before the
        // check means even a throttled broadcast restarts the window. Example: broadcasts at 0 ms
        // and 600 ms give an interval of 600, below 1000, so the second is deferred by one second.
        long interval = System.currentTimeMillis() - WidgetUpdateStore.getUpdateTime(context, "widget_state_change_time");
        WidgetUpdateStore.saveUpdateTime(context, "widget_state_change_time");
        // a repeated state change within a second is handled once, after a delay
        if (interval < 1000L) {
          Log.e("widget_order", "receive login state change twice:" + interval);
          // The deferred bind runs on the main looper, not on the executor.
          new Handler(Looper.getMainLooper()).postDelayed(() -> connectWidgetService(context), 1000L);
          return;
        }
        WidgetOrderUpdateManager.getInstance(context.getApplicationContext()).bindWidgetService();
      }
    } catch (Throwable throwable) {
      Log.e("widget_order", "updateWidgetData error: " + throwable);
    }
  }
  
  @Override
  public void onDeleted(Context context, int[] appWidgetIds) {
    super.onDeleted(context, appWidgetIds);
    Log.e("widget_order", "WidgetVivo-onDeleted");
  }
  
  @Override
  public void onDisabled(Context context) {
    Log.e("widget_order", "WidgetVivo-onDisabled");
    try {
      SharedPreferences.Editor editor = context.getSharedPreferences("com.taobao.widgetvivo.WidgetVivoOrderReceiver", Context.MODE_PRIVATE).edit();
      // Removes every key in this provider's preference file, including the update time reset in
      // updateNormalWidgets.
      editor.clear();
      editor.apply();
    } catch (Exception exception) {
      Log.e("widget_order", "removeWidgetData error: " + exception.getMessage());
    } 
  }
  
  @Override
  public void onEnabled(Context context) {
    Log.e("widget_order", "WidgetVivo-onEnabled");
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    // super.onReceive dispatches the standard widget actions to onUpdate, onDeleted and the like;
    // handleStateChange then runs on the executor for every broadcast but acts only on the custom
    // action.
    super.onReceive(context, intent);
    try {
      Log.e("widget_order", "onReceive action: " + intent.getAction());
      ThreadPool.getExecutor().execute(() -> handleStateChange(context, intent));
    } catch (Throwable throwable) {
      Log.e("widget_order", "onReceive error: " + intent.getAction());
    } 
  }
  
  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    Log.e("widget_order", "WidgetVivo-onUpdate-mAppWidgetIds" + Arrays.toString(appWidgetIds));
    // Runs after onUpdate returns; the ids are only logged, since updateViewData updates all
    // instances by component name.
    ThreadPool.getExecutor().execute(() -> updateNormalWidgets(context, appWidgetManager, appWidgetIds));
  }
}
