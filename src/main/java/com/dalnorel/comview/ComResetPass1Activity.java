/*
 * Runs the SMS step of a business password reset. The send button checks the phone, stores it in
 * targetPhone and asks ComApiService for a code on a worker thread. The next button requires the
 * phone field to still equal targetPhone and then checks the code. Both threads post to one
 * handler, told apart by what, where arg1 1 means the call returned and 0 that it threw. A
 * successful send starts a countdown that reports to timerHandler each second; a passed check
 * opens ComResetPass2Activity with the phone and finishes this screen.
 */
package com.dalnorel.comview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.BaseLoadingActivity;
import com.dalnorel.model.StatusMessage;
import com.dalnorel.net.ComApiService;
import com.dalnorel.util.StringUtil;
import com.dalnorel.util.UIHelper;

public class ComResetPass1Activity extends BaseLoadingActivity {
	
	private EditText userPhoneEdit;
	private Button resetPassButton;
	private AppContext app;
	private EditText smsCodeEdit;
	private Button resetPassNextBut;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.reset_pass1);
		
		app = (AppContext) this.getApplication();
		initView();
		initHandler();
		initListener();
	}

	private void initView(){
		userPhoneEdit = (EditText) super.findViewById(R.id.register_phone_edit);
		resetPassButton = (Button) super.findViewById(R.id.reset_pass_sms);
		resetPassNextBut = (Button) super.findViewById(R.id.reset_pass_next);
		smsCodeEdit = (EditText) super.findViewById(R.id.reset_pass_sms_edit);
	}
	
	private Handler timerHandler;
	private Handler handler;
	/**
	 * These values only need to differ so that handler can tell which request a message answers.
	 */
	private final int sendSmsTag = 0x11;
	private final int checkSmsTag = 0x22;
	
	/**
	 * 初始化处理器
	 */
	private void initHandler(){
		timerHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.arg1 == 1){
					// arg2 is the number of seconds left, taken from daojishi after each
					// decrement.
					resetPassButton.setText("重新获取(" + msg.arg2 + ")秒");
					resetPassButton.setEnabled(false);
				}else if(msg.arg1 == 0){
					resetPassButton.setText("重新获取");
					resetPassButton.setEnabled(true);					
				}
			}
		};
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				closeLoadingDialog();
				if(msg.what == sendSmsTag){
					if(msg.arg1 == 1){
						StatusMessage sm = (StatusMessage) msg.obj;
						UIHelper.showToast(ComResetPass1Activity.this, sm.getMessage());
						// Only a sent SMS starts the wait; a refused one can be asked for again.
						if(sm.isStatus()){
							// 每次重发后倒计时延长
							sendNum++;
							// Example: the first accepted send waits 60 seconds, the second 120
							// and the third 180, because sendNum is only ever incremented while
							// this activity lives.
							daojishi = 60 * sendNum;
							startTimeHandler();
						}
					}else{
						UIHelper.showToast(ComResetPass1Activity.this, "服务器连接失败");
					}
				}else if(msg.what == checkSmsTag){
					if(msg.arg1 == 1){
						StatusMessage sm = (StatusMessage) msg.obj;
						if(sm.isStatus()){
							Intent intent = new Intent(ComResetPass1Activity.this,ComResetPass2Activity.class);
							// targetPhone is the number the code was requested for, and the next
							// button has already checked that the field still matches it.
							intent.putExtra("userPhone", targetPhone);
							ComResetPass1Activity.this.startActivity(intent);
							ComResetPass1Activity.this.finish();
						}else{
							UIHelper.showToast(ComResetPass1Activity.this, sm.getMessage());
						}
					}else{
						UIHelper.showToast(ComResetPass1Activity.this, "服务器连接失败");
					}
				}
			}
		};		
	}
	
	/**
	 * 初始化监听事件
	 */
	private void initListener(){
		resetPassButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// targetPhone is overwritten on every tap, even when the number then fails
				// validation.
				targetPhone = userPhoneEdit.getText().toString();
				if(StringUtil.isMobileNumber(targetPhone)){
					showLoadingDialog();
					new Thread(){
						public void run() {
							Message message = new Message();
							message.what = sendSmsTag;
							try {
								StatusMessage sm = ComApiService.resetComPassSms(app, targetPhone);
								message.arg1 = 1;
								message.obj = sm;
							} catch (Exception e) {
								e.printStackTrace();
								message.arg1 = 0;
							}finally{
								handler.sendMessage(message);
							}
						};
					}.start();				
				}else{
					UIHelper.showToast(ComResetPass1Activity.this, "请输入正确的手机号码");
				}
			}
		});
		resetPassNextBut.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				final String smsCode = smsCodeEdit.getText().toString();
				if(StringUtil.isEmpty(smsCode)){
					UIHelper.showToast(ComResetPass1Activity.this, "请输入验证码");
				}else{
					String inputPhone = userPhoneEdit.getText().toString(); 
					// A user who edits the phone after requesting a code must request a new one.
					// If no code was ever requested, targetPhone is null and equals returns false.
					if(inputPhone.equals(targetPhone)){
						showLoadingDialog();
						new Thread(){
							public void run() {
								Message message = new Message();
								message.what = checkSmsTag;
								try {
									StatusMessage sm = ComApiService.checkComResetPassSms(app,targetPhone, smsCode);
									message.arg1 = 1;
									message.obj = sm;
								} catch (Exception e) {
									e.printStackTrace();
									message.arg1 = 0;
								}finally{
									handler.sendMessage(message);
								}
							};
						}.start();					
					}else{
						UIHelper.showToast(ComResetPass1Activity.this, "输入手机号码前后不一致");
					}
				}
			}
		});
	}
	
	/**
	 * Seconds left in the countdown. It is shared with the timer thread, which decrements it down
	 * to zero.
	 */
	private int daojishi = 60;
	private String targetPhone;
	private int sendNum = 0;
	
	private void startTimeHandler(){
		// The button is disabled at once on the main thread, so it cannot be tapped again before
		// the first tick arrives.
		resetPassButton.setEnabled(false);
		new Thread(){
			public void run() {
				// Each pass sleeps one second and then posts the new count. A start of 60
				// therefore posts 59 down to 0, and the final arg1 0 message re-enables the
				// button.
				while(daojishi>0){
					SystemClock.sleep(1000);
					daojishi--;
					Message message = new Message();
					message.arg1 = 1;
					message.arg2 = daojishi;
					timerHandler.sendMessage(message);
				}
				Message message = new Message();
				message.arg1 = 0;
				timerHandler.sendMessage(message);
			};
		}.start();
	}
	
	/**
	 * 返回上一界面
	 */
	public void navBack(View view){
		onBackPressed();
	}
	
}
