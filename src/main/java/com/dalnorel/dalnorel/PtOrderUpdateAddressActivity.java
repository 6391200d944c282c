/*
 * Loads one saved delivery address by the address_id extra, fills the edit form with it, and saves
 * the edits together with the order_id extra through AccountServcie. onCreate looks up the views,
 * then creates the two main-thread handlers, then starts a background fetch. loadHandler writes
 * the fetched address into the fields and into the region strings. The region button opens
 * AddressSelectCityActivity, and onActivityResult replaces proName, cityName and areaName with the
 * pick. The save button checks the input, runs the update on a worker thread and posts the outcome
 * to handler, which toasts and closes the screen on success.
 */
package com.dalnorel.dalnorel;

import android.content.Intent;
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

public class PtOrderUpdateAddressActivity extends SmallLoadingActivity{

    private EditText addressUName;
    private EditText userPhone;
    private EditText extAddress;
    private Button diquButton;
    private EditText zipCode;
    private SwitchButton defaultButton;
    private Button saveAddressButton;
    private TextView headerName;
    private Address targetCity;
    private Address targetArea;
    /**
     * Compared against Message.what in handler. The only messages sent to handler come from the
     * save thread, which leaves what at 0, so they never match this value.
     */
    private static int initDataId = 0x1234;
    
    /**
     * Region names sent with the update. They stay empty until loadHandler copies the stored ones
     * or the picker returns new ones.
     */
    private String proName = "";
    private String cityName = "";
    private String areaName = "";
    private String addressId;
    /**
     * Default flag sent on save. It is seeded from the loaded address and then follows the switch
     * listener.
     */
    private boolean isDefault = false;
    private boolean isSetCity = false;
    private String orderId;
    
    
    /**
     * Receives save results, while loadHandler receives the initial fetch. Both are built with the
     * no-argument Handler constructor on the main thread, so their handleMessage bodies run on the
     * UI thread.
     */
    private Handler handler;
    
    private Handler loadHandler;
    private Address address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initHandler must run before loadData because the fetch thread posts to loadHandler.
        // initView must run before initListener, which attaches listeners to the views it looks
        // up.
        initView();
        initHandler();
        // loadHandler closes this dialog whatever the fetch outcome.
        super.showLoadingDialog();
        initListener();
        loadData();
    }

    private void initView(){
        super.setContentView(R.layout.user_address_info);
        this.headerName = (TextView)super.findViewById(R.id.nav_header_name);
        headerName.setText("更新收货地址");
        // addressId selects the record to fetch and is sent back with the update, along with
        // orderId.
        this.addressId = super.getIntent().getStringExtra("address_id");
        this.orderId = super.getIntent().getStringExtra("order_id");
        this.addressUName = (EditText)super.findViewById(R.id.address_info_name);
        this.userPhone = (EditText)super.findViewById(R.id.address_info_phone);
        this.extAddress = (EditText)super.findViewById(R.id.address_info_address);
        this.diquButton = (Button)super.findViewById(R.id.address_info_diqu);
        this.zipCode = (EditText)super.findViewById(R.id.address_info_zipcode);
        this.defaultButton = (SwitchButton)super.findViewById(R.id.default_address_switch);
        this.saveAddressButton = (Button)super.findViewById(R.id.save_address_but);
    }
    
    private void loadData(){
        new Thread(){
            @Override
            public void run() {
                // arg1 carries the outcome: 1 with the Address in obj, 2 on login timeout, and 0
                // on any other failure. The finally block posts the message in all three cases.
                Message message = new Message();
                try {
                    Address address = UserService.getUserAddressInfo(PtOrderUpdateAddressActivity.this,addressId);
                    message.obj = address;
                    message.arg1 = 1;
                }catch(LoginTimeOutException e){
                    message.arg1 = 2;
                }catch(Exception e){
                    e.printStackTrace();
                    message.arg1 = 0;
                }finally{
                    loadHandler.sendMessage(message); 
                }
            }
        }.start();
    }
    
    private void  initHandler(){
        loadHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Closing first removes the dialog even for arg1 2, which otherwise changes
                // nothing on screen.
                PtOrderUpdateAddressActivity.super.closeLoadingDialog();
                if(msg.arg1 == 1){
                    address = null;
                    address = (Address)msg.obj;
                    // Assigning mSwitchOn below is a plain field write that calls no listener, so
                    // isDefault has to be copied here.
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
                    defaultButton.mSwitchOn = (address.isDefault());
                }else if(msg.arg1 == 0){
                    PtOrderUpdateAddressActivity.super.loadErrorDialog();
                }
            }
        };
        
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                PtOrderUpdateAddressActivity.super.closeLoadingDialog();
                // The save thread leaves what at 0, so save results take this branch. arg1 1
                // toasts success and finishes the screen; any other value toasts failure and keeps
                // the form open.
                if(msg.what !=  initDataId){
                    if(msg.arg1 == 1){
                        PtOrderUpdateAddressActivity.super.showToast("地址更新成功");
                        PtOrderUpdateAddressActivity.this.finish();
                    }else{
                        PtOrderUpdateAddressActivity.super.showToast("地址更新失败");
                    }
                }else if(msg.arg1!= 1){
                    if(msg.arg1 == 0){
                        PtOrderUpdateAddressActivity.super.showToast("网络连接失败");
                        PtOrderUpdateAddressActivity.this.finish();
                    }
                }  
            }
        };
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the update-mode request with the matching update response code is
        // applied. Any other result leaves the stored region in place.
        if(requestCode == AddressSelectCityActivity.selectCityRequestCodeUpdate){
            if(resultCode == AddressSelectCityActivity.selectCityResponseCodeUpdate){
                this.proName = data.getStringExtra("pro_name");
                this.cityName = data.getStringExtra("city_name");
                this.areaName = data.getStringExtra("area_name");
                // The button shows the three names joined without separators and switches its text
                // to opaque black (ARGB 0xff000000).
                diquButton.setText(proName+cityName+areaName);
                this.isSetCity = true;
                diquButton.setTextColor(0xff000000);
            }
        }
    }

    private void initListener(){
        defaultButton.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                // Keeps isDefault in step with every toggle, so a save sends the switch's last
                // state.
                isDefault = state;
            }
        });
        
        diquButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PtOrderUpdateAddressActivity.this,AddressSelectCityActivity.class);
                intent.putExtra("select_city_type", AddressSelectCityActivity.selectCityTypeUpdate);
                // onActivityResult matches this request code to accept the pick.
                startActivityForResult(intent, AddressSelectCityActivity.selectCityRequestCodeUpdate);
            }
        });
        
        saveAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The values are captured as final locals on the UI thread, so the worker thread
                // reads fixed strings and never touches the views.
                final String inputUanme = addressUName.getText().toString();
                final String extAddress = PtOrderUpdateAddressActivity.this.extAddress.getText().toString();
                final String inputPhone = userPhone.getText().toString();
                final String zipCode = PtOrderUpdateAddressActivity.this.zipCode.getText().toString();
                // Name, street and phone are required. The zip code is sent as entered, even when
                // it is empty.
                if(!StringUtil.isEmpty(inputUanme) && !StringUtil.isEmpty(extAddress) && !StringUtil.isEmpty(inputPhone)){
                    //验证手机号码
                    boolean isMobile = StringUtil.isMobileNumber(inputPhone);
                    if(!isMobile){
                        PtOrderUpdateAddressActivity.super.showToast("手机号码输入错误");
                    }else{
                        // handler closes this dialog when the save result arrives.
                        showLoadingDialog();
                        new Thread(){
                            @Override
                            public void run() {
                                Message message = new Message();
                                try {
                                    // proName, cityName and areaName are the loaded address's
                                    // region unless another was picked on this screen.
                                    if(AccountServcie.updateUserAddressWithOrderPt(PtOrderUpdateAddressActivity.this,inputUanme, 
                                    		extAddress, proName, cityName, areaName, inputPhone, zipCode, isDefault,addressId,orderId)){
                                        // arg1 1 means the service returned true. False or any
                                        // exception gives 0, and the finally block posts the
                                        // message even after the catch branch returns.
                                        message.arg1=1;
                                    }else{
                                        message.arg1 = 0;
                                    }
                                }catch(Exception e){
                                    message.arg1 = 0;
                                    return;
                                }finally{
                                    handler.sendMessage(message);
                                }
                            }
                        }.start();
                    }
                }else{
                    PtOrderUpdateAddressActivity.super.showToast("输入不能为空");
                }
            }
        });
    }
}
