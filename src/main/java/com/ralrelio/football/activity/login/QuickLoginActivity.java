/*
 * Logs a user in by phone number and SMS code. Tapping the send button first validates the phone.
 * It then asks the server through judgeRegister whether the number is registered. Only for a
 * registered number does getVerifycode request a code and start a 60-second countdown.
 * second_count is shared state: the login button is refused while it is zero, so login works only
 * while a countdown is running. QuickLogin sends the RSA-encoded phone and code, stores the
 * returned credentials in MyApplication, then opens MainActivity and closes this screen and
 * LoginActivity.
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
import com.ralrelio.football.MainActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.application.MyApplication;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.RSACipher;
import com.ralrelio.football.utils.Tools;

import java.util.HashMap;

/** 快捷登录界面
 *
 */
public class QuickLoginActivity extends BaseSwipeFinishActivity
{
	private EditText et_register_username;
	LinearLayout ll_sort;
	private Button bt_send_identify_code;
	/**
	 * Despite its name, this field holds the SMS code, which QuickLogin sends as the code
	 * parameter.
	 */
	private EditText et_register_password;

	/**
	 * Seconds left on the resend countdown; 0 means no code has been sent yet or the 60-second
	 * window has run out.
	 */
	public int second_count = 0;
	/**
	 * Each message with what 1 is one tick: it decrements second_count, updates the button label
	 * and posts the next tick one second later. Starting at 60, the label reads 0s after the
	 * sixtieth tick, and the following tick finds zero, restores the send label and posts nothing,
	 * ending the chain.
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
		setContentView(R.layout.activity_quick_login);
		initView();
	}
	private void initView()
	{
		et_register_username = (EditText) findViewById(R.id.et_register_username);
		et_register_password = (EditText) findViewById(R.id.et_register_password);
		bt_send_identify_code = (Button) findViewById(R.id.bt_send_identify_code);
		findViewById(R.id.bt_send_identify_code).setOnClickListener(this);
		findViewById(R.id.iv_exit1).setOnClickListener(this);
		findViewById(R.id.bt_register).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) 
	{
        super.onClick(v);
		switch(v.getId())
		{
			case R.id.bt_register:
				// A zero count means no code was requested or the window expired, so the user must
				// request a fresh code before logging in.
				if (second_count == 0) {
					Tools.Toast(this, "请获取验证码");
				}else{
					String et_username = et_register_username.getText().toString();
					String et_password = et_register_password.getText().toString();
					QuickLogin(et_username, et_password);					
				}
				break;

			case R.id.bt_send_identify_code:
			// Empty input and input that fails validatePhone are stopped with a toast before any
			// request is made.
			if (Tools.isNull(et_register_username.getText() + ""))
			{
					Tools.Toast(this, "请输入手机号");
					return;
			}
			if (!Tools.validatePhone(et_register_username.getText() + "")) 
			{
					Tools.Toast(this, "手机号为11位数字");
					return;
			}
			judgeRegister(et_register_username.getText()+"");
				break;
			case R.id.iv_exit1:
				finish();
				break;
		}
	}

	private void startCountdown() {
		// Clearing pending ticks first keeps a single countdown chain; otherwise a second send
		// would leave two chains, each decrementing once per second.
		mHandler.removeMessages(1);
		second_count = 60;
		bt_send_identify_code.setText("已发送(" + second_count + "s)");
		mHandler.sendEmptyMessageDelayed(1, 1000);
	}
	/**
	 * 验证手机号是否已存在
	 */
	private void judgeRegister(final String phone )
	{
		HashMap<String,String> parmas  = new HashMap<String, String>();
		parmas.put("phone", RSACipher.RSA_Encode(phone,this));
		FastHttp.ajax(Contants.REGISTERED, parmas, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity responseEntity) {
				switch (responseEntity.getStatus()){
					case 0:
						HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(responseEntity.getContentAsString(), QuickLoginActivity.this);
						String code = "" + http_data.get("status");
						// From this endpoint a status of y means the number is not registered, so
						// quick login stops with a toast; any other status goes on to request a
						// code.
						if("y".equals(code))
						{
							Tools.Toast(QuickLoginActivity.this, "该手机号未被注册");
						}else {
							getVerifycode(phone);
						}
						break;
					default:
						Tools.Toast(QuickLoginActivity.this,"网络连接失败！");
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
						HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(responseEntity.getContentAsString(),QuickLoginActivity.this);
						// Only a y status starts the countdown; otherwise the server's msg is
						// shown and second_count stays as it was.
						if (!"y".equals(http_data.get("status") + "")) {
							Tools.Toast(QuickLoginActivity.this, "" + http_data.get("msg"));
							break;
						}
						startCountdown();
						Toast toast =Toast.makeText(getApplicationContext(), "验证码已经发送",
								Toast.LENGTH_SHORT);
						toast.show();
						break;
					default:
						Tools.Toast(QuickLoginActivity.this,"网络连接失败！");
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
	 * 快捷登陆
	 * @param code
	 */
	private void QuickLogin(final String phone, final String code)
	{
		HashMap<String,String> parmas  = new HashMap<String, String>();
		// Both phone and code are RSA-encoded before sending.
		parmas.put("phone", RSACipher.RSA_Encode(phone,this));
		parmas.put("code",RSACipher.RSA_Encode(code,this));
		InternetConfig config = new InternetConfig();
		config.setLogin(true);
		FastHttp.ajax(Contants.QUICK_LOGIN, parmas, config, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity responseEntity) {
				switch (responseEntity.getStatus()){
					case 0:
						HashMap<String, Object> http_data =JsonUtil.parseJsonFinal(responseEntity.getContentAsString(),QuickLoginActivity.this);
						String code = ""+ http_data.get("status");
						if ("y".equals(code)) {
							// On success the data object carries uid, auth_k and auth_v, which are
							// kept in static MyApplication fields.
							HashMap<String, Object> data = (HashMap<String, Object>) http_data.get("data");
							MyApplication.uid = data.get("uid") + "";
							MyApplication.auth_k =  data.get("auth_k") + "";
							MyApplication.auth_v = data.get("auth_v") + "";
							Intent intent = new Intent(QuickLoginActivity.this, MainActivity.class);
							startActivity(intent);
							// Both login screens are finished so that neither stays open behind
							// MainActivity.
							LoginActivity.mInstace.finish();
							QuickLoginActivity.this.finish();
						}
						// The server's msg is shown after both success and failure.
						Tools.Toast(QuickLoginActivity.this, "" + http_data.get("msg"));
						break;
					default:
						Tools.Toast(QuickLoginActivity.this,"网络连接失败！");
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
	protected void onDestroy()
	{
		super.onDestroy();
		// Removing pending ticks keeps the countdown from touching the button after the activity
		// is gone.
		mHandler.removeMessages(1);
	}

}
