/*
 * Shows the about screen under its own title and fills the version label from
 * MyApplication.versionName; clicks go to the base activity's handling.
 */
package com.ralrelio.football.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrelio.football.BaseSwipeFinishActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.application.MyApplication;

public class AboutMeActivity extends BaseSwipeFinishActivity {
    //版本号
    private TextView tv_version;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me);
        initView();
        setTitle("关于我们");
    }

    private void initView() {
        tv_version = (TextView) findViewById(R.id.tv_version);
        // The label shows whatever versionName holds when the screen is built and is not updated
        // afterwards.
        tv_version.setText(MyApplication.versionName);

    }

    public void onClick(View view) {
        super.onClick(view);
    }
}
