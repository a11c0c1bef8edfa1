/*
 * Adds touch-down, scroll and start-scroll callbacks to the swipe-to-finish touch checks.
 */
package com.ralrelio.football.view;

/**
 * 
 * 滑动返回执行的相关操作
 *
 */
public interface SwipeFinishAction extends SwipeFinishTouchCheckAction {
    
    void onTouchDown();
    
    void onScroll();
    
    void startScroll(int startX, int startY, boolean runEvent);
}
