/*
 * A horizontal progress bar that draws the normal bar first and then writes the percentage of
 * progress to max, centred over it.
 */
package com.ralrelio.football.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 水平进度条，中间显示百分比
 */
public class MyProgressBar extends ProgressBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        // The size is 12 scaled pixels, so the label follows the user's font size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The multiplication is done as long so progress × 100 cannot overflow. For example, 37 of
        // 50 shows "74%", and a max of 0 shows "0%".
        String text = (getMax() > 0 ? getProgress() * 100L / getMax() : 0) + "%";
        // ascent is negative, so this baseline centres the glyphs vertically in the view.
        canvas.drawText(text, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
