/*
 * Presents ComInfo merchants as business_cell rows, using the row position as the item id. For
 * each row it loads the merchant image through ImageLoader with the options from the application
 * context. It then sets the name, address and description and formats the distance with a unit
 * chosen by size.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.ComInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ComListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ComInfo> comList;
	
	private DisplayImageOptions options;
	
	public ComListAdapter(Context c, ArrayList<ComInfo> comList) {
		this.context = c;
		this.comList = comList;
	}

	@Override
	public int getCount() {
		return comList.size();
	}

	@Override
	public Object getItem(int position) {
		return comList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup group) {
		// Rows are always inflated anew; the contentView argument is ignored.
		View view = View.inflate(this.context, R.layout.business_cell, null);
		
		ComInfo comInfo = comList.get(position);
		
		ImageView comImage = (ImageView)view.findViewById(R.id.cell_com_image);
		TextView comName = (TextView)view.findViewById(R.id.cell_com_name);
		TextView comAddress = (TextView)view.findViewById(R.id.cell_com_address);
		TextView comDesc = (TextView)view.findViewById(R.id.cell_com_desc);
		TextView comDistance = (TextView)view.findViewById(R.id.cell_com_distance);
		
		ImageLoader.getInstance().displayImage(comInfo.getComImageUrl(), comImage, ((AppContext)this.context.getApplicationContext()).getOptions());
		
		comName.setText(comInfo.getComName());
		comAddress.setText(comInfo.getAddress());
		comDesc.setText(comInfo.getComDesc());
		
		float distance = comInfo.getDistancd();
		
		// Over 1000 the value is shown in km after division by 1000, otherwise in m; float
		// concatenation gives 2500 as 2.5km and 300 as 300.0m, and 1000 itself stays in m.
		if (distance > 1000) {
			comDistance.setText(distance/1000+"km");
		} else {
			comDistance.setText(distance+"m");
		}
		
		return view;
	}

}
