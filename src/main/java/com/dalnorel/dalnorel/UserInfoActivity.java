/*
 * Shows the logged-in user's profile from the application-wide AppContext and lets the user change
 * it. The nickname, email, password and phone rows open separate editing screens. The image row
 * goes through UploadImageActivity and then an upload, and the referrer row opens a dialog that
 * binds a referrer. Each network call runs on a plain background thread that posts exactly one
 * Message to a Handler made on the UI thread: arg1 1 carries a StatusMessage, and arg1 0 marks an
 * exception. onCreate must run initView before showInfo, and showInfo runs again on every resume
 * so edits made on the other screens appear.
 */
package com.dalnorel.dalnorel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.AppStatus;
import com.dalnorel.app.R;
import com.dalnorel.model.StatusMessage;
import com.dalnorel.model.User;
import com.dalnorel.net.ApiService;
import com.dalnorel.userview.UpdateBindPhoneActivity;
import com.dalnorel.userview.UpdateEmailActivity;
import com.dalnorel.userview.UpdateLoginPassActivity;
import com.dalnorel.userview.UpdateNicknameActivity;
import com.dalnorel.util.StringUtil;
import com.dalnorel.util.StringUtils;
import com.dalnorel.util.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UserInfoActivity extends SmallLoadingActivity {

	private Button loginOutButton;
	private ImageView shwoUserImage;
	private RelativeLayout updateImageButton;
	private AppContext app;
	private TextView userIdText;
	private TextView emailText,nickNameText,tuiJianRenText;
	private TextView phoneText;
	private ImageView userPhoneImage;
	private RelativeLayout emailLayout,tuiJianRenLayout,nickNameLayout,phoneLayout,changePassLayout;
	private Handler handler;
	/**
	 * Path of the image picked in onActivityResult. While it is null, showInfo loads the avatar
	 * from the user's URL. Once it is set, that load is skipped so a resume does not replace the
	 * local preview, and the upload thread and the upload handler both read the file from this
	 * path.
	 */
	private String targetFilePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.user_info);
		// initView assigns app and all the views that showInfo reads, so it must come first.
		this.initView();
		this.showInfo();
		this.initHandler();
		this.initListener();
		initBindDialog();
	}
	
	/**
	 * Builds the referrer dialog once and the Handler that receives the result of userBind. The
	 * dialog is only shown later, from the referrer row's click listener in initView.
	 */
	private void initBindDialog(){
		bindHandler=new Handler(){
			
			public void handleMessage(android.os.Message msg) {
				
				// p_dialog is always assigned by userBind before its thread starts, and this
				// handler only receives that thread's message.
				p_dialog.dismiss();
				if(msg.arg1==1){
					
					StatusMessage sm=(StatusMessage) msg.obj;
					if(sm.isStatus()){
						app.getLoginUser().setHasTuiJianRen(true);
						// This blocks the dialog from reopening. showInfo keeps the flag set even
						// while getShareTjrName is still empty.
						isSettedTuiJianRen=true;
						UIHelper.showToast(UserInfoActivity.this, "设置成功");
					}else{
						UIHelper.showToast(UserInfoActivity.this, sm.getMessage());
					}
					
				}else{
					UIHelper.showToast(UserInfoActivity.this, "网络连接失败，请重试..");
				}
			}};
		View DialogView=LayoutInflater.from(this).inflate(R.layout.bind_tuijian_fenhong_dialog, null);
		final EditText usernameEdit=(EditText) DialogView.findViewById(R.id.user_name_edit);
		bindUserDialog=new AlertDialog.Builder(UserInfoActivity.this).setTitle("请输入推荐人编号/手机号码")
		.setView(DialogView)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String username=usernameEdit.getText().toString();
				// An empty entry only shows a toast. The AlertDialog positive button still closes
				// the dialog, so the user must tap the row again.
				if(StringUtil.isEmpty(username)){
					UIHelper.showToast(UserInfoActivity.this, "请输入推荐人编号/手机号码");
				}else{
				userBind(username);
				}
				
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				bindUserDialog.dismiss();
			}
		}).create();
	}
	
	/**
	 * Shows a blocking progress dialog, then calls the bind API off the UI thread. Whatever
	 * happens, the finally block posts one Message to bindHandler, which dismisses the dialog and
	 * reports the result.
	 */
	private void  userBind(final String username){
		p_dialog = ProgressDialog.show(UserInfoActivity.this, "请等待", "正在设置...", true);
		new Thread(){
			public void run() {
				Message message=new Message();
				try{
				StatusMessage sm=ApiService.bindTuiJianShareUser(app, app.getUserId_2(), app.getUserToken(), username);
				message.obj=sm;
				message.arg1=1;
				}catch(Exception e){
					e.printStackTrace();
					message.arg1=0;
				}finally{
					bindHandler.sendMessage(message);
				}
			};
		}.start();
	}
	
	private ProgressDialog p_dialog;
	private Handler bindHandler;
	private AlertDialog bindUserDialog;
	/**
	 * Once true, the referrer row stops opening the dialog. It becomes true when showInfo finds a
	 * referrer name or when a bind succeeds, and nothing here resets it to false.
	 */
	private boolean isSettedTuiJianRen=false;
	
	@Override
	protected void onResume() {
		super.onResume();
		this.showInfo();
	}
	
	/**
	 * Copies the current login user's fields into the views. It runs from onCreate and on every
	 * onResume, so changes saved on the editing screens show up when the user returns.
	 */
	private void showInfo(){
		if(targetFilePath==null){
			ImageLoader.getInstance().displayImage(this.app.getLoginUser().getUserImageUrl(), shwoUserImage,this.app.getOptions2());
		}
		User loginUser=this.app.getLoginUser();
		this.userIdText.setText(loginUser.getLoginSernum());
		this.nickNameText.setText(loginUser.getUserName());
		this.emailText.setText(loginUser.getEmail());
		// An empty referrer name means none is set, unless one was set on this screen, and the
		// row then offers to set one.
		if(StringUtils.isEmpty(loginUser.getShareTjrName())){
			if(!isSettedTuiJianRen){
				tuiJianRenText.setText("设置推荐人");
			}
		}else{
			isSettedTuiJianRen=true;
			tuiJianRenText.setText(loginUser.getShareTjrName());
		}
		
		this.phoneText.setText(loginUser.getUserPhone());
		// A phone number of length 0 means no phone is bound, and the row opens the bind screen.
		// Otherwise the row's listener is removed, the arrow image is hidden and the number is
		// moved to the right edge.
		if(loginUser.getUserPhone().length()<1){
			phoneLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(UserInfoActivity.this,UpdateBindPhoneActivity.class);
					UserInfoActivity.this.startActivity(intent);
				}
			});
		}else{
			phoneLayout.setOnClickListener(null);
			userPhoneImage.setVisibility(View.GONE);
			// Copies the text view's current size params and adds only right alignment, so the
			// number takes the place of the hidden arrow.
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(phoneText.getLayoutParams());
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			this.phoneText.setLayoutParams(lp);
		}
	}

	private void initView(){
		app=(AppContext) getApplication();
		
		tuiJianRenText=(TextView) super.findViewById(R.id.user_info_user_tuijian);
		loginOutButton=(Button) super.findViewById(R.id.user_logout_but);
		shwoUserImage=(ImageView) super.findViewById(R.id.user_info_user_image);
		updateImageButton=(RelativeLayout) super.findViewById(R.id.user_info_image_layout);
		userIdText=(TextView) super.findViewById(R.id.user_info_user_id);
		nickNameText=(TextView) super.findViewById(R.id.user_info_nick_name);
		emailText=(TextView) super.findViewById(R.id.user_info_email);
		phoneText=(TextView) super.findViewById(R.id.user_info_bind_phone);
		userPhoneImage=(ImageView) super.findViewById(R.id.user_info_right_4);
		this.nickNameLayout=(RelativeLayout) super.findViewById(R.id.user_info_nick_name_layout);
		this.emailLayout=(RelativeLayout) super.findViewById(R.id.user_info_email_layout);
		this.phoneLayout=(RelativeLayout) super.findViewById(R.id.user_info_bind_phone_layout);
		this.changePassLayout=(RelativeLayout) super.findViewById(R.id.user_info_change_pass);
		this.tuiJianRenLayout=(RelativeLayout) super.findViewById(R.id.user_info_tuijianren_layout);
		
		tuiJianRenLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only opens the bind dialog while no referrer is known; after that, a tap does
				// nothing.
				if(!isSettedTuiJianRen){
					bindUserDialog.show();
				}
				
			}
		});
		
		nickNameLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(UserInfoActivity.this,UpdateNicknameActivity.class);
				UserInfoActivity.this.startActivity(intent);
			}
		});
		
		emailLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(UserInfoActivity.this,UpdateEmailActivity.class);
				UserInfoActivity.this.startActivity(intent);		
			}
		});
		
		changePassLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(UserInfoActivity.this,UpdateLoginPassActivity.class);
				UserInfoActivity.this.startActivity(intent);		
		
			}
		});
		
	}
	
	/**
	 * Handles the result of the image upload started in onActivityResult. The server's message is
	 * shown either way. On success, the user's image URL is replaced with the StatusMessage
	 * sub-message, the local file is decoded into app's cached user image, and the screen closes.
	 */
	private void initHandler(){
		this.handler=new Handler(){

			@Override
			public void handleMessage(android.os.Message msg) {
				// Pairs with the showLoadingDialog call made in onActivityResult just before the
				// upload thread starts.
				closeLoadingDialog();
				if(msg.arg1==1){
					StatusMessage sm=(StatusMessage) msg.obj;
					UIHelper.showToast(UserInfoActivity.this, sm.getMessage());
					if(sm.isStatus()){
						//for update the User object
						app.getLoginUser().setUserImageUrl(sm.getSubMessage());
						//set current user image
						FileInputStream in1=null;
						try {
							in1 = new FileInputStream(targetFilePath);
							app.setUserImage(BitmapFactory.decodeStream(in1));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}finally{

							try {
								if(in1!=null) in1.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// The screen only closes after a successful upload; on failure it stays
						// open with the local preview still shown.
						UserInfoActivity.this.finish();
					}
				}else{
					UIHelper.showToast(UserInfoActivity.this, "更新图片失败");
				}
				
			}};
	}
	
	private void initListener(){
		loginOutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clears the login in app before the toast and before finish, so the previous
				// screen sees the user as logged out.
				app.userLogout();
				UIHelper.showToast(UserInfoActivity.this, "用户注销成功.");
				UserInfoActivity.this.finish();
			}
		});
		
		updateImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(UserInfoActivity.this,UploadImageActivity.class);
				intent.putExtra("type", AppStatus.upload_image_user_update);
				// This request code is matched in onActivityResult together with the response code
				// that UploadImageActivity returns.
				UserInfoActivity.this.startActivityForResult(intent, AppStatus.change_userlogo_request_code);
			}
		});
	}

	/**
	 * Only the change_userlogo request and result codes are handled. For that pair, data must be
	 * non-null and carry a "filePath" extra.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//get the upload  image file path
		if(requestCode==AppStatus.change_userlogo_request_code && resultCode==AppStatus.change_userlogo_response_code){
			String filePath=data.getStringExtra("filePath");
			// Stored in the field because the upload thread and initHandler read the path later,
			// after this method has returned.
			targetFilePath=filePath;
			FileInputStream in=null;
			try{
				
				in=new FileInputStream(filePath);
				// The picked image is previewed at once, before the upload result is known.
				shwoUserImage.setImageBitmap(BitmapFactory.decodeStream(in));

				// If opening the file throws FileNotFoundException, control skips to the catch
				// before this line, so no loading dialog is shown and no upload starts.
				showLoadingDialog();
				new Thread(){
					
					@Override
					public void run() {
						Message message=new Message();
						try{
							StatusMessage sm=ApiService.updateUserImage(app, app.getUserId_2(), app.getUserToken(), targetFilePath);
							message.obj=sm;
							message.arg1=1;
						}catch(Exception e){
							e.printStackTrace();
							message.arg1=0;
						}finally{
							handler.sendMessage(message);
						}
					}
				}.start();

			}catch(FileNotFoundException e){
				e.printStackTrace();
			}finally{

				try{
					// Only closes the preview stream; the upload thread opens the file again on
					// its own through targetFilePath.
					if(in!=null)in.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		
	}

	@Override
	public void navBack(View view) {
		this.onBackPressed();
	}
	
	
}
