/*
 * A ListView with a pull-down header and a load-more footer. onTouchEvent grows the header while
 * the finger drags down at the top of the list. On release it either starts a refresh, holding the
 * header at its threshold height, or collapses it. Load-more starts from a footer click or from
 * the list stopping at its last row after an upward swipe. mPullRefreshing and mPullLoading block
 * overlapping requests until the caller calls stopRefresh or stopLoadMore.
 */
package com.ralrelio.football.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrelio.football.R;

/**
 * 支持下拉刷新、上拉加载更多的 ListView。
 * 顶部下拉超过头部高度后松开 → onRefresh；滑到底部（或点击底部“查看更多”）→ onLoadMore。
 * 数据加载完后由调用方 stopRefresh / stopLoadMore 收起。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** 下拉距离与头部伸出高度之比 */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListViewListener;
    /**
     * −1 means no previous position. It is reset on release so the first move of the next gesture
     * cannot produce a jump.
     */
    private float mLastY = -1;
    /**
     * Direction of the last non-zero move; onScrollStateChanged reads it to load more only after
     * an upward swipe.
     */
    private boolean mPullingUp;

    /**
     * Only the container's height changes. The content's fixed layout height is the refresh
     * threshold.
     */
    private final View mHeaderContainer, mHeaderContent, mHeaderArrow, mHeaderProgress;
    private final TextView mHeaderHint, mHeaderTime;
    private boolean mEnablePullRefresh = true, mPullRefreshing;

    private final View mFooterContent, mFooterProgress;
    private final TextView mFooterHint;
    /**
     * Load-more starts disabled, with the footer hidden, until setPullLoadEnable(true).
     */
    private boolean mEnablePullLoad, mPullLoading;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View header = View.inflate(context, R.layout.xlistview_header, null);
        mHeaderContainer = header.findViewById(R.id.xlistview_header_container);
        mHeaderContent = header.findViewById(R.id.xlistview_header_content);
        mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        // Header and footer are added in the constructor, so they are in place before any adapter
        // is set. They are not selectable.
        addHeaderView(header, null, false);

        View footer = View.inflate(context, R.layout.xlistview_footer, null);
        mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
        mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mFooterContent.setVisibility(View.GONE);
        addFooterView(footer, null, false);

        // The view is its own scroll listener so it sees scroll-state changes.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
        // Disabling also clears the loading flag, so enabling again later is not blocked by an
        // unfinished load.
        if (!enable) {
            mPullLoading = false;
        }
        setFooterState(false);
    }

    public void stopRefresh() {
        // Only acts during a refresh; the header collapses back to zero height.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(false);
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText("上次更新：" + time);
    }

    /**
     * The container's current height, which is the value setHeaderHeight last wrote.
     */
    private int getHeaderHeight() {
        return mHeaderContainer.getLayoutParams().height;
    }

    /** 刷新所需的下拉高度，即头部内容的高度 */
    private int getRefreshHeight() {
        // This must be an explicit pixel height in the layout, since it is read from the layout
        // params rather than measured.
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        // Negative heights from pushing up are clamped to 0, but ready is computed from the
        // unclamped value.
        mHeaderContainer.getLayoutParams().height = Math.max(0, height);
        mHeaderContainer.requestLayout();
        boolean ready = height > getRefreshHeight();
        // Three states: refreshing shows the spinner; past the threshold the arrow turns 180° and
        // says release; otherwise it says pull.
        mHeaderArrow.setVisibility(mPullRefreshing ? View.INVISIBLE : View.VISIBLE);
        mHeaderArrow.setRotation(ready ? 180 : 0);
        mHeaderProgress.setVisibility(mPullRefreshing ? View.VISIBLE : View.INVISIBLE);
        mHeaderHint.setText(mPullRefreshing ? "正在刷新..." : ready ? "松开刷新数据" : "下拉刷新");
    }

    private void setFooterState(boolean loading) {
        mFooterProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        mFooterHint.setText(loading ? "正在加载..." : "查看更多");
    }

    private void startLoadMore() {
        // Ignored when load-more is disabled, already loading, or a refresh is running, so only
        // one request is active at a time.
        if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
            return;
        }
        mPullLoading = true;
        setFooterState(true);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts fresh, with no direction known yet.
                mLastY = ev.getRawY();
                mPullingUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move that arrives without a recorded down starts measuring from here, with a
                // delta of 0.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // A zero delta keeps the previous direction.
                if (deltaY != 0) {
                    mPullingUp = deltaY < 0;
                }
                // The header only changes while the first row is showing. It grows when the finger
                // moves down, and once open it also shrinks as the finger moves up. Each pixel of
                // drag changes it by 1/1.8, so 90 px of drag adds 50 px.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
                    // Keeps the list pinned to its first row while the header grows.
                    setSelection(0);
                }
                break;
            default:
                // Up, cancel and any other action end the pull.
                mLastY = -1;
                if (!mPullRefreshing && getHeaderHeight() > 0) {
                    // With a 60 px threshold, releasing at 75 px starts a refresh with the header
                    // held at 60; releasing at 40 px collapses it to 0.
                    if (mEnablePullRefresh && getHeaderHeight() > getRefreshHeight()) {
                        mPullRefreshing = true;
                        setHeaderHeight(getRefreshHeight());
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // The list still handles the event, so normal scrolling keeps working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 向上滑到最后一项（底部栏露出）且停下时加载更多
        if (scrollState == SCROLL_STATE_IDLE && mPullingUp && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() == getCount() - 1) {
            // The count check requires at least one data row. Position count − 1 is the footer.
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
