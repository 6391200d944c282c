/*
 * Lets a user prove a phone number before resetting a password. The SMS button checks the number,
 * stores it in targetPhone and requests a code on a worker thread. The next button sends the typed
 * code with that stored number. Both workers post to handler on the UI thread, tagged by what, so
 * one handler tells the replies apart. A sent code starts a timer thread that counts daojishi down
 * through timerHandler, and a verified code opens ResetPass2Activity with the phone and closes
 * this screen.
 */
package com.dalnorel.dalnorel;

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
import com.dalnorel.model.StatusMessage;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.StringUtil;
import com.dalnorel.util.UIHelper;

public class ResetPass1Activity extends BaseLoadingActivity {
	
	private Button resetPassButton;
	private Button resetPassNextBut;
	private EditText userPhoneEdit;
	private EditText smsCodeEdit;
	
	/**
	 * Values for Message.what; they only need to differ so handleMessage can route the two
	 * replies.
	 */
	private final int sendSmsTag = 17;
	private final int checkSmsTag = 34;
	
	private Handler timerHandler;
	private Handler handler;
	
	private AppContext app;
	/**
	 * Seconds left before the SMS button is enabled again; the timer thread reads and decrements
	 * it.
	 */
	private int daojishi = 60;
	/**
	 * Successful sends so far; each one makes the next wait 60 seconds longer.
	 */
	private int sendNum = 0;
	
	private String targetPhone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.reset_pass1);
		
		app = (AppContext)getApplication();
		
		this.initView();
		this.initHandler();
		this.initListener();
	}
	
	private void initView(){
		userPhoneEdit = (EditText) super.findViewById(R.id.register_phone_edit);
		resetPassButton = (Button) super.findViewById(R.id.reset_pass_sms);
		resetPassNextBut = (Button) super.findViewById(R.id.reset_pass_next);
		smsCodeEdit = (EditText) super.findViewById(R.id.reset_pass_sms_edit);
	}
	
	private void initHandler(){
		// Created in onCreate, so it runs on the main thread; arg1 1 means still waiting with arg2
		// seconds left, and arg1 0 means the wait is over.
		timerHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 == 1) {
					resetPassButton.setText("重新获取(" + msg.arg2 + ")秒");
					resetPassButton.setEnabled(false);
				} else if (msg.arg1 == 0) {
					resetPassButton.setText("重新获取");
					resetPassButton.setEnabled(true);
				}
			}
		};
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Runs for every reply, whichever request opened the dialog; timer ticks go to
				// timerHandler and never close it.
				ResetPass1Activity.super.closeLoadingDialog();
				
				if(msg.what == sendSmsTag){
					if(msg.arg1 == 1){
						StatusMessage sm = (StatusMessage) msg.obj;
						UIHelper.showToast(ResetPass1Activity.this, sm.getMessage());
						
						// Only a sent SMS starts the wait; a refused one can be asked for again.
						if(sm.isStatus()){
							sendNum ++;
							// Example: the first send gives 1*60 = 60 seconds, the second 120 and
							// the third 180.
							daojishi = sendNum * 60;
							//启动定时器，切换短信按钮
							startTimeHandler();
						}
					}else{
						UIHelper.showToast(ResetPass1Activity.this, "服务器连接失败");
					}
				}else if(msg.what == checkSmsTag){
					if(msg.arg1 == 1){
						StatusMessage sm = (StatusMessage) msg.obj;
						if(sm.isStatus()){
							Intent intent = new Intent(ResetPass1Activity.this, ResetPass2Activity.class);
							intent.putExtra("userPhone", targetPhone);
							ResetPass1Activity.this.startActivity(intent);
							ResetPass1Activity.this.finish();
						}else{
							UIHelper.showToast(ResetPass1Activity.this, sm.getMessage());
						}
					}else{
						UIHelper.showToast(ResetPass1Activity.this, "服务器连接失败");
					}
				}
			}
		};
	}
	
	private void initListener(){
		
		resetPassButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept so the check step uses the number the code was sent to.
				targetPhone = userPhoneEdit.getText().toString();
				if(!StringUtil.isMobileNumber(targetPhone)){
					UIHelper.showToast(ResetPass1Activity.this, "请输入正确的手机号码");
					return;
				}
				ResetPass1Activity.super.showLoadingDialog();
				
				new Thread(){
					@Override
					public void run() {
						// what routes the reply; arg1 1 means the call returned and obj holds its
						// StatusMessage, 0 means it threw and obj stays unset.
						Message message = new Message();
						message.what = sendSmsTag;
						
						try{
							StatusMessage sm = ApiService.resetPassSms(app, targetPhone);
							
							message.arg1 = 1;
							message.obj = sm;
						}catch(Exception e){
							e.printStackTrace();
							message.arg1 = 0;
						}
						
						handler.sendMessage(message);
						
					}
				}.start();
			}
		});
		
		resetPassNextBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String smsCode = smsCodeEdit.getText().toString();
				if(StringUtil.isEmpty(smsCode)){
					UIHelper.showToast(ResetPass1Activity.this, "请输入验证码");
					return;
				}
				
				String inputPhone = userPhoneEdit.getText().toString();
				// Refuses a check for a number edited after sending; if no code was ever
				// requested, targetPhone is null, equals returns false and the check is refused
				// too.
				if(!inputPhone.equals(targetPhone)){
					UIHelper.showToast(ResetPass1Activity.this, "输入手机号码前后不一致");
					return;
				}
				
				ResetPass1Activity.super.showLoadingDialog();
				
				new Thread(){
					@Override
					public void run() {
						Message message = new Message();
						message.what = checkSmsTag;
						
						try{
							StatusMessage sm = ApiService.checkResetPassSms(app, targetPhone, smsCode);
							
							message.arg1 = 1;
							message.obj = sm;
						}catch(Exception e){
							e.printStackTrace();
							message.arg1 = 0;
						}
						
						handler.sendMessage(message);
						
					}
				}.start();
			}
		});
	}
		
	private void startTimeHandler(){
		
		// Disabled at once, since the first tick arrives only after a second.
		resetPassButton.setEnabled(false);
		new Thread(){
			@Override
			public void run() {
				// With daojishi 60 the ticks show 59, 58, ... 0, then the final message restores
				// the label and enables the button.
				while(daojishi > 0){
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
				
			}
		}.start();
	}
	
	public void navBack(View v){
		this.onBackPressed();
	}

}
