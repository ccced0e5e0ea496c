package com.taobao.widgetvivo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.evmerel.launcher2.LauncherAppWidgetHostView;
import com.taobao.widgetvivo.server.WidgetVivoService;
import com.taobao.widgetvivo.service.WidgetLauncherService;
import com.taobao.widgetvivo.service.WidgetServiceManager;
import com.taobao.widgetvivo.util.ThreadPool;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** What Android does for the widget in these tests: binding services, running loopers. */
public final class TestHost {
  public static final ComponentName ORDER_SERVICE =
      new ComponentName("com.taobao.taobao", "com.taobao.widgetvivo.server.WidgetVivoService");
  public static final ComponentName LAUNCHER_SERVICE =
      new ComponentName("com.taobao.widgetvivo", "com.taobao.widgetvivo.service.WidgetLauncherService");

  /** Each test starts a new process as far as the singletons go. */
  public static void newProcess() throws Exception {
    for (Class<?> type : new Class<?>[] {WidgetOrderUpdateManager.class, WidgetVivoClient.class,
        WidgetServiceManager.class}) {
      Field field = type.getDeclaredField("instance");
      field.setAccessible(true);
      field.set(null, null);
    }
    // as on Android, unbinding calls no onServiceDisconnected
    shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
  }

  public static void endProcess() {
    settle(() -> true);
    Glide.tearDown();
  }

  /** Maps the order app's service to a stand-in serving the given file; returns its binder. */
  public static IBinder mapOrderService(File orders) {
    IBinder binder = Robolectric.setupService(WidgetVivoService.class)
        .onBind(new Intent().putExtra(WidgetVivoService.EXTRA_ORDERS, orders.getPath()));
    shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
        new Intent().setPackage(ORDER_SERVICE.getPackageName()).setComponent(ORDER_SERVICE), ORDER_SERVICE, binder);
    return binder;
  }

  public static WidgetLauncherService mapLauncherService() {
    WidgetLauncherService service = Robolectric.setupService(WidgetLauncherService.class);
    shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
        new Intent("com.taobao.widgetvivo.service.widget.launcher").setComponent(LAUNCHER_SERVICE)
            .setPackage(LAUNCHER_SERVICE.getPackageName()), LAUNCHER_SERVICE, service.onBind(new Intent()));
    return service;
  }

  /** Puts the widget view in the launcher's host view on screen, as the launcher does. */
  public static LauncherAppWidgetHostView showOnLauncher(View widget) {
    Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
    LauncherAppWidgetHostView host = new LauncherAppWidgetHostView(launcher);
    host.addView(widget, new FrameLayout.LayoutParams(1080, 400));
    launcher.setContentView(host);
    settle(() -> true);
    return host;
  }

  /** How many widget_order log lines start with the message. */
  public static long logCount(String message) {
    return ShadowLog.getLogsForTag("widget_order").stream().filter(log -> log.msg.startsWith(message)).count();
  }

  public static SharedPreferences prefs() {
    return app().getSharedPreferences("com.taobao.widgetvivo.WidgetVivoOrderReceiver", Context.MODE_PRIVATE);
  }

  public static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /** Runs the main looper and waits for the pool until done holds and nothing is left (10 s cap). */
  public static boolean settle(BooleanSupplier done) {
    ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPool.getExecutor();
    // counted in rounds of 20 ms: where this package is instrumented, the clock stands still
    // twice quiet in a row: a task just taken from the queue is not counted active at once
    int quiet = 0;
    for (int round = 0; round < 500; round++) {
      shadowOf(Looper.getMainLooper()).idle();
      boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
          && shadowOf(Looper.getMainLooper()).isIdle() && done.getAsBoolean();
      quiet = idle ? quiet + 1 : 0;
      if (quiet == 2) {
        return true;
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return false;
      }
    }
    return false;
  }

  private TestHost() {}
}
