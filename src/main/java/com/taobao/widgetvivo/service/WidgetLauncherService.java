/*
 * A bound service that exposes a Messenger backed by a main-thread handler. A message with what 1
 * schedules a throttled refresh on the shared thread pool, and what 2 is only logged. The refresh
 * binds through WidgetOrderUpdateManager and records the time in WidgetUpdateStore. It does so
 * only if enough time has passed since the stored time.
 */
package com.taobao.widgetvivo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.evmerel.widget.common.util.VivoUtils;
import com.taobao.widgetvivo.WidgetOrderUpdateManager;
import com.taobao.widgetvivo.util.ThreadPool;
import com.taobao.widgetvivo.util.WidgetUpdateStore;

public class WidgetLauncherService extends Service{

    /**
     * Messages arrive on the main thread, so the refresh is handed to ThreadPool to keep the main
     * thread free.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.e("widget_order", "handleMessage MSG_ACTIVE");
                    ThreadPool.getExecutor().execute(() -> requestMainAppData());
                    break;
                case 2:
                    Log.e("widget_order", "handleMessage MSG_INACTIVE");
                    break;
            }
            super.handleMessage(msg);
        }

        private void requestMainAppData(){
            try{
                // The throttle is in milliseconds: 10 s by default, or 20 * 1000 * 60 = 1,200,000
                // ms (20 min) when VivoUtils reports support.
                int limit = 10*1000;
                String log;
                if (VivoUtils.isSupportActiveUnFreeze()){
                    limit = 20 *1000*60;
                    log = "OTA upgrade unfreeze version";
                }else {
                    log = "OTA not upgrade freeze version";
                }
                Log.e("widget_order", "requestMainAppData "+log);
                long interval = System.currentTimeMillis() - WidgetUpdateStore.getUpdateTime(getApplicationContext(),"widget_update_time");
                Log.e("widget_order", "requestMainAppData exposure interval last time: "+interval+ " limit: "+limit );
                // For example, a refresh 30 s ago with the 10 s limit runs again. A negative
                // interval, from a stored time later than now, also refreshes. The new time is
                // saved only after the bind call returns.
                if (interval > limit || interval < 0){
                    WidgetOrderUpdateManager.getInstance(getApplicationContext()).bindWidgetService();
                    WidgetUpdateStore.saveUpdateTime(getApplicationContext(),"widget_update_time");
                }


            }catch (Exception e){
                // Any failure is logged here and does not propagate to the pool thread.
                Log.e("widget_order", "requestMainAppData error: "+e.getMessage() );
            }
        }
    };
    /**
     * Clients receive this messenger's binder from onBind, so their messages reach the handler
     * above.
     */
    private final Messenger serviceMessenger = new Messenger(handler);

    @Override
    public IBinder onBind(Intent intent) {
        return serviceMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        Log.e("widget_order", "onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e("widget_order", "onUnbind");
        return super.onUnbind(intent);
    }
}
