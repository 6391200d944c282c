/*
 * Changes the logged-in user's password after checking the form locally: the old and new passwords
 * must be non-empty, and the new one must match its confirmation. Checked input goes to
 * ApiService.updateUserPass on a worker thread. The worker posts one Message to the UI-thread
 * handler, with arg1 1 and a StatusMessage on completion, or arg1 0 if the call threw. On an
 * accepted change the screen finishes, and in every completed case the server's message is shown
 * as a toast.
 */
package com.dalnorel.userview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.SmallLoadingActivity;
import com.dalnorel.model.StatusMessage;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.StringUtils;
import com.dalnorel.util.UIHelper;

public class UpdateLoginPassActivity extends SmallLoadingActivity {
	
	private AppContext app;
	private EditText oldPassEditText,newPassEditText,newPassConfirmEditText;
	private Button submitUpdateButton;
	
	@Override
	protected void onCreate(Bundle saveInstanceState){
		super.onCreate(saveInstanceState);
		super.setContentView(R.layout.update_user_pass);
		
		initView();
		showData();
		initListener();
		initHandler();
	}
	
	private void initView(){
		this.oldPassEditText=(EditText)super.findViewById(R.id.oldpass_edit);
		this.newPassEditText=(EditText)super.findViewById(R.id.newpass_edit);
		this.newPassConfirmEditText=(EditText)super.findViewById(R.id.newpass_corfirm);
		this.submitUpdateButton=(Button)super.findViewById(R.id.update_submit_but);
	}
	
	/**
	 * Only fetches the application context; there is no stored data to prefill for passwords.
	 */
	private void showData(){
		app=(AppContext)getApplication();
	}
	
	private void initListener(){
		this.submitUpdateButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				final String oldPassInput=UpdateLoginPassActivity.this.oldPassEditText.getText().toString();
				final String newPassInput=UpdateLoginPassActivity.this.newPassEditText.getText().toString();
				String newPassConfirm=UpdateLoginPassActivity.this.newPassConfirmEditText.getText().toString();
				// Checks run in order and stop at the first failure, so only one toast is shown
				// per click.
				if(StringUtils.isEmpty(oldPassInput)){
					UIHelper.showToast(UpdateLoginPassActivity.this, "请输入原始密码");
					return;
				}
				if(StringUtils.isEmpty(newPassInput)){
					UIHelper.showToast(UpdateLoginPassActivity.this, "请输入新密码");
					return;
				}
				// An exact match is required, so a confirmation with an extra space fails.
				if(!newPassInput.equals(newPassConfirm)){
					UIHelper.showToast(UpdateLoginPassActivity.this, "两次密码输入不同");
					return;
				}
				UpdateLoginPassActivity.this.showLoadingDialog();
				new Thread(){
					public void run(){
						Message message=new Message();
						try{
							// The passwords are final locals captured on the UI thread, so the
							// worker sends the values as they were at the click.
							StatusMessage sm=ApiService.updateUserPass(app, app.getUserId_2(), app.getUserToken(), oldPassInput, newPassInput);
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
			
		});
	}
	
	private void initHandler(){
		this.handler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				UpdateLoginPassActivity.this.closeLoadingDialog();
				if(msg.arg1==1){
					StatusMessage sm=(StatusMessage)msg.obj;
					// finish only schedules the screen to close, so execution continues to the
					// toast below.
					if(sm.isStatus()){
						UIHelper.showToast(UpdateLoginPassActivity.this, "修改成功");
						UpdateLoginPassActivity.this.finish();
					}
					UIHelper.showToast(UpdateLoginPassActivity.this, sm.getMessage());
				}else{
					UIHelper.showToast(UpdateLoginPassActivity.this, "服务器连接失败.");
				}
			}
		};
	}
	
	private Handler handler;

	@Override
	public void navBack(View view){
		onBackPressed();
	}
	
}
