/*
 * Fills a category grid with home_type_grid_cell cells, each showing a ComCate name and a circular
 * icon. The icon is handled twice per cell. ImageLoader is asked to display the icon URL with the
 * options field. The same image view, tagged with that icon path, is then passed to a new
 * MyImageLoadTask4 built with the adapter's context.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.model.ComCate;
import com.dalnorel.net.MyImageLoadTask4;
import com.dalnorel.ui.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ComCateAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ComCate> comCateList;
	
	private DisplayImageOptions options;
	
	public ComCateAdapter(Context c, ArrayList<ComCate> comCateList) {
		this.context = c;
		this.comCateList = comCateList;
	}

	@Override
	public int getCount() {
		return comCateList.size();
	}

	@Override
	public Object getItem(int position) {
		return comCateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh cell rather than reusing convertView.
		View view = View.inflate(this.context, R.layout.home_type_grid_cell, null);
		
		TextView typeName = (TextView)view.findViewById(R.id.index_grid_item_text);
		CircleImageView typeImage = (CircleImageView)view.findViewById(R.id.index_grid_item_image);
		
		ComCate comCate = comCateList.get(position);
		
		typeName.setText(comCate.getCateName());
		
		ImageLoader.getInstance().displayImage(comCate.getCateIcon(), typeImage, options);
		
		// The icon path goes on the view's tag before the view is handed to the task, because the
		// task receives only the view and the context.
		String imagePath = comCate.getCateIcon();
		typeImage.setTag(imagePath);
				
		// A new task instance runs for every getView call, so scrolling back to a cell starts
		// another one.
		new MyImageLoadTask4(context).execute(typeImage);
		
		
		
		return view;
	}

}
