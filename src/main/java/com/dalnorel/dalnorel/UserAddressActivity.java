/*
 * Shows the user's saved addresses in a list and lets them open one for editing or add a new one.
 * Each time the screen resumes, loadData fetches the addresses on a worker thread through
 * UserService and posts the result to handler. The handler runs on the main thread, refills
 * addressList and switches between the list and the empty view. AddressAdapter reads addressList
 * directly, so the field is changed only inside handleMessage. Tapping a row passes that row's
 * Address to the detail screen.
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

public class UserAddressActivity extends SmallLoadingActivity {
	private ListView userAddressList;
	private Button addAddressButton;
	private View emptyView;
	
	private Handler handler;
	/**
	 * The loading dialog shown here is closed by handleMessage when the first load reports back.
	 * initView must run before initHandler, because initHandler registers a click listener on the
	 * add button that initView looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.user_address);
		initView();
		initHandler();
		showLoadingDialog();
		initListener();
	}
	/**
	 * Reloading on every resume refreshes the list after returning from the add or detail screens.
	 * It also performs the first load after onCreate.
	 */
	protected void onResume() {
		super.onResume();
		loadData();
	}
	private ArrayList<Address> addressList;
	private BaseAdapter adapter;
	private void initView(){
		userAddressList = (ListView)super.findViewById(R.id.user_address_list);
		emptyView = (View)super.findViewById(R.id.empty_address);
		addressList = new ArrayList<Address>();
		adapter = new AddressAdapter();
		userAddressList.setAdapter(adapter);
		addAddressButton = (Button)super.findViewById(R.id.add_user_address_button);
	}
	
	/**
	 * The worker's local addressList shadows the field, so the field changes only through the
	 * handler. The arg1 codes are 1 for success with the list in obj, 2 for a login timeout and 0
	 * for any other failure.
	 */
	private void loadData(){
		Thread thread = new Thread(){
			public void run(){
				Message message = new Message();
				try{
					ArrayList<Address> addressList = UserService.getUserAddress(UserAddressActivity.this);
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
		};
		thread.start();
	}
	
	private void initHandler(){
		handler = new Handler(){
			public void handleMessage(Message msg){
				UserAddressActivity.super.closeLoadingDialog();
				// Only arg1 values 1 and 0 are handled; for 2 the dialog closes and nothing else
				// changes.
				if(msg.arg1 == 1){
					addressList.clear();
					ArrayList<Address> addressListT =  (ArrayList<Address>)msg.obj;
					addressList.addAll(addressListT);
					// An empty result hides the list and shows the empty view. The adapter is
					// notified only when there are rows to show.
					if(addressList.size() == 0){
						userAddressList.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}else{
						userAddressList.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					}
				}else if(msg.arg1 == 0){
					UserAddressActivity.super.loadErrorDialog();
				}
			}
		};	
	
	addAddressButton.setOnClickListener(new View.OnClickListener(){
		public void onClick(View v){
			Intent intent = new Intent(UserAddressActivity.this, AddAddressActivity.class);
			startActivity(intent);
		}
	});
	
	}
	private void initListener(){
		userAddressList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id){
				// position indexes addressList directly, because the adapter serves that same list
				// in order. The key "address" is the one the detail screen reads.
				Address address = addressList.get(position);
				Intent intent = new Intent(UserAddressActivity.this, UserAddressInfoActivity.class);
				intent.putExtra("address", address);
				startActivity(intent);
			}
		});
	}
	private class AddressAdapter extends BaseAdapter{
		public int getCount() {
			return addressList.size();
		}
		
		
		@Override
		public Object getItem(int position) {
			return addressList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// The row position serves as the id, so ids can shift after a reload.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(UserAddressActivity.this,R.layout.user_address_item,null);
			Address address = addressList.get(position);
			TextView  addressUserName = (TextView)view.findViewById(R.id.address_user_name);
			TextView  addressUserPhone = (TextView)view.findViewById(R.id.address_user_phone);
			TextView isDefault = (TextView)view.findViewById(R.id.address_is_default);
			TextView addressAll = (TextView)view.findViewById(R.id.address_all);
			addressUserName.setText(address.getAddressName());
			addressUserPhone.setText(address.getAddressPhone());
			// The base and extra parts are joined with no separator.
			addressAll.setText(address.getBaseAddress() + address.getExtAddress());
			if(address.isDefault()){
				isDefault.setVisibility(View.VISIBLE);
			}else{
				isDefault.setVisibility(View.GONE);
			}
			
			return view;
		}
	}
}
