/*
 * Shows the settings screen, where each row in the layout opens its own screen and the logout
 * button asks the server to end the session. initView must run after setContentView so that
 * findViewById finds the rows. Every row and the button route to the one onClick, which dispatches
 * on the view id. A logout reply with status "y" clears the stored password, opens the login
 * screen and closes both this screen and the main screen; any other reply is shown as a toast.
 */
package com.ralrelio.football.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.BaseSwipeFinishActivity;
import com.ralrelio.football.MainActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.activity.login.LoginActivity;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.PreferenceUtil;
import com.ralrelio.football.utils.Tools;

import java.util.HashMap;

public class SettingActivity extends BaseSwipeFinishActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		setTitle("设置");
	}

	private void initView() {
		findViewById(R.id.ll_my_account).setOnClickListener(this);
		findViewById(R.id.ll_modify_password).setOnClickListener(this);
		findViewById(R.id.ll_authentications).setOnClickListener(this);
		findViewById(R.id.ll_feedback).setOnClickListener(this);
		findViewById(R.id.ll_about_me).setOnClickListener(this);
		findViewById(R.id.ll_call_me).setOnClickListener(this);
		findViewById(R.id.ll_help).setOnClickListener(this);
		findViewById(R.id.bt_logout).setOnClickListener(this);
		findViewById(R.id.ll_user_agreement).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Lets the base class react to the click before this screen dispatches on the id.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_logout:
			logout();
			break;
		case R.id.ll_about_me:
			startActivity(new Intent(this,AboutMeActivity.class));
			break;
		case R.id.ll_authentications:
			startActivity(new Intent(this,AuthenticationActivity.class));
			break;
		case R.id.ll_call_me:
			startActivity(new Intent(this,CallMeActivity.class));
			break;
		case R.id.ll_feedback:
			startActivity(new Intent(this,FeedbackActivity.class));
			break;
		case R.id.ll_help:
			startActivity(new Intent(this,UseHelpActivity.class));
			break;
		case R.id.ll_modify_password:
			startActivity(new Intent(this,ModifyPasswordActivity.class));
			break;
		case R.id.ll_my_account:
			startActivity(new Intent(this,AccountActivity.class));
			break;
		case R.id.ll_user_agreement:
			startActivity(new Intent(this,UserAgreementActivity.class));
			break;
		default:
			break;
		}
	}
	private void logout() {
		FastHttp.ajax(Contants.LOGOUT, new AjaxCallBack() {

			@Override
			public boolean stop() {
				return false;
			}

			@Override
			public void callBack(ResponseEntity status) {
				// Status 0 means a reply arrived and its body is parsed; any other status is
				// reported as a connection failure.
				switch (status.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(),
							SettingActivity.this);
					// Appending "" turns a missing key into the text "null", so a reply without
					// "status" goes to the msg toast instead of throwing.
					String code = http_data.get("status") + "";
					if ("y".equals(code)) {
						// Only the password entry is blanked before the login screen opens.
						PreferenceUtil.getInstance(SettingActivity.this).setStringValue("password", "");
						startActivity(new Intent(SettingActivity.this, LoginActivity.class));
						finish();
						// MainActivity.mInstace is a static reference, and finishing it as well
						// leaves the login screen as the only one open after logout.
						MainActivity.mInstace.finish();
					} else {
						Tools.Toast(SettingActivity.this, http_data.get("msg") + "");
					}
					break;

				default:
					Tools.Toast(SettingActivity.this, "网络连接失败！");
					break;
				}
			}
		});
	}
}
