/*
 * Entry screen that first records any deep-link target from the launch URI into MyApplication. It
 * then either goes straight to LoginActivity or, on the first run, shows a swipeable guide whose
 * start button appears only on the last page.
 */
package com.ralrelio.football.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ralrelio.football.R;
import com.ralrelio.football.adapter.SamplePagerAdapter;
import com.ralrelio.football.application.MyApplication;
import com.ralrelio.football.utils.PreferenceUtil;
import com.ralrelio.football.view.CircleIndicator;

/**
 * 引导界面
 */

public class GuideActivity extends Activity implements View.OnClickListener {
	private Button bt_guide;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 从分享链接打开：记下要去的页面，登录后由 MainActivity 跳转（1 约球列表，2 比赛，3 球队）
		Uri link = getIntent().getData();
		if (link != null) {
			MyApplication.scheme_match_id = link.getQueryParameter("match_id");
			MyApplication.scheme_team_id = link.getQueryParameter("team_id");
			// The team id takes priority over the match id. A link with both match_id and team_id
			// gives "3", one with only match_id gives "2", and one with neither gives "1".
			MyApplication.scheme_type = MyApplication.scheme_team_id != null ? "3" : MyApplication.scheme_match_id != null ? "2" : "1";
		}
		// 不是第一次启动时直接进入登录
		if (!PreferenceUtil.getInstance(this).getBooleanValue("is_first", true)) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		bt_guide = (Button) findViewById(R.id.bt_guide);
		bt_guide.setOnClickListener(this);
		ViewPager viewpager = (ViewPager) findViewById(R.id.view_pager);
		CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
		viewpager.setAdapter(new SamplePagerAdapter());
		indicator
				.setOnIsLastListener(new CircleIndicator.OnIsLastListener() {

					@Override
					public void IsLast(boolean isLast) {
						// The indicator reports whether the pager is on its last page, and the
						// start button is shown only there.
						if (isLast) {
							bt_guide.setVisibility(View.VISIBLE);
						} else {
							bt_guide.setVisibility(View.GONE);
						}
					}
				});
		indicator.setViewPager(viewpager);
		viewpager.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_guide:
			startActivity(new Intent(this,LoginActivity.class));
			// is_first is cleared here rather than in onCreate, so leaving the guide before
			// pressing the button shows it again on the next launch.
			PreferenceUtil.getInstance(this).setBooleanValue("is_first", false);
			finish();
			break;
		default:
			break;
		}
	}
}
