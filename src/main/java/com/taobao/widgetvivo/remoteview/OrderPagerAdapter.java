/*
 * Supplies the pages of an order carousel to a ViewPager and also animates them during swipes. The
 * owning pager writes orderList, deepLink and scanLink straight into the package-visible fields
 * and then calls notifyDataSetChanged. getCount derives the page count from the list.
 * instantiateItem inflates an order card for each index except the last, which becomes a "more"
 * page that opens deepLink. transformPage shrinks and fades pages as they move away from the
 * center.
 */
package com.taobao.widgetvivo.remoteview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.taobao.widgetvivo.R;
import com.taobao.widgetvivo.data.WidgetOrderData;
import com.taobao.widgetvivo.util.UrlOpener;

import java.util.List;

/**
 * ViewPager适配器
 */
public final class OrderPagerAdapter extends PagerAdapter implements ViewPager.PageTransformer {

    private Context context;

    /**
     * Null until the pager's first update, and while null getCount reports zero pages.
     */
    List<WidgetOrderData.OrderExtData.OrderListData> orderList;
    String deepLink;
    String scanLink;

    public OrderPagerAdapter(Context context){
        this.context = context;
    }

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();


        // position is the page's offset from the current page: 0 is centered, and -1 or 1 is one
        // full page to either side.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);

        }  else if (position <= 1) { // [-1,1]

            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(0.85f, 1 - Math.abs(position));
            // For example, position 0.1 gives scaleFactor 0.9, so each margin is 5% of the page
            // size. From an offset of 0.15 outward, the scale stays at 0.85 and the margins at
            // 7.5%.
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            // Left-side pages move right and right-side pages move left, pulling shrunken
            // neighbours back toward the center page.
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            // Scale the page down (between 0.85 and 1)
            view.setScaleX(scaleFactor);
            // The alpha below maps scaleFactor 0.85..1 linearly onto 0.5..1. For example, scale
            // 0.9 gives 0.5 + 0.05 / 0.15 * 0.5 ≈ 0.667.
            view.setScaleY(scaleFactor);

            // Fade the page relative to its size.
            view.setAlpha(0.5f +(scaleFactor - 0.85f) / (1 - 0.85f) * (1 - 0.5f));



        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);

        }
    }
    @Override public int getCount() {
        if (orderList != null){
            int size = orderList.size();
            // One extra slot is added for the trailing "more" page, capped at four pages. Two
            // orders give 3 pages, five orders give 4 (three orders plus "more"), and an empty
            // list gives only the "more" page.
            return size < 4 ? size + 1 : 4;
        }
        return 0;
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // The cast requires the root of the widget_vivo_order_list layout to be a
        // WidgetOrderListItemView.
        WidgetOrderListItemView mainView = (WidgetOrderListItemView)inflater.inflate(R.layout.widget_vivo_order_list, container, false);
        // Because the count is at most size + 1, every earlier position is a valid orderList
        // index.
        if (position == getCount() - 1) {
            View moreView = inflater.inflate(R.layout.widget_vivo_order_more, container, false);
            // The handler reads deepLink at click time, so a later update changes where an
            // existing "more" page leads.
            moreView.setOnClickListener(this::openDeepLink);
            container.addView(moreView);
            return moreView;
        }
        mainView.updateData(context,orderList.get(position),scanLink);
        container.addView(mainView);
        return mainView;
    }

    private void openDeepLink(View v){
        UrlOpener.openUrl(context,deepLink);
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    /**
     * A page's key object is the view that instantiateItem added, so identity comparison is
     * enough.
     */
    @Override public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
