/*
 * Grid adapter that shows one avatar image per SimpleUserInfo in the given list. getView ignores
 * the recycled view and inflates a fresh cell on every call. It then loads the user's image path
 * with the second display-options set of the AppContext passed in.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.SimpleUserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PtJoinUserGridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SimpleUserInfo> userList;
    private AppContext app;

    public PtJoinUserGridAdapter(final Context context,
                                 final ArrayList<SimpleUserInfo> userList, final AppContext app) {
        this.context = context;
        this.userList = userList;
        this.app = app;
    }

    public int getCount() {
        return userList.size();
    }

    public Object getItem(final int position) {
        return userList.get(position);
    }

    public long getItemId(final int position) {
        // The id is the position, so it only identifies an item while the list is unchanged.
        return position;
    }

    public View getView(final int position, final View contentView,
                        final ViewGroup vg) {
        // The recycled contentView is never used, so each call pays for a full inflation.
        View view = View.inflate(context, R.layout.pt_join_user_cell, null);

        SimpleUserInfo user = userList.get(position);

        ImageView userImageView = (ImageView) view
                .findViewById(R.id.comment_user_icon);
        String imagePath = user.getUserImage();
        // Uses the options from the AppContext supplied to the constructor, not the one reachable
        // through context.
        ImageLoader.getInstance().displayImage(imagePath, userImageView, app.getOptions2());

        return view;
    }

}
