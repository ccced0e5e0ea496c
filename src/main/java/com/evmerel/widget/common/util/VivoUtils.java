/*
 * Static helpers for a widget that runs inside a launcher. They check device abilities through
 * hidden platform classes, launcher meta-data and system properties, walk view parents, clear
 * decor drawables from an activity, and read display size and refresh rate. Reflection and lookups
 * are wrapped so that a missing class, method, field or package gives a fallback (false, null, the
 * default, or no change) instead of an exception. The class holds no state:
 * isSupportActiveUnFreeze reads a property through getSystemProperty, and
 * reflectOnCommandToLauncherExtra hands off to getDeclaredMethodSafely.
 */
package com.evmerel.widget.common.util;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import androidx.core.widget.ListViewCompat;

public class VivoUtils {

    public static final String SUPPORT_POP_UP_WINDOW = "vivo.supprot.widget.popup.window";

    /**
     * Returns the nearest ancestor of view that is an AppWidgetHostView, or null. The view itself
     * is never tested, only its parents. The loop stops once a parent is not a View, as at the
     * root of a window, so a view outside any widget host returns null, as does a null view.
     */
    public static AppWidgetHostView getLauncherAppWidgetHostView(View view) {
        View parent = view;
        do {
            if (parent == null || !(parent.getParent() instanceof View)) {
                break;
            }
            parent = (View)parent.getParent();
            if (parent instanceof AppWidgetHostView) {
                return (AppWidgetHostView)parent;
            }
        } while (parent != null);
        return null;
    }

    public static boolean isSupportActiveUnFreeze() {
        // The empty-string default means a device lacking the property still reaches the version
        // check instead of failing.
        String version = getSystemProperty("ro.vivo.product.version", "");
        return RomVersion.supportsActiveUnfreeze(version);
    }

    /**
     * True only when the launcher package's manifest meta-data holds key field with a value equal
     * to value, compared by the runtime type of value. Any lookup failure, such as the package not
     * being installed, is caught and gives false. For example, Integer 3 against meta-data 3 gives
     * true, while Integer 3 against 4 gives false.
     */
    public static boolean isSupportPropertyAbility(PackageManager pm, String field, Object value) {
        if (pm == null || TextUtils.isEmpty(field) || value == null) {
            return false;
        }
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.evmerel.launcher2",
                    PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            // Absent keys must fail here, because the typed getters below return defaults such as
            // false or 0 for them, which could wrongly match.
            if (metaData == null || !metaData.containsKey(field)) {
                return false;
            }
            // Value match
            if (value instanceof Boolean) {
                if ((boolean) value != metaData.getBoolean(field)) {
                    return false;
                }
            } else if (value instanceof Integer) {
                if ((int) value != metaData.getInt(field)) {
                    return false;
                }
            } else if (value instanceof Long) {
                if ((long) value != metaData.getLong(field)) {
                    return false;
                }
            } else if (value instanceof Double) {
                if ((double) value != metaData.getDouble(field)) {
                    return false;
                }
            } else if (value instanceof String) {
                // Strings return at once; the other branches only reject on a mismatch and fall
                // through to the final true.
                return ((String) value).equals(metaData.getString(field));
            } else {
                // Thrown inside the try, so the catch below turns an unsupported type into a
                // logged false.
                throw new IllegalArgumentException("Unsupported type " + value.getClass());
            }
        } catch (Exception e) {
            VivoLog.d("VivoUtils", e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * Asks a hidden platform feature class, through its static isFeatureSupport method, whether
     * the named feature exists. A reflection failure or a non-Boolean result leaves false.
     */
    public static boolean isSupportVivoPip() {
        boolean retVal = false;
        try {
            Class<?> objectClass = Class.forName("android.util.FtFeature");
            Method method = objectClass.getMethod("isFeatureSupport", String.class);
            method.setAccessible(true);
            // The null receiver works because the method is invoked as static.
            Object feature = method.invoke(null, "vivo.software.widgetpip");
            if (feature instanceof Boolean && (Boolean) feature) {
                retVal = true;
            }
        } catch (Exception e) {
            VivoLog.d("VivoUtils", e.getMessage(), e);
        }
        return retVal;
    }

    /**
     * Looks up onCommandToLauncherExtra(int, Bundle) declared on clazz, giving null when absent.
     */
    public static Method reflectOnCommandToLauncherExtra(Class clazz) {
        final String methodName = "onCommandToLauncherExtra";
        final Class<?>[] parameterTypes = {int.class, Bundle.class};
        return VivoUtils.getDeclaredMethodSafely(clazz, methodName, parameterTypes);
    }

    /**
     * Finds only methods declared directly on clazz, not inherited ones. A null class, empty name,
     * missing method or access failure returns null, so callers must null-check before invoking.
     */
    public static Method getDeclaredMethodSafely(Class clazz, final String methodName,
                                                 final Class<?>... parameterTypes) {
        if (clazz == null || TextUtils.isEmpty(methodName)) {
            return null;
        }
        Method method = null;
        try {
            method = clazz.getDeclaredMethod(methodName, parameterTypes);
            // Made accessible so private or package-private methods can be invoked later.
            method.setAccessible(true);
        } catch (Exception e) {
            VivoLog.d("VivoUtils", e.getMessage());
            return null;
        }
        return method;
    }

    // Drops the freeform shadow drawables held by the vivo decor view so the activity can be collected.
    public static void releaseVivoDecorDrawables(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            Window window = activity.getWindow();
            if (window == null) {
                VivoLog.d("VivoUtils", "window null, return");
                return;
            }
            View decorView = window.getDecorView();
            if (decorView == null) {
                VivoLog.d("VivoUtils", "decorView null, return");
                return;
            }
            final String shadowDrawable = "mFreeformShadowBackgroundDrawable";
            final String noShadowDrawable = "mFreeformNoFocusShadowBackgroundDrawable";
            final String backgroundView = "mBackgroundView";

            // The decor view's class must declare the field holding the inner decor object. Where
            // it doesn't, the NoSuchFieldException is logged by the catch below and nothing is
            // changed.
            Class<?> decorViewCls = decorView.getClass();
            Field mVivoDecorViewField = decorViewCls.getDeclaredField("mVivoDecorView");
            mVivoDecorViewField.setAccessible(true);
            Object decor = mVivoDecorViewField.get(decorView);
            if (decor == null) {
                VivoLog.d("VivoUtils", "vivoDecorView null, return");
                return;
            }
            // All three fields are resolved before any is modified, so one missing field aborts
            // without partial clearing.
            Class<?> vivoDecorView = decor.getClass();
            Field shadowField = vivoDecorView.getDeclaredField(shadowDrawable);
            shadowField.setAccessible(true);
            Field noShadowField = vivoDecorView.getDeclaredField(noShadowDrawable);
            noShadowField.setAccessible(true);
            Field bgViewField = vivoDecorView.getDeclaredField(backgroundView);
            bgViewField.setAccessible(true);

            Object shadowObj = shadowField.get(decor);
            Object noShadowObj = noShadowField.get(decor);
            Object bgViewObj = bgViewField.get(decor);

            // Clearing the callback drops each drawable's reference back to the view it would
            // invalidate.
            if (shadowObj instanceof Drawable) {
                ((Drawable)shadowObj).setCallback(null);
            }
            if (noShadowObj instanceof Drawable) {
                ((Drawable)noShadowObj).setCallback(null);
            }
            // The background view itself stays referenced; only its background is detached and
            // unlinked.
            if (bgViewObj instanceof View) {
                Drawable background = ((View) bgViewObj).getBackground();
                ((View) bgViewObj).setBackground(null);
                if (background != null) {
                    background.setCallback(null);
                }
            }
            shadowField.set(decor, null);
            noShadowField.set(decor, null);
            // Only a request; the runtime may ignore it.
            System.gc();
            VivoLog.d("VivoUtils", "setVivoActivityDrawableNull " + shadowObj + "; " + noShadowObj + "; " + bgViewObj);
        } catch (Exception e) {
            VivoLog.d("VivoUtils", e.getMessage());
        }
    }

    /**
     * A negative direction means toward the top. A ListView goes through ListViewCompat, other
     * views use View.canScrollVertically, and view must not be null.
     */
    public static boolean canScrollUp(View view) {
        if (view instanceof ListView) {
            return ListViewCompat.canScrollList((ListView) view, -1);
        } else {
            return view.canScrollVertically(-1);
        }
    }

    public static boolean canScrollDown(View view) {
        if (view instanceof ListView) {
            return ListViewCompat.canScrollList((ListView) view, 1);
        } else {
            return view.canScrollVertically(1);
        }
    }

    /**
     * Both branches end in View.canScrollHorizontally; -1 checks leftward, and 1 in canScrollRight
     * checks rightward.
     */
    public static boolean canScrollLeft(View view) {
        if (view instanceof ListView) {
            return ((ListView) view).canScrollHorizontally(-1);
        } else {
            return view.canScrollHorizontally(-1);
        }
    }

    public static boolean canScrollRight(View view) {
        if (view instanceof ListView) {
            return ((ListView) view).canScrollHorizontally(1);
        } else {
            return view.canScrollHorizontally(1);
        }
    }

    /**
     * Reads a property through the hidden SystemProperties.get(String, String), passing
     * defaultValue along to it. Any reflection failure also returns defaultValue.
     */
    public static String getSystemProperty(String name, String defaultValue) {
        String value;
        try {
            Class cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class, String.class);
            value = (String) method.invoke(cls, name, defaultValue);
        } catch (Exception ex) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Snaps the default display's refresh rate to a nominal level: 59.94 falls in [59, 65) and
     * gives 60, and 143.8 gives 144. Rates below 20, or at 150 and above, are only truncated, so
     * 165.0 gives 165 and 10.5 gives 10.
     */
    public static int getRefreshRateLevel(Context context) {
        int rateLevel;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        float rate = defaultDisplay.getRefreshRate();
        VivoLog.d("getRefreshRate", "rate=" + rate);
        if (rate >= 20 && rate < 59) {
            rateLevel = 30;
        } else if (rate >= 59 && rate < 65) {
            rateLevel = 60;
        } else if (rate >= 65 && rate < 90) {
            rateLevel = 72;
        } else if (rate >= 90 && rate < 120) {
            rateLevel = 90;
        } else if (rate >= 120 && rate < 140) {
            rateLevel = 120;
        } else if (rate >= 140 && rate < 150) {
            rateLevel = 144;
        } else {
            rateLevel = (int) rate;
        }
        return rateLevel;
    }

    /**
     * Height in pixels from the default display's metrics. If the window service is absent or
     * reports 0, it falls back to 2400 scaled by the app's density and rounded by adding 0.5
     * before truncation, so density 3.0 gives 7200.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager service = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (service != null) {
            service.getDefaultDisplay().getMetrics(metrics);
        }
        if (metrics.heightPixels == 0) {
            Context applicationContext = context.getApplicationContext();
            metrics.heightPixels = (int)(applicationContext.getResources().getDisplayMetrics().density
                    * 2400 + 0.5f);
        }
        return metrics.heightPixels;
    }

    /**
     * Same approach for width, with 1080 as the fallback, so density 2.75 gives 2970.5, truncated
     * to 2970.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager service = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (service != null) {
            service.getDefaultDisplay().getMetrics(metrics);
        }
        if (metrics.widthPixels == 0) {
            Context applicationContext = context.getApplicationContext();
            metrics.widthPixels = (int)(applicationContext.getResources().getDisplayMetrics().density
                    * 1080 + 0.5f);
        }
        return metrics.widthPixels;
    }
}
