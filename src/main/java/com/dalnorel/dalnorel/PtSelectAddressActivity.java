/*
 * Lists the user's saved delivery addresses and returns the tapped one to the caller. Each
 * onResume starts a background fetch through UserService.getUserAddress. handler copies the result
 * into addressList, which AddressAdapter reads, and switches between the list and an empty view.
 * Tapping a row puts that address's id, phone, name and full text into an intent and finishes with
 * result code 2.
 */
package com.dalnorel.dalnorel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.app.R;
import com.dalnorel.model.Address;
import com.dalnorel.net.UserService;

import java.util.ArrayList;

public class PtSelectAddressActivity extends SmallLoadingActivity{

    private BaseAdapter adapter;
    
    private ListView userAddressList;
    private View emptyView;
    private Button closeButton;
    
    private Handler handler;
    /**
     * Backing list shared by the adapter and the item click listener. It is cleared and refilled
     * in place, so the adapter keeps reading the same instance.
     */
    private ArrayList<Address> addressList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.user_address_select);
        initView();
        initHandler();
        // Shown only once here, but handler closes it after every fetch, including fetches started
        // by later onResume calls.
        super.showLoadingDialog();
        initListener();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume rebuilds the list each time the screen comes back to the
        // foreground.
        loadData();
    }

    private void initView(){
        this.userAddressList = (ListView)super.findViewById(R.id.user_address_list);
        this.emptyView = super.findViewById(R.id.empty_address);
        // The list is created before the adapter, so getCount never reads null.
        this.addressList = new ArrayList<Address>();
        adapter = new AddressAdapter();
        userAddressList.setAdapter(adapter);
        this.closeButton = (Button)super.findViewById(R.id.nav_back_but);
    }
    
    private void loadData(){
        new Thread(){
            @Override
            public void run() {
                // arg1 is 1 with the list in obj, 2 on login timeout, and 0 on other errors. The
                // finally block posts the message in each case.
                Message message = new Message();
                try {
                    ArrayList<Address> addressList = UserService.getUserAddress(PtSelectAddressActivity.this);
                    message.obj = addressList;
                    message.arg1 = 1;
                }catch(LoginTimeOutException e){
                    message.arg1 = 2;
                }catch(Exception e){
                    e.printStackTrace();
                    message.arg1 = 0;
                }finally{
                    handler.sendMessage(message); 
                }
            }
        }.start();
    }
    
    private void  initHandler(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                PtSelectAddressActivity.super.closeLoadingDialog();
                if(msg.arg1 == 1){
                    addressList.clear();
                    ArrayList<Address> adList = (ArrayList<Address>)msg.obj;
                    addressList.addAll(adList);
                    // For an empty result the list is hidden and the empty view shown. Otherwise
                    // the list is made visible and the adapter is told to redraw.
                    if(addressList.size() == 0){
                        userAddressList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }else{
                        userAddressList.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                }else if(msg.arg1 == 0){
                    PtSelectAddressActivity.super.loadErrorDialog();
                }
            }
        };
        // The back button listener is attached here, so initView must already have set
        // closeButton.
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PtSelectAddressActivity.this.finish();
            }
        });
    }

    private void initListener(){
        this.userAddressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view,
                    int position, long id) {
                // position indexes addressList directly, the same way getItem does in the adapter.
                Address address = addressList.get(position);
                Intent intent = new Intent(PtSelectAddressActivity.this, PtOrderConfirmActivity.class);
                intent.putExtra("address_id", address.getAddressId());
                intent.putExtra("address_phone", address.getAddressPhone());
                intent.putExtra("address_name", address.getAddressName());
                // address_all joins the base and street text with no separator, the same text the
                // row shows.
                intent.putExtra("address_all", address.getBaseAddress()+address.getExtAddress());
                // This screen returns result code 2, while the add screen in this package returns
                // 22.
                setResult(2, intent);
                PtSelectAddressActivity.this.finish();
            }
        });
    }
    
    
    private class AddressAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return addressList.size();
        }

        @Override
        public Object getItem(int position) {
            return addressList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated from user_address_item on each call, and convertView is not
            // reused.
            View view =  View.inflate(PtSelectAddressActivity.this, R.layout.user_address_item, null);
            Address address = addressList.get(position);
            TextView addressUserName = (TextView)view.findViewById(R.id.address_user_name);
            TextView addressUserPhone = (TextView)view.findViewById(R.id.address_user_phone);
            TextView isDefault = (TextView)view.findViewById(R.id.address_is_default);
            TextView addressAll = (TextView)view.findViewById(R.id.address_all);
            addressUserName.setText(address.getAddressName());
            addressUserPhone.setText(address.getAddressPhone());
            addressAll.setText(address.getBaseAddress()+address.getExtAddress());
            // The default tag is visible only on the row of the default address.
            if(address.isDefault()){
                isDefault.setVisibility(View.VISIBLE);
            }else{
                isDefault.setVisibility(View.GONE);
            }
            return view;
        }
    }
    
}
