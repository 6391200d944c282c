/*
 * Edits one existing address taken from the "address" intent extra and saves it back through
 * AccountServcie. initView prefills the form and region from that Address. The region button opens
 * AddressSelectCityActivity for a result, and onActivityResult replaces the three region names.
 * The default switch writes isDefault through its listener. Saving validates the form, sends the
 * update on a worker thread and reports to handler, which closes the loading dialog, shows a toast
 * and finishes on success.
 */
package com.dalnorel.dalnorel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.model.Address;
import com.dalnorel.net.AccountServcie;
import com.dalnorel.ui.SwitchButton;
import com.dalnorel.util.StringUtil;

public class UserAddressInfoActivity extends SmallLoadingActivity {
	/**
	 * Only messages whose what is 0x1234 take the initial-data branch in handleMessage. The save
	 * worker uses new Message(), whose what is 0, so its result always takes the other branch.
	 */
	private static int initDataId = 0x1234;
	
	private TextView headerName;
	private EditText addressUName;
	private EditText userPhone;
	private EditText extAddress;
	private Button diquButton;
	private EditText zipCode;
	private SwitchButton defaultButton;
	private Button saveAddressButton;
	
	private Address targetArea;
	private Address targetCity;
	/**
	 * The address's stored region, replaced when the region picker returns. They are sent to
	 * updateUserAddress.
	 */
	private String proName = "";
	private String cityName = "";
	private String areaName = "";
	private boolean isDefault = false;
	private boolean isSetCity = false;
	
	private Address address;
	private Handler handler ;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initHandler();
		showLoadingDialog();
		initListener();
	}
	
	private void initView(){
		super.setContentView(R.layout.user_address_info);
		headerName = (TextView)super.findViewById(R.id.nav_header_name);
		headerName.setText("更新收货地址");
		// Requires the caller to put an Address under "address", as the address list screen does.
		// Without it, getExtras() or the cast value is null, and the next line throws.
		address = (Address)super.getIntent().getExtras().get("address");
		// Seeding isDefault from the stored flag keeps that flag unchanged on save if the switch
		// is never touched.
		isDefault = address.isDefault();
		addressUName = (EditText)super.findViewById(R.id.address_info_name);
		userPhone = (EditText)super.findViewById(R.id.address_info_phone);
		extAddress = (EditText)super.findViewById(R.id.address_info_address);
		diquButton = (Button)super.findViewById(R.id.address_info_diqu);
		zipCode = (EditText)super.findViewById(R.id.address_info_zipcode);
		
		addressUName.setText(address.getAddressName());
		userPhone.setText(address.getAddressPhone());
		extAddress.setText(address.getExtAddress());
		diquButton.setText(address.getBaseAddress());
		// The stored region is sent back unless another one is picked.
		proName = address.getProName();
		cityName = address.getCityName();
		areaName = address.getAreaName();
		zipCode.setText(address.getZipCode());
		
		defaultButton = (SwitchButton)super.findViewById(R.id.default_address_switch);
		saveAddressButton = (Button)super.findViewById(R.id.save_address_but);
		// Setting the field directly cannot trigger the change listener, which is only registered
		// later in initListener anyway.
		defaultButton.mSwitchOn = address.isDefault();
	}
	
	private void initHandler(){
		handler = new Handler(){
			public void handleMessage(Message msg){
				UserAddressInfoActivity.super.closeLoadingDialog();
				if(msg.what == initDataId){
					if(msg.arg1 == 1){
						
					}else if(msg.arg1 == 0){
						UserAddressInfoActivity.super.showToast("网络连接失败");
						UserAddressInfoActivity.this.finish();
					}
				}else{
					// arg1 1 means the server accepted the update, and the screen closes.
					// Otherwise a failure toast appears and the form stays open for another try.
					if(msg.arg1 == 1){
						UserAddressInfoActivity.super.showToast("地址更新成功");
						UserAddressInfoActivity.this.finish();
					}else{
						UserAddressInfoActivity.super.showToast("地址更新失败");
					}
				}
			}
		};
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and the picker's result code must match. Any other result leaves
		// the stored region and the button text as they were.
		if(requestCode == AddressSelectCityActivity.selectCityRequestCodeUpdate && resultCode == AddressSelectCityActivity.selectCityResponseCodeUpdate){
			this.proName = data.getStringExtra("pro_name");
			this.cityName = data.getStringExtra("city_name");
			this.areaName = data.getStringExtra("area_name");
			diquButton.setText(proName + cityName + areaName);
			isSetCity = true;
			diquButton.setTextColor(Color.BLACK);
		}	
	}
	
	private void initListener(){
		defaultButton.setOnChangeListener(new SwitchButton.OnChangeListener(){
			public void onChange(SwitchButton sb, boolean state){
				UserAddressInfoActivity.this.isDefault = state;
			}
		});
		
		diquButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(UserAddressInfoActivity.this,AddressSelectCityActivity.class);
				intent.putExtra("select_city_type", AddressSelectCityActivity.selectCityTypeUpdate);
				// onActivityResult checks this request code before taking the picked region.
				startActivityForResult(intent,AddressSelectCityActivity.selectCityRequestCodeUpdate);
			}
		});
		
		saveAddressButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0){
				final String inputUanme = addressUName.getText().toString();
				final String extAddress = UserAddressInfoActivity.this.extAddress.getText().toString();
				final String inputPhone = userPhone.getText().toString();
				final String zipCode = UserAddressInfoActivity.this.zipCode.getText().toString();
				// Name, street detail and phone are required, but the zip code may be empty. The
				// phone must also pass StringUtil.isMobileNumber before any request is sent.
				if(StringUtil.isEmpty(inputUanme) || StringUtil.isEmpty(extAddress) || StringUtil.isEmpty(inputPhone)){
					UserAddressInfoActivity.super.showToast("输入不能为空");
				}else if(!StringUtil.isMobileNumber(inputPhone)){
					UserAddressInfoActivity.super.showToast("手机号码输入错误");
				}else{
					showLoadingDialog();
					// The worker reads the region fields and isDefault when it runs, so it sends
					// whatever is set at that moment. A false return and any exception both become
					// arg1 0, and finally posts one message either way.
					Thread th = new Thread(){
						public void run(){
							Message message = new Message();
							try{
								if(AccountServcie.updateUserAddress(UserAddressInfoActivity.this, inputUanme, extAddress,
										proName, cityName, areaName, inputPhone, zipCode, isDefault, address.getAddressId())){
									message.arg1 = 1;
								}else{
									message.arg1 = 0;
								}
							}catch(Exception e){
								message.arg1 = 0;
							}finally{
								handler.sendMessage(message);
							}
						}
					};
					th.start();
					
				}
			}	
		});
	}
	
	
}
