/*
 * Shows selectable payment methods as ChoiceView rows with a name and an icon. isEnabled marks
 * inactive methods unclickable, so the list only lets users pick active ones.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalnorel.app.R;
import com.dalnorel.model.PayType;
import com.dalnorel.ui.ChoiceView;

import java.util.List;

/**
 * 支付方式选择adapter
 */
public class PayTypeListAdapter extends BaseAdapter{

	private Context context;
	
	private List<PayType> payTypeList;

	/**
	 * @param context
	 * @param payTypeList
	 */
	public PayTypeListAdapter(Context context,
			List<PayType> payTypeList) {
		super();
		this.context = context;
		this.payTypeList = payTypeList;
	}

	@Override
	public int getCount() {
		return this.payTypeList.size();
	}
	
	/**
	 * The ListView asks this for each position, so a PayType whose isActive is false cannot be
	 * clicked or selected.
	 */
	@Override
	public boolean isEnabled(int position) {
		 PayType payType = this.payTypeList.get(position);
		 return payType.isActive();
    }

	@Override
	public Object getItem(int position) {
		return this.payTypeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChoiceView view;
		// Recycled rows are reused as ChoiceView, so every field set below must be reset for each
		// position.
		if(convertView == null){
			view = new ChoiceView(context);
		}else{
			view = (ChoiceView)convertView;
		}
		PayType payType = this.payTypeList.get(position);
		view.setText(payType.getPayName());
		String imageType = payType.getPayImage();
		// The payImage code "1", "2" or "3" maps to one of three drawables. Any other code sets no
		// image here, so a recycled view keeps the icon it already had.
		if("1".equals(imageType)){
			view.getmImageView().setImageDrawable(this.context.getResources().getDrawable(R.drawable.weixin));
		}else if("2".equals(imageType)){
			view.getmImageView().setImageDrawable(this.context.getResources().getDrawable(R.drawable.zhifubao));
		}else if("3".equals(imageType)){
			view.getmImageView().setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_launcher));
		}
		return view;
		
	}

	
}
