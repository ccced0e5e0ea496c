/*
 * End-to-end Robolectric tests of the order widget. A widget is created through the shadow
 * AppWidgetManager, and the mapped order service answers from a per-test copy of
 * stubs/orders.json. Results are read from widget_order log counts, the preferences file and the
 * rendered view. setUp must reset the singletons before it maps the services. Each check waits in
 * TestHost.settle, because the work crosses the main looper and the thread pool. Data pushed
 * straight into WidgetVivoClient's listener goes through encrypt first, because a plain string
 * fails decryption.
 */
package com.taobao.widgetvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.taobao.widgetvivo.TestHost.logCount;
import static com.taobao.widgetvivo.TestHost.prefs;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taobao.widgetvivo.remoteview.WidgetOrderContainView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The widget's provider and the order data from the order app. */
@RunWith(RobolectricTestRunner.class)
// the widget's own classes read Robolectric's clock, so the tests can move it
@Config(shadows = HostAppWidgetManager.class, instrumentedPackages = "com.taobao.widgetvivo")
public class OrderFlowTest {
  /**
   * The folder is new for each test and deleted after it, so tests may rewrite or delete the
   * orders file freely.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  private File orders;

  @Before
  public void setUp() throws Exception {
    // This must run first: it drops the singletons, so no client or binding carries over from an
    // earlier test.
    TestHost.newProcess();
    // Sets Robolectric's clock, which the instrumented widget classes read, to the real wall time.
    SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    orders = folder.newFile("orders.json");
    // The service reads this copy and not the checked-in sample, so edits stay inside one test.
    Files.copy(new File("stubs/orders.json").toPath(), orders.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    TestHost.mapOrderService(orders);
    TestHost.mapLauncherService();
  }

  @After
  public void tearDown() {
    TestHost.endProcess();
  }

  /**
   * Produces text in the form that dataRequestSuccess decrypts.
   */
  private static String encrypt(String text) throws Exception {
    return SecurityGuardManager.getInstance(TestHost.app()).getStaticDataEncryptComp()
        .staticSafeEncrypt(16, "YOUR_APP_KEY", text, "");
  }

  /**
   * Parses the sample again on each call, so each caller can change its own tree.
   */
  private static JsonObject sample() throws Exception {
    return JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/orders.json").toPath()),
        StandardCharsets.UTF_8)).getAsJsonObject();
  }

  private static JsonArray content(JsonObject json) {
    return json.getAsJsonObject("contentMap").getAsJsonObject("widget").getAsJsonArray("content");
  }

  /**
   * The path to one content item's orders is jsonContent.data[0].ext.orderList; any missing step
   * throws.
   */
  private static JsonArray orderList(JsonElement item) {
    return item.getAsJsonObject().getAsJsonObject("jsonContent").getAsJsonArray("data").get(0)
        .getAsJsonObject().getAsJsonObject("ext").getAsJsonArray("orderList");
  }

  /**
   * Creating the widget makes Robolectric run the receiver's onUpdate; getViewFor returns the
   * inflated layout, cast to the view class that the layout declares.
   */
  private WidgetOrderContainView addWidget() {
    ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(TestHost.app()));
    int id = launcher.createWidget(WidgetVivoOrderReceiver.class, R.layout.widget_vivo_order_contain);
    return (WidgetOrderContainView) launcher.getViewFor(id);
  }

  @Test
  public void onUpdatePushesLayoutBindsAndResetsUpdateTime() {
    // A nonzero update time that onUpdate must reset to 0.
    prefs().edit().putLong("widget_update_time", 12345L).commit();
    // With the file gone the order service has no data, which drives the failure path.
    orders.delete();
    addWidget();
    // The failure callback is the last step of this flow, so the test waits for it before
    // checking.
    TestHost.settle(() -> logCount("dataRequestFailure:") > 0);
    // Before any answer arrives, the widget is pushed once with null data.
    assertEquals(1, logCount("updateViewData:null"));
    assertEquals(1, logCount("bindService true"));
    assertEquals(0L, prefs().getLong("widget_update_time", -1));
    // the order app had no data: its encrypted reason is logged decrypted
    assertEquals(1, logCount("dataRequestFailure:no order data"));
  }

  @Test
  public void ordersFromTheOrderAppReachTheWidgetView() {
    WidgetOrderContainView widget = addWidget();
    // The widget gets a LauncherAppWidgetHostView ancestor and a 1080x400 layout, as it would on a
    // launcher.
    TestHost.showOnLauncher(widget);
    assertTrue(TestHost.settle(() -> WidgetExample.shows(widget) != null));
    // The adapter counts 3 pages while two are listed, because shows() prints only the pager's
    // current child views.
    assertEquals("pager of 3 pages\n"
        + "  待取件 | 运动鞋 42码 | 12-15 18:20 | image true | scan true\n"
        + "  运输中 | 保温杯 | 12-14 09:05 | image true | scan false\n"
        + "wait send: 2, wait confirm: 1", WidgetExample.shows(widget));
  }

  @Test
  public void anOrderImageThatFailsToLoadStillLetsTheOrdersReachTheWidget() throws Exception {
    JsonObject json = sample();
    // Points the second order's image at a file that does not exist.
    orderList(content(json).get(0)).get(1).getAsJsonObject().addProperty("orderImage", "file:///no/such/image.png");
    Files.write(orders.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    WidgetOrderContainView widget = addWidget();
    TestHost.showOnLauncher(widget);
    assertTrue(TestHost.settle(() -> WidgetExample.shows(widget) != null));
    // That order still shows, just without a drawable, so one failed image does not hold back the
    // list.
    assertTrue(WidgetExample.shows(widget).contains("保温杯 | 12-14 09:05 | image false"));
  }

  @Test
  public void onlyTheNewestOrderListReachesTheWidgetWhateverItsImagesTake() throws Exception {
    WidgetOrderContainView widget = addWidget();
    // the sample's two images are loaded, and so held in Glide's memory
    assertTrue(TestHost.settle(() -> logCount("imgLoadIndex:") == 2));
    // A new 2x2 PNG, which Glide cannot serve from its memory.
    File image = folder.newFile("new.png");
    try (OutputStream out = new FileOutputStream(image)) {
      Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, out);
    }
    // two items: the first's orders have a held image and a new one, the second's a held one
    JsonObject json = sample();
    // The second content item starts as a copy of the first.
    content(json).add(content(json).get(0).deepCopy());
    orderList(content(json).get(0)).get(1).getAsJsonObject().addProperty("orderImage", image.toURI().toString());
    // Drops the second order from the copied item, so it keeps only the image Glide already holds.
    orderList(content(json).get(1)).remove(1);
    // The push count before the new data, to show that it rises by exactly one.
    long pushes = logCount("updateViewData:");
    WidgetVivoClient.getInstance(TestHost.app()).listener.dataRequestSuccess(encrypt(json.toString()));
    // 5 is the 2 earlier loads plus 3 for the new list: two in the first item and one in the
    // second.
    assertTrue(TestHost.settle(() -> logCount("imgLoadIndex:") == 5));
    assertEquals(pushes + 1, logCount("updateViewData:"));
    // Two content items give a two-page pager, which shows that the pushed list is the new one.
    assertTrue(WidgetExample.shows(widget).startsWith("pager of 2 pages"));
  }

  @Test
  public void dataThatDoesNotDecryptOrLacksThePathChangesNothing() throws Exception {
    WidgetVivoClient client = WidgetVivoClient.getInstance(TestHost.app());
    // Not ciphertext: decryption fails and is logged, and nothing else happens.
    client.listener.dataRequestSuccess("not encrypted");
    TestHost.settle(() -> true);
    assertEquals(1, logCount("SecurityGuardManager_strDecrypted_error code: "));
    // This decrypts, but contentMap has no widget path, so the parse error is logged.
    client.listener.dataRequestSuccess(encrypt("{\"contentMap\":{}}"));
    TestHost.settle(() -> true);
    assertEquals(1, logCount(" updateServerData error:"));
    // Neither bad answer pushes anything to the widget view.
    assertEquals(0, logCount("updateViewData:"));
  }

  @Test
  public void loginStateBroadcastBindsAndASecondWithinOneSecondBindsOnceLater() throws Exception {
    // The login-state broadcast that the receiver handles.
    Intent state = new Intent("android.appwidget.action.TAOBAO_STATE");
    TestHost.app().sendBroadcast(state);
    TestHost.settle(() -> true);
    // The first broadcast binds the order service.
    assertEquals(1, logCount("bindService true"));
    // now bound: a state change submits at once
    assertEquals(1, logCount("postRequestSuccess"));
    TestHost.app().sendBroadcast(state);
    TestHost.settle(() -> true);
    // A second broadcast within one second is logged and deferred instead of being sent.
    assertEquals(1, logCount("receive login state change twice"));
    assertEquals(1, logCount("postRequestSuccess"));
    // Moving the main looper on a full second lets the deferred request run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    TestHost.settle(() -> true);
    // The two broadcasts give two requests in total: the second one is delayed, not dropped.
    assertEquals(2, logCount("postRequestSuccess"));
  }

  @Test
  public void onDisabledClearsThePreferences() {
    prefs().edit().putLong("widget_update_time", 1L).commit();
    // Called directly, as the system does when the provider's last widget is removed.
    new WidgetVivoOrderReceiver().onDisabled(TestHost.app());
    TestHost.settle(() -> true);
    // The key is removed, not just set to zero.
    assertFalse(prefs().contains("widget_update_time"));
  }
}
