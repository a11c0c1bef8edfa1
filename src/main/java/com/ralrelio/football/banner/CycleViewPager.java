/*
 * Image carousel fragment that pages through caller-supplied ImageViews and draws one indicator
 * dot per ADInfo. In cycle mode the views list is expected to hold a copy of the last image in
 * front and of the first at the end; when paging settles on a copy, onPageScrollStateChanged jumps
 * without animation to the matching real page so the loop looks endless. Automatic paging runs on
 * the handler through wheelRunnable, paused while the user drags and restarted when scrolling
 * settles. onCreateView must run before setData, setWheel or setTime, since they use the views and
 * handler it creates.
 */
package com.ralrelio.football.banner;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrelio.football.R;
import com.ralrelio.football.bean.ADInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图。循环模式下 views 比 infos 首尾各多一张副本（N+2 张），滑到副本时无动画跳回对应的真实页。
 * 点击回调的 position 是页码，循环模式下从 1 开始。
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

    public interface ImageCycleViewListener {
        void onImageClick(ADInfo info, int position, View imageView);
    }

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * Holds infos.size()+2 entries in cycle mode and one per info otherwise; the adapter pages
     * through this list.
     */
    private List<ImageView> views = new ArrayList<ImageView>();
    private List<ADInfo> infos = new ArrayList<ADInfo>();
    private ImageCycleViewListener listener;
    private CycleViewPagerHandler handler;
    private boolean isCycle;
    private boolean isWheel;
    private int time = 5000;
    /**
     * Pager position, kept in step by onPageSelected.
     */
    private int currentPosition;

    private final Runnable wheelRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops without reposting once the fragment is detached, the wheel is off, or there is
            // nothing to rotate.
            if (getActivity() == null || !isWheel || views.size() <= 1) {
                return;
            }
            // Reposted before advancing so the timer continues; the smooth setCurrentItem fires
            // onPageSelected, which moves currentPosition forward.
            handler.postDelayed(this, time);
            viewPager.setCurrentItem(currentPosition + 1, true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_cycle_viewpager, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.cycle_view_pager);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.cycle_indicator);
        viewPager.addOnPageChangeListener(this);
        handler = new CycleViewPagerHandler(getActivity());
        return view;
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    public void setData(List<ImageView> views, List<ADInfo> infos, ImageCycleViewListener listener) {
        this.views = views;
        this.infos = infos;
        this.listener = listener;
        indicatorLayout.removeAllViews();
        // One dot per real image; the copies get none.
        for (int i = 0; i < infos.size(); i++) {
            ImageView dot = new ImageView(getActivity());
            dot.setPadding(4, 0, 4, 0);
            indicatorLayout.addView(dot);
        }
        for (int i = 0; i < views.size(); i++) {
            final int index = i;
            views.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CycleViewPager.this.listener != null) {
                        // With 3 infos and views [copy of 3, 1, 2, 3, copy of 1], index 0 maps to
                        // info 2 and reports position 3, and index 4 maps to info 0 and reports
                        // position 1; without cycling the index and the position both equal the
                        // info index.
                        int infoIndex = toInfoIndex(index);
                        CycleViewPager.this.listener.onImageClick(CycleViewPager.this.infos.get(infoIndex),
                                CycleViewPager.this.isCycle ? infoIndex + 1 : infoIndex, v);
                    }
                }
            });
        }
        viewPager.setAdapter(new ViewAdapter());
        // Cycle mode starts on the first real image, not the leading copy.
        currentPosition = isCycle ? 1 : 0;
        viewPager.setCurrentItem(currentPosition, false);
        setIndicator(toInfoIndex(currentPosition));
    }

    /** 开启或关闭自动轮播 */
    public void setWheel(boolean isWheel) {
        this.isWheel = isWheel;
        restartWheel();
    }

    /** 轮播间隔，毫秒 */
    public void setTime(int time) {
        this.time = time;
        restartWheel();
    }

    /** 圆点指示器居中显示（默认靠右） */
    public void setIndicatorCenter() {
        indicatorLayout.setGravity(Gravity.CENTER);
    }

    private void restartWheel() {
        // Removing first keeps at most one pending wheel run, so repeated calls do not stack
        // timers.
        handler.removeCallbacks(wheelRunnable);
        if (isWheel) {
            handler.postDelayed(wheelRunnable, time);
        }
    }

    /** 页码对应的 infos 下标，循环模式下首尾副本对应最后一张和第一张 */
    private int toInfoIndex(int position) {
        // In cycle mode infos must be non-empty. With 3 infos, position 0 gives (0-1+3)%3=2,
        // positions 1 to 3 give 0 to 2, and position 4 gives 0.
        return isCycle ? (position - 1 + infos.size()) % infos.size() : position;
    }

    private void setIndicator(int selected) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(
                    i == selected ? R.drawable.cycle_indicator_selected : R.drawable.cycle_indicator_normal);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // Copies map to the dot of the image they duplicate, so the indicator is already right
        // before the jump to the real page.
        setIndicator(toInfoIndex(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            // 手指拖动时暂停轮播
            handler.removeCallbacks(wheelRunnable);
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (isCycle && currentPosition == 0) {
                // With 5 views, settling on 0 jumps to 3 (the last real image) and settling on 4
                // jumps to 1; the non-animated setCurrentItem fires onPageSelected, which updates
                // currentPosition.
                viewPager.setCurrentItem(views.size() - 2, false);
            } else if (isCycle && currentPosition == views.size() - 1) {
                viewPager.setCurrentItem(1, false);
            }
            // Every settle, including the end of a drag, restarts the timer from a full interval.
            restartWheel();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending runs so the runnable does not move a pager whose view is gone.
        handler.removeCallbacks(wheelRunnable);
    }

    private class ViewAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The caller's ImageViews are added directly, so each must have no other parent;
            // destroyItem removes them so they can be added again later.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
