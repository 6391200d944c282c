/*
 * Collects a new delivery address from a form and saves it by calling
 * AccountServcie.addUserAddress on a background thread. The region comes from
 * AddressSelectCityActivity through onActivityResult, which fills the province, city and area
 * names and sets isSetCity. The save thread always posts one Message to the handler, which closes
 * the loading dialog. On success the handler returns the address to the caller with result code 22
 * and finishes. onCreate builds the views before the listeners that use them, and creates the
 * handler before any save can post to it.
 */
package com.dalnorel.dalnorel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.BoolMessage;
import com.dalnorel.net.AccountServcie;
import com.dalnorel.ui.SwitchButton;
import com.dalnorel.util.StringUtil;

public class SelectAddAddressActivity extends SmallLoadingActivity {

	private Handler handler;
	private TextView headerName;
	private AppContext app;
	
	/**
	 * Region names filled only from the picker's result and empty until then; they are sent with
	 * the save and joined into address_all on success.
	 */
	private String proName = "";
	private String  cityName = "";
	private String  areaName = "";
	/**
	 * Mirrors the switch state; starts false to match the switch's initial mSwitchOn value set in
	 * initView.
	 */
	private boolean isDefault = false;
	/**
	 * Gates saving: stays false until a matching picker result arrives.
	 */
	private boolean isSetCity = false;
	
	private EditText addressUName;
	private EditText extAddress;
	private EditText userPhone;
	private EditText zipCode;
	private Button baseAddress;
	private SwitchButton defaultButton;
	private Button saveAddressButton;
	private Button closeButton;
	
	/**
	 * Save-thread messages keep the default what of 0, so they never equal this value and fall
	 * through to the arg1 checks.
	 */
	private static int initDataId = 0x1234;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.add_address_select);
		
		app = (AppContext) getApplication();
		
		initView();
		initHandler();
		initListener();
	}
	
	private void initView(){
		headerName = (TextView) super.findViewById(R.id.nav_header_name);
		headerName.setText("新增收货地址");
		
		addressUName = (EditText) super.findViewById(R.id.address_uname);
		extAddress = (EditText) super.findViewById(R.id.address_ext);
		userPhone = (EditText) super.findViewById(R.id.address_phone);
		zipCode = (EditText) super.findViewById(R.id.address_zipcode);
		baseAddress = (Button) super.findViewById(R.id.base_address_but);
		defaultButton = (SwitchButton) super.findViewById(R.id.default_address_switch);
		saveAddressButton = (Button) super.findViewById(R.id.save_address_but);
		closeButton = (Button) super.findViewById(R.id.nav_back_but);
		
		defaultButton.mSwitchOn = false;
	}
	
	private void initListener(){
		defaultButton.setOnChangeListener(new SwitchButton.OnChangeListener() {
			
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				isDefault = state;
			}
		});
		baseAddress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker needs the application's city list; when it is empty, a toast is shown
				// and no picker opens.
				if(app.getCityAllList().size() == 0){
					 SelectAddAddressActivity.super.showToast("系统错误，请重新打开");
					return;
				}else{
					Intent intent = new Intent(SelectAddAddressActivity.this,AddressSelectCityActivity.class);
					intent.putExtra("select_city_type", AddressSelectCityActivity.selectCityTypeAdd);
					// The chosen region comes back in onActivityResult under this request code.
					startActivityForResult(intent, AddressSelectCityActivity.selectCityRequestCodeAdd);
				}
			}
		});
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		saveAddressButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String inputUanme = addressUName.getText().toString();
				final String extAddress = SelectAddAddressActivity.this.extAddress.getText().toString();
				final String inputPhone = userPhone.getText().toString();
				final String zipCode = SelectAddAddressActivity.this.zipCode.getText().toString();
				
				// Checks run in order: name, detail and phone are required (zip code is not), then
				// a region must be chosen, then the phone must pass the mobile check. The first
				// failure shows a toast and nothing is sent.
				if(StringUtil.isEmpty(inputUanme) || StringUtil.isEmpty(extAddress) || StringUtil.isEmpty(inputPhone)){
					 SelectAddAddressActivity.super.showToast("输入不能为空");
					return;
				}else if (!isSetCity){
					 SelectAddAddressActivity.super.showToast("请选择区域");
				}else if(!StringUtil.isMobileNumber(inputPhone)){
					SelectAddAddressActivity.super.showToast("手机号码输入错误");
				}else{
					SelectAddAddressActivity.super.showLoadingDialog();
					new Thread(){
						public void run() {
							Message message = new Message();
							try{
								// Runs off the UI thread. A true result sets arg1 to 1 and puts
								// the server message in obj, which the handler uses as the new
								// address id. A false result or any exception sets arg1 to 0.
								BoolMessage bm = AccountServcie.addUserAddress(SelectAddAddressActivity.this,inputUanme, extAddress, proName, cityName, areaName, inputPhone,zipCode,isDefault);
								if(bm.isBool()){
									message.arg1 = 1;
									message.obj = bm.getMessage();
								}else{
									message.arg1 = 0;
								}
								
							} catch (Exception e) {
								message.arg1 = 0;
							}finally{
								// Sending in finally means a message is posted on every path, so
								// the loading dialog is always closed.
								handler.sendMessage(message);
							}
						};
					}.start();
				}
				
			}
		});
	};
	
	
	/**
	 * 实现从选择区域界面回传处理的接口
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match. A cancelled or different result leaves the earlier region and
		// isSetCity unchanged.
		if(requestCode == AddressSelectCityActivity.selectCityRequestCodeAdd && resultCode == AddressSelectCityActivity.selectCityResponseCodeAdd){
			proName = data.getStringExtra("pro_name");
			cityName = data.getStringExtra("city_name");
			areaName = data.getStringExtra("area_name");
			// The three names are joined with no separator, for example province, city and area
			// shown as one string.
			baseAddress.setText(proName + cityName + areaName);
			isSetCity = true;
			baseAddress.setTextColor(Color.BLACK);
		}
	}
	
	private void initCitiesDialog(){
	}
	
	/**
	 * 处理添加地址的结果，成功后把地址回传给订单确认界面
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				SelectAddAddressActivity.super.closeLoadingDialog();
				if(msg.what == initDataId){
					return;
				}else if(msg.arg1 == 1){
					SelectAddAddressActivity.super.showToast("地址添加成功");
					// obj holds the string from BoolMessage.getMessage(), passed back as the
					// address id.
					String addressId = msg.obj.toString();
					Intent intent = new Intent(SelectAddAddressActivity.this,OrderConfirmActivity.class);
					String inputUanme = addressUName.getText().toString();
					String extAddress = SelectAddAddressActivity.this.extAddress.getText().toString();
					String inputPhone = userPhone.getText().toString();
					intent.putExtra("address_id", addressId);
					intent.putExtra("address_phone", inputPhone);
					intent.putExtra("address_name", inputUanme);
					// The fields are read again here, so the reply holds the region names followed
					// by the detail text as they were when the save finished.
					intent.putExtra("address_all", proName+cityName+areaName+extAddress);
					// Uses the same extra keys as SelectAddressActivity, but code 22 instead of 2,
					// so the receiver can tell a new address from a picked one.
					SelectAddAddressActivity.this.setResult(22, intent);
					SelectAddAddressActivity.this.finish();
				}else{
					 SelectAddAddressActivity.super.showToast("地址添加失败");
				}
			}
		};
	}
	
}
