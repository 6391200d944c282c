/*
 * Lets the user rate and write a comment for the target named by the comName extra, tied to the
 * comId and orderId extras. initData must run before initView, because initView puts the name into
 * the title. Submitting sends the text, rating and visibility choice through
 * ApiService.userComment on a worker thread. The handler then shows a success dialog that closes
 * the screen, the server's own message, or a connection-failure toast. The back button asks for
 * confirmation before leaving.
 */
package com.dalnorel.dalnorel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.StatusMessage;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.StringUtils;
import com.dalnorel.util.UIHelper;

public class UserComment extends SmallLoadingActivity{
	private TextView comNameView;
	private Button backButton;
	private RadioGroup openRadioGroup;
	private RadioButton openRadio;
	private RadioButton closeRadio;
	private RatingBar commentGrade;
	private EditText commentContent;
	private Button submitButton;
	
	private String comNameString;
	private String comIdString;
	private String orderId;
	private Handler handler;
	/**
	 * Visibility choice, kept in step with the radio group. true is sent as "0" and false as "1".
	 */
	private boolean isOpen = true;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.com_comment);
		initData();
		initView();
		initListener();
		// initHandler can run after initListener because handler is first used only when a submit
		// worker finishes.
		initHandler();
		
	}
	private void initData(){
		Intent intent = getIntent();
		comNameString = intent.getStringExtra("comName");
		comIdString = intent.getStringExtra("comId");
		orderId= intent.getStringExtra("orderId");
	}
	
	private void initView(){
		comNameView = (TextView)super.findViewById(R.id.comment_target_name);
		comNameView.setText(comNameString);
		backButton = (Button)super.findViewById(R.id.back_button);
		
		openRadioGroup = (RadioGroup)super.findViewById(R.id.open_radio_group);
		openRadio = (RadioButton)super.findViewById(R.id.radio_open);
		closeRadio = (RadioButton)super.findViewById(R.id.radio_close);
		commentGrade = (RatingBar)super.findViewById(R.id.comment_grade_rating);
		commentContent = (EditText)super.findViewById(R.id.comment_content);
		submitButton = (Button)super.findViewById(R.id.comment_submit_but);
	}
	
	private void initListener(){
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Leaving discards the comment, so the back button asks first. The positive button
				// finishes the screen, and the negative one only closes the dialog.
				AlertDialog.Builder goCommentDialog = new AlertDialog.Builder(UserComment.this);
		        goCommentDialog.setMessage("确定要取消评论吗？");
		        goCommentDialog.setTitle("提示");
		        goCommentDialog.setPositiveButton("取消评论",
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int arg1) {
		                        dialog.dismiss();
		                        UserComment.this.finish();
		                    }
		                });
		        goCommentDialog.setNegativeButton("继续评论",
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int arg1) {
		                        dialog.dismiss();
		                    }
		                });
		        goCommentDialog.show();		
			}		
		});
		
		commentGrade.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				
			}
		});
		
		openRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			public void onCheckedChanged(RadioGroup rg, int id) {
				// Each radio button's id is matched against the checked id; any other id leaves
				// isOpen unchanged.
				if(openRadio.getId() == id){
					isOpen = true;
				}else if(closeRadio.getId() == id){
					isOpen = false;
				}
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0){
				final String content = commentContent.getText().toString();
				// Empty content is rejected with a toast before any request is made.
				if(StringUtils.isEmpty(content)){
					UIHelper.showToast(UserComment.this, "请输入评论内容..");
				}else{
					showLoadingDialog();
					new Thread(){
						public void run(){
							AppContext app = (AppContext)UserComment.this.getApplication();
							Message message = new Message();
							try {
								// The float rating is sent as text: 3.5 stars gives "3.5" and 4
								// stars gives "4.0". The user id and token come from the
								// application's AppContext.
								StatusMessage sm = ApiService.userComment(app, app.getUserId_2(), app.getUserToken(), content, comIdString,orderId,isOpen?"0":"1",commentGrade.getRating() + "");
								message.obj = sm;
								message.arg1 = 1;
							} catch (Exception e) {
								e.printStackTrace();
								message.arg1 = 0;
							}finally{
								// One message is posted per submit. arg1 1 carries the
								// StatusMessage in obj, and 0 means an exception was thrown.
								handler.sendMessage(message);
							}
						}
					}.start();
				}
			}
		});
	}
	
	private void initHandler(){
		handler = new Handler(){
			public void handleMessage(Message msg){
				UserComment.this.closeLoadingDialog();
				if(msg.arg1 == 1){
					StatusMessage sm = (StatusMessage)msg.obj;
					// A request that reached the server can still be refused. In that case the
					// server's message is shown and the screen stays open for another try.
					if(sm.isStatus()){
						new AlertDialog.Builder(UserComment.this)
						.setTitle("提交成功")
						.setMessage("评论提交成功！")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
								UserComment.this.finish();
							}
						}).show();
					}else{
						UIHelper.showToast(UserComment.this, sm.getMessage());
					}
				}else{
					UIHelper.showToast(UserComment.this, "服务器连接失败..");
				}
			}
		};
	}
	
	/**
	 * Its public signature with a View parameter lets a layout's onClick attribute call it. Unlike
	 * the back button listener, it goes back without a confirmation dialog.
	 */
	public void navBack(View view){
		this.onBackPressed();
	}
}
