/*
 * Drives an app widget that shows order data. A process-wide singleton either asks an already
 * bound client to post its request or binds to a service in another package. updateServerData
 * parses order JSON, records it as the newest data and starts one Glide load per order image; each
 * load's callback counts completions and the last one pushes the data through updateViewData,
 * which builds RemoteViews and hands them to AppWidgetManager. Data without orders is rendered at
 * once.
 */
package com.taobao.widgetvivo;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.alibaba.a.JSONArray;
import com.alibaba.a.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.taobao.widgetvivo.data.WidgetOrderData;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class WidgetOrderUpdateManager {
  /**
   * Set once in the constructor, to the application context when one is available.
   */
  public Context context;
  
  /**
   * volatile is required for the double-checked locking in getInstance, so no thread sees a partly
   * built instance.
   */
  private static volatile WidgetOrderUpdateManager instance;
  
  private final Set<Integer> appWidgetIds = new HashSet<>();
  
  /**
   * The unsynchronized null test avoids locking on every call; the second test inside the lock
   * stops two threads from both creating an instance. The context from the first call is kept and
   * later ones are ignored.
   */
  public static WidgetOrderUpdateManager getInstance(Context context) {
    if (instance == null)
      synchronized (WidgetOrderUpdateManager.class) {
        if (instance == null) {
          instance = new WidgetOrderUpdateManager(context);
          Log.e("widget_order", "new WidgetOrderUpdateManager");
        } 
      }  
    return instance;
  }
  
  public void bindWidgetService() {
    WidgetVivoClient client = WidgetVivoClient.getInstance(this.context);
    // Connected means both a service interface and the bound flag; either one alone falls through
    // to a new bind.
    boolean connected = client.widgetVivoManager != null && client.bound;
    Log.e("widget_order", "isServiceConnect " + connected);
    if (connected) {
      // Already connected, so the client sends its request directly instead of binding again.
      client.startPostRequest();
    } else {
      if (client.mContext != null) {
        try {
          Intent intent = new Intent();
          intent.setPackage("com.taobao.taobao");
          // An explicit component makes the bind target exactly that service; the boolean from
          // bindService is only logged, and a false result is not retried.
          intent.setComponent(new ComponentName("com.taobao.taobao", "com.taobao.widgetvivo.server.WidgetVivoService"));
          Log.e("widget_order", "bindService " + client.mContext.bindService(intent, client.connection, Context.BIND_AUTO_CREATE));
        } catch (Throwable throwable) {
          // Any bind failure, such as a SecurityException, is logged and swallowed.
          Log.e("widget_order", "bindService error:" + throwable.getMessage());
        }
      } else {
        Log.e("widget_order", "bindService error context is nul ");
      }
    } 
  }
  
  /** The newest order data; image loads of older data no longer push it to the widget. */
  private volatile WidgetOrderData latestOrderData;
  
  private WidgetOrderUpdateManager(Context context) {
    // Prefers the application context so the singleton does not hold an activity or service
    // context; falls back to the given context when there is none.
    if (context.getApplicationContext() != null) {
      this.context = context.getApplicationContext();
    } else {
      this.context = context;
    } 
  }
  
  @SuppressLint("RemoteViewLayout")
  public void updateViewData(WidgetOrderData widgetOrderData) {
    try {
      RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.widget_vivo_order_contain);
      Bundle bundle = new Bundle();
      // The whole data object, possibly null, travels as a Serializable in a Bundle and is passed
      // to the root view by method name, so that view must offer an updateRemoteData(Bundle)
      // method.
      bundle.putSerializable("updatedata", widgetOrderData);
      remoteViews.setBundle(R.id.ll_root_view, "updateRemoteData", bundle);
      Intent intent = new Intent();
      intent.setData(Uri.parse("tbopen://m.taobao.com/tbopen/index.html?"));
      // A tap opens the deep link in a new, cleared task; request code 0 with FLAG_UPDATE_CURRENT
      // makes each update replace the earlier pending intent instead of adding another.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      remoteViews.setOnClickPendingIntent(R.id.ll_root_view, PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
      ComponentName componentName = new ComponentName(this.context, WidgetVivoOrderReceiver.class);
      // Updating by component name replaces the views of every widget instance of this provider at
      // once.
      AppWidgetManager.getInstance(this.context).updateAppWidget(componentName, remoteViews);
      Log.e("widget_order", "updateViewData:" + widgetOrderData);
    } catch (Throwable throwable) {
      Log.e("widget_order", "updateViewData error= " + throwable);
    } 
  }
  
  /**
   * synchronized so two payloads are not parsed and recorded at the same time; the image callbacks
   * it starts run later, outside this lock.
   */
  public synchronized void updateServerData(String json) {
    try {
      // Follows contentMap, widget, content; if a level is missing the chained calls fail and the
      // catch below logs it.
      JSONArray contentArray = JSONObject.parseObject(json).getJSONObject("contentMap").getJSONObject("widget").getJSONArray("content");
      if (contentArray == null || contentArray.size() == 0)
        return; 
      for (Object item : contentArray) {
        if (!(item instanceof JSONObject))
          continue; 
        JSONObject jsonContent = ((JSONObject) item).getJSONObject("jsonContent");
        // Non-object items are skipped, but an item without an id or jsonContent, or with empty
        // data, ends the whole loop.
        if (TextUtils.isEmpty(((JSONObject) item).getString("id")) || jsonContent == null)
          return; 
        JSONArray dataArray = jsonContent.getJSONArray("data");
        if (dataArray == null || dataArray.size() == 0)
          return; 
        // Only the first data element is used; it is turned back into a JSON string and bound to
        // WidgetOrderData.
        WidgetOrderData widgetOrderData = JSONObject.parseObject(String.valueOf((JSONObject) dataArray.get(0)), WidgetOrderData.class);
        Log.e("widget_order", " updateServerData:" + widgetOrderData);
        // Recorded before any load starts, so callbacks still pending from an earlier payload
        // compare unequal from here on.
        this.latestOrderData = widgetOrderData;
        // Counted for this order list alone, so the loads of other items and updates do not mix.
        final AtomicInteger loadedImageCount = new AtomicInteger();
        if (widgetOrderData != null && widgetOrderData.getExt() != null && widgetOrderData.getExt().getOrderList() != null && widgetOrderData.getExt().getOrderList().size() > 0) {
          Log.e("widget_order", " parseViewData:" + widgetOrderData);
          for (WidgetOrderData.OrderExtData.OrderListData orderListData : widgetOrderData.getExt().getOrderList()) {
            // Each image is center-cropped at its original size, as CustomTarget is built without
            // a size; the target captures orderListData and widgetOrderData, so its bytes land in
            // the object that is later rendered.
            Glide.with(this.context).asBitmap().load(orderListData.getOrderImage()).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(new CustomTarget<Bitmap>() {
                  @Override
                  public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality 0 is ignored; the bytes go on the order so
                    // they travel inside the serialized data.
                    resource.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream);
                    orderListData.setBitmap(byteArrayOutputStream.toByteArray());
                    imageDone();
                  }
                  
                  // An image that fails to load leaves its order without bytes and still counts.
                  @Override
                  public final void onLoadFailed(Drawable errorDrawable) {
                    imageDone();
                  }
                  
                  // Nothing to release: onResourceReady already copied the bitmap into bytes and
                  // keeps no reference to it.
                  @Override
                  public final void onLoadCleared(Drawable drawable) {}
                  
                  // the widget is updated once every order image has been loaded or has failed,
                  // unless newer data has come since
                  private void imageDone() {
                    // Example: with three orders the counts reach 1, 2 and 3 in whatever order the
                    // loads finish, and only the callback reaching 3 may update the widget.
                    int loaded = loadedImageCount.incrementAndGet();
                    Log.e("widget_order", "imgLoadIndex:" + loaded + "，" + widgetOrderData.getExt().getOrderList().size());
                    if (loaded == widgetOrderData.getExt().getOrderList().size() && widgetOrderData == latestOrderData)
                      WidgetOrderUpdateManager.this.updateViewData(widgetOrderData); 
                  }
                });
          } 
        } else {
          // No order list means no images to wait for, so the data is shown right away.
          updateViewData(widgetOrderData);
        } 
      } 
    } catch (Exception exception) {
      // A parse or mapping error drops the rest of this payload.
      Log.e("widget_order", " updateServerData error:" + exception.getMessage());
    } 
  }
}
