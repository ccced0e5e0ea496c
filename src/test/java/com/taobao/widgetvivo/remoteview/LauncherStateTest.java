/*
 * Robolectric tests that drive WidgetOrderContainView through the launcher's state reports and
 * move the clock, then check WidgetServiceManager's binding and the refresh log and prefs. Each
 * test starts from a fresh TestHost process with the launcher service and an order service mapped,
 * and ends that process afterwards. launcherSays and pass are the two steps the tests repeat: a
 * state report, or time passing on the main looper, each followed by letting the widget's work
 * finish. Refreshes are counted by the "isServiceConnect " log line and dated by the
 * "widget_update_time" pref.
 */
package com.taobao.widgetvivo.remoteview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.taobao.widgetvivo.TestHost.logCount;
import static com.taobao.widgetvivo.TestHost.prefs;
import static org.robolectric.Shadows.shadowOf;

import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.taobao.widgetvivo.R;
import com.taobao.widgetvivo.TestHost;
import com.taobao.widgetvivo.WidgetVivoClient;
import com.taobao.widgetvivo.aidl.WidgetVivoManager;
import com.taobao.widgetvivo.service.WidgetServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.time.Duration;

/** The launcher's active and dormant states, attach and detach, a dead service. */
@RunWith(RobolectricTestRunner.class)
// the widget's own classes read Robolectric's clock, so the tests can move it
@Config(instrumentedPackages = "com.taobao.widgetvivo")
public class LauncherStateTest {
  /**
   * The order service's binder is kept so that the detach test can send a request straight to it
   * and see whether the widget still receives the answer.
   */
  private IBinder orderService;

  @Before
  public void setUp() throws Exception {
    TestHost.newProcess();
    // One test writes a future time taken from the JVM clock, so the Robolectric clock that the
    // widget reads is first set to the same wall time; otherwise the two clocks would not be
    // comparable.
    SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    TestHost.mapLauncherService();
    orderService = TestHost.mapOrderService(new File("stubs/orders.json"));
  }

  @After
  public void tearDown() {
    TestHost.endProcess();
  }

  /**
   * Each call inflates a new view with no parent and places it on a launcher host, so two calls
   * give two views that the service manager tracks at the same time.
   */
  private static WidgetOrderContainView widgetOnLauncher() {
    WidgetOrderContainView widget = (WidgetOrderContainView) LayoutInflater.from(TestHost.app())
        .inflate(R.layout.widget_vivo_order_contain, null);
    TestHost.showOnLauncher(widget);
    return widget;
  }

  /**
   * This is fetched on every call rather than kept in a field, because the detach test expects the
   * static instance to be cleared.
   */
  private static WidgetServiceManager manager() {
    return WidgetServiceManager.getInstance(TestHost.app());
  }

  /** The launcher reports a state (10 active, 11 inactive) and the widget's work finishes. */
  private static void launcherSays(WidgetOrderContainView widget, int state) {
    widget.onWidgetStateChange(state, null);
    TestHost.settle(() -> true);
  }

  private static void pass(Duration time) {
    // idleFor advances the main looper's clock and runs the tasks that fall due in that span, so
    // delayed work such as the dormancy timer fires here.
    shadowOf(Looper.getMainLooper()).idleFor(time);
    TestHost.settle(() -> true);
  }

  @Test
  public void activeRefreshesOrdersOnlyWhenTheLastRefreshIsOverTenSecondsOld() {
    WidgetOrderContainView widget = widgetOnLauncher();
    // attaching bound the keep-alive service, whose first active message refreshed the orders
    assertTrue(manager().isBound);
    assertEquals(1, logCount("isServiceConnect "));
    long saved = prefs().getLong("widget_update_time", 0);
    assertTrue(saved > 0);

    // Under ten seconds have passed since the refresh on attach, so an active report leaves the
    // count at 1.
    launcherSays(widget, 10);
    assertEquals(1, logCount("isServiceConnect "));

    // After 11 s, which is over the ten-second limit, the next active report refreshes: the count
    // reaches 2 and the saved time moves forward.
    pass(Duration.ofSeconds(11));
    launcherSays(widget, 10);
    assertEquals(2, logCount("isServiceConnect "));
    assertTrue(prefs().getLong("widget_update_time", 0) > saved);

    // a saved time in the future, as after the clock moved back, is due too
    prefs().edit().putLong("widget_update_time", System.currentTimeMillis() + 3_600_000L).commit();
    launcherSays(widget, 10);
    assertEquals(3, logCount("isServiceConnect "));
  }

  @Test
  public void romsThatUnfreezeOnActiveRefreshEveryTwentyMinutes() {
    // With this product version set, an active report 11 s after attach leaves the count at 1,
    // unlike the default case. Only after a further 20 minutes does the count reach 2.
    ShadowSystemProperties.override("ro.vivo.product.version", "PD2049_A_12.0.3");
    WidgetOrderContainView widget = widgetOnLauncher();
    pass(Duration.ofSeconds(11));
    launcherSays(widget, 10);
    assertEquals(1, logCount("isServiceConnect "));
    pass(Duration.ofMinutes(20));
    launcherSays(widget, 10);
    assertEquals(2, logCount("isServiceConnect "));
  }

  @Test
  public void inactiveViewsTurnDormantAfterThirtySecondsUnlessActiveAgain() {
    WidgetOrderContainView first = widgetOnLauncher();
    WidgetOrderContainView second = widgetOnLauncher();
    // The first view goes dormant after 30 s inactive, yet the service stays bound because the
    // second view is still awake.
    launcherSays(first, 11);
    pass(Duration.ofSeconds(30));
    assertTrue(first.getWidgetViewStatus().dormant);
    assertTrue(manager().isBound);

    launcherSays(second, 11);
    pass(Duration.ofSeconds(10));
    // An active report within the 30 s window cancels the pending dormancy, so the second view is
    // still awake 30 s later.
    launcherSays(second, 10);
    pass(Duration.ofSeconds(30));
    assertFalse(second.getWidgetViewStatus().dormant);
    assertTrue(manager().isBound);

    // Once both views are dormant, the manager unbinds, and the launcher service appears as
    // stopped.
    launcherSays(second, 11);
    pass(Duration.ofSeconds(30));
    assertFalse(manager().isBound);
    assertEquals(TestHost.LAUNCHER_SERVICE, shadowOf(TestHost.app()).getNextStoppedService().getComponent());
  }

  /** The launcher takes the widget's host view off the screen. */
  private static void removeFromLauncher(WidgetOrderContainView widget) {
    // The widget's parent is the host view that showOnLauncher created. Removing that host from
    // its own parent takes the widget off the window, which runs the widget's detach path.
    ViewGroup host = (ViewGroup) widget.getParent();
    ((ViewGroup) host.getParent()).removeView(host);
    TestHost.settle(() -> true);
  }

  @Test
  public void attachRegistersOnceAndDetachingTheLastViewTearsDown() throws Exception {
    WidgetOrderContainView widget = widgetOnLauncher();
    WidgetOrderContainView other = widgetOnLauncher();
    // The view is already attached, so this second attach tests for a duplicate: two views must
    // still give exactly two tracked statuses.
    widget.onAttachedToWindow();
    TestHost.settle(() -> true);
    assertEquals(2, manager().widgetViewStatuses.size());
    WidgetVivoClient client = WidgetVivoClient.getInstance(TestHost.app());
    assertTrue(client.bound);

    // another view still shows the orders, so the order app's service stays bound
    removeFromLauncher(other);
    assertTrue(client.bound);
    assertNotNull(WidgetServiceManager.instance);

    // The last view to leave clears the manager's instance and unbinds the order client;
    // Robolectric's list of unbound connections then holds that connection.
    removeFromLauncher(widget);
    assertNull(WidgetServiceManager.instance);
    assertFalse(client.bound);
    assertTrue(shadowOf(TestHost.app()).getUnboundServiceConnections().contains(client.connection));
    // the order app no longer calls the widget back
    long answers = logCount("dataRequestSuccess");
    WidgetVivoManager.Stub.asInterface(orderService).submitRequest();
    assertEquals(answers, logCount("dataRequestSuccess"));
  }

  @Test
  public void deadKeepAliveServiceIsBoundAgainOnlyWhileViewsAreRegistered() {
    WidgetOrderContainView widget = widgetOnLauncher();
    WidgetServiceManager manager = manager();
    manager.stopKeepAliveService();
    // The death callback is invoked by hand instead of by killing a process. With a view still
    // registered, the manager is expected to bind again.
    manager.deathHandle.binderDied();
    assertTrue(manager.isBound);

    manager.stopKeepAliveService();
    // With the view removed from the tracked statuses, the same death callback is expected to
    // leave the manager unbound.
    manager.widgetViewStatuses.remove(widget);
    manager.deathHandle.binderDied();
    assertFalse(manager.isBound);
  }
}
