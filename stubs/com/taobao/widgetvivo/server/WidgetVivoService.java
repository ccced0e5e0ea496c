// Stand-in for the order app's service (that app is not to be had here). It answers the widget's
// requests with the order JSON of the file named by the bind intent's "orders" extra, encrypted
// the way the security stand-in decrypts it.
package com.taobao.widgetvivo.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.taobao.widgetvivo.aidl.DataRequestListener;
import com.taobao.widgetvivo.aidl.WidgetVivoManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WidgetVivoService extends Service {
    public static final String EXTRA_ORDERS = "orders";
    static final String APP_KEY = "YOUR_APP_KEY";

    private final List<DataRequestListener> listeners = new CopyOnWriteArrayList<>();
    private File ordersFile;

    private final WidgetVivoManager.Stub binder = new WidgetVivoManager.Stub() {
        @Override
        public void registerListener(DataRequestListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public void unregisterListener(DataRequestListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void submitRequest() throws RemoteException {
            String orders = readOrders();
            for (DataRequestListener listener : listeners) {
                try {
                    if (orders != null) {
                        listener.dataRequestSuccess(encrypt(orders));
                    } else {
                        listener.dataRequestFailure(encrypt("no order data"));
                    }
                } catch (SecException e) {
                    Log.e("widget_order", "encrypt error code: " + e.getErrorCode());
                }
            }
        }

        @Override
        public void refresh() throws RemoteException {
            submitRequest();
        }

        @Override
        public void release() {
            listeners.clear();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        String path = intent != null ? intent.getStringExtra(EXTRA_ORDERS) : null;
        ordersFile = path != null ? new File(path) : null;
        return binder;
    }

    private String readOrders() {
        try {
            String text = ordersFile != null ? new String(Files.readAllBytes(ordersFile.toPath()), StandardCharsets.UTF_8) : "";
            return text.trim().isEmpty() ? null : text;
        } catch (IOException e) {
            Log.e("widget_order", "read orders error: " + e.getMessage());
            return null;
        }
    }

    private String encrypt(String text) throws SecException {
        return SecurityGuardManager.getInstance(this).getStaticDataEncryptComp().staticSafeEncrypt(16, APP_KEY, text, "");
    }
}
