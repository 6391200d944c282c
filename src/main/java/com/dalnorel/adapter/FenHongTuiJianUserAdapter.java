/*
 * Backs a list of recommended users, turning each SimpleUserInfo into one tuijian_user_cell row
 * that shows an avatar, name, time and description. The constructor keeps a reference to the
 * caller's list, and every adapter method indexes that list directly by position. Avatars are
 * handed to the shared ImageLoader, using the display options supplied by the AppContext.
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
import com.dalnorel.model.SimpleUserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FenHongTuiJianUserAdapter extends BaseAdapter
{

	private AppContext		app;
	private Context			context;
	private ArrayList<SimpleUserInfo>	subUserList;

	public FenHongTuiJianUserAdapter(Context context, ArrayList<SimpleUserInfo> subUserList,AppContext app)
	{
		this.context = context;
		this.subUserList = subUserList;
		this.app = app;
	}

	@Override
	public int getCount()
	{
		// The count is read from the held list on each call, so the caller's later edits to that
		// list show up once the view is told the data changed.
		return this.subUserList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.subUserList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the row id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup vg)
	{
		// A new row is inflated on every call and contentView is ignored. Nothing from a
		// previously shown user can leak into this row, at the cost of one inflation per displayed
		// row.
		View view = View.inflate(context, R.layout.tuijian_user_cell, null);
		SimpleUserInfo user = subUserList.get(position);
		
		ImageView userImageView = (ImageView) view.findViewById(R.id.comment_user_icon);
		TextView userNameText = (TextView) view.findViewById(R.id.comment_user_name);
		TextView puttimeText = (TextView) view.findViewById(R.id.comment_user_time);
        TextView descText = (TextView) view.findViewById(R.id.comment_user_desc);
        descText.setText(user.getUserDesc());
		userNameText.setText(user.getUserName());
		puttimeText.setText(user.getUserTime());

		String imagePath = user.getUserImage();
		// The avatar loads through the shared ImageLoader with the AppContext's second option set,
		// the same one the sibling user adapter uses.
		ImageLoader.getInstance().displayImage(imagePath, userImageView, app.getOptions2());
		return view;
	}

}
