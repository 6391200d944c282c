/*
 * Renders sub-users in fenhong_sub_user_item rows, inflating a new row per call. Each row shows
 * the name, registration time, last use time and share level. It shows the share user id, with the
 * phone number added when one exists. A combined line gives total income and current balance. Two
 * badges appear only when the user's default or open flag is set.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.model.FenHongUserInfo;
import com.dalnorel.util.StringUtils;

import java.util.ArrayList;

public class FenHongSubUserAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<FenHongUserInfo> subUserList;
	
	public FenHongSubUserAdapter(Context c, ArrayList<FenHongUserInfo> subUserList) {
		this.context = c;
		this.subUserList = subUserList;
	}

	@Override
	public int getCount() {
		return subUserList.size();
	}

	@Override
	public Object getItem(int position) {
		return subUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup vg) {
		View view = View.inflate(this.context, R.layout.fenhong_sub_user_item, null);
		
		FenHongUserInfo user = subUserList.get(position);
		
		TextView username = (TextView)view.findViewById(R.id.fenhong_user_name);
		TextView regiTime = (TextView)view.findViewById(R.id.fenhong_regi_time);
		TextView lastTime = (TextView)view.findViewById(R.id.fenhong_last_time);
		TextView userIdNum = (TextView)view.findViewById(R.id.fenhong_idnum);
		TextView allDesc = (TextView)view.findViewById(R.id.fenhong_all_desc);
		TextView isOpenText = (TextView)view.findViewById(R.id.fenhong_is_open);
		TextView isDefaultText = (TextView)view.findViewById(R.id.fenhong_is_default);
		TextView levelText = (TextView)view.findViewById(R.id.fenhong_user_level);
		
		username.setText(user.getUserName());
		regiTime.setText(user.getRegiTime());
		lastTime.setText(user.getLastUseTime());
		
		String userPhone = user.getUserPhone();
		
		// Without a phone, only the share user id is shown; with one, the id is followed by the
		// phone label and the number on the same line.
		if (StringUtils.isEmpty(userPhone)) {
			userIdNum.setText(user.getShareUserId());
		} else {
			userIdNum.setText(user.getShareUserId()+" / 手机号码： "+userPhone);
		}
		
		
		// Total income and current balance share one text line, each value appended as returned.
		allDesc.setText("总收入"+user.getAllMoney()+",当前余额"+user.getNowMoney());
		levelText.setText(user.getShareLevelName());
		
		// The default badge is visible only when isDefault is true; otherwise GONE, so it takes no
		// space in the row.
		if (!user.isDefault()) {
			isDefaultText.setVisibility(View.GONE);
		} else {
			isDefaultText.setVisibility(View.VISIBLE);
		}
		
		// Same rule for the open badge: shown only when isOpen is true.
		if (!user.isOpen()) {
			isOpenText.setVisibility(View.GONE);
		} else {
			isOpenText.setVisibility(View.VISIBLE);
		}
		
		return view;
	}

}
