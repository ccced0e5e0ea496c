/*
 * Draws a row of page dots, placed at the bottom center of a FrameLayout parent, with the dot at
 * mCurrentPos in the select color. setCount only stores the value, so the new size and dot count
 * appear at the next measure and draw. With a count of one or less, the view draws nothing and
 * keeps the default size from super.onMeasure.
 */
package com.taobao.widgetvivo.remoteview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.taobao.widgetvivo.R;

public class WidgetPagerIndicator extends View {

    private Paint mPaint;
    
    /**
     * Index of the highlighted dot. A value outside 0..mCount-1 highlights none.
     */
    private int mCurrentPos;
    
    private int mCount = 0;

    
    private int mSelectColor;
    
    private int mNormalColor;
    
    private int mCircleRadius;
    
    private int mIndicatorSpace;
    
    public WidgetPagerIndicator(Context context) {
        this(context,null);
    }

    public WidgetPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public WidgetPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        initPaint(context);
    }
    
    /**
     * Colors and sizes come from resources once, at construction.
     */
    private void initPaint(Context context){
        mSelectColor = ContextCompat.getColor(context, R.color.order_indicator_select);
        mNormalColor = ContextCompat.getColor(context, R.color.order_indicator_normal);
        mCircleRadius = getResources().getDimensionPixelOffset(R.dimen.widget_Indicator_radio);
        mIndicatorSpace = getResources().getDimensionPixelOffset(R.dimen.widget_Indicator_radio_space);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // Setting the layout params here assumes a FrameLayout parent: bottom-centered, with a
        // resource-defined bottom margin.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.widget_Indicator_bottom_margin);
        setLayoutParams(layoutParams);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount <= 1){
            return;
        }
        int cx = 0;
        int cy = mCircleRadius;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(mCurrentPos == i?mSelectColor:mNormalColor);
            // Dot i is centered at radius + (2 * radius + space) * i. With radius 4 and space 6,
            // the centers fall at 4, 18 and 32.
            canvas.drawCircle(cx + mCircleRadius + (mCircleRadius*2 + mIndicatorSpace) *i, cy, mCircleRadius, mPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mCount<= 1) {
            return;
        }
        // With three dots, radius 4 and space 6, the width is 3 * 8 + 2 * 6 = 36, which ends
        // exactly at the last dot's edge (32 + 4). The height is 8.
        int width = mCount * mCircleRadius * 2 + (mCount -1) * mIndicatorSpace;
        int height = mCircleRadius * 2;
        setMeasuredDimension(width,height);
    }

    public void setCount(int count) {
        mCount = count;
    }
    
    public void setCurrentPos(int pos) {
        mCurrentPos = pos;
        // Only a redraw is needed here, since changing the position does not change the size.
        invalidate();
    }
}
