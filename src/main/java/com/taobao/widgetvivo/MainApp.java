/*
 * Application start hook that logs the app's version name and code, then initializes the security
 * SDK with the application context.
 */
package com.taobao.widgetvivo;

import android.app.Application;
import android.util.Log;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.taobao.widgetvivo.util.AppVersion;

public class MainApp extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    Log.e("widget_order", "appInfo：" + AppVersion.getVersionName(this) + "," + AppVersion.getVersionCode(this));
    try {
      // A failed initialization is caught and only logged with its error code, so app start
      // continues either way.
      Log.e("widget_order", "SecurityGuardManager_initResult: " + SecurityGuardManager.getInitializer().initialize(getApplicationContext()));
    } catch (SecException exception) {
      Log.e("widget_order", "SecurityGuardManager_init_error code is: " + exception.getErrorCode());
    } 
  }
}
