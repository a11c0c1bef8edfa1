// Stand-in for the RecyclerView item-animators library's adapter
// (it.gmariotti.recyclerview.adapter.SlideInRightAnimatorAdapter): wraps an adapter, delegates to it, and slides
// each row in from the right the first time its position is bound. Data observers are registered on the wrapped
// adapter, so its notify calls reach the list.
package it.gmariotti.recyclerview.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class SlideInRightAnimatorAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    public RecyclerView mRecyclerView;
    private final RecyclerView.Adapter<T> mAdapter;
    private int mLastPosition = -1;

    public SlideInRightAnimatorAdapter(RecyclerView.Adapter<T> adapter, RecyclerView recyclerView) {
        mAdapter = adapter;
        mRecyclerView = recyclerView;
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        mAdapter.onBindViewHolder(holder, position);
        if (position > mLastPosition) {
            mLastPosition = position;
            View v = holder.itemView;
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(v, "translationX", mRecyclerView.getWidth(), 0),
                    ObjectAnimator.ofFloat(v, "alpha", 0f, 1f));
            set.setDuration(300).start();
        }
    }

    @Override
    public int getItemCount() {
        return mAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        mAdapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        mAdapter.unregisterAdapterDataObserver(observer);
    }
}
