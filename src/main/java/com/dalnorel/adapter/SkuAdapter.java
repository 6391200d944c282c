/*
 * Renders each GoodsBuyPro as a text cell whose colours follow its getStates() value, and forwards
 * clicks on enabled cells to the registered listener with the option and its position. getView
 * reads the state on every call, so a refresh is what repaints a changed state.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.model.GoodsBuyPro;

import java.util.List;

/**
 * 商品规格（主属性或次属性）选择列表的adapter。
 * 每项按GoodsBuyPro的状态显示：选中、未选中、不可选；点击交给onItemClickListener处理，
 * 选中状态由调用者设置后再notifyDataSetChanged。
 */
public class SkuAdapter extends BaseAdapter {

	private List<GoodsBuyPro> proList;
	private Context context;
	/**
	 * Optional; while it is null, clicks on cells are ignored.
	 */
	private onItemClickListener itemClickListener;

	public SkuAdapter(List<GoodsBuyPro> proList, Context context) {
		this.proList = proList;
		this.context = context;
	}

	/**
	 * 规格项点击回调
	 */
	public interface onItemClickListener {
		void onItemClick(GoodsBuyPro buyPro, int position);
	}

	public void setItemClickListener(onItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public int getCount() {
		return proList.size();
	}

	@Override
	public Object getItem(int position) {
		return proList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(this.context, R.layout.sku_gridview_item, null);
		}
		TextView proText = (TextView) convertView.findViewById(R.id.sku_item_text);
		final GoodsBuyPro buyPro = proList.get(position);
		proText.setText(buyPro.getProValue());
		// Any state other than PRO_SELECTED and PRO_DISABLE falls to default and is drawn as an
		// ordinary cell. Colours are set in every branch because a recycled cell would otherwise
		// keep the previous item's colours.
		switch (buyPro.getStates()) {
		case GoodsBuyPro.PRO_SELECTED:
			proText.setBackgroundColor(0xFFE53935);
			proText.setTextColor(0xFFFFFFFF);
			break;
		case GoodsBuyPro.PRO_DISABLE:
			proText.setBackgroundColor(0xFFEEEEEE);
			proText.setTextColor(0xFFBDBDBD);
			break;
		default:
			proText.setBackgroundColor(0xFFFFFFFF);
			proText.setTextColor(0xFF212121);
			break;
		}
		// A disabled option (PRO_DISABLE) cannot be chosen, so its clicks are not passed on.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is re-read at click time from the same GoodsBuyPro, so an option that
				// becomes disabled after binding ignores clicks even without a refresh.
				if (itemClickListener != null && buyPro.getStates() != GoodsBuyPro.PRO_DISABLE) {
					itemClickListener.onItemClick(buyPro, position);
				}
			}
		});
		return convertView;
	}

}
