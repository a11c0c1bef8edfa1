package com.ralrelio.football.view;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Implementations decide, for each touch, whether a child view handles it or it drives
 * swipe-to-close.
 */
public interface SwipeFinishTouchCheckAction {
    
    /**
     * 判断是滚动关闭还是执行Child的操作
     * @param mRect   
     * @param bodyPoint   当前坐标
     * @return true 在child中断 返回true
     */
    boolean inChild(Rect mRect, Point bodyPoint);
    
    /**
     * 使用滚动关闭时的判断方式，返回true表示由SwipeFinish滚动关闭，false表示由Child处理
     * @return
     */
    boolean onScrollToClose();
}
