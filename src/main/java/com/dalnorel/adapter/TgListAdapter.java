/*
 * Builds one list row per TgCell: image, title, info, distance, current price and struck-through
 * old price, a type label and a discount-or-sold line. Each getView call inflates a new row and
 * does not use the recycled view. The image loads through Universal Image Loader with the
 * application's default options.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.TgCell;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TgListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<TgCell> tgList;

    public TgListAdapter(final Context context,
                         final ArrayList<TgCell> tgList) {
        this.context = context;
        this.tgList = tgList;
    }

    public int getCount() {
        return tgList.size();
    }

    public Object getItem(final int position) {
        return tgList.get(position);
    }

    public long getItemId(final int position) {
        return position;
    }

    public View getView(final int position, final View contentView,
                        final ViewGroup vg) {
        // A fresh inflation per call means any label the branches below leave unset shows the
        // layout's default text, not a previous row's text.
        View view = View.inflate(context, R.layout.tg_list_cell, null);

        TgCell tc = tgList.get(position);

        ImageView tgImage = (ImageView) view.findViewById(R.id.tg_image);
        TextView tgTitle = (TextView) view.findViewById(R.id.tg_title);
        TextView tgDistance = (TextView) view.findViewById(R.id.tg_distance);
        TextView tgInfo = (TextView) view.findViewById(R.id.tg_info);
        TextView tgNowPrice = (TextView) view.findViewById(R.id.tg_now_price);
        TextView tgOldPrice = (TextView) view.findViewById(R.id.tg_old_price);
        // Adding the strike-through flag to the existing paint flags keeps the other flags.
        tgOldPrice.getPaint().setFlags(tgOldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TextView tgZkInfo = (TextView) view.findViewById(R.id.tg_zk_info);
        TextView tgTypeText = (TextView) view.findViewById(R.id.tg_type_text);

        ImageLoader.getInstance().displayImage(tc.getTgImageUrl(), tgImage, ((AppContext) context.getApplicationContext()).getOptions());

        tgTitle.setText(tc.getTgTitle());
        tgInfo.setText(tc.getTgInfo());
        float distance = tc.getDistancd();
        // Values above 1000 are shown in kilometres: 2500 gives "2.5公里". Exactly 1000 takes the
        // metre branch and prints as the float "1000.0米".
        if (distance > 1000) {
            tgDistance.setText("距您约：" + (distance / 1000) + "公里");
        } else {
            tgDistance.setText("距您约：" + distance + "米");
        }
        tgNowPrice.setText("￥" + tc.getNowPrice());
        tgOldPrice.setText("￥" + tc.getOldPrice());

        int tgType = tc.getTgType();
        int tgNum = tc.getNowNum();
        // Only types 1, 2 and 3 set a label; any other value leaves the layout's default text.
        if (tgType == 1) {
            tgTypeText.setText("微团购");
        } else if (tgType == 2) {
            tgTypeText.setText("微劵");
        } else if (tgType == 3) {
            tgTypeText.setText("淘点点");
        }

        // A sold count of 0 shows the discount followed by 折. Otherwise the text is the sold count
        // immediately followed by getOtherNum, with no separator.
        if (tgNum == 0) {
            tgZkInfo.setText(tc.getZk() + "折");
        } else {
            tgZkInfo.setText("已卖:" + tgNum + tc.getOtherNum());
        }

        return view;
    }

}
