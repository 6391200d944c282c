/*
 * Registers a new user by phone. One button asks the server for an SMS code and another validates
 * the form and submits it; each call runs on its own thread and reports back to one main-thread
 * Handler, which tells them apart by msg.what. When the server confirms an SMS was sent, a
 * countdown thread lowers the remaining seconds once a second. It posts each value to a second
 * Handler that disables the send button and shows the count, then re-enables the button at the
 * end. The remaining seconds and the running flag are shared between threads and guarded by the
 * activity's monitor.
 */
package com.dalnorel.dalnorel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.StatusMessage;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.StringUtil;
import com.dalnorel.util.UIHelper;

public class UserRegisterActivity extends BaseLoadingActivity {
	private EditText phoneEdit;
	private Button sendSmsButton;
	private Button submitButton;
	private EditText passEdit;
	private EditText smsEdit;
	private EditText ncEdit;
	private EditText tjmEdit;
	private Handler timerHandler;
	private Handler handler;
	/**
	 * Values of msg.what that tell the two server replies apart on handler.
	 */
	private final int sendMessageTag = 1;
	private final int submitRegisterTag = 2;
	private AppContext app;

	/**
	 * Seconds left in the current cooldown; both the main thread and the countdown thread write
	 * it, always under the activity's lock.
	 */
	private int daojishi = 60;
	/**
	 * Number of SMS sends the server accepted; it sets the length of the next cooldown.
	 */
	private int sendNum = 0;
	/**
	 * True while a countdown thread is running; stops a second one from starting.
	 */
	private boolean timerRunning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.user_register);
		app = (AppContext)getApplication();
		initView();
		initHandler();
		initListener();
	}

	private void initView() {
		phoneEdit = (EditText) super.findViewById(R.id.register_phone_edit);
		sendSmsButton = (Button) super.findViewById(R.id.register_send_sms);
		submitButton = (Button) super.findViewById(R.id.submit_register);
		passEdit = (EditText) super.findViewById(R.id.register_password_edit);
		smsEdit = (EditText) super.findViewById(R.id.register_check_code_edit);
		ncEdit = (EditText) super.findViewById(R.id.register_nc_edit);
		tjmEdit = (EditText) super.findViewById(R.id.register_tjm_edit);
	}

	private void initHandler() {
		timerHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// arg1 1 is a tick with the seconds left in arg2; arg1 0 ends the countdown.
				if (msg.arg1 == 1) {
					sendSmsButton.setText("重新获取(" + msg.arg2 + ")秒");
					sendSmsButton.setEnabled(false);
				} else if (msg.arg1 == 0) {
					sendSmsButton.setText("重新获取");
					sendSmsButton.setEnabled(true);
				}
			}
		};
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Closed for both reply types, before the result is examined.
				UserRegisterActivity.super.closeLoadingDialog();
				if (msg.what == sendMessageTag) {
					// arg1 1 means the call returned and obj holds the server's StatusMessage;
					// arg1 0 means the call threw.
					if (msg.arg1 == 1) {
						StatusMessage sm = (StatusMessage) msg.obj;
						UIHelper.showToast(UserRegisterActivity.this, sm.getMessage());
						// The cooldown grows with each send: 60 s the first time, 120 s the
						// second, 180 s the third. It starts only when the reply says the SMS was
						// sent; a refused one can be asked for again.
						if (sm.isStatus()) {
							sendNum++;
							synchronized (UserRegisterActivity.this) {
								daojishi = sendNum * 60;
							}
							startTimeHandler();
						}
					} else {
						UIHelper.showToast(UserRegisterActivity.this, "服务器连接错误");
					}
				} else if (msg.what == submitRegisterTag) {
					if (msg.arg1 == 1) {
						StatusMessage sm = (StatusMessage) msg.obj;
						UIHelper.showToast(UserRegisterActivity.this, sm.getMessage());
						// Only a positive status closes the screen; otherwise the user sees the
						// server message and stays to correct the form.
						if (sm.isStatus()) {
							UserRegisterActivity.this.finish();
						}
					} else {
						UIHelper.showToast(UserRegisterActivity.this, "服务器连接错误");
					}
				}
			}
		};
	}

	private void initListener() {
		sendSmsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String inputPhone = phoneEdit.getText().toString();
				// The phone number is checked before any network call; an invalid number only
				// shows a toast.
				if (!StringUtil.isMobileNumber(inputPhone)) {
					UIHelper.showToast(UserRegisterActivity.this, "请输入合法的手机格式");
				} else {
					UserRegisterActivity.super.showLoadingDialog();
					Thread thread = new Thread() {
						@Override
						public void run() {
							Message message = new Message();
							message.what = sendMessageTag;
							try {
								StatusMessage sm = ApiService.sendUserRegisterSms(app, inputPhone);
								message.arg1 = 1;
								message.obj = sm;
							} catch (Exception e) {
								e.printStackTrace();
								message.arg1 = 0;

							} finally {
								// Sent from finally so the loading dialog closes even when the
								// request throws.
								handler.sendMessage(message);
							}
						}
					};
					thread.start();
				}
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String inputPhone = phoneEdit.getText().toString();
				final String inputPass = passEdit.getText().toString();
				final String inputNc = ncEdit.getText().toString();
				final String inputSms = smsEdit.getText().toString();
				final String inputTjm = tjmEdit.getText().toString();
				// Checks run in order and only the first failure is shown. A 5-character password
				// such as 12345 is rejected, and the tjm field is sent even when empty.
				if (!StringUtil.isMobileNumber(inputPhone)) {
					UIHelper.showToast(UserRegisterActivity.this, "请输入合法的手机格式");
				} else if (StringUtil.isEmpty(inputPass) || inputPass.length() < 6) {
					UIHelper.showToast(UserRegisterActivity.this, "密码长度最小为6位");
				} else if (StringUtil.isEmpty(inputNc)) {
					UIHelper.showToast(UserRegisterActivity.this, "请输入昵称");
				} else if (StringUtil.isEmpty(inputSms)) {
					UIHelper.showToast(UserRegisterActivity.this, "请输入验证码");
				} else {
					UserRegisterActivity.super.showLoadingDialog();
					Thread thread = new Thread() {
						@Override
						public void run() {
							Message message = new Message();
							message.what = submitRegisterTag;
							try {
								StatusMessage sm = ApiService.userRegister(app, inputPhone,
										inputPass, inputNc, inputSms, inputTjm);
								message.arg1 = 1;
								message.obj = sm;
							} catch (Exception e) {
								e.printStackTrace();
								message.arg1 = 0;

							} finally {
								handler.sendMessage(message);
							}
						}
					};
					thread.start();
				}
			}
		});
	}

	private void startTimeHandler() {
		synchronized (this) {
			// If a countdown is already running, a new send only resets daojishi, and the running
			// thread continues from the new value.
			if (timerRunning) {
				return;
			}
			timerRunning = true;
		}
		// Starting from 60, each pass sleeps a second, decrements and posts, so the button shows
		// 59 down to 0. The next pass sees 0, clears timerRunning and posts arg1 0 to re-enable
		// the button, about 60 s after the start.
		Thread thread = new Thread() {

			@Override
			public void run() {
				// 根据剩余秒数，每秒更改一次按钮显示状态
				while (true) {
					synchronized (UserRegisterActivity.this) {
						// The check and the flag reset happen together under the lock. A send that
						// raises daojishi therefore either keeps this thread going or finds
						// timerRunning false and starts a new thread.
						if (daojishi <= 0) {
							timerRunning = false;
							break;
						}
					}
					// Sleeps outside the lock so the main thread never waits on it for a whole
					// second.
					SystemClock.sleep(1000);
					Message message = new Message();
					message.arg1 = 1;
					synchronized (UserRegisterActivity.this) {
						daojishi--;
						message.arg2 = daojishi;
					}
					timerHandler.sendMessage(message);
				}
				Message message = new Message();
				message.arg1 = 0;
				timerHandler.sendMessage(message);
			}
		};
		thread.start();
	}

	/**
	 * Acts as the back key by calling onBackPressed.
	 */
	public void navBack(View view) {
		onBackPressed();
	}
}
