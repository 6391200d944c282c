/*
 * Logs a user in either with a typed username and password or through WeChat authorization. On
 * success it saves the returned User in AppContext, refreshes the cart, and closes. The WeChat
 * button only sends an authorization request; the actual login call runs in onResume, once app
 * holds WeChat user info and its need-login flag is set. Both paths run on background threads that
 * post one Message to the same handler: what is loadBaseInfo or loadBaseInfoWx, and arg1 is 1 with
 * a User or 0 with the exception's message.
 */
package com.dalnorel.dalnorel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.User;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.StringUtil;
import com.dalnorel.util.UIHelper;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class UserLoginActivity extends SmallLoadingActivity {
	
	/**
	 * Message.what tags that let the shared handler tell password logins from WeChat logins.
	 */
	private static final int loadBaseInfo=0x123;
	private static final int loadBaseInfoWx=0x12345;
	private Button registerButton;
	private Button loginButton;
	private Button wxLoginButton;
	private TextView usernameEdit;
	private TextView passEdit;
	private Button resetPassButton;
	private CheckBox remberPassBox;
	
	private AppContext app;
	private Handler handler,handler2;
	private static final int loadUserImage=0x223;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.user_login);
		this.app=(AppContext) getApplication();
		this.initView();
		this.initListener();
		this.initHandler();
	}
	
	private void initView(){
		this.registerButton=(Button) super.findViewById(R.id.register_but);
		this.loginButton=(Button) super.findViewById(R.id.login_but);
		this.wxLoginButton=(Button) super.findViewById(R.id.wx_login_button);
		this.usernameEdit=(TextView) super.findViewById(R.id.username_edit);
		this.passEdit=(TextView) super.findViewById(R.id.password_edit);
		this.resetPassButton=(Button) super.findViewById(R.id.reset_pass_button);
		
		// Pre-fills the fields with the name and password that app has stored.
		this.usernameEdit.setText(this.app.getUserName());
		this.passEdit.setText(this.app.getUserPass());
		
		this.remberPassBox=(CheckBox) super.findViewById(R.id.remeber_pass_box);
		this.remberPassBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
				// Only stores the remember-password choice in app; this screen does not read it
				// back.
				app.setRemberUserPass(isCheck);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume. The handler clears the need-login flag when a loadBaseInfoWx
		// reply arrives, so each WeChat login attempt runs once, not on every return to this
		// screen.
		if(app.getWxUserInfo()!=null && app.isNeedWxlogin()){
			super.changeShowText("正在登录...");
			super.showLoadingDialog();
			new Thread(){
				Message message=new Message();
				@Override
				public void run() {
					try{
						User user=ApiService.userWxLogin(app, app.getWxUserInfo());
						message.arg1=1;
						message.obj=user;
					}catch(Exception e){
						e.printStackTrace();
						message.arg1=0;
						message.obj=e.getMessage();
					}finally{
						message.what=loadBaseInfoWx;
						handler.sendMessage(message);
					}
				}
			}.start();
		
		}
	}
	
	private void initListener(){
		this.registerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(UserLoginActivity.this,UserRegisterActivity.class);
				UserLoginActivity.this.startActivity(intent);
			}
		});
		
		wxLoginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				UIHelper.showToast(UserLoginActivity.this, "正在打开微信...");
					//send request to wechat api 
					SendAuth.Req req=new SendAuth.Req();
					// Asks WeChat for user-info scope; the state string is sent back by WeChat
					// with the result.
					req.scope="snsapi_userinfo";
					req.state="wechatsdkhongkaapp";
					app.getiWxApi().sendReq(req);
				
			}
		});
		
		this.loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				final String inputName=UserLoginActivity.this.usernameEdit.getText().toString();
				final String inputPass=UserLoginActivity.this.passEdit.getText().toString();
				// Both fields must be non-empty; otherwise only a toast is shown and no request is
				// sent.
				if(!StringUtil.isEmpty(inputName) && !StringUtil.isEmpty(inputPass)){
					
					//start login
					
					UserLoginActivity.super.changeShowText("正在登录...");
					UserLoginActivity.super.showLoadingDialog();
					new Thread(){
						Message message=new Message();
						@Override
						public void run() {
							try{
								User user=ApiService.userLogin(app, inputName,inputPass);
								// The password is stored only after userLogin returns without
								// throwing.
								app.setUserPass(inputPass);
								message.arg1=1;
								message.obj=user;
							}catch(Exception e){
								e.printStackTrace();
								message.arg1=0;
								message.obj=e.getMessage();
							}finally{
								message.what=loadBaseInfo;
								// Set in finally so the handler can route the reply even when the
								// login threw.
								handler.sendMessage(message);
							}
						}
					}.start();
					
				}else{
					UIHelper.showToast(UserLoginActivity.this, "请输入用户名/密码");
				}
			}
		});
		
		this.resetPassButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(UserLoginActivity.this,ResetPass1Activity.class);
				UserLoginActivity.this.startActivity(intent);
			}
		});
		
	}
	
	private void initHandler(){
		this.handler=new Handler(){

			
			@Override
			public void handleMessage(android.os.Message msg) {
				// Ignores any other what value; both login types share the rest of the branch.
				if(msg.what==loadBaseInfo || msg.what==loadBaseInfoWx){
					if(msg.what==loadBaseInfoWx){
						UserLoginActivity.this.app.setNeedWxlogin(false);
					}
					if(msg.arg1==1){
						User user=(User) msg.obj;
						// Saving the user in app before finish lets the screens behind this one
						// read the logged-in state.
						UserLoginActivity.this.app.saveUserInfo(user);
						MainActivity.setCartMessage();
						UserLoginActivity.this.finish();
					}else if(msg.arg1==0){
						// This toast shows for WeChat failures only, and the exception text
						// follows it.
						if(msg.what==loadBaseInfoWx){
							UIHelper.showToast(UserLoginActivity.this, "微信基本信息加载失败");
						}
						// Only the failure path closes the loading dialog and leaves the screen
						// open for another try.
						UserLoginActivity.super.closeLoadingDialog();
						UIHelper.showToast(UserLoginActivity.this, (String)msg.obj);
					}
				}
			}
			
		};
	}
	
	
	@Override
	public void navBack(View view) {
		this.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only passes the result on to the superclass; this screen handles no request codes of its
		// own.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	

}
