/*
 * Shows one match's details and runs its management steps: arrival confirmation, result entry,
 * sign-up and leave requests, closing the match link, sharing, and dialling the contact.
 * Everything starts from the match_id intent extra. getTeamData(4) fetches the match record, and
 * initData fills the screen, resolves the viewer's team into mteam_id and attaches click handlers
 * that depend on the match status. Arrival confirmation and result import refetch the match, so
 * the screen is rebuilt from fresh data. Sign-up and leave refetch only the member strip, through
 * changeCheck, which clears it and loads the list for the selected tab (1 sign-ups, 2 leave, 3
 * goals). Every request goes through FastHttp with login set and shows a network-failure toast for
 * any transport status other than 0.
 */
package com.ralrelio.football.activity.team;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ralrelio.football.BaseSwipeFinishActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.ImageTools;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.utils.Utility;
import com.ralrelio.football.view.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 比赛详情
 */
public class MatchDetailActivity extends BaseSwipeFinishActivity {
    /**
     * The three checkbox images act as tabs for the member strip: bm for sign-ups (label 1), qj
     * for leave (label 2) and jq for goals (label 3). changeCheck swaps their drawables.
     */
    private ImageView iv_cb_bm, iv_cb_qj, iv_cb_jq, iv_shirt_color;
    private CircularImage iv_team_logo, iv_team_logo_visit;
    /**
     * These two avatars in the management timeline show the launching and visiting team logos, not
     * user photos.
     */
    private CircularImage iv_match_manage_user_1, iv_match_manage_user_2;
    private TextView tv_team_name_home, tv_team_name_home1, tv_team_name_visiting, tv_launch_match_location,//场地
            tv_launch_match_time,//时间
            tv_launch_match_duration,//时长
            tv_launch_match_type,//赛制
            tv_launch_match_sanke,//球队数
            tv_launch_match_price,//价格
            tv_launch_match_regulation,//人制
            tv_launch_match_contacts,//联系人
            tv_launch_match_message, tv_reserve_tel, tv_launch_match_message_tel,
            tv_manage_1_1, tv_manage_1_2, tv_manage_2_1, tv_manage_2_2, tv_manage_3_1, tv_manage_3_2, tv_manage_4_1, tv_manage_5_1,
            tv_add, tv_show, tv_match_order_number, tv_launch_match_sanke_tip, tv_launch_match_price_tip, tv_team_score;

    /**
     * ll_my_schedule_hide holds the sign-up, leave and member area, and is hidden when the screen
     * is opened from the viewer's own schedule. ll_match_manage_main is the five-step timeline.
     */
    private LinearLayout ll_match_manage_main, ll_my_schedule_hide, ll_sanke;
    /**
     * Holds one inflated avatar-and-name cell per member. initStaffDate appends to it, and
     * changeCheck empties it first so a reload does not stack duplicates.
     */
    private RadioGroup rd_member;
    /**
     * rl_match_manage3, 4 and 5 are timeline steps three to five. initData gives them click
     * handlers only in the statuses where that step can be acted on.
     */
    private RelativeLayout rl_add, rl_manage_photo2, rl_team_name_visiting, rl_match_manage3, rl_match_manage4, rl_match_manage5;
    private ImageView iv_match_manage1, iv_match_manage2, iv_match_manage3, iv_match_manage4, iv_match_manage5, iv_title_delete;
    /**
     * Request code for ImportResultActivity. onActivityResult compares against it before reloading
     * the match, so it must stay distinct from any other request code this activity uses.
     */
    private int IMPORT_OK = 1001;  //登记比分成功
    /**
     * Filled by initData from the match record, except match_id, mteam_id and team_role, which
     * come from the intent. match_time is a seconds timestamp string that the close-link check
     * turns into milliseconds. tel_num is the number the phone links dial.
     */
    private String match_id, mteam_id, team_role, match_time, tel_num, launch_team_id, accept_team_id, launch_team_name, match_system;
    /**
     * isMySchedule hides the member area and skips the whole management section. isScheme marks a
     * launch that must first load the user's teams and that hides the timeline.
     */
    private boolean isMySchedule, isScheme;
    private GoogleApiClient client;
    /**
     * The user's teams, each map carrying a team_id. Only getUserInfo fills it, so outside scheme
     * launches it stays empty and initData keeps the team_id from the intent.
     */
    private ArrayList<HashMap<String, Object>> team_info_list = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_detail);
        setTitle("比赛详情");
        setRight(R.drawable.icon_share);
        // Extras read here: match_id is needed by every request. team_role must equal "队长" for the
        // result-entry steps to open. A missing boolean extra defaults to false.
        match_id = getIntent().getStringExtra("match_id");
        mteam_id = getIntent().getStringExtra("team_id");
        team_role = getIntent().getStringExtra("team_role");
        isMySchedule = getIntent().getBooleanExtra("isMySchedule", false);
        isScheme = getIntent().getBooleanExtra("isScheme", false);
        // For scheme launches the user's team list is requested first and the match info only once
        // it has come back, so it is in place when initData resolves mteam_id. Other callers are
        // expected to pass "team_id" in the intent.
        if (isScheme) {
            getUserInfo();
        }
        // Views are looked up here, after getUserInfo has been issued. Its callback uses them only
        // once the match record arrives and initData runs.
        initView();
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    private void initView() {
        iv_cb_bm = (ImageView) findViewById(R.id.iv_cb_bm);
        iv_cb_qj = (ImageView) findViewById(R.id.iv_cb_qj);
        iv_cb_jq = (ImageView) findViewById(R.id.iv_cb_jq);
        iv_shirt_color = (ImageView) findViewById(R.id.iv_shirt_color);
        iv_team_logo = (CircularImage) findViewById(R.id.iv_team_logo);
        iv_team_logo_visit = (CircularImage) findViewById(R.id.iv_team_logo_visit);
        iv_match_manage_user_1 = (CircularImage) findViewById(R.id.iv_match_manage_user_1);
        iv_match_manage_user_2 = (CircularImage) findViewById(R.id.iv_match_manage_user_2);
        tv_team_name_home = (TextView) findViewById(R.id.tv_team_name_home);
        iv_title_delete = (ImageView) findViewById(R.id.iv_title_delete);
        tv_launch_match_sanke_tip = (TextView) findViewById(R.id.tv_launch_match_sanke_tip);
        tv_team_name_home1 = (TextView) findViewById(R.id.tv_team_name_home1);
        tv_team_score = (TextView) findViewById(R.id.tv_team_score);
        tv_reserve_tel = (TextView) findViewById(R.id.tv_reserve_tel);
        tv_launch_match_message_tel = (TextView) findViewById(R.id.tv_launch_match_message_tel);
        tv_match_order_number = (TextView) findViewById(R.id.tv_match_order_number);
        tv_team_name_visiting = (TextView) findViewById(R.id.tv_team_name_visiting);
        tv_launch_match_location = (TextView) findViewById(R.id.tv_launch_match_location);
        tv_launch_match_time = (TextView) findViewById(R.id.tv_launch_match_time);
        tv_launch_match_duration = (TextView) findViewById(R.id.tv_launch_match_duration);
        tv_launch_match_type = (TextView) findViewById(R.id.tv_launch_match_type);
        tv_show = (TextView) findViewById(R.id.tv_show);
        tv_launch_match_sanke = (TextView) findViewById(R.id.tv_launch_match_sanke);
        tv_launch_match_price = (TextView) findViewById(R.id.tv_launch_match_price);
        tv_launch_match_regulation = (TextView) findViewById(R.id.tv_launch_match_regulation);
        tv_launch_match_contacts = (TextView) findViewById(R.id.tv_launch_match_contacts);
        tv_launch_match_message = (TextView) findViewById(R.id.tv_launch_match_message);
        tv_launch_match_price_tip = (TextView) findViewById(R.id.tv_launch_match_price_tip);
        iv_match_manage1 = (ImageView) findViewById(R.id.iv_match_manage1);
        iv_match_manage2 = (ImageView) findViewById(R.id.iv_match_manage2);
        iv_match_manage3 = (ImageView) findViewById(R.id.iv_match_manage3);
        iv_match_manage4 = (ImageView) findViewById(R.id.iv_match_manage4);
        iv_match_manage5 = (ImageView) findViewById(R.id.iv_match_manage5);
        tv_manage_1_1 = (TextView) findViewById(R.id.tv_manage_1_1);
        tv_manage_1_2 = (TextView) findViewById(R.id.tv_manage_1_2);
        tv_manage_2_1 = (TextView) findViewById(R.id.tv_manage_2_1);
        tv_manage_2_2 = (TextView) findViewById(R.id.tv_manage_2_2);
        tv_manage_3_1 = (TextView) findViewById(R.id.tv_manage_3_1);
        tv_manage_3_2 = (TextView) findViewById(R.id.tv_manage_3_2);
        tv_manage_4_1 = (TextView) findViewById(R.id.tv_manage_4_1);
        tv_manage_5_1 = (TextView) findViewById(R.id.tv_manage_5_1);
        rl_manage_photo2 = (RelativeLayout) findViewById(R.id.rl_manage_photo2);
        ll_match_manage_main = (LinearLayout) findViewById(R.id.ll_match_manage_main);
        ll_my_schedule_hide = (LinearLayout) findViewById(R.id.ll_my_schedule_hide);
        tv_add = (TextView) findViewById(R.id.tv_add);
        rl_add = (RelativeLayout) findViewById(R.id.rl_add);
        rd_member = (RadioGroup) findViewById(R.id.rd_member);
        rl_match_manage3 = (RelativeLayout) findViewById(R.id.rl_match_manage3);
        rl_match_manage4 = (RelativeLayout) findViewById(R.id.rl_match_manage4);
        rl_match_manage5 = (RelativeLayout) findViewById(R.id.rl_match_manage5);
        rl_team_name_visiting = (RelativeLayout) findViewById(R.id.rl_team_name_visiting);
        // The activity itself is the listener for all of these, and onClick dispatches on the view
        // id.
        iv_cb_bm.setOnClickListener(this);
        iv_cb_qj.setOnClickListener(this);
        iv_cb_jq.setOnClickListener(this);
        rl_add.setOnClickListener(this);
        tv_reserve_tel.setOnClickListener(this);
        tv_launch_match_message_tel.setOnClickListener(this);
        findViewById(R.id.iv_title_delete).setOnClickListener(this);
        findViewById(R.id.iv_title_right).setOnClickListener(this);
        // Type 4 loads the match itself; initData then fills the screen from the first record.
        // A scheme launch loads it after the user's teams (getUserInfo).
        if (!isScheme) {
            getTeamData(4);
        }
    }

    /**
     * Fills the whole screen from one match record and decides which team the viewer acts for. It
     * then rebuilds the management timeline for the record's status. It runs again on every reload
     * of the match, so anything it sets must be safe to set repeatedly. Each map.get(...) + ""
     * turns a missing value into the text "null" rather than throwing.
     */
    private void initData(final HashMap<String, Object> map) {
        tv_team_name_home.setText(map.get("launch_team_name") + "");
        tv_team_name_visiting.setText(Tools.getValueOrEmpty(map.get("visiting_team_name") + ""));
        // court_info must be present and be a map. If it is missing or of another type, this line
        // throws and nothing below it is shown.
        tv_launch_match_location.setText((((HashMap<String, Object>) map.get("court_info")).get("address")) + "");
        tv_launch_match_time.setText(Tools.longtime2String(map.get("match_time") + ""));
        // Kept as the raw server value for the close-link check in onClick, which appends three
        // zeros to treat it as milliseconds.
        match_time = map.get("match_time") + "";
        tv_launch_match_duration.setText(map.get("match_duration") + "小时");
        tv_launch_match_type.setText(map.get("match_system") + "");
        launch_team_name = map.get("launch_team_name") + "";
        match_system = map.get("match_system") + "";
        // Headcount suffix for the "达成约球" step. For example, signup_num 3 and sanke_num 10 give
        // "(3/10人)". The team-based systems below blank it, because they count teams instead of
        // players.
        String match_manage_mun = "(" + map.get("signup_num") + "/" + map.get("sanke_num") + "人)";
        if (!Tools.isNull(map.get("order_no") + ""))
            tv_match_order_number.setText(map.get("order_no") + "");
        tv_launch_match_sanke.setText(map.get("signup_num") + "/" + map.get("sanke_num") + "人");
        tv_team_score.setText(map.get("home_score") + ":" + map.get("visiting_score"));

        // "约球队" and "队内召集" are the team-based systems: the player-count row becomes a team count
        // and the price label is relabelled. Any other system shows only the launching team with a
        // prefix and hides the visitor and the score.
        if ("约球队".equals(map.get("match_system") + "") || "队内召集".equals(map.get("match_system") + "")) {
            tv_launch_match_sanke_tip.setText("球队数");
            tv_launch_match_price_tip.setText("价格");
            // The pay_status text is compared with a string resource. A match yields "1/1队";
            // anything else, including a missing status, yields "0/1队".
            if (getResources().getString(R.string.accept_pay_success).equals(map.get("pay_status") + ""))
                tv_launch_match_sanke.setText("1/1队");
            else
                tv_launch_match_sanke.setText("0/1队");
            match_manage_mun = "";

            rl_team_name_visiting.setVisibility(View.VISIBLE);
            tv_team_score.setVisibility(View.VISIBLE);
            tv_team_name_home1.setVisibility(View.GONE);
            tv_team_name_home.setVisibility(View.VISIBLE);
            // "队内召集" has no opponent, so it reuses the single-team layout and hides the visitor
            // block and the score, just like the non-team systems.
            if ("队内召集".equals(map.get("match_system") + "")) {
                rl_team_name_visiting.setVisibility(View.GONE);
                tv_team_score.setVisibility(View.GONE);
                tv_team_name_home1.setText(map.get("launch_team_name") + "");
                tv_team_name_home.setVisibility(View.GONE);
                tv_team_name_home1.setVisibility(View.VISIBLE);
            }
        } else {
            rl_team_name_visiting.setVisibility(View.GONE);
            tv_team_score.setVisibility(View.GONE);
            tv_team_name_home1.setText("发起球队:" + map.get("launch_team_name"));
            tv_team_name_home.setVisibility(View.GONE);
            tv_team_name_home1.setVisibility(View.VISIBLE);
        }

        if ("1".equals(map.get("pay_type") + ""))
            tv_launch_match_price.setText(map.get("match_price") + "");
        else
            tv_launch_match_price.setText("免费");

        tv_launch_match_price.setText(map.get("match_price") + "");
        tv_launch_match_regulation.setText(map.get("match_number") + "人制");
        launch_team_id = map.get("launch_team_id") + "";
        accept_team_id = map.get("accept_team_id") + "";
        // Resolves mteam_id against the user's teams. A launch-team match always wins. An
        // accept-team match applies only while mteam_id is still empty per Tools.isNull. The last
        // team is a fallback only if nothing has been chosen by the final index. Example: teams
        // [A, B, C], launch B, accept A, mteam_id empty gives A at j=0, then B at j=1, and C
        // changes nothing, so the result is B.
        for (int j = 0; j < team_info_list.size(); j++) {
            if (launch_team_id.equals(team_info_list.get(j).get("team_id") + ""))
                mteam_id = launch_team_id;
            else if (accept_team_id.equals(team_info_list.get(j).get("team_id") + "") && Tools.isNull(mteam_id))
                mteam_id = accept_team_id;
            else if (j == team_info_list.size() - 1 && Tools.isNull(mteam_id))
                mteam_id = team_info_list.get(team_info_list.size() - 1).get("team_id") + "";
        }
        if (mteam_id != null && mteam_id.equals(launch_team_id)) {
        }
        // A contact_uid of "0" means no named contact. The contact field then points to the
        // message and the phone text is blanked, and tel_num is not set from the mobile.
        if ("0".equals(map.get("contact_uid") + "")) {
            tv_launch_match_contacts.setText("详见留言");
            tv_reserve_tel.setText("");
        } else {
            tv_launch_match_contacts.setText(map.get("nickname") + "");
            tv_reserve_tel.setText(Tools.abbreviationTel(map.get("mobile") + ""));
            tel_num = map.get("mobile") + "";
        }

        // Tools.splitTelnum yields the message text in [0] and a phone number in [1]. A number
        // found here replaces the contact's mobile in tel_num, because this runs after the contact
        // block.
        String[] msg = Tools.splitTelnum(map.get("message") + "");
        tv_launch_match_message.setText(msg[0]);
        if (!Tools.isNull(msg[1])) {
            tv_launch_match_message_tel.setText(Tools.abbreviationTel(msg[1]));
            tel_num = msg[1];
        }

        ImageTools.showImageByGlide(this, iv_team_logo, map.get("launch_team_logo") + "");
        ImageTools.showImageByGlide(this, iv_team_logo_visit, map.get("visiting_team_logo") + "");
        Tools.setShirtColor(map.get("launch_team_color") + "", iv_shirt_color);

        // match_manage carries the step timestamps create_time, accept_time and confirm_time that
        // the timeline prints. The status branches below read it without a null check.
        final HashMap<String, Object> hashMap = (HashMap<String, Object>) map.get("match_manage");

        // From the own-schedule entry the member area is hidden. None of the tab loading, close
        // button or timeline handlers is set up there.
        if (isMySchedule) {
            ll_my_schedule_hide.setVisibility(View.GONE);
        } else {
            // Resets the member strip to the sign-up tab and reloads it. Because initData reruns
            // on every match reload, any other selected tab snaps back to sign-ups.
            changeCheck(1);
            findViewById(R.id.iv_title_delete).setVisibility(View.VISIBLE);

            // "队内赛" hides the player-count row and greys the goal checkbox. changeCheck and
            // onClick check match_system again so that checkbox stays grey and inert. "约散客" drops
            // steps four and five.
            if ("队内赛".equals(map.get("match_system") + "")) {
                findViewById(R.id.view_sanke).setVisibility(View.GONE);
                findViewById(R.id.ll_sanke).setVisibility(View.GONE);
                iv_cb_jq.setImageResource(R.drawable.checkbox_bm_gray);
            } else if ("约散客".equals(map.get("match_system") + "")) {
                rl_match_manage4.setVisibility(View.GONE);
                rl_match_manage5.setVisibility(View.GONE);
            }
            ll_match_manage_main.setVisibility(View.VISIBLE);
            // Scheme launches hide the timeline again right after it was made visible, so its
            // handlers are attached but cannot be reached.
            if (isScheme)
                ll_match_manage_main.setVisibility(View.GONE);

            ImageTools.showImageByGlide(this, iv_match_manage_user_1, map.get("launch_team_logo") + "");
            ImageTools.showImageByGlide(this, iv_match_manage_user_2, map.get("visiting_team_logo") + "");

            // Each later status marks one more step by switching its icon from the _2 drawable to
            // the _1 drawable. The timestamps print with the space replaced by a newline, so a
            // "day time" value takes two lines. Step five reuses the step-four icons.
            if ("发起约战".equals(map.get("status") + "")) {
                iv_match_manage2.setImageResource(R.drawable.icon_match_manage2_2);
                iv_match_manage3.setImageResource(R.drawable.icon_match_manage3_2);
                iv_match_manage4.setImageResource(R.drawable.icon_match_manage4_2);
                iv_match_manage5.setImageResource(R.drawable.icon_match_manage4_2);
                // Only the creation step has happened at this status, so the accept avatar and the
                // later timestamps are hidden.
                tv_manage_1_2.setText((hashMap.get("create_time") + "").replace(" ", "\n"));
                rl_manage_photo2.setVisibility(View.GONE);
                tv_manage_2_2.setVisibility(View.GONE);
                tv_manage_3_2.setVisibility(View.GONE);
                tv_manage_2_1.setText("等待对手");
                tv_manage_3_1.setText("等待应约方\n确认到达");
                tv_manage_4_1.setText("等待发起方\n输入结果");
                tv_manage_5_1.setText("等待应约方\n输入结果");
                tv_manage_2_1.setTextColor(getResources().getColor(R.color.main_color_light));
                tv_manage_3_1.setTextColor(getResources().getColor(R.color.main_color_light));
                tv_manage_4_1.setTextColor(getResources().getColor(R.color.main_color_light));
                tv_manage_5_1.setTextColor(getResources().getColor(R.color.main_color_light));

            } else if ("达成约球".equals(map.get("status") + "")) {
                iv_match_manage2.setImageResource(R.drawable.icon_match_manage2_1);
                iv_match_manage3.setImageResource(R.drawable.icon_match_manage3_2);
                iv_match_manage4.setImageResource(R.drawable.icon_match_manage4_2);
                iv_match_manage5.setImageResource(R.drawable.icon_match_manage4_2);
                tv_manage_1_2.setText((hashMap.get("create_time") + "").replace(" ", "\n"));
                tv_manage_2_2.setText((hashMap.get("accept_time") + "").replace(" ", "\n"));
                tv_manage_3_2.setVisibility(View.GONE);
                tv_manage_2_1.setText("达成约球" + match_manage_mun);
                tv_manage_3_1.setText("点击确认到达");
                tv_manage_4_1.setText("等待发起方\n输入结果");
                tv_manage_5_1.setText("等待应约方\n输入结果");
                tv_manage_3_1.setTextColor(getResources().getColor(R.color.main_color_light));
                tv_manage_4_1.setTextColor(getResources().getColor(R.color.main_color_light));
                tv_manage_5_1.setTextColor(getResources().getColor(R.color.main_color_light));

                // Step three is clickable only at this status. For "约球队" the accepting team
                // confirms directly through the dialog. Any other system first asks the server
                // through judgeArrive whether the user has already confirmed.
                rl_match_manage3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("约球队".equals(map.get("match_system") + "")) {
                            if((map.get("accept_team_id") + "").equals(mteam_id)){
                                showDialog(1, match_id, mteam_id);
                            } else{
                                Tools.Toast(MatchDetailActivity.this, "只有应战方才能确认到达");
                            }
                        }else {
                            judgeArrive();
                        }
                    }
                });
            } else if ("确认到达".equals(map.get("status") + "")) {
                iv_match_manage2.setImageResource(R.drawable.icon_match_manage2_1);
                iv_match_manage3.setImageResource(R.drawable.icon_match_manage3_1);
                iv_match_manage4.setImageResource(R.drawable.icon_match_manage4_2);
                iv_match_manage5.setImageResource(R.drawable.icon_match_manage4_2);
                tv_manage_1_2.setText((hashMap.get("create_time") + "").replace(" ", "\n"));
                tv_manage_2_2.setText((hashMap.get("accept_time") + "").replace(" ", "\n"));
                tv_manage_3_2.setText((hashMap.get("confirm_time") + "").replace(" ", "\n"));
                tv_manage_2_1.setText("达成约球" + match_manage_mun);
                if ("约球队".equals(map.get("match_system") + ""))
                    tv_manage_3_1.setText("已确认到达");
                else
                    tv_manage_3_1.setText("已确认到达(" + map.get("accept_num") + "/" + map.get("sanke_num") + ")");
                tv_manage_4_1.setText("等待发起方\n输入结果");
                tv_manage_5_1.setText("等待应约方\n输入结果");
                tv_manage_4_1.setTextColor(getResources().getColor(R.color.main_color_light));
                tv_manage_5_1.setTextColor(getResources().getColor(R.color.main_color_light));

                // Removes the arrival handler a previous render at "达成约球" may have attached. The
                // same views survive across reloads, so handlers persist unless replaced.
                rl_match_manage3.setOnClickListener(null);
                // Step four belongs to the launching side: it opens result entry only when
                // team_role is "队长" and mteam_id is the launch team. ImportResultActivity's
                // RESULT_OK brings back a reload through onActivityResult.
                rl_match_manage4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("队长".equals(team_role) && launch_team_id.equals(mteam_id)) {
                            Intent intent = new Intent(MatchDetailActivity.this, ImportResultActivity.class);
                            intent.putExtra("launch_logo", map.get("launch_team_logo") + "");
                            intent.putExtra("accept_logo", map.get("visiting_team_logo") + "");
                            intent.putExtra("team_id", mteam_id);
                            intent.putExtra("match_id", match_id);
                            intent.putExtra("isLaunch", true);
                            startActivityForResult(intent, IMPORT_OK);
                        } else
                            Tools.Toast(MatchDetailActivity.this, "只有发起方队长才能输入");
                    }
                });
                // Step five is the accepting side's entry, gated on the captain role and mteam_id
                // equal to accept_team_id. isLaunch false tells the result screen which side is
                // entering.
                rl_match_manage5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("队长".equals(team_role) && (map.get("accept_team_id") + "").equals(mteam_id)) {
                            Intent intent = new Intent(MatchDetailActivity.this, ImportResultActivity.class);
                            intent.putExtra("launch_logo", map.get("logo") + "");
                            intent.putExtra("accept_logo", "");
                            intent.putExtra("team_id", mteam_id);
                            intent.putExtra("match_id", match_id);
                            intent.putExtra("isLaunch", false);
                            startActivityForResult(intent, IMPORT_OK);
                        } else
                            Tools.Toast(MatchDetailActivity.this, "只有应战方队长才能输入");
                    }
                });

            } else if ("结果确认".equals(map.get("status") + "")) {
                iv_match_manage2.setImageResource(R.drawable.icon_match_manage2_1);
                iv_match_manage3.setImageResource(R.drawable.icon_match_manage3_1);
                iv_match_manage4.setImageResource(R.drawable.icon_match_manage4_1);
                iv_match_manage5.setImageResource(R.drawable.icon_match_manage4_2);
                tv_manage_1_2.setText((hashMap.get("create_time") + "").replace(" ", "\n"));
                tv_manage_2_2.setText((hashMap.get("accept_time") + "").replace(" ", "\n"));
                tv_manage_3_2.setText((hashMap.get("confirm_time") + "").replace(" ", "\n"));
                tv_manage_2_1.setText("达成约球" + match_manage_mun);
                tv_manage_3_1.setText("确认到达");
                tv_manage_4_1.setText("结果确认");
                tv_manage_5_1.setText("等待应战方\n输入结果");
                tv_manage_4_1.setTextColor(getResources().getColor(R.color.main_color));
                tv_manage_5_1.setTextColor(getResources().getColor(R.color.main_color_light));

                rl_match_manage4.setOnClickListener(null);
                rl_match_manage4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("队长".equals(team_role) && launch_team_id.equals(mteam_id)) {
                            Intent intent = new Intent(MatchDetailActivity.this, ImportResultActivity.class);
                            intent.putExtra("launch_logo", map.get("launch_team_logo") + "");
                            intent.putExtra("accept_logo", map.get("visiting_team_logo") + "");
                            intent.putExtra("team_id", mteam_id);
                            intent.putExtra("match_id", match_id);
                            intent.putExtra("isLaunch", true);
                            startActivityForResult(intent, IMPORT_OK);
                        } else
                            Tools.Toast(MatchDetailActivity.this, "只有发起方队长才能输入");
                    }
                });
                rl_match_manage5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("队长".equals(team_role) && (map.get("accept_team_id") + "").equals(mteam_id)) {
                            Intent intent = new Intent(MatchDetailActivity.this, ImportResultActivity.class);
                            intent.putExtra("launch_logo", map.get("logo") + "");
                            intent.putExtra("accept_logo", "");
                            intent.putExtra("team_id", mteam_id);
                            intent.putExtra("match_id", match_id);
                            intent.putExtra("isLaunch", false);
                            startActivityForResult(intent, IMPORT_OK);
                        } else
                            Tools.Toast(MatchDetailActivity.this, "只有应战方队长才能输入");
                    }
                });
            } else {
                iv_match_manage2.setImageResource(R.drawable.icon_match_manage2_1);
                iv_match_manage3.setImageResource(R.drawable.icon_match_manage3_1);
                iv_match_manage4.setImageResource(R.drawable.icon_match_manage4_1);
                iv_match_manage5.setImageResource(R.drawable.icon_match_manage4_1);
                tv_manage_1_2.setText((hashMap.get("create_time") + "").replace(" ", "\n"));
                tv_manage_2_2.setText((hashMap.get("accept_time") + "").replace(" ", "\n"));
                tv_manage_3_2.setText((hashMap.get("confirm_time") + "").replace(" ", "\n"));
                tv_manage_2_1.setText("达成约球" + match_manage_mun);
                tv_manage_3_1.setText("确认到达");
                tv_manage_4_1.setText("结果确认");
                tv_manage_5_1.setText("结果确认");
                tv_manage_4_1.setTextColor(getResources().getColor(R.color.main_color));
                tv_manage_5_1.setTextColor(getResources().getColor(R.color.main_color));

                rl_match_manage4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("队长".equals(team_role) && launch_team_id.equals(mteam_id)) {
                            Intent intent = new Intent(MatchDetailActivity.this, ImportResultActivity.class);
                            intent.putExtra("launch_logo", map.get("launch_team_logo") + "");
                            intent.putExtra("accept_logo", map.get("visiting_team_logo") + "");
                            intent.putExtra("team_id", mteam_id);
                            intent.putExtra("match_id", match_id);
                            intent.putExtra("isLaunch", true);
                            startActivityForResult(intent, IMPORT_OK);
                        } else
                            Tools.Toast(MatchDetailActivity.this, "只有发起方队长才能输入");
                    }
                });
                rl_match_manage5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("队长".equals(team_role) && (map.get("accept_team_id") + "").equals(mteam_id)) {
                            Intent intent = new Intent(MatchDetailActivity.this, ImportResultActivity.class);
                            intent.putExtra("launch_logo", map.get("logo") + "");
                            intent.putExtra("accept_logo", "");
                            intent.putExtra("team_id", mteam_id);
                            intent.putExtra("match_id", match_id);
                            intent.putExtra("isLaunch", false);
                            startActivityForResult(intent, IMPORT_OK);
                        } else
                            Tools.Toast(MatchDetailActivity.this, "只有应战方队长才能输入");
                    }
                });
            }
        }

    }

    /**
     * Only a RESULT_OK from the result-entry screen triggers a reload. Cancelling there leaves the
     * screen as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == IMPORT_OK) {
            getTeamData(4);
        }
    }

    /**
     * Shared confirmation dialog: lable 1 confirms arrival, and any other value confirms closing
     * the match link. OK passes the same lable, match_id and team_id to confirmArrive, and either
     * button dismisses.
     */
    public void showDialog(final int lable, final String match_id, final String team_id) {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View failView = View.inflate(this, R.layout.dialog_system, null);
        TextView tv_dialog_title = (TextView) failView.findViewById(R.id.tv_dialog_title);
        TextView tv_dialog_content = (TextView) failView.findViewById(R.id.tv_dialog_content);
        tv_dialog_title.setText("温馨提示");
        if (1 == lable)
            tv_dialog_content.setText("本次比赛确认到达吗？");
        else
            tv_dialog_content.setText("链接关闭后不能再开启，若需再开启请重新发起约球，确认关闭？");

        failView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        failView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmArrive(lable, match_id, team_id);
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setContentView(failView);
        dialog.show();
        // The window size is set after show(), giving a fixed 270dp width and a content-sized
        // height.
        dialog.getWindow().setLayout(Utility.dp2px(this, 270), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Checks with the server before offering the arrival dialog. A "y" payload status here means
     * the user has already confirmed, so the dialog is not shown. Any other status opens the
     * dialog for mteam_id.
     */
    private void judgeArrive() {
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("match_id", match_id);
        InternetConfig config = new InternetConfig();
        config.setLogin(true);
        FastHttp.ajax(Contants.GET_MATCH_ARRIVE, parmas, config, new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    default:
                        //网络错误
                        Tools.Toast(MatchDetailActivity.this, "网络连接失败！");
                        break;
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), MatchDetailActivity.this);
                        String code = http_data.get("status") + "";
                        if ("y".equals(code)) {
                            Tools.Toast(MatchDetailActivity.this, "您已确认到达，请不要重复确认");
                            break;
                        }
                        showDialog(1, match_id, mteam_id);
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
     * lable 1 posts match_id and team_id to the arrival endpoint and on success refetches the
     * match so the timeline advances. Any other lable posts only match_id to close the link, and
     * on success returns RESULT_OK and finishes. The server's msg is toasted whether or not the
     * call succeeded.
     */
    private void confirmArrive(final int lable, String match_id, String team_id) {
        HashMap<String, String> parmas = new HashMap<String, String>();
        String url;
        if (1 == lable) {
            parmas.put("match_id", match_id);
            parmas.put("team_id", team_id);
            url = Contants.CONFIRM_ARRIVE;
        } else {
            parmas.put("match_id", match_id);
            url = Contants.MODIFY_CLOSE;
        }
        InternetConfig config = new InternetConfig();
        config.setLogin(true);
        FastHttp.ajax(url, parmas, config, new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    default:
                        //网络错误
                        Tools.Toast(MatchDetailActivity.this, "网络连接失败！");
                        break;
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), MatchDetailActivity.this);
                        String code = http_data.get("status") + "";
                        if ("y".equals(code)) {
                            if (1 == lable)
                                getTeamData(4);
                            else {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                        Tools.Toast(MatchDetailActivity.this, http_data.get("msg") + "");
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
     * Single loader keyed by type: 1 sign-ups, 2 leave requests, 3 match results, anything else
     * the match record. Types 1 to 3 send mteam_id, so they reflect whichever team initData or the
     * intent chose. The match record request sends only match_id.
     */
    private void getTeamData(final int type) {
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("match_id", match_id);
        String url;
        if (type == 3) {
            url = Contants.MATCH_RESULTS;
            parmas.put("team_id", mteam_id);
        } else if (type == 1) {
            url = Contants.GET_SIGNUP;
            parmas.put("team_id", mteam_id);
        } else if (type == 2) {
            url = Contants.GET_ASKFOR_LEAVE;
            parmas.put("team_id", mteam_id);
        } else
            url = Contants.GET_MATCH_INFO;

        InternetConfig config = new InternetConfig();
        config.setLogin(true);
        FastHttp.ajax(url, parmas, config, new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    default:
                        //网络错误
                        Tools.Toast(MatchDetailActivity.this, "网络连接失败！");
                        break;
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), MatchDetailActivity.this);
                        String code = http_data.get("status") + "";
                        if ("y".equals(code)) {
                            ArrayList<HashMap<String, Object>> data;
                            if (type == 3) {
                                // Only the results list is checked for absence or emptiness. Types
                                // 1 and 2 assume the server always returns a list.
                                if ((http_data.get("data") == null) || ((ArrayList<HashMap<String, Object>>) http_data.get("data")).size() == 0) {
                                    Tools.Toast(MatchDetailActivity.this, "暂无比赛结果");
                                } else {
                                    data = (ArrayList<HashMap<String, Object>>) http_data.get("data");
                                    initStaffDate(data, type);
                                }
                            } else if (type == 1) {
                                data = (ArrayList<HashMap<String, Object>>) http_data.get("data");
                                // For example, four entries give "报名\n(4人)". The text still
                                // contains "报名", which is what the rl_add click tests to choose
                                // sign-up over leave.
                                tv_add.setText("报名\n(" + data.size() + "人)");
                                initStaffDate(data, type);
                            } else if (type == 2) {
                                data = (ArrayList<HashMap<String, Object>>) http_data.get("data");
                                tv_add.setText("请假\n(" + data.size() + "人)");
                                initStaffDate(data, type);
                            } else {
                                data = (ArrayList<HashMap<String, Object>>) http_data.get("data");
                                // The screen is filled from the first record alone, so the
                                // response must hold at least one.
                                initData(data.get(0));
                            }


                        } else
                            Tools.Toast(MatchDetailActivity.this, http_data.get("msg") + "");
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
     * 向 RadioGroup 中添加成员头像和名字
     */
    public void initStaffDate(final ArrayList<HashMap<String, Object>> data, int lable) {
        HashMap<String, Object> map = null;
        for (int i = 0; i < data.size(); i++) {
            map = data.get(i);
            LinearLayout rdbtn = (LinearLayout) getLayoutInflater().inflate(R.layout.radion_btn, null);//获取LinearLayout组件
            CircularImage user_photo = (CircularImage) rdbtn.findViewById(R.id.user_photo);//获取rdbtn中的头像视图组件
            TextView tv_member_name = (TextView) rdbtn.findViewById(R.id.tv_member_name);//获取rdbtn中的成员名字
            ImageTools.showImageByGlide(this, user_photo, map.get("avatar") + "");
            if (3 == lable)
                tv_member_name.setText(map.get("nickname") + "" + "\n" + map.get("goal") + "");
            else
                tv_member_name.setText(map.get("nickname") + "");
            rdbtn.setLayoutParams(new ViewGroup.LayoutParams(Utility.getScreenWidth(this) / 5, ViewGroup.LayoutParams.MATCH_PARENT));
            rdbtn.setTag(i);
            rdbtn.setId(i);
            rd_member.addView(rdbtn);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The share text names launch_team_name, which is only set once initData has run.
            case R.id.iv_title_right: //分享
                Tools.showShare(MatchDetailActivity.this, "http://m.football-share.example/match?match_id=" + match_id, "随时随踢约球平台", "有一支球队" + launch_team_name + "发了个约战，我觉得时间地点还蛮合适，大伙儿看看有兴趣去踢馆不？");
                break;
            case R.id.iv_title_delete: //关闭链接
                // match_time is in seconds, and appending "000" makes milliseconds. Integer
                // division truncates to whole hours: 3h30m ahead gives 3, and the dialog opens;
                // 1h59m ahead gives 1, and the close is refused. A match already started gives
                // zero or a negative count, which is also refused.
                long endTime = Long.valueOf(match_time + "000") - System.currentTimeMillis();
                if (endTime / (1000 * 60 * 60) < 2) {
                    Tools.Toast(MatchDetailActivity.this, "离比赛开始已不足两小时，不能关闭链接！");
                    return;
                }
                showDialog(2, match_id, mteam_id);
                break;
            case R.id.iv_cb_bm:
                changeCheck(1);
                break;
            case R.id.iv_cb_qj:
                changeCheck(2);
                break;
            case R.id.iv_cb_jq:
                // In "队内赛" the goal tab is inert. Its checkbox was greyed in initData, and
                // changeCheck leaves it alone.
                if ("队内赛".equals(match_system)) return;
                changeCheck(3);
                break;
            case R.id.rl_add:
                // Ignores a click that Utility.isFastDoubleClick flags within its 1000 window, so
                // one tap cannot send two sign-up or leave requests.
                if (Utility.isFastDoubleClick(1000))
                    return;
                // The action follows tv_add's current text: "报名" signs up for mteam_id, anything
                // else asks for leave. changeCheck sets that text only for labels 1 and 2, so on
                // the goal tab it keeps the previous tab's wording.
                if (tv_add.getText().toString().contains("报名")) {
                    dowork(1, mteam_id);
                } else
                    dowork(2, "");
                break;
            case R.id.tv_reserve_tel:
            case R.id.tv_launch_match_message_tel:
                // ACTION_CALL dials tel_num straight away. It holds the contact's mobile, or the
                // number found in the message when there is one. Without the CALL_PHONE permission
                // the dialer opens with the number instead (Tools.callAction).
                Intent phoneIntent = new Intent(
                        Tools.callAction(this),
                        Uri.parse("tel:" + tel_num));
                startActivity(phoneIntent);
                break;
        }
    }

    /**
     * Highlights the chosen tab and dims the others, restyles the add button, then clears and
     * reloads the member strip for that label. Label 3 hides tv_add and shows tv_show, leaving
     * tv_add's text unchanged.
     */
    private void changeCheck(final int label) {
        iv_cb_bm.setImageResource(1 == label ? R.drawable.checkbox_bm_press : R.drawable.checkbox_bm_default);
        iv_cb_qj.setImageResource(2 == label ? R.drawable.checkbox_qj_press : R.drawable.checkbox_qj_default);
        // For "队内赛" the goal icon is left as initData set it, keeping the grey drawable.
        if (!"队内赛".equals(match_system))
            iv_cb_jq.setImageResource(3 == label ? R.drawable.checkbox_jq_press : R.drawable.checkbox_jq_default);
        if (label == 1) {
            rl_add.setBackgroundResource(R.drawable.icon_sign_up);
            tv_add.setText("报名");
            tv_add.setVisibility(View.VISIBLE);
            tv_show.setVisibility(View.GONE);
        } else if (label == 2) {
            rl_add.setBackgroundResource(R.drawable.icon_ask_for_leave);
            tv_add.setText("请假");
            tv_add.setVisibility(View.VISIBLE);
            tv_show.setVisibility(View.GONE);
        } else if (label == 3) {
            rl_add.setBackgroundResource(R.drawable.match_detail_jqs);
            tv_show.setVisibility(View.VISIBLE);
            tv_add.setVisibility(View.GONE);
        }
        // Clearing must come before the reload, because initStaffDate only appends and would
        // otherwise double the list.
        rd_member.removeAllViews();
        getTeamData(label);
    }

    //1.我的报名  2 我的请假
    private void dowork(final int label, String sign_up_team_id) {
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("match_id", match_id);
        InternetConfig internetConfig = new InternetConfig();
        internetConfig.setLogin(true);
        String url;
        if (1 == label) {
            url = Contants.SIGN_UP;
            parmas.put("team_id", sign_up_team_id);
        } else
            url = Contants.ASK_FOR_LEAVE;
        FastHttp.ajax(url, parmas, internetConfig, new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    default:
                        //网络错误
                        Tools.Toast(MatchDetailActivity.this, "网络连接失败！");
                        break;
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), MatchDetailActivity.this);
                        String code = http_data.get("status") + "";
                        if ("y".equals(code)) {
                            changeCheck(label);
                        }
                        Tools.Toast(MatchDetailActivity.this, http_data.get("msg") + "");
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
     * Fetches the user's teams. A non-empty list opens the team picker. A non-"y" status is taken
     * to mean the user has no team and is toasted as such. A "y" with an empty list does nothing.
     */
    private void getMyTeam() {
        InternetConfig config = new InternetConfig();
        config.setLogin(true);
        FastHttp.ajax(Contants.GET_MY_TEAM, config, new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    default:
                        //网络错误
                        Tools.Toast(MatchDetailActivity.this, "网络连接失败！");
                        break;
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), MatchDetailActivity.this);
                        String code = http_data.get("status") + "";
                        if ("y".equals(code)) {
                            final ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) http_data.get("data");
                            if (data != null && data.size() > 0) {
                                showDialog_seletct_team(data);
                            }
                        } else
                            Tools.Toast(MatchDetailActivity.this, "你还没有球队，不能报名！");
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
     * Shows at most three teams, one per fixed row. Rows two and three appear only when the list
     * reaches them, and entries past the third are ignored. Tapping a row signs up with that
     * team's team_id and closes the dialog.
     */
    public void showDialog_seletct_team(final ArrayList<HashMap<String, Object>> data) {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View failView = View.inflate(this, R.layout.dialog_select_team, null);
        TextView tv_team_1 = (TextView) failView.findViewById(R.id.tv_team_1);
        TextView tv_team_2 = (TextView) failView.findViewById(R.id.tv_team_2);
        TextView tv_team_3 = (TextView) failView.findViewById(R.id.tv_team_3);
        LinearLayout ll_team_2 = (LinearLayout) failView.findViewById(R.id.ll_team_2);
        LinearLayout ll_team_3 = (LinearLayout) failView.findViewById(R.id.ll_team_3);
        HashMap<String, Object> map;
        for (int i = 0; i < data.size(); i++) {
            map = data.get(i);
            if (i == 0) {
                tv_team_1.setText(map.get("name") + "");
            } else if (i == 1) {
                ll_team_2.setVisibility(View.VISIBLE);
                tv_team_2.setText(map.get("name") + "");
            } else if (i == 2) {
                ll_team_3.setVisibility(View.VISIBLE);
                tv_team_3.setText(map.get("name") + "");
            }
        }
        tv_team_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dowork(1, data.get(0).get("team_id") + "");
                dialog.dismiss();
            }
        });
        ll_team_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dowork(1, data.get(1).get("team_id") + "");
                dialog.dismiss();
            }
        });
        ll_team_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dowork(1, data.get(2).get("team_id") + "");
                dialog.dismiss();
            }
        });

        dialog.setCancelable(true);
        dialog.setContentView(failView);
        dialog.show();
        dialog.getWindow().setLayout(Utility.dp2px(this, 270), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * On success the team list is replaced as a whole; on failure it is left unchanged. The
     * "team_info" field is expected to be a list. Either way the match info is loaded next.
     */
    private void getUserInfo() {
        InternetConfig config = new InternetConfig();
        config.setLogin(true);
        FastHttp.ajax(Contants.USER_INFO, config, new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    default:
                        //网络错误
                        Tools.Toast(MatchDetailActivity.this, "网络连接失败！");
                        break;
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), MatchDetailActivity.this);
                        String code = http_data.get("status") + "";
                        if ("y".equals(code)) {
                            HashMap<String, Object> data = (HashMap<String, Object>) http_data.get("data");
                            // Clearing first means a repeated call replaces the teams instead of
                            // appending a second copy.
                            if (team_info_list.size() != 0)
                                team_info_list.clear();
                            team_info_list.addAll((ArrayList<HashMap<String, Object>>) data.get("team_info"));
                        }
                        break;
                }
                getTeamData(4);
            }

            @Override
            public boolean stop() {
                return false;
            }
        });
    }
}
