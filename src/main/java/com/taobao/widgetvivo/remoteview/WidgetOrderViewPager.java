/*
 * A ViewPager that can be inflated inside RemoteViews and owns one OrderPagerAdapter, which serves
 * as both its adapter and its page transformer. updateData ignores repeated data; otherwise it
 * copies the order list and both links into the adapter and asks it to rebuild its pages.
 */
package com.taobao.widgetvivo.remoteview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.viewpager.widget.ViewPager;

import com.taobao.widgetvivo.data.WidgetOrderData;

import java.util.Objects;

@RemoteViews.RemoteView
public class WidgetOrderViewPager extends ViewPager {
    private OrderPagerAdapter mPageAdapter;
    private WidgetOrderData cacheData;
    public WidgetOrderViewPager(Context context) {
        this(context,null);
    }

    public WidgetOrderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context) {
        
        mPageAdapter = new OrderPagerAdapter(context);
        setAdapter(mPageAdapter);
        // false keeps the normal drawing order, and transformPage on the adapter animates each
        // page.
        setPageTransformer(false,mPageAdapter);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int value) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int value) {

            }
        });

    }
    
    public void updateData(WidgetOrderData currentData) {
        if (currentData == null) return;
        // Data is skipped only when it equals the cached data and its ext part is also equal, so
        // an unchanged payload causes no page rebuild.
        if (cacheData != null && currentData.equals(cacheData)
                && Objects.equals(cacheData.getExt(),currentData.getExt())){
            Log.e("widget_order", "currentData equals lastData");
            return;
        }
        cacheData = currentData;

        // getExt() must be non-null here, because it is dereferenced twice without a check.
        mPageAdapter.orderList = currentData.getExt().getOrderList();
        mPageAdapter.deepLink = currentData.getDeepLink();
        mPageAdapter.scanLink = currentData.getExt().getScanLink();
        mPageAdapter.notifyDataSetChanged();
    }
}
