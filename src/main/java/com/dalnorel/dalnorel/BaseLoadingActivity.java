/*
 * Base activity that locks portrait orientation and gives subclasses three loading dialogs: a
 * small and a large custom dialog, both built in onCreate and not cancelable, and a ProgressDialog
 * built only when initDefaultLoadingDialog is called. The show and close methods just toggle these
 * dialogs, so the default-dialog methods need initDefaultLoadingDialog first. Subclasses must call
 * super.onCreate before showing the other two.
 */
package com.dalnorel.dalnorel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.dalnorel.app.R;

/**
 *对话框的基类
 */
public class BaseLoadingActivity extends Activity{
    //小dialog的loading
    protected Dialog dialog;//小的loading dailog
    protected Dialog dialog2;//大的loaing dailog
    protected ProgressDialog defaultLoadingDialog;//默认的progress dailog
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initLoadingDialog();
        initLoadingDialog2();
    }
    /**
     * 初始化小Loading的对话框
     */
    protected void initLoadingDialog(){
        dialog=new Dialog(this,R.style.MyDialog);
        dialog.setContentView(R.layout.loading_dialog);
        // Not cancelable, so Back cannot dismiss it; whoever shows it must call closeLoadingDialog
        // on every outcome.
        dialog.setCancelable(false);
    }
    protected void initLoadingDialog2(){
        dialog2=new Dialog(this,R.style.MyDialog);
        dialog2.setContentView(R.layout.loading_dialog2);
        dialog2.setCancelable(false);
    }

    /**
     * 显示小的加载框
     */
    protected void showLoadingDialog(){
        dialog.show();
    }
    /**
     * 关闭小的加载框
     */
    protected void closeLoadingDialog(){
        dialog.dismiss();
    }
    /**
     * 显示大的加加载框
     */
    protected void showLoadingDialog2(){
        dialog2.show();
    }
    /**
     * 关闭大的加载框
     */
    protected void closeLoadingDialog2(){
        dialog2.dismiss();
    }
    /**
     * 弹出网络连接失败对话框
     */
    protected void loadErrorDialog(){
        // A null listener means the confirm button only dismisses the alert.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("网络连接失败").setPositiveButton("确定", null).show();
    }

    /**
     * 初始化默认的loading Dialog对象
     */
    protected void initDefaultLoadingDialog(){
        defaultLoadingDialog=new ProgressDialog(this);
        defaultLoadingDialog.setTitle("");
        defaultLoadingDialog.setMessage("正在加载...");
        // Unlike the two custom dialogs, this one can be dismissed with Back.
        defaultLoadingDialog.setCancelable(true);
    }
    /**
     * 改变默认的loading title
     */
    protected void changeDefaultLodingTitle(String message){
        defaultLoadingDialog.setMessage(message);
    }
    /**
     * 显示默认的dailog
     */
    protected  void showDefaultLoading(){
        defaultLoadingDialog.show();
    }
    /**
     * 关闭默认的load
     */
    protected void closeDefaultLoading(){
        defaultLoadingDialog.dismiss();
    }
}
