/*
 * Custom launcher view that shows the order widget and can be driven through RemoteViews. New
 * WidgetOrderData arrives through updateRemoteData and selects one of three layouts: a login
 * image, an empty layout, or a pager of orders with an indicator and count badges. Each instance
 * adds itself to WidgetServiceManager's shared widgetViewStatuses on attach and removes itself on
 * detach. The last view to leave tears down the manager and unbinds WidgetVivoClient. Host state
 * codes mark the view active, or dormant after a delay. The keep-alive service stops once every
 * registered view is dormant, and most manager work runs on the ThreadPool executor.
 */
package com.taobao.widgetvivo.remoteview;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.RemotableViewMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evmerel.widget.common.IVivoWidgetBase;
import com.taobao.widgetvivo.R;
import com.taobao.widgetvivo.WidgetVivoClient;
import com.taobao.widgetvivo.data.WidgetOrderData;
import com.taobao.widgetvivo.service.WidgetServiceManager;
import com.taobao.widgetvivo.service.WidgetViewStatus;
import com.taobao.widgetvivo.service.WidgetViewStatusProvider;
import com.taobao.widgetvivo.util.ThreadPool;
import com.taobao.widgetvivo.util.UrlOpener;
import com.taobao.widgetvivo.util.WidgetViewUtils;

/**
 * RemoteView lets RemoteViews inflate this class, and updateRemoteData carries RemotableViewMethod
 * so RemoteViews may call it.
 */
@RemoteViews.RemoteView
public class WidgetOrderContainView extends RelativeLayout implements IVivoWidgetBase,
    WidgetViewStatusProvider {

  /**
   * The delayed message that marks this view dormant.
   */
  private static final int MSG_BE_DORMANT = 1;
  /**
   * 30 * 1000 = 30000 ms between the inactive state and the view becoming dormant.
   */
  private static final int DELAY_TIME_BE_DORMANT = 30 * 1000;
  private WidgetOrderViewPager mViewPager;
  private WidgetPagerIndicator mIndicator;
  private ImageView mIvNormal;
  /**
   * True while the login image or the empty layout is shown, false while the pager is shown. It
   * decides whether ACTION_DOWN notifies the host.
   */
  private boolean isTouchDispatch;
  private LinearLayout llOrderDetail;

  private FrameLayout mSlideView;
  private RelativeLayout mRlWaitSend;
  private RelativeLayout mRlWaitConfirm;
  private RelativeLayout mRlOrderTotal;
  private TextView mTvWaitSendCount;
  private TextView mTvWaitConfirmCount;
  private TextView mTvOrderTotalCount;
  /**
   * Host state codes checked in onWidgetStateChange; other codes are ignored.
   */
  private static final int STATE_CODE_ONACTIVE = 10;
  private static final int STATE_CODE_ONINACTIVE = 11;

  /**
   * Other views in the shared list read this object's dormant flag in updateDormant. The same view
   * type 1 is sent in the active message.
   */
  private WidgetViewStatus mWidgetViewStatus = new WidgetViewStatus(getActiveViewType());
  private Context mContext;
  /**
   * Bound to the main looper, so a dormant message posted from a pool thread still runs on the
   * main thread after the delay.
   */
  private Handler mHandler = new DormantHandler(Looper.getMainLooper());

  public WidgetOrderContainView(Context context) {
    this(context, null);
  }

  public WidgetOrderContainView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public WidgetOrderContainView(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  public WidgetOrderContainView(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    Log.e("WidgetOrderListItemView.updateData", "public ContainView: " + (
        context.getApplicationContext() == null));
    mContext = context;
  }

  private int getActiveViewType() {
    return 1;
  }

  /**
   * Builds a new pager and indicator on each call, so each update replaces them. The findViewById
   * lookups need the inflated children, so this must run after inflation. The page listener keeps
   * the indicator on the selected page.
   */
  private void initView(Context context) {
    mViewPager = new WidgetOrderViewPager(context);
    mIndicator = new WidgetPagerIndicator(context);
    mIvNormal = findViewById(R.id.iv_normal);
    llOrderDetail = findViewById(R.id.ll_order_detail);
    mSlideView = findViewById(R.id.fl_slide_view);
    mRlWaitSend = findViewById(R.id.rl_wait_send);
    mRlWaitConfirm = findViewById(R.id.rl_wait_confirm);
    mRlOrderTotal = findViewById(R.id.rl_order_count_total);
    mTvWaitSendCount = findViewById(R.id.tv_wait_send_count);
    mTvWaitConfirmCount = findViewById(R.id.tv_wait_confirm_count);
    mTvOrderTotalCount = findViewById(R.id.tv_order_total_count);
    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int state) {

      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int offsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        mIndicator.setCurrentPos(position);
      }
    });
  }

  @Override
  public WidgetViewStatus getWidgetViewStatus() {
    return mWidgetViewStatus;
  }

  @Override
  public void onWidgetStateChange(int state, Bundle bundle) {
    // Catches Throwable so a failure here is logged rather than thrown back into the host
    // callback.
    try {
      Log.e("widget_order", "onWidgetStateChange: " + state);
      if (state == STATE_CODE_ONACTIVE) {
        // Activation runs in this order: send the active message, cancel any pending dormant
        // message, then clear the dormant flag.
        ThreadPool.getExecutor().execute(() -> {
          Log.e("widget_order", "onWidgetStateChange STATE_CODE_ONACTIVE");
          WidgetServiceManager.getInstance(mContext).sendActiveMessage(getActiveViewType());
          mHandler.removeMessages(MSG_BE_DORMANT);
          updateDormant(false);
        });
      } else if (state == STATE_CODE_ONINACTIVE) {
        // Schedules dormancy in 30 s. An active state before then removes the message, and the
        // view stays awake.
        ThreadPool.getExecutor().execute(() -> {
          Log.e("widget_order", " onWidgetStateChange STATE_CODE_ONINACTIVE");
          mHandler.sendEmptyMessageDelayed(MSG_BE_DORMANT, DELAY_TIME_BE_DORMANT);
        });
      }
    } catch (Throwable throwable) {
      Log.e("widget_order", "onWidgetStateChange error:" + throwable.getMessage());
    }
  }

  @Override
  public void updateWidgetId(int widgetId) {

  }

  @Override
  public void onWidgetColorChange(String color, Bundle bundle) {

  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Runs after the children are inflated, so the id lookups in initView find them.
    initView(mContext);
    Log.e("widget_order", "initView");
  }

  @Override
  protected void onAttachedToWindow() {
    Log.e("widget_order", "onAttachedToWindow");
    // Registration runs on the pool thread. The contains check stops a reattached view from being
    // listed twice.
    ThreadPool.getExecutor().execute(() -> {
      WidgetServiceManager widgetServiceManager = WidgetServiceManager.getInstance(mContext);
      if (!widgetServiceManager.widgetViewStatuses.contains(WidgetOrderContainView.this)) {
        widgetServiceManager.widgetViewStatuses.add(WidgetOrderContainView.this);
      }
    });
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {
    Log.e("widget_order", "onDetachedFromWindow");
    ThreadPool.getExecutor().execute(() -> {
      WidgetServiceManager widgetServiceManager = WidgetServiceManager.getInstance(mContext);
      try {
        // Removes this view and, when the list is then empty, tears the shared manager down.
        Log.d("widget_order_mangager", "ret = "
            + widgetServiceManager.widgetViewStatuses.remove(WidgetOrderContainView.this));
        Log.d("tjk5", "removeListener mAttachedWidgetViews.size="
            + widgetServiceManager.widgetViewStatuses.size());
        // Tear down the manager once no widget view is attached any more
        if (widgetServiceManager.widgetViewStatuses.isEmpty()) {
          Log.d("widget_order_mangager", "no search widget exit in launcher ! ");
          Log.d("widget_order_mangager", "onDestory....");
          // Teardown clears the data callback, stops the keep-alive service, drops every queued
          // main-handler message and clears the static instance field.
          widgetServiceManager.dataCallback = null;
          widgetServiceManager.stopKeepAliveService();
          widgetServiceManager.mainHandler.removeCallbacksAndMessages(null);
          WidgetServiceManager.instance = null;
        } else {
          // Other views still show the orders, so the order app's service stays bound.
          return;
        }
      } catch (Throwable throwable) {
        Log.e("widget_order", "removeListener error:" + throwable);
      }
      // Reached when the last view left or the removal threw; it unbinds the client and
      // unregisters the listener.
      WidgetVivoClient client = WidgetVivoClient.getInstance(mContext);
      String message;
      if (client.mContext != null) {
        try {
          String result;
          // The bound flag is reset after unbinding, so a later detach does not call unbindService
          // a second time.
          if (client.bound) {
            client.mContext.unbindService(client.connection);
            client.bound = false;
            result = "unBindService  success";
          } else {
            result = "unBindService.isServiceConnect  false";
          }
          Log.e("widget_order", result);
          // The listener is unregistered only while the remote binder is alive, because a call on
          // a dead binder throws.
          if (client.widgetVivoManager != null && client.widgetVivoManager.asBinder().isBinderAlive()) {
            client.widgetVivoManager.unregisterListener(client.listener);
          }
          // Returns on success, so the error message below is logged only on failure or a null
          // context.
          return;
        } catch (Throwable throwable) {
          message = "unBindService  error: " + throwable.toString();
        }
      } else {
        message = "unBindService error context is nul ";
      }
      Log.e("widget_order", message);
    });
    super.onDetachedFromWindow();
  }

  @Override
  public String getWidgetDeepShortcutsData() {
    return null;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Fires once per gesture, on ACTION_DOWN, and only while the login image or empty layout is
    // shown.
    if (ev.getAction() == MotionEvent.ACTION_DOWN && isTouchDispatch) {
      Log.e("widget_order", "dispatchTouchEvent.ACTION_DOWN");
      // Notify the launcher host through reflection that this widget intercepts horizontal touches
      try {
        Bundle bundle = new Bundle();
        // The bundle carries widget id -1, the horizontal_intercepted flag and this widget's
        // provider component as a flattened string.
        bundle.putInt("widgetId", -1);
        bundle.putBoolean("horizontal_intercepted", true);
        bundle.putString("provider",
            new ComponentName("com.taobao.widgetvivo", "com.taobao.widgetvivo.WidgetVivoOrderReceiver")
                .flattenToString());
        // Finds the host from mIvNormal, looks up onCommandToLauncherExtra(int, Bundle) by
        // reflection and invokes it with 200 and the bundle. Any failure, such as no host or no
        // method, is only logged.
        WidgetViewUtils.reflectMethod(WidgetViewUtils.findWidgetHost(mIvNormal).getClass(),
            "onCommandToLauncherExtra", int.class, Bundle.class)
            .invoke(WidgetViewUtils.findWidgetHost(mIvNormal), 200, bundle);
      } catch (Exception e) {
        Log.e("widget_order", "widgetTouchIntercepted" + e.getMessage());
      }
    }
    // The event always reaches the superclass, so child click listeners keep working whether or
    // not the host was notified.
    return super.dispatchTouchEvent(ev);
  }

  @RemotableViewMethod
  public void updateRemoteData(Bundle bundle) {
    try {
      if (bundle != null) {
        // The value must be a WidgetOrderData. Any other type throws ClassCastException, which the
        // outer catch logs.
        if (bundle.getSerializable("updatedata") != null) {
          WidgetOrderData orderData = (WidgetOrderData) bundle.getSerializable("updatedata");
          Log.e("widget_order", "updateRemoteData orderData: " + orderData);
          updateData(orderData);
        }
      }
    } catch (Throwable e) {
      Log.e("widget_order", "updateRemoteData error=" + e);
    }
  }

  /**
   * Picks a layout: not logged in shows the clickable image; logged in with orders shows the
   * pager, indicator and badges; logged in without orders shows the empty layout with both badges
   * hidden.
   */
  public void updateData(WidgetOrderData widgetOrderData) {
    Log.e("widget_order", "updateDataImpl: start");
    // Rebuilds the pager and indicator first, so the addView calls below always add views that
    // have no parent yet.
    initView(mContext);
    if (widgetOrderData != null) {
      if (widgetOrderData.getExt() != null) {
        if (!widgetOrderData.getExt().isLogin()) {
          llOrderDetail.setVisibility(GONE);
          mIvNormal.setVisibility(VISIBLE);
          // The listener captures this data object, so a tap opens its deep link even after later
          // updates.
          mIvNormal.setOnClickListener(v -> UrlOpener.openUrl(mContext, widgetOrderData.getDeepLink()));
          isTouchDispatch = true;
          Log.e("widget_order", "updateDataImpl finish not login");
          return;
        } else {
          mIvNormal.setVisibility(GONE);
          llOrderDetail.setVisibility(VISIBLE);
          setListener(widgetOrderData);
          if (widgetOrderData.getExt().getOrderList() != null
              && widgetOrderData.getExt().getOrderList().size() != 0) {
            // Clearing first keeps repeated updates from stacking old pagers and indicators in the
            // slide area.
            mSlideView.removeAllViews();
            mSlideView.addView(mViewPager);
            mSlideView.addView(mIndicator);
            mViewPager.updateData(widgetOrderData);
            isTouchDispatch = false;
            if (mViewPager.getAdapter() != null) {
              // The indicator gets as many dots as the adapter has pages, once the pager has been
              // filled.
              mIndicator.setCount(mViewPager.getAdapter().getCount());
            }
          } else {
            mSlideView.removeAllViews();
            View view = LayoutInflater.from(mContext)
                .inflate(R.layout.widget_vivo_order_empty, null, false);
            mSlideView.addView(view);
            mTvWaitSendCount.setVisibility(GONE);
            mTvWaitConfirmCount.setVisibility(GONE);
            Log.e("widget_order", "updateDataImpl finish getOrderList is null");
            isTouchDispatch = true;
            return;
          }
          WidgetOrderData.OrderExtData extData = widgetOrderData.getExt();
          if (extData == null) {
            Log.e("widget_order", "updateDataImpl finish extData is null");
            return;
          }
          // Unboxes the count: for example 3 shows a badge reading "3", 0 hides it, and null
          // throws NullPointerException.
          if (extData.getWaitSendCount() == 0) {
            mTvWaitSendCount.setVisibility(GONE);
          } else {
            mTvWaitSendCount.setVisibility(VISIBLE);
            mTvWaitSendCount.setText(String.valueOf(extData.getWaitSendCount()));
          }
          if (extData.getWaitConfirmCount() == 0) {
            mTvWaitConfirmCount.setVisibility(GONE);
          } else {
            mTvWaitConfirmCount.setVisibility(VISIBLE);
            mTvWaitConfirmCount.setText(String.valueOf(extData.getWaitConfirmCount()));
          }
          Log.e("widget_order", "updateDataImpl: stop");
        }
      }
    }
  }

  /**
   * Each lambda reads its link from the given data at tap time. Calling this again on the next
   * update replaces the listeners.
   */
  private void setListener(WidgetOrderData widgetOrderData) {
    mRlWaitSend.setOnClickListener(
        v -> UrlOpener.openUrl(mContext, widgetOrderData.getExt().getWaitSendLink()));
    mRlWaitConfirm.setOnClickListener(
        v -> UrlOpener.openUrl(mContext, widgetOrderData.getExt().getWaitConfirmLink()));
    mRlOrderTotal.setOnClickListener(
        v -> UrlOpener.openUrl(mContext, widgetOrderData.getDeepLink()));
    mSlideView.setOnClickListener(
        v -> UrlOpener.openUrl(mContext, widgetOrderData.getDeepLink()));
  }

  /**
   * The dormant flag is true after markDormant and false after activation. Passing the current
   * value returns early without rescanning.
   */
  private void updateDormant(boolean dormant) {
    if (mWidgetViewStatus.dormant == dormant) {
      return;
    }
    // The flag is set before the scan, so this view's own new state counts toward the result.
    mWidgetViewStatus.dormant = dormant;
    WidgetServiceManager widgetServiceManager = WidgetServiceManager.getInstance(mContext);
    try {
      // Stop the keep-alive service only once every attached widget is dormant
      boolean isAllDormant = true;
      // A null or empty list leaves isAllDormant true, so the keep-alive service is stopped in
      // that case as well.
      if (widgetServiceManager.widgetViewStatuses != null
          && !widgetServiceManager.widgetViewStatuses.isEmpty()) {
        for (WidgetViewStatusProvider provider : widgetServiceManager.widgetViewStatuses) {
          if (!provider.getWidgetViewStatus().dormant) {
            isAllDormant = false;
            break;
          }
        }
      }
      Log.d("widget_order_mangager", "onDormantChange isAllDormant = " + isAllDormant);
      if (isAllDormant) {
        widgetServiceManager.stopKeepAliveService();
      }
    } catch (Throwable th) {
      Log.e("widget_order", "onDormantChange error:" + th);
    }
  }

  /**
   * Inner, not static, so it can reach the outer view's updateDormant through markDormant.
   */
  final class DormantHandler extends Handler {

    public DormantHandler(Looper looper) {
      super(looper);
    }

    @Override
    public final void handleMessage(Message message) {
      super.handleMessage(message);
      // A null message is ignored, so nothing below runs for it.
      if (message == null) {
        return;
      }
      Log.e("widget_order", "handleMessage msg.what=" + message.what);
      // The work moves to the pool, so updateDormant never runs on the main thread.
      if (message.what == MSG_BE_DORMANT) {
        ThreadPool.getExecutor().execute(() -> {
          markDormant();
        });
      }
    }

    private void markDormant() {
      updateDormant(true);
    }
  }
}
