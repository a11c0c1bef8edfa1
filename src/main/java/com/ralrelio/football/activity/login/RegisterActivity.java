/*
 * Runs the first step of sign-up: checking that a phone number is free, sending it an SMS code and
 * confirming that code before handing off to EditProfileActivity. The send button goes through
 * judgeRegister, which calls getVerifycode only for an unregistered number. A successful send
 * starts the 60-second countdown kept in second_count. The continue button needs a running
 * countdown and a non-empty password, then calls verifycode. On success, verifycode passes the
 * phone and password to the profile screen with type 1. The static mInstace holds the most
 * recently created instance.
 */
package com.ralrelio.football.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.ralrelio.football.activity.personal.EditProfileActivity;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.RSACipher;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.utils.Utility;

import java.util.HashMap;

/*
 * 注册界面
 */
public class RegisterActivity extends BaseSwipeFinishActivity
{
	public static RegisterActivity mInstace = null;
	private EditText et_login_username;
	LinearLayout ll_sort;
	private Button bt_send_identify_code;
	private EditText et_identify_code;
	private EditText et_login_password;
	public String phString;
	/**
	 * Seconds left on the resend countdown; a nonzero value is what lets the continue button
	 * proceed, so it doubles as the sign that a code was sent within the last minute.
	 */
	public int second_count = 0;
	/**
	 * Tick handler for message 1, one step per second down to 0; the label is reset to the send
	 * text on the tick after it reaches 0. Starting from 3, the labels read 2s, 1s, 0s, then the
	 * send text.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (second_count > 0) {
					second_count--;
					bt_send_identify_code.setText("已发送(" + second_count + "s)");
					mHandler.sendEmptyMessageDelayed(1, 1000);
				} else {
					bt_send_identify_code.setText("发送验证码");
				}
				break;

			default:
				break;
			}
		}
	};

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);
		setStatusBarColor(R.color.gray_main2);
		setContentView(R.layout.activity_register);
		mInstace = this;
		initView();
	}
	private void initView()
	{
		et_login_username = (EditText) findViewById(R.id.et_login_username);
		et_identify_code = (EditText) findViewById(R.id.et_identify_code);
		et_login_password = (EditText) findViewById(R.id.et_login_password);
		bt_send_identify_code = (Button) findViewById(R.id.bt_send_identify_code);
		findViewById(R.id.bt_send_identify_code).setOnClickListener(this);
		findViewById(R.id.ll_login).setOnClickListener(this);
		findViewById(R.id.bt_go_on).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.bt_go_on:
				// Taps that Utility.isFastDoubleClick(1000) flags are dropped before any check or
				// request runs.
				if (Utility.isFastDoubleClick(1000)) {
					return;
				}
				if (second_count == 0) {
					Tools.Toast(this, "请获取验证码");
				}else {
					// The password is only checked for emptiness here; it is later read again and
					// passed to EditProfileActivity.
					if (Tools.isNull(et_login_password.getText().toString())) {
						Tools.Toast(this, "请输入密码");
					}else {
					verifycode(et_identify_code.getText().toString());
					}
				}
				break;

			case R.id.bt_send_identify_code:
				if (Utility.isFastDoubleClick(1000)) {
					return;
				}
				// Only emptiness is checked; no phone format validation runs before the request.
				if (!TextUtils.isEmpty(et_login_username.getText().toString())) {
					judgeRegister(et_login_username.getText().toString());
				} else {
					Tools.Toast(this, "电话不能为空");
				}
				break;
			case R.id.ll_login:
				finish();
				break;
		}
	}

	/**
	 * 验证手机号是否已存在
	 */
	private void judgeRegister(final String phone )
	{
		HashMap<String,String> parmas  = new HashMap<String, String>();
		parmas.put("phone", RSACipher.RSA_Encode(phone,this));
		waitDialogShow();
		FastHttp.ajax(Contants.REGISTERED, parmas, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity responseEntity) {
				waitDialogClose();
				switch (responseEntity.getStatus()){
					case 0:
						HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(responseEntity.getContentAsString(), RegisterActivity.this);
						String code = "" + http_data.get("status");
						// Here y means the number is still free, so only then is a code requested;
						// otherwise the server's msg explains the refusal.
						if("y".equals(code))
						{
							getVerifycode(phone);
						}else {
							Tools.Toast(RegisterActivity.this, "" + http_data.get("msg"));
						}
						break;
					default:
						Tools.Toast(RegisterActivity.this,"网络连接失败！");
						break;
				}
			}

			@Override
			public boolean stop() {
				return false;
			}
		});
	}
	/**
	 *获取短信验证
	 */
	private void getVerifycode(final String phone)
	{
		HashMap<String,String> parmas  = new HashMap<String, String>();
		parmas.put("phone", RSACipher.RSA_Encode(phone,this));
		InternetConfig config = new InternetConfig();
		config.setLogin(true);
		waitDialogShow();
		FastHttp.ajax(Contants.GET_VERIFYCODE, parmas, config, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity responseEntity) {
				waitDialogClose();
				switch (responseEntity.getStatus()){
					case 0:
						HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(responseEntity.getContentAsString(),RegisterActivity.this);
						// A non-y status shows the server msg and leaves the countdown untouched.
						if (!"y".equals(http_data.get("status") + "")) {
							Tools.Toast(RegisterActivity.this, "" + http_data.get("msg"));
							break;
						}
						startCountdown();
						Toast toast =Toast.makeText(getApplicationContext(), "验证码已经发送",
								Toast.LENGTH_SHORT);
						toast.show();
						break;
					default:
						Tools.Toast(RegisterActivity.this,"网络连接失败！");
						break;
				}
			}

			@Override
			public boolean stop() {
				return false;
			}
		});
	}
	/**
	 *短信验证
	 */
	private void verifycode(final String code)
	{
		HashMap<String,String> parmas  = new HashMap<String, String>();
		// The code is sent as typed, without RSA encoding and without the phone number.
		parmas.put("code", code);
		InternetConfig config = new InternetConfig();
		config.setLogin(true);
		waitDialogShow();
		FastHttp.ajax(Contants.VERIFYCODE, parmas, config, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity responseEntity) {
				waitDialogClose();
				switch (responseEntity.getStatus()){
					case 0:
						HashMap<String, Object> http_data =JsonUtil.parseJsonFinal(responseEntity.getContentAsString(),RegisterActivity.this);
						String code = ""+ http_data.get("status");
						if ("y".equals(code)) {
							Intent intent = new Intent(RegisterActivity.this, EditProfileActivity.class);
							// The phone and password extras are read from the fields when the
							// response arrives, so any edits made while the request was pending
							// are what get passed on.
							intent.putExtra("type", 1);
							intent.putExtra("phone", et_login_username.getText().toString());
							intent.putExtra("password",et_login_password.getText().toString());
							startActivity(intent);
						}else {
							Tools.Toast(RegisterActivity.this, "" + http_data.get("msg"));
						}
						break;
					default:
						Tools.Toast(RegisterActivity.this,"网络连接失败！");
						break;
				}
			}

			@Override
			public boolean stop() {
				return false;
			}
		});
	}
	private void startCountdown() {
		// Removing any pending tick before resetting to 60 keeps one chain running when a code is
		// re-sent.
		mHandler.removeMessages(1);
		second_count = 60;
		bt_send_identify_code.setText("已发送(" + second_count + "s)");
		mHandler.sendEmptyMessageDelayed(1, 1000);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops pending ticks so none update the button after destruction.
		mHandler.removeMessages(1);
	}

}
