/*
 * Lets the logged-in user change their email. The field is prefilled from the cached login user,
 * and a click sends its text to ApiService on a worker thread. The handler on the UI thread then
 * reports the server's message. The cached user's email is updated only when the returned
 * StatusMessage reports success, so a refused change leaves the local copy as it was.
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
import com.dalnorel.model.User;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.StringUtils;
import com.dalnorel.util.UIHelper;

public class UpdateEmailActivity extends SmallLoadingActivity {

	private AppContext app;
	private EditText userEmailEditText;
	private Button submitUpdateButton;
	
	@Override
	protected void onCreate(Bundle saveInstanceState){
		super.onCreate(saveInstanceState);
		super.setContentView(R.layout.update_user_email);
		
		initView();
		showData();
		initListener();
		// The handler is created after the listener is set, but clicks are only delivered once
		// onCreate has returned, so it exists before any worker posts to it.
		initHandler();
	}
	
	private void initView(){
		this.userEmailEditText=(EditText)super.findViewById(R.id.update_email_edit);
		this.submitUpdateButton=(Button)super.findViewById(R.id.update_submit_but);
	}
	
	private void showData(){
		app=(AppContext)getApplication();
		User loginUser=app.getLoginUser();
		this.userEmailEditText.setText(loginUser.getEmail());
	}
	
	private void initListener(){
		this.submitUpdateButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				final String ncInput=UpdateEmailActivity.this.userEmailEditText.getText().toString();
				if(StringUtils.isEmpty(ncInput)){
					UIHelper.showToast(UpdateEmailActivity.this, "请输入邮箱");
					return;
				}else{
					UpdateEmailActivity.this.showLoadingDialog();
					new Thread(){
						public void run(){
							Message message=new Message();
							try{
								StatusMessage sm=ApiService.updateUserEmail(app, app.getUserId_2(), app.getUserToken(), ncInput);
								message.arg1=1;
								message.obj=sm;
							}catch(Exception e){
								e.printStackTrace();
								message.arg1=0;
							}finally{
								// Posted in finally so the dialog closes whether the call
								// succeeded or threw; arg1 of 0 marks a thrown exception.
								handler.sendMessage(message);
							}
						}
					}.start();
				}
			}
			
		});
	}
	
	private void initHandler(){
		this.handler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				UpdateEmailActivity.this.closeLoadingDialog();
				// arg1 of 1 only means the request completed; the StatusMessage decides whether
				// the change was accepted.
				if(msg.arg1==1){
					StatusMessage sm=(StatusMessage)msg.obj;
					if(sm.isStatus()){
						String ncInput=UpdateEmailActivity.this.userEmailEditText.getText().toString();
						UpdateEmailActivity.this.app.getLoginUser().setEmail(ncInput);
					}
					UIHelper.showToast(UpdateEmailActivity.this, sm.getMessage());
				}else{
					UIHelper.showToast(UpdateEmailActivity.this, "服务器连接失败.");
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
