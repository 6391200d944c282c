/*
 * Lets the user pick a new avatar image and upload it. The pick button starts UploadImageActivity
 * for a result. onActivityResult stores the returned path in targetFilePath, previews the file and
 * shows the submit button. Submit calls ApiService.updateUserImage on a background thread and
 * posts a Message to handler. On a successful status, handler decodes the same file into
 * AppContext's user image and finishes. targetFilePath is shared by the result callback, the
 * upload thread and handler.
 */
package com.dalnorel.userview;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.AppStatus;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.SmallLoadingActivity;
import com.dalnorel.dalnorel.UploadImageActivity;
import com.dalnorel.model.StatusMessage;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.UIHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UpdateUserImageActivity extends SmallLoadingActivity {
	
	private ImageView shwoUserImage;
	private Button updateImageButton;
	private Button submitImageButton;
	/**
	 * Assigned only in onActivityResult; null until a file path is returned.
	 */
	private String targetFilePath;
	private Handler handler;
	private AppContext app; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.update_user_image);
		initView();
		initHandler();
		initListener();
	}

	private void initView(){
		app=(AppContext)getApplication();
		shwoUserImage=(ImageView)super.findViewById(R.id.show_user_image);
		updateImageButton=(Button)super.findViewById(R.id.update_image_button);
		submitImageButton=(Button)super.findViewById(R.id.update_image_submit);
		// Starts with the cached avatar as the preview.
		shwoUserImage.setImageBitmap(app.getUserImage());
	}

	private void initHandler(){
		handler=new Handler(){
			public void handleMessage(Message msg) {
				closeLoadingDialog();
				// arg1 1 carries the server StatusMessage, and its message is shown whether or not
				// the status succeeded; arg1 0 means the call threw.
				if(msg.arg1==1){
					StatusMessage sm=(StatusMessage)msg.obj;
					UIHelper.showToast(UpdateUserImageActivity.this, sm.getMessage());
					// Only a successful status refreshes the cached image and closes the screen; a
					// failed status leaves the user here to retry.
					if(sm.isStatus()){
						FileInputStream fis=null;
						try {
							// The file is decoded again from disk; if it cannot be opened, the
							// cached image stays as it was but the activity still finishes.
							fis = new FileInputStream(targetFilePath);
							app.setUserImage(BitmapFactory.decodeStream(fis));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							if (fis != null)
								try {
									fis.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
						}
						finish();
					}
				}else{
					UIHelper.showToast(UpdateUserImageActivity.this, "更新图片失败");
				}
			}
		};
	}
	
	
	private void initListener(){
		updateImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(UpdateUserImageActivity.this,UploadImageActivity.class);
				// The "type" extra tells UploadImageActivity the purpose of this upload.
				intent.putExtra("type", AppStatus.upload_image_user_update);
				// The request code must match the check in onActivityResult, or the chosen file is
				// ignored.
				startActivityForResult(intent, AppStatus.change_userlogo_request_code);
			}
		});
		
		submitImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showLoadingDialog();
				new Thread(){
					public void run() {
						// This uses the same message protocol as the handler: arg1 1 with obj set,
						// 0 on exception, always sent.
						Message message=new Message();
						try {
							StatusMessage sm=ApiService.updateUserImage(app, app.getUserId_2(), app.getUserToken(), targetFilePath);
							message.obj=sm;
							message.arg1=1;
						} catch (Exception e) {
							e.printStackTrace();
							message.arg1=0;
						}finally{
							handler.sendMessage(message);
						}
					}
				}.start();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the change_userlogo result code is read for a "filePath" extra. Any other result keeps the previous
		// path and preview.
		if(requestCode==AppStatus.change_userlogo_request_code && resultCode==AppStatus.change_userlogo_response_code){
			submitImageButton.setVisibility(View.VISIBLE);
			// After the path is read, the file is decoded for the preview; a missing file leaves
			// the old preview but keeps the new path.
			targetFilePath=data.getStringExtra("filePath");
			FileInputStream fis=null;
			try {
				fis = new FileInputStream(targetFilePath);
				shwoUserImage.setImageBitmap(BitmapFactory.decodeStream(fis));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fis != null)
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
	}

	@Override
	public void navBack(View view) {
		onBackPressed();
	}

}
