/*
 * Base activity that, once the layout is set, binds an optional title bar (back button, title,
 * right icon or text) and owns at most one loading dialog. Subclasses that override onClick must
 * call super so the back button still finishes the activity.
 */
package com.ralrelio.football;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrelio.football.view.LoadingDialog;

/**
 * 页面基类：标题栏（返回、标题、右侧图标/文字）和等待框
 */
public class BaseActivity extends Activity implements View.OnClickListener {
    /** 标题栏右侧图标 **/
    protected ImageView iv_title_right;
    /** 标题栏右侧文字 **/
    protected TextView tv_title_right;
    private TextView tv_title;
    private LoadingDialog loadingDialog;

    @Override
    public void setContentView(int layoutResID) {
        // Views are looked up only after inflation; a layout without the title views leaves these
        // fields null.
        super.setContentView(layoutResID);
        View back = findViewById(R.id.iv_exit);
        if (back != null) {
            back.setOnClickListener(this);
        }
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_title_right = (ImageView) findViewById(R.id.iv_title_right);
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
    }

    public void setTitle(String title) {
        // Does nothing when the layout has no title view.
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    /** 右侧显示图标 **/
    public void setRight(int resId) {
        // Unlike setTitle there is no null check: the layout must contain iv_title_right, and
        // clicks then reach onClick.
        iv_title_right.setImageResource(resId);
        iv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setOnClickListener(this);
    }

    /** 右侧显示文字 **/
    public void setRight(String text) {
        // Same rule as the icon variant: the layout must contain tv_title_right.
        tv_title_right.setText(text);
        tv_title_right.setVisibility(View.VISIBLE);
        tv_title_right.setOnClickListener(this);
    }

    /** 状态栏颜色（颜色资源id） **/
    public void setStatusBarColor(int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(colorRes));
        }
    }

    public void waitDialogShow() {
        waitDialogShow(null);
    }

    public void waitDialogShow(String msg) {
        // Closing first keeps a single tracked dialog; otherwise the previous one would stay on
        // screen with no reference left to dismiss it.
        waitDialogClose();
        loadingDialog = LoadingDialog.createLoadingDialog(this, msg);
        loadingDialog.show();
    }

    public void waitDialogClose() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so the next show always creates a fresh
        // one.
        loadingDialog = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_exit) {
            finish();
        }
    }
}
