/*
 * Supplies one single-line, centred TextView per string to a WheelView. It keeps its own copy of
 * the strings. setItems replaces them and notifies registered observers, which is how a WheelView
 * learns to re-clamp and rebuild.
 */
package com.ralrelio.football.wheel;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字滚轮的适配器，每项一行文字；setItems 换数据后通知滚轮。
 */
public class ArrayWheelAdapter implements WheelViewAdapter {

    private final Context context;
    /**
     * The constructor copies the caller's list, so later changes to that list show only after
     * setItems.
     */
    private final List<String> items = new ArrayList<String>();
    private final DataSetObservable observable = new DataSetObservable();

    public ArrayWheelAdapter(Context context, List<String> items) {
        this.context = context;
        this.items.addAll(items);
    }

    /**
     * notifyChanged reaches WheelView.dataChanged, which pulls the current item back inside the
     * new count.
     */
    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        observable.notifyChanged();
    }

    public String getText(int index) {
        // Returns null outside the range instead of throwing.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Gets its styling from getEmptyItem, then sets the text; index must be within 0 to count
        // − 1.
        TextView view = (TextView) getEmptyItem(convertView, parent);
        view.setText(items.get(index));
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        float dp = context.getResources().getDisplayMetrics().density;
        // 各列行高一致，中文与数字的行才能对齐
        view.setHeight((int) (40 * dp));
        // The size and padding are given in dp, so rows are 40 dp tall on every screen density.
        view.setPadding((int) (8 * dp), 0, (int) (8 * dp), 0);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setTextColor(Color.parseColor("#333333"));
        view.setGravity(Gravity.CENTER);
        // 不用 setSingleLine：条目不挂在窗口上，横向滚动的居中文字会画到可见区外
        view.setMaxLines(1);
        view.setEllipsize(TextUtils.TruncateAt.END);
        // Clears any text left on a reused view, so blank filler rows stay empty.
        view.setText("");
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
