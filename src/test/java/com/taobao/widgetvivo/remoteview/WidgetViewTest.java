/*
 * Robolectric tests of what WidgetOrderContainView draws and opens. data builds order data for a
 * login flag and an order count, and show delivers it in a Bundle under "updatedata" to
 * updateRemoteData. The tests then check view visibility, the order pager and its dots, the
 * Intents the widget starts, and the touch flag that the launcher's host view keeps. setUp keeps
 * that host view so that the intercept flag can be read after a touch.
 */
package com.taobao.widgetvivo.remoteview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evmerel.launcher2.LauncherAppWidgetHostView;
import com.taobao.widgetvivo.R;
import com.taobao.widgetvivo.TestHost;
import com.taobao.widgetvivo.data.WidgetOrderData;
import com.taobao.widgetvivo.data.WidgetOrderData.OrderExtData;
import com.taobao.widgetvivo.data.WidgetOrderData.OrderExtData.OrderListData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** What the widget view shows and does. */
@RunWith(RobolectricTestRunner.class)
public class WidgetViewTest {
  private WidgetOrderContainView widget;
  private LauncherAppWidgetHostView host;

  @Before
  public void setUp() throws Exception {
    TestHost.newProcess();
    TestHost.mapLauncherService();
    TestHost.mapOrderService(new java.io.File("no-orders.json"));
    widget = (WidgetOrderContainView) LayoutInflater.from(TestHost.app())
        .inflate(R.layout.widget_vivo_order_contain, null);
    host = TestHost.showOnLauncher(widget);
  }

  @After
  public void tearDown() {
    TestHost.endProcess();
  }

  /**
   * Every order gets the same fields, but the first order's state text differs from the others,
   * which lets the tests tell the first page apart. The wait-send count equals the order count,
   * and the wait-confirm count is 0 with an empty link. This lets the tests check a shown count, a
   * hidden count and the fallback link.
   */
  static WidgetOrderData data(boolean login, int orderCount) {
    OrderExtData ext = new OrderExtData();
    ext.setLogin(login);
    ext.setWaitSendCount(orderCount);
    ext.setWaitConfirmCount(0);
    ext.setWaitSendLink("tbopen://send");
    ext.setWaitConfirmLink("");
    ext.setScanLink("tbopen://scan");
    List<OrderListData> orders = new ArrayList<>();
    for (int i = 0; i < orderCount; i++) {
      OrderListData order = new OrderListData();
      order.setOrderState(i == 0 ? "待取件" : "运输中");
      order.setOrderDesc("desc " + i);
      order.setOrderTime("time " + i);
      order.setOrderDetailLink("tbopen://order/" + i);
      // Each order's bitmap is an empty byte array.
      order.setBitmap(new byte[0]);
      orders.add(order);
    }
    ext.setOrderList(orders);
    WidgetOrderData data = new WidgetOrderData();
    data.setDeepLink("tbopen://orders");
    data.setExt(ext);
    return data;
  }

  /**
   * putSerializable only accepts a Serializable, so WidgetOrderData must implement it for this to
   * compile.
   */
  private void show(WidgetOrderData data) {
    Bundle bundle = new Bundle();
    bundle.putSerializable("updatedata", data);
    widget.updateRemoteData(bundle);
    TestHost.settle(() -> true);
  }

  /**
   * getNextStartedActivity removes the Intent from Robolectric's queue, so each call returns the
   * activity started after the previous check. If nothing was started it returns null, and
   * getDataString then throws.
   */
  private static String opened() {
    return shadowOf(TestHost.app()).getNextStartedActivity().getDataString();
  }

  /**
   * A single ACTION_DOWN at (10, 10) with no meta state. The result tells whether the widget
   * consumed the touch.
   */
  private boolean touchDown() {
    MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
        MotionEvent.ACTION_DOWN, 10, 10, 0);
    return widget.dispatchTouchEvent(down);
  }

  /**
   * Child 0 of this container is the order pager, or a TextView in the empty state; child 1 is the
   * dot indicator.
   */
  private ViewGroup slide() {
    return widget.findViewById(R.id.fl_slide_view);
  }

  @Test
  public void showsLoginImageOrdersOrEmptyStateAndOpensLinks() {
    // Logged out: only the login image shows, and clicking it opens the data's top-level deep
    // link.
    show(data(false, 0));
    assertEquals(View.VISIBLE, widget.findViewById(R.id.iv_normal).getVisibility());
    widget.findViewById(R.id.iv_normal).performClick();
    assertEquals("tbopen://orders", opened());

    show(data(true, 5));
    assertEquals(View.GONE, widget.findViewById(R.id.iv_normal).getVisibility());
    WidgetOrderViewPager pager = (WidgetOrderViewPager) slide().getChildAt(0);
    // Five orders are expected to give four pager pages.
    assertEquals(4, pager.getAdapter().getCount());
    assertEquals("5", ((TextView) widget.findViewById(R.id.tv_wait_send_count)).getText().toString());
    assertEquals(View.GONE, widget.findViewById(R.id.tv_wait_confirm_count).getVisibility());
    widget.findViewById(R.id.rl_wait_send).performClick();
    assertEquals("tbopen://send", opened());
    // an empty link opens the default one
    widget.findViewById(R.id.rl_wait_confirm).performClick();
    assertEquals("tbopen://m.taobao.com/tbopen/index.html?", opened());

    // Logged in with no orders: the slide area holds a TextView instead of a pager, and the
    // wait-send count is hidden.
    show(data(true, 0));
    assertTrue(slide().getChildAt(0) instanceof TextView);
    assertEquals(View.GONE, widget.findViewById(R.id.tv_wait_send_count).getVisibility());

    // logged out again: the login image alone
    show(data(false, 0));
    assertEquals(View.GONE, widget.findViewById(R.id.ll_order_detail).getVisibility());
  }

  @Test
  public void orderPagesShowTheirOrderScanIconAndMorePageAndMoveTheDot() {
    show(data(true, 2));
    WidgetOrderViewPager pager = (WidgetOrderViewPager) slide().getChildAt(0);
    WidgetPagerIndicator indicator = (WidgetPagerIndicator) slide().getChildAt(1);
    View first = pager.getChildAt(0);
    assertEquals("待取件", ((TextView) first.findViewById(R.id.tv_order_state)).getText().toString());
    assertEquals("desc 0", ((TextView) first.findViewById(R.id.tv_order_desc)).getText().toString());
    assertEquals("time 0", ((TextView) first.findViewById(R.id.tv_order_time)).getText().toString());
    assertEquals(View.VISIBLE, first.findViewById(R.id.iv_order_scan).getVisibility());
    // The scan icon shows on the first page only, and its click opens the scan link; a click on
    // the page itself opens that order's link.
    assertEquals(View.GONE, pager.getChildAt(1).findViewById(R.id.iv_order_scan).getVisibility());
    first.findViewById(R.id.iv_order_scan).performClick();
    assertEquals("tbopen://scan", opened());
    first.performClick();
    assertEquals("tbopen://order/0", opened());

    assertEquals(0, selectedDot(indicator));
    // The page change is made without smooth scrolling. The selected dot then moves from index 0
    // to index 2, which with two orders is the last page, the "more" page. That page has no order
    // state view and opens the top-level link.
    pager.setCurrentItem(2, false);
    TestHost.settle(() -> true);
    assertEquals(2, selectedDot(indicator));
    View more = pager.getChildAt(pager.getChildCount() - 1);
    assertNull(more.findViewById(R.id.tv_order_state));
    more.performClick();
    assertEquals("tbopen://orders", opened());
  }

  @Test
  public void sidePagesShrinkAndFadeAndUnchangedDataKeepsThePages() {
    OrderPagerAdapter adapter = new OrderPagerAdapter(TestHost.app());
    View page = new View(TestHost.app());
    // The expected values: half a page off centre gives scale 0.85 and alpha 0.5, the centre gives
    // alpha 1, and one and a half pages off gives alpha 0.
    adapter.transformPage(page, -0.5f);
    assertEquals(0.85f, page.getScaleX(), 0.001f);
    assertEquals(0.5f, page.getAlpha(), 0.001f);
    adapter.transformPage(page, 0f);
    assertEquals(1f, page.getAlpha(), 0.001f);
    adapter.transformPage(page, 1.5f);
    assertEquals(0f, page.getAlpha(), 0.001f);

    WidgetOrderViewPager pager = new WidgetOrderViewPager(TestHost.app());
    WidgetOrderData data = data(true, 1);
    // The same object is given twice. Exactly one "currentData equals lastData" log is expected,
    // so only the repeated update logs it.
    pager.updateData(data);
    pager.updateData(data);
    assertEquals(1, TestHost.logCount("currentData equals lastData"));
  }

  @Test
  public void touchDownInLoginOrEmptyStateAsksTheLauncherToInterceptHorizontalTouches() {
    show(data(true, 2));
    // With orders shown, a touch down leaves the launcher's horizontal intercept off; the return
    // value is not checked here.
    touchDown();
    assertFalse(host.isHorizontalIntercepted());
    show(data(false, 0));
    // In the logged-out state the touch is consumed, and the widget has asked the host to
    // intercept horizontal touches.
    assertTrue(touchDown());
    assertTrue(host.isHorizontalIntercepted());
  }

  /** The dot drawn in the selected colour. */
  private static int selectedDot(WidgetPagerIndicator indicator) {
    // The indicator is drawn onto a Canvas subclass that records the colour of each circle drawn,
    // in order. The result is the index of the first circle drawn in the selected colour, or -1 if
    // there is none; this assumes one circle per dot, drawn in page order.
    int select = ContextCompat.getColor(TestHost.app(), R.color.order_indicator_select);
    List<Integer> colors = new ArrayList<>();
    indicator.draw(new Canvas() {
      @Override
      public void drawCircle(float cx, float cy, float radius, Paint paint) {
        colors.add(paint.getColor());
      }
    });
    return colors.indexOf(select);
  }
}
