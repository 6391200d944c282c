/*
 * Lets a business user log in. The name and password fields are filled from the values saved in
 * AppContext. The login button checks the input and calls ComApiService.comLogin on a background
 * thread, and the result reaches handler on the main thread. On success the business info is saved
 * and a second thread fetches the company icon; loadComLogoHandler then stores that icon, or a
 * bundled logo, closes the loading dialog and finishes the activity. On failure the dialog closes
 * and the error message is shown.
 */
package com.dalnorel.comview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.SmallLoadingActivity;
import com.dalnorel.model.VBusiness;
import com.dalnorel.net.ComApiService;
import com.dalnorel.util.ImageUtil;
import com.dalnorel.util.StringUtil;
import com.dalnorel.util.UIHelper;

import java.io.IOException;

/**
 * 企业用户登录界面
 */
public class ComLoginActivity extends SmallLoadingActivity {

	private EditText comNameInput;
	private EditText passwordInput;
	private Button loginButton;
	private AppContext app;
	private CheckBox remenberPassBox;
	private Button forgetPassBut;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.com_login);
		
		// Order matters: initListener attaches to widgets found by initView, and the threads its
		// clicks start post to the handlers built by initHandler.
		initView();
		initHandler();
		initListener();
	}

	/**
	 * 初始化视图控件
	 */
	private void initView() {
		comNameInput = (EditText) super.findViewById(R.id.username_edit);
		passwordInput = (EditText) super.findViewById(R.id.password_edit);
		loginButton = (Button) super.findViewById(R.id.login_but);
		app = (AppContext) this.getApplication();
		remenberPassBox = (CheckBox) super.findViewById(R.id.com_remenber_pass);
		forgetPassBut = (Button) super.findViewById(R.id.com_forget_password);
		
		comNameInput.setText(app.getComName());
		passwordInput.setText(app.getComPass());
		// Toggling the box only updates the remember flag in AppContext; the password is handed to
		// AppContext later, after comLogin returns without throwing.
		remenberPassBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
				app.setRemberComPass(isCheck);
			}	
		});
	}

	private Handler handler;
	private Handler loadComLogoHandler;
	
	private void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// arg1 1 carries the VBusiness from comLogin, and arg1 0 carries the exception
				// message. On success the loading dialog stays open until the logo thread reports
				// back.
				if(msg.arg1 == 1){
					final VBusiness tempVb = (VBusiness)msg.obj;
					app.saveBusInfo(tempVb);
					// 登录成功后加载企业图标
					new Thread(){
						public void run() {
							Message message = new Message();
							try {
								Bitmap bitMap = ImageUtil.getBitmap(tempVb.getCompanyIconUrl());
								message.arg1 = 1;
								message.obj = bitMap;
							} catch (IOException e) {
								e.printStackTrace();
								message.arg1 = 0;
							}finally{
								// Posted in finally, so a failed icon fetch still reaches
								// loadComLogoHandler, which then uses the bundled logo and
								// finishes the activity.
								loadComLogoHandler.sendMessage(message);
							}
						};
					}.start();
				}else if(msg.arg1 == 0){
					closeLoadingDialog();
					UIHelper.showToast(ComLoginActivity.this, (String)msg.obj);
				}
			}
		};
		loadComLogoHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				closeLoadingDialog();
				if(msg.arg1 == 1){
					app.setComImage((Bitmap)msg.obj);					
				}else{
					Bitmap bitmap = BitmapFactory.decodeResource(ComLoginActivity.this.getResources(), R.drawable.aiweigo_bus_logo);
					app.setComImage(bitmap);
				}
				// Finishing here rather than in handler means the activity closes only after the
				// company image has been set.
				ComLoginActivity.this.finish();
			}
		};
	}
	
	/**
	 * 初始化登录按钮监听器
	 */
	private void initListener() {
		forgetPassBut.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ComLoginActivity.this,ComResetPass1Activity.class);
				startActivity(intent);
			}
		});
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String usernameString = comNameInput.getText().toString();
				final String passwordString = passwordInput.getText().toString();
				// The name is checked first, so with both fields empty only the name prompt is
				// shown.
				if(StringUtil.isEmpty(usernameString)){
					UIHelper.showToast(ComLoginActivity.this, "请输入用户名");
				}else if(StringUtil.isEmpty(passwordString)){
					UIHelper.showToast(ComLoginActivity.this, "请输入密码");	
				}else{
					showLoadingDialog();
					new Thread(){
						@Override
						public void run() {
							Message message = new Message();
							try {
								VBusiness loginCom = ComApiService.comLogin(app, usernameString, passwordString);
								app.setComPass(passwordString);
								message.arg1 = 1;
								message.obj = loginCom;
							} catch (Exception e) {
								e.printStackTrace();
								message.arg1 = 0;
								message.obj = e.getMessage();
							}finally{
								// Posted in finally so that either path reports back; the loading
								// dialog is then closed by handler on failure, or by
								// loadComLogoHandler after a success.
								handler.sendMessage(message);
							}
						}
					}.start();									
				}
			}
		});
	}
	
	/**
	 * 返回上一界面
	 */
	@Override
	public void navBack(View view){
		onBackPressed();
	}
	
}
