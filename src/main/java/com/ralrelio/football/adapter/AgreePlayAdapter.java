/*
 * Binds a list of match entries, each a HashMap of server fields, to rows showing team, time,
 * court, price and sign-up counts, and starts sign-up from each row. The row buttons route by
 * match_system. Team-style matches first fetch the user's teams through getMyTeam, which opens
 * showDialog so the user can pick one. That pick leads either to the team-call confirmation and
 * matchTeamCall, or to startOrder; other matches go straight to startOrder. The button handler
 * stores the launching team id in a field that the pick dialog reads later, and the string "-1"
 * passed as is_close marks the investigation path.
 */
package com.ralrelio.football.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.R;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.ImageTools;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.StartActivityManager;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.utils.Utility;
import com.ralrelio.football.view.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * startOrder casts the Context to Activity, so the adapter must be built with an Activity whenever
 * an order can be started.
 */
public class AgreePlayAdapter extends BaseAdapter {

    private Context context;
    /**
     * getView reads these rows by position and turns each value into text with "" +. A missing key
     * therefore becomes the text "null", which matches none of the literal comparisons below.
     */
    private List<HashMap<String, Object>> list;

    /**
     * Set by the investigation and sign-up buttons to the row's launching team. The team-pick
     * dialog compares against it to block signing up the launching team.
     */
    private String launch_team_id;

    /**
     * Keeps the caller's list itself rather than a copy, so changes the caller makes show up after
     * notifyDataSetChanged.
     */
    public AgreePlayAdapter(List<HashMap<String, Object>> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The row count follows the backing list size directly.
        return list.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(final int postion, View contentview, ViewGroup parent) {

        // Reuses the holder stored in a recycled row's tag, so findViewById runs only when a row
        // is first inflated.
        Viewhodler holder;
        if (contentview == null) {
            holder = new Viewhodler();
            contentview = LayoutInflater.from(context).inflate(
                    R.layout.item_agree_play, null);
            holder.tv_team_name = (TextView) contentview
                    .findViewById(R.id.tv_team_name);
            holder.iv_team_logo = (CircularImage) contentview
                    .findViewById(R.id.iv_team_logo);
            holder.tv_match_time = (TextView) contentview
                    .findViewById(R.id.tv_match_time);
            holder.iv_shirt_color = (ImageView) contentview
                    .findViewById(R.id.iv_shirt_color);
            holder.iv_match_system = (ImageView) contentview
                    .findViewById(R.id.iv_match_system);
            holder.tv_match_number = (TextView) contentview
                    .findViewById(R.id.tv_match_number);
            holder.tv_match_price = (TextView) contentview
                    .findViewById(R.id.tv_match_price);
            holder.tv_match_course = (TextView) contentview
                    .findViewById(R.id.tv_match_course);
            holder.tv_match_location = (TextView) contentview
                    .findViewById(R.id.tv_match_location);
            holder.tv_message = (TextView) contentview
                    .findViewById(R.id.tv_message);
            holder.tv_sanke = (TextView) contentview
                    .findViewById(R.id.tv_sanke);
            holder.tv_course_map = (TextView) contentview
                    .findViewById(R.id.tv_course_map);
            holder.bt_investigation = (Button) contentview
                    .findViewById(R.id.bt_investigation);
            holder.bt_enroll = (Button) contentview
                    .findViewById(R.id.bt_enroll);

            holder.iv_share = (ImageView) contentview
                    .findViewById(R.id.iv_share);

            holder.tv_pay_type = (TextView) contentview
                    .findViewById(R.id.tv_pay_type);
            holder.tv_pay_details = (TextView) contentview
                    .findViewById(R.id.tv_pay_details);

            // 绑定viewhodler对象
            contentview.setTag(holder);
        } else {
            holder = (Viewhodler) contentview.getTag();
        }
        // Captured as final so the click listeners created below read this row's entry, not
        // whichever entry the recycled view shows later.
        final HashMap<String, Object> map = list.get(postion);

        // A home team name containing the marker text is shown with that text replaced and with
        // the bundled logo. Any other name loads its logo URL through Glide.
        if (("" + map.get("home_team_name")).contains("示例球会")) {
            holder.tv_team_name.setText(("" + map.get("home_team_name")).replace("示例球会","范例运动"));
            holder.iv_team_logo.setImageResource(R.drawable.logo);
        } else {
            holder.tv_team_name.setText("" + map.get("home_team_name"));
            ImageTools.showImageByGlide(context, holder.iv_team_logo, ""
                    + map.get("home_team_logo"));
        }
        // Formats the start time with Tools.longtime2String and appends the duration in full-width
        // brackets; for example, match_duration 2 adds " （2小时）".
        holder.tv_match_time.setText(Tools.longtime2String(""
                + map.get("match_time")) + " （" + map.get("match_duration")
                + "小时）");
        String match_number = "" + map.get("match_number");
        holder.tv_match_number.setText(match_number);

        holder.tv_match_price.setText("" + map.get("match_price"));
        holder.tv_match_course.setText("" + map.get("court_name"));
        holder.tv_match_location.setText("" + map.get("court_address"));
        holder.tv_message.setText("" + map.get("message"));
        Tools.setShirtColor("" + map.get("launch_team_color"),
                holder.iv_shirt_color);

        // Both "约球队" and "队内召集" count teams, not players. The cell reads "1/1队" when pay_status
        // equals the accept_pay_success string resource and "0/1队" otherwise, and the price suffix
        // is per team.
        if ("约球队".equals("" + map.get("match_system"))
                || "队内召集".equals("" + map.get("match_system"))) {
            holder.iv_match_system.setImageResource(R.drawable.icon_type_yq);

            if (context.getResources().getString(R.string.accept_pay_success).
                    equals("" + map.get("pay_status"))) {
                holder.tv_sanke.setText("1/1队");
            } else {
                holder.tv_sanke.setText("0/1队");
            }
            holder.bt_investigation.setVisibility(View.VISIBLE);
            holder.tv_pay_details.setText("元/队");

        } else if ("约散客".equals("" + map.get("match_system"))) {

            // Pick-up matches hide the investigation button and count players; for example,
            // signup_num 3 and sanke_num 10 give "3/10人".
            holder.iv_match_system.setImageResource(R.drawable.icon_type_sk);
            holder.bt_investigation.setVisibility(View.GONE);
            holder.tv_sanke.setText(map.get("signup_num") + "/"
                    + map.get("sanke_num") + "人");
            holder.tv_pay_details.setText("元/人");

        } else if ("队内赛".equals("" + map.get("match_system"))) {

            // In-team matches keep the investigation button visible, though its click handler acts
            // only on the two team-style systems.
            holder.iv_match_system.setImageResource(R.drawable.icon_type_dn);
            holder.bt_investigation.setVisibility(View.VISIBLE);
            // An in-team match counts players, as its detail screen does.
            holder.tv_sanke.setText(map.get("signup_num") + "/"
                    + map.get("sanke_num") + "人");
            holder.tv_pay_details.setText("元/人");
        }

        // Investigation passes "-1" as is_close, and showDialog treats that value as the team-call
        // path, so this button never starts an order.
        holder.bt_investigation.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if ("约球队".equals("" + map.get("match_system")) || "队内召集".equals("" + map.get("match_system"))) {
                    // Stored before the asynchronous team request so the pick dialog can reject
                    // the launching team. A click on another row before the dialog is used
                    // overwrites it.
                    launch_team_id = "" + map.get("launch_team_id");

                    getMyTeam("-1", "" + map.get("match_id"));

                }
            }
        });
        // 下架
        if ("1".equals("" + map.get("is_close"))) {
            // Runs after the match_system branch so a closed match's icon replaces whichever
            // system icon was set above.
            holder.iv_match_system.setImageResource(R.drawable.icon_type_gb);
        }

        // Must come after the price text is set, because any pay type other than online payment
        // overwrites that text.
        set_pay_type("" + map.get("pay_type"), holder.tv_pay_type, holder.tv_match_price, holder.tv_pay_details);

        holder.tv_course_map.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the map screen with the court's longitude, latitude and name passed as
                // text.
                StartActivityManager.startMapDetailActivity(context, "" + map.get("longitude"),
                        "" + map.get("latitude"), "" + map.get("court_name"));
            }
        });

        holder.bt_enroll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Team-style matches need a team chosen first, so the real is_close travels
                // through getMyTeam and showDialog to startOrder. Other matches order at once with
                // an empty team id.
                if ("约球队".equals("" + map.get("match_system")) || "队内召集".equals("" + map.get("match_system"))) {
                    launch_team_id = "" + map.get("launch_team_id");
                    getMyTeam("" + map.get("is_close"), "" + map.get("match_id"));
                } else {
                    startOrder("" + map.get("is_close"), "" + map.get("match_id"), "");
                }
            }
        });

        return contentview;
    }


    /**
     * The price cell for any pay type other than online payment becomes "免费", and the per-unit
     * suffix is hidden; online payment shows the suffix. The padding read above is written back
     * unchanged.
     */
    private void set_pay_type(String pay_type, TextView tv, TextView tv_price, TextView tv_price_detail) {

        int bottom = tv.getPaddingBottom();
        int top = tv.getPaddingTop();
        int right = tv.getPaddingRight();
        int left = tv.getPaddingLeft();

        // 非线上支付的显示为免费
        if (!"线上支付".equals(pay_type)) {
            tv_price_detail.setVisibility(View.INVISIBLE);
            tv_price.setText("免费");
        } else {
            tv_price_detail.setVisibility(View.VISIBLE);
        }

        tv.setPadding(left, top, right, bottom);

    }

    /**
     * Holds one row's child views so getView can rebind them without lookups; it is stored as the
     * row view's tag.
     */
    class Viewhodler {
        TextView tv_team_name;
        CircularImage iv_team_logo;
        TextView tv_match_time;
        ImageView iv_shirt_color;
        ImageView iv_match_system;
        TextView tv_match_number;
        TextView tv_match_price;
        TextView tv_match_course;
        TextView tv_match_location;
        TextView tv_message;
        TextView tv_sanke;
        TextView tv_course_map;

        ImageView iv_share;

        Button bt_investigation;
        Button bt_enroll;

        //支付类型
        TextView tv_pay_type;
        TextView tv_pay_details;
    }

    /**
     * Opens the pick dialog only when transport status is 0, the server status is "y" and data is
     * a non-empty list. A null or empty list shows nothing at all, a non-"y" status shows the
     * no-team toast, and any other transport status shows the network error toast. is_close and
     * match_id are only carried through to showDialog.
     */
    private void getMyTeam(final String is_close, final String match_id) {


        InternetConfig config = new InternetConfig();
        config.setLogin(true);
        FastHttp.ajax(Contants.GET_MY_TEAM, config, new AjaxCallBack() {

            @Override
            public void callBack(ResponseEntity status) {

                switch (status.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(
                                status.getContentAsString(), context);
                        String code = "" + http_data.get("status");
                        // The status field is compared as text, so a missing field reads "null"
                        // and takes the no-team branch.
                        if ("y".equals(code)) {
                            ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) http_data
                                    .get("data");
                            if ((data != null) && (data.size() > 0)) {
                                showDialog(data, is_close, match_id);
                            }
                        } else {
                            Tools.Toast(context, "你还没有球队，不能报名！");
                        }
                        break;
                    default:
                        Tools.Toast(context, "网络连接失败！");
                        break;
                }

            }

            public boolean stop() {
                return false;
            }

        });

    }

    /**
     * Sends match_id and team_id to the team-call endpoint. With transport status 0, the server's
     * msg is toasted whatever its status field says; any other transport status shows the network
     * error toast.
     */
    private void matchTeamCall(final String match_id, final String team_id) {

        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("match_id", match_id);
        parmas.put("team_id", team_id);

        InternetConfig config = new InternetConfig();
        config.setLogin(true);
        FastHttp.ajax(Contants.MATCH_TEAM_CALL, parmas, config,
                new AjaxCallBack() {

                    @Override
                    public void callBack(ResponseEntity status) {

                        switch (status.getStatus()) {
                            case 0:
                                HashMap<String, Object> http_data = JsonUtil
                                        .parseJsonFinal(
                                                status.getContentAsString(),
                                                context);
                                String code = "" + http_data.get("status");
                                if ("y".equals(code)) {
                                }
                                Tools.Toast(context, ""
                                        + http_data.get("msg"));
                                break;
                            default:
                                Tools.Toast(context, "网络连接失败！");
                                break;
                        }
                    }

                    public boolean stop() {
                        return false;
                    }
                });

    }

    /**
     * 队内召集确认对话框
     */
    public void showTeamCallDialog(final String match_id, final String team_id) {

        // Opens a confirmation dialog. OK calls matchTeamCall and then dismisses; cancel only
        // dismisses, and because the dialog is cancelable, the back key also closes it.
        final Dialog dialog3 = new Dialog(context, R.style.dialog);
        View failView = View.inflate(context, R.layout.dialog_system, null);

        TextView tv_dialog_title = (TextView) failView.findViewById(R.id.tv_dialog_title);
        TextView tv_dialog_content = (TextView) failView.findViewById(R.id.tv_dialog_content);
        tv_dialog_title.setText("温馨提示");
        tv_dialog_content.setText("队内召集是针对此链接的球队内预报名，确认后生成到球队日程");
        failView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog3.dismiss();
            }
        });
        failView.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                matchTeamCall(match_id, team_id);
                dialog3.dismiss();
            }
        });

        dialog3.setCancelable(true);
        dialog3.setContentView(failView);
        dialog3.show();
        // The width is set after show to 270 dp converted to pixels, and the height wraps the
        // content.
        dialog3.getWindow().setLayout(Utility.dp2px(context, 270), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 选择报名球队的对话框（最多显示三个球队）
     */
    public void showDialog(final ArrayList<HashMap<String, Object>> data, final String is_close, final String match_id) {

        final Dialog dialog3 = new Dialog(context, R.style.dialog);
        View failView = View.inflate(context, R.layout.dialog_select_team, null);
        TextView tv_team_1 = (TextView) failView.findViewById(R.id.tv_team_1);
        TextView tv_team_2 = (TextView) failView.findViewById(R.id.tv_team_2);
        TextView tv_team_3 = (TextView) failView.findViewById(R.id.tv_team_3);
        LinearLayout ll_team_2 = (LinearLayout) failView.findViewById(R.id.ll_team_2);
        LinearLayout ll_team_3 = (LinearLayout) failView.findViewById(R.id.ll_team_3);

        // Row one's text always comes from index 0, while rows two and three become visible only
        // when indexes 1 and 2 exist; index 3 and beyond match no branch.
        for (int i = 0; i < data.size(); i++) {
            HashMap<String, Object> map = data.get(i);
            if (i == 0) {
                tv_team_1.setText("" + map.get("name"));
            } else if (i == 1) {
                ll_team_2.setVisibility(View.VISIBLE);
                tv_team_2.setText("" + map.get("name"));
            } else if (i == 2) {
                ll_team_3.setVisibility(View.VISIBLE);
                tv_team_3.setText("" + map.get("name"));
            }

        }

        // Picking the launching team only shows a toast. Otherwise, "-1" from the investigation
        // path opens the team-call confirmation, and any other is_close starts an order. The
        // dialog closes in every case.
        tv_team_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (("" + data.get(0).get("team_id")).equals(launch_team_id)) {

                    Toast.makeText(context, "不能报名自己的球队发起的约球！",
                            Toast.LENGTH_LONG).show();

                } else {
                    if ("-1".equals(is_close)) {
                        showTeamCallDialog(match_id, "" + data.get(0).get("team_id"));
                    } else {
                        startOrder(is_close, match_id, "" + data.get(0).get("team_id"));
                    }
                }

                dialog3.dismiss();
            }
        });


        // The listener sits on the whole second row layout, unlike the first row, where only the
        // text view takes the click; it applies the same rule to index 1.
        ll_team_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (("" + data.get(1).get("team_id")).equals(launch_team_id)) {

                    Toast.makeText(context, "不能报名自己的球队发起的约球！",
                            Toast.LENGTH_LONG).show();

                } else {
                    if ("-1".equals(is_close)) {
                        showTeamCallDialog(match_id, "" + data.get(1).get("team_id"));
                    } else {
                        startOrder(is_close, match_id, "" + data.get(1).get("team_id"));
                    }
                }

                dialog3.dismiss();
            }
        });

        // Applies the same launching-team check and routing to index 2.
        ll_team_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (("" + data.get(2).get("team_id")).equals(launch_team_id)) {

                    Toast.makeText(context, "不能报名自己的球队发起的约球！",
                            Toast.LENGTH_LONG).show();

                } else {
                    if ("-1".equals(is_close)) {
                        showTeamCallDialog(match_id, "" + data.get(2).get("team_id"));
                    } else {
                        startOrder(is_close, match_id, "" + data.get(2).get("team_id"));
                    }
                }

                dialog3.dismiss();
            }
        });

        dialog3.setCancelable(true);
        dialog3.setContentView(failView);
        dialog3.show();
        dialog3.getWindow().setLayout(Utility.dp2px(context, 270), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Maps is_close to the order type sent to the order screen: "1" gives "3", and any other
     * value, including "" or "null", gives "2". team_id is empty for non-team matches.
     */
    private void startOrder(String is_close, String match_id, String team_id) {

        if ("1".equals(is_close)) {
            StartActivityManager.startOrderActivity((Activity) context,
                    match_id, "3", team_id);
        } else {
            StartActivityManager.startOrderActivity((Activity) context,
                    match_id, "2", team_id);
        }

    }
}
