/*
 * Shows the contact screen, whose one clickable label, tv_call, starts a phone intent for a fixed
 * tel: number; the intent's action comes from Tools.callAction.
 */
package com.ralrelio.football.activity.personal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ralrelio.football.BaseSwipeFinishActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.utils.Tools;

/**
 * 联系我们
 */
public class CallMeActivity extends BaseSwipeFinishActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_me);
        initView();
        setTitle("联系我们");
    }

    private void initView() {
        findViewById(R.id.tv_call).setOnClickListener(this);
    }

    public void onClick(View view) {
        super.onClick(view);
        // Only tv_call is handled here; super.onClick has already run for every view.
        switch (view.getId()){
            case R.id.tv_call:
                // Dials at once with the CALL_PHONE permission, else opens the dialer (Tools.callAction).
                Intent intent = new Intent(
                        Tools.callAction(this), Uri.parse("tel:000-00000000"));
                startActivity(intent);
                break;
        }
    }
}
