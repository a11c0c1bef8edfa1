/*
 * Loads banner items from the server and shows them in an auto-cycling CycleViewPager, and sends
 * taps on the screen's tiles and icons to other screens. getBanner fetches the items and, on
 * success, stores them in data and calls initialize. initialize turns each map into an ADInfo,
 * builds the image views with wrap-around copies at both ends, and configures the pager. A banner
 * tap opens BannerDetailActivity with that item's link and title.
 */
package com.ralrelio.football.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.BaseActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.activity.find.FindSearchActivity;
import com.ralrelio.football.banner.BannerDetailActivity;
import com.ralrelio.football.banner.CycleViewPager;
import com.ralrelio.football.bean.ADInfo;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.StartActivityManager;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.utils.ViewFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FindActivity extends BaseActivity {
	private CycleViewPager cycleViewPager;
	/**
	 * Raw banner maps from the last successful response; initialize is the only reader.
	 */
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * Holds infos.size() + 2 image views, because the last banner is repeated at the front and the
	 * first at the back so the pager can wrap.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_three);
		// 顶部图片轮播图
		cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		findViewById(R.id.ll_team_friend).setOnClickListener(this);
		findViewById(R.id.ll_team).setOnClickListener(this);
		findViewById(R.id.ll_team_courses).setOnClickListener(this);
		findViewById(R.id.ll_team_new).setOnClickListener(this);
		findViewById(R.id.iv_search).setOnClickListener(this);
		findViewById(R.id.iv_exit1).setOnClickListener(this);
		findViewById(R.id.iv_weidian).setOnClickListener(this);
		getBanner();
	}

	/**
	 * banner
	 */
	private void getBanner() {
		FastHttp.ajax(Contants.GETBANNERS, new AjaxCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void callBack(ResponseEntity status) {
				switch (status.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(),
							FindActivity.this);
					String code = http_data.get("status") + "";
					if ("y".equals(code)) {
						// The cast expects "data" to be a list of maps; initialize then builds the
						// carousel from it.
						data = (ArrayList<HashMap<String, Object>>) http_data.get("data");
						initialize();
					} else {
						Tools.Toast(FindActivity.this, http_data.get("msg") + "");
					}
					break;
				default:
					Tools.Toast(FindActivity.this, "网络连接失败！");
					break;
				}
			}

			@Override
			public boolean stop() {
				return false;
			}
		});
	}

	@SuppressLint("NewApi")
	private void initialize() {
		// 没有轮播数据时不设置轮播图
		if (data == null || data.isEmpty()) {
			return;
		}
		for (int i = 0; i < data.size(); i++) {
			HashMap<String, Object> hashMap = data.get(i);
			ADInfo info = new ADInfo();
			// The response keys map onto ADInfo as image to url, url to content and title to type.
			// The click listener later reads content as the link and type as the title.
			info.setUrl(hashMap.get("image") + "");
			info.setContent(hashMap.get("url") + "");
			info.setType(hashMap.get("title") + "");
			infos.add(info);
		}
		// 将最后一个ImageView添加进来
		views.add(ViewFactory.getImageView(this, infos.get(infos.size() - 1).getUrl()));
		for (int i = 0; i < infos.size(); i++) {
			views.add(ViewFactory.getImageView(this, infos.get(i).getUrl()));
		}
		// 将第一个ImageView添加进来
		views.add(ViewFactory.getImageView(this, infos.get(0).getUrl()));
		// 设置循环，在调用setData方法前调用
		cycleViewPager.setCycle(true);
		cycleViewPager.setData(views, infos, mAdCycleViewListener);
		// 设置轮播
		cycleViewPager.setWheel(true);
		// 设置轮播时间
		cycleViewPager.setTime(4000);
		// 设置圆点指示图标组居中显示
		cycleViewPager.setIndicatorCenter();
	}

	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			// A tap opens the detail screen only while cycle mode is on, which initialize always
			// enables.
			if (cycleViewPager.isCycle()) {
				position = position - 1;
				Intent intent = new Intent(FindActivity.this, BannerDetailActivity.class);
				intent.putExtra("url", info.getContent());
				intent.putExtra("title", info.getType());
				startActivity(intent);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_team_friend:
			// Each tile calls the same starter with its own number from 1 to 4 and an empty
			// string.
			StartActivityManager.startTeamFriendActivity(this, 1, "");
			break;
		case R.id.ll_team:// 团队精英
			StartActivityManager.startTeamFriendActivity(this, 2, "");
			break;
		case R.id.ll_team_courses:// 网络课堂
			StartActivityManager.startTeamFriendActivity(this, 3, "");
			break;
		case R.id.ll_team_new:// 最新动态
			StartActivityManager.startTeamFriendActivity(this, 4, "");
			break;
		case R.id.iv_search:// 搜索
			startActivity(new Intent(this, FindSearchActivity.class));
			break;
		case R.id.iv_exit1:
			finish();
			break;
		case R.id.iv_weidian:
			Intent intent = new Intent(FindActivity.this, BannerDetailActivity.class);
			// Opens the detail screen with only the boolean "weidian" extra, and no url or title.
			intent.putExtra("weidian", true);
			startActivity(intent);
			break;
		}
	}

}
