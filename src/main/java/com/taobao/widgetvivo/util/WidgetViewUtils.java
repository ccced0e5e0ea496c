/*
 * Two view helpers: one finds the nearest AppWidgetHostView ancestor of a view, and the other
 * looks up a declared method by reflection and makes it accessible. Both return null instead of
 * throwing.
 */
package com.taobao.widgetvivo.util;

import android.appwidget.AppWidgetHostView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Method;

public final class WidgetViewUtils {
    // Walks up the view hierarchy to the enclosing widget host, if any
    public static AppWidgetHostView findWidgetHost(View current) {
        if (current != null) {
            do {
                // Stops at the first parent that is not a View, such as the view root or null for
                // a detached view. Only ancestors are tested, never the starting view.
                if (!(current.getParent() instanceof View)) {
                    break;
                }
                View parent = (View) current.getParent();
                if (parent instanceof AppWidgetHostView) {
                    return (AppWidgetHostView) parent;
                }
                current = parent;
            } while (current != null);
        }

        return null;
    }

    public static Method reflectMethod(Class clazz, String methodName, Class<?>... parameterTypes) {
        // A null class or an empty name returns null without logging.
        if (clazz != null && !TextUtils.isEmpty(methodName)) {
            try {
                // getDeclaredMethod finds only methods declared on clazz itself, not inherited
                // ones. A lookup or access failure is logged and gives null.
                Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (Exception e) {
                Log.e("widget_order", "reflectMethod" + e.getMessage());
                return null;
            }
        }
        return null;
    }
}
