package com.evmerel.widget.common;

import android.os.Bundle;

/**
 * Calls the launcher makes on a widget view it hosts.
 */
public interface IVivoWidgetBase {
    void onWidgetStateChange(int state, Bundle bundle);

    void updateWidgetId(int widgetId);

    void onWidgetColorChange(String color, Bundle bundle);

    String getWidgetDeepShortcutsData();
}
