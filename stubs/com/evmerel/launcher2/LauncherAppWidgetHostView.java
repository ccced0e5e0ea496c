// Stand-in for the launcher's widget host view (the launcher is not to be had here). It takes the
// widget's commands and keeps whether the widget intercepts horizontal touches.
package com.evmerel.launcher2;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.os.Bundle;

public class LauncherAppWidgetHostView extends AppWidgetHostView {
    public static final int COMMAND_TOUCH_INTERCEPT = 200;

    private boolean horizontalIntercepted;

    public LauncherAppWidgetHostView(Context context) {
        super(context);
    }

    public boolean isHorizontalIntercepted() {
        return horizontalIntercepted;
    }

    public void onCommandToLauncherExtra(int command, Bundle bundle) {
        if (command == COMMAND_TOUCH_INTERCEPT && bundle != null) {
            horizontalIntercepted = bundle.getBoolean("horizontal_intercepted");
        }
    }
}
