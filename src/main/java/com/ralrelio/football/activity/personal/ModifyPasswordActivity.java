/*
 * Changes the logged-in user's password. The old, new and confirmation fields are checked in
 * order, and the new password must equal its confirmation exactly. Both passwords are then sent
 * RSA-encoded to MODIFY_PASSWORD with setLogin(true). On "y" the screen returns RESULT_OK and
 * closes; otherwise it stays open and shows the server's msg.
 */
package com.ralrelio.football.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.BaseSwipeFinishActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.RSACipher;
import com.ralrelio.football.utils.Tools;

import java.util.HashMap;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends BaseSwipeFinishActivity {
    private EditText et_login_password_old;
    private EditText et_login_password;
    private EditText et_login_password_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modify_password);
        initView();
        setTitle("修改密码");
    }

    private void initView() {
        et_login_password_old = (EditText) findViewById(R.id.et_login_password_old);
        et_login_password = (EditText) findViewById(R.id.et_login_password);
        et_login_password_confirm = (EditText) findViewById(R.id.et_login_password_confirm);
        findViewById(R.id.bt_modify).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_modify:
                // Passes the raw, untrimmed text of all three fields; all validation happens in
                // modifyPSW.
                modifyPSW(et_login_password_old.getText().toString(), et_login_password.getText().toString(), et_login_password_confirm.getText().toString());
                break;
        }
    }

    /**
     * 修改密码
     *
     * @param password_old     旧密码
     * @param password         新密码
     * @param password_confirm 新密码确认
     */
    private void modifyPSW(String password_old, String password, String password_confirm) {
        // Only the first empty field is reported, checked in the order old, new, confirmation.
        if (Tools.isNull(password_old)) {
            Tools.Toast(ModifyPasswordActivity.this, "请输入原密码");
        } else if (Tools.isNull(password)) {
            Tools.Toast(ModifyPasswordActivity.this, "请输入新密码");
        } else if (Tools.isNull(password_confirm)) {
            Tools.Toast(ModifyPasswordActivity.this, "请再次输入新密码");
        } else {
            // A plain equals comparison, case-sensitive and untrimmed: "abc" and "abc " do not
            // match, and the request is not sent.
            if (!password.equals(password_confirm)) {
                Tools.Toast(ModifyPasswordActivity.this, "两次输入的密码不一致");
            } else {
                HashMap<String, String> parmas = new HashMap<>();
                // The new password goes under "new_password" and the old one under "password";
                // both are RSA-encoded.
                parmas.put("new_password", RSACipher.RSA_Encode(password, ModifyPasswordActivity.this));
                parmas.put("password", RSACipher.RSA_Encode(password_old, ModifyPasswordActivity.this));
                InternetConfig config = new InternetConfig();
                // setLogin(true) marks this as a request for the logged-in user, as with the
                // profile requests.
                config.setLogin(true);
                FastHttp.ajax(Contants.MODIFY_PASSWORD, parmas, config, new AjaxCallBack() {
                    @Override
                    public void callBack(ResponseEntity status) {
                        switch (status.getStatus()) {
                            case 0:
                                HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), ModifyPasswordActivity.this);
                                String code = http_data.get("status") + "";
                                if ("y".equals(code)) {
                                    // A fixed success message is shown here instead of the
                                    // server's msg.
                                    Tools.Toast(ModifyPasswordActivity.this, "密码修改成功！");
                                    // RESULT_OK tells the starting activity that the password was
                                    // changed.
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    // On failure the screen stays open with the fields intact, so
                                    // the user can correct them and retry.
                                    Tools.Toast(ModifyPasswordActivity.this, http_data.get("msg") + "");
                                }
                                break;
                            default:
                                // Any non-zero transport status shows a connection-failure toast
                                // and leaves the form as it was.
                                Tools.Toast(ModifyPasswordActivity.this, "网络连接失败！");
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
}
