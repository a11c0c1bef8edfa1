/*
 * An ImageView that measures normally and then forces its height to equal its measured width.
 */
package com.ralrelio.football.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 正方形图片：高度等于宽度
 */
public class SquareImage extends ImageView {

    public SquareImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height spec is ignored, so a view 120 px wide is also 120 px tall.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
