/*
 * Lets the user edit the delivery address of an order: the address named by the intent's
 * address_id is fetched on a background thread, and loadHandler fills the form with it on the main
 * thread. On save the fields are validated and the update is posted from another thread, whose
 * reply goes to handler, which shows a toast. The region names proName, cityName and areaName are
 * shared state: the loaded address sets them, the city picker's reply replaces them, and the save
 * thread reads them. onCreate must run initView before initHandler and initListener, because the
 * handlers and listeners touch the views.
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

import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.app.R;
import com.dalnorel.model.Address;
import com.dalnorel.net.AccountServcie;
import com.dalnorel.net.UserService;
import com.dalnorel.ui.SwitchButton;
import com.dalnorel.util.StringUtil;

public class OrderUpdateAddressActivity extends SmallLoadingActivity {

	// 标题
	private TextView headerName;
	// 收货人名称
	private EditText addressUName;
	// 收货人电话
	private EditText userPhone;
	// 详细地址
	private EditText extAddress;
	// 地区
	private Button diquButton;
	// 邮政编码
	private EditText zipCode;
	// 设为默认
	private SwitchButton defaultButton;
	// 保存地址
	private Button saveAddressButton;

	// 初始化
	private Handler handler;

	// 加载
	private Handler loadHandler;
	
	// 地名
	private String proName = "";
	/**
	 * The region names are the loaded address's until the city picker returns another region, so
	 * a save without picking one sends the region the button shows.
	 */
	private String cityName = "";
	private String areaName = "";
	private Address address;

	/**
	 * Read from the intent extra address_id and used twice: to fetch the address and to tell the
	 * update which address to overwrite.
	 */
	private String addressId;
	// 订单id
	private String orderId;

	// 初始化id
	private static int initDataId = 0x1234;
	
	// 设为默认地址
	private boolean isDefault = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		initHandler();
		// The dialog is shown before loadData starts the fetch, and loadHandler closes it whatever
		// the outcome.
		super.showLoadingDialog();
		initListener();
		loadData();
	}

	// 初始化控件数据
	private void initView() {
		super.setContentView(R.layout.user_address_info);
		headerName = (TextView) super.findViewById(R.id.nav_header_name);
		headerName.setText("更新收货地址");
		addressId = super.getIntent().getStringExtra("address_id");
		orderId= super.getIntent().getStringExtra("order_id");
		addressUName = (EditText) super.findViewById(R.id.address_info_name);
		userPhone = (EditText) super.findViewById(R.id.address_info_phone);
		extAddress = (EditText) super.findViewById(R.id.address_info_address);
		diquButton = (Button) super.findViewById(R.id.address_info_diqu);
		zipCode = (EditText) super.findViewById(R.id.address_info_zipcode);
		defaultButton = (SwitchButton) super
				.findViewById(R.id.default_address_switch);
		saveAddressButton = (Button) super.findViewById(R.id.save_address_but);
	}

	// 加载数据
	private void loadData() {
		// The network call runs off the main thread. Because of the finally block, loadHandler
		// gets exactly one message: arg1 1 with the address in obj, 2 on a login timeout, or 0 on
		// any other exception.
		new Thread() {
			public void run() {
				Message message = new Message();

				try {
					Address address = UserService.getUserAddressInfo(
							OrderUpdateAddressActivity.this, addressId);

					message.obj = address;
					message.arg1 = 1;
				} catch (LoginTimeOutException e) {
					message.arg1 = 2;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				} finally {
					loadHandler.sendMessage(message);
				}
			}
		}.start();
	}

	private void initHandler() {
		loadHandler = new Handler() {
			public void handleMessage(Message msg) {
				OrderUpdateAddressActivity.super.closeLoadingDialog();

				if (msg.arg1 == 1) {
					address = null;
					address = (Address) msg.obj;

					// Seeding isDefault from the loaded address means a save that never touches
					// the switch keeps the stored default flag.
					isDefault = address.isDefault();
					
					addressUName.setText(address.getAddressName());
					userPhone.setText(address.getAddressPhone());
					extAddress.setText(address.getExtAddress());
					diquButton.setText(address.getBaseAddress());
					// The stored region is sent back unless another one is picked.
					proName = address.getProName();
					cityName = address.getCityName();
					areaName = address.getAreaName();
					zipCode.setText(address.getZipCode());
					// A plain field write does not call the switch's OnChangeListener, which is
					// why isDefault is seeded separately above.
					defaultButton.mSwitchOn = address.isDefault();
				} else if (msg.arg1 == 0) {
					OrderUpdateAddressActivity.super.loadErrorDialog();
				}
			}
		};

		handler = new Handler() {
			public void handleMessage(Message msg) {
				OrderUpdateAddressActivity.super.closeLoadingDialog();

				// The save thread never sets what, so its replies arrive with what 0 and always
				// take the update-result branch below.
				if (msg.what == initDataId) {
					if (msg.arg1 == 1) {
						// success
					} else if (msg.arg1 == 0) {
						// error
						OrderUpdateAddressActivity.super.showToast("网络连接失败");
						OrderUpdateAddressActivity.this.finish();
					}
				} else {
					if (msg.arg1 == 1) {
						OrderUpdateAddressActivity.super.showToast("地址更新成功");
						OrderUpdateAddressActivity.this.finish();
					} else {
						// failture
						OrderUpdateAddressActivity.super.showToast("地址更新失败");
					}
				}

			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match. A cancelled or foreign result leaves the region fields and the
		// button text untouched.
		if (requestCode == AddressSelectCityActivity.selectCityRequestCodeUpdate
				&& resultCode == AddressSelectCityActivity.selectCityResponseCodeUpdate) {
			// select city success
			proName = data.getStringExtra("pro_name");
			cityName = data.getStringExtra("city_name");
			areaName = data.getStringExtra("area_name");
			// The button shows the three names run together with no separator, and the save thread
			// sends them as separate fields.
			diquButton.setText(proName + cityName + areaName);
			isSetCity = true;
			diquButton.setTextColor(Color.BLACK);
		}
	}

	private boolean isSetCity = false;

	// 初始化按钮监听器
	private void initListener() {

		defaultButton.setOnChangeListener(new SwitchButton.OnChangeListener() {
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				// The switch's latest state is kept in isDefault so the save thread can read it
				// when it runs.
				isDefault = state;
			}
		});
		
		// 地区按钮监听
		diquButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderUpdateAddressActivity.this,
						AddressSelectCityActivity.class);
				intent.putExtra("select_city_type",
						AddressSelectCityActivity.selectCityTypeUpdate);
				// onActivityResult acts only on a reply that carries this request code and the
				// picker's update response code.
				startActivityForResult(intent,
						AddressSelectCityActivity.selectCityRequestCodeUpdate);
			}
		});

		// 保存按钮监听器
		saveAddressButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final String inputUanme = addressUName.getText().toString();
				final String extAddress = OrderUpdateAddressActivity.this.extAddress
						.getText().toString();
				final String inputPhone = userPhone.getText().toString();
				final String zipCode = OrderUpdateAddressActivity.this.zipCode
						.getText().toString();

				// The zip code is not required, so an empty zip code is still sent.
				if (StringUtil.isEmpty(inputUanme)
						|| StringUtil.isEmpty(extAddress)
						|| StringUtil.isEmpty(inputPhone)) {
					OrderUpdateAddressActivity.super.showToast("输入不能为空");
					return;
				}

				if (!StringUtil.isMobileNumber(inputPhone)) {
					OrderUpdateAddressActivity.super.showToast("手机号码输入错误");
					return;
				}

				OrderUpdateAddressActivity.super.showLoadingDialog();

				// The text fields are captured as finals here, but proName, cityName, areaName and
				// isDefault are read from the activity when the thread runs.
				new Thread() {
					public void run() {
						Message message = new Message();
						try {
							boolean isUadd = AccountServcie
									.updateUserAddressWithOrder(OrderUpdateAddressActivity.this,
											inputUanme, extAddress, proName,
											cityName, areaName, inputPhone,
											zipCode, isDefault, addressId,
											orderId);
							if (isUadd) {
								message.arg1 = 1;
							} else {
								message.arg1 = 0;
							}
						} catch (Exception e) {
							message.arg1 = 0;
						} finally {
							handler.sendMessage(message);
						}
					}
				}.start();
			}
		});
	}

}
