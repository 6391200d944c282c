/*
 * Final step of a password reset: takes the phone number passed as the userPhone extra, checks the
 * new password locally, then sends it with resetPassFinal on a worker thread. The reply comes back
 * through handler on the UI thread, which closes the loading dialog, shows the server message, and
 * closes the screen only when the status is true.
 */
package com.dalnorel.dalnorel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.StatusMessage;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.StringUtil;
import com.dalnorel.util.UIHelper;

public class ResetPass2Activity extends BaseLoadingActivity {
	
	private Button submitResetPass;
	private EditText passEdit;
	private EditText passConfirmEdit;
	
	private Handler handler;
	
	private String userPhone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.reset_pass2);
		
		// Set by ResetPass1Activity after the code check passes; sent unchanged with the new
		// password.
		userPhone = getIntent().getStringExtra("userPhone");
		
		this.initView();
		this.initHandler();
		this.initListener();
	}
	
	private void initView(){
		passEdit = (EditText) super.findViewById(R.id.reset_pass_edit);
		passConfirmEdit = (EditText) super.findViewById(R.id.reset_pass_confirm_edit);
		submitResetPass = (Button) super.findViewById(R.id.submit_reset_pass);
	}
	
	private void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				ResetPass2Activity.super.closeLoadingDialog();
				
				// arg1 1 means the call returned a StatusMessage in obj; 0 means it threw.
				if(msg.arg1 == 1){
					StatusMessage sm = (StatusMessage) msg.obj;
					UIHelper.showToast(ResetPass2Activity.this, sm.getMessage());
					if(sm.isStatus()){
						ResetPass2Activity.this.finish();
					}
				}else{
					UIHelper.showToast(ResetPass2Activity.this, "服务器连接失败");
				}
			}
		};
	}
	
	private void initListener(){
		
		submitResetPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String pass = passEdit.getText().toString();
				final String passConfirm = passConfirmEdit.getText().toString();
				
				// Length counts characters: "12345" is refused and "123456" passes; the empty
				// check runs first.
				if(StringUtil.isEmpty(pass) || pass.length()<6){
					UIHelper.showToast(ResetPass2Activity.this, "密码长度不能低于6位");
					return;
				}
				if(!pass.equals(passConfirm)){
					UIHelper.showToast(ResetPass2Activity.this, "前后密码输入不一致");
					return;
				}
				
				ResetPass2Activity.super.showLoadingDialog();
				
				new Thread(){
					@Override
					public void run() {
						Message message = new Message();
						
						// Resolves to the activity's getApplication, since Thread has no such
						// method.
						AppContext app = (AppContext)getApplication();
						
						try{
							StatusMessage sm = ApiService.resetPassFinal(app, userPhone, pass);
							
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
		
	public void navBack(View v){
		this.onBackPressed();
	}

}
