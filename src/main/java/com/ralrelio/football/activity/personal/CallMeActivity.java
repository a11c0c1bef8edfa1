package com.ralrelio.football.activity.personal;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.ralrelio.football.BaseSwipeFinishActivity;
import com.ralrelio.football.R;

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
        switch (view.getId()){
            case R.id.tv_call:
                // ACTION_CALL dials at once without showing the dialer first. Android requires the
                // CALL_PHONE permission for it; from Android 6 it is granted at run time, and
                // without it the dialer opens with the number instead.
                String action = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
                Intent intent = new Intent(
                        action, Uri.parse("tel:000-00000000"));
                startActivity(intent);
                break;
        }
    }
}
