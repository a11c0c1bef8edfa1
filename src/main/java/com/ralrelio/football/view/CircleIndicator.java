/*
 * Draws one dot per page of an attached ViewPager, highlighting the selected page, and tells a
 * listener on each selection whether it is the last page. setViewPager registers as page-change
 * listener, requests a new size and reports the current page at once, so the listener must be set
 * first to hear that initial call.
 */
package com.ralrelio.football.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager 的圆点指示器，翻到最后一页时通知 OnIsLastListener
 */
public class CircleIndicator extends View implements ViewPager.OnPageChangeListener {

    public interface OnIsLastListener {
        void IsLast(boolean isLast);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private OnIsLastListener onIsLastListener;
    private int current;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A dot radius of 4 dp in pixels; each dot slot is four radii, two diameters, wide.
        radius = 4 * getResources().getDisplayMetrics().density;
    }

    public void setOnIsLastListener(OnIsLastListener listener) {
        onIsLastListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        requestLayout();
        onPageSelected(viewPager.getCurrentItem());
    }

    private int getCount() {
        // With no pager or no adapter the count is 0, so nothing is drawn and the desired width is
        // 0.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired size is count times two diameters wide and two diameters high; e.g. 3 pages
        // at density 2 ask for 96 by 32 pixels.
        setMeasuredDimension(resolveSize((int) (radius * 4 * getCount()), widthMeasureSpec),
                resolveSize((int) (radius * 4), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        // 圆点间距为两个直径，整组居中
        float x = (getWidth() - radius * 4 * (count - 1)) / 2f;
        // e.g. width 96, radius 8 and 3 dots: x starts at (96 - 64) / 2 = 16, giving centers at
        // 16, 48 and 80.
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? 0xFFFF8C00 : 0xFFBBBBBB);
            canvas.drawCircle(x + i * radius * 4, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        invalidate();
        if (onIsLastListener != null) {
            // With zero pages getCount() - 1 is -1, so no position counts as last; a one-page
            // pager reports last at position 0.
            onIsLastListener.IsLast(position == getCount() - 1);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
