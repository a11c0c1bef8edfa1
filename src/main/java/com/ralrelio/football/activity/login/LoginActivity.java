/*
 * Login screen that fetches a session id on each resume and only then binds its views, restores
 * the saved phone and, if a password is stored, logs in automatically. A successful login stores
 * uid, auth_k and auth_v in MyApplication, saves the phone and password in preferences, and moves
 * to MainActivity. The other buttons open password reset at step 1 or registration.
 */
package com.ralrelio.football.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.BaseActivity;
import com.ralrelio.football.MainActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.application.MyApplication;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.PreferenceUtil;
import com.ralrelio.football.utils.RSACipher;
import com.ralrelio.football.utils.StartActivityManager;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.utils.Utility;

import java.util.HashMap;

/**
 * 登录
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_login_username;
	private EditText et_login_password;
	/**
	 * Static handle to the latest instance; it is set in onCreate and never cleared in this class.
	 */
	public static LoginActivity mInstace = null;

	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarColor(R.color.gray_main2);
		setContentView(R.layout.activity_login);
		mInstace = this;
	}

	private void initView() {
		et_login_username = (EditText) findViewById(R.id.et_login_username);
		et_login_password = (EditText) findViewById(R.id.et_login_password);
		findViewById(R.id.bt_forget_psw).setOnClickListener(this);
		findViewById(R.id.ll_register).setOnClickListener(this);
		findViewById(R.id.bt_login).setOnClickListener(this);
		// A saved phone prefills the field. A saved password then triggers login with whatever the
		// field holds, even when no phone was saved.
		if (!Tools.isNull(PreferenceUtil.getInstance(this).getStringValue(
				"phone"))) {
			et_login_username.setText(PreferenceUtil.getInstance(this)
					.getStringValue("phone"));
		}
		String password = PreferenceUtil.getInstance(this).getStringValue(
				"password");
		if (!Tools.isNull(password)) {
			login(et_login_username.getText().toString(), password);
		}
	}

	protected void onResume() {
		super.onResume();
		// Runs on every resume, so initView, and with it any automatic login, can repeat each time
		// the screen comes back to the front.
		getSessionId();
	}

	// 获取sessionId
	private void getSessionId() {
		waitDialogShow();
		FastHttp.ajax(Contants.SESSION, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity status) {
				LoginActivity.this.waitDialogClose();
				switch (status.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(status.getContentAsString(),
									LoginActivity.this);
					String session_id = http_data.get("session_id") + "";
					// Views and click listeners are set up only after a non-empty session id
					// arrives. If the request fails, the buttons stay without listeners.
					if (!Tools.isNull(session_id)) {
						MyApplication.SESSION_ID = session_id;
						initView();
					}
					break;
				default:
					Tools.Toast(LoginActivity.this,
							"网络连接失败！");
					break;
				}
			}

			@Override
			public boolean stop() {
				return false;
			}
		});
	}

	// 登录
	private void login(final String phone, final String password) {
		// Calls for which Utility.isFastDoubleClick(2000) returns true are dropped without any
		// message. This covers both manual taps and the automatic login from initView.
		if (!Utility.isFastDoubleClick(2000)) {
			waitDialogShow("正在登陆...");
			HashMap<String, String> parmas = new HashMap<String, String>();
			parmas.put("phone", RSACipher.RSA_Encode(phone, this));
			parmas.put("password", RSACipher.RSA_Encode(password, this));
			FastHttp.ajax(Contants.LOGIN, parmas, new AjaxCallBack() {
				@Override
				public void callBack(ResponseEntity status) {
					LoginActivity.this.waitDialogClose();
					switch (status.getStatus()) {
					case 0:
						HashMap<String, Object> http_data = JsonUtil
								.parseJsonFinal(status.getContentAsString(),
										LoginActivity.this);
						String code = http_data.get("status") + "";
						if ("y".equals(code)) {
							// The reply's data object supplies uid, auth_k and auth_v. The auth
							// values are kept only in MyApplication statics, not in preferences.
							HashMap<String, Object> data = (HashMap<String, Object>) http_data
									.get("data");
							MyApplication.uid = data.get("uid") + "";
							// 服务器接受后才保存，下次自动登录
							PreferenceUtil.getInstance(LoginActivity.this).setStringValue("phone", phone);
							PreferenceUtil.getInstance(LoginActivity.this).setStringValue("password", password);
							MyApplication.auth_k = data.get("auth_k") + "";
							MyApplication.auth_v = data.get("auth_v") + "";
							Intent intent = new Intent(LoginActivity.this,
									MainActivity.class);
							startActivity(intent);
							finish();
						} else {
							Tools.Toast(LoginActivity.this,
									http_data.get("msg") + "");
						}
						break;
					default:
						Tools.Toast(LoginActivity.this,
								"网络连接失败！");
						break;
					}

				}

				@Override
				public boolean stop() {
					return false;
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_forget_psw:
			// Starts the reset at step 1, passing the current field text as the phone extra.
			StartActivityManager.startForgetPSWActivity(this, 1,
					et_login_username.getText().toString());
			break;
		case R.id.ll_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.bt_login:
			login(et_login_username.getText().toString(), et_login_password
					.getText().toString());
			break;
		default:
			break;
		}
	}
	LinearLayout ll_sort;

}
