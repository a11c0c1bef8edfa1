/*
 * Collects a suggestion and a phone number and, once both are non-empty, posts them to FEEDBACK.
 * The screen closes when the server answers "y", and the server's msg is shown either way.
 */
package com.ralrelio.football.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.BaseSwipeFinishActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.utils.Utility;

import java.util.HashMap;

/**
 *意见反馈
 */
public class FeedbackActivity extends BaseSwipeFinishActivity {
    private EditText et_advise;
    private EditText et_phone_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
        setTitle("意见反馈");
    }

    private void initView() {
        findViewById(R.id.bt_ok).setOnClickListener(this);
        et_advise = (EditText) findViewById(R.id.et_advise);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_ok:
                // Taps within 1000 ms of the last one are dropped, so one press sends one feedback
                // request.
                if (!Utility.isFastDoubleClick(1000)) {
                    feedback();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 意见反馈
     */
    private void feedback() {
        // The checks run in order, so only the first empty field is reported. The text is passed
        // to Tools.isNull untrimmed.
        if (Tools.isNull(et_advise.getText().toString())) {
            Tools.Toast(this, "请输入您宝贵的建议！");
        } else if (Tools.isNull(et_phone_number.getText().toString())) {
            Tools.Toast(this, "请输入您的手机号！");
        } else {
            HashMap<String, String> parmas = new HashMap<>();
            parmas.put("content", et_advise.getText().toString());
            parmas.put("mobile", et_phone_number.getText().toString());
            // Sent without an InternetConfig login flag, unlike the profile and password requests.
            FastHttp.ajax(Contants.FEEDBACK, parmas, new AjaxCallBack() {
                @Override
                public void callBack(ResponseEntity status) {
                    switch (status.getStatus()) {
                        case 0:
                            HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), FeedbackActivity.this);
                            String code = http_data.get("status") + "";
                            if ("y".equals(code)) {
                                // On success the activity finishes, yet the toast on the next line
                                // still shows the server's msg.
                                finish();
                            }
                            Tools.Toast(FeedbackActivity.this, http_data.get("msg") + "");
                            break;
                        default:
                            // Any non-zero transport status counts as a connection failure.
                            Tools.Toast(FeedbackActivity.this, "网络连接失败！");
                    }
                }

                @Override
                public boolean stop() {
                    return false;
                }
            });
        }
    }
}
