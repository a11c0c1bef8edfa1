/*
 * Wraps each adapter row in a MenuLayout that lays the row content at full width and puts a strip
 * of menu buttons off-screen to the right, revealed by scrolling the row sideways. onTouchEvent
 * tracks a press on a row that has menu buttons, turns a mostly horizontal drag past the touch
 * slop into a swipe, and on release snaps the row fully open or closed. openView remembers the
 * open row; onInterceptTouchEvent closes it when a press lands outside its menu, and a menu button
 * closes it unless its listener returns true.
 */
package com.ralrelio.football.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * 可侧滑的 ListView：每行包在一个横向容器里，右侧是 SwipeMenuCreator 按该行 view type 建的菜单。
 * 左滑超过菜单一半宽度即打开，点菜单项回调 OnMenuItemClickListener（返回 false 时收起菜单）。
 * 行内自己消费了触摸的地方（如分组标题行）不能侧滑。
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    /**
     * System touch slop in pixels; horizontal travel must exceed it before a swipe begins.
     */
    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;
    /**
     * Touch-down coordinates, used to measure drag distance on both axes.
     */
    private float downX, downY;
    /**
     * The row's scrollX at touch-down, so dragging an already open row continues from its open
     * offset instead of from 0.
     */
    private int downOffset;
    /**
     * True from the moment a drag qualifies as a swipe until the finger lifts or the gesture is
     * cancelled.
     */
    private boolean swiping;
    private MenuLayout touchView; // 手指按下的行
    private MenuLayout openView;  // 菜单已打开的行

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        onSwipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A new adapter produces new rows, so the reference to the old open row is dropped.
        openView = null;
        // Every row goes through MenuAdapter; a null adapter is passed on as null instead of being
        // wrapped.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 按在已打开菜单之外的地方时先收起菜单
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && openView != null
                && !(ev.getY() >= openView.getTop() && ev.getY() < openView.getBottom()
                && ev.getX() >= openView.getWidth() - openView.getScrollX())) {
            // The open menu spans x from width minus scrollX to width; e.g. a 1080-pixel row with
            // a 240-pixel open menu keeps presses at x of 840 or more, and any other press snaps
            // the row shut without animation.
            openView.scrollTo(0, 0);
            openView = null;
        }
        // Closing does not consume the event, so the list still handles the press normally.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swiping = false;
                downX = ev.getX();
                downY = ev.getY();
                // Rows are child views indexed from the first visible position, hence the
                // subtraction below.
                int position = pointToPosition((int) downX, (int) downY);
                View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                // Only rows built by MenuAdapter that have at least one menu button can swipe; any
                // other row leaves touchView null.
                touchView = row instanceof MenuLayout && ((MenuLayout) row).menuView.getChildCount() > 0 ? (MenuLayout) row : null;
                downOffset = touchView == null ? 0 : touchView.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = downX - ev.getX();
                // A swipe starts once horizontal travel passes the slop and exceeds vertical
                // travel; e.g. with slop 24, dx 30 and dy 10 starts one, while dx 30 and dy 40 is
                // left to list scrolling.
                if (!swiping && touchView != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    if (onSwipeListener != null) {
                        onSwipeListener.onSwipeStart(touchView.position);
                    }
                    // 取消列表自身的按下/滚动状态
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    // The copy returned by obtain must be recycled once the list has seen it.
                    cancel.recycle();
                }
                if (swiping) {
                    // The offset is downOffset plus leftward travel, clamped to 0 through the menu
                    // width; e.g. with a 240-pixel menu, an open row dragged right by 100 sits at
                    // 140.
                    touchView.scrollTo((int) Math.max(0, Math.min(touchView.menuView.getWidth(), downOffset + dx)), 0);
                    // Consuming the move keeps the list from scrolling vertically while the row
                    // slides.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // The row opens only when more than half the menu shows; e.g. a 240-pixel menu
                    // opens at scrollX 121 and closes at 120.
                    boolean open = touchView.getScrollX() > touchView.menuView.getWidth() / 2;
                    touchView.scrollTo(open ? touchView.menuView.getWidth() : 0, 0);
                    // Any other open row was already closed at touch-down by
                    // onInterceptTouchEvent, so at most one row stays open.
                    openView = open ? touchView : null;
                    if (onSwipeListener != null) {
                        onSwipeListener.onSwipeEnd(touchView.position);
                    }
                    touchView = null;
                    return true;
                }
                // A non-swipe gesture falls through so the list can still deliver clicks and
                // scrolls.
                touchView = null;
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** 把原适配器的每一行包进 MenuLayout */
    private class MenuAdapter extends BaseAdapter {
        /**
         * The caller's adapter; counts, items, ids, view types and observers all pass straight to
         * it.
         */
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers register on the wrapped adapter, so its notifyDataSetChanged refreshes
            // this list directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views come from this adapter, so they are MenuLayouts, and the list reuses
            // them only within the same view type.
            MenuLayout layout = (MenuLayout) convertView;
            // The wrapped adapter may reuse the old content view or return a new one.
            View content = adapter.getView(position, layout == null ? null : layout.getChildAt(0), parent);
            // A new layout and menu are built only when there is no recycled layout or the content
            // view changed; otherwise the existing menu stays, since the recycled row shares the
            // view type its menu was created for.
            if (layout == null || layout.getChildAt(0) != content) {
                SwipeMenu menu = new SwipeMenu(adapter.getItemViewType(position));
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                layout = new MenuLayout(content, menu);
            }
            // Position is updated on every bind because the click and swipe callbacks report it
            // and the row may now show a different item.
            layout.position = position;
            // Recycled rows come back closed, so an open menu does not reappear on another item.
            layout.scrollTo(0, 0);
            return layout;
        }
    }

    /** 一行：内容占满宽度，菜单排在右侧屏幕外，靠 scrollX 露出 */
    private class MenuLayout extends ViewGroup {
        /**
         * Horizontal strip of menu buttons laid out just past the right edge of the content.
         */
        final LinearLayout menuView;
        /**
         * Adapter position currently bound to this row, set in getView.
         */
        int position;

        MenuLayout(View content, final SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            menuView = new LinearLayout(getContext());
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView tv = new TextView(getContext());
                tv.setBackground(item.getBackground());
                tv.setGravity(Gravity.CENTER);
                tv.setText(item.getTitle());
                tv.setTextSize(item.getTitleSize());
                tv.setTextColor(item.getTitleColor());
                final int index = i;
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position is read when the click happens, so the callback gets the row's
                        // current binding; a missing listener or a false return closes the row,
                        // and true leaves it open.
                        if (onMenuItemClickListener == null
                                || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                            scrollTo(0, 0);
                            openView = null;
                        }
                    }
                });
                // Each button gets the item's pixel width and the full row height.
                menuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            // Child order matters: index 0 is the content, and the rest of the class reads
            // getChildAt(0) as the content.
            addView(content);
            addView(menuView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View content = getChildAt(0);
            // The content is forced to the row's exact width; its height follows its own layout
            // params within the list's height spec.
            content.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams().height));
            // The menu measures at its natural width, the sum of its button widths, but exactly
            // the content's height, so the buttons match the row.
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(content.getMeasuredHeight(), MeasureSpec.EXACTLY));
            // The row reports only the content size; the menu hangs outside its bounds.
            setMeasuredDimension(content.getMeasuredWidth(), content.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = r - l, h = b - t;
            getChildAt(0).layout(0, 0, w, h);
            // The menu starts at x = w, just past the right edge; e.g. w 1080 and a 240-pixel menu
            // place it from 1080 to 1320, and scrolling the row by 240 brings it into view.
            menuView.layout(w, 0, w + menuView.getMeasuredWidth(), h);
        }
    }
}
