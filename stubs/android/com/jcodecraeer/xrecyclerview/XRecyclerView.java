// Stand-in for the pull-to-refresh RecyclerView library (com.jcodecraeer.xrecyclerview.XRecyclerView): a
// RecyclerView whose adapter is wrapped with a header row (pulled open at the top; released past 60dp it fires
// onRefresh) and a footer row (shown while loading more or when there is no more); a scroll that comes to rest
// with the last row visible fires onLoadMore.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_HEADER = -1000, TYPE_FOOTER = -1001;
    private LoadingListener mListener;
    private boolean pullRefreshEnabled = true, loadingMoreEnabled = true;
    private boolean refreshing, loadingMore, noMore;
    private final LinearLayout mHeader;
    private final ImageView mArrow;
    private final ProgressBar mProgress;
    private final TextView mHeaderText, mFooter;
    private final int mThreshold;
    private float mLastY = -1;
    private Adapter mAdapter;
    private final WrapAdapter mWrap = new WrapAdapter();
    /**
     * Only full-change notifications from the inner adapter reach the wrapper here.
     * notifyItemInserted, notifyItemRemoved and other range notifications go through
     * AdapterDataObserver's empty defaults and refresh nothing. The library's observer also
     * forwards those range events to its wrapping adapter.
     */
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            mWrap.notifyDataSetChanged();
        }
    };

    /**
     * Only the XML-inflation constructor exists in this stub. The library also offers
     * XRecyclerView(Context) for building the view in code.
     */
    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mHeader = new LinearLayout(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mArrow = new ImageView(context);
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderText = new TextView(context);
        mHeader.addView(mArrow);
        mHeader.addView(mProgress);
        mHeader.addView(mHeaderText);
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setPadding(0, mThreshold / 4, 0, mThreshold / 4);
        mFooter.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshComplete();
    }

    public void setLoadingListener(LoadingListener listener) {
        mListener = listener;
    }

    /** 刷新与加载的进度样式：这里统一用一个普通 ProgressBar */
    public void setRefreshProgressStyle(int style) {
    }

    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setArrowImageView(int resId) {
        mArrow.setImageResource(resId);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        updateFooter();
    }

    /** true：进入刷新状态并回调 onRefresh；false：结束刷新 */
    public void setRefreshing(boolean on) {
        if (!on) {
            refreshComplete();
        } else if (pullRefreshEnabled && mListener != null) {
            refreshing = true;
            mArrow.setVisibility(GONE);
            mProgress.setVisibility(VISIBLE);
            mHeaderText.setText("正在刷新...");
            setHeaderHeight(mThreshold);
            mListener.onRefresh();
        }
    }

    public void refreshComplete() {
        refreshing = false;
        mArrow.setVisibility(VISIBLE);
        mArrow.setRotation(0);
        mProgress.setVisibility(GONE);
        mHeaderText.setText("下拉刷新");
        setHeaderHeight(0);
        setNoMore(false);
    }

    public void loadMoreComplete() {
        loadingMore = false;
        updateFooter();
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loadingMore = false;
        updateFooter();
    }

    private void updateFooter() {
        ViewGroup.LayoutParams lp = mFooter.getLayoutParams();
        lp.height = loadingMoreEnabled && (loadingMore || noMore) ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        mFooter.setLayoutParams(lp);
        mFooter.setText(noMore ? "没有更多了" : "正在加载...");
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        lp.height = Math.max(0, height);
        mHeader.setLayoutParams(lp);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }
        mAdapter = adapter;
        adapter.registerAdapterDataObserver(mObserver);
        super.setAdapter(mWrap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mLastY == -1) {
            mLastY = e.getRawY();
        }
        int height = mHeader.getLayoutParams().height;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getRawY() - mLastY;
                mLastY = e.getRawY();
                // 在顶部下拉（或已拉开时上推）只改变头部高度，不滚动列表
                if (pullRefreshEnabled && !refreshing && mListener != null
                        && mHeader.getParent() == this && mHeader.getTop() >= 0
                        && (dy > 0 || height > 0)) {
                    setHeaderHeight(height + (int) (dy / 2));
                    boolean release = height + dy / 2 >= mThreshold;
                    mArrow.setRotation(release ? 180 : 0);
                    mHeaderText.setText(release ? "释放立即刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (!refreshing && height > 0) {
                    if (height >= mThreshold) {
                        setRefreshing(true);
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && mListener != null && loadingMoreEnabled && !loadingMore && !noMore
                && !refreshing && mAdapter != null && mAdapter.getItemCount() > 0
                && getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() >= mWrap.getItemCount() - 2) {
            loadingMore = true;
            updateFooter();
            mListener.onLoadMore();
        }
    }

    /** 头部 + 原列表 + 尾部 */
    private class WrapAdapter extends Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            return mAdapter.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_HEADER
                    : position == getItemCount() - 1 ? TYPE_FOOTER : mAdapter.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                return new ViewHolder(viewType == TYPE_HEADER ? mHeader : mFooter) {
                };
            }
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position > 0 && position < getItemCount() - 1) {
                mAdapter.onBindViewHolder(holder, position - 1);
            }
        }
    }
}
