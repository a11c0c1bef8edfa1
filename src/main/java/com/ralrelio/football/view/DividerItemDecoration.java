/*
 * Reserves a gap of size pixels after every item, below it when orientation is 0 and to its right
 * otherwise, and fills each gap with a solid rectangle in the given colour. getItemOffsets makes
 * the room and onDraw paints into it, so both use the same orientation test and the same size.
 */
package com.ralrelio.football.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 分割线：orientation 为 0 时画在行与行之间（横线），否则画在列与列之间（竖线）。
 * size 为像素宽度，color 为颜色值。
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int size;
    private final Paint paint = new Paint();

    public DividerItemDecoration(Context context, int orientation, int size, int color) {
        this.orientation = orientation;
        this.size = size;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == 0) {
            // Every child gets this gap, the last item included, so a divider also follows the
            // final row.
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == 0) {
                // Adding the bottom margin starts the bar just past the item's margin box. Adding
                // translationY keeps the divider with its item while the item is animated.
                float top = child.getBottom() + lp.bottomMargin + child.getTranslationY();
                // Horizontal bars span the parent's width inside its left and right padding.
                // Vertical bars likewise span its height inside its top and bottom padding.
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            } else {
                float left = child.getRight() + lp.rightMargin + child.getTranslationX();
                c.drawRect(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
