/*
 * Pager adapter for fixed intro pages, each a full-size TextView with a solid background and one
 * line of text; the page count follows COLORS, and TEXTS is read at the same index, so it needs at
 * least as many entries.
 */
package com.ralrelio.football.adapter;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 引导页：每页一块纯色背景加一句说明
 */
public class SamplePagerAdapter extends PagerAdapter {
    private static final int[] COLORS = {0xFF2E7D32, 0xFF1565C0, 0xFFEF6C00};
    private static final String[] TEXTS = {"约球：随时随地找到对手", "球队：组建和管理你的球队", "球场：查找球场，在线订场"};

    @Override
    public int getCount() {
        return COLORS.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is built on each instantiation and returned as the page key, which is why
        // isViewFromObject compares identity and destroyItem can remove the key itself.
        TextView page = new TextView(container.getContext());
        page.setBackgroundColor(COLORS[position]);
        page.setGravity(Gravity.CENTER);
        page.setTextColor(Color.WHITE);
        page.setTextSize(22);
        page.setText(TEXTS[position]);
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
