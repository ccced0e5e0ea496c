/*
 * Renders one order card. After inflation it resolves its child views, and updateData fills them
 * from a single order record, decodes its image bytes and wires the click handlers. Tapping the
 * card opens the order's detail link. The scan icon is shown only for the SHOW_SCAN_STATE state
 * and opens the supplied scanLink.
 */
package com.taobao.widgetvivo.remoteview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.widgetvivo.R;
import com.taobao.widgetvivo.data.WidgetOrderData;
import com.taobao.widgetvivo.util.UrlOpener;

public class WidgetOrderListItemView extends RelativeLayout {

    private TextView mTvOrderState;
    private ImageView mIvOrderImg;
    private TextView mTvOrderDesc;
    private TextView mTvOrderTime;
    private ImageView mIvOrderScan;
    private Context mContext;
    /**
     * Compared with the order state by exact equals, so any other text hides the scan icon.
     */
    private static final String SHOW_SCAN_STATE = "待取件";

    public WidgetOrderListItemView(Context context) {
        this(context, null);
    }

    public WidgetOrderListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetOrderListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor chains here. mContext is kept for the click handlers that
     * updateData installs.
     */
    public WidgetOrderListItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Log.e("widget_order", "WidgetOrderListItemView: " +(context.getApplicationContext()==null));
        mContext = context;

    }

    /**
     * The child views exist only after inflation, so this runs from onFinishInflate. Calling
     * updateData earlier would find these fields null.
     */
    public void initView(){
        mTvOrderState = findViewById(R.id.tv_order_state);
        mIvOrderImg = findViewById(R.id.iv_order_img);
        mTvOrderDesc = findViewById(R.id.tv_order_desc);
        mTvOrderTime = findViewById(R.id.tv_order_time);
        mIvOrderScan = findViewById(R.id.iv_order_scan);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    /**
     * Click handlers use mContext from the constructor rather than the context argument.
     */
    public void updateData(Context context,final WidgetOrderData.OrderExtData.OrderListData data,String scanLink) {
        mTvOrderState.setText(data.getOrderState());
        mTvOrderDesc.setText(data.getOrderDesc());
        mTvOrderTime.setText(data.getOrderTime());
        // With null or empty bytes, the image view keeps what the layout gave it. decodeByteArray
        // returns null for undecodable bytes, which clears the image.
        if (data.getBitmap() != null && data.getBitmap().length > 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data.getBitmap(), 0, data.getBitmap().length);
            Log.e("WidgetOrderListItemView.updateData", "WidgetOrderListItemView: " +(context==null)+" "+(context.getApplicationContext()==null));
            mIvOrderImg.setImageBitmap(bitmap);
        }
        // The listener captures this call's data and replaces any listener from an earlier call.
        setOnClickListener(v -> UrlOpener.openUrl(mContext,data.getOrderDetailLink()));
        if (SHOW_SCAN_STATE.equals(data.getOrderState())){
            mIvOrderScan.setVisibility(VISIBLE);
        }else {
            mIvOrderScan.setVisibility(GONE);
        }
        // Attached even when the icon is GONE, which is harmless because a GONE view receives no
        // clicks.
        mIvOrderScan.setOnClickListener(v -> UrlOpener.openUrl(mContext,scanLink));
    }

}
