/*
 * Shows a schedule list in one of two modes set by the type extra. Type 1, the default, loads a
 * team's list from Contants.MATCH_LIST without login, using team_id. Any other value loads the
 * user's list from Contants.GET_MY_SCHEDULE with login and no parameters. The activity owns one
 * list that ScheduleAdapter also holds, so each reply rewrites that list in place and then
 * notifies the adapter. Any result from an activity started here triggers a reload.
 */
package com.ralrelio.football.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.BaseSwipeFinishActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.adapter.ScheduleAdapter;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScheduleActivity extends BaseSwipeFinishActivity{

	private ListView list_schedule;
	private ScheduleAdapter scheduleAdapter;
	private int type;// 1球队日程，其他为我的日程
	private String team_id;
    private String team_role;
	/**
	 * Shared with the adapter by reference. It is changed in place with clear and addAll rather
	 * than replaced, so the adapter sees every reload.
	 */
	List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule);
		type = getIntent().getIntExtra("type", 1);
		team_id=getIntent().getStringExtra("team_id");
        team_role=getIntent().getStringExtra("team_role");
		if (1 == type) {
			setTitle("球队日程");
		} else {
			setTitle("我的日程");
		}
		// initView must run before getScheduleData, because the reply callback uses the adapter
		// and list view that initView creates.
		initView();
		getScheduleData();
	}

	private void getScheduleData() {
		String url;
		HashMap<String, String> parmas = new HashMap<String, String>();
		InternetConfig config = new InternetConfig();
		if (1 == type) {
			config.setLogin(false);
			url =  Contants.MATCH_LIST;
			parmas.put("team_id", team_id);
		}else {
			config.setLogin(true);
			url =  Contants.GET_MY_SCHEDULE;
		}
		FastHttp.ajax(url, parmas, config, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity status) {
				switch (status.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(status.getContentAsString(),
									ScheduleActivity.this);
					String code = http_data.get("status") + "";
					// The list is emptied on every status-0 reply, so a status other than "y"
					// shows an empty list along with the server's msg.
					list.clear();
					if ("y".equals(code)) {
						List<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) http_data
								.get("data");
						list.addAll(data);
					} else {
						Tools.Toast(ScheduleActivity.this,
								http_data.get("msg") + "");
					}
					
					scheduleAdapter.notifyDataSetChanged();
					// Scrolls back to the first row after each reload.
					list_schedule.setSelection(0);
					break;
				default:
					Tools.Toast(ScheduleActivity.this, "网络连接失败！");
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads for every request and result code, cancellations included.
		getScheduleData();
	}
	
	private void initView() {
		list_schedule = (ListView) findViewById(R.id.list_schedule);
		scheduleAdapter = new ScheduleAdapter(this, type, team_id, team_role,list);
		list_schedule.setAdapter(scheduleAdapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

	}

}
