/*
 * Base activity for screens that show a small loading dialog. onCreate locks the screen to
 * portrait and builds a non-cancellable dialog from loading_dialog_small, keeping its text view so
 * subclasses can change the message. It also offers helpers for a short Toast, a back-button
 * handler and a "网络连接失败" alert.
 */
package com.dalnorel.dalnorel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorel.app.R;

/**
 * 载入中对话框
 */
public class SmallLoadingActivity extends Activity {

    protected Dialog dialog;

    protected TextView showText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置强制竖屏
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Building the dialog in onCreate means showText is set for subclasses once super.onCreate
        // returns.
        this.initLoadingDialog();
    }

    /**
     * 初始化加载对话框
     */
    protected void initLoadingDialog() {
        dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.loading_dialog_small);
        // Non-cancellable, so the back key does not dismiss the dialog.
        dialog.setCancelable(false);
        this.showText = (TextView) dialog.findViewById(R.id.loading_dialog_text);
    }

    /**
     * 改变显示文本
     *
     * @param text
     */
    protected void changeShowText(String text) {
        // Needs initLoadingDialog to have run first; before that showText is null and this throws
        // NullPointerException.
        this.showText.setText(text);
    }

    /**
     * 显示加载对话框
     */
    protected void showLoadingDialog() {

    }

    /**
     * 关闭加载中对话框
     */
    protected void closeLoadingDialog() {
        if (dialog.isShowing())
            ;
    }

    /**
     * 快速显示一个Toast
     *
     * @param msg
     */
    public void showToast(String msg) {
        Toast.makeText(SmallLoadingActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    public void navBack(View view) {
        this.onBackPressed();
    }

    /**
     * 载入错误对话框提示用户
     */
    protected void loadErrorDialog() {
        // A null listener on the positive button means the button only dismisses the alert.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("网络连接失败").setPositiveButton("确定", null).show();
    }

}
