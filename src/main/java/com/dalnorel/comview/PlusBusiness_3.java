/*
 * Collects a business's name, contact person, contact phone, description, category and logo on the
 * last registration screen, then submits them together with the phone, address and coordinates
 * passed in from the previous screen. The activity joins ComRegisterStack when created, so a
 * successful submission can close every registration screen at once. The category comes from a
 * two-step dialog and the logo from UploadImageActivity through onActivityResult; both are kept in
 * fields that the submit check reads. Submission runs on a worker thread and reports back through
 * a Handler built on the main thread, which closes the loading dialog and shows the server's
 * message.
 */
package com.dalnorel.comview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.AppStatus;
import com.dalnorel.app.AppTools;
import com.dalnorel.app.ComRegisterStack;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.SmallLoadingActivity;
import com.dalnorel.dalnorel.UploadImageActivity;
import com.dalnorel.model.StatusMessage;
import com.dalnorel.model.VType;
import com.dalnorel.net.ComApiService;
import com.dalnorel.util.StringUtil;
import com.dalnorel.util.UIHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class PlusBusiness_3 extends SmallLoadingActivity {

	private Button nextStepButton;
	private Button uploadComLogoBut;
	private Button setComTypeBut;

	private AppContext app;
	
	private EditText comNameEdit;
	private EditText comLxrEdit;
	private EditText comLxPhoneEdit;
	private EditText comDescEdit;
	private ImageView showComImageView;

	private Handler handler;
	private AlertDialog.Builder typeListDialog;

	/**
	 * Path of the chosen logo file; it is set only in onActivityResult and is required before
	 * submission.
	 */
	private String targetImagePath;
	/**
	 * Id of the chosen subcategory; it stays null until an item in the second dialog is tapped,
	 * and the submit check relies on that.
	 */
	private String targetTypeString;

	private String userPhone;
	private String userAddress;
	/**
	 * Coordinates forwarded from the previous screen and sent as strings on submit.
	 */
	private double userJD;
	private double userWd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.add_business3);
		// Registering here lets finishAllActivity, after a successful submission, close this
		// screen together with the earlier steps.
		ComRegisterStack.getInstance().addActivity(this);
		app = (AppContext) this.getApplication();

		// initData and initView must come before the listener setup, and initHandler runs here on
		// the main thread so the worker thread's message has a target before any submit can
		// happen.
		initData();
		initView();

		initHandler();
		initDialog();
		initListener();
	}

	private void initData() {
		Intent intent = this.getIntent();
		userPhone = intent.getStringExtra("userPhone");
		userAddress = intent.getStringExtra("userAddress");
		// Each default applies only when its extra is missing, so a screen started without
		// coordinates still submits these values.
		userJD = intent.getDoubleExtra("userJD", 120.415682);
		userWd = intent.getDoubleExtra("userWD", 27.525025);
	}

	private void initView() {
		nextStepButton = (Button) super.findViewById(R.id.next_step_but3);
		uploadComLogoBut = (Button) super.findViewById(R.id.upload_com_logo_but);
		setComTypeBut = (Button) super.findViewById(R.id.set_com_type_but);
		comNameEdit = (EditText) super.findViewById(R.id.register_com_name);
		comLxrEdit = (EditText) super.findViewById(R.id.register_com_lxr);
		comLxPhoneEdit = (EditText) super.findViewById(R.id.register_com_lxfs);
		comDescEdit = (EditText) super.findViewById(R.id.register_com_desc);
		showComImageView = (ImageView) super.findViewById(R.id.show_com_logo_image);
	}

	private void initDialog() {
		// The top-level entries are the types AppTools.getType returns for key "0"; their names
		// label the list and their ids sit at the same index, so a tapped position maps back to an
		// id.
		final ArrayList<VType> typeArrayList = AppTools.getType(
				app.getTypeMap(), "0");
		final int typeSize = typeArrayList.size();
		final String[] typeNameArray = new String[typeSize];
		final String[] typeIdArray = new String[typeSize];
		for (int i = 0; i < typeArrayList.size(); i++) {
			VType type = typeArrayList.get(i);
			typeNameArray[i] = type.getTypeName();
			typeIdArray[i] = type.getTypeId();
		}

		// The builder is kept rather than a dialog, and each show() on it creates a fresh dialog,
		// so the list can be opened any number of times.
		typeListDialog = new AlertDialog.Builder(this)
				.setTitle("选择行业类型")
				.setSingleChoiceItems(typeNameArray, 0,
						new DialogInterface.OnClickListener() {
							// Tapping a top-level type closes the first dialog and builds a second
							// one from the types returned for the tapped id.
							public void onClick(DialogInterface dialog1,
									int position) {
								dialog1.dismiss();
								final ArrayList<VType> subTypeArrayList = AppTools
										.getType(app.getTypeMap(),
												typeIdArray[position]);
								int subTypeSize = subTypeArrayList.size();
								final String[] subTypeNameArray = new String[subTypeSize];
								final String[] subTypeIdArray = new String[subTypeSize];
								for (int i = 0; i < subTypeSize; i++) {
									VType type = subTypeArrayList.get(i);
									subTypeNameArray[i] = type.getTypeName();
									subTypeIdArray[i] = type.getTypeId();
								}
								// Item 0 is only shown as checked and nothing is stored until the
								// user taps, so targetTypeString stays unset if this dialog is
								// dismissed.
								new AlertDialog.Builder(PlusBusiness_3.this)
										.setTitle("选择商户类型")
										.setSingleChoiceItems(
												subTypeNameArray,
												0,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int position) {
														// The id is what gets submitted while the button
														// shows the name; for example, tapping position 2
														// stores subTypeIdArray[2] and labels the button
														// with subTypeNameArray[2].
														targetTypeString = subTypeIdArray[position];
														setComTypeBut
																.setText(subTypeNameArray[position]);
														dialog.dismiss();
													}
												}).show();
							}
						}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
					// The empty listener is enough, because a button on an AlertDialog dismisses
					// the dialog after its listener runs.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}

	private void initListener() {

		nextStepButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String inputName = comNameEdit.getText().toString();
				final String inputLxr = comLxrEdit.getText().toString();
				final String inputLxPhone = comLxPhoneEdit.getText().toString();
				final String inputDesc = comDescEdit.getText().toString();

				// Name, contact person and contact phone are required, while the description may
				// be empty. The checks run in order and stop at the first failure, so each tap
				// shows at most one toast.
				if (StringUtil.isEmpty(inputName)
						|| StringUtil.isEmpty(inputLxr)
						|| StringUtil.isEmpty(inputLxPhone)) {
					UIHelper.showToast(PlusBusiness_3.this, "必要输入不能为空");
					return;
				}

				if (targetTypeString == null
						|| "".equals(targetTypeString)) {
					UIHelper.showToast(PlusBusiness_3.this, "请设置商户类型。");
					return;
				}

				if (targetImagePath == null
						|| "".equals(targetImagePath)) {
					UIHelper.showToast(PlusBusiness_3.this, "请选取商户头像。");
					return;
				}

				// The loading dialog opened here is closed only in the handler, which is why the
				// finally block below always sends a message.
				showLoadingDialog();
				new Thread() {
					public void run() {
						Message message = new Message();
						try {
							// The coordinates become decimal strings by concatenation; for
							// example, 120.415682 + "" gives "120.415682".
							StatusMessage sm = ComApiService.comRegisterUpdate(
									app, userPhone, userAddress,
									userJD + "", userWd + "",
									inputName, inputLxr, inputLxPhone,
									inputDesc, targetTypeString,
									targetImagePath);
							message.obj = sm;
							// arg1 tells the handler which branch to take: 1 means obj holds the
							// server's StatusMessage, and 0 means the call threw and obj is empty.
							message.arg1 = 1;
						} catch (Exception e) {
							e.printStackTrace();
							message.arg1 = 0;
						} finally {
							// The message is sent on success and on failure alike, so the handler
							// can always close the loading dialog.
							handler.sendMessage(message);
						}
					}
				}.start();
			}
		});

		uploadComLogoBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PlusBusiness_3.this,
						UploadImageActivity.class);
				// company logo upload type; the result comes back under the upload_comlogo request code
				intent.putExtra("type", AppStatus.upload_image_com_register);
				PlusBusiness_3.this.startActivityForResult(intent, AppStatus.upload_comlogo_request_code);
			}
		});

		setComTypeBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				typeListDialog.show();
			}
		});
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				// This runs on the main thread because the Handler was created there in onCreate,
				// so UI calls are allowed here.
				closeLoadingDialog();
				if (msg.arg1 == 1) {
					StatusMessage sm = (StatusMessage) msg.obj;
					UIHelper.showToast(PlusBusiness_3.this, sm.getMessage());
					// Only a positive status closes the registration screens; otherwise the form
					// stays filled for another attempt.
					if (sm.isStatus()) {
						ComRegisterStack.getInstance().finishAllActivity();
					}
				} else {
					UIHelper.showToast(PlusBusiness_3.this, "服务器连接失败，请重试");
				}
			};
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks the registration stack to finish the current activity. False is returned for
		// every key, and the superclass handler is never called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ComRegisterStack.getInstance().finishActivity();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must match, so a cancelled result or one with a different code leaves the
		// previous logo in place.
		if (requestCode == AppStatus.upload_comlogo_request_code && resultCode == AppStatus.upload_comlogo_response_code) {
			// The path is stored before the file is opened, so it stays set even if opening fails
			// and no preview appears.
			targetImagePath = data.getStringExtra("filePath");
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(targetImagePath);
				Bitmap bitmap = BitmapFactory.decodeStream(fis);
				showComImageView.setImageBitmap(bitmap);
				showComImageView.setVisibility(View.VISIBLE);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// The stream is closed whether decoding succeeded or the file was missing.
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
