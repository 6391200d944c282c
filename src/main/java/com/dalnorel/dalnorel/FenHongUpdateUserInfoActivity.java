/*
 * Edits a share user's record: name, phone, zhifubao name and number, bank name, bank user name,
 * bank number and a default flag. initView reads the FenHongUserInfo passed under the intent extra
 * "user_info" and fills the form at once; initData then refetches that record by its share user
 * id, and initHandler copies the server values into the same object and refills the form. The save
 * button checks the input and sends the form through AccountServcie.updateFenHongData on a worker
 * thread, and handler closes the dialog and finishes the activity on success. isDefault follows
 * the switch and is the flag that gets saved.
 */
package com.dalnorel.dalnorel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.FenHongUserInfo;
import com.dalnorel.net.AccountServcie;
import com.dalnorel.net.ApiService;
import com.dalnorel.ui.SwitchButton;
import com.dalnorel.util.StringUtil;

public class FenHongUpdateUserInfoActivity extends SmallLoadingActivity {
	/**
	 * handler answers the save request and initHandler the refetch; each closes the loading dialog
	 * shown before its thread starts.
	 */
	private Handler handler, initHandler;
	private TextView headerName;
	private AppContext app;
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText zhifubaoNameEdit;
	private EditText zhifubaoNumEdit;
	private EditText bankNameEdit;
	private EditText bankUserNameEdit;
	private EditText bankNumEdit;
	private SwitchButton defaultButton;
	private Button saveDataButton;

	/**
	 * Set from the record in setData and from the switch listener, and sent as the default flag on
	 * save.
	 */
	private boolean isDefault = false;
	private FenHongUserInfo fenhongUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		this.initView();
		this.initHandler();
		// Shown before the refetch starts and closed by initHandler once it answers, on success or
		// failure.
		FenHongUpdateUserInfoActivity.this.showLoadingDialog();
		this.initListener();
		this.initData();
	}

	private void initView() {
		super.setContentView(R.layout.fenhong_update_user_info);
		headerName = (TextView) super.findViewById(R.id.nav_header_name);
		headerName.setText("更新资料");
		// The intent must carry a FenHongUserInfo under "user_info"; without it the next line
		// throws NullPointerException. Its share user id keys both the refetch and the save.
		fenhongUserInfo = (FenHongUserInfo) this.getIntent().getSerializableExtra("user_info");
		isDefault = fenhongUserInfo.isDefault();
		nameEdit = (EditText) super.findViewById(R.id.fenhong_info_name);
		phoneEdit = (EditText) super.findViewById(R.id.fenhong_info_phone);
		zhifubaoNameEdit = (EditText) super.findViewById(R.id.fenhong_info_zhifubao_name);
		zhifubaoNumEdit = (EditText) super.findViewById(R.id.fenhong_info_zhifubao_num);
		bankNameEdit = (EditText) super.findViewById(R.id.fenhong_info_bank_name);
		bankUserNameEdit = (EditText) super.findViewById(R.id.fenhong_info_bank_user_name);
		bankNumEdit = (EditText) super.findViewById(R.id.fenhong_info_bank_num);
		defaultButton = (SwitchButton) super.findViewById(R.id.default_fenhong_switch);
		saveDataButton = (Button) super.findViewById(R.id.save_fenhong_but);
		this.setData();
	}

	private void initData() {
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					// setData has already shown the intent values, so if this call fails the form
					// stays usable and the handler only shows a toast.
					FenHongUserInfo userT = ApiService.getFenHongUserInfo(app, app.getUserId_2(), app.getUserToken(),
							fenhongUserInfo.getShareUserId());
					message.obj = userT;
					message.arg1 = 1;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				} finally {
					// Posted from finally, so initHandler runs and closes the dialog even when the
					// call throws.
					FenHongUpdateUserInfoActivity.this.initHandler.sendMessage(message);
				}
			}
		}.start();
	}

	private void setData() {
		nameEdit.setText(fenhongUserInfo.getUserName());
		phoneEdit.setText(fenhongUserInfo.getUserPhone());
		zhifubaoNameEdit.setText(fenhongUserInfo.getZhifubaoName());
		zhifubaoNumEdit.setText(fenhongUserInfo.getZhifubaoPhone());
		bankNameEdit.setText(fenhongUserInfo.getBankName());
		bankUserNameEdit.setText(fenhongUserInfo.getBankUserName());
		bankNumEdit.setText(fenhongUserInfo.getBankNum());
		// mSwitchOn is assigned directly, and isDefault is set next to it so the saved flag
		// matches what the switch shows.
		defaultButton.mSwitchOn = fenhongUserInfo.isDefault();
		isDefault = fenhongUserInfo.isDefault();
	}

	private void initHandler() {
		this.initHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				FenHongUpdateUserInfoActivity.super.closeLoadingDialog();
				if (msg.arg1 == 1) {
					FenHongUserInfo userT = (FenHongUserInfo) msg.obj;
					// Only these eight fields are copied into the intent object; its share user id
					// is kept and later used by the save.
					fenhongUserInfo.setDefault(userT.isDefault());
					fenhongUserInfo.setUserName(userT.getUserName());
					fenhongUserInfo.setUserPhone(userT.getUserPhone());
					fenhongUserInfo.setZhifubaoName(userT.getZhifubaoName());
					fenhongUserInfo.setZhifubaoPhone(userT.getZhifubaoPhone());
					fenhongUserInfo.setBankName(userT.getBankName());
					fenhongUserInfo.setBankUserName(userT.getBankUserName());
					fenhongUserInfo.setBankNum(userT.getBankNum());
					// Refills every field, so anything typed before the refetch answered is
					// overwritten by the server values.
					FenHongUpdateUserInfoActivity.this.setData();
				} else {
					FenHongUpdateUserInfoActivity.super.showToast("资料获取失败");
				}
			}
		};
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				FenHongUpdateUserInfoActivity.super.closeLoadingDialog();
				if (msg.arg1 == 1) {
					FenHongUpdateUserInfoActivity.super.showToast("资料更新成功");
					// The screen closes only after a confirmed update; on failure the form stays
					// open for another try.
					FenHongUpdateUserInfoActivity.this.finish();
				} else {
					FenHongUpdateUserInfoActivity.super.showToast("资料更新失败");
				}
			}
		};
	}

	private void initListener() {
		defaultButton.setOnChangeListener(new SwitchButton.OnChangeListener() {
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				isDefault = state;
			}
		});
		this.saveDataButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final String inputUanme = nameEdit.getText().toString();
				final String inputPhone = phoneEdit.getText().toString();
				final String zhifubaoName = zhifubaoNameEdit.getText().toString();
				final String zhifubaoNum = zhifubaoNumEdit.getText().toString();
				final String bankName = bankNameEdit.getText().toString();
				final String bankUserName = bankUserNameEdit.getText().toString();
				final String bankNum = bankNumEdit.getText().toString();
				// Name and phone are both required, so an empty phone stops here and the next
				// branch only checks the format; a non-empty phone that fails isMobileNumber gets
				// the format toast.
				if (StringUtil.isEmpty(inputUanme) || StringUtil.isEmpty(inputUanme) || StringUtil.isEmpty(inputPhone)) {
					FenHongUpdateUserInfoActivity.super.showToast("会员名称不能为空");
				} else if (!StringUtil.isEmpty(inputPhone) && !StringUtil.isMobileNumber(inputPhone)) {
					FenHongUpdateUserInfoActivity.super.showToast("手机号码输入错误");
				} else {
					FenHongUpdateUserInfoActivity.this.showLoadingDialog();
					new Thread() {
						public void run() {
							Message message = new Message();
							try {
								// The field values are captured as finals on the main thread,
								// while isDefault is read on the worker thread when the call runs.
								// A false return and an exception both lead to arg1 = 0.
								if (AccountServcie.updateFenHongData(FenHongUpdateUserInfoActivity.this, inputUanme,
										inputPhone, zhifubaoName, zhifubaoNum, bankName, bankUserName, bankNum,
										isDefault, fenhongUserInfo.getShareUserId())) {
									message.arg1 = 1;
								} else {
									message.arg1 = 0;
								}
							} catch (Exception e) {
								message.arg1 = 0;
							} finally {
								FenHongUpdateUserInfoActivity.this.handler.sendMessage(message);
							}
						}
					}.start();
				}
			}
		});
	}
}
