/*
 * Lets the user send feedback made of a title, an optional phone number and a description. A
 * submit click checks the title and description, disables the button and runs
 * ApiService.userFeedBack on a worker thread that always posts one Message, with arg1 set to 1 or
 * 0, to the Handler. Success shows a dialog whose button closes the activity; failure re-enables
 * the button and shows a toast. initHandler runs before initListener, so handler exists before any
 * click can happen.
 */
package com.dalnorel.dalnorel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.StringUtils;
import com.dalnorel.util.UIHelper;

/**
 * 用户反馈页面
 * 
 */
public class FeedbackActivity extends SmallLoadingActivity {
	
	private EditText feedbackTitle;
	private EditText feedbackTel;
	private EditText feedbackContent;
	private Button submitButton;
	private Handler handler;
	
	/**
	 * 当Activity被创建时
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.feedback);
		this.initView();
		this.initHandler();
		this.initListener();
	}
	
	private void initView(){
		feedbackTitle = (EditText) super.findViewById(R.id.feedback_title);
		feedbackTel = (EditText) super.findViewById(R.id.feedback_tel);
		feedbackContent = (EditText) super.findViewById(R.id.feedback_desc);
		submitButton = (Button) super.findViewById(R.id.feedback_submit);
	}
	
	private void initHandler(){
		this.handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Results that arrive after the activity has started finishing are dropped, since
				// a dialog cannot be shown on a finishing window.
				if(FeedbackActivity.this.isFinishing()){
					return;
				}
				if(msg.arg1 == 1){
					AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this).setTitle("提交成功").setMessage("用户反馈成功，我们会尽快处理，谢谢您的参与!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int arg1) {
							dialog.dismiss();
							FeedbackActivity.this.finish();
						}
					});
					builder.show();
				}else{
					submitButton.setEnabled(true);
					UIHelper.showToast(FeedbackActivity.this, "网络连接失败，请重试。。。");
				}
			}
		};
	}
	
	/**
	 * 初始化事件监听器
	 */
	private void initListener(){
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final String inputTitle = feedbackTitle.getText().toString();
				final String inputDesc = feedbackContent.getText().toString();
				final String inputTel = feedbackTel.getText().toString();
				// Only the title and description are required; the phone may be empty and is sent
				// as typed.
				if(StringUtils.isEmpty(inputTitle) || StringUtils.isEmpty(inputDesc)){//输入内容为空，提示内容不能为空
					UIHelper.showToast(FeedbackActivity.this, "标题和描述信息不能为空");
				}else{//数据不为空，提交数据
					// Disabling the button blocks duplicate submissions while the request runs;
					// only the failure branch enables it again.
					submitButton.setEnabled(false);
					new Thread(){
						@Override
						public void run() {
							AppContext app = (AppContext) FeedbackActivity.this.getApplication();
							Message message = new Message();
							try {
								ApiService.userFeedBack(app, inputTitle, inputDesc, inputTel);
								message.arg1 = 1;
							} catch (Exception e) {
								e.printStackTrace();
								message.arg1 = 0;
							}finally{
								// The finally block makes sure the Handler hears back on both
								// success and failure.
								FeedbackActivity.this.handler.sendMessage(message);
							}
						}
					}.start();
				}
			}
		});
	}
	
	/**
	 * 导航栏 返回按钮
	 */
	@Override
	public void navBack(View view) {
		super.onBackPressed();
	}
}
