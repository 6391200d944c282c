/*
 * Collects a new delivery address from a form and submits it to the server off the main thread.
 * The region is chosen in AddressSelectCityActivity, which is launched for a result.
 * onActivityResult stores the province, city and area names and sets isSetCity, which saving
 * requires. Saving validates the fields, shows the loading dialog, then a background thread calls
 * AccountServcie.addUserAddress and posts a Message whose arg1 is 1 on success or 0 otherwise. The
 * Handler built in initHandler closes the dialog and either finishes the activity or shows a
 * failure toast.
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

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.BoolMessage;
import com.dalnorel.net.AccountServcie;
import com.dalnorel.ui.SwitchButton;
import com.dalnorel.util.StringUtil;

public class AddAddressActivity extends SmallLoadingActivity {
    private TextView headerName;
    private EditText addressUName;//收货人姓名
    private EditText userPhone;//手机号码
    private EditText zipCode;//邮编
    private Button baseAddress;//基础地址
    private SwitchButton defaultButton;//设置默认数据
    private Button saveAddressButton;//保存地址
    private AppContext app;
    private EditText extAddress;
    private String proName="";//省份
    private String cityName="";//城市
    private String areaName="";//地区
    private boolean isDefault=false;
    private boolean isSetCity=false;
    /**
     * Messages posted by the save thread leave what at its default 0, which differs from this
     * code, so they always take the add-address branch in the handler.
     */
    private static int  initDataId=0x1234;
    private Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.add_address);
        app=(AppContext)getApplication();
        initView();
        // initHandler runs before initListener, so handler is set before any save click can start
        // the thread that posts to it.
        initHandler();
        initListener();
    }

    /**
     * 初始化控件
     */
    private void initView(){
        headerName=(TextView)super.findViewById(R.id.nav_header_name);
        headerName.setText("新增收货地址");

        addressUName=(EditText)super.findViewById(R.id.address_uname);//收货人姓名
        extAddress=(EditText)super.findViewById(R.id.address_ext);//详细收货地址
        userPhone=(EditText)super.findViewById(R.id.address_phone);//手机号码
        zipCode=(EditText)super.findViewById(R.id.address_zipcode);//邮编
        baseAddress=(Button)super.findViewById(R.id.base_address_but);//基础地址
        defaultButton=(SwitchButton)super.findViewById(R.id.default_address_switch);//设置默认关闭
        saveAddressButton=(Button)super.findViewById(R.id.save_address_but);//保存地址
        // Starts the switch off to match isDefault's initial false; isDefault only changes when
        // onChange reports a new state.
        defaultButton.mSwitchOn=false;
    }
    /**
     *初始化监听器
     */
    private void initListener(){
        defaultButton.setOnChangeListener(new SwitchButton.OnChangeListener() {

            @Override
            public void onChange(SwitchButton sb, boolean state) {
                isDefault=state;
            }


        });
        baseAddress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty cached city list leaves the picker with nothing to show, so it is not
                // opened.
                if(app.getCityAllList().size()==0){
                    showToast("系统错误，请重新打开");
                }else{
                    Intent intent=new Intent(AddAddressActivity.this,AddressSelectCityActivity.class);
                    intent.putExtra("select_city_type", AddressSelectCityActivity.selectCityTypeAdd);
                    startActivityForResult(intent,AddressSelectCityActivity.selectCityRequestCodeAdd);
                }

            }
        });
        saveAddressButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                final String inputUanme=addressUName.getText().toString();
                final String  extAddress=AddAddressActivity.this.extAddress.getText().toString();
                final String inputPhone=userPhone.getText().toString();
                final String zipCode=AddAddressActivity.this.zipCode.getText().toString();
                // Name, detail address and phone are required, but the zip code is not checked and
                // may be sent empty.
                if(StringUtil.isEmpty(inputUanme)||StringUtil.isEmpty(extAddress)||StringUtil.isEmpty(inputPhone)){
                    showToast("输入不能为空");
                    return;
                }
                if(!isSetCity){
                    showToast("请选择区域");
                    return;
                }
                if(!StringUtil.isMobileNumber(inputPhone)){
                    showToast("手机号码输入错误");
                    return;
                }
                showLoadingDialog();
                // The network call runs on a worker thread; the Handler was created in onCreate on
                // the main thread, so its handleMessage can safely touch the dialog and toasts.
                new Thread(){
                    @Override
                    public void run() {
                        Message message=new Message();
                        try {
                           BoolMessage bm= AccountServcie.addUserAddress(AddAddressActivity.this, inputUanme, extAddress, proName, cityName, areaName, inputPhone, zipCode,isDefault);
                            if(bm.isBool()){
                                message.arg1=1;
                            }else{
                                message.arg1=0;
                            }
                        } catch (Exception e) {
                            // Any exception thrown by the call, including one from a null result,
                            // is reported as a failed add.
                            message.arg1=0;
                        }finally{
                            // Posting in finally means exactly one message goes out per save, so
                            // the loading dialog is closed on every path.
                            handler.sendMessage(message);
                        }
                    }
                }.start();

            }
        });
    }

    /**                                 选择收货地址Callback                                                       */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //如果是选择收货地址
        if(requestCode==AddressSelectCityActivity.selectCityRequestCodeAdd&&resultCode== AddressSelectCityActivity.selectCityResponseCodeAdd){
            proName=data.getStringExtra("pro_name");
            cityName=data.getStringExtra("city_name");
            areaName=data.getStringExtra("area_name");
            // The names are joined without separators, so province, city and area appear as one
            // run of text on the button.
            baseAddress.setText(proName+cityName+areaName);
            isSetCity=true;
            baseAddress.setTextColor(Color.BLACK);
        }
    }

    private void initCitiesDialog(){
    }

    /**
     * 初始化handler对象
     */
    private void initHandler(){
        handler=new Handler(){
            public void handleMessage(Message msg) {
                closeLoadingDialog();
                // Closing the dialog happens before the what check, so it is dismissed for every
                // message, not only add results.
                if(msg.what!=initDataId){//添加地址
                    if(msg.arg1==1){
                        showToast("地址添加成功");
                        finish();
                    }else{
                        showToast("地址添加失败");
                    }
                }
            };
        };
    }
}
