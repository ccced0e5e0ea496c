/*
 * A process-wide singleton that keeps a binding to WidgetLauncherService and reports visible
 * widget types to it. Callers register providers in widgetViewStatuses. On connection and on
 * binder death, checkWidgetViewStatus collects the distinct visible view types and sends one
 * active message (what 1, arg1 = viewType) per type. isBound, serviceBinder, serviceMessenger and
 * replyMessenger are set in onServiceConnected and cleared by onServiceDisconnected or
 * stopKeepAliveService. Each send first calls connectService, so an unbound manager asks to bind
 * again.
 */
package com.taobao.widgetvivo.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.ArrayMap;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WidgetServiceManager {

    /**
     * Callers add providers here. Each provider is polled on every check, and null entries are
     * skipped.
     */
    public List<WidgetViewStatusProvider> widgetViewStatuses = new ArrayList<>();
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    public static volatile WidgetServiceManager instance;
    public Context context;
    /**
     * This first takes bindService's return value, before any connection exists. So true does not
     * guarantee serviceMessenger is set, which is why sendActiveMessage also checks it.
     */
    public boolean isBound = false;
    private boolean started = false;
    private IBinder serviceBinder;
    private Messenger serviceMessenger;
    private Messenger replyMessenger = null;
    public DeathHandle deathHandle;
    public Object dataCallback;

    private WidgetServiceManager(Context context) {
        // The application context is preferred, so the long-lived singleton holds no Activity.
        this.context = (null == context.getApplicationContext()) ? context : context.getApplicationContext();
        deathHandle = new DeathHandle();
        deathHandle.owner = this;
        // Binding starts in the constructor, so the first getInstance call triggers it.
        connectService();
    }

    /**
     * The context matters only on the first call, and later arguments are ignored.
     */
    public static WidgetServiceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WidgetServiceManager.class) {
                if (instance == null) {
                    instance = new WidgetServiceManager(context);
                }
            }
        }
        return instance;
    }

    final void connectService() {
        Log.d("widget_order_mangager", "connectWidgetLauncherService...isBind = " + isBound);
        try {
            // Skipping while isBound is true avoids duplicate bindService calls for the same
            // connection.
            if (!isBound) {
                Intent intent = new Intent();
                intent.setClassName("com.taobao.widgetvivo", "com.taobao.widgetvivo"+".service.WidgetLauncherService");
                intent.setPackage("com.taobao.widgetvivo");
                intent.setAction("com.taobao.widgetvivo.service.widget.launcher");
                // BIND_AUTO_CREATE starts the service if needed. A false return, for example when
                // the service cannot be found, leaves isBound false, so the next connectService
                // tries again.
                isBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }catch (Throwable e){
            Log.e("widget_order", "connectWidgetLauncherService error:" + e);
        }
        Log.d("widget_order_mangager", "connectWidgetLauncherService end...isBind = " + isBound);
    }

    public final void sendActiveMessage(int viewType) {
        connectService();
        // Before the first onServiceConnected, this returns early and the message is dropped. The
        // connection callback sends again once the messenger exists.
        if (serviceMessenger == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 1;
        // The service handler shown reads only msg.what, so arg1 carries extra information it does
        // not use.
        msg.arg1 = viewType;
        // replyTo points at mainHandler, so the service can answer this process.
        msg.replyTo = replyMessenger;
        if (isBound) {
            try {
                Log.d("widget_order_mangager", "mServiceMessager.send MSG_ACTIVE");
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                Log.e("widget_order_mangager", e.getMessage());
            }
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            isBound = true;
            try {
                // The death watch moves from the old binder to the new one, so only the current
                // binder reports death.
                if (serviceBinder != null){
                    serviceBinder.unlinkToDeath(deathHandle,0);
                }
                iBinder.linkToDeath(deathHandle, 0);
            } catch (Exception e) {
                Log.w("widget_order_mangager", "service.linkToDeath e="+e.getMessage());
            }
            serviceBinder = iBinder;
            serviceMessenger = new Messenger(serviceBinder);
            replyMessenger = new Messenger(mainHandler);
            Log.d("widget_order_mangager", "onServiceConnected......mService=" + serviceBinder);
            Message msg = Message.obtain();
            msg.what = 1;
            // Posting what 1 makes mainHandler run checkWidgetViewStatus later on the main thread.
            // The direct send below reports type 1 immediately, so each connection sends type 1
            // plus one message per visible type.
            mainHandler.sendMessage(msg);
            sendActiveMessage(1);
        }
        @Override
        public void onBindingDied(ComponentName name) {
            Log.d("widget_order_mangager", "onBindingDied......name = " + name);
            // connectService binds again only if isBound is false at this point.
            connectService();
        }
        @Override
        public void onNullBinding(ComponentName name) {

        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            isBound = false;
            serviceBinder = null;
            // With the messenger null, sendActiveMessage returns early until the next connection.
            serviceMessenger = null;
            replyMessenger = null;
            Log.d("widget_order_mangager", "onServiceDisconnected......");
        }
    };

    public static final class DeathHandle implements IBinder.DeathRecipient {

        WidgetServiceManager owner;

        @Override
        public final void binderDied() {
            Log.d("widget_order_mangager", "DeathHandle binderDied...");
            // Resending and reconnecting happen only while at least one provider is registered.
            if (owner != null && owner.widgetViewStatuses != null && owner.widgetViewStatuses.size() > 0) {
                owner.checkWidgetViewStatus();
                owner.connectService();
            }
        }
    }

    /**
     * Main-looper handler that runs the what 1 status check and also serves as the reply target
     * for the service.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null == msg) {
                return;
            }
            if (msg.what == 1) {
                checkWidgetViewStatus();
            }
        }
    };

    public final void checkWidgetViewStatus() {
        try {
            Log.e("widget_order_mangager", "checkWidgetViewStatus");
            if (null == widgetViewStatuses || widgetViewStatuses.isEmpty()) {
                return;
            }
            // Keyed by viewType so duplicates collapse: two visible providers of type 3 yield one
            // message.
            Map<Integer, WidgetViewStatus> copyMap = new ArrayMap<>();
            Iterator<WidgetViewStatusProvider> it = widgetViewStatuses.iterator();
            while (it.hasNext()) {
                WidgetViewStatusProvider provider = it.next();
                if (provider == null) {
                    continue;
                }
                WidgetViewStatus viewStatus = provider.getWidgetViewStatus();
                // Null and invisible statuses are skipped, so only visible widgets are reported.
                if (viewStatus != null && viewStatus.visible) {
                    if (!copyMap.containsKey(viewStatus.viewType)) {
                        WidgetViewStatus copyViewStatus = new WidgetViewStatus();
                        copyViewStatus.viewType = viewStatus.viewType;
                        copyViewStatus.visible = viewStatus.visible;
                        copyViewStatus.dormant = viewStatus.dormant;
                        copyMap.put(viewStatus.viewType, copyViewStatus);
                    }
                }
            }
            if (copyMap.isEmpty()) {
                return;
            }
            for (WidgetViewStatus status : copyMap.values()) {
                // Each send calls connectService first, and it sends nothing while
                // serviceMessenger is null.
                sendActiveMessage(status.viewType);
            }
            copyMap.clear();
        } catch (Throwable e) {
            Log.e("widget_order", "checkWidgetViewStatus error:" + e);
        }
    }

    /**
     * Acts only while isBound is true. It stops the death watch, unbinds, stops the service and
     * clears all connection state. A later sendActiveMessage then binds afresh through
     * connectService.
     */
    public final void stopKeepAliveService() {
        try {
            Log.d("widget_order_mangager", "stopKeepAliveService...isBind = " + isBound);
            if (isBound) {
                Intent intent = new Intent();
                intent.setClassName("com.taobao.widgetvivo", "com.taobao.widgetvivo"+".service.WidgetLauncherService");
                if (serviceBinder != null) {
                    try {
                        serviceBinder.unlinkToDeath(deathHandle, 0);
                    } catch (Exception e) {
                        Log.w("widget_order_mangager", "mService.unlinkToDeath e = " + e.getMessage());
                    }
                }
                context.unbindService(serviceConnection);
                context.stopService(intent);
                isBound = false;
                serviceBinder = null;
                replyMessenger = null;
                serviceMessenger = null;
            }
        } catch (Throwable e){
            Log.e("widget_order", "stopKeepAliveService error:" + e.getMessage());
        }
    }
}
