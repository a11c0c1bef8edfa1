package com.ralrelio.football.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * View-based wheel adapter: each item is returned as a View, and convertView lets earlier Views be
 * reused.
 */
public interface WheelViewAdapter {
    /**
     * 获得条目数量
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * 将index对应的View返回
     * @param index 条目位置
     * @param convertView 可利用的缓存View
     * @param parent 
     * @return 对应位置的View, 不能为Null
     */
    public View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * 将一个不与任何真实数据关联的空项返回，将用此View填充无数据的位置
     * 
     * @param convertView 可利用的缓存View
     * @param parent 
     * @return 一个空项的View
     */
    public View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * 注册一个DataSetObserver去监听数据变化
     * @param observer {@link DataSetObserver}
     */
    public void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Pass the same observer instance that was registered, so it stops receiving data change
     * notifications.
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
