/*
 * Collects a new delivery address, adds it through AccountServcie.addUserAddress, and hands the
 * created address back to the calling screen. The region button opens AddressSelectCityActivity in
 * add mode, and onActivityResult stores the three region names and sets isSetCity. The save button
 * requires a name, a street, a phone and a picked region, and checks the phone format. It then
 * runs the add on a worker thread and posts the result to handler. On success handler builds an
 * intent carrying the new address id and display fields and finishes with result code 22.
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

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.BoolMessage;
import com.dalnorel.net.AccountServcie;
import com.dalnorel.ui.SwitchButton;
import com.dalnorel.util.StringUtil;

public class PtSelectAddAddressActivity extends SmallLoadingActivity{
    private EditText addressUName;
    private EditText userPhone;
    private EditText extAddress;
    private Button baseAddress;
    private EditText zipCode;
    private SwitchButton defaultButton;
    private Button saveAddressButton;
    private TextView headerName;
    private Button closeButton;
    
    /**
     * Filled only by onActivityResult. The names are empty until a region is picked, and the save
     * path refuses to run until then through isSetCity.
     */
    private String proName = "";
    private String cityName = "";
    private String areaName = "";
    private boolean isDefault = false;
    /**
     * Gate for saving: it stays false until the picker returns its add-mode response.
     */
    private boolean isSetCity = false;
    
    /**
     * Application object whose city list must be non-empty before the picker can open.
     */
    private AppContext app;
    /**
     * Checked against Message.what in handler. The save thread leaves what at 0, so its results
     * always differ from this value.
     */
    private static int initDataId = 0x1234;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.add_address_select);
        // The application object must be an AppContext, otherwise this cast throws
        // ClassCastException.
        app = (AppContext)getApplication();
        initView();
        initHandler();
        initListener();
    }

    private void initView(){
        this.headerName = (TextView)super.findViewById(R.id.nav_header_name);
        headerName.setText("新增收货地址");
        this.addressUName = (EditText)super.findViewById(R.id.address_uname);
        this.extAddress = (EditText)super.findViewById(R.id.address_ext);
        this.userPhone = (EditText)super.findViewById(R.id.address_phone);
        this.zipCode  = (EditText)super.findViewById(R.id.address_zipcode);
        this.baseAddress = (Button)super.findViewById(R.id.base_address_but);
        this.defaultButton = (SwitchButton)super.findViewById(R.id.default_address_switch);
        this.saveAddressButton = (Button)super.findViewById(R.id.save_address_but);
        this.closeButton = (Button)super.findViewById(R.id.nav_back_but);
        // The form starts with the switch off, matching isDefault's initial false.
        defaultButton.mSwitchOn = (false);
    }
    private void initListener(){
        defaultButton.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                isDefault = state;
            }
        });
        
        this.baseAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty city list blocks the picker and shows a reopen message instead.
                if (app.getCityAllList().size() == 0) {
                    PtSelectAddAddressActivity.super.showToast("系统错误，请重新打开");
                }else{
                    Intent intent = new Intent(PtSelectAddAddressActivity.this,AddressSelectCityActivity.class);
                    intent.putExtra("select_city_type", AddressSelectCityActivity.selectCityTypeAdd);
                    // onActivityResult accepts only this add-mode request code.
                    startActivityForResult(intent, AddressSelectCityActivity.selectCityRequestCodeAdd);
                }
            }
        });
        
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                     PtSelectAddAddressActivity.this.finish();
            }
        });
        
        saveAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final String inputUanme = addressUName.getText().toString();
                final String extAddress = PtSelectAddAddressActivity.this.extAddress.getText().toString();
                final String inputPhone = userPhone.getText().toString();
                final String zipCode = PtSelectAddAddressActivity.this.zipCode.getText().toString();
                // Checks run in order: empty required fields, then a missing region, then the
                // phone format. The loading dialog shows and the worker starts only when all three
                // pass.
                if(!StringUtil.isEmpty(inputUanme) && !StringUtil.isEmpty(extAddress) && !StringUtil.isEmpty(inputPhone)){
                    //验证手机号码
                    if(!PtSelectAddAddressActivity.this.isSetCity){
                        PtSelectAddAddressActivity.super.showToast("请选择区域");
                    }else{
                        boolean isMobile = StringUtil.isMobileNumber(inputPhone);
                        if(!isMobile){
                            PtSelectAddAddressActivity.super.showToast("手机号码输入错误");
                        }else{
                            PtSelectAddAddressActivity.super.showLoadingDialog();
                            new Thread(){
                                @Override
                                public void run() {
                                    Message message = new Message();
                                    try {
                                        // When the BoolMessage is true, its message text goes into
                                        // obj, and handler later treats that text as the new
                                        // address id.
                                        BoolMessage bm = AccountServcie.addUserAddress(PtSelectAddAddressActivity.this,inputUanme, 
                                                extAddress, proName, cityName, areaName, inputPhone, zipCode, isDefault);
                                        if(bm.isBool()){
                                            message.arg1=1;
                                            message.obj = bm.getMessage();;
                                        }else{
                                            message.arg1 = 0;
                                        }
                                    }catch(Exception e){
                                        // Any exception yields arg1 0, and the finally block still
                                        // posts the message after the return.
                                        message.arg1 = 0;
                                        return;
                                    }finally{
                                        handler.sendMessage(message);
                                    }
                                }
                            }.start();
                        }
                    }
                }else{
                    PtSelectAddAddressActivity.super.showToast("输入不能为空");
                }
            }
        });
    }
    
    private void initCitiesDialog(){
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == AddressSelectCityActivity.selectCityRequestCodeAdd){
            // Only the add-mode response code is applied, so any other result leaves isSetCity
            // false and saving blocked.
            if(resultCode == AddressSelectCityActivity.selectCityResponseCodeAdd){
               this.proName = data.getStringExtra("pro_name");
               this.cityName = data.getStringExtra("city_name");
               this.areaName = data.getStringExtra("area_name");
               this.baseAddress.setText(proName+cityName+areaName);
               this.isSetCity = true;
               this.baseAddress.setTextColor(0xff000000);
            }
        }
    }

    private void initHandler(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                PtSelectAddAddressActivity.super.closeLoadingDialog();
                // Save results carry what 0, so they always enter this branch.
                if(msg.what !=  initDataId){
                    if(msg.arg1 == 1){
                        PtSelectAddAddressActivity.super.showToast("地址添加成功");
                        // msg.obj holds the BoolMessage text, which serves here as the created
                        // address id.
                        String addressId = msg.obj.toString();
                        Intent intent = new Intent(PtSelectAddAddressActivity.this,PtOrderConfirmActivity.class);
                        // The display fields are read back from the views at this moment, not
                        // taken from the values that were sent.
                        String inputUanme = addressUName.getText().toString();
                        String extAddress = PtSelectAddAddressActivity.this.extAddress.getText().toString();
                        String inputPhone = userPhone.getText().toString();
                        intent.putExtra("address_id",addressId);
                        intent.putExtra("address_phone",inputPhone);
                        intent.putExtra("address_name",inputUanme);
                        // address_all joins the three region names and the street with no
                        // separators. For example, names P, C and A with street S give PCAS.
                        intent.putExtra("address_all",proName+cityName+areaName+extAddress);
                        // Setting the result with code 22 before finish delivers these extras to
                        // the activity that started this one.
                        setResult(22,intent);
                        PtSelectAddAddressActivity.this.finish();
                    }else{
                        PtSelectAddAddressActivity.super.showToast("地址添加失败");
                    }
                }
            }
        };
    }
}
