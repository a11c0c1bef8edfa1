/*
 * Shows one profile form for two flows chosen by the "type" extra: type 1 completes a registration
 * using the phone and password passed in the intent, and any other value (default 2) edits the
 * existing profile after loading it from USER_INFO. Tapping a field opens a WheelPopupWindow whose
 * chosen value is written back into that field's TextView. The skill field instead goes to
 * SelectCharacteristicActivity and back under request code 2. The right title button reads the
 * TextViews, which are the only place the form's values are held, and sends them to REGISTER or
 * MODIFY_USER_INFO depending on type.
 */
package com.ralrelio.football.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;
import com.ralrelio.football.BaseSwipeFinishActivity;
import com.ralrelio.football.R;
import com.ralrelio.football.activity.login.RegisterActivity;
import com.ralrelio.football.utils.Contants;
import com.ralrelio.football.utils.JsonUtil;
import com.ralrelio.football.utils.RSACipher;
import com.ralrelio.football.utils.Tools;
import com.ralrelio.football.utils.Utility;
import com.ralrelio.football.view.WheelPopupWindow;

import java.util.HashMap;

/**
 * 编辑个人资料页
 */
public class EditProfileActivity extends BaseSwipeFinishActivity {

    private TextView tv_edit_sex;
    private TextView tv_edit_birthday;
    private TextView tv_edit_ball_year;
    private TextView tv_edit_area;
    private TextView tv_edit_characteristic;
    private TextView tv_edit_height;
    private TextView tv_edit_weight;
    private EditText et_edit_name;
    private TextView tv_edit_position;
    /**
     * 1 selects the registration-completion flow and any other value the edit flow; read once in
     * onCreate and checked again when the save button is tapped.
     */
    private int type;
    /**
     * Only filled in the type 1 flow, from intent extras, and sent RSA-encoded with the
     * registration request.
     */
    private String phone;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // A caller that passes no "type" extra gets 2, which lands in the edit flow.
        type = getIntent().getIntExtra("type", 2);
        // Views are bound before getUserInfo runs, because its callback writes straight into them.
        initView();
        if (type == 1) {
            setTitle("完善资料");
            phone = getIntent().getStringExtra("phone");
            password = getIntent().getStringExtra("password");
        } else {
            setTitle("编辑资料");
            // Only the edit flow preloads the current profile; the registration flow starts with
            // empty fields.
            getUserInfo();
        }
        setRight("确定");
    }

    /**
     * Requests the logged-in user's info with setLogin(true). When the status is "y" it copies
     * each userinfo entry into its field. Because each value is concatenated with "", a missing
     * key shows the text "null". Any other status shows the server's msg, and a non-zero transport
     * status shows a connection-failure toast.
     */
    private void getUserInfo() {
        InternetConfig config = new InternetConfig();
        config.setLogin(true);
        FastHttp.ajax(Contants.USER_INFO, config, new AjaxCallBack() {
            @Override
            public void callBack(ResponseEntity status) {
                switch (status.getStatus()) {
                    case 0:
                        HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), EditProfileActivity.this);
                        String code = http_data.get("status") + "";
                        if ("y".equals(code)) {
                            @SuppressWarnings("unchecked")
                            HashMap<String, Object> map = (HashMap<String, Object>) http_data.get("data");
                            @SuppressWarnings("unchecked")
                            HashMap<String, Object> userinfo = (HashMap<String, Object>) map.get("userinfo");
                            et_edit_name.setText(userinfo.get("nickname") + "");
                            // Gender is shown exactly as the server returns it. On submit only the
                            // text "女" is mapped to "2", so any other text is sent as "1".
                            tv_edit_sex.setText(userinfo.get("gender") + "");
                            tv_edit_birthday.setText(userinfo.get("birthday") + "");
                            tv_edit_ball_year.setText(userinfo.get("ball_age") + "");
                            tv_edit_area.setText(userinfo.get("area") + "");
                            tv_edit_height.setText(userinfo.get("height") + "");
                            tv_edit_position.setText(userinfo.get("position") + "");
                            tv_edit_weight.setText(userinfo.get("weight") + "");
                            tv_edit_characteristic.setText(userinfo.get("skill") + "");
                        } else {
                            Tools.Toast(EditProfileActivity.this, http_data.get("msg") + "");
                        }
                        break;
                    default:
                        Tools.Toast(EditProfileActivity.this, "网络连接失败！");
                }
            }

            @Override
            public boolean stop() {
                return false;
            }
        });
    }

    private void initView() {
        tv_edit_sex = (TextView) findViewById(R.id.tv_edit_sex);
        tv_edit_birthday = (TextView) findViewById(R.id.tv_edit_birthday);
        tv_edit_ball_year = (TextView) findViewById(R.id.tv_edit_ball_year);
        tv_edit_area = (TextView) findViewById(R.id.tv_edit_area);
        tv_edit_characteristic = (TextView) findViewById(R.id.tv_edit_characteristic);
        tv_edit_height = (TextView) findViewById(R.id.tv_edit_height);
        tv_edit_weight = (TextView) findViewById(R.id.tv_edit_weight);
        et_edit_name = (EditText) findViewById(R.id.et_edit_name);
        tv_edit_position = (TextView) findViewById(R.id.tv_edit_position);

        // The activity itself is the listener for every picker field and for the inherited
        // tv_title_right, so all taps are routed through onClick.
        tv_edit_sex.setOnClickListener(this);
        tv_edit_birthday.setOnClickListener(this);
        tv_edit_ball_year.setOnClickListener(this);
        tv_edit_area.setOnClickListener(this);
        tv_edit_characteristic.setOnClickListener(this);
        tv_edit_height.setOnClickListener(this);
        tv_edit_weight.setOnClickListener(this);
        tv_title_right.setOnClickListener(this);
        tv_edit_position.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base activity handles its own views first, then this switch handles the form's
        // views.
        super.onClick(v);
        switch (v.getId()) {
            // Each picker field passes its WheelPopupWindow type code (0 area, 2 sex, 3 ball age,
            // 4 height, 5 weight, 6 birthday, 21 position) together with the TextView that will
            // show the choice.
            case R.id.tv_edit_sex:
                showWheelPopupWindow(2, tv_edit_sex);
                break;
            case R.id.tv_edit_birthday:
                showWheelPopupWindow(6, tv_edit_birthday);
                break;
            case R.id.tv_edit_ball_year:
                showWheelPopupWindow(3, tv_edit_ball_year);
                break;
            case R.id.tv_edit_area:
                showWheelPopupWindow(0, tv_edit_area);
                break;
            case R.id.tv_edit_position:
                showWheelPopupWindow(21, tv_edit_position);
                break;
            case R.id.tv_edit_characteristic:
                Intent intent = new Intent(this, SelectCharacteristicActivity.class);
                // The current skill text goes along under "skill"; the new value comes back in
                // onActivityResult under request code 2.
                intent.putExtra("skill", tv_edit_characteristic.getText().toString());
                startActivityForResult(intent, 2);
                break;
            case R.id.tv_edit_height:
                showWheelPopupWindow(4, tv_edit_height);
                break;
            case R.id.tv_edit_weight:
                showWheelPopupWindow(5, tv_edit_weight);
                break;
            case R.id.tv_title_right://保存资料
                // A second tap within 1000 ms is ignored, so one press sends one request.
                if (!Utility.isFastDoubleClick(1000)) {
                    if (type == 1) {
                        ConsummateProfile();
                    } else {
                        EditProfile();
                    }
                }
                break;
        }
    }


    /**
     * 完善资料
     */
    private void ConsummateProfile() {
        // Builds the registration request. Phone and password are RSA-encoded. Nickname, gender,
        // ball age and skill are always sent, even when empty. Birthday and position must be
        // non-empty, or the method shows a toast and sends nothing. Height, weight and area are
        // only added when filled.
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("phone", RSACipher.RSA_Encode(phone, this));
        parmas.put("password", RSACipher.RSA_Encode(password, this));
        parmas.put("nickname", et_edit_name.getText().toString().trim());
        // Example: "女" gives "2", while "男" or an empty field gives "1".
        parmas.put("gender", "女".equals(tv_edit_sex.getText().toString().trim()) ? "2" : "1");
        parmas.put("ball_age", tv_edit_ball_year.getText().toString().trim());
        // The birthday check comes first, so with both birthday and position empty only this toast
        // appears.
        if (Tools.isNull(tv_edit_birthday.getText().toString().trim())) {
            Tools.Toast(this, "球龄为必填项！");
        } else {
            parmas.put("birthday", tv_edit_birthday.getText().toString().trim());
            if (!Tools.isNull(tv_edit_height.getText().toString().trim())) {
                String height = tv_edit_height.getText().toString().trim();
                parmas.put("height", height);
            }
            if (!Tools.isNull(tv_edit_weight.getText().toString().trim())) {
                String weight = tv_edit_weight.getText().toString().trim();
                parmas.put("weight", weight);
            }
            // Position is required in both flows.
            if (Tools.isNull(tv_edit_position.getText().toString().trim())) {
                Tools.Toast(this, "球场位置为必填项！");
            } else {
                String position = tv_edit_position.getText().toString().trim();
                parmas.put("position", position);
                if (!Tools.isNull(tv_edit_area.getText().toString().trim())) {
                    String area = tv_edit_area.getText().toString().trim();
                    parmas.put("area", area);
                }

                // Skill may be an empty string, since the selector is never forced.
                parmas.put("skill", tv_edit_characteristic.getText().toString().trim());
                // Unlike the profile and password requests, this call passes no InternetConfig
                // with setLogin(true).
                FastHttp.ajax(Contants.REGISTER, parmas, new AjaxCallBack() {
                    @Override
                    public void callBack(ResponseEntity status) {
                        switch (status.getStatus()) {
                            case 0:
                                HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), EditProfileActivity.this);
                                String code = http_data.get("status") + "";
                                if ("y".equals(code)) {
                                    finish();
                                    // Closes the still-open RegisterActivity through its static
                                    // instance, so a success leaves neither screen on the back
                                    // stack.
                                    RegisterActivity.mInstace.finish();
                                }
                                // The server's msg is shown on both success and failure, after
                                // finish on success.
                                Tools.Toast(EditProfileActivity.this, http_data.get("msg") + "");
                                break;
                            default:
                                Tools.Toast(EditProfileActivity.this, "网络连接失败！");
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

    /**
     * 编辑资料
     */
    private void EditProfile() {
        // Sends the same fields as ConsummateProfile but without phone or password. Birthday is
        // optional here and only position is required. The request goes to MODIFY_USER_INFO with
        // setLogin(true).
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("nickname", et_edit_name.getText().toString().trim());
        parmas.put("gender", "女".equals(tv_edit_sex.getText().toString().trim()) ? "2" : "1");
        parmas.put("ball_age", tv_edit_ball_year.getText().toString().trim());

        if (!Tools.isNull(tv_edit_birthday.getText().toString().trim())) {
            parmas.put("birthday", tv_edit_birthday.getText().toString().trim());
        }
        if (!Tools.isNull(tv_edit_height.getText().toString().trim())) {
            String height = tv_edit_height.getText().toString().trim();
            parmas.put("height", height);
        }
        // An empty position stops the save with a toast and no request is sent.
        if (Tools.isNull(tv_edit_position.getText().toString().trim())) {
            Tools.Toast(this, "球场位置为必填项！");
        } else {
            String position = tv_edit_position.getText().toString().trim();
            parmas.put("position", position);
            if (!Tools.isNull(tv_edit_weight.getText().toString().trim())) {
                String weight = tv_edit_weight.getText().toString().trim();
                parmas.put("weight", weight);
            }
            if (!Tools.isNull(tv_edit_area.getText().toString().trim())) {
                String area = tv_edit_area.getText().toString().trim();
                parmas.put("area", area);
            }

            parmas.put("skill", tv_edit_characteristic.getText().toString().trim());
            InternetConfig config = new InternetConfig();
            config.setLogin(true);
            FastHttp.ajax(Contants.MODIFY_USER_INFO, parmas, config, new AjaxCallBack() {
                @Override
                public void callBack(ResponseEntity status) {
                    switch (status.getStatus()) {
                        case 0:
                            HashMap<String, Object> http_data = JsonUtil.parseJsonFinal(status.getContentAsString(), EditProfileActivity.this);
                            String code = http_data.get("status") + "";
                            if ("y".equals(code)) {
                                // RESULT_OK tells the starting activity that the profile was
                                // saved; a failed save leaves the screen open with no result set.
                                setResult(RESULT_OK);
                                finish();
                            }
                            Tools.Toast(EditProfileActivity.this, http_data.get("msg") + "");
                            break;
                        default:
                            Tools.Toast(EditProfileActivity.this, "网络连接失败！");
                    }
                }

                @Override
                public boolean stop() {
                    return false;
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the skill selector (request code 2) is handled; its
        // "characteristic" extra replaces the skill text.
        if (RESULT_OK == resultCode && 2 == requestCode) {
            String stringExtra = data.getStringExtra("characteristic");
            tv_edit_characteristic.setText(stringExtra);
        }
    }

    /**
     * 显示各选项
     *
     * @param type 类型 0、区域 2、性别 3、球龄 4、身高 5、体重 6、出生年月 21、位置
     * @param mTv  显示选中项的文本控件
     */
    private void showWheelPopupWindow(int type, TextView mTv) {
        // Debounced like the save button, so a quick double tap opens only one picker.
        if (!Utility.isFastDoubleClick(1000)) {
            WheelPopupWindow wheelWindow = new WheelPopupWindow(this, type, "");
            // The popup is anchored at the bottom centre of the view with id main.
            wheelWindow.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            wheelWindow.setWheelFinishListener(new WheelPopupWindow.OnWheelFinishListener() {
                @Override
                public void onFinish(String result) {
                    // This type is the method parameter, which shadows the activity's flow field
                    // of the same name.
                    if (type == 6) {
                        // Birthday results pass through Tools.format_Date before being shown;
                        // other picker results are shown as returned, apart from area.
                        mTv.setText(Tools.format_Date(result));
                    } else if (type == 0) {
                        // 区域结果以 "/" 分隔，只显示第三段
                        String[] split = result.split("/");
                        mTv.setText(split[2]);
                    } else {
                        mTv.setText(result);
                    }
                }
            });
        }
    }

}
