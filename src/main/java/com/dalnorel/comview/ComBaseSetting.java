/*
 * Lets a logged-in business edit its profile: name, contact, phone, description, industry type,
 * service city, map location and logo. onCreate binds the views, builds the city and type pickers,
 * wires the click handlers, creates the main-thread handler and fills the form from the cached
 * VBusiness held by AppContext. The pickers and the two child screens only record choices in the
 * target fields and raise the matching isSet flag. Submit runs on a worker thread, takes each
 * unchanged value from the cached record and each flagged one from the target fields, and posts an
 * arg1 code back to the handler, which closes the loading dialog and shows the outcome.
 */
package com.dalnorel.comview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.AppStatus;
import com.dalnorel.app.AppTools;
import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.app.R;
import com.dalnorel.dalnorel.SmallLoadingActivity;
import com.dalnorel.dalnorel.UploadImageActivity;
import com.dalnorel.model.City;
import com.dalnorel.model.StatusMessage;
import com.dalnorel.model.VBusiness;
import com.dalnorel.model.VType;
import com.dalnorel.net.ComApiService;
import com.dalnorel.ui.CircleImageView;
import com.dalnorel.util.StringUtil;
import com.dalnorel.util.UIHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ComBaseSetting extends SmallLoadingActivity {
	// 设置布局按钮
	private RelativeLayout typeButtonView;
	private RelativeLayout logoButtonView;
	private RelativeLayout cityButtonView;
	private RelativeLayout locationButtonView;
	
	// 设置当前选择的内容
	private TextView typeNameView;
	private TextView cityNameView;
	private TextView locationNameView;

	private EditText comNameView;
	private EditText comLxrView;
	private EditText comDescView;
	private EditText comLxPhoneView;

	private CircleImageView comImageView;
	private Button submitUpdateButton;
	private Button comLogoutButton;

	/**
	 * Each flag says its matching target field holds a user choice; until it is set, submit falls
	 * back to the cached business record for that value.
	 */
	private boolean isSetType;
	private boolean isSetCity;
	private boolean isSetLocation;
	private boolean isSetLogo;

	private Handler handler;
	// 上传到服务器使用的数据
	private String targetTypeString;
	private String targetAddress;
	private String targetJd;
	private String targetWd;
	private String targetCityIds;
	private String targetCityNames;
	private String targetImagePath;

	private AppContext app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.com_base_info);

		app = (AppContext) this.getApplication();

		// initView must run first, since the dialogs and listeners set text on, and attach to, the
		// views it looks up.
		initView();
		initDialog();
		initListener();
		// The handler is created here on the main thread, so its handleMessage runs on the UI
		// thread and may touch views even though submit posts from a worker thread.
		initHandler();
		showData();

	}

	private void initView() {
		typeButtonView = (RelativeLayout) super.findViewById(R.id.com_type_rbut);
		logoButtonView = (RelativeLayout) super.findViewById(R.id.com_logo_rbut);
		cityButtonView = (RelativeLayout) super.findViewById(R.id.com_city_rbut);
		locationButtonView = (RelativeLayout) super.findViewById(R.id.com_location_rbut);
		
		typeNameView = (TextView) super.findViewById(R.id.com_type_text);
		cityNameView = (TextView) super.findViewById(R.id.com_city_text);
		locationNameView = (TextView) super.findViewById(R.id.com_location_text);

		comNameView = (EditText) super.findViewById(R.id.base_info_com_name);
		comLxrView = (EditText) super.findViewById(R.id.base_info_com_lxr);
		comLxPhoneView = (EditText) super.findViewById(R.id.base_info_com_phone);
		comDescView = (EditText) super.findViewById(R.id.base_info_com_desc);

		comImageView = (CircleImageView) super.findViewById(R.id.com_logo_view);
		submitUpdateButton = (Button) super.findViewById(R.id.submit_update_com);
		comLogoutButton = (Button) super.findViewById(R.id.com_logout);
	}

	private void initListener() {
		typeButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				typeListDialog.show();
			}
		});
		cityButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cityListDialog.show();
			}
		});
		logoButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ComBaseSetting.this, UploadImageActivity.class);
				intent.putExtra("type", AppStatus.upload_image_com_update);
				// The result comes back through onActivityResult, which acts only when the child
				// replies with change_comlogo_response_code and a "filePath" extra.
				startActivityForResult(intent, AppStatus.change_comlogo_request_code);
			}
		});
		locationButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ComBaseSetting.this, ComLocationUpdate.class);
				startActivityForResult(intent, AppStatus.update_com_location_request_code);
			}
		});

		comLogoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout clears the login state through AppContext and closes this screen; no
				// request is made from here.
				app.comLoginout();
				ComBaseSetting.this.finish();
				UIHelper.showToast(ComBaseSetting.this, "商家注销成功");
			}
		});

		submitUpdateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String comNameInput = comNameView.getText().toString();
				final String lxNameInput = comLxrView.getText().toString();
				final String lxPhoneInput = comLxPhoneView.getText().toString();
				final String comDescInput = comDescView.getText().toString();

				// The description may be empty, but the other three fields are required; a blank
				// one stops the submit before any loading dialog or thread starts.
				if (StringUtil.isEmpty(comNameInput) || StringUtil.isEmpty(lxNameInput) || StringUtil.isEmpty(lxPhoneInput)) {
					UIHelper.showToast(ComBaseSetting.this, "基本资料不能为空");
				} else {
					ComBaseSetting.this.showLoadingDialog();
					// The network call runs off the UI thread, and every path below sends exactly
					// one handler message, which is what closes the loading dialog.
					new Thread() {
						@Override
						public void run() {
							Message message = new Message();
							VBusiness tempVb = app.getLoginCom();
							// With no cached business the login is gone, so this case is reported
							// with the same -2 code as a server-side timeout.
							if (tempVb == null) {
								message.arg1 = -2;
								handler.sendMessage(message);
								return;
							}
							// For example, with no new type chosen, isSetType is false and the id
							// already stored on the cached record is sent again.
							String typeId = isSetType ? targetTypeString : tempVb.getTypeId();

							String address;
							String jd, wd;

							if (isSetLocation) {
								address = targetAddress;
								jd = targetJd;
								wd = targetWd;
							} else {
								address = tempVb.getAddress();
								jd = tempVb.getMapPointX();
								wd = tempVb.getMapPointY();
							}

							// With no new logo the path stays empty and the call receives
							// isSetLogo false alongside it.
							String imagePath = "";
							if (isSetLogo) {
								imagePath = targetImagePath;
							}

							String cityIds, cityNames;
							if (isSetCity) {
								cityIds = targetCityIds;
								cityNames = targetCityNames;
							} else {
								cityIds = tempVb.getCitiesIds();
								cityNames = tempVb.getCityName();
							}

							try {
								StatusMessage statusMessage = ComApiService.comInfoUpdate(app, typeId, isSetLogo, imagePath, cityIds, cityNames, jd, wd, address,
										comNameInput, lxNameInput, lxPhoneInput, comDescInput, app.getComId(), app.getComToken());
								// arg1 of 1 means the server answered, whether or not it accepted
								// the update; the StatusMessage carries the verdict and the text
								// to show.
								message.arg1 = 1;
								message.obj = statusMessage;
								// The cached record changes only after the server accepts, so a
								// rejected update leaves showData and later submits working from
								// the old values.
								if (statusMessage.isStatus()) {
									tempVb.setAddress(address);
									tempVb.setTypeId(typeId);
									tempVb.setCitiesIds(cityIds);
									tempVb.setCityName(cityNames);
									tempVb.setMapPointX(jd);
									tempVb.setMapPointY(wd);

									tempVb.setCompanyName(comNameInput);
									tempVb.setLxrname(lxNameInput);
									tempVb.setTel(lxPhoneInput);
									tempVb.setCompanyDesc(comDescInput);

									if (isSetLogo) {
										// The new logo is decoded from the same local file that
										// was uploaded, so the app-wide logo image matches without
										// another download.
										app.setComImage(BitmapFactory.decodeFile(imagePath));
									}

								}

							} catch (LoginTimeOutException e) {
								e.printStackTrace();
								// A login timeout gets its own code so the handler sends the user
								// to the login screen instead of showing an error text.
								message.arg1 = -2;
							} catch (Exception e) {
								e.printStackTrace();
								// Any other failure passes the exception message along as the
								// toast text.
								message.arg1 = 0;
								message.obj = e.getMessage();
							} finally {
								handler.sendMessage(message);
							}
						}
					}.start();
				}
			}
		});
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The loading dialog is closed first for every code: 1 shows the server message,
				// -2 clears the login and opens the login screen, 0 shows the exception text.
				ComBaseSetting.this.closeLoadingDialog();

				if (msg.arg1 == 1) {
					StatusMessage sm = (StatusMessage) msg.obj;
					UIHelper.showToast(ComBaseSetting.this, sm.getMessage());
					sm.isStatus();
				} else if (msg.arg1 == -2) {
					UIHelper.showToast(ComBaseSetting.this, "登录超时，请重新登录..");
					app.comLoginTimeOut();
					Intent intent = new Intent(ComBaseSetting.this, ComLoginActivity.class);
					startActivity(intent);
				} else if (msg.arg1 == 0) {
					UIHelper.showToast(ComBaseSetting.this, (String) msg.obj);
				}
			}
		};
	}

	private void showData() {
		// When not logged in, or with no cached record, the form is left as laid out.
		if (app.isComLogin() && app.getLoginCom() != null) {
			VBusiness tempVb = app.getLoginCom();

			comNameView.setText(tempVb.getCompanyName());
			comLxrView.setText(tempVb.getLxrname());
			comLxPhoneView.setText(tempVb.getTel());
			comDescView.setText(tempVb.getCompanyDesc());

			comImageView.setImageBitmap(app.getComImage());
			// The type name is looked up by the stored id in the app's type map; an id missing
			// from the map shows the unset label.
			VType type = app.getTypeMap().get(tempVb.getTypeId());
			if (type != null) {
				typeNameView.setText(type.getTypeName());
			} else {
				typeNameView.setText("未设置");
			}
			cityNameView.setText(tempVb.getCityName());

			locationNameView.setText(tempVb.getAddress());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// change_comlogo and update_com_location are the request/result code pairs shared with the image upload and
		// location screens.
		if (requestCode == AppStatus.change_comlogo_request_code && resultCode == AppStatus.change_comlogo_response_code) {
			isSetLogo = true;
			// isSetLogo is raised before the file is read, so the path is still sent on the next
			// submit even if the preview cannot be opened.
			targetImagePath = data.getStringExtra("filePath");
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(targetImagePath);
				comImageView.setImageBitmap(BitmapFactory.decodeStream(fis));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		} else if (requestCode == AppStatus.update_com_location_request_code && resultCode == AppStatus.update_com_location_response_code) {
			// The coordinates arrive as the text the location screen displayed, jd for longitude
			// and wd for latitude, and are sent as they are on submit.
			isSetLocation = true;
			targetAddress = data.getStringExtra("address");
			targetJd = data.getStringExtra("jd");
			targetWd = data.getStringExtra("wd");
			locationNameView.setText(targetAddress);
		}
	}

	private ArrayList<String> cityNameArray;
	private ArrayList<String> cityIdArray;

	private AlertDialog.Builder cityListDialog;
	private AlertDialog.Builder typeListDialog;

	/**
	 * The city list follows the key order of the app's city map; ids and names are appended
	 * together, so row which in the dialog maps to the same index in cityIdArray.
	 */
	private void initDialog() {

		cityNameArray = new ArrayList<String>();
		cityIdArray = new ArrayList<String>();

		final HashMap<String, City> cityMap = app.getCityMap();
		Iterator<String> cityIt = cityMap.keySet().iterator();
		while (cityIt.hasNext()) {
			String cityId = cityIt.next();
			City city = cityMap.get(cityId);
			cityIdArray.add(cityId);
			cityNameArray.add(city.getCityName());
		}
		String[] cityStringArray = new String[cityNameArray.size()];
		for (int i = 0; i < cityNameArray.size(); i++) {
			cityStringArray[i] = cityNameArray.get(i);
		}

		// The 0 marks the first city as checked when the dialog opens; tapping a row records the
		// choice at once, with no confirm step.
		cityListDialog = new AlertDialog.Builder(this).setTitle("选择地区").setSingleChoiceItems(cityStringArray, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The helper's result is read as a two-element list, ids at index 0 and names at
				// index 1, which submit later sends as cityIds and cityNames.
				ArrayList<String> arrayList = AppTools.getTargetCityString(cityMap, cityIdArray.get(which));
				targetCityIds = arrayList.get(0);
				targetCityNames = arrayList.get(1);

				cityNameView.setText(targetCityNames);
				isSetCity = true;
				dialog.dismiss();
			}
		}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Type choice has two levels: this first list holds what AppTools.getType returns for "0",
		// and picking an entry calls it again with that entry's id and opens a second list from
		// the result.
		ArrayList<VType> typeArrayList = AppTools.getType(app.getTypeMap(), "0");
		String[] typeNameArray = new String[typeArrayList.size()];
		final String[] typeIdArray = new String[typeNameArray.length];

		for (int i = 0; i < typeArrayList.size(); i++) {
			VType type = typeArrayList.get(i);
			typeNameArray[i] = type.getTypeName();
			typeIdArray[i] = type.getTypeId();
		}
		typeListDialog = new AlertDialog.Builder(this).setTitle("选择行业类型").setSingleChoiceItems(typeNameArray, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only a pick in the second dialog sets targetTypeString and isSetType; leaving it
				// without a pick keeps the earlier type in use.
				dialog.dismiss();
				ArrayList<VType> subTypeArrayList = AppTools.getType(app.getTypeMap(), typeIdArray[which]);
				final String[] subTypeNameArray = new String[subTypeArrayList.size()];
				final String[] subTypeIdArray = new String[subTypeNameArray.length];
				for (int i = 0; i < subTypeArrayList.size(); i++) {
					VType type = subTypeArrayList.get(i);
					subTypeNameArray[i] = type.getTypeName();
					subTypeIdArray[i] = type.getTypeId();
				}

				new AlertDialog.Builder(ComBaseSetting.this).setTitle("选择商户类型").setSingleChoiceItems(subTypeNameArray, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						targetTypeString = subTypeIdArray[which];
						typeNameView.setText(subTypeNameArray[which]);

						dialog.dismiss();
						isSetType = true;
					}
				}).show();
			}
		}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}

	@Override
	public void navBack(View v) {
		this.onBackPressed();
	}

}
