/*
 * Shows either the user's team list or one team's profile, chosen by the isTeam extra in onCreate.
 * onResume reloads the data for the current mode each time the page comes to the front, so edits,
 * membership changes and new teams appear without passing results back. In team mode getTeamInfo
 * feeds initData, which fills the profile and decides which of members, follow and apply are
 * visible from the user's membership status; follow and apply clicks go through teamAction. The
 * title bar's right text opens TeamDataActivity, and a disband result closes this page.
 */
package com.ralrelio.football.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.BaseActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.activity.match.TeamDataActivity;
import com.ralrelio.football.activity.team.GroupManagementActivity;
import com.ralrelio.football.adapter.TeamAdapter;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.ImageTools;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.StartActivityManager;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.view.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 球队：无参数时为我的球队（列表，可创建球队）；isTeam + team_id 时为指定球队：资料、球队日程，
 * 队长编辑球队，队员管理成员，非队员关注和申请入队（hide_apply 时不显示申请）
 */
public class TeamActivity extends BaseActivity {
    /**
     * Request code for TeamDataActivity; onActivityResult checks it to detect a disbanded team.
     */
    private static final int TEAM_DATA = 1;
    private boolean isTeam;
    /**
     * team_name and team_role are filled by initData and passed on to the members and schedule
     * pages; team_role is empty until the first load completes.
     */
    private String team_id, team_name, team_role = "";
    /**
     * Backing list shared with TeamAdapter; it is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    private RecyclerView recyclerview;
    private CircularImage iv_team_logo;
    private TextView tv_team_name, tv_team_area, tv_team_recruit, tv_team_info, tv_team_notice, tv_members,
            tv_follow, tv_apply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);
        isTeam = getIntent().getBooleanExtra("isTeam", false);
        team_id = getIntent().getStringExtra("team_id");
        // Only the views for the chosen mode are bound; the other mode's fields stay null, so
        // team-mode methods must not run in list mode or the reverse.
        if (isTeam) {
            setTitle("球队");
            findViewById(R.id.ll_team).setVisibility(View.VISIBLE);
            iv_team_logo = (CircularImage) findViewById(R.id.iv_team_logo);
            tv_team_name = (TextView) findViewById(R.id.tv_team_name);
            tv_team_area = (TextView) findViewById(R.id.tv_team_area);
            tv_team_recruit = (TextView) findViewById(R.id.tv_team_recruit);
            tv_team_info = (TextView) findViewById(R.id.tv_team_info);
            tv_team_notice = (TextView) findViewById(R.id.tv_team_notice);
            tv_members = (TextView) findViewById(R.id.tv_members);
            tv_follow = (TextView) findViewById(R.id.tv_follow);
            tv_apply = (TextView) findViewById(R.id.tv_apply);
            findViewById(R.id.tv_schedule).setOnClickListener(this);
            tv_members.setOnClickListener(this);
            tv_follow.setOnClickListener(this);
            tv_apply.setOnClickListener(this);
        } else {
            setTitle("我的球队");
            recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
            recyclerview.setVisibility(View.VISIBLE);
            recyclerview.setLayoutManager(new LinearLayoutManager(this));
            recyclerview.setAdapter(new TeamAdapter(list, this));
            setRight("创建球队");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从编辑、成员管理、创建球队返回时都重新加载
        if (isTeam) {
            getTeamInfo();
        } else {
            getMyTeam();
        }
    }

    /**
     * 我的球队
     */
    private void getMyTeam() {
        InternetConfig config = new InternetConfig();
        config.setLogin(true);
        FastHttp.ajax(Contants.GET_MY_TEAM, config, new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                // Status 0 leads to parsing the body, whose own status field then decides; any
                // other code shows the network-failure message.
                switch (status.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), TeamActivity.this);
                        // Cleared before checking the result so a failed response empties the list
                        // instead of leaving stale teams; the adapter is notified in both cases.
                        list.clear();
                        // "" + value turns a missing field into "null", which is not "y", so a
                        // missing status counts as failure.
                        if ("y".equals("" + http_data.get("status"))) {
                            list.addAll((ArrayList<HashMap<String, Object>>) http_data.get("data"));
                        } else {
                            Tools.Toast(TeamActivity.this, "" + http_data.get("msg"));
                        }
                        recyclerview.getAdapter().notifyDataSetChanged();
                        break;
                    default:
                        Tools.Toast(TeamActivity.this, "网络连接失败！");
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
     * 球队资料，以及当前用户在队里的身份、申请和关注状态
     */
    private void getTeamInfo() {
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("team_id", team_id);
        InternetConfig config = new InternetConfig();
        config.setLogin(true);
        FastHttp.ajax(Contants.GET_TEAM_INFO, parmas, config, new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), TeamActivity.this);
                        if ("y".equals("" + http_data.get("status"))) {
                            // Only the first element of data is used.
                            initData(((ArrayList<HashMap<String, Object>>) http_data.get("data")).get(0));
                        } else {
                            Tools.Toast(TeamActivity.this, "" + http_data.get("msg"));
                        }
                        break;
                    default:
                        Tools.Toast(TeamActivity.this, "网络连接失败！");
                        break;
                }
            }

            @Override
            public boolean stop() {
                return false;
            }
        });
    }

    private void initData(HashMap<String, Object> team) {
        // "" + null yields "null", so a missing role or status never matches any value tested
        // below.
        team_name = "" + team.get("name");
        team_role = "" + team.get("role");
        // 成员状态：1 已入队，0 已申请，空 非队员
        String member = "" + team.get("status");
        ImageTools.showImageByGlide(this, iv_team_logo, "" + team.get("logo"));
        tv_team_name.setText(team_name);
        tv_team_area.setText(team.get("area") + "  " + team.get("total") + "人");
        // is_recruit "0" shows recruiting finished; any other value, including a missing one,
        // shows recruiting.
        tv_team_recruit.setText("0".equals("" + team.get("is_recruit")) ? "招募完" : "招募中");
        String match_number = "" + team.get("match_number");
        // match_number "0" leaves the format line blank; a value of 5 shows as a 5-player format.
        tv_team_info.setText("成立时间：" + team.get("found_time") + "\n球队类型：" + team.get("type")
                + "\n赛制：" + ("0".equals(match_number) ? "" : match_number + "人制")
                + "\n常驻时间：" + team.get("resident_time")
                + "\n主场：" + team.get("location") + "  " + team.get("location_address"));
        tv_team_notice.setText("" + team.get("notice"));
        // Only the captain gets the right-side edit entry.
        if ("队长".equals(team_role)) {
            setRight("编辑");
        }
        // Member "1": members shown, follow and apply hidden. "0": follow shown, apply shown but
        // disabled as already applied. Anything else: follow and an enabled apply shown. The
        // hide_apply extra hides apply for non-members too.
        tv_members.setVisibility("1".equals(member) ? View.VISIBLE : View.GONE);
        tv_follow.setVisibility("1".equals(member) ? View.GONE : View.VISIBLE);
        setFollow("" + team.get("is_follow"));
        tv_apply.setVisibility("1".equals(member) || getIntent().getBooleanExtra("hide_apply", false) ? View.GONE : View.VISIBLE);
        tv_apply.setText("0".equals(member) ? "已申请" : "申请入队");
        tv_apply.setEnabled(!"0".equals(member));
    }

    private void setFollow(String is_follow) {
        tv_follow.setText("1".equals(is_follow) ? "已关注" : "+关注");
    }

    /**
     * 关注/取消关注球队（FOLLOW_TEAM）或申请入队（APPLY_TEAM）
     */
    private void teamAction(final String url) {
        // Both actions send only team_id; the server decides whether a follow request follows or
        // unfollows.
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("team_id", team_id);
        InternetConfig config = new InternetConfig();
        config.setLogin(true);
        FastHttp.ajax(url, parmas, config, new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), TeamActivity.this);
                        if ("y".equals("" + http_data.get("status"))) {
                            // Follow updates the label in place from the is_follow the server
                            // returns; apply reloads the whole team so membership status and all
                            // buttons are redrawn.
                            if (Contants.FOLLOW_TEAM.equals(url)) {
                                setFollow("" + http_data.get("is_follow"));
                            } else {
                                getTeamInfo();
                            }
                        }
                        // The server message is shown for success and failure alike.
                        Tools.Toast(TeamActivity.this, "" + http_data.get("msg"));
                        break;
                    default:
                        Tools.Toast(TeamActivity.this, "网络连接失败！");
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 球队已解散则离开；其他情况由 onResume 刷新
        if (requestCode == TEAM_DATA && resultCode == RESULT_OK && data != null && data.getBooleanExtra("isdisband", false)) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // super handles the back button.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_title_right:
                Intent intent = new Intent(this, TeamDataActivity.class);
                // Only team mode passes team_id; in list mode the same page opens without one
                // through the create entry.
                if (isTeam) {
                    intent.putExtra("team_id", team_id);
                }
                startActivityForResult(intent, TEAM_DATA);
                break;
            case R.id.tv_schedule:
                StartActivityManager.startScheduleActivity(this, 1, team_id, team_role);
                break;
            case R.id.tv_members:
                Intent members = new Intent(this, GroupManagementActivity.class);
                members.putExtra("team_id", team_id);
                // Name and role come from the last initData, so these are set only after the team
                // has loaded.
                members.putExtra("team_name", team_name);
                members.putExtra("team_role", team_role);
                startActivity(members);
                break;
            case R.id.tv_follow:
                teamAction(Contants.FOLLOW_TEAM);
                break;
            case R.id.tv_apply:
                teamAction(Contants.APPLY_TEAM);
                break;
        }
    }
}
