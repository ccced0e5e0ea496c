/*
 * Robolectric tests that pin down the static device and launcher helpers of VivoUtils and the JSON
 * form of a WidgetDeepShortcutInfo entry. Each test builds its own inputs on the shared
 * application context: view trees, an installed launcher package, overridden system properties or
 * a display that reports new values. It then calls the helpers and checks plain results. The
 * ROM-version cases are worked through RomVersion's rule, so that a change to the minimum release
 * shows up here.
 */
package com.evmerel.widget.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManagerGlobal;
import android.os.Bundle;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.evmerel.launcher2.LauncherAppWidgetHostView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Method;

/** Launcher and device queries, deep shortcut entries. */
@RunWith(RobolectricTestRunner.class)
public class VivoUtilsTest {
  /**
   * Each test reaches its views, package manager and display through this application.
   */
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void findsTheEnclosingHostViewButNeverTheViewItself() {
    LauncherAppWidgetHostView host = new LauncherAppWidgetHostView(context);
    FrameLayout frame = new FrameLayout(context);
    View leaf = new View(context);
    host.addView(frame);
    frame.addView(leaf);
    // The walk goes up from leaf through frame and stops at the first LauncherAppWidgetHostView
    // above it.
    assertSame(host, VivoUtils.getLauncherAppWidgetHostView(leaf));
    // A host view that has no host above it gives null, because it is not counted as its own
    // match.
    assertNull(VivoUtils.getLauncherAppWidgetHostView(host));
    // on screen in a window with no host view: the walk ends at the window's root
    View shown = new View(context);
    // setup() brings the activity to resumed, so shown gets a real parent chain under the window's
    // decor, and that chain holds no host view.
    Robolectric.buildActivity(Activity.class).setup().get().setContentView(shown);
    assertNull(VivoUtils.getLauncherAppWidgetHostView(shown));
  }

  @Test
  public void activeUnfreezeFollowsTheRomVersion() {
    // With no version property set, the check reports no support.
    assertFalse(VivoUtils.isSupportActiveUnFreeze());
    ShadowSystemProperties.override("ro.vivo.product.version", "PD2049_A_12.0.0");
    // The release after the last '_' is 12.0.0, equal to the minimum in all three places, so the
    // loop falls through to true.
    assertTrue(VivoUtils.isSupportActiveUnFreeze());
    ShadowSystemProperties.override("ro.vivo.product.version", "PD2049_A_13");
    // Only "13" is present; 13 > 12 decides at the first place, so the missing places are never
    // read.
    assertTrue(VivoUtils.isSupportActiveUnFreeze());
    ShadowSystemProperties.override("ro.vivo.product.version", "PD2049_A_11.9.9");
    // 11 < 12 returns false at the first place, before any 9 is compared.
    assertFalse(VivoUtils.isSupportActiveUnFreeze());
    ShadowSystemProperties.override("ro.vivo.product.version", "PD2049_A_beta");
    // "beta" fails Integer.parseInt, and the NumberFormatException becomes false.
    assertFalse(VivoUtils.isSupportActiveUnFreeze());
    // The overridden value comes back as is; the default is used only for a key with no value.
    assertEquals("PD2049_A_beta", VivoUtils.getSystemProperty("ro.vivo.product.version", "none"));
    assertEquals("none", VivoUtils.getSystemProperty("ro.vivo.missing", "none"));
  }

  @Test
  public void launcherAbilitiesMatchItsMetaDataByType() {
    // The meta-data holds one value of each of five types, so every typed comparison is reached.
    Bundle metaData = new Bundle();
    metaData.putBoolean("popup", true);
    metaData.putInt("level", 3);
    metaData.putLong("since", 5L);
    metaData.putDouble("scale", 1.5);
    metaData.putString("mode", "pip");
    PackageInfo launcher = new PackageInfo();
    launcher.packageName = "com.evmerel.launcher2";
    launcher.applicationInfo = new ApplicationInfo();
    launcher.applicationInfo.packageName = launcher.packageName;
    launcher.applicationInfo.metaData = metaData;
    PackageManager pm = context.getPackageManager();
    // Before the launcher package is installed there is no meta-data to match, so the check is
    // false.
    assertFalse(VivoUtils.isSupportPropertyAbility(pm, "popup", true));
    shadowOf(pm).installPackage(launcher);

    assertTrue(VivoUtils.isSupportPropertyAbility(pm, "popup", true));
    assertTrue(VivoUtils.isSupportPropertyAbility(pm, "level", 3));
    // A key that is present but holds another value does not match.
    assertFalse(VivoUtils.isSupportPropertyAbility(pm, "level", 4));
    assertTrue(VivoUtils.isSupportPropertyAbility(pm, "since", 5L));
    assertTrue(VivoUtils.isSupportPropertyAbility(pm, "scale", 1.5));
    assertTrue(VivoUtils.isSupportPropertyAbility(pm, "mode", "pip"));
    assertFalse(VivoUtils.isSupportPropertyAbility(pm, "missing", true));
    // 1.5f is a Float while the bundle holds a Double, so equal numbers of different boxed types
    // do not match.
    assertFalse(VivoUtils.isSupportPropertyAbility(pm, "scale", 1.5f));
    assertFalse(VivoUtils.isSupportVivoPip());
  }

  @Test
  public void findsTheLauncherCommandMethodOnlyWhereDeclared() {
    // LauncherAppWidgetHostView declares onCommandToLauncherExtra, so the reflective lookup
    // returns a Method.
    assertNotNull(VivoUtils.reflectOnCommandToLauncherExtra(LauncherAppWidgetHostView.class));
    // The framework AppWidgetHostView does not declare it, and the lookup gives null instead of
    // throwing.
    assertNull(VivoUtils.reflectOnCommandToLauncherExtra(AppWidgetHostView.class));
    // A null class is accepted and gives null.
    assertNull(VivoUtils.getDeclaredMethodSafely(null, "onCommandToLauncherExtra"));
  }

  @Test
  public void scrollChecksForListViewsAndOtherViews() {
    // a view that scrolls only up and right
    View view = new View(context) {
      @Override
      public boolean canScrollVertically(int direction) {
        // For canScrollVertically a negative direction means up, so this view can scroll up but
        // not down.
        return direction < 0;
      }

      @Override
      public boolean canScrollHorizontally(int direction) {
        // For canScrollHorizontally a positive direction means right.
        return direction > 0;
      }
    };
    assertTrue(VivoUtils.canScrollUp(view));
    assertFalse(VivoUtils.canScrollDown(view));
    assertFalse(VivoUtils.canScrollLeft(view));
    assertTrue(VivoUtils.canScrollRight(view));

    // An empty ListView that has not been laid out has nothing to scroll in either direction.
    ListView list = new ListView(context);
    assertFalse(VivoUtils.canScrollUp(list));
    assertFalse(VivoUtils.canScrollDown(list));
  }

  @Test
  public void refreshRateSnapsToItsLevel() throws Exception {
    // the display service reports each rate, as a device's would
    Object displays = Shadow.extract(DisplayManagerGlobal.getInstance());
    // changeDisplay is not public in Robolectric's shadow of DisplayManagerGlobal, so it is
    // reached by reflection to publish new DisplayInfo.
    Method changeDisplay = displays.getClass().getDeclaredMethod("changeDisplay", int.class, DisplayInfo.class);
    changeDisplay.setAccessible(true);
    // Rates and levels pair by index. For example, 89.9 Hz must give 72 and 119.9 Hz must give 90,
    // so the level is not simply the rounded rate.
    float[] rates = {50f, 59.94f, 89.9f, 119.9f, 143.9f, 165f};
    int[] levels = {30, 60, 72, 90, 144, 165};
    for (int i = 0; i < rates.length; i++) {
      // Each round starts from the current DisplayInfo, so only the refresh rate changes between
      // rounds.
      DisplayInfo info = DisplayManagerGlobal.getInstance().getDisplayInfo(Display.DEFAULT_DISPLAY);
      info.refreshRateOverride = rates[i];
      changeDisplay.invoke(displays, Display.DEFAULT_DISPLAY, info);
      assertEquals(levels[i], VivoUtils.getRefreshRateLevel(context));
    }
  }

  @Test
  public void screenSizeComesFromTheDisplayOrFromTheDensity() {
    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    // A display that reports a nonzero size is taken as it is.
    shadowOf(display).setWidth(720);
    shadowOf(display).setHeight(1280);
    assertEquals(720, VivoUtils.getScreenWidth(context));
    assertEquals(1280, VivoUtils.getScreenHeight(context));
    // A zero width and height make the helpers fall back to the density.
    shadowOf(display).setWidth(0);
    shadowOf(display).setHeight(0);
    float density = context.getResources().getDisplayMetrics().density;
    // The fallback is 1080 and 2400 times the density, rounded by adding 0.5 before truncation; at
    // density 2.0 that gives 2160 and 4800.
    assertEquals((int) (density * 1080 + 0.5f), VivoUtils.getScreenWidth(context));
    assertEquals((int) (density * 2400 + 0.5f), VivoUtils.getScreenHeight(context));
  }

  @Test
  public void decorReleaseLeavesAWindowWithoutVivoDecorUntouched() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    Drawable background = new ColorDrawable(0xFF00FF00);
    activity.getWindow().getDecorView().setBackground(background);
    // This decor has a plain background, not one the release step acts on.
    VivoUtils.releaseVivoDecorDrawables(activity);
    // A null activity is accepted without throwing.
    VivoUtils.releaseVivoDecorDrawables(null);
    // The very same Drawable must remain on the decor.
    assertSame(background, activity.getWindow().getDecorView().getBackground());
  }

  @Test
  public void deepShortcutEntryGivesItsJson() {
    ComponentName component = new ComponentName("com.taobao.widgetvivo", "com.taobao.widgetvivo.MainApp");
    // The data is set to "", and the expected JSON has no uri key, so empty data is left out.
    WidgetDeepShortcutInfo entry = new WidgetDeepShortcutInfo.Builder(7, "Orders")
        .setAction("open").setComponentName(component).setData("").setValue("v").build();
    // The expected order is id, type, title, action, component, value. Type is 1 although none was
    // set, and the '/' of the flattened component is written escaped as '\/'.
    assertEquals("{\"id\":7,\"type\":1,\"title\":\"Orders\",\"action\":\"open\","
        + "\"component\":\"com.taobao.widgetvivo\\/com.taobao.widgetvivo.MainApp\",\"value\":\"v\"}",
        entry.convertJson().toString());
    // Non-empty data is written under the key uri.
    assertEquals("tbopen://orders", new WidgetDeepShortcutInfo.Builder(8, "More")
        .setData("tbopen://orders").build().convertJson().optString("uri"));
    // With no component given, optString returns "" whether the key is absent or empty.
    assertEquals("", new WidgetDeepShortcutInfo.Builder(9, "None").build().convertJson().optString("component"));
  }
}
