/*
 * Collects the settings for a new football match and hands them to OrderActivity as one request
 * map. The settings are team, court, time, duration, format, player counts, price, shirt colour,
 * message, opponent team, contact and whether the match is free. onCreate loads the user's team
 * from the server, and that load then fetches the team's members to pick a default contact; an
 * optional "map" extra pre-fills the form through initData. Each picker opens a WheelPopupWindow,
 * and showWheelWin parses its string result into the fields that launchMatch later validates and
 * copies into the request. The court comes back from SearchAroundCourseActivity through
 * onActivityResult, which also closes this screen when the order screen reports a refresh.
 */
package com.ralrelio.football.activity.match;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.BaseSwipeFinishActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.activity.map.SearchAroundCourseActivity;
import com.ralrelio.football.activity.personal.UserAgreementActivity;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.utils.Utility;
import com.ralrelio.football.view.WheelPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;

public class LaunchMatchActivity extends BaseSwipeFinishActivity {
    /**
     * Request code for the court search. onActivityResult treats every other request code,
     * including the 10001 used for the order screen, as the order result.
     */
    private int MATCH_LOCATION = 1;
    private TextView tv_launch_team_name, tv_launch_match_location, tv_launch_match_time, tv_launch_match_duration, tv_launch_match_type, tv_launch_match_sanke;
    private EditText et_message, et_price;
    private LinearLayout ll_yz_team, ll_match_contacts, ll_no_pay, ll_sanke;
    private ImageView iv_shirt_color, iv_no;
    private TextView tv_launch_match_price, tv_launch_match_price1, tv_launch_match_regulation;
    private TextView tv_launch_match_contacts, tv_launch_match_interview;
    /**
     * Form state read by launchMatch. The values sent to the server are raw: match_time is the
     * result of Tools.date2TimeStamp, and match_duration, match_number and sanke_num have their
     * unit suffix stripped. The TextViews show the labelled text.
     */
    private String team_id, team_logo, team_name, court_id, match_time, match_duration, match_system, sanke_num, match_number, match_name, match_location, latitude, longitude;
    /**
     * Copy of the "map" extra, used only to pre-fill the form.
     */
    private HashMap<String, Object> match_data = new HashMap<>();
    private String team_color, keyDistrict;
    /**
     * accept_team_id is the chosen opponent. The contact fields default to the first team member
     * from getContacts and can be replaced through picker 20.
     */
    private String accept_team_id, contact_uid, contact_name, contact_phone;
    private View view_yz_team;
    /**
     * "1" when the free-benefit checkbox is off and "0" when it is on. The ll_no click toggles it,
     * and initData sets it from the pre-fill map.
     */
    private String pay_type = "1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_match);
        // Starts the team lookup; its callback writes into tv_launch_team_name, which initView
        // assigns.
        getMyTeam();
        setTitle("发起约球");
        setRight("规则");
        initView();
        // Runs only when a match map is passed in. Otherwise the fields stay null, and launchMatch
        // rejects the form until the required ones are picked.
        if (getIntent().getSerializableExtra("map") != null) {
            match_data.putAll((HashMap<String, Object>) getIntent().getSerializableExtra("map"));
            initData(match_data);
        }
    }

    /**
     * Pre-fills both the fields and the labels from a map, using the same keys that launchMatch
     * sends plus display-only keys such as court_name and court_address. Every value goes through
     * + "", so an absent key becomes the text "null" rather than null.
     */
    private void initData(HashMap<String, Object> map) {
        match_time = map.get("match_time") + "";
        tv_launch_match_time.setText(Tools.longtime2String_1(match_time));
        match_duration = map.get("match_duration") + "";
        tv_launch_match_duration.setText(match_duration + "小时");
        tv_launch_match_type.setText(map.get("match_system") + "");
        // The format label picks the code sent as match_system. "约散客" gives 2 and shows per-person
        // pricing plus the player-count row, "队内赛" gives 3, and any other label gives 1 with
        // per-team pricing and the opponent row.
        if ("约散客".equals(map.get("match_system") + "")) {
            match_system = "2";
            ll_sanke.setVisibility(View.VISIBLE);
            view_yz_team.setVisibility(View.GONE);
            ll_yz_team.setVisibility(View.GONE);
            tv_launch_match_price.setText("价格/人");
            tv_launch_match_price1.setText("/人");
        } else if ("队内赛".equals(map.get("match_system") + "")) {
            match_system = "3";
            ll_sanke.setVisibility(View.GONE);
            view_yz_team.setVisibility(View.GONE);
            ll_yz_team.setVisibility(View.GONE);
            ll_no_pay.setVisibility(View.GONE);
            view_yz_team.setVisibility(View.VISIBLE);
            ll_yz_team.setVisibility(View.VISIBLE);
            tv_launch_match_price.setText("价格/人");
            tv_launch_match_price1.setText("元/人");
        } else {
            match_system = "1";
            ll_sanke.setVisibility(View.GONE);
            view_yz_team.setVisibility(View.VISIBLE);
            ll_yz_team.setVisibility(View.VISIBLE);
            tv_launch_match_price.setText("价格/队");
            tv_launch_match_price1.setText("元/队");
        }
        sanke_num = map.get("sanke_num") + "";
        tv_launch_match_sanke.setText(sanke_num + "人");
        et_price.setText(map.get("match_price") + "");
        // Stores the label minus its last two characters, while the full label is shown; a label
        // "11人制" stores "11". The label needs at least two characters, or substring throws
        // StringIndexOutOfBoundsException.
        match_number = (map.get("match_number") + "").substring(0, (map.get("match_number") + "").length() - 2);
        tv_launch_match_regulation.setText(map.get("match_number") + "");
        // setShirtColor draws the swatch from the label, and getShirtColor gives the value later
        // sent as launch_team_color.
        Tools.setShirtColor(map.get("launch_team_color") + "", iv_shirt_color);
        team_color = Tools.getShirtColor(map.get("launch_team_color") + "");
        et_message.setText(map.get("message") + "");
        court_id = map.get("court_id") + "";
        match_name = map.get("court_name") + "";
        latitude = map.get("latitude") + "";
        longitude = map.get("longitude") + "";
        match_location = map.get("court_address") + "";
        tv_launch_match_location.setText(match_name);
        keyDistrict = map.get("match_zone") + "";
        // Compares the raw object with the label, so only the exact String "线上支付" selects paid
        // mode ("1", unchecked box). Any other value, including an absent one, marks the match
        // free ("0", checked box).
        if ("线上支付".equals(map.get("pay_type"))) {
            pay_type = "1";
            iv_no.setImageResource(R.drawable.checkbox_default);
        } else {
            pay_type = "0";
            iv_no.setImageResource(R.drawable.checkbox_press);
        }
    }

    /**
     * Binds the views and routes every tappable one to this activity's onClick. tv_title_right
     * comes from the base class and carries the "规则" label set in onCreate.
     */
    private void initView() {
        tv_launch_team_name = (TextView) findViewById(R.id.tv_launch_team_name);
        tv_launch_match_location = (TextView) findViewById(R.id.tv_launch_match_location);
        tv_launch_match_time = (TextView) findViewById(R.id.tv_launch_match_time);
        tv_launch_match_duration = (TextView) findViewById(R.id.tv_launch_match_duration);
        tv_launch_match_type = (TextView) findViewById(R.id.tv_launch_match_type);
        tv_launch_match_sanke = (TextView) findViewById(R.id.tv_launch_match_sanke);
        et_price = (EditText) findViewById(R.id.et_launch_match_price);
        tv_launch_match_regulation = (TextView) findViewById(R.id.tv_launch_match_regulation);
        tv_launch_match_interview = (TextView) findViewById(R.id.tv_launch_match_interview);
        tv_launch_match_contacts = (TextView) findViewById(R.id.tv_launch_match_contacts);
        view_yz_team = findViewById(R.id.view_yz_team);
        ll_yz_team = (LinearLayout) findViewById(R.id.ll_yz_team);
        ll_match_contacts = (LinearLayout) findViewById(R.id.ll_match_contacts);
        ll_no_pay = (LinearLayout) findViewById(R.id.ll_no_pay);
        et_message = (EditText) findViewById(R.id.et_launch_match_message);
        iv_shirt_color = (ImageView) findViewById(R.id.iv_shirt_color);
        tv_launch_match_price = (TextView) findViewById(R.id.tv_launch_match_price);
        tv_launch_match_price1 = (TextView) findViewById(R.id.tv_launch_match_price1);
        iv_no = (ImageView) findViewById(R.id.iv_no);
        ll_sanke = (LinearLayout) findViewById(R.id.ll_sanke);

        tv_launch_team_name.setOnClickListener(this);
        tv_launch_match_location.setOnClickListener(this);
        tv_launch_match_time.setOnClickListener(this);
        tv_launch_match_duration.setOnClickListener(this);
        tv_launch_match_type.setOnClickListener(this);
        tv_launch_match_sanke.setOnClickListener(this);
        tv_title_right.setOnClickListener(this);
        tv_launch_match_regulation.setOnClickListener(this);

        findViewById(R.id.ll_shirt_color).setOnClickListener(this);
        findViewById(R.id.iv_launch_match_message).setOnClickListener(this);
        findViewById(R.id.tv_launch_match_message).setOnClickListener(this);
        ll_yz_team.setOnClickListener(this);
        ll_match_contacts.setOnClickListener(this);
        findViewById(R.id.ll_no).setOnClickListener(this);
        findViewById(R.id.bt_next).setOnClickListener(this);
    }

    /**
     * super.onClick runs first, so the base class still handles its shared views before the ids
     * below are matched.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_next:
                // team_name is set only by a successful getMyTeam that returns at least one team.
                // Until then, submitting is refused with a prompt to create a team.
                if (Tools.isNull(team_name)) {
                    Tools.Toast(this, "你还没有球队，不能发起约球，请先创建球队！");
                    return;
                }
                // launchMatch runs only when Utility.isFastDoubleClick(1000) returns false; the
                // same guard wraps the other screen launches and the pickers.
                if (!Utility.isFastDoubleClick(1000)) {
                    launchMatch();
                }
                break;
            case R.id.tv_title_right:
                if (!Utility.isFastDoubleClick(1000)) {
                    startActivity(new Intent(this, UserAgreementActivity.class));
                }
                break;
            case R.id.tv_launch_match_location:
                // The court is chosen on another screen, and its result is handled in
                // onActivityResult under MATCH_LOCATION.
                startActivityForResult(new Intent(this, SearchAroundCourseActivity.class), MATCH_LOCATION);
                break;
            // Each number selects the WheelPopupWindow type, and showWheelWin parses the returned
            // string according to that same number.
            case R.id.tv_launch_team_name:
                showWheelWin(7, tv_launch_team_name);
                break;
            case R.id.tv_launch_match_time:
                showWheelWin(8, tv_launch_match_time);
                break;
            case R.id.ll_shirt_color:
                // The TextView is null because case 13 updates only the shirt image and
                // team_color.
                showWheelWin(13, null);
                break;
            case R.id.tv_launch_match_duration:
                showWheelWin(9, tv_launch_match_duration);
                break;
            case R.id.tv_launch_match_type:
                showWheelWin(10, tv_launch_match_type);
                break;
            case R.id.tv_launch_match_sanke:
                showWheelWin(11, tv_launch_match_sanke);
                break;
            case R.id.tv_launch_match_regulation:
                showWheelWin(12, tv_launch_match_regulation);
                break;
            case R.id.iv_launch_match_message:
            case R.id.tv_launch_match_message:
                if (!Utility.isFastDoubleClick(1000)) {
                    // Type 14 is built with an empty third argument instead of team_id, and its
                    // result is copied straight into the message box.
                    WheelPopupWindow wheelWindow = new WheelPopupWindow(this, 14, "");
                    wheelWindow.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    wheelWindow.setWheelFinishListener(new WheelPopupWindow.OnWheelFinishListener() {
                        @Override
                        public void onFinish(String tv) {
                            et_message.setText(tv);
                        }
                    });
                }
                break;
            case R.id.ll_yz_team:
                showWheelWin(19, tv_launch_match_interview);
                break;
            case R.id.ll_match_contacts:
                showWheelWin(20, tv_launch_match_contacts);
                break;
            // Toggles free mode and then shows a dialog confirming the new state; the checked
            // image means pay_type "0".
            case R.id.ll_no:
                if ("0".equals(pay_type)) {
                    pay_type = "1";
                    iv_no.setImageResource(R.drawable.checkbox_default);
                } else {
                    pay_type = "0";
                    iv_no.setImageResource(R.drawable.checkbox_press);
                }
                showDialog(pay_type);

                break;

        }
    }

    /**
     * Makes a logged-in request for the user's teams. Only the first team is used, and loading it
     * triggers getContacts for that team.
     */
    private void getMyTeam() {
        InternetConfig config = new InternetConfig();
        config.setLogin(true);
        FastHttp.ajax(Contants.GET_MY_TEAM, config, new AjaxCallBack() {
            @SuppressWarnings("unchecked")
            public void callBack(ResponseEntity status) {
                // Status 0 means a response arrived, and every other status shows a
                // network-failure toast. Inside a response, a "status" of "y" means success;
                // otherwise the server's msg is shown.
                switch (status.getStatus()) {
                    default:
                        Tools.Toast(LaunchMatchActivity.this, "网络连接失败！");
                        break;
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(
                                status.getContentAsString(), LaunchMatchActivity.this);
                        String code = http_data.get("status") + "";
                        if ("y".equals(code)) {
                            ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) http_data.get("data");
                            // An empty or null data list leaves team_name null, which keeps the
                            // submit button refusing.
                            if (data != null && data.size() > 0) {
                                HashMap<String, Object> team_info = data.get(0);
                                team_name = team_info.get("name") + "";
                                team_logo = team_info.get("logo") + "";
                                team_id = team_info.get("team_id") + "";
                                tv_launch_team_name.setText(team_name);
                                getContacts();
                            }
                        } else {
                            Tools.Toast(LaunchMatchActivity.this, http_data.get("msg") + "");
                        }
                        break;
                }
            }

            public boolean stop() {
                return false;
            }
        });
    }

    /**
     * Checks the required fields in a fixed order and stops at the first empty one with a toast.
     * It then builds the request map for OrderActivity, adding optional fields only when
     * non-empty, so the order screen sees absent keys rather than blanks.
     */
    private void launchMatch() {
        HashMap<String, String> parmas = new HashMap<>();
        if (Tools.isNull(court_id)) {
            Tools.Toast(this, "球场不能为空！");
            return;
        }
        if (Tools.isNull(match_time)) {
            Tools.Toast(this, "约战时间不能为空！");
            return;
        }

        if (Tools.isNull(match_duration)) {
            Tools.Toast(this, "约球时长不能为空！");
            return;
        }

        if (Tools.isNull(match_system)) {
            Tools.Toast(this, "赛制不能为空！");
            return;
        }

        if (Tools.isNull(match_number)) {
            Tools.Toast(this, "人数不能为空！");
            return;
        }
        parmas.put("court_id", court_id);
        // match_zone comes either from the court screen's "match_district" extra or from the
        // pre-fill map's match_zone.
        parmas.put("match_zone", keyDistrict);
        parmas.put("match_time", match_time);
        parmas.put("match_duration", match_duration);
        parmas.put("match_system", match_system);
        parmas.put("match_number", match_number);
        parmas.put("launch_team_id", team_id);

        if (!Tools.isNull(sanke_num)) {
            parmas.put("sanke_num", sanke_num);
        }
        // Price and message are read from the edit boxes at submit time, so typed text is included
        // without any picker step.
        if (!Tools.isNull(et_price.getText().toString())) {
            parmas.put("match_price", et_price.getText().toString());
        }
        if (!Tools.isNull(team_color)) {
            parmas.put("launch_team_color", team_color);
        }

        if (!Tools.isNull(et_message.getText().toString())) {
            parmas.put("message", et_message.getText().toString());
        }

        if (!Tools.isNull(accept_team_id)) {
            parmas.put("accept_team_id", accept_team_id);
        }
        // With no contact chosen, "0" is sent as contact_uid.
        if (!Tools.isNull(contact_uid)) {
            parmas.put("contact_uid", contact_uid);
        } else {
            parmas.put("contact_uid", "0");
        }
        // Always sent: "1" for paid or "0" for free.
        parmas.put("pay_type", pay_type);


        // The order screen gets the request map plus display-only data. Request code 10001 lands
        // in the non-MATCH_LOCATION branch of onActivityResult.
        Intent intent = new Intent(this, OrderActivity.class);
        intent.putExtra("map", parmas);
        intent.putExtra("is_pay", "1");
        intent.putExtra("team_name", team_name);
        intent.putExtra("team_logo", team_logo);
        intent.putExtra("launch_team_id", team_id);
        intent.putExtra("contact_name", contact_name);
        intent.putExtra("contact_phone", contact_phone);
        intent.putExtra("match_location", match_location);
        intent.putExtra("match_name", match_name);
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        startActivityForResult(intent, 10001);
    }

    /**
     * Opens the given picker type and passes team_id to it. The finish callback decodes the
     * returned string by type and updates both the stored field and the label. Compound results
     * join their parts with "_".
     */
    private void showWheelWin(final int type, final TextView mTv) {
        if (!Utility.isFastDoubleClick(1000)) {
            WheelPopupWindow wheelWindow = new WheelPopupWindow(this, type, team_id);
            wheelWindow.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            wheelWindow.setWheelFinishListener(new WheelPopupWindow.OnWheelFinishListener() {
                @Override
                public void onFinish(String tv) {
                    switch (type) {
                        case 7:
                            // Type 7 returns "name_id". Switching team stores the new team_id and
                            // reloads the default contact for that team.
                            String[] spilt = tv.split("_");
                            if (spilt.length > 0) {
                                team_id = spilt[1];
                                mTv.setText(spilt[0]);
                                getContacts();
                            }
                            break;
                        case 8:
                            // Picking a time resets the duration to 2 hours, both the stored "2"
                            // and the "2小时" label.
                            match_time = Tools.date2TimeStamp(tv);
                            mTv.setText(tv);
                            match_duration = "2";
                            tv_launch_match_duration.setText("2小时");
                            break;
                        case 9:
                            // Strips a two-character unit, so "3小时" stores "3".
                            match_duration = tv.substring(0, tv.length() - 2);
                            mTv.setText(tv);
                            break;
                        case 10:
                            mTv.setText(tv);
                            // Uses the same label-to-code mapping as initData. Here ll_no_pay is
                            // also shown for codes 1 and 2 and hidden for 3.
                            if ("约散客".equals(tv)) {
                                match_system = "2";
                                ll_sanke.setVisibility(View.VISIBLE);
                                view_yz_team.setVisibility(View.GONE);
                                ll_yz_team.setVisibility(View.GONE);
                                tv_launch_match_price.setText("价格/人");
                                tv_launch_match_price1.setText("/人");
                                ll_no_pay.setVisibility(View.VISIBLE);
                            } else if ("队内赛".equals(tv)) {
                                match_system = "3";
                                ll_sanke.setVisibility(View.GONE);
                                view_yz_team.setVisibility(View.GONE);
                                ll_yz_team.setVisibility(View.GONE);
                                ll_no_pay.setVisibility(View.GONE);
                                tv_launch_match_price.setText("价格/人");
                                tv_launch_match_price1.setText("元/人");
                            } else {
                                match_system = "1";
                                ll_sanke.setVisibility(View.GONE);
                                view_yz_team.setVisibility(View.VISIBLE);
                                ll_yz_team.setVisibility(View.VISIBLE);
                                tv_launch_match_price.setText("价格/队");
                                tv_launch_match_price1.setText("元/队");
                                ll_no_pay.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 11:
                            // Strips a one-character unit, so "8人" stores "8".
                            sanke_num = tv.substring(0, tv.length() - 1);
                            mTv.setText(tv);
                            break;
                        case 12:
                            // Same two-character strip as in initData, so "7人制" stores "7".
                            match_number = tv.substring(0, tv.length() - 2);
                            mTv.setText(tv);
                            break;
                        case 13:
                            Tools.setShirtColor(tv, iv_shirt_color);
                            team_color = Tools.getShirtColor(tv);
                            break;
                        case 19:
                            // A bare name (one part) clears accept_team_id, while "name_id" sets
                            // it.
                            spilt = tv.split("_");
                            if (spilt.length == 1) {
                                accept_team_id = "";
                                mTv.setText(spilt[0]);
                            } else {
                                accept_team_id = spilt[1];
                                mTv.setText(spilt[0]);
                            }
                            break;
                        case 20:
                            spilt = tv.split("_");
                            // "name_uid_phone" replaces the whole contact. Any other shape updates
                            // only contact_name and the label, keeping contact_uid and
                            // contact_phone from the earlier choice.
                            if (spilt.length == 3) {
                                contact_uid = spilt[1];
                                contact_name = spilt[0];
                                contact_phone = spilt[2];
                                mTv.setText(contact_name + "(" + contact_phone + ")");
                            } else {
                                contact_name = spilt[0];
                                mTv.setText(spilt[0]);
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * A court result overwrites every court-related field. A null Intent leaves the previous court
     * in place.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MATCH_LOCATION) {
            if (data != null) {
                match_name = data.getStringExtra("match_name");
                court_id = data.getStringExtra("court_id");
                latitude = data.getStringExtra("latitude");
                longitude = data.getStringExtra("longitude");
                match_location = data.getStringExtra("match_location");
                // The district extra is stored in keyDistrict, which launchMatch sends as
                // match_zone.
                keyDistrict = data.getStringExtra("match_district");
                tv_launch_match_location.setText(match_name);
            }
        } else {
            if (data != null) {
                // When the order screen reports isRefresh, this screen passes RESULT_OK to its own
                // caller and closes.
                if (data.getBooleanExtra("isRefresh", false)) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    }

    /**
     * Loads the members of the current team_id and takes the first one as the default contact. It
     * runs after the team loads and after every team change in picker 7.
     */
    private void getContacts() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("team_id", team_id);
        FastHttp.ajax(Contants.GET_TEAM_USERS, parmas, new AjaxCallBack() {
            @SuppressWarnings("unchecked")
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    default:
                        Tools.Toast(LaunchMatchActivity.this, "网络连接失败！");
                        break;
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(
                                status.getContentAsString(), LaunchMatchActivity.this);
                        String code = http_data.get("status") + "";
                        if ("y".equals(code)) {
                            ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) http_data.get("data");
                            // Index 0 of data is read directly, so the list must be present and
                            // non-empty. The member's uid, nickname and username become
                            // contact_uid, contact_name and contact_phone, shown as "name(phone)".
                            contact_uid = list.get(0).get("uid") + "";
                            contact_name = list.get(0).get("nickname") + "";
                            contact_phone = list.get(0).get("username") + "";
                            tv_launch_match_contacts.setText(contact_name + "(" + contact_phone + ")");
                        } else {
                            Tools.Toast(LaunchMatchActivity.this, http_data.get("msg") + "");
                        }
                        break;
                }
            }

            public boolean stop() {
                return false;
            }
        });
    }

    /**
     * The parameter shadows the field, and the caller passes the already-toggled value. "1" shows
     * that the free benefit was cancelled; any other value shows it was set. The cancel button is
     * hidden, so only OK dismisses, besides the dialog being cancelable.
     */
    public void showDialog(String pay_type) {
        Dialog dialog3 = new Dialog(this, R.style.dialog);
        View failView = View.inflate(this, R.layout.dialog_system, null);
        TextView tv_dialog_title = (TextView) failView.findViewById(R.id.tv_dialog_title);
        TextView tv_dialog_content = (TextView) failView.findViewById(R.id.tv_dialog_content);

        failView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        tv_dialog_title.setText("免费福利");
        if ("1".equals(pay_type)) {
            tv_dialog_content.setText("您已取消本次约球的免费福利！");
        } else {
            tv_dialog_content.setText("您已将本次约球定义为免费福利！");
        }
        failView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog3.dismiss();
            }
        });
        dialog3.setCancelable(true);
        dialog3.setContentView(failView);
        dialog3.show();
        // The width is set on the window after show(): 270dp converted through Utility.dp2px, with
        // the height wrapping the content.
        dialog3.getWindow().setLayout(Utility.dp2px(this, 270), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
