/*
 * Lets the user drag the whole window right to close the activity. dispatchTouchEvent decides once
 * per gesture, after the finger moves past the touch slop, whether the gesture closes the page or
 * belongs to the content; the SwipeFinishAction methods (onTouchDown, onScroll, startScroll,
 * inChild, onScrollToClose) are overridable points in that flow.
 */
package com.ralrelio.football;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.ralrelio.football.view.SwipeFinishAction;

/**
 * 右滑关闭页面的基类；能横向滚动的子 View 自己处理触摸
 */
public class BaseSwipeFinishActivity extends BaseActivity implements SwipeFinishAction {
    private float downX, downY;
    /** 0 未判断，1 右滑关闭，2 交给子 View **/
    private int touchMode;
    private final Rect mRect = new Rect();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View decor = getWindow().getDecorView();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                // Each gesture starts undecided.
                touchMode = 0;
                onTouchDown();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                int slop = ViewConfiguration.get(this).getScaledTouchSlop();
                // Decided only once per gesture: with a slop of 16px, dx=30 and dy=10 choose close
                // mode; dx=30 and dy=40, or dx=-30, hand the gesture to the content, as does a
                // horizontally scrollable child under the down point.
                if (touchMode == 0 && (Math.abs(dx) > slop || Math.abs(dy) > slop)) {
                    touchMode = dx > 0 && dx > Math.abs(dy) && onScrollToClose()
                            && !inChild(mRect, new Point((int) downX, (int) downY)) ? 1 : 2;
                    if (touchMode == 1) {
                        // Children already received the earlier events, so they get a cancel
                        // before the activity takes over; it goes through super so it bypasses
                        // this logic.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (touchMode == 1) {
                    // Dragging back left of the start point clamps to 0; the event is consumed so
                    // the content never sees it.
                    decor.setTranslationX(Math.max(0, dx));
                    onScroll();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchMode == 1) {
                    // Release past a third of the width finishes the activity: on a 1080px wide
                    // window the threshold is 360px.
                    startScroll((int) decor.getTranslationX(), 0, decor.getTranslationX() > decor.getWidth() / 3);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onTouchDown() {
    }

    @Override
    public void onScroll() {
    }

    /** 松手：超过三分之一宽度关闭页面，否则复位 **/
    @Override
    public void startScroll(int startX, int startY, boolean runEvent) {
        // Without runEvent the window snaps back to 0 at once, with no animation.
        if (runEvent) {
            finish();
        } else {
            getWindow().getDecorView().setTranslationX(0);
        }
    }

    /** 触点下有能向右滚动（内容在左侧）的子 View 时由它处理 **/
    @Override
    public boolean inChild(Rect rect, Point point) {
        // The search starts at the decor view, so any view in the window can claim the gesture.
        return canScrollRight(getWindow().getDecorView(), rect, point);
    }

    private boolean canScrollRight(View view, Rect rect, Point point) {
        // mRect is scratch output for getGlobalVisibleRect; hidden views and views not under the
        // point are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(rect) || !rect.contains(point.x, point.y)) {
            return false;
        }
        // Direction -1 asks whether the view can scroll toward its start, that is, content hidden
        // on the left that a rightward drag would reveal.
        if (view.canScrollHorizontally(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollRight(group.getChildAt(i), rect, point)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onScrollToClose() {
        // Subclasses return false to turn swipe closing off.
        return true;
    }
}
