/*
 * Shows the profile of the user whose id arrives in the "user_id" extra. onCreate wires the views
 * and creates handler, and only then calls loadData. loadData fetches the User through ApiService
 * on a worker thread and posts it to handler. handleMessage closes the loading dialog, then either
 * fills the name, description, age and picture in showUserInfo or shows a failure toast. The
 * comment button only shows a toast.
 */
package com.dalnorel.dalnorel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.User;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserContentActivity extends SmallLoadingActivity {
	private TextView userNameText;
	private TextView userDescText;
	private TextView userAgeText;
	private ImageView userImageView;
	private Button commentButton;
	
	private String userId;
	
	private AppContext app;
	
	private User targetUser;
	private Handler handler;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.user_content);
		// Read before loadData, which sends this id; if the extra is missing, it is null.
		this.userId= getIntent().getStringExtra("user_id");
		initView();
		initHandler();
		initListener();
		loadData();
	}
	
	private void initView(){
		// app is set here because loadData and showUserInfo both use it, so initView must run
		// before them.
		app = (AppContext)getApplication();
		userNameText = (TextView)super.findViewById(R.id.user_content_name);
		userDescText = (TextView)super.findViewById(R.id.user_content_desc);
		userAgeText = (TextView)super.findViewById(R.id.user_content_age);
		userImageView = (ImageView)super.findViewById(R.id.user_content_image);
		commentButton = (Button)super.findViewById(R.id.user_content_comment_but);
	}
	private void initListener(){
		commentButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				UIHelper.showToast(UserContentActivity.this, "功能暂未开放");
			}
		});
	}
	private void initHandler(){
		handler = new Handler(){
			public void handleMessage(Message msg){
				UserContentActivity.this.closeLoadingDialog();
				if(msg.arg1 == 1){
					// Each successful load replaces targetUser before the views are refreshed from
					// it.
					targetUser = null;
					targetUser = (User)msg.obj;
					showUserInfo();
				}else{
					UIHelper.showToast(UserContentActivity.this, "数据加载失败，请重试..");
				}
			}
		};
	}
	
	private void showUserInfo(){
		this.userNameText.setText(this.targetUser.getUserName());
		this.userDescText.setText(this.targetUser.getContent());
		this.userAgeText.setText(this.targetUser.getUserAge());
		// The Universal Image Loader singleton loads the picture asynchronously with the display
		// options held by AppContext.
		ImageLoader.getInstance().displayImage(targetUser.getUserImageUrl(), userImageView, app.getOptions());
	}
	
	
	private void loadData(){
		showLoadingDialog();
		new Thread(){
			public void run(){
				Message message = new Message();
				try {
					User returnUser = ApiService.getUserContentInfo(app, userId);
					message.obj = returnUser;
					message.arg1 = 1;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				}finally{
					// The finally block posts one message per load: arg1 1 with the User in obj,
					// or 0 after any exception.
					UserContentActivity.this.handler.sendMessage(message);
				}
			}
		}.start();
	}
	public void navBack(View view){
		this.onBackPressed();
	}
}
