/*
 * Keeps one shared client that talks to a remote widget data service over binder and feeds its
 * results into the widget update logic. When the service connects, the client wraps the binder as
 * a WidgetVivoManager, sets bound, registers its own listener and submits a data request straight
 * away. On disconnect it clears both fields. Success payloads arrive on the listener, are
 * decrypted on the shared thread pool and are passed to WidgetOrderUpdateManager. Failure text is
 * decrypted only for logging. Because startPostRequest reads the manager field that the connection
 * callbacks set and clear, it only logs until onServiceConnected has run.
 */
package com.taobao.widgetvivo;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.taobao.widgetvivo.aidl.DataRequestListener;
import com.taobao.widgetvivo.aidl.WidgetVivoManager;
import com.taobao.widgetvivo.util.AppVersion;
import com.taobao.widgetvivo.util.ThreadPool;

public class WidgetVivoClient {
    /**
     * Volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a reference to a partly constructed client.
     */
    private static volatile WidgetVivoClient instance = null;
    public WidgetVivoManager widgetVivoManager;
    public boolean bound;
    public Context mContext;

    /**
     * Prefers the application context so the long-lived singleton does not hold a shorter-lived
     * context such as an Activity; it falls back to the given context when getApplicationContext
     * returns null.
     */
    private WidgetVivoClient(Context context) {
        if (context.getApplicationContext() != null) {
            mContext = context.getApplicationContext();
        } else {
            mContext = context;
        }
    }

    /**
     * Only the first call's context is used to build the instance; every later call ignores its
     * argument and returns the same object.
     */
    public static WidgetVivoClient getInstance(Context context) {
        if (instance == null) {
            synchronized (WidgetVivoClient.class) {
                if (instance == null) {
                    instance = new WidgetVivoClient(context);
                }
            }
        }
        return instance;
    }

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.e("widget_order", "onServiceConnected " + className);
            // asInterface returns the service object itself when it lives in this process, and a
            // Proxy otherwise.
            widgetVivoManager = WidgetVivoManager.Stub.asInterface(service);
            bound = true;
            try {
                // The listener is registered before the request is submitted below. If
                // registration throws, the error is logged and the request is still submitted.
                widgetVivoManager.registerListener(listener);
            } catch (RemoteException remoteException) {
                Log.e("widget_order", "onServiceConnected error:" + remoteException.getMessage());
            }
            startPostRequest();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.e("widget_order", "onServiceDisconnected " + className);
            widgetVivoManager = null;
            bound = false;
        }
    };

    /**
     * Receiving end of the service's callbacks, so these methods run on binder threads.
     */
    public final DataRequestListener listener = new DataRequestListener.Stub() {
        @Override
        public void dataRequestSuccess(String strJson) {
            Log.e("widget_order", "dataRequestSuccess" + ":" + strJson);
            // Decrypt and apply the data off the binder thread
            ThreadPool.getExecutor().execute(() -> showWidgetData(strJson));
        }

        @Override
        public void dataRequestFailure(String error) {
            // decrypt returns the raw text when decryption fails, so something is always logged.
            Log.e("widget_order", "dataRequestFailure:" + decrypt(error));
        }

        // If decryption throws, the payload is dropped and updateServerData is never called with
        // undecrypted text.
        private void showWidgetData(String strJson) {
            String strJsonDecrypt;
            try {
                strJsonDecrypt = decryptOrThrow(strJson);
            } catch (SecException e) {
                Log.e("widget_order", "SecurityGuardManager_strDecrypted_error code: " + e.getErrorCode() + e.toString());
                return;
            }
            WidgetOrderUpdateManager.getInstance(mContext).updateServerData(strJsonDecrypt);
        }
    };

    public void startPostRequest() {
        Log.e("widget_order", AppVersion.getVersionCode(mContext) + " startPostRequest");
        // Copies the field once, so a disconnect that nulls it between the check and the call
        // cannot cause a NullPointerException. RemoteException and any other exception from
        // submitRequest are caught and logged.
        WidgetVivoManager manager = widgetVivoManager;
        String log;
        try {
            if (manager != null) {
                manager.submitRequest();
                log = "postRequestSuccess";
            } else {
                log = "postRequest mWidgetVivoManager = null";
            }
            Log.e("widget_order", log);
        } catch (Exception e) {
            Log.e("widget_order", "postRequestFailure:" + e);
        }
    }

    // Falls back to the input when decryption fails
    private String decrypt(String strJson) {
        try {
            return decryptOrThrow(strJson);
        } catch (SecException e) {
            Log.e("widget_order", "SecurityGuardManager_strDecrypted_error code: " + e.getErrorCode() + e.toString());
        }
        return strJson;
    }

    /**
     * Decrypts with the Security Guard static data component, using fixed mode and key arguments,
     * and logs the plaintext before returning it. SecException propagates, so callers choose
     * between falling back and dropping the payload.
     */
    private String decryptOrThrow(String strJson) throws SecException {
        SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(mContext);
        String strJsonDecrypt = securityGuardManager.getStaticDataEncryptComp()
                .staticSafeDecrypt(16, "YOUR_APP_KEY", strJson, "");
        Log.e("widget_order", "SecurityGuardManager_strDecrypted: " + strJsonDecrypt);
        return strJsonDecrypt;
    }
}
