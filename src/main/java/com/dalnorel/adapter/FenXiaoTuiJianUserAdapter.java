/*
 * Backs a list of users with one simple_user_cell row per SimpleUserInfo, showing avatar, name and
 * time but no description. The caller's list is held by reference and read by position. Each row
 * is inflated fresh, and its avatar is loaded through the shared ImageLoader with the AppContext's
 * second option set.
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

public class FenXiaoTuiJianUserAdapter extends BaseAdapter
{

	private AppContext		app;
	private Context			context;
	private ArrayList<SimpleUserInfo>	subUserList;

	public FenXiaoTuiJianUserAdapter(Context context, ArrayList<SimpleUserInfo> subUserList,AppContext app)
	{
		this.context = context;
		this.subUserList = subUserList;
		this.app = app;
	}

	@Override
	public int getCount()
	{
		// Size comes from the held list each time, so the row count follows whatever the caller
		// has put in it.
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
		// The position is returned as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup vg)
	{
		// contentView is never reused; each call inflates a new cell, so no previous row's text or
		// image remains.
		View view = View.inflate(context, R.layout.simple_user_cell, null);
		SimpleUserInfo user = subUserList.get(position);
		
		ImageView userImageView = (ImageView) view.findViewById(R.id.comment_user_icon);
		TextView userNameText = (TextView) view.findViewById(R.id.comment_user_name);
		TextView puttimeText = (TextView) view.findViewById(R.id.comment_user_time);
		userNameText.setText(user.getUserName());
		puttimeText.setText(user.getUserTime());

		String imagePath = user.getUserImage();
		// The avatar path is passed as-is to ImageLoader, which fills userImageView using the
		// AppContext's second option set.
		ImageLoader.getInstance().displayImage(imagePath, userImageView, app.getOptions2());
		return view;
	}

}
