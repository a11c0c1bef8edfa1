/*
 * Shows follow and fan lists as FansFragment pages in a ViewPager. When type is 2, the header
 * radio group is hidden and a single page with fragment type "2" is shown. Any other type builds
 * two pages, fragment types "1" and "3", and keeps the pager and the rb_follow/rb_fans buttons in
 * sync in both directions. The adapter is set last, after mLists is complete.
 */
package com.ralrelio.football.activity.personal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralrelio.football.R;
import com.ralrelio.football.fragment.FansFragment;

import java.util.ArrayList;
import java.util.List;

public class FollowAndFansActivity extends FragmentActivity implements View.OnClickListener {
    private ViewPager content;
    private RadioGroup header_radio;
    /**
     * Read from the "type" extra with default 1; 2 gives the single fans view and any other value
     * the two-tab view.
     */
    private int type;
    /**
     * Entry i is the radio button for page i; both sync listeners rely on this order.
     */
    private int[] buttons = {R.id.rb_follow, R.id.rb_fans};
    /**
     * Filled only in initView, before the adapter is created; TabPageIndicatorAdapter reads it
     * directly, so it holds one or two fragments.
     */
    public List<Fragment> mLists;
    private TextView tv_title1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_fans);
        type = getIntent().getIntExtra("type", 1);
        initView();
    }

    private void initView() {
        content = (ViewPager) findViewById(R.id.viewpager);
        header_radio = (RadioGroup) findViewById(R.id.main_radio);
        tv_title1 = (TextView) findViewById(R.id.tv_title1);
        findViewById(R.id.iv_exit).setOnClickListener(this);


        mLists = new ArrayList<Fragment>();
        if (2 == type) {
            tv_title1.setText("粉丝");
            header_radio.setVisibility(View.GONE);

            // Each FansFragment learns which list to show from the "type" string in its arguments.
            Bundle bundle2 = new Bundle();
            bundle2.putString("type", "2");
            FansFragment fansFragment2 = new FansFragment();
            fansFragment2.setArguments(bundle2);
            mLists.add(fansFragment2);
        } else {
            tv_title1.setText("关注");
            Bundle bundle1 = new Bundle();
            bundle1.putString("type", "1");
            FansFragment fansFragment1 = new FansFragment();
            fansFragment1.setArguments(bundle1);
            mLists.add(fansFragment1);
            Bundle bundle2 = new Bundle();
            bundle2.putString("type", "3");
            FansFragment fansFragment2 = new FansFragment();
            fansFragment2.setArguments(bundle2);
            mLists.add(fansFragment2);

            // Both pages are kept alive while swiping, so switching tabs does not rebuild them.
            content.setOffscreenPageLimit(2);

            content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Checking the button for the new page also fires onCheckedChanged, which sets
                    // the current item to the page already shown.
                    header_radio.check(buttons[position]);
                }
            });
            // Page index type - 1 matches buttons, so the default type 1 opens the follow page at
            // index 0.
            content.setCurrentItem(type - 1);
            // Checked before the change listener is attached, so this first check does not call
            // setCurrentItem.
            header_radio.check(buttons[type - 1]);

            header_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.rb_fans:
                            content.setCurrentItem(1);
                            break;
                        case R.id.rb_follow:
                            content.setCurrentItem(0);
                            break;
                    }
                }

            });
        }
        // Set after mLists is filled, so getCount reports the number of pages built above.
        content.setAdapter(new TabPageIndicatorAdapter(getSupportFragmentManager()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_exit:
                finish();
                break;
        }
    }

    /**
     * Serves fragments straight from mLists by position, so the pager has one page in the
     * fans-only view and two otherwise.
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mLists.get(position);
        }

        @Override
        public int getCount() {
            return mLists.size();
        }


    }
}
