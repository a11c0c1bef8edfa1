/*
 * Collects a match result: on creation it reads the match id, team id and an isLaunch flag from
 * the intent, builds the views, then requests the team's member list from the server. Each member
 * returned becomes an inflated row in ll_launch_member, tagged with its uid. When the OK button is
 * pressed, saveMatchResult reads the two team scores and every row's score into one parameter map
 * and posts it. A "y" status on save returns RESULT_OK to the caller and closes the screen; other
 * outcomes only show a toast.
 */
package com.ralrelio.football.activity.team;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.BaseSwipeFinishActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.ImageTools;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.view.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 录入比赛结果
 */
public class ImportResultActivity extends BaseSwipeFinishActivity {

    private CircularImage iv_launch_team_logo;

    private CircularImage iv_accept_team_logo;

    private LinearLayout ll_launch_member;

    private EditText et_launch_team_score;

    private EditText et_accept_team_score;

    /**
     * Sent unchanged with both the member-list request and the save request, together with
     * team_id.
     */
    private String match_id;

    private String team_id;

    /**
     * Read with a default of true, so a missing extra behaves as the launching side.
     */
    private boolean isLaunch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_result);
        setTitle("输入结果");
        match_id = getIntent().getStringExtra("match_id");
        team_id = getIntent().getStringExtra("team_id");
        isLaunch = getIntent().getBooleanExtra("isLaunch", true);
        initView();
        // Runs after initView because its callback adds rows to ll_launch_member, which must
        // already be looked up.
        getTeamData();
    }

    private void initView(){
        iv_launch_team_logo = (CircularImage) findViewById(R.id.iv_launch_team_logo);
        iv_accept_team_logo = (CircularImage) findViewById(R.id.iv_accept_team_logo);
        ll_launch_member = (LinearLayout) findViewById(R.id.ll_launch_member);
        et_launch_team_score = (EditText) findViewById(R.id.et_launch_team_score);
        et_accept_team_score = (EditText) findViewById(R.id.et_accept_team_score);
        // Only the launching side shows rl_only_launch and loads both team logos from intent
        // extras; otherwise that section keeps the visibility given in the layout.
        if(isLaunch){
            findViewById(R.id.rl_only_launch).setVisibility(View.VISIBLE);
            ImageTools.showImageByGlide(this,iv_launch_team_logo,getIntent().getStringExtra("launch_logo"));
            ImageTools.showImageByGlide(this,iv_accept_team_logo,getIntent().getStringExtra("accept_logo"));
        }
        // The activity itself is the listener, so clicks arrive in onClick below.
        findViewById(R.id.bt_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; only bt_ok is handled here.
        super.onClick(v);
        switch (v.getId()){
            case R.id.bt_ok:
                saveMatchResult();
                break;
        }
    }

    /**
     * 保存比赛结果
     */
    private void saveMatchResult(){
        HashMap<String,String> parmas = new HashMap<>();
        parmas.put("match_id",match_id);
        parmas.put("team_id",team_id);
        // A blank score is left out of the map entirely rather than sent as an empty value.
        if(!Tools.isNull(et_launch_team_score.getText().toString())){
            parmas.put("home_score",et_launch_team_score.getText().toString());
        }
        if(!Tools.isNull(et_accept_team_score.getText().toString())){
            parmas.put("visiting_score",et_accept_team_score.getText().toString());
        }
        // Built as uid_score pairs joined by "|", e.g. rows uid 12 score 3, uid 15 blank and uid
        // 20 score 1 give "12_3|20_1|".
        String count_list = "";
        // Walks the rows in the order initMemberDate added them; rows without a typed score are
        // skipped.
        for(int i = 0;i < ll_launch_member.getChildCount();i++){
            View view = ll_launch_member.getChildAt(i);
            // The uid comes from the tag set in initMemberDate.
            String uid = ""+view.getTag();
            EditText et_launch_score = (EditText) view.findViewById(R.id.et_launch_score);
            if(!Tools.isNull(et_launch_score.getText().toString())){
                count_list+=uid+"_"+et_launch_score.getText().toString()+"|";
            }
        }
        // Sent only if at least one member score exists; the substring drops the final "|", so
        // "12_3|20_1|" becomes "12_3|20_1".
        if(!Tools.isNull(count_list)){
            parmas.put("count_list",count_list.substring(0,count_list.length()-1));
        }
        InternetConfig config = new InternetConfig();
        config.setLogin(true);
        FastHttp.ajax(Contants.SAVE_MATCH_RESULTS, parmas, config, new AjaxCallBack() {
            @Override
            public boolean stop() {
                return false;
            }

            @Override
            public void callBack(ResponseEntity status) {
                // Only status 0 parses the body; any other status is reported as a failed
                // connection.
                switch (status.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), ImportResultActivity.this);
                        String code = "" + http_data.get("status");
                        // On success the caller receives RESULT_OK and the screen finishes; the
                        // server's msg is toasted in either case.
                        if ("y".equals(code)) {
                            setResult(RESULT_OK);
                            finish();
                        }
                        Tools.Toast(ImportResultActivity.this, "" + http_data.get("msg"));
                        break;
                    default:
                        Tools.Toast(ImportResultActivity.this, "网络连接失败！");
                        break;
                }
            }
        });
    }

    /**
     * 获取球队数据
     */
    private void getTeamData(){
        HashMap<String,String> parmas = new HashMap<>();
        parmas.put("match_id",match_id);
        parmas.put("team_id",team_id);
        InternetConfig config = new InternetConfig();
        config.setLogin(true);
        FastHttp.ajax(Contants.GET_SIGNUP, parmas, config, new AjaxCallBack() {
            @Override
            public boolean stop() {
                return false;
            }

            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), ImportResultActivity.this);
                        String code = "" + http_data.get("status");
                        if ("y".equals(code)) {
                            // The data entry is treated as a list of maps, one per member, and
                            // passed to initMemberDate.
                            ArrayList<HashMap<String,Object>> data = (ArrayList<HashMap<String, Object>>) http_data.get("data");
                            initMemberDate(data);
                            // Returning here skips the msg toast, so a successful load is silent.
                            return;
                        }
                        Tools.Toast(ImportResultActivity.this, "" + http_data.get("msg"));
                        break;
                    default:
                        Tools.Toast(ImportResultActivity.this, "网络连接失败！");
                        break;
                }
            }
        });
    }

    /**
     * Expects each map to carry avatar, nickname and uid; a missing key becomes the text "null"
     * through string concatenation.
     */
    public void initMemberDate(ArrayList<HashMap<String, Object>> data){
        for(int i = 0;i < data.size();i++){
            HashMap<String,Object> map = data.get(i);
            LinearLayout view_import_result = (LinearLayout) getLayoutInflater().inflate(R.layout.view_import_result,null);
            CircularImage iv_launch = (CircularImage) view_import_result.findViewById(R.id.iv_launch);
            EditText text = (EditText) view_import_result.findViewById(R.id.et_launch_score);
            TextView tv_member_name = (TextView) view_import_result.findViewById(R.id.tv_member_name);
            ImageTools.showImageByGlide(this,iv_launch,""+map.get("avatar"));
            tv_member_name.setText(""+map.get("nickname"));
            // The uid tag is what saveMatchResult reads back to label each member's score.
            view_import_result.setTag(""+map.get("uid"));
            // The view id is set to the row's index, so ids run from 0 to size minus 1.
            view_import_result.setId(i);
            ll_launch_member.addView(view_import_result);
        }
    }
}
