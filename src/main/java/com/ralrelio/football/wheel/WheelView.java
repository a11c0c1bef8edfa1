/*
 * A vertical picker that shows visibleItems rows centred on currentItem and tracks how far the
 * rows are dragged from centre in scrollingOffset. GestureDetector turns drags into doScroll steps
 * and flings into a Scroller run driven by the animator Runnable. Once motion stops, justify
 * animates to the nearest row. doScroll moves currentItem a whole row each time the offset passes
 * an item height, and changeItem notifies the change listeners. Drawing rebuilds an off-window
 * LinearLayout of nearby rows, translates it so the current row sits centred, and draws two lines
 * framing that row.
 */
package com.ralrelio.football.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：拖动或快速滑动切换当前项，停下后对齐到最近的一项；点击某项时通知点击监听。
 * 条目视图由 {@link WheelViewAdapter} 提供，数据变化通过其 DataSetObserver 得知。
 */
public class WheelView extends View {

    private WheelViewAdapter viewAdapter;
    /**
     * The number of rows in the measured height; it also sets how many rows buildItems lays out.
     */
    private int visibleItems = 5;
    private int currentItem;
    private boolean cyclic;
    /**
     * Starts at 1 so the divisions in doScroll and tap handling are defined before the first
     * measure.
     */
    private int itemHeight = 1;
    /** 当前项相对居中位置的偏移(px)，向下为正 */
    private int scrollingOffset;
    /**
     * isScrolling pairs each started callback with one finished callback. justifying is true only
     * while the alignment animation runs.
     */
    private boolean isScrolling, justifying;

    /** 可见范围内的条目视图，从 firstItem 开始依次排列 */
    private final LinearLayout itemsLayout;
    /**
     * MIN_VALUE never equals currentItem − half, so the first draw always builds the rows.
     */
    private int firstItem = Integer.MIN_VALUE;
    private boolean itemsDirty = true;
    /**
     * Views currently filled with real items, handed back to the adapter for reuse on the next
     * rebuild.
     */
    private final List<View> itemViews = new ArrayList<View>();

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    /**
     * The Scroller reports an absolute Y starting at 0; the animator turns it into per-frame
     * deltas.
     */
    private int lastScrollY;
    private final Paint linePaint = new Paint();

    /**
     * Both callbacks lead to dataChanged, so any adapter notification re-clamps and rebuilds.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged();
        }

        @Override
        public void onInvalidated() {
            dataChanged();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops any fling or alignment, so the wheel stays where the finger caught
                // it.
                scroller.forceFinished(true);
                removeCallbacks(animator);
                justifying = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is previous minus current, so it is negated: a finger moving down
                // gives a positive delta and brings earlier rows to centre.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                int count = getItemsCount();
                // Limits the fling so it cannot travel past the first or last row. With
                // currentItem 3, 10 items and itemHeight 40, the range is −240 to 120.
                int min = cyclic ? -Integer.MAX_VALUE : -(count - 1 - currentItem) * itemHeight;
                int max = cyclic ? Integer.MAX_VALUE : currentItem * itemHeight;
                lastScrollY = 0;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, min, max);
                postOnAnimation(animator);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Converts the tap to rows from centre. With height 200, itemHeight 40, offset 0
                // and a tap at y 30: (30 − 100) / 40 = −1.75, which rounds to −2.
                int index = currentItem + Math.round((e.getY() - getHeight() / 2f - scrollingOffset) / itemHeight);
                int count = getItemsCount();
                if (cyclic) {
                    // Wraps into range in both directions; −1 with 10 items becomes 9.
                    index = (index % count + count) % count;
                }
                if (index >= 0 && index < count) {
                    for (OnWheelClickedListener l : clickingListeners) {
                        l.onItemClicked(WheelView.this, index);
                    }
                }
                // Returning false leaves the tap unconsumed; clicking listeners decide whether to
                // move to the tapped row.
                return false;
            }
        });
        linePaint.setColor(Color.parseColor("#FF8800"));
        linePaint.setStrokeWidth(2);
    }

    /** 滚动动画：先惯性滑动，结束后对齐到最近一项 */
    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            // Applies only the change since the previous frame, so doScroll gets steady
            // increments.
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            // Motion continues until the scroller finishes. A finished alignment ends the scroll;
            // a finished fling starts an alignment.
            if (more && !scroller.isFinished()) {
                postOnAnimation(this);
            } else if (justifying) {
                justifying = false;
                finishScrolling();
            } else {
                justify();
            }
        }
    };

    public void setViewAdapter(WheelViewAdapter adapter) {
        // Moves the observer from the old adapter to the new one, so only the current adapter can
        // trigger rebuilds.
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        dataChanged();
    }

    public void setVisibleItems(int count) {
        // Changes the view's height, so a new layout pass is requested.
        visibleItems = count;
        itemsDirty = true;
        requestLayout();
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        itemsDirty = true;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** 直接跳到 index 项（停止正在进行的滚动） */
    public void setCurrentItem(int index) {
        // Has no effect with no items, since changeItem needs a non-zero count.
        if (getItemsCount() == 0) {
            return;
        }
        scroller.forceFinished(true);
        removeCallbacks(animator);
        justifying = false;
        // Any partial drag is dropped, so the target row lands exactly centred.
        scrollingOffset = 0;
        changeItem(index);
        finishScrolling();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /** 数据变化后把当前项限制在新的范围内 */
    private void dataChanged() {
        // For example, shrinking from 31 items to 30 while on index 30 moves to 29 and fires the
        // change listeners.
        int count = getItemsCount();
        itemsDirty = true;
        if (count > 0 && currentItem >= count) {
            scrollingOffset = 0;
            changeItem(count - 1);
        }
        requestLayout();
        invalidate();
    }

    private void changeItem(int index) {
        int count = getItemsCount();
        // Cyclic wheels wrap the index into range, and others clamp it to 0 to count − 1.
        index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
        // Listeners fire only on a real change, so repeated calls with the same index stay silent.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            itemsDirty = true;
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    private void startScrolling() {
        if (!isScrolling) {
            isScrolling = true;
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (isScrolling) {
            isScrolling = false;
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    private void doScroll(int delta) {
        // An empty wheel ignores drags.
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        scrollingOffset += delta;
        // Integer division truncates toward zero, so offset keeps the sign of scrollingOffset and
        // stays under one row. With itemHeight 40, currentItem 5 and a total offset of 90: steps
        // 2, pos 3, offset 10.
        int steps = scrollingOffset / itemHeight;
        int pos = currentItem - steps;
        int offset = scrollingOffset - steps * itemHeight;
        // Non-cyclic wheels stop at the ends: a pull past the first row or past the last row is
        // cut to that row with zero offset.
        if (!cyclic) {
            // 第一项之前、最后一项之后不能再拖
            if (pos <= 0 && (pos < 0 || offset > 0)) {
                pos = 0;
                offset = 0;
            }
            if (pos >= count - 1 && (pos > count - 1 || offset < 0)) {
                pos = count - 1;
                offset = 0;
            }
        }
        changeItem(pos);
        scrollingOffset = offset;
        invalidate();
    }

    /** 滚动停下后对齐到最近一项 */
    private void justify() {
        // Rounds to the nearest row. With itemHeight 40, an offset of 25 scrolls +15 onto the
        // previous row, and an offset of 10 scrolls −10 back. A neighbour is only used if one
        // exists.
        int count = getItemsCount();
        int distance = -scrollingOffset;
        if (scrollingOffset > itemHeight / 2 && (cyclic || currentItem > 0)) {
            distance = itemHeight - scrollingOffset;
        } else if (scrollingOffset < -itemHeight / 2 && (cyclic || currentItem < count - 1)) {
            distance = -itemHeight - scrollingOffset;
        }
        if (distance == 0) {
            finishScrolling();
            return;
        }
        lastScrollY = 0;
        justifying = true;
        // The alignment runs for 300 ms through the same animator as a fling.
        scroller.startScroll(0, 0, 0, distance, 300);
        postOnAnimation(animator);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled or empty wheels still consume touches but do nothing with them.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Stops a scrolling parent from taking over the gesture once it starts on the wheel.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // Aligns after a plain drag. After a fling the scroller is still running, and the animator
        // aligns when it ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row size is measured from the first item, or from a blank item when there is no
        // data.
        View sample = getItemsCount() > 0 ? viewAdapter.getItem(0, null, itemsLayout)
                : viewAdapter != null ? viewAdapter.getEmptyItem(null, itemsLayout) : null;
        int width = 0;
        if (sample != null) {
            sample.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            sample.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Kept at least 1 so the divisions elsewhere stay defined.
            itemHeight = Math.max(1, sample.getMeasuredHeight());
            width = sample.getMeasuredWidth();
        }
        // The preferred height is exactly visibleItems rows, for example 5 × 40 = 200, unless the
        // parent's spec overrides it.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
        itemsDirty = true;
    }

    /** 重新摆放可见范围内（含上下各一项余量）的条目视图 */
    private void buildItems() {
        // Builds one spare row beyond each visible edge: with 5 visible rows, half is 3 and rows
        // currentItem − 3 to currentItem + 3 are built.
        int half = visibleItems / 2 + 1;
        // Nothing is rebuilt unless marked dirty or the current item moved.
        if (!itemsDirty && firstItem == currentItem - half) {
            return;
        }
        firstItem = currentItem - half;
        itemsDirty = false;
        // Existing item views are reused in order before any new ones are made.
        List<View> cache = new ArrayList<View>(itemViews);
        itemViews.clear();
        itemsLayout.removeAllViews();
        int count = getItemsCount();
        for (int i = firstItem; i <= currentItem + half; i++) {
            int index = cyclic ? (i % count + count) % count : i;
            View view;
            if (index >= 0 && index < count) {
                view = viewAdapter.getItem(index, cache.isEmpty() ? null : cache.remove(0), itemsLayout);
                itemViews.add(view);
            } else {
                // Positions past the ends of a non-cyclic wheel get blank rows, which keeps the
                // offsets in onDraw correct.
                view = viewAdapter.getEmptyItem(null, itemsLayout);
            }
            itemsLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        }
        // itemsLayout is never added to a parent, so it is measured and laid out by hand to this
        // view's width.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getItemsCount() > 0) {
            buildItems();
            canvas.save();
            canvas.clipRect(0, 0, getWidth(), getHeight());
            // Shifts the rows so currentItem is centred. With height 200, itemHeight 40, half 3
            // and offset 0, the translation is 80 − 120 = −40, which puts the current row at y 80.
            canvas.translate(0, (getHeight() - itemHeight) / 2 + scrollingOffset
                    - (currentItem - firstItem) * itemHeight);
            itemsLayout.draw(canvas);
            canvas.restore();
        }
        // 选中框
        int top = (getHeight() - itemHeight) / 2;
        // The two lines mark the top and bottom edges of the centre row.
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }
}
