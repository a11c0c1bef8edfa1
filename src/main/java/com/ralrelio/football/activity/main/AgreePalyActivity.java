/*
 * Shows a paged list of matches from the match-list endpoint, with pull-to-refresh, load-more and
 * four filters picked in SortWindow popups. Every fetch goes through getData, which sends the
 * current page and the five filter fields and appends the rows to the list shown by the adapter.
 * Callers that start over must reset page to 1 and clear the list first. Pull-to-refresh clears
 * all filters. Load-more advances the page. Returning from another screen refetches page 1,
 * keeping the filters only if a filter window was opened. loaddone stops the list's indicators
 * after every response.
 */
package com.ralrelio.football.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.BaseActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.activity.match.LaunchMatchActivity;
import com.ralrelio.football.adapter.AgreePlayAdapter;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.view.SortWindow;
import com.ralrelio.football.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AgreePalyActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Set whenever a filter window is opened and cleared by pull-to-refresh; onActivityResult
	 * reads it to choose between keeping and resetting the filters.
	 */
	private boolean is_screen_refresh=false;
	private TextView tv_chat;
	private ImageView iv_share_agree_play;
	private XListView list_yz;
	private AgreePlayAdapter mAdapter;
	/**
	 * Rows passed to the adapter; getData only appends, so a new query must clear this first or
	 * old and new results mix.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Page number sent to the server, starting at 1; onLoadMore raises it before fetching, and the
	 * failure path in getData lowers it again.
	 */
	private int page = 1;
	private TextView tv_release, tv_screen_type, tv_screen_format, tv_screen_date,
			 tv_screen_area;
	private LinearLayout ll_screen;
	/**
	 * Filter values sent as request parameters; each is an empty string when that filter is unset.
	 */
	private String system1 = "";
	private String number1 = "";
	private String zone1 = "";
	private String match_time1 = "";
	private String match_time_type1 = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_one);
		list_yz = (XListView) findViewById(R.id.list_yz);
		list_yz.setPullLoadEnable(true);
	    list_yz.setPullRefreshEnable(true);
	    // Registers this activity for pull-to-refresh (onRefresh) and scroll-to-bottom
	    // (onLoadMore).
	    list_yz.setXListViewListener(this);
		registerForContextMenu(list_yz);
		tv_release = (TextView) findViewById(R.id.tv_release);
		tv_screen_type = (TextView) findViewById(R.id.tv_screen_type);
		tv_screen_format = (TextView) findViewById(R.id.tv_screen_format);
		tv_screen_date = (TextView) findViewById(R.id.tv_screen_date);
		tv_screen_area = (TextView) findViewById(R.id.tv_screen_area);
		ll_screen = (LinearLayout) findViewById(R.id.ll_screen);
		findViewById(R.id.iv_share_agree_play).setOnClickListener(this);
		tv_release.setOnClickListener(this);
		findViewById(R.id.rl_type).setOnClickListener(this);
		findViewById(R.id.iv_exit1).setOnClickListener(this);
		findViewById(R.id.rl_format).setOnClickListener(this);
		findViewById(R.id.rl_date).setOnClickListener(this);
		findViewById(R.id.rl_area).setOnClickListener(this);
		if (mAdapter == null) {
			mAdapter = new AgreePlayAdapter(list, this);
			list_yz.setAdapter(mAdapter);
		} else {
			page = 1;
			list.clear();
		}
		system1="";
		number1="";
		zone1="";
		match_time1="";
		match_time_type1="";
		// The first load is page 1 with every filter empty.
		getData();
	}

	/**
	 * 获取数据
	 * 
	 */
	private void getData() {
		// All six keys are sent on every request, including the filters that are empty.
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("page", page + "");
		parmas.put("system", system1);
		parmas.put("number", number1);
		parmas.put("zone", zone1);
		parmas.put("match_time", match_time1);
		parmas.put("match_time_type", match_time_type1);
		FastHttp.ajax(Contants.MATCH_LIST, parmas, new AjaxCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void callBack(ResponseEntity status) {
				// Status 0 is the only case in which the body is parsed; any other status is
				// handled as a connection failure.
				switch (status.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(status.getContentAsString(),
									AgreePalyActivity.this);
					// The status is compared as text, so a missing "status" key becomes "null" and
					// falls to the message toast.
					String code = http_data.get("status") + "";
					if ("y".equals(code)) {
						List<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) http_data
								.get("data");
						// Rows are appended rather than replaced, which is how load-more extends
						// the list below the earlier pages.
						list.addAll(data);
					} else {
						Tools.Toast(AgreePalyActivity.this,
								http_data.get("msg") + "");
					}
					// The adapter refresh and loaddone run for both a "y" response and a
					// server-reported error.
					mAdapter.notifyDataSetChanged();
					loaddone();
					break;
				default:
					Tools.Toast(AgreePalyActivity.this, "网络连接失败！");
					// A page that failed to load is asked for again by the next load-more.
					if (page > 1) {
						page--;
					}
					loaddone();
					break;
				}
			}

			@Override
			public boolean stop() {
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_exit1:
			finish();
			break;
		case R.id.iv_share_agree_play:
			Tools.showShare(this, "http://m.sharehost.example/match/matchList","随时随踢约球平台", "脚痒用达克宁？别开玩笑了！进来我给你治治。。。");
			break;
		case R.id.rl_type:
			// The third argument selects the filter window: 1 type, 2 format, 3 date, 4 area,
			// matching the field each callback stores the result in.
			SortWindow sortWindow_type = new SortWindow(AgreePalyActivity.this, ll_screen, 1);
			is_screen_refresh=true;
			sortWindow_type.setOnOKListener(new SortWindow.OnOKListener() {
				@Override
				public void isOK(int type, String result) {
					// The list is cleared and the page reset even when the result is empty. In
					// that case no fetch follows, so the list stays empty until the next refresh
					// or filter choice.
					list.clear();
					page = 1;
					mAdapter.notifyDataSetChanged();
					if(!Tools.isNull(result)){
						tv_screen_type.setText(subString(result));
						system1=result;
						getData();
					}
				}
			});
			break;
		case R.id.rl_format:// 赛 制
			SortWindow sortWindow_format = new SortWindow(AgreePalyActivity.this, ll_screen, 2);
			is_screen_refresh=true;
			sortWindow_format.setOnOKListener(new SortWindow.OnOKListener() {
				@Override
				public void isOK(int type, String result) {
					list.clear();
					page = 1;
					mAdapter.notifyDataSetChanged();
					if(!Tools.isNull(result)){
						tv_screen_format.setText(subString(result));
						number1 = result;
					    getData();
					}
				}
			});
			break;
		case R.id.rl_date:
			SortWindow sortWindow_date = new SortWindow(AgreePalyActivity.this, ll_screen, 3);
			is_screen_refresh=true;
			sortWindow_date.setOnOKListener(new SortWindow.OnOKListener() {
				@Override
				public void isOK(int type, String result) {
					list.clear();
					page = 1;
					mAdapter.notifyDataSetChanged();
					if(!Tools.isNull(result)){
					    tv_screen_date.setText(subString(result));
					    // The date choice becomes a yyyyMMdd date plus a comparison. Three days is
					    // now + 259,200,000 ms with "lt". One week is now + 604,800,000 ms with
					    // "lt" or "gt". Any other label sends today's date with "eq". Both
					    // products fit in an int.
					    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd"); 
					    if("三日内".equals(result)){
					    	String d = format.format(new Long(System.currentTimeMillis()+3*24*60*60*1000));  
				    	    match_time1=d;
				    	    match_time_type1="lt";
					    }else if("一周内".equals(result)){
					    	String d = format.format(new Long(System.currentTimeMillis()+7*24*60*60*1000));  
				    	    match_time1=d;
				    	    match_time_type1="lt";
					    }else if("一周后".equals(result)){
					    	String d = format.format(new Long(System.currentTimeMillis()+7*24*60*60*1000));  
				    	    match_time1=d;
				    	    match_time_type1="gt";
					    }else{
					    	String d = format.format(new Long(System.currentTimeMillis()));  
				    	    match_time1=d;
				    	    match_time_type1="eq";
					    }
					    getData();
					}
				}
			});
			break;
		case R.id.rl_area:
			SortWindow sortWindow_area = new SortWindow(AgreePalyActivity.this,
					ll_screen, 4);
			is_screen_refresh=true;
			sortWindow_area.setOnOKListener(new SortWindow.OnOKListener() {
				@Override
				public void isOK(int type, String result) {
					list.clear();
					page = 1;
					mAdapter.notifyDataSetChanged();
					if(!Tools.isNull(result)){
						tv_screen_area.setText(subString(result));
						zone1 = result;
					    getData();
					}
				}
			});
			break;
		case R.id.tv_release:
			Intent intent = new Intent(this, LaunchMatchActivity.class);
			// onActivityResult checks neither this request code nor the result code, so any return
			// from this screen triggers a refetch.
			startActivityForResult(intent, 10001);
			break;
		}
	}

	/**
	 * Shortens a label for the filter bar. Any label containing 全部 becomes exactly 全部. A longer
	 * label, such as six characters, keeps its first three plus "..". A label of three or fewer
	 * characters comes back unchanged.
	 */
	private String subString(String str) {
		if (str.contains("全部")) {
			str="全部";
		} else if (str.length() > 3) {
			str = str.substring(0, 3) + "..";
		}else if(str.contains("当日")||str.contains("免费")){
			
		}else{
			// The length here is at most 3, so the substring keeps the whole string.
			str = str.substring(0, Math.min(3, str.length()));
		}
		return str;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Once a filter window has been opened, returning here refetches page 1 with the current
		// filters. Otherwise all filters and labels reset to their defaults.
		if(is_screen_refresh){
			page = 1;
			list.clear();
			getData();
		}else{
			page = 1;
			list.clear();
			tv_screen_type.setText("类型");
			tv_screen_date.setText("日期");
			tv_screen_format.setText("赛制");
			tv_screen_area.setText("区域");
			system1 = "";
			number1 = "";
			zone1 = "";
			match_time1 = "";
			match_time_type1 = "";
			getData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void loaddone(){
		
		// Shows the time of the last finished load in the list header, formatted as yyyy-MM-dd
		// HH:mm:ss.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		Date date = new Date();	  
		list_yz.stopRefresh();
		list_yz.stopLoadMore();
		list_yz.setRefreshTime(format.format(date));
	}
	
	@Override
	public void onRefresh() {
		// Clears the filter-window flag and does the same full filter reset as onActivityResult's
		// else branch, then loads page 1.
		is_screen_refresh=false;
		page = 1;
		list.clear();
		tv_screen_type.setText("类型");
		tv_screen_date.setText("日期");
		tv_screen_format.setText("赛制");
		tv_screen_area.setText("区域");
		system1 = "";
		number1 = "";
		zone1 = "";
		match_time1 = "";
		match_time_type1 = "";
		getData();
	}

	@Override
	public void onLoadMore() {
		// There is no check for a last page; if the fetch fails, getData steps the page back so
		// the same page is asked for again.
		page++;
		getData();
	}
}
