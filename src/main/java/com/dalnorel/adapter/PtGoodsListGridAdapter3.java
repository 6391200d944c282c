/*
 * Supplies grid cells for a list of Goods, each showing the name, a struck-through market price,
 * the shop price and an image loaded by Universal Image Loader. getView recycles cells: it
 * inflates a cell and looks up its child views only when no convertView is offered, and keeps them
 * in a ViewHolder stored as the view's tag. The list is kept as the reference the caller passed,
 * so the caller's later changes to it appear after the usual adapter refresh.
 */
package com.dalnorel.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.Goods;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PtGoodsListGridAdapter3 extends BaseAdapter {
    private List<Goods> goodsList;
    private LayoutInflater mInflater;
    private Context context;
    private AppContext app;
    private String saveImagePath;
    /**
     * Width supplied by the caller; it is used only to set the image height of each newly inflated
     * cell.
     */
    private int deviceWidth;

    public PtGoodsListGridAdapter3(Context context, List<Goods> goodsList,
                                   String cacheImagePath, int deviceWidth) {
        this.context = context;
        this.goodsList = goodsList;
        this.saveImagePath = cacheImagePath;
        this.deviceWidth = deviceWidth;
        this.mInflater = LayoutInflater.from(context);
        app = (AppContext) this.context.getApplicationContext();
    }

    public int getCount() {
        return goodsList.size();
    }

    public Object getItem(int position) {
        return goodsList.get(position); // 得到某一条信息
    }

    public long getItemId(int position) {
        // The id is the position itself, so ids are not stable if the list is reordered.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            // Inflated with no parent, so the grid supplies the layout params for the cell root.
            convertView = mInflater.inflate(R.layout.ptgoods_list_grid_cell2,
                    null);

            holder.name = (TextView) convertView
                    .findViewById(R.id.grid_goods_name);
            holder.marketPrice = (TextView) convertView
                    .findViewById(R.id.grid_list_goods_market_price);
            holder.shopPrice = (TextView) convertView
                    .findViewById(R.id.grid_list_goods_shop_price);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.grid_goods_image);
            // The image's existing params are copied into LinearLayout params, which assumes the
            // image sits inside a LinearLayout; only the height is then replaced.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    holder.image.getLayoutParams());

            // Integer division is applied first: a width of 1080 gives 1080/3 - 20 = 340 px, and a
            // width of 1000 gives 333 - 20 = 313 px.
            lp.height = deviceWidth / 3 - 20;
            holder.image.setLayoutParams(lp);
            // Storing the holder as the tag lets a recycled cell skip inflation and view lookups
            // in the else branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Goods goods = goodsList.get(position);

        // 设置text文字
        holder.name.setText(goods.getName());
        holder.marketPrice.setText(goods.getMarketPrice() + "元");
        holder.shopPrice.setText(goods.getShopPrice() + "元");
        // The strike-through flag is added to the paint's existing flags.
        holder.marketPrice.getPaint().setFlags(holder.marketPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Loads the image asynchronously with the display options held by the application object.
        ImageLoader.getInstance().displayImage(goods.getImagePath(),
                holder.image, ((AppContext)context.getApplicationContext()).getOptions());

        return convertView;
    }

    /**
     * Caches the four child views of one cell so that rebinding needs no findViewById.
     */
    public final class ViewHolder {
        public TextView name;
        public ImageView image;
        public TextView marketPrice; // 市场价
        public TextView shopPrice; // 本店价格
    }
}
