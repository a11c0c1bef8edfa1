/*
 * Turns a list of match maps into schedule rows for a list view, and runs the leave and sign-up
 * requests that those rows start. The constructor's type value picks one of two modes. Type 1
 * reads the home_/visiting_ keys and shows a button bar whose detail button passes the team id and
 * role. Any other type reads the launch_/accept_ keys and makes the whole row open the detail
 * screen as a personal schedule. The leave and sign-up buttons go through showDialog for
 * confirmation and then dowork for the request. getMyTeam feeds showDialog_seletct_team, which in
 * turn calls showDialog with the chosen team.
 */
package com.ralrelio.football.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.R;
import com.ralrelio.football.activity.match.LaunchMatchActivity;
import com.ralrelio.football.activity.team.MatchDetailActivity;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.ImageTools;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.utils.Utility;
import com.ralrelio.football.view.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScheduleAdapter extends BaseAdapter {

    /**
     * Each row is a map keyed by server field names. The list is held by reference, so changes to
     * it show only after the adapter is notified.
     */
    private List<HashMap<String, Object>> data;
    private Context context;
    private String team_id;
    /**
     * 1 selects the team-schedule keys and buttons; every other value selects the
     * personal-schedule keys and the row-wide click.
     */
    private int type;
    private String team_role;

    /**
     * team_id is both forwarded to the detail screen and used as the sign-up team for btn_sf;
     * team_role is only forwarded.
     */
    public ScheduleAdapter(Context c, int type, String team_id, String team_role, List<HashMap<String, Object>> data) {
        this.data = data;
        context = c;
        this.team_id = team_id;
        this.team_role = team_role;
        this.type = type;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int postion, View contentview, ViewGroup parent) {
        // A recycled row reuses the holder stored in its tag, so every visibility and listener
        // below is set on every bind; skipping one would leak state from the row the view last
        // showed.
        Viewhodler holder = null;

        if (contentview == null) {
            holder = new Viewhodler();
            // Inflating with a null parent means the root's layout_ attributes in item_schedule
            // are not applied.
            contentview = LayoutInflater.from(context).inflate(
                    R.layout.item_schedule, null);

            holder.iv_schedule_type = (ImageView) contentview
                    .findViewById(R.id.iv_schedule_type);
            holder.tv_schedule_time = (TextView) contentview
                    .findViewById(R.id.tv_schedule_time);
            holder.tv_course_location = (TextView) contentview
                    .findViewById(R.id.tv_course_location);
            holder.tv_team_name_visiting = (TextView) contentview
                    .findViewById(R.id.tv_team_name_visiting);
            holder.tv_team_name_home = (TextView) contentview
                    .findViewById(R.id.tv_team_name_home);
            holder.tv_team_score = (TextView) contentview
                    .findViewById(R.id.tv_team_score);
            holder.tv_launch_again = (TextView) contentview
                    .findViewById(R.id.tv_launch_again);
            holder.iv_team_logo_home = (CircularImage) contentview
                    .findViewById(R.id.iv_team_logo_home);
            holder.iv_team_logo_visiting = (CircularImage) contentview
                    .findViewById(R.id.iv_team_logo_visiting);
            holder.btn_leave = (Button) contentview.findViewById(R.id.btn_leave);
            holder.tv_team_name_home1 = (TextView) contentview.findViewById(R.id.tv_team_name_home1);
            holder.btn_detail = (Button) contentview.findViewById(R.id.btn_detail);
            holder.btn_sf = (Button) contentview.findViewById(R.id.btn_sf);
            holder.ll_button = (LinearLayout) contentview.findViewById(R.id.ll_button);
            holder.ll_main_my_schedule = (LinearLayout) contentview.findViewById(R.id.ll_main_my_schedule);
            holder.rl_team_name_visiting = (RelativeLayout) contentview.findViewById(R.id.rl_team_name_visiting);


            contentview.setTag(holder);
        } else {
            holder = (Viewhodler) contentview.getTag();
        }
        // Final so the click listeners capture this row's map rather than whichever row the view
        // shows later.
        final HashMap<String, Object> map = data.get(postion);

        //详情按钮
        if (1 == type) {
            // The two modes read different keys for the same slots: court_name against
            // courts_name, home_team_name against launch_team_name, visiting_team_name against
            // accept_team_name.
            holder.tv_course_location.setText("" + map.get("court_name"));
            holder.tv_team_name_home.setText("" + map.get("home_team_name"));
            // Values are stringified first, so a missing key arrives as the text "null"; whatever
            // Tools.isNull judges empty is shown as a blank name.
            holder.tv_team_name_visiting.setText(Tools.isNull("" + map.get("visiting_team_name")) ? "" : "" + map.get("visiting_team_name"));

            // Only these two match_system values get the head-to-head layout with a visiting side
            // and a score. Every other value hides both and shows only the launching team, with a
            // prefix, in tv_team_name_home1.
            if ("约球队".equals("" + map.get("match_system")) || "队内召集".equals("" + map.get("match_system"))) {
                holder.rl_team_name_visiting.setVisibility(View.VISIBLE);
                holder.tv_team_score.setVisibility(View.VISIBLE);
                holder.tv_team_name_home1.setVisibility(View.GONE);
                holder.tv_team_name_home.setVisibility(View.VISIBLE);
            } else {
                holder.rl_team_name_visiting.setVisibility(View.GONE);
                holder.tv_team_score.setVisibility(View.GONE);
                holder.tv_team_name_home1.setText("发起球队:" + map.get("home_team_name"));
                holder.tv_team_name_home.setVisibility(View.GONE);
                holder.tv_team_name_home1.setVisibility(View.VISIBLE);
            }

            ImageTools.showImageByGlide(context, holder.iv_team_logo_home, "" + map.get("home_team_logo"));
            ImageTools.showImageByGlide(context, holder.iv_team_logo_visiting, "" + map.get("visiting_team_logo"));

            holder.ll_button.setVisibility(View.VISIBLE);
            // The listener is replaced on each bind so it opens the match now shown in this row.
            holder.btn_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MatchDetailActivity.class);

                    // Request code 10002 lets the hosting screen recognise the return. The context
                    // must be an Activity for the cast to succeed.
                    intent.putExtra("match_id", "" + map.get("match_id"));
                    intent.putExtra("team_id", team_id);
                    intent.putExtra("team_role", team_role);

                    ((Activity) context).startActivityForResult(intent, 10002);
                }
            });

        } else {
            // Personal mode never shows the button bar or the relaunch label.
            holder.ll_button.setVisibility(View.GONE);
            holder.tv_launch_again.setVisibility(View.GONE);

            holder.tv_course_location.setText("" + map.get("courts_name"));
            holder.tv_team_name_home.setText("" + map.get("launch_team_name"));
            holder.tv_team_name_visiting.setText(Tools.isNull("" + map.get("accept_team_name")) ? "" : "" + map.get("accept_team_name"));
            if ("约球队".equals("" + map.get("match_system")) || "队内召集".equals("" + map.get("match_system"))) {
                holder.rl_team_name_visiting.setVisibility(View.VISIBLE);
                holder.tv_team_score.setVisibility(View.VISIBLE);
                holder.tv_team_name_home1.setVisibility(View.GONE);
                holder.tv_team_name_home.setVisibility(View.VISIBLE);
            } else {
                holder.rl_team_name_visiting.setVisibility(View.GONE);
                holder.tv_team_score.setVisibility(View.GONE);
                holder.tv_team_name_home1.setText("发起球队:" + map.get("launch_team_name"));
                holder.tv_team_name_home.setVisibility(View.GONE);
                holder.tv_team_name_home1.setVisibility(View.VISIBLE);
            }

            ImageTools.showImageByGlide(context, holder.iv_team_logo_home, "" + map.get("launch_team_logo"));
            ImageTools.showImageByGlide(context, holder.iv_team_logo_visiting, "" + map.get("accept_team_logo"));

            // In this mode the whole row is the click target, and isMySchedule replaces the team
            // id and role extras.
            holder.ll_main_my_schedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MatchDetailActivity.class);

                    intent.putExtra("match_id", "" + map.get("match_id"));
                    intent.putExtra("isMySchedule", true);

                    ((Activity) context).startActivityForResult(intent, 10002);
                }
            });
        }

        // The icon is first chosen from match_system, then overwritten when is_close is "1".
        // Swapping these two steps would lose the closed icon.
        Tools.setMatchSystem_Schedule("" + map.get("match_system"), holder.iv_schedule_type);
        if ("1".equals("" + map.get("is_close"))) {
            holder.iv_schedule_type.setImageResource(R.drawable.icon_type_gb_left);
        }
        holder.tv_schedule_time.setText(Tools.longtime2String_1("" + map.get("match_time")));

        // Padding is read before the background changes because setting a background drawable can
        // replace the view's padding; it is put back at the end with top 0 and bottom 5 pixels.
        int padding_right = holder.tv_team_score.getPaddingRight();
        int padding_left = holder.tv_team_score.getPaddingLeft();
        // The relaunch label appears only for this match_system in type 1. It passes the whole row
        // map, a Serializable HashMap, to the launch screen.
        if ("队内赛".equals("" + map.get("match_system")) && 1 == type) {
            holder.tv_launch_again.setVisibility(View.VISIBLE);
            holder.tv_launch_again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LaunchMatchActivity.class);
                    intent.putExtra("map", map);

                    context.startActivity(intent);
                }
            });
        } else {
            holder.tv_launch_again.setVisibility(View.GONE);
        }

        // A match still at this status shows "VS" on blue. Any other status shows
        // home_score:visiting_score on red, so scores 2 and 1 read "2:1" and a missing score reads
        // "null".
        if ("约战中".equals("" + map.get("status"))) {
            holder.tv_team_score.setBackgroundResource(R.drawable.button_blue);
            holder.tv_team_score.setText("VS");
        } else {
            holder.tv_team_score.setBackgroundResource(R.drawable.button_red_default);
            holder.tv_team_score.setText(map.get("home_score") + ":" + map.get("visiting_score"));
        }

        holder.tv_team_score.setPadding(padding_left, 0, padding_right, 5);

        // Both buttons get listeners in either mode, even though type other than 1 hides their
        // bar. Leave sends label 1 with an empty team, and sign-up sends label 2 with the
        // adapter's team_id.
        holder.btn_leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog("" + map.get("match_id"), 1, "");
            }
        });
        holder.btn_sf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog("" + map.get("match_id"), 2, team_id);
            }
        });

        // Show this team under the other name with the app's own logo
        if (holder.tv_team_name_home.getText().toString().contains("示例球会")) {
            // This runs after both branches have set the home name, so it applies in either mode.
            // Only the matched part of the name is swapped and the rest is kept.
            holder.tv_team_name_home.setText(holder.tv_team_name_home.getText().toString().replace("示例球会", "样板运动"));
            holder.iv_team_logo_home.setImageResource(R.drawable.logo);
        }
        return contentview;
    }

    /**
     * Confirmation dialog before calling the server. A label of 1 means leave; any other value
     * means sign-up, and only sign-up uses sign_up_team_id.
     */
    public void showDialog(final String match_id, final int label, final String sign_up_team_id) {
        // A new dialog is built on each call and nothing keeps a reference to it after it closes.
        final Dialog dialog3 = new Dialog(context, R.style.dialog);
        View failView = View.inflate(context, R.layout.dialog_system, null);
        TextView tv_dialog_title = (TextView) failView.findViewById(R.id.tv_dialog_title);
        TextView tv_dialog_content = (TextView) failView.findViewById(R.id.tv_dialog_content);

        if (1 == label) {
            tv_dialog_title.setText("请假");
            tv_dialog_content.setText("确认请假此次约球吗？");
        } else {
            tv_dialog_title.setText("报名");
            tv_dialog_content.setText("确认报名此次约球吗？");
        }

        failView.findViewById(R.id.btn_cancel).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog3.dismiss();
                    }
                });
        // Confirming starts the request and closes the dialog at once; the result arrives later
        // only as a toast.
        failView.findViewById(R.id.btn_ok).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        dowork(match_id, label, sign_up_team_id);
                        dialog3.dismiss();
                    }
                });
        dialog3.setCancelable(true);
        dialog3.setContentView(failView);
        dialog3.show();

        // The width is fixed at 270 dp converted to pixels, and the height wraps the content; this
        // is applied after show().
        dialog3.getWindow().setLayout(Utility.dp2px(context, 270), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Posts match_id to the leave or the sign-up endpoint with a login-required config. Status 0
     * shows the server's msg, and any other status shows a connection-failure toast.
     */
    private void dowork(final String match_id, final int label, final String sign_up_team_id) {
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("match_id", match_id);

        InternetConfig internetConfig = new InternetConfig();
        internetConfig.setLogin(true);

        String url;
        if (1 == label) {
            url = Contants.ASK_FOR_LEAVE;
        } else {
            url = Contants.SIGN_UP;

            // Only sign-up sends team_id, so leave ignores sign_up_team_id.
            parmas.put("team_id", sign_up_team_id);
        }

        FastHttp.ajax(url, parmas, internetConfig, new AjaxCallBack() {
            @Override
            public boolean stop() {
                // Returning false lets the callback run.
                return false;
            }

            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    case 0:
                        // The msg toast below is shown for both "y" and other codes, so the
                        // outcome is reported only in the server's wording.
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), context);

                        String code = "" + http_data.get("status");
                        if ("y".equals(code)) {

                        }

                        Tools.Toast(context, "" + http_data.get("msg"));
                        break;
                    default:
                        Tools.Toast(context, "网络连接失败！");
                        break;
                }
            }
        });
    }

    /**
     * Holds the looked-up child views of one row so recycled rows skip findViewById.
     */
    class Viewhodler {
        TextView tv_schedule_time;
        ImageView iv_schedule_type;
        TextView tv_course_location;
        TextView tv_team_name_home;
        TextView tv_team_name_visiting;
        TextView tv_team_score;
        TextView tv_launch_again;
        Button bt_map_detail;
        CircularImage iv_team_logo_home;
        CircularImage iv_team_logo_visiting;
        Button btn_leave;
        Button btn_detail;
        Button btn_sf;
        LinearLayout ll_button;
        TextView tv_team_name_home1;
        LinearLayout ll_main_my_schedule;
        RelativeLayout rl_team_name_visiting;
    }

    /**
     * Loads the user's teams. A "y" reply with at least one team opens the team picker. A "y"
     * reply with no list, or an empty one, shows nothing. Any other code shows a no-team toast.
     */
    private void getMyTeam(final String match_id) {
        InternetConfig config = new InternetConfig();
        config.setLogin(true);

        FastHttp.ajax(Contants.GET_MY_TEAM, config, new AjaxCallBack() {
            @Override
            public boolean stop() {
                return false;
            }

            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), context);

                        String code = "" + http_data.get("status");
                        if ("y".equals(code)) {
                            // The cast expects the data field to be parsed as an ArrayList of
                            // maps.
                            ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) http_data.get("data");
                            if (data != null && data.size() > 0) {
                                showDialog_seletct_team(data, match_id);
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
        });
    }

    /**
     * Offers at most three teams; choosing one closes this picker and opens the sign-up
     * confirmation with that team's team_id.
     */
    public void showDialog_seletct_team(final ArrayList<HashMap<String, Object>> data, final String match_id) {
        final Dialog dialog3 = new Dialog(context, R.style.dialog);
        View failView = View.inflate(context, R.layout.dialog_select_team, null);
        TextView tv_team_1 = (TextView) failView.findViewById(R.id.tv_team_1);
        TextView tv_team_2 = (TextView) failView.findViewById(R.id.tv_team_2);
        TextView tv_team_3 = (TextView) failView.findViewById(R.id.tv_team_3);
        LinearLayout ll_team_2 = (LinearLayout) failView.findViewById(R.id.ll_team_2);
        LinearLayout ll_team_3 = (LinearLayout) failView.findViewById(R.id.ll_team_3);

        // Only indexes 0 to 2 fill a slot, so a fourth team is never shown. With two teams, slots
        // one and two are filled and ll_team_3 keeps the visibility the layout gives it.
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

        // The first choice is clickable on its text view, while the second and third are clickable
        // on their whole rows.
        tv_team_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(match_id, 2, "" + data.get(0).get("team_id"));
                dialog3.dismiss();
            }
        });
        ll_team_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(match_id, 2, "" + data.get(1).get("team_id"));
                dialog3.dismiss();
            }
        });
        ll_team_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(match_id, 2, "" + data.get(2).get("team_id"));
                dialog3.dismiss();
            }
        });

        dialog3.setCancelable(true);
        dialog3.setContentView(failView);
        dialog3.show();

        // Same 270 dp width as the confirmation dialog, set after show().
        dialog3.getWindow().setLayout(Utility.dp2px(context, 270), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
