/*
 * Finishes the password reset for the phone passed in the "userPhone" extra by
 * ComResetPass1Activity. It checks the new password and its confirmation, then sends them through
 * ComApiService.resetComPassFinal on a worker thread. The handler closes the loading dialog and
 * shows the server message, or a connection error when arg1 is 0. It finishes only when the
 * returned status is true.
 */
package com.dalnorel.comview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class ComResetPass2Activity extends BaseLoadingActivity {
	private EditText passEdit;
	private EditText passConfirmEdit;
	private Button submitResetPass;
	private String userPhone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.reset_pass2);
		
		userPhone = this.getIntent().getStringExtra("userPhone");
		initView();
		initHandler();
		initListener();
	}

	private void initView(){
		passEdit = (EditText) super.findViewById(R.id.reset_pass_edit);
		passConfirmEdit = (EditText) super.findViewById(R.id.reset_pass_confirm_edit);
		submitResetPass = (Button) super.findViewById(R.id.submit_reset_pass);
	}
	
	private Handler handler;
	
	private void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				closeLoadingDialog();
				if(msg.arg1 == 1){
					StatusMessage sm = (StatusMessage) msg.obj;
					UIHelper.showToast(ComResetPass2Activity.this, sm.getMessage());
					if(sm.isStatus()){
						// On a false status the screen stays open, so the user can correct the
						// input and submit again.
						ComResetPass2Activity.this.finish();
					}
				}else{
					UIHelper.showToast(ComResetPass2Activity.this, "服务器连接失败");
				}
			}
		};
	}
	
	private void initListener(){
		submitResetPass.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				final String pass = passEdit.getText().toString();
				String passConfirm = passConfirmEdit.getText().toString();
				// Length is checked before equality, so a matching five-character pair is still
				// refused, while six or more characters pass on to the match check.
				if(StringUtil.isEmpty(pass) || pass.length() < 6){
					UIHelper.showToast(ComResetPass2Activity.this, "密码长度不能低于6位");
				}else{
					if(!pass.equals(passConfirm)){
						UIHelper.showToast(ComResetPass2Activity.this, "前后密码输入不一致");
					}else{
						showLoadingDialog();
						new Thread(){
							@Override
							public void run() {
								Message message = new Message();
								AppContext app = (AppContext) getApplication();
								try {
									StatusMessage sm = ComApiService.resetComPassFinal(app, userPhone, pass);
									message.arg1 = 1;
									message.obj = sm;
								} catch (Exception e) {
									e.printStackTrace();
									message.arg1 = 0;
								}finally{
									// Posted in finally so the loading dialog closes whether the
									// request returned or threw.
									handler.sendMessage(message);									
								}
							}
						}.start();
					}
				}
			}
		});
	}
}
