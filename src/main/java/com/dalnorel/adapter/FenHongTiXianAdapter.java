/*
 * Lists withdrawal records in fenhong_tixian_item rows. Each row shows the method, its account
 * details in three description lines, whether the payout has been made, the amount and the time.
 * The method decides which account fields fill those lines.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.model.TiXianLog;

import java.util.ArrayList;

public class FenHongTiXianAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<TiXianLog> tixianList;
	
	public FenHongTiXianAdapter(Context c, ArrayList<TiXianLog> tixianList) {
		this.context = c;
		this.tixianList = tixianList;
	}

	@Override
	public int getCount() {
		return tixianList.size();
	}

	@Override
	public Object getItem(int position) {
		return tixianList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup vg) {
		View view = View.inflate(context, R.layout.fenhong_tixian_item, null);
		
		TiXianLog tiXianLog = tixianList.get(position);
		TextView type = (TextView)view.findViewById(R.id.fenhong_tixian_type);//类型
		TextView money = (TextView)view.findViewById(R.id.fenhong_tixian_money);//金额
		TextView time = (TextView)view.findViewById(R.id.fenhong_tixian_time);//提现时间
		TextView isTixian = (TextView)view.findViewById(R.id.fenhong_is_tixian); //是否提现
		
		TextView desc1 = (TextView)view.findViewById(R.id.fenhong_tixian_desc1);//描述
		TextView desc2 = (TextView)view.findViewById(R.id.fenhong_tixian_desc2);//描述
		TextView desc3 = (TextView)view.findViewById(R.id.fenhong_tixian_desc3);//描述
		
		// Type 1 is bank card: bank name, account holder and card number fill the three lines. Any
		// other type is treated as Alipay, with name and account, and the third line is blanked so
		// it shows nothing.
		if (tiXianLog.getTxType() == 1) {
			type.setText("银行卡");
			desc1.setText(tiXianLog.getBankName());
			desc2.setText(tiXianLog.getBankUserName());
			desc3.setText(tiXianLog.getBankNum());
		} else {
			type.setText("支付宝");
			desc1.setText(tiXianLog.getZhifubaoName());
			desc2.setText(tiXianLog.getZhifubaoNum());
			desc3.setText("");
		}
		
		// Status text depends only on isTx: withdrawn when true, not withdrawn otherwise.
		if (tiXianLog.isTx()) {
			isTixian.setText("已提现");
		} else {
			isTixian.setText("未提现");
		}
		money.setText(tiXianLog.getTxMoney());
		time.setText(tiXianLog.getRegiTime());
		
		return view;
	}

}
