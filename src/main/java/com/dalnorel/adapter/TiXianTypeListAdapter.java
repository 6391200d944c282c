/*
 * Lists payment types as ChoiceView rows showing each type's name and an icon chosen by its image
 * code. Rows for inactive types are disabled through isEnabled. getView reuses a recycled
 * ChoiceView when one is offered, so each field it does not set keeps the previous row's value.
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

public class TiXianTypeListAdapter extends BaseAdapter {
    private Context context;
    private List<PayType> payTypeList;

    public TiXianTypeListAdapter(final Context context,
                                 final List<PayType> payTypeList) {
        this.context = context;
        this.payTypeList = payTypeList;
    }

    public int getCount() {
        return payTypeList.size();
    }

    /**
     * The list asks this for each row; inactive types return false and cannot be clicked or
     * selected.
     */
    public boolean isEnabled(int position) {
        return payTypeList.get(position).isActive();
    }

    public Object getItem(final int position) {
        return payTypeList.get(position);
    }

    public long getItemId(final int position) {
        return position;
    }

    /**
     * The cast assumes every recycled view came from this adapter, which is true because getView
     * only ever returns ChoiceViews.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChoiceView view = null;
        if (convertView == null) {
            view = new ChoiceView(context);
        } else {
            view = (ChoiceView) convertView;
        }

        PayType payType = payTypeList.get(position);
        view.setText(payType.getPayName());

        String imageType = payType.getPayImage();
        // Image codes "1", "2" and "3" map to drawables. Any other code leaves the image
        // unchanged, so a recycled view keeps the previous row's icon.
        if ("1".equals(imageType)) {
            view.getmImageView().setImageDrawable(
                    context.getResources().getDrawable(R.drawable.tixian_cart));
        } else if ("2".equals(imageType)) {
            view.getmImageView().setImageDrawable(
                    context.getResources().getDrawable(R.drawable.zhifubao));
        } else if ("3".equals(imageType)) {
            view.getmImageView().setImageDrawable(
                    context.getResources().getDrawable(R.drawable.ic_launcher));
        }
        return view;
    }
}
