/*
 * Runs one screen in two modes chosen by the isCZ extra. In top-up mode it sends a charge request
 * and hands the server's reply to Pingpp.createPayment. In withdrawal mode it posts the amount,
 * account and name to Contants.WITH_DRAW. The isWX flag, toggled by the two channel rows, picks
 * the channel string for either request. In withdrawal mode an account dialog fills the account
 * and username fields, and payWithDraw opens that dialog instead of sending while no account is
 * stored. The payment result comes back through onActivityResult and is shown by showMsg, which on
 * success returns isRefresh to the caller and closes the screen.
 */
package com.ralrelio.football.activity.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;
import com.pingplusplus.android.Pingpp;
import com.ralrelio.football.BaseSwipeFinishActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.application.MyApplication;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.utils.Utility;

import java.util.HashMap;

public class RechargeActivity extends BaseSwipeFinishActivity {

	public static final String URL = Contants.CHARGE;

	private ImageView iv_pay_zfb, iv_pay_wx;

	private EditText et_pay_amount;

	private Button bt_ok;

	private static final String CHANNEL_WECHAT = "wx";
	private static final String CHANNEL_ALIPAY = "alipay";
	/**
	 * True selects the "wx" channel and false selects "alipay". It starts true, so WeChat is used
	 * until the Alipay row is tapped.
	 */
	private boolean isWX = true;
	private TextView tv_username;
	private TextView tv_remark, tv_account_amount, tv_pay_style,
			tv_account_pay_type;
	/**
	 * True means top-up mode. It is read from the isCZ extra with true as the default, so a caller
	 * that omits the extra gets the top-up screen.
	 */
	private boolean isCZ;
	/**
	 * Withdrawal account details, set only by the confirm button of showDialog_tx. In WeChat mode
	 * username is read from a hidden field.
	 */
	private String account, username;
	/**
	 * Balance text from the caller, used only in withdrawal mode inside the balance label.
	 */
	private String account_sum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		isCZ = getIntent().getBooleanExtra("isCZ", true);
		account_sum = getIntent().getStringExtra("account_sum");
		initView();

	}

	private void initView() {
		iv_pay_zfb = (ImageView) findViewById(R.id.iv_pay_zfb);
		iv_pay_wx = (ImageView) findViewById(R.id.iv_pay_wx);

		et_pay_amount = (EditText) findViewById(R.id.et_pay_amount);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_account_amount = (TextView) findViewById(R.id.tv_account_amount);
		tv_pay_style = (TextView) findViewById(R.id.tv_pay_style);
		tv_account_pay_type = (TextView) findViewById(R.id.tv_account_pay_type);
		tv_username = (TextView) findViewById(R.id.tv_username);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		findViewById(R.id.ll_pay_wx).setOnClickListener(this);
		findViewById(R.id.ll_pay_zfb).setOnClickListener(this);
		findViewById(R.id.bt_ok).setOnClickListener(this);

		// Top-up keeps the layout's defaults. Withdrawal reveals the remark and balance views and
		// relabels the amount, the channel prompt and the button.
		if (isCZ) {
			setTitle("充值");
		} else {
			setTitle("提现");
			tv_remark.setVisibility(View.VISIBLE);
			tv_account_amount.setVisibility(View.VISIBLE);
			tv_account_amount.setText("账户余额：" + account_sum + "元");
			tv_pay_style.setText("提现金额");
			tv_account_pay_type.setText("请选择提现方式");
			bt_ok.setText("确认提现");

		}

	}

	private void payOrder() {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("channel", isWX ? CHANNEL_WECHAT : CHANNEL_ALIPAY);
		if (Tools.isNull(et_pay_amount.getText().toString())) {
			Tools.Toast(this, "请输入金额！");
		} else {
			double parsed = Double.parseDouble(et_pay_amount.getText()
					.toString());
			// Converts the typed amount to a whole count of hundredths, rounding instead of
			// truncating. For example "12.34" times 100 may land just off 1234.0, and Math.round
			// still yields 1234, which is sent as the string "1234".
			int pay_sum = (int) Math.round(parsed * 100);
			parmas.put("amount", pay_sum + "");
			parmas.put("uid", MyApplication.uid);
			parmas.put("order_type", "3");
			InternetConfig internetConfig = new InternetConfig();
			internetConfig.setLogin(true);
			FastHttp.ajax(URL, parmas, internetConfig, new AjaxCallBack() {
				@Override
				public void callBack(ResponseEntity status) {
					switch (status.getStatus()) {
					// Status 0 is the success branch. The raw body goes unparsed to
					// Pingpp.createPayment, and a null body ends with a dialog that does not close
					// the screen.
					case 0:
						String data = status.getContentAsString();
						if (data == null) {
							showMsg("请求出错", false);
							return;
						}
						Log.d("charge", data);
						// The wait dialog opened here is closed in onActivityResult when the
						// payment screen returns with RESULT_OK.
						waitDialogShow();
						Pingpp.createPayment(RechargeActivity.this, data);
						break;
					default:
						Tools.Toast(RechargeActivity.this, "网络连接失败！");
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

	private void payWithDraw() {
		HashMap<String, String> parmas = new HashMap<String, String>();
		// While no account is stored the request is not sent. The account dialog opens instead,
		// and the user must tap the button again after confirming it.
		if (Tools.isNull(account)) {
			showDialog_tx();
		} else if (Tools.isNull(et_pay_amount.getText().toString())) {
			Tools.Toast(this, "请输入金额！");
		} else {
			// Unlike payOrder, the amount is sent exactly as typed, not converted to hundredths.
			parmas.put("amount", et_pay_amount.getText().toString());
			parmas.put("account", account);
			parmas.put("username", username);
			parmas.put("type", isWX ? CHANNEL_WECHAT : CHANNEL_ALIPAY);
			InternetConfig internetConfig = new InternetConfig();
			internetConfig.setLogin(true);
			FastHttp.ajax(Contants.WITH_DRAW, parmas, internetConfig,
					new AjaxCallBack() {
						@Override
						public void callBack(ResponseEntity status) {
							switch (status.getStatus()) {
							case 0:
								HashMap<String, Object> http_data = JsonUtil
										.parseJsonFinal(
												status.getContentAsString(),
												RechargeActivity.this);
								// Server status "y" closes the screen. The server's msg is toasted
								// in both cases.
								String code = http_data.get("status") + "";
								if ("y".equals(code)) {
									finish();
								}
								Tools.Toast(RechargeActivity.this,
										http_data.get("msg") + "");
								break;
							default:
								Tools.Toast(RechargeActivity.this, "网络连接失败！");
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/* 支付页面返回处理 */
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				waitDialogClose();
				/* 处理返回值
				 * "success" - 支付成功
				 * "invalid" - 支付插件未安装
				 * "cancel"  - 取消支付
				 * 其他       - 支付失败
				 */
				if ("success".equals(result)) {
					showMsg("支付成功!", true);

				} else if ("invalid".equals(result)) {
					showMsg("支付插件未安装!", false);

				} else if ("cancel".equals(result)) {
					showMsg("取消支付!", false);

				} else {
					showMsg("支付失败!", false);
				}
			}
		}
	}

	/**
	 * Shows a result dialog 270 dp wide. When is_finish is true, its OK row also sets RESULT_OK
	 * with isRefresh=true and finishes, so only a successful payment tells the caller to refresh.
	 * The dialog is cancelable, so closing it with back skips that finish step.
	 */
	public void showMsg(String title, final boolean is_finish) {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View failView = View.inflate(this, R.layout.dialog_pay_result, null);
		LinearLayout layout = (LinearLayout) failView.findViewById(R.id.ll_ok);
		TextView tv_tip = (TextView) failView.findViewById(R.id.tv_tip);
		tv_tip.setText(title);
		failView.findViewById(R.id.ll_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (is_finish) {
							Intent intent = new Intent();
							intent.putExtra("isRefresh", true);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					}
				});
		dialog.setCancelable(true);
		dialog.setContentView(failView);
		dialog.show();
		// The size is set after show() so that it applies to the window being shown.
		dialog.getWindow().setLayout(Utility.dp2px(this, 270),
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Builds the withdrawal account dialog for the current channel. WeChat asks for an account
	 * only, and Alipay also shows a name field.
	 */
	public void showDialog_tx() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = View.inflate(this, R.layout.dialog_recharge, null);
		final EditText et_pay_account = (EditText) view
				.findViewById(R.id.et_pay_account);
		final EditText et_pay_account_username = (EditText) view
				.findViewById(R.id.et_pay_account_username);
		if (isWX) {
			et_pay_account.setHint("请输入您的微信账号");
			et_pay_account_username.setVisibility(View.GONE);
		} else {
			et_pay_account.setHint("请输入您的支付宝账号");
			et_pay_account_username.setVisibility(View.VISIBLE);
		}

		view.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The typed values are copied into the fields and the summary label is
						// made visible before the checks run. A failed check shows a toast and
						// leaves the dialog open.
						account = et_pay_account.getText().toString();
						username = et_pay_account_username.getText()
								.toString();
						tv_username.setVisibility(View.VISIBLE);
						if (isWX) {
							if (Tools.isNull(account)) {
								Tools.Toast(RechargeActivity.this, "请输入微信帐号");
								return;
							}
							tv_username.setText("微信账号:" + account);
						} else {
							if (Tools.isNull(account)) {
								Tools.Toast(RechargeActivity.this, "请输入支付宝账号");
								return;
							}
							if (Tools.isNull(username)) {
								Tools.Toast(RechargeActivity.this, "请输入支付宝名称");
								return;
							}
							// The Alipay summary shows both the account and the name on two lines.
							tv_username.setText("支付宝账号:"
									+ account
									+ "\n支付宝名称:"
									+ et_pay_account_username.getText()
											.toString());
						}
						dialog.dismiss();
					}
				});

		dialog.setCancelable(true);
		dialog.setContentView(view);
		dialog.show();
		dialog.getWindow().setLayout(Utility.dp2px(this, 270),
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// In withdrawal mode, choosing either channel reopens the account dialog with that
		// channel's prompt.
		case R.id.ll_pay_zfb:
			iv_pay_wx.setImageResource(R.drawable.icon_pay_style_default);
			iv_pay_zfb.setImageResource(R.drawable.icon_pay_style_pressed);
			isWX = false;
			if (!isCZ) {
				showDialog_tx();
			}
			break;
		case R.id.ll_pay_wx:
			iv_pay_zfb.setImageResource(R.drawable.icon_pay_style_default);
			iv_pay_wx.setImageResource(R.drawable.icon_pay_style_pressed);
			isWX = true;
			if (!isCZ) {
				showDialog_tx();
			}
			break;
		case R.id.bt_ok:
			// Taps that Utility.isFastDoubleClick(1000) reports as repeated are ignored before
			// either request path runs.
			if (!Utility.isFastDoubleClick(1000)) {
				if (isCZ) {
					payOrder();
				} else {
					payWithDraw();
				}
			}
			break;

		default:
			break;
		}
	}

}
