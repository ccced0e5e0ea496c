/*
 * Runs the widget end to end and renders what it shows as text. run() maps both services, creates
 * a widget, puts it on a launcher window, waits until shows() returns something and prints it.
 * OrderFlowTest asserts against the same shows(). shows() reads only the view tree. A visible
 * login image takes precedence; a hidden order detail means nothing is shown yet. Otherwise the
 * first child of the slide area is described, either as a pager of order pages or as an
 * empty-state text, followed by the two count badges.
 */
package com.taobao.widgetvivo;

import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.taobao.widgetvivo.remoteview.WidgetOrderContainView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;

/**
 * The start: the launcher adds the widget, the order app (stand-in) answers with the orders of
 * -Dorders=FILE (stubs/orders.json by default), and what the widget shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAppWidgetManager.class)
public class WidgetExample {
  @Before
  public void setUp() throws Exception {
    TestHost.newProcess();
  }

  @After
  public void tearDown() {
    TestHost.endProcess();
  }

  @Test
  public void run() {
    // The orders system property picks the file; without it the checked-in sample is used.
    File orders = new File(System.getProperty("orders", "stubs/orders.json"));
    // Both services are mapped before the widget exists, so its first bind finds them.
    TestHost.mapOrderService(orders);
    TestHost.mapLauncherService();
    ShadowAppWidgetManager launcher = Shadows.shadowOf(AppWidgetManager.getInstance(TestHost.app()));
    int widgetId = launcher.createWidget(WidgetVivoOrderReceiver.class, R.layout.widget_vivo_order_contain);
    WidgetOrderContainView widget = (WidgetOrderContainView) launcher.getViewFor(widgetId);
    TestHost.showOnLauncher(widget);
    // settle's result is ignored: after its 10 s cap, shows() may still be null, and the assertion
    // below then fails.
    TestHost.settle(() -> shows(widget) != null);
    String shown = shows(widget);
    System.out.println("Widget " + widgetId + " on " + orders + ":\n" + shown);
    assertTrue(shown != null);
  }

  /** What the widget shows, or null while it shows nothing yet. */
  static String shows(WidgetOrderContainView widget) {
    StringBuilder out = new StringBuilder();
    // Checked first: while the login image is visible, nothing else is described.
    if (widget.findViewById(R.id.iv_normal).getVisibility() == View.VISIBLE) {
      return "login image";
    }
    // null tells the waiting callers to keep waiting.
    if (widget.findViewById(R.id.ll_order_detail).getVisibility() != View.VISIBLE) {
      return null;
    }
    ViewGroup slide = widget.findViewById(R.id.fl_slide_view);
    // Only the first child of the slide area is inspected.
    View first = slide.getChildAt(0);
    if (first instanceof ViewPager) {
      ViewPager pager = (ViewPager) first;
      out.append("pager of ").append(pager.getAdapter().getCount()).append(" pages\n");
      // Walks the pager's child views rather than its adapter, so only pages it has created are
      // listed.
      for (int i = 0; i < pager.getChildCount(); i++) {
        View page = pager.getChildAt(i);
        TextView state = page.findViewById(R.id.tv_order_state);
        // A page without an order state view is the plain TextView page, so it is printed by its
        // text.
        if (state == null) {
          out.append("  more page: ").append(((TextView) page).getText()).append('\n');
          continue;
        }
        out.append("  ").append(state.getText())
            .append(" | ").append(((TextView) page.findViewById(R.id.tv_order_desc)).getText())
            .append(" | ").append(((TextView) page.findViewById(R.id.tv_order_time)).getText())
            .append(" | image ").append(((ImageView) page.findViewById(R.id.iv_order_img)).getDrawable() != null)
            .append(" | scan ").append(page.findViewById(R.id.iv_order_scan).getVisibility() == View.VISIBLE)
            .append('\n');
      }
    } else if (first instanceof TextView) {
      out.append("empty state: ").append(((TextView) first).getText()).append('\n');
    }
    out.append("wait send: ").append(badge(widget, R.id.tv_wait_send_count))
        .append(", wait confirm: ").append(badge(widget, R.id.tv_wait_confirm_count));
    return out.toString();
  }

  /**
   * A hidden badge prints as "hidden" and not as its text.
   */
  private static String badge(View widget, int id) {
    TextView view = widget.findViewById(id);
    return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "hidden";
  }
}
