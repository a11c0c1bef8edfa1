/*
 * Builds a wait dialog from the dialog_wait layout with a transparent background, no title, and no
 * way to cancel it by an outside touch or the back key; the three constructors only forward to
 * Dialog.
 */
package com.ralrelio.football.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrelio.football.R;

public class LoadingDialog extends Dialog{

    public LoadingDialog(Context context, boolean flag, DialogInterface.OnCancelListener listener) {
        super(context, flag, listener);
    }

    public LoadingDialog(Context context, int defStyle) {
        super(context, defStyle);
    }
    
    public LoadingDialog(Context context) {
        super(context);
    }
    
    /**
     * 得到自定义的progressDialog
     * @param context
     * @param msg
     * @return
     */
    public static LoadingDialog createLoadingDialog(Context context, CharSequence msg) {

        View v = View.inflate(context, R.layout.dialog_wait, null);// 得到加载view

        // A null or empty msg leaves the layout's own progress text in place.
        if(!TextUtils.isEmpty(msg)) {
        	   TextView loadingTV = (TextView) v.findViewById(R.id.progress);// 提示文字
        	   loadingTV.setText(msg);
        }
     
        // 创建自定义样式dialog
        LoadingDialog loadingDialog = new LoadingDialog(context);
        //设置对话框背景透明
        loadingDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setCanceledOnTouchOutside(false);//点击屏幕是否取消等待窗
        loadingDialog.setCancelable(false);//点击返回键是否取消等待窗
        // Wrap-content parameters size the content to the inflated view's own measurements.
        loadingDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The dialog is returned unshown, so callers show and dismiss it themselves.
        return loadingDialog;

    }
	
	
}
