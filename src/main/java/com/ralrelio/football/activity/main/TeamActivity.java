package com.ralrelio.football.activity.main;

import android.os.Bundle;

import com.ralrelio.football.BaseActivity;
import com.ralrelio.football.R;

/**
 * 球队：无参数时为我的球队；isTeam + team_id 时为指定球队
 */
public class TeamActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);
        setTitle(getIntent().getBooleanExtra("isTeam", false) ? "球队" : "我的球队");
    }
}
