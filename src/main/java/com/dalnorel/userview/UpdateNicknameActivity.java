/*
 * Lets the logged-in user change the name shown as their nickname. The field is prefilled with the
 * cached user's name, and a click sends the non-empty text to ApiService on a worker thread. The
 * UI-thread handler then shows the server's message. The cached user's name is replaced only when
 * the returned StatusMessage reports success.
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

public class UpdateNicknameActivity extends SmallLoadingActivity {
	
	private AppContext app;
	private EditText ncEditText;
	private Button submitUpdateButton;
	private int targetSex=0;

	@Override
	protected void onCreate(Bundle saveInstanceState){
		super.onCreate(saveInstanceState);
		super.setContentView(R.layout.update_user_nickname);
		
		initView();
		showData();
		initListener();
		initHandler();
	}
	
	private void initView(){
		this.ncEditText=(EditText)super.findViewById(R.id.update_nichen_edit);
		this.submitUpdateButton=(Button)super.findViewById(R.id.update_submit_but);
	}
	
	private void showData(){
		app=(AppContext)getApplication();
		User loginUser=app.getLoginUser();
		this.ncEditText.setText(loginUser.getUserName());
	}
	
	private void initListener(){
		this.submitUpdateButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				// Captured as a final local so the worker thread uses the text as it was at the
				// click.
				final String ncInput=ncEditText.getText().toString();
				if(StringUtils.isEmpty(ncInput)){
					UIHelper.showToast(UpdateNicknameActivity.this, "用户昵称不能为空");
					return;
				}else{
					UpdateNicknameActivity.this.showLoadingDialog();
					new Thread(){
						public void run(){
							Message message=new Message();
							try{
								StatusMessage sm=ApiService.updateUserNickName(app, app.getUserId_2(), app.getUserToken(), ncInput);
								message.arg1=1;
								message.obj=sm;
							}catch(Exception e){
								e.printStackTrace();
								message.arg1=0;
							}finally{
								// Sent from finally so closeLoadingDialog runs for both outcomes;
								// arg1 of 0 means the call threw.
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
				UpdateNicknameActivity.this.closeLoadingDialog();
				if(msg.arg1==1){
					StatusMessage sm=(StatusMessage)msg.obj;
					if(sm.isStatus()){
						// The name is read back from the field when the reply arrives and written
						// to the login user held by AppContext.
						String ncInput=ncEditText.getText().toString();
						UpdateNicknameActivity.this.app.getLoginUser().setUserName(ncInput);
					}
					UIHelper.showToast(UpdateNicknameActivity.this, sm.getMessage());
				}else{
					UIHelper.showToast(UpdateNicknameActivity.this, "服务器连接失败.");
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
