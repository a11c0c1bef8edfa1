/*
 * Drives a match order screen in two modes chosen by the "is_pay" intent extra. With "1" it
 * launches a match: details come from intent extras and the serialized "map" extra, and the button
 * posts that map to a launch endpoint. With any other value it enrolls in an existing match: it
 * requests the match details, the account balance and the user's enrollment status in parallel,
 * and those callbacks fill the shared fields (pay_sum, match_system, enroll_enough, is_enrolled,
 * account_sum, launch_team_id) that the button handler reads later. Payment goes either through
 * the Ping++ SDK (WeChat or Alipay), whose result returns in onActivityResult, or through the
 * account balance endpoint; both success paths call sendMsg and then show a result dialog that
 * finishes with an isRefresh flag.
 */
package com.ralrelio.football.activity.match;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;
import com.pingplusplus.android.Pingpp;
import com.pingplusplus.android.PingppLog;
import com.ralrelio.football.BaseSwipeFinishActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.activity.main.TeamActivity;
import com.ralrelio.football.activity.personal.RechargeActivity;
import com.ralrelio.football.application.MyApplication;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.ImageTools;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.StartActivityManager;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.utils.Utility;
import com.ralrelio.football.view.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles its own clicks: initView registers this activity as the listener for the pay button and
 * both phone fields, and onClick here overrides the base class handler.
 */
public class OrderActivity extends BaseSwipeFinishActivity {
    private CircularImage iv_team_logo;
    private TextView tv_team_name, tv_match_regular;
    private TextView tv_match_time;

    private TextView tv_course_location;
    private TextView tv_enroll_sanke, tv_enroll_sanke_tip;
    private TextView tv_reserve_tel;
    private TextView tv_reserve_tel_line;
    private TextView tv_reserve_name, tv_court_price, tv_message_tel;
    private TextView tv_court_price_tip, tv_pay_type_info;
    private TextView tv_course_name;
    private TextView tv_court_price_unit;
    private TextView tv_course_map, tv_message;
    private ImageView iv_team_type;
    private Button bt_pay;
    /**
     * is_pay holds the mode: "1" launches a match, "3" marks a closed link that refuses
     * enrollment, and any other value enrolls; tel_num keeps the full phone number while the views
     * show an abbreviated form.
     */
    private String is_pay, tel_num;
    private LinearLayout ll_sanke, ll_order_member, ll_court_price, ll_pay_type_info;
    /**
     * Both flags start false and only the network callbacks set them to true, so a click before
     * those responses arrive treats the match as open and not yet joined.
     */
    private boolean enroll_enough = false;//判断是否报满
    private boolean is_enrolled = false;//判断是否已报名
    /**
     * In launch mode this is filled from the "map" extra and is sent as the request body of both
     * launch calls and merged into the payment parameters.
     */
    private HashMap<String, String> match_parmas = new HashMap<String, String>();
    /**
     * Launch mode stores a code from the map ("1", "2" or another value); enrollment mode stores
     * the server's Chinese label, such as "约球队" (team match) or "约散客" (individual players), so the
     * two modes compare against different values.
     */
    private String match_system;
    /**
     * team_id comes from the intent, launch_team_id from the intent or from the match details, and
     * match_id only in enrollment mode.
     */
    private String team_id, launch_team_id, match_id;

    /**
     * Charge endpoint; payOrder hands its response body directly to Pingpp.createPayment.
     */
    public static final String URL = Contants.CHARGE;

    /**
     * Sent as the "channel" parameter of the charge request.
     */
    private static final String CHANNEL_WECHAT = "wx";
    private static final String CHANNEL_ALIPAY = "alipay";
    private RadioGroup rd_order_member;
   /**
    * Balance string as the server returns it, "0.00" until getAccoutBalance succeeds;
    * payOrderByAccount parses it with Float.parseFloat, so a value that is not a number throws
    * there.
    */
   private String account_sum="0.00";
    /**
     * Amount in hundredths of the displayed price, set only in initData; for example a price of
     * "25" becomes 2500.
     */
    private int pay_sum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        initView();
        // The mode read here decides which branch below runs and also how onClick, the payment
        // methods and sendMsg build their parameters.
        is_pay = getIntent().getStringExtra("is_pay");
        team_id = getIntent().getStringExtra("team_id");
        // Launch branch: every displayed value comes from intent extras, so no request is made to
        // load match data.
        if ("1".equals(is_pay)) {
            setTitle("订单详情");
            bt_pay.setText("确认发起");
            ll_sanke.setVisibility(View.GONE);
            tv_team_name.setText(getIntent().getStringExtra("team_name"));
            // The placeholder name "详见留言" (see message) means there is no contact, so the phone
            // text is cleared, dimmed and its underline hidden.
            if ("详见留言".equals(getIntent().getStringExtra("contact_name"))) {
                tv_reserve_name.setText("详见留言");
                tv_reserve_tel.setText("");
                tv_reserve_tel.setTextColor(getResources().getColor(R.color.white_light));
                tv_reserve_tel_line.setVisibility(View.GONE);
            } else {
                tv_reserve_name.setText("" + getIntent().getStringExtra("contact_name"));
                tv_reserve_tel.setText("" + getIntent().getStringExtra("contact_phone"));
            }
            ImageTools.showImageByGlide(this, iv_team_logo, getIntent().getStringExtra("team_logo"));
            tv_course_name.setText(getIntent().getStringExtra("match_name"));
            tv_course_location.setText(getIntent().getStringExtra("match_location"));
            // Used later by sendMsg as the team_id parameter and by the schedule button in
            // showLaunchResult.
            launch_team_id = getIntent().getStringExtra("launch_team_id");
            tv_course_map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Coordinates and place name are read from the intent at click time rather
                    // than cached.
                    StartActivityManager.startMapDetailActivity(OrderActivity.this, getIntent().getStringExtra("longitude"), getIntent().getStringExtra("latitude"), getIntent().getStringExtra("match_name"));
                }
            });
            // showData and match_system depend on this extra; without it match_system stays null,
            // and onClick then routes the button to launchMatch.
            if (getIntent().getSerializableExtra("map") != null) {
                // The cast requires the extra to be a HashMap; any other Serializable type throws
                // ClassCastException here.
                match_parmas.putAll(((HashMap<String, String>) getIntent().getSerializableExtra("map")));
                showData();
            }
        } else {
            // Enrollment branch: the three requests below run independently and their callbacks
            // may return in any order, each one writing its own fields.
            setTitle("确认报名");
            match_id = getIntent().getStringExtra("match_id");
          getAccoutBalance();
            getMatchInfo();
            judgeEnroll();
        }
        // Turns on the Ping++ SDK's debug logging.
        PingppLog.DEBUG = true;
    }

    /**
     * Fetches the current user's balance; a "y" status stores it in account_sum, any other status
     * toasts the server message. showDialog reads account_sum when it opens, so the label shows
     * whatever value had arrived by then.
     */
    private void getAccoutBalance() {
        InternetConfig config = new InternetConfig();
        config.setLogin(true);
        FastHttp.ajax(Contants.GET_ACCOUT_BALANCE, config, new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), OrderActivity.this);
                        // The status is turned into text, so a missing key becomes "null" and
                        // falls into the else branch.
                        String code = http_data.get("status") + "";
                        if ("y".equals(code)) {
                            account_sum = http_data.get("balance")+"";

                        } else {
                            Tools.Toast(OrderActivity.this, http_data.get("msg") + "");
                        }
                        break;
                    default:
                        Tools.Toast(OrderActivity.this, "网络连接失败！");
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
     * Posts uid and match_id; a "y" status is taken to mean the user is already enrolled. Any
     * other status leaves is_enrolled false without a message.
     */
    private void judgeEnroll() {
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("uid", MyApplication.uid);
        parmas.put("match_id", match_id);
        InternetConfig config = new InternetConfig();
        config.setLogin(true);
        FastHttp.ajax(Contants.SANKE_SIGNUP, parmas, config, new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), OrderActivity.this);
                        String code = http_data.get("status") + "";
                        if ("y".equals(code)) {
                            is_enrolled = true;

                        }
                        break;
                    default:
                        Tools.Toast(OrderActivity.this, "网络连接失败！");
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
     * 查看队长身份
     */
    private void getUserInfo() {
        // Loads the user's teams and opens the payment dialog only when the user's role in the
        // chosen team is "队长" (captain); otherwise a toast explains why enrollment is refused.
        InternetConfig config = new InternetConfig();
        config.setLogin(true);
        FastHttp.ajax(Contants.USER_INFO, config, new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), OrderActivity.this);
                        String code = http_data.get("status") + "";
                        if ("y".equals(code)) {
                            // Expects "data" to be an object holding a "team_info" list; a missing
                            // list or an empty one is reported as having no team.
                            ArrayList<HashMap<String, Object>> team_info_list = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) http_data.get("data")).get("team_info");
                            if (team_info_list == null || team_info_list.size() == 0) {
                                Tools.Toast(OrderActivity.this, "你还没有球队，不能报名！");

                            } else {
                                HashMap<String, Object> team_info = team_info_list.get(0);
                                // The first team is the default, and the loop replaces it with a
                                // team whose id matches team_id; for example with team_id "7" and
                                // teams [3, 7], team 7 is used. If several match, the last one
                                // wins.
                                for (HashMap<String, Object> t : team_info_list) if ((t.get("team_id") + "").equals(team_id)) team_info = t;
                                if ("队长".equals(team_info.get("role") + "")) {
                                    showDialog();
                                } else {
                                    Tools.Toast(OrderActivity.this, "只有球队队长才能报名！");
                                }

                            }
                        } else {
                            Tools.Toast(OrderActivity.this, http_data.get("msg") + "");
                        }
                        break;
                    default:
                        Tools.Toast(OrderActivity.this, "网络连接失败！");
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
        // Button dispatch: the pay button's meaning depends on is_pay, and the exit and phone
        // views have fixed actions.
        switch (v.getId()) {
            case R.id.bt_pay:
                // Launch mode: codes "1" and "2" go through launchForsankeOryuezhan (LAUNCH
                // endpoint, which can ask for payment); any other value, null included, goes
                // through launchMatch (LAUNCH_MATCH endpoint).
                if ("1".equals(is_pay)) {//群赛发起
                    if ("1".equals(match_system) || "2".equals(match_system)) {
                        launchForsankeOryuezhan();

                    } else {
                        launchMatch();
                    }
                } else if ("3".equals(is_pay)) {
                    Tools.Toast(this, "该链接处于关闭状态，无法报名！");
                } else {//群赛报名
                    // Checks run in this order: full match, then already enrolled, then the
                    // captain check for team matches, and only after that the payment choice.
                    if (enroll_enough) {
                        Tools.Toast(this, "该链接已报满，请选择其他链接！");
                    } else {
                        if (is_enrolled) {
                            Tools.Toast(this, "您已报名，请不要重复报名！");
                        } else {
                            if ("约球队".equals(match_system)) {
                                getUserInfo();
                            } else {
                                showDialog();
                            }

                        }

                    }
                }
                break;
            case R.id.iv_exit:
                // Returns RESULT_OK with no intent data, so the caller gets no isRefresh flag.
                this.setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_message_tel:
            case R.id.tv_reserve_tel:
                // Both phone views only show a toast; the number kept in tel_num is not dialed
                // here.
                Tools.Toast(this,"报名成功后可拨打电话，有任何疑问请联系小秘书!");
                break;
            default:
                break;

        }
    }

    /**
     * Opens the payment chooser with three options (WeChat, Alipay, account balance); each one
     * starts its payment and then dismisses the dialog. Back or a touch outside closes it without
     * paying, because it is cancelable.
     */
    public void showDialog() {
        final Dialog dialog = new Dialog(OrderActivity.this, R.style.dialog);

        View failView = View.inflate(OrderActivity.this,
                R.layout.dialog_pay, null);
        LinearLayout layout = (LinearLayout) failView.findViewById(R.id.ll_wx);
        LinearLayout layout1 = (LinearLayout) failView.findViewById(R.id.ll_alipay);
        LinearLayout layout2 = (LinearLayout) failView.findViewById(R.id.ll_account);
        TextView tv_account_amount=(TextView)failView.findViewById(R.id.tv_account_amount);
        // Shows the balance as it stood when the dialog opened; a later balance response does not
        // update this label.
        tv_account_amount.setText("（余额："+account_sum+"元）");
        failView.findViewById(R.id.ll_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                payOrder(CHANNEL_WECHAT);
                dialog.dismiss();
            }
        });
        failView.findViewById(R.id.ll_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payOrder(CHANNEL_ALIPAY);
                dialog.dismiss();
            }
        });
        failView.findViewById(R.id.ll_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payOrderByAccount();
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setContentView(failView);
        dialog.show();
        // The window is set to 270dp wide and to the content's height.
        dialog.getWindow().setLayout(Utility.dp2px(this, 270), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 使用余额支付
     */
    private void payOrderByAccount() {
        // Repeat clicks that Utility.isFastDoubleClick(1000) reports are ignored, so one tap
        // cannot send two balance payments.
        if (!Utility.isFastDoubleClick(1000)) {
           // Compares the balance in hundredths with pay_sum; for example a balance of "12.50"
           // gives 1250, which is below 2000, so the dialog with order code "2" offers a recharge.
           if(Float.parseFloat(account_sum)*100<pay_sum){
               showLaunchResult("2","账户余额不足，请充值！");
           }else{
               HashMap<String, String> parmas = new HashMap<String, String>();
               // The balance endpoint takes the price in whole units: 2000 / 100.0F is sent as
               // "20.0".
               parmas.put("price", pay_sum / 100.0F + "");
               parmas.put("uid", MyApplication.uid);
               // In launch mode the match parameters are merged after the fixed keys, so any key
               // in match_parmas that shares a name replaces the value set above.
               if ("1".equals(is_pay)) {
                   parmas.put("order_type", "1");
                   parmas.putAll(match_parmas);
               } else {
                   parmas.put("match_id", match_id);
                   parmas.put("team_id", team_id);
                   parmas.put("order_type", "2");//order_type 1表示发起，2表示报名
               }
               InternetConfig internetConfig = new InternetConfig();
               internetConfig.setLogin(true);
               FastHttp.ajax(Contants.BALANCE_PAY, parmas, internetConfig, new AjaxCallBack() {
                   @Override
                   public void callBack(ResponseEntity status) {

                       switch (status.getStatus()) {
                           case 0:
                               HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), OrderActivity.this);
                               String code = http_data.get("status") + "";
                               if ("y".equals(code)) {
                                   if ("1".equals(is_pay)) {
                                       // The message says "deposit" (保证金) in launch mode and
                                       // "enrollment fee" (报名费) in enrollment mode; either way a
                                       // true flag lets the dialog finish the activity.
                                       showMsg("保证金" + pay_sum / 100 + "元余额支付成功!", true);
                                   } else {
                                       showMsg("报名费" + pay_sum / 100 + "元余额支付成功!", true);
                                   }
                                   // Notifies the other side only after the server confirms the
                                   // payment.
                                   sendMsg();
                               } else {
                                   showMsg("支付失败!", false);
                               }
                               // The server message is toasted on success and on failure, in
                               // addition to the result dialog.
                               Tools.Toast(OrderActivity.this, http_data.get("msg") + "");

                               break;
                           default:
                               Tools.Toast(OrderActivity.this, "网络连接失败！");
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
    }


    /**
     * Requests a charge for the chosen channel and hands the response to Pingpp.createPayment,
     * which opens the SDK payment flow; the outcome comes back through onActivityResult with
     * Pingpp.REQUEST_CODE_PAYMENT.
     */
    private void payOrder(String channel) {
        if (!Utility.isFastDoubleClick(1000)) {
            HashMap<String, String> parmas = new HashMap<String, String>();
            parmas.put("channel", channel);
            // Unlike the balance call, this amount is sent in hundredths, for example pay_sum 2500
            // is sent as "2500".
            parmas.put("amount", pay_sum + "");
            parmas.put("uid", MyApplication.uid);
            if ("1".equals(is_pay)) {
                parmas.put("order_type", "1");
                // As in the balance payment, keys from match_parmas replace any fixed key with the
                // same name.
                parmas.putAll(match_parmas);
            } else {
                parmas.put("order_type", "2");
                parmas.put("team_id", team_id);
                parmas.put("match_id", match_id);
            }
            InternetConfig internetConfig = new InternetConfig();
            internetConfig.setLogin(true);
            FastHttp.ajax(URL, parmas, internetConfig, new AjaxCallBack() {
                @Override
                public void callBack(ResponseEntity status) {
                    switch (status.getStatus()) {
                        case 0:
                            String data = status.getContentAsString();
                            // A null body shows an error dialog that keeps the activity open; any
                            // other body is logged and passed to the SDK as is.
                            if (data == null) {
                                showMsg("请求出错", false);
                                return;
                            }
                            Log.d("charge", data);
                            // The waiting dialog from the base class stays up until
                            // onActivityResult closes it.
                            waitDialogShow();
                            Pingpp.createPayment(OrderActivity.this, data);
                            break;
                        default:
                            Tools.Toast(OrderActivity.this, "网络连接失败！");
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
        // Only payment results are handled here, and only when the result code is RESULT_OK.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                // The SDK reports "success", "invalid" (plugin not installed), "cancel", or any
                // other value, which is treated as a failure.
                String result = data.getExtras().getString("pay_result");
                waitDialogClose();
                if ("success".equals(result)) {
                    // The notification goes out before the success dialog, and that dialog's true
                    // flag finishes the activity with isRefresh.
                    sendMsg();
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
     * Sends a notification request for a completed launch or enrollment; its reply is ignored
     * except that a network failure shows a toast.
     */
    protected void sendMsg() {
        HashMap<String, String> parmas = new HashMap<String, String>();
        // team_id carries the launching team; the current team is sent as accept_team_id only when
        // team_id is not empty.
        parmas.put("team_id", launch_team_id);
        // A match id is sent only in enrollment mode, because in launch mode this activity never
        // reads one.
        if (!"1".equals(is_pay)) {
            parmas.put("match_id", match_id);
        }
        if (!Tools.isNull(team_id)) {
            parmas.put("accept_team_id", team_id);
        }
        if ("1".equals(is_pay)) {
            parmas.put("order_type", "1");
        } else {
            parmas.put("order_type", "2");
            // In enrollment mode, type "2" marks a team match and "1" any other match type.
            if ("约球队".equals(match_system)) {
                parmas.put("type", "2");

            } else {
                parmas.put("type", "1");
            }
        }
        InternetConfig config = new InternetConfig();
        config.setLogin(true);
        FastHttp.ajax(Contants.ACCOUNT_SMS_NOTIFICATION, parmas, config, new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), OrderActivity.this);
                        String code = http_data.get("status") + "";
                        if ("y".equals(code)) {

                        }
                        break;
                    default:
                        Tools.Toast(OrderActivity.this, "网络连接失败！");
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
     * Shows a result dialog with the given text; when is_finish is true its confirm button returns
     * RESULT_OK with isRefresh=true and closes the activity, and when false it only dismisses so
     * the user can try again. Closing by back or an outside touch never finishes.
     */
    public void showMsg(String title, final boolean is_finish) {
        final Dialog dialog = new Dialog(OrderActivity.this, R.style.dialog);
        View failView = View.inflate(OrderActivity.this,
                R.layout.dialog_pay_result, null);
        Button button = (Button) failView.findViewById(R.id.btn_yes);
        Button button1 = (Button) failView.findViewById(R.id.btn_no);
        TextView tv_tip = (TextView) failView.findViewById(R.id.tv_tip);
        tv_tip.setText(title);
        failView.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                if (is_finish) {
                    Intent intent = new Intent();
                    intent.putExtra("isRefresh", true);
                    OrderActivity.this.setResult(RESULT_OK, intent);
                    OrderActivity.this.finish();
                }
            }
        });
        dialog.setCancelable(true);
        dialog.setContentView(failView);
        dialog.show();
        dialog.getWindow().setLayout(Utility.dp2px(this, 270), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the exit button: RESULT_OK with no isRefresh flag, and the event is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds the views from activity_order and registers the click listeners; it must run after
     * setContentView and before onCreate touches bt_pay or the text views.
     */
    private void initView() {
        iv_team_logo = (CircularImage) findViewById(R.id.iv_team_logo);
        tv_team_name = (TextView) findViewById(R.id.tv_team_name);
        tv_match_time = (TextView) findViewById(R.id.tv_match_time);
        tv_match_regular = (TextView) findViewById(R.id.tv_match_regular);
        tv_course_name = (TextView) findViewById(R.id.tv_course_name);
        tv_course_map = (TextView) findViewById(R.id.tv_course_map);
        tv_course_location = (TextView) findViewById(R.id.tv_course_location);
        tv_reserve_tel = (TextView) findViewById(R.id.tv_reserve_tel);
        tv_reserve_name = (TextView) findViewById(R.id.tv_reserve_name);
        tv_enroll_sanke = (TextView) findViewById(R.id.tv_enroll_sanke);
        tv_enroll_sanke_tip = (TextView) findViewById(R.id.tv_enroll_sanke_tip);
        tv_court_price = (TextView) findViewById(R.id.tv_court_price);
        tv_court_price_tip = (TextView) findViewById(R.id.tv_court_price_tip);
        tv_message_tel = (TextView) findViewById(R.id.tv_message_tel);
        tv_court_price_tip = (TextView) findViewById(R.id.tv_court_price_tip);
        tv_pay_type_info = (TextView) findViewById(R.id.tv_pay_type_info);
        tv_reserve_tel_line = (TextView) findViewById(R.id.tv_reserve_tel_line);
        bt_pay = (Button) findViewById(R.id.bt_pay);
        tv_court_price_unit = (TextView) findViewById(R.id.tv_court_price_unit);
        ll_sanke = (LinearLayout) findViewById(R.id.ll_sanke);
        ll_order_member = (LinearLayout) findViewById(R.id.ll_order_member);
        ll_court_price = (LinearLayout) findViewById(R.id.ll_court_price);
        tv_message = (TextView) findViewById(R.id.tv_message);
        rd_order_member = (RadioGroup) findViewById(R.id.rd_order_member);
        ll_pay_type_info = (LinearLayout) findViewById(R.id.ll_pay_type_info);
        // The listener is this activity, so the clicks reach onClick above.
        bt_pay.setOnClickListener(this);
        tv_message_tel.setOnClickListener(this);
        tv_reserve_tel.setOnClickListener(this);
        iv_team_type = (ImageView) findViewById(R.id.iv_team_type);
    }

    /**
     * Fills the launch-mode fields from match_parmas and copies its match_system code. A pay_type
     * of "1" shows match_price, any other value shows "免费" (free); code "1" is a team match, "2"
     * an individual-players match, and any other code hides the price row.
     */
    private void showData() {
        match_system = match_parmas.get("match_system");
        if ("1".equals(match_parmas.get("pay_type"))) {
            tv_court_price.setText(match_parmas.get("match_price"));
        } else {
            tv_court_price_unit.setVisibility(View.INVISIBLE);
            tv_court_price.setText("免费");
        }
        if ("1".equals(match_system)) {
            iv_team_type.setImageResource(R.drawable.icon_type_yq);
            tv_court_price_tip.setText("每队费用");
        } else if ("2".equals(match_system)) {
            iv_team_type.setImageResource(R.drawable.icon_type_sk);
            tv_court_price_tip.setText("散客人均费用");
        } else {
            iv_team_type.setImageResource(R.drawable.icon_type_dn);
            ll_court_price.setVisibility(View.GONE);
            tv_court_price_tip.setText("人均费用");
        }
        ll_pay_type_info.setVisibility(View.GONE);
        // Shows the start time converted by Tools.longtime2String, followed by the duration in
        // hours, for example "…  （2小时）".
        tv_match_time.setText(Tools.longtime2String(match_parmas.get("match_time")) + "  （" + match_parmas.get("match_duration") + "小时）");
        tv_match_regular.setText(match_parmas.get("match_number") + "人制");
        tv_message.setText(Tools.getValueOrNull(match_parmas.get("message") + ""));
    }

    /**
     * Fills the enrollment screen from the first match record only, so the list must hold at least
     * one entry. It also sets launch_team_id, pay_sum, match_system and enroll_enough, and for
     * individual-player matches it starts the request for signed-up players.
     */
    private void initData(ArrayList<HashMap<String, Object>> listdata) {
        HashMap<String, Object> hashMap = listdata.get(0);
        // When the launching team's name contains a given marker, that marker is replaced by
        // another name and the built-in logo is shown instead of the remote one.
        if ((hashMap.get("launch_team_name") + "").contains("随时随踢")) {
            tv_team_name.setText((hashMap.get("launch_team_name") + "").replace("随时随踢", "必赢体育"));
            iv_team_logo.setImageResource(R.drawable.logo);

        } else {
            tv_team_name.setText(hashMap.get("launch_team_name") + "");
            ImageTools.showImageByGlide(this, iv_team_logo, hashMap.get("launch_team_logo") + "");
        }
        launch_team_id = hashMap.get("launch_team_id") + "";
        // Shows the count as signed-up/capacity, for example "3/10人".
        tv_enroll_sanke.setText(hashMap.get("signup_num") + "" + "/" + hashMap.get("sanke_num") + "人");
        // The match counts as full when the two counts read the same as text, for example "10" and
        // "10".
        if ((hashMap.get("sanke_num") + "").equals(hashMap.get("signup_num") + "")) {
            enroll_enough = true;
        }
        if ("1".equals("" + hashMap.get("pay_type"))) {
            tv_pay_type_info.setText(getResources().getString(R.string.pay_online_txt));
            tv_court_price.setText(hashMap.get("match_price") + "");
            // A paid match takes its price in hundredths, for example "25" gives 2500.
            pay_sum = (int) (100 * Double.parseDouble(hashMap.get("match_price") + ""));
        } else {
            tv_pay_type_info.setText(getResources().getString(R.string.pay_free_txt));
            tv_court_price_unit.setVisibility(View.INVISIBLE);
            tv_court_price.setText("免费");
            bt_pay.setText("确认报名");
            // A match that is not paid shows "免费" (free), renames the button to "确认报名" (confirm
            // enrollment) and sets pay_sum to 100.
            pay_sum = 100;
        }
        match_system = hashMap.get("match_system") + "";
        if ("约球队".equals(hashMap.get("match_system") + "")) {
            iv_team_type.setImageResource(R.drawable.icon_type_yq);
            tv_court_price_tip.setText("每队费用");
            tv_enroll_sanke_tip.setText("已报名球队");
            // A team match is full once pay_status equals the accept_pay_success string, which
            // replaces the count with "1/1队"; otherwise it shows "0/1队".
            if (getResources().getString(R.string.accept_pay_success).equals(hashMap.get("pay_status") + "")) {
                tv_enroll_sanke.setText("1/1队");
                enroll_enough = true;
            } else {
                tv_enroll_sanke.setText("0/1队");
            }
        } else if ("约散客".equals(hashMap.get("match_system") + "")) {
            iv_team_type.setImageResource(R.drawable.icon_type_sk);
            tv_court_price_tip.setText("散客人均费用");
            // Only individual-player matches load the list of players already signed up.
            getSankeMember();
        } else {
            // Any other type hides the payment info and price row and renames the button to "确认发起"
            // (confirm launch).
            ll_pay_type_info.setVisibility(View.GONE);
            iv_team_type.setImageResource(R.drawable.icon_type_dn);
            bt_pay.setText("确认发起");
            tv_court_price_tip.setText("人均费用");
            ll_court_price.setVisibility(View.GONE);
        }
        // A closed match swaps the type icon for the closed icon; the other fields are still
        // filled.
        if ("1".equals(hashMap.get("is_close"))) {
            iv_team_type.setImageResource(R.drawable.icon_type_gb);
        }
        tv_match_time.setText(Tools.longtime2String(hashMap.get("match_time") + "") + "  （" + hashMap.get("match_duration") + "小时）");
        tv_match_regular.setText(hashMap.get("match_number") + "人制");
        tv_team_name.setText(hashMap.get("launch_team_name") + "");
        // Tools.splitTelnum yields the message text at index 0 and a phone number at index 1; the
        // number is shown abbreviated and kept in full in tel_num only when Tools.isNull says it
        // is present.
        String[] msg = Tools.splitTelnum(hashMap.get("message") + "");
        tv_message.setText(msg[0]);
        if (!Tools.isNull(msg[1])) {
            tv_message_tel.setText(Tools.abbreviationTel(msg[1]));
            tel_num = msg[1];
        }
        // The court record must be a map; it is final so that the map click handler below can read
        // its coordinates.
        final HashMap<String, Object> court_info = (HashMap<String, Object>) hashMap.get("court_info");
        tv_course_name.setText(court_info.get("name") + "");
        tv_course_location.setText(court_info.get("address") + "");

        // A contact_uid of "0" means no contact user, so placeholders are shown and the phone
        // underline hidden; otherwise the nickname and abbreviated mobile are shown and the full
        // mobile replaces tel_num.
        if ("0".equals(hashMap.get("contact_uid") + "")) {
            tv_reserve_name.setText("详见留言");
            tv_reserve_tel.setText("详见留言");
            tv_reserve_tel.setTextColor(getResources().getColor(R.color.white_light));
            tv_reserve_tel_line.setVisibility(View.GONE);
        } else {
            tv_reserve_name.setText(hashMap.get("nickname") + "");
            tv_reserve_tel_line.setVisibility(View.VISIBLE);
            tv_reserve_tel.setText(Tools.abbreviationTel(hashMap.get("mobile") + ""));
            tel_num = hashMap.get("mobile") + "";
            tv_reserve_tel.setTextColor(getResources().getColor(R.color.yellow_address));
        }
        tv_course_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityManager.startMapDetailActivity(OrderActivity.this, court_info.get("longitude") + "", court_info.get("latitude") + "", court_info.get("name") + "");
            }
        });
    }

    /**
     * Appends one avatar-and-name item per signed-up player to rd_order_member and shows the
     * container only when there is at least one player. A null list adds nothing.
     */
    private void initSankeData(ArrayList<HashMap<String, Object>> data) {
        if (data != null && data.size() > 0) {
            ll_order_member.setVisibility(View.VISIBLE);
        }
        for (int i = 0; data != null && i < data.size(); i++) {
            HashMap<String, Object> map = data.get(i);
            LinearLayout rdbtn = (LinearLayout) getLayoutInflater().inflate(R.layout.radion_btn, null);
            CircularImage user_photo = (CircularImage) rdbtn.findViewById(R.id.user_photo);
            TextView tv_member_name = (TextView) rdbtn.findViewById(R.id.tv_member_name);
            ImageTools.showImageByGlide(this, user_photo, map.get("avatar") + "");
            tv_member_name.setText(map.get("nickname") + "");
            // Each item is one fifth of the screen width, so five players fill one screen width.
            rdbtn.setLayoutParams(new ViewGroup.LayoutParams(Utility.getScreenWidth(this) / 5, ViewGroup.LayoutParams.MATCH_PARENT));
            // Tag and id are both the list index, giving ids 0, 1, 2 and so on in order.
            rdbtn.setTag(i);
            rdbtn.setId(i);
            rd_order_member.addView(rdbtn);

        }
    }


    /**
     * Requests the players signed up for match_id; a "y" status passes the "data" list to
     * initSankeData, anything else toasts the server message.
     */
    private void getSankeMember() {
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("match_id", match_id);
        InternetConfig config = new InternetConfig();
        config.setLogin(true);
        FastHttp.ajax(Contants.GET_SANKE_SIGNUP, parmas, config, new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), OrderActivity.this);
                        String code = http_data.get("status") + "";

                        if ("y".equals(code)) {
                            ArrayList<HashMap<String, Object>> listdata = (ArrayList<HashMap<String, Object>>) http_data.get("data");
                            initSankeData(listdata);
                        } else {
                            Tools.Toast(OrderActivity.this, http_data.get("msg") + "");
                        }

                        break;
                    default:
                        Tools.Toast(OrderActivity.this, "网络连接失败！");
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
     * Loads the match record; unlike the other requests this one is sent without the login config.
     * A "y" status hands the "data" list to initData.
     */
    private void getMatchInfo() {
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("match_id", match_id);
        FastHttp.ajax(Contants.GET_MATCH_INFO, parmas, new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), OrderActivity.this);
                        String code = http_data.get("status") + "";

                        if ("y".equals(code)) {
                            ArrayList<HashMap<String, Object>> listdata = (ArrayList<HashMap<String, Object>>) http_data.get("data");
                            initData(listdata);
                        } else {
                            Tools.Toast(OrderActivity.this, http_data.get("msg") + "");
                        }
                        break;
                    default:
                        Tools.Toast(OrderActivity.this, "网络连接失败！");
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
     * Launches the match by posting match_parmas to LAUNCH_MATCH, without payment or notification;
     * on success it returns isRefresh=true, closes the activity and toasts that the internal match
     * was launched.
     */
    private void launchMatch() {
        if (!Utility.isFastDoubleClick(1000)) {
            InternetConfig internetConfig = new InternetConfig();
            internetConfig.setLogin(true);
            FastHttp.ajax(Contants.LAUNCH_MATCH, match_parmas, internetConfig, new AjaxCallBack() {
                @Override
                public void callBack(ResponseEntity status) {
                    switch (status.getStatus()) {
                        case 0:
                            HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), OrderActivity.this);
                            String code = http_data.get("status") + "";
                            if ("y".equals(code)) {
                                Intent intent = new Intent();
                                intent.putExtra("isRefresh", true);
                                OrderActivity.this.setResult(RESULT_OK, intent);
                                OrderActivity.this.finish();
                                Tools.Toast(OrderActivity.this, "队内赛发起成功，您可以在球队日程进行查看和分享！");
                            } else {
                                Tools.Toast(OrderActivity.this, http_data.get("msg") + "");
                            }
                            break;
                        default:
                            Tools.Toast(OrderActivity.this, "网络连接失败！");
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

    /**
     * Posts match_parmas to LAUNCH; on success it sends the notification, returns isRefresh=true
     * and closes the activity. On failure the reply's "order" field, when present, picks the
     * buttons of showLaunchResult; without it only the message is toasted.
     */
    private void launchForsankeOryuezhan() {
        if (!Utility.isFastDoubleClick(1000)) {
            InternetConfig internetConfig = new InternetConfig();
            internetConfig.setLogin(true);
            FastHttp.ajax(Contants.LAUNCH, match_parmas, internetConfig, new AjaxCallBack() {
                @Override
                public void callBack(ResponseEntity status) {
                    switch (status.getStatus()) {
                        case 0:
                            HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), OrderActivity.this);
                            String code = http_data.get("status") + "";
                            if ("y".equals(code)) {
                                sendMsg();
                                Intent intent = new Intent();
                                intent.putExtra("isRefresh", true);
                                OrderActivity.this.setResult(RESULT_OK, intent);
                                OrderActivity.this.finish();
                                Tools.Toast(OrderActivity.this, "发起成功，您可以在球队日程进行查看和分享！");
                            } else {
                                // The order code is turned into text, and Tools.isNull decides
                                // whether it counts as present.
                                String order = http_data.get("order") + "";
                                if (!Tools.isNull(order)) {
                                    showLaunchResult(order, http_data.get("msg") + "");
                                } else {
                                    Tools.Toast(OrderActivity.this, http_data.get("msg") + "");
                                }
                            }
                            break;
                        default:
                            Tools.Toast(OrderActivity.this, "网络连接失败！");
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

    /**
     * 发起失败弹窗
     */
    public void showLaunchResult(final String order, String msg) {
        final Dialog dialog = new Dialog(OrderActivity.this, R.style.dialog);
        View failView = View.inflate(OrderActivity.this,
                R.layout.dialog_pay_result, null);
        Button btn_yes = (Button) failView.findViewById(R.id.btn_yes);
        Button btn_no = (Button) failView.findViewById(R.id.btn_no);
        TextView tv_tip = (TextView) failView.findViewById(R.id.tv_tip);
        // Overrides the shared result layout's tip styling with 14sp text in the dimmed color.
        tv_tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv_tip.setTextColor(getResources().getColor(R.color.white_light));
        tv_tip.setText(msg);
        if ("1".equals(order)) {
            btn_yes.setText("返回");
            btn_no.setVisibility(View.VISIBLE);
            btn_no.setText("查看日程");
        } else if ("2".equals(order)) {
            btn_yes.setText("稍后再说");
            btn_no.setVisibility(View.VISIBLE);
            btn_no.setText("立即充值");

        } else {
            btn_yes.setText("我知道啦");
        }

        failView.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        // Code "1" opens the team page for launch_team_id with the apply option hidden; code "2"
        // opens the recharge screen with isCZ set; for any other code this button only dismisses.
        failView.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                if ("1".equals(order)) {
                    Intent intent = new Intent(OrderActivity.this, TeamActivity.class);
                    intent.putExtra("isTeam", true);
                    intent.putExtra("hide_apply", true);
                    intent.putExtra("team_id", launch_team_id);
                    startActivity(intent);
                } else if ("2".equals(order)) {
                    Intent intent_cz = new Intent(OrderActivity.this, RechargeActivity.class);
                    intent_cz.putExtra("isCZ", true);
                    startActivity(intent_cz);
                }
            }
        });
        // The dialog is cancelable and sized like the other dialogs in this screen: 270dp wide,
        // content height.
        dialog.setCancelable(true);
        dialog.setContentView(failView);
        dialog.show();
        dialog.getWindow().setLayout(Utility.dp2px(this, 270), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
