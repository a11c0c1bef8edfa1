/*
 * Runs a two-step password reset. In step 1 (type 1, the default), the user enters a phone number
 * and the server is asked whether that number is registered. If it is, a verification code is
 * requested, a 60-second countdown starts, and the entered code is then checked; on success a
 * second instance opens with type 2 and the phone. Step 2 checks the two new-password fields and
 * sends the RSA-encoded phone and password. Each FastHttp reply with transport status 0 is parsed
 * as JSON, and a server "status" of "y" counts as success.
 */
package com.ralrelio.football.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.BaseSwipeFinishActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.RSACipher;
import com.ralrelio.football.utils.StartActivityManager;
import com.ralrelio.football.utils.Tools;

import java.util.HashMap;

/**
 * 忘记密码
 */

public class ForgetPSWActivity extends BaseSwipeFinishActivity {
	private EditText et_login_username, et_identify_code;
	private EditText et_login_password, et_login_password_confirm;
	private Button bt_send_identify_code, bt_go_on;
	/**
	 * type selects the step: 1 shows the phone and code fields, any other value shows the
	 * new-password fields. second_count holds the remaining countdown seconds and is above zero
	 * only while a recent code request is still counting down.
	 */
	public int type, second_count = 0;
	/**
	 * The phone the reset applies to. It is taken from the "phone" extra, then replaced in step 1
	 * by the number a code was requested for. modifyPSW sends this value, not any field text.
	 */
	public String phString;
	LinearLayout ll_step_1, ll_step_2;

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarColor(R.color.gray_main2);
		setContentView(R.layout.activity_forget_psw);
		phString = getIntent().getStringExtra("phone");

		// A missing "type" extra falls back to 1, so a plain launch opens step 1.
		type = getIntent().getIntExtra("type", 1);
		initView();
	}

	private void initView() {
		et_login_username = (EditText) findViewById(R.id.et_login_username);
		et_identify_code = (EditText) findViewById(R.id.et_identify_code);
		et_login_password = (EditText) findViewById(R.id.et_login_password);
		et_login_password_confirm = (EditText) findViewById(R.id.et_login_password_confirm);
		bt_send_identify_code = (Button) findViewById(R.id.bt_send_identify_code);
		ll_step_1 = (LinearLayout) findViewById(R.id.ll_step_1);
		ll_step_2 = (LinearLayout) findViewById(R.id.ll_step_2);
		bt_go_on = (Button) findViewById(R.id.bt_go_on);
		findViewById(R.id.bt_send_identify_code).setOnClickListener(this);
		findViewById(R.id.iv_exit2).setOnClickListener(this);
		bt_go_on.setOnClickListener(this);
		if (1 == type) {
			ll_step_1.setVisibility(View.VISIBLE);
			ll_step_2.setVisibility(View.GONE);
			bt_go_on.setText("下一步");
		} else {
			ll_step_2.setVisibility(View.VISIBLE);
			ll_step_1.setVisibility(View.GONE);
			bt_go_on.setText("完成");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_exit2:
			finish();
			break;
		case R.id.bt_send_identify_code:
			if (Tools.isNull(et_login_username.getText() + "")) {
				Tools.Toast(this, "请输入手机号");
				break;
			}
			if (!Tools.validatePhone(et_login_username.getText() + "")) {
				Tools.Toast(this, "手机号为11位数字");
				break;
			}
			judgeRegister(et_login_username.getText().toString());
			break;
		case R.id.bt_go_on:
			if (type == 1) {
				// Verification is allowed only while the countdown runs. Once it reaches 0, about
				// a minute after sending, the user has to request a new code first.
				if (second_count == 0) {
					Tools.Toast(this, "请获取验证码");
				} else {
					verifycode(et_identify_code.getText().toString());
				}
			} else {
				modifyPSW(et_login_password.getText().toString(),
						et_login_password_confirm.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	// 修改密码
	private void modifyPSW(String password, String password_confirm) {
		// The checks stop at the first failure, in this order: empty password, empty confirmation,
		// then mismatch. A request is made only after all three pass.
		if (Tools.isNull(password)) {
			Tools.Toast(this, "请输入密码");
			return;
		}
		if (Tools.isNull(password_confirm)) {
			Tools.Toast(this, "请再次输入密码");
			return;
		}
		if (!password.equals(password_confirm)) {
			Tools.Toast(this, "两次输入的密码不一致");
			return;
		}
		HashMap<String, String> parmas = new HashMap<String, String>();
		// Uses phString because step 2 has no phone input; RSA_Encode is applied to each value
		// separately.
		parmas.put("phone", RSACipher.RSA_Encode(phString, this));
		parmas.put("password", RSACipher.RSA_Encode(password, this));
		FastHttp.ajax(Contants.FORGOT_PSW, parmas, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity status) {
				switch (status.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(status.getContentAsString(),
									ForgetPSWActivity.this);
					String code = http_data.get("status") + "";
					if ("y".equals(code)) {
						Tools.Toast(ForgetPSWActivity.this,"密码修改成功！");
						// RESULT_OK lets the step-1 instance close itself in onActivityResult, so
						// the user returns past both steps.
						setResult(RESULT_OK);
						finish();
					} else {
						Tools.Toast(ForgetPSWActivity.this,
								http_data.get("msg") + "");
					}
					break;
				default:
					Tools.Toast(ForgetPSWActivity.this,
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

	// 发送验证码
	private void getVerifycode(String phone) {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("phone", RSACipher.RSA_Encode(phone, this));
		InternetConfig config = new InternetConfig();
		config.setLogin(true);
		waitDialogShow();
		FastHttp.ajax(Contants.GET_VERIFYCODE, parmas, config,
				new AjaxCallBack() {
					@Override
					public void callBack(ResponseEntity status) {
						waitDialogClose();
						switch (status.getStatus()) {
						case 0:
							HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(),
									ForgetPSWActivity.this);
							// A reply other than "y" shows the server's msg and leaves the
							// countdown unstarted. second_count therefore stays 0 and the next
							// button keeps asking for a code.
							if (!"y".equals(http_data.get("status") + "")) {
								Tools.Toast(ForgetPSWActivity.this, http_data.get("msg") + "");
								break;
							}
							startCountdown();
							Toast.makeText(getApplicationContext(),
									"验证码已经发送", Toast.LENGTH_SHORT).show();
							break;
						default:
							Tools.Toast(ForgetPSWActivity.this,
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

	// 校验验证码
	private void verifycode(String code) {
		HashMap<String, String> parmas = new HashMap<String, String>();
		// Only the code is sent; this request carries no phone.
		parmas.put("code", code);
		InternetConfig config = new InternetConfig();
		config.setLogin(true);
		waitDialogShow();
		FastHttp.ajax(Contants.VERIFYCODE, parmas, config, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity status) {
				waitDialogClose();
				switch (status.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(status.getContentAsString(),
									ForgetPSWActivity.this);
					String code = http_data.get("status") + "";
					if ("y".equals(code)) {
						// Opens step 2 with the phone saved in judgeRegister. This instance stays
						// open until that one reports success.
						StartActivityManager.startForgetPSWActivity(
								ForgetPSWActivity.this, 2, phString);
					} else {
						Tools.Toast(ForgetPSWActivity.this,
								http_data.get("msg") + "");
					}
					break;
				default:
					Tools.Toast(ForgetPSWActivity.this,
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

	// 判断手机号是否被注册
	private void judgeRegister(String phone) {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("phone", RSACipher.RSA_Encode(phone, this));
		FastHttp.ajax(Contants.REGISTERED, parmas, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity status) {
				switch (status.getStatus()) {
				case 0:
					HashMap<String, Object> http_data = JsonUtil
							.parseJsonFinal(status.getContentAsString(),
									ForgetPSWActivity.this);
					String code = http_data.get("status") + "";
					// Here "y" means the number is not registered, so the reset is refused. Any
					// other status counts as registered, and a code is requested.
					if ("y".equals(code)) {
						Tools.Toast(ForgetPSWActivity.this, "该手机号未被注册");
					} else {
						getVerifycode(et_login_username.getText().toString());
						// Set only on the registered branch, so the phone handed to step 2 is one
						// that passed the registration check.
						phString=et_login_username.getText().toString();
					}
					break;
				default:
					Tools.Toast(ForgetPSWActivity.this,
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

	// 验证码倒计时
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Each tick lowers second_count by one and reschedules itself a second later. Starting
			// from 60, the button shows 59s, 58s … 0s; the tick after 0 restores the send label
			// and stops rescheduling, about 61 s after the code was sent.
			case 1:
				if (second_count > 0) {
					second_count--;
					bt_send_identify_code.setText("已发送(" + second_count + "s)");
					mHandler.sendEmptyMessageDelayed(1, 1000);
				} else {
					bt_send_identify_code.setText("发送验证码");
				}
				break;
			}
		}
	};

	private void startCountdown() {
		// Dropping pending ticks first keeps a second send from running two chains that would
		// count down twice per second.
		mHandler.removeMessages(1);
		second_count = 60;
		bt_send_identify_code.setText("已发送(" + second_count + "s)");
		mHandler.sendEmptyMessageDelayed(1, 1000);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes this screen when a launched screen returns RESULT_OK, as step 2 does after a
		// successful reset.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Clears pending ticks so the handler stops updating the button once the screen is gone;
		// this only runs for type 1.
		if (1 == type) {
			mHandler.removeMessages(1);
		}
	}

}
