/*
 * Lets the logged-in user edit nickname, age, description and sex, then saves them to the server.
 * onCreate looks up the views and fills them from the login user held by AppContext. It then
 * attaches the listeners and creates the handler. Submitting calls ApiService.updateUserBase on a
 * background thread, which always posts one Message to handler. On the main thread, handler closes
 * the loading dialog and, on success, writes the fields into the cached login user. targetSex is
 * shared by the radio listener, the upload thread and handler.
 */
package com.dalnorel.userview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.SmallLoadingActivity;
import com.dalnorel.model.StatusMessage;
import com.dalnorel.model.User;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.StringUtils;
import com.dalnorel.util.UIHelper;

public class UpdateUserBaseActivity extends SmallLoadingActivity {

	private EditText ncEditText;
	private EditText ageEditText;
	private EditText descText;
	private RadioGroup sexRadioGroup;
	private RadioButton manRadio;
	private RadioButton womanRadio;
	private Button submitUpdateButton;
	
	private AppContext app;
	private Handler handler;
	/**
	 * Sex code: 0 means none chosen, 1 the male radio, 2 the female radio. It is sent as a string,
	 * for example 2 becomes "2".
	 */
	private int targetSex=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.update_user_base);
		initView();
		showData();
		initListener();
		initHandler();
	}

	private void initView(){
		ncEditText=(EditText)super.findViewById(R.id.update_nichen_edit);
		ageEditText=(EditText)super.findViewById(R.id.update_age_edit);
		descText=(EditText)super.findViewById(R.id.update_desc_edit);
		sexRadioGroup=(RadioGroup)super.findViewById(R.id.sex_radio_group);
		manRadio=(RadioButton)super.findViewById(R.id.radio_male);
		womanRadio=(RadioButton)super.findViewById(R.id.radio_female);
		submitUpdateButton=(Button)super.findViewById(R.id.update_submit_but);
	}
	
	/**
	 * A stored sex of "1" or "2" checks the matching radio; any other value clears both and leaves
	 * targetSex at 0, so the user must pick one before submit. This method also sets app, which
	 * the submit thread and handler rely on.
	 */
	private void showData(){
		app=(AppContext)getApplication();
		User loginUser=app.getLoginUser();
		String sexStr=loginUser.getUserSex();
		if(sexStr.equals("1")){
			manRadio.setChecked(true);
			womanRadio.setChecked(false);
			targetSex=1;
		}else if(sexStr.equals("2")){
			manRadio.setChecked(false);
			womanRadio.setChecked(true);
			targetSex=2;
		}else{
			manRadio.setChecked(false);
			womanRadio.setChecked(false);
			targetSex=0;
		}
	
		ncEditText.setText(loginUser.getUserName());
		ageEditText.setText(loginUser.getUserAge());
		descText.setText(loginUser.getContent());
	}
	
	private void initListener(){
		
		sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rg, int id) {
				// Ids other than the two known radios leave targetSex unchanged.
				if(manRadio.getId()==id){
					targetSex=1;
				}else if(womanRadio.getId()==id){
					targetSex=2;
				}
			}
		});
		
		submitUpdateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checks run in order: sex must be chosen, then the nickname must be non-empty;
				// age and description may be empty.
				if(targetSex==0){
					UIHelper.showToast(UpdateUserBaseActivity.this, "请设置性别");
				}else{
					// Captured as final locals so the anonymous thread can use them.
					final String ncInput=ncEditText.getText().toString();
					final String ageInput=ageEditText.getText().toString();
					final String descInput=descText.getText().toString();
					if(StringUtils.isEmpty(ncInput)){
						UIHelper.showToast(UpdateUserBaseActivity.this, "用户昵称不能为空");
					}else{
						showLoadingDialog();
						new Thread(){
							public void run() {
								// arg1 is 1 with the StatusMessage in obj, or 0 on any exception;
								// finally makes sure the handler always runs, so the loading
								// dialog is always closed.
								Message message=new Message();
								try {
									StatusMessage sm=ApiService.updateUserBase(app, app.getUserId_2(), app.getUserToken(),
											ncInput, ageInput, targetSex+"", descInput);
									message.arg1=1;
									message.obj=sm;
								} catch (Exception e) {
									e.printStackTrace();
									message.arg1=0;
								}finally{
									handler.sendMessage(message);
								}
							}
						}.start();
					}
				}
			}
		});		
	}
	
	private void initHandler(){
		handler=new Handler(){
			public void handleMessage(Message msg) {
				closeLoadingDialog();
				if(msg.arg1==1){
					StatusMessage sm=(StatusMessage)msg.obj;
					// On success the cached user is updated by reading the fields again at reply
					// time, not from the values that were sent; the server's message is shown
					// either way.
					if(sm.isStatus()){
						String ncInput=ncEditText.getText().toString();
						String ageInput=ageEditText.getText().toString();
						String descInput=descText.getText().toString();
						app.getLoginUser().setUserName(ncInput);
						app.getLoginUser().setUserAge(ageInput);
						app.getLoginUser().setContent(descInput);
						app.getLoginUser().setUserSex(targetSex+"");
					}
					
					UIHelper.showToast(UpdateUserBaseActivity.this, sm.getMessage());
				}else{
					UIHelper.showToast(UpdateUserBaseActivity.this, "服务器连接失败.");
				}
			}
		};
	}
	
	/**
	 * The back control in the layout simply behaves like the system back key.
	 */
	@Override
	public void navBack(View view) {
		onBackPressed();
	}

}
