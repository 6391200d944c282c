/*
 * Binds a new phone number to the logged-in user in two steps: request an SMS code for the typed
 * number, then submit that code. Both requests run on worker threads and post to one shared
 * handler, and message.what tells their results apart. A second handler, timerHandler, drives a
 * resend countdown on the button. The number typed when the SMS was requested is kept in
 * targetPhone, and the bind step only proceeds if the field still holds that number.
 */
package com.dalnorel.userview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.BaseLoadingActivity;
import com.dalnorel.model.StatusMessage;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.StringUtil;
import com.dalnorel.util.UIHelper;

public class UpdateBindPhoneActivity extends BaseLoadingActivity {

	private AppContext app;
	private EditText userPhoneEdit,smsCodeEdit;
	/**
	 * message.what values that let the shared handler tell an SMS-send result from a bind result.
	 */
	private final int sendSmsTag=17;
	private final int checkSmsTag=34;
	private Button resetPassButton,bindBut;
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		super.setContentView(R.layout.user_bind_phone);
		app=(AppContext)getApplication();
		initView();
		initHandler();
		initListener();
	}
	
	private void initView(){
		this.userPhoneEdit=(EditText)super.findViewById(R.id.register_phone_edit);
		this.resetPassButton=(Button)super.findViewById(R.id.reset_pass_sms);
		this.bindBut=(Button)super.findViewById(R.id.bind_phone_button);
		this.smsCodeEdit=(EditText)super.findViewById(R.id.reset_pass_sms_edit);
	}

	private void initHandler(){
		this.timerHandler=new Handler(){
			@Override
			public void handleMessage(Message message){
				if(message.arg1==1){
					// arg2 carries the seconds left, as counted by the timer thread.
					UpdateBindPhoneActivity.this.resetPassButton.setText("重新获取("+message.arg2+")秒");
					UpdateBindPhoneActivity.this.resetPassButton.setEnabled(false);
				}else if(message.arg1==0){
					UpdateBindPhoneActivity.this.resetPassButton.setText("重新获取");
					UpdateBindPhoneActivity.this.resetPassButton.setEnabled(true);
				}
			}
		};
		this.handler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				UpdateBindPhoneActivity.super.closeLoadingDialog();
				if(msg.what==sendSmsTag){
					if(msg.arg1==1){
						StatusMessage sm=(StatusMessage)msg.obj;
						UIHelper.showToast(UpdateBindPhoneActivity.this, sm.getMessage());
						// Only a sent SMS starts the wait; a refused one can be asked for again.
						if(sm.isStatus()){
							// each resend lengthens the wait by another 60 seconds
							sendNum++;
							// The first successful send waits 60 seconds, the second 120, the
							// third 180.
							daojishi=sendNum*60;
							startTimeHandler();
						}
					}else{
						UIHelper.showToast(UpdateBindPhoneActivity.this, "服务器连接失败");
					}
				}else if(msg.what==checkSmsTag){
					if(msg.arg1==1){
						UIHelper.showToast(UpdateBindPhoneActivity.this, "绑定手机成功");
						// arg1 of 1 means the bind call returned without an exception; this branch
						// then stores targetPhone on the login user held by AppContext and closes
						// the screen.
						app.getLoginUser().setUserPhone(targetPhone);
						UpdateBindPhoneActivity.this.finish();
					}
					else{
						UIHelper.showToast(UpdateBindPhoneActivity.this, "服务器连接失败");
					}
				}
			}
		};
	}
	
	private void initListener(){
		this.resetPassButton.setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				// Captured here so the bind step can compare against the number the code was sent
				// to.
				targetPhone=userPhoneEdit.getText().toString();
				if(!StringUtil.isMobileNumber(targetPhone)){
					UIHelper.showToast(UpdateBindPhoneActivity.this, "请输入正确的手机号码");
				}else{
					UpdateBindPhoneActivity.super.showLoadingDialog();
					new Thread(){
						public void run(){
							Message message=new Message();
							message.what=sendSmsTag;
							try{
								StatusMessage sm=ApiService.bindPhoneSendSms(app, app.getUserId_2(),app.getUserToken(), targetPhone);
								message.arg1=1;
								message.obj=sm;
							}catch(Exception e){
								e.printStackTrace();
								message.arg1=0;
							}finally{
								handler.sendMessage(message);
							}
						}
					}.start();
				}
			}
		});
		this.bindBut.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				final String smsCode=smsCodeEdit.getText().toString();
				if(StringUtil.isEmpty(smsCode)){
					UIHelper.showToast(UpdateBindPhoneActivity.this, "请输入验证码");
				}else{
					String inputPhone=userPhoneEdit.getText().toString();
					// Editing the phone field after requesting a code makes this check fail until
					// a new code is requested for the edited number.
					if(!inputPhone.equals(targetPhone)){
						UIHelper.showToast(UpdateBindPhoneActivity.this, "输入手机号码前后不一致");
					}else{
						UpdateBindPhoneActivity.super.showLoadingDialog();
						new Thread(){
							public void run(){
								Message message=new Message();
								message.what=checkSmsTag;
								try{
									StatusMessage sm=ApiService.bindPhone(app, app.getUserId_2(), app.getUserToken(),targetPhone, smsCode);
									message.arg1=1;
									message.obj=sm;
								}catch(Exception e){
									e.printStackTrace();
									message.arg1=0;
								}finally{
									handler.sendMessage(message);
								}
							}
						}.start();
					}
				}
			}
		});
	}
	
	// ticks the countdown once per second, then re-enables the resend button
	private void startTimeHandler(){
		// Disabled right away, before the first tick a second later.
		resetPassButton.setEnabled(false);
		new Thread(){
			public void run(){
				// daojishi is set on the UI thread before this thread starts and is decremented
				// here; with 60 the ticks post 59 down to 0, and the message after the loop
				// restores the button text and enables it.
				while(UpdateBindPhoneActivity.this.daojishi>0){
					SystemClock.sleep(1000);
					daojishi--;
					Message message=new Message();
					message.arg1=1;
					message.arg2=daojishi;
					timerHandler.sendMessage(message);
				}
				Message message=new Message();
				message.arg1=0;
				timerHandler.sendMessage(message);
			}
		}.start();
	}
	
	public void navBack(View view){
		onBackPressed();
	}
	
	private Handler handler,timerHandler;
	/**
	 * Seconds left in the countdown; the initial 60 is overwritten by sendNum*60 before any
	 * countdown starts.
	 */
	private int daojishi=60;
	private String targetPhone;
	/**
	 * Count of successful SMS sends on this screen, used to lengthen the countdown.
	 */
	private int sendNum=0;
}
