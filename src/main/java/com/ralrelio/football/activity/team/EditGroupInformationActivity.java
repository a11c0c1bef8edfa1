/*
 * Edits one team member's position, shirt number and vice-captain flag and sends them to the
 * server. onCreate copies the member map from the "map" extra and reads team_id before initView
 * fills the views, so both must be set first. Tapping position or number opens a wheel picker that
 * writes back into the text view. editInformation then reads those views, not the stored fields,
 * when it builds the request. On a "y" reply the screen returns RESULT_OK and closes.
 */
package com.ralrelio.football.activity.team;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.BaseSwipeFinishActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.ImageTools;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.utils.Utility;
import com.ralrelio.football.view.SquareImage;
import com.ralrelio.football.view.WheelPopupWindow;

import java.util.HashMap;

public class EditGroupInformationActivity extends BaseSwipeFinishActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_group_information);
		setTitle("编辑信息");
		// Without the extra, teamUser stays empty and uid becomes the text "null", which is then
		// sent with the request.
		if (getIntent().getSerializableExtra("map") != null) {
			teamUser.putAll((HashMap<String, Object>) getIntent().getSerializableExtra("map"));
		}
		team_id = getIntent().getStringExtra("team_id");
		uid=teamUser.get("uid")+"";
		position=teamUser.get("position")+"";
		number=teamUser.get("number")+"号";
		initView();
	}

	private SquareImage user_photo;
	private TextView user_name, tv_position, tv_shirt_number;
	private LinearLayout ll_yes;
	private ImageView iv_yes;
	HashMap<String, Object> teamUser=new HashMap<>();
	private String team_id,uid,position,number;

	private void initView() {
		user_photo = (SquareImage) findViewById(R.id.user_photo);
		user_name = (TextView) findViewById(R.id.user_name);
		tv_position = (TextView) findViewById(R.id.tv_position);
		tv_shirt_number = (TextView) findViewById(R.id.tv_shirt_number);
		ll_yes = (LinearLayout) findViewById(R.id.ll_yes);
		iv_yes = (ImageView) findViewById(R.id.iv_yes);
		ll_yes.setOnClickListener(this);
		findViewById(R.id.bt_edit).setOnClickListener(this);
		
		user_name.setText(teamUser.get("nickname")+"");
		
		if(!Tools.isNull(teamUser.get("position")+"")){
			tv_position.setText(teamUser.get("position")+"");
		}
		if(!Tools.isNull(teamUser.get("number")+"")){
			tv_shirt_number.setText(teamUser.get("number")+"");
		}
		
		tv_position.setOnClickListener(this);
		tv_shirt_number.setOnClickListener(this);
		
		/**判断是不是队长，如果是队长，则不能设置***/
		if("队长".equals(teamUser.get("role")+"")){
			ll_yes.setVisibility(View.INVISIBLE);
		}
		// A member who already holds role "2" (副队长) starts ticked, so saving keeps it.
		ischeck = "副队长".equals(teamUser.get("role")+"");
		if (ischeck) {
			iv_yes.setImageResource(R.drawable.checkbox_press);
		}
		
		ImageTools.showImageByGlide(this, user_photo, teamUser.get("avatar")+"");
	}

	private void editInformation() {
		
		HashMap<String, String> parmas = new HashMap<>();
		parmas.put("team_id", team_id);
		parmas.put("uid", uid);
		parmas.put("position", tv_position.getText().toString());
		
		String shirtNumber=tv_shirt_number.getText().toString();
		
		// For example "10号" loses its last character and "10" is sent; text without 号 is sent
		// unchanged.
		if(shirtNumber.contains("号")){
			shirtNumber=shirtNumber.substring(0,shirtNumber.length()-1);
		}
		
		parmas.put("number", shirtNumber);
		// Role codes sent: 1 for the captain, 2 when the box is ticked, 0 otherwise, so a
		// captain's code ignores ischeck.
		if("队长".equals(teamUser.get("role")+"")){
			parmas.put("role", "1");
		}else{
			parmas.put("role", ischeck ? "2" : "0");
		}
		
		InternetConfig config = new InternetConfig();
		config.setLogin(true);
		FastHttp.ajax(Contants.MODIFY_TEAM_USER, parmas,config,new AjaxCallBack() {

			@Override
			public boolean stop() {
				return false;
			}

			@Override
			public void callBack(ResponseEntity status) {
				switch (status.getStatus()) {
				case 0:

					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(status.getContentAsString(), EditGroupInformationActivity.this);
					String code = http_data.get("status") + "";
					// Only success sets RESULT_OK and closes the screen; the server's msg is
					// toasted in both outcomes because the toast sits outside the if.
					if ("y".equals(code)) {
						setResult(RESULT_OK);
						finish();
					}
					Tools.Toast(EditGroupInformationActivity.this, http_data.get("msg") + "");
					break;

				default:
					// Any non-zero status means no usable reply arrived.
					Tools.Toast(EditGroupInformationActivity.this, "网络连接失败！");
					break;
				}
			}
		});
	}

	/**
	 * This starts ticked only for a member who already holds the role. Saving without touching the
	 * box keeps the member's role.
	 */
	private boolean ischeck = false;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_edit:
			editInformation();
			break;
		case R.id.ll_yes:
			// Each tap flips ischeck and swaps the checkbox image to match, so the image shows the
			// role code that will be sent.
			if (ischeck) {
				ischeck = false;
				iv_yes.setImageResource(R.drawable.checkbox_default);
			} else {
				ischeck = true;
				iv_yes.setImageResource(R.drawable.checkbox_press);
			}
			break;
		case R.id.tv_position:
			// 17 and 18 are passed through unchanged as the WheelPopupWindow type for each field.
			showWheelPopupWindow(17, tv_position);
			break;
		case R.id.tv_shirt_number:
			showWheelPopupWindow(18, tv_shirt_number);
			break;
		default:
			break;
		}
	}

	private void showWheelPopupWindow(int type, final TextView mTv) {
		// A repeat tap that isFastDoubleClick(1000) reports opens no further popup.
		if (!Utility.isFastDoubleClick(1000)) {
			WheelPopupWindow wheelWindow = new WheelPopupWindow(this, type, "");
			// The popup is anchored to the R.id.main view, at the bottom and centred horizontally.
			wheelWindow.showAtLocation(findViewById(R.id.main), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
			wheelWindow.setWheelFinishListener(new WheelPopupWindow.OnWheelFinishListener() {

				@Override
				public void onFinish(String result) {
					// The picked text is written as is. editInformation strips a trailing "号"
					// before sending.
					mTv.setText(result);
				}
			});
		}
	}
}
