/*
 * Shows the user's saved addresses and returns the one tapped to the caller. Each onResume starts
 * a thread that fetches the list through UserService and posts it to the handler. On the UI
 * thread, the handler replaces the contents of the shared addressList, which AddressAdapter reads
 * for each row. An empty result hides the list and shows emptyView. Tapping a row sends its id,
 * phone, name and full address back with result code 2 and finishes.
 */
package com.dalnorel.dalnorel;

import android.annotation.SuppressLint;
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

public class SelectAddressActivity extends SmallLoadingActivity {
	
	private ListView userAddressList;
	private BaseAdapter adapter;
	/**
	 * Shared by the adapter, the handler and the item click listener. It is changed only inside
	 * the handler, on the UI thread.
	 */
	private ArrayList<Address> addressList;
	private Handler handler;
	private View emptyView;
	private Button closeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.user_address_select);
		initView();
		initHandler();
		// The dialog is shown once here. The handler closes it after the first load, and later
		// reloads from onResume run without it.
		super.showLoadingDialog();
		initListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so the list is fetched again each time the screen returns to
		// the foreground.
		loadData();
	}
	
	/**
	 * 用于初始化控件
	 */
	private void initView(){
		userAddressList = (ListView) super.findViewById(R.id.user_address_list);
		emptyView = super.findViewById(R.id.empty_address);
		addressList = new ArrayList<Address>();
		adapter = new AddressAdapter();
		userAddressList.setAdapter(adapter);
		closeButton = (Button) super.findViewById(R.id.nav_back_but);
	}
	
	/**
	 * 用于加载数据
	 */
	private void loadData(){
		new Thread(){
			public void run() {
				Message message = new Message();
				try {
					// Result codes in arg1: 1 with the list in obj, 2 when the login has timed
					// out, 0 for any other exception.
					ArrayList<Address> addressList = UserService.getUserAddress(SelectAddressActivity.this);
					message.obj = addressList;
					message.arg1 = 1;
				} catch (LoginTimeOutException e) {
					// For code 2 the handler only closes the loading dialog.
					message.arg1 = 2;
				}
				catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				}finally{
					handler.sendMessage(message);
				}
			};
		}.start();
		
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				  SelectAddressActivity.super.closeLoadingDialog();
				if(msg.arg1 == 1){
					// Clearing and refilling in place keeps the same list object the adapter
					// reads, so notifyDataSetChanged is enough to refresh it.
					addressList.clear();
					ArrayList<Address> addressListT = (ArrayList<Address>) msg.obj;
					addressList.addAll(addressListT);
					// An empty list swaps in emptyView. Otherwise the list is shown and redrawn.
					if(addressList.size() == 0){
						userAddressList.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}else{
						userAddressList.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					}
					
				}else if(msg.arg1 == 0){
					 SelectAddressActivity.super.loadErrorDialog();
				}
			}
		};
		// The back button is wired here rather than in initListener and simply finishes with no
		// result set.
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	private void initListener(){
		userAddressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes addressList directly, because the adapter maps each
				// position to the same index.
				Address address = addressList.get(position);
				Intent intent = new Intent(SelectAddressActivity.this,OrderConfirmActivity.class);
				intent.putExtra("address_id", address.getAddressId());
				intent.putExtra("address_phone", address.getAddressPhone());
				intent.putExtra("address_name", address.getAddressName());
				// The full address is the base address followed by the extra detail, under the
				// same keys SelectAddAddressActivity uses.
				intent.putExtra("address_all", address.getBaseAddress()+address.getExtAddress());
				SelectAddressActivity.this.setResult(2, intent);
				SelectAddressActivity.this.finish();
			}
		});
	}
	
	/**
	 * Reads the outer addressList on every call, so it shows whatever the handler last loaded.
	 */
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for each call; convertView is not reused.
			View view = View.inflate(SelectAddressActivity.this, R.layout.user_address_item, null);
			Address address = addressList.get(position);
			TextView addressUserName = (TextView) view.findViewById(R.id.address_user_name);
			TextView addressUserPhone = (TextView) view.findViewById(R.id.address_user_phone);
			TextView isDefault = (TextView) view.findViewById(R.id.address_is_default);
			TextView addressAll = (TextView) view.findViewById(R.id.address_all);
			
			addressUserName.setText(address.getAddressName());
			addressUserPhone.setText(address.getAddressPhone());
			addressAll.setText(address.getBaseAddress()+address.getExtAddress());
			// The default label is shown only for the address flagged as default and removed from
			// the layout otherwise.
			if(address.isDefault()){
				isDefault.setVisibility(View.VISIBLE);
			}else{
				isDefault.setVisibility(View.GONE);
			}
			
			return view;
		}
		
	}
}
