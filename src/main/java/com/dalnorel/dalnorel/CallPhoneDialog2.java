/*
 * Shows the phone numbers passed in the "phones" string-list extra and dials whichever one is
 * tapped. The adapter and the click listener both index the same phoneArray by list position, so
 * row n always calls number n. The close button just finishes the activity.
 */
package com.dalnorel.dalnorel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorel.app.R;

import java.util.ArrayList;

/**
 * 拨打电话对话框
 */
public class  CallPhoneDialog2 extends Activity{
	private ListView callPhoneListView;//拨打电话列表
	private Button closeDialogButton;//关闭对话框
	private ArrayList<String> phoneArray;//电话列表
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.call_phone_bottom2);
		callPhoneListView=(ListView)super.findViewById(R.id.call_phone_list);
		closeDialogButton=(Button)super.findViewById(R.id.close_dialog_but);
		phoneArray=getIntent().getStringArrayListExtra("phones");
		callPhoneListView.setAdapter(new PhoneAdapter());
		initListener();//初始化监听器
	}
	/**
	 * 初始化监听器
	 */
	private void initListener(){
		callPhoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				final String phone=phoneArray.get(position);
				Intent intent=new Intent();
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// requires the CALL_PHONE permission.
				intent.setAction(Intent.ACTION_CALL);
				// Builds a tel: URI from the raw list entry, for example "tel:" followed by the
				// stored number.
				intent.setData(Uri.parse("tel:"+phone));
				startActivity(intent);
			}
		});
		closeDialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	private class PhoneAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return phoneArray.size();
		}

		@Override
		public Object getItem(int position) {
			return phoneArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call and does not reuse convertView.
			View view= View.inflate(CallPhoneDialog2.this, R.layout.call_phone_cell, null);
			TextView	phoneText=(TextView)view.findViewById(R.id.com_cell_phone_cell);
			String phone=phoneArray.get(position);
			phoneText.setText(phone);
			return view;
		}
		
	}
}
