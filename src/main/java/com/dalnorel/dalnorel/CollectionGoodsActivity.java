/*
 * Lists the user's favourited goods, lets a tap open a goods' details, and lets each row's delete
 * button remove that item after confirmation. onCreate builds the views, handler and click
 * listener and shows the loading dialog; onResume then starts initData, whose worker thread
 * fetches the collection and posts a status code to the handler. The handler refills goodsList and
 * switches between the list and the empty view. Each delete runs DelCollectGoodsTast, which asks
 * the server to remove the item and, on success, drops it from goodsList.
 */
package com.dalnorel.dalnorel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.app.R;
import com.dalnorel.model.Goods;
import com.dalnorel.net.UserService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 商品收藏列表
 *
 */
public class CollectionGoodsActivity extends SmallLoadingActivity {
	
	private Handler handler;
	private TextView navTitle;
	private ListView listView;
	private ArrayList<Goods> goodsList;
	private BaseAdapter adapter;
	private View emptyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.collection_goods);
		this.initView();
		this.initHandler();
		this.initListener();
		super.showLoadingDialog();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here instead of in onCreate refreshes the list each time the screen returns to
		// the front, such as coming back from a goods' details.
		this.initData();
	}

	private void initView(){
		this.navTitle = (TextView)super.findViewById(R.id.nav_header_name);
		this.navTitle.setText("商品收藏");
		this.emptyView = super.findViewById(R.id.empty_collect);
		this.listView = (ListView)super.findViewById(R.id.collection_goods_list);
		this.goodsList = new ArrayList<Goods>();
		this.adapter = new CollectGoodsAdapter();
		this.listView.setAdapter(adapter);
	}
	
	private void initData(){
		new Thread(){
			public void run() {
				// arg1 codes read by the handler: 1 is success with the list in obj, 2 is a login
				// timeout, 0 is any other failure; the finally block always sends the message.
				Message message = new Message();
				try {
					ArrayList<Goods> tempGoodsList = UserService.getCollectionGoods(CollectionGoodsActivity.this);
					message.obj = tempGoodsList;
					message.arg1 = 1;
				} catch (LoginTimeOutException e) {
					message.arg1 = 2;
					e.printStackTrace();
				} catch (Exception e){
					e.printStackTrace();
					message.arg1 = 0;
				} finally{
					handler.sendMessage(message);
				}
			};
		}.start();
	}
	
	private void initListener(){
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				Intent intent = new Intent(CollectionGoodsActivity.this, GoodsInfoActivity.class);
				// The clicked position indexes goodsList, whose order matches the adapter's rows,
				// and only the goods id is passed on.
				intent.putExtra("goods_id", goodsList.get(position).getId());
				CollectionGoodsActivity.this.startActivity(intent);
			}
			
		});
	}
	
	private void initHandler(){
		this.handler = new Handler(){
			public void handleMessage(Message msg) {
				CollectionGoodsActivity.super.closeLoadingDialog();
				if(msg.arg1 == 1){
					// Clearing before addAll makes a reload replace the list rather than append to
					// it; an empty result hides the list and shows the placeholder instead.
					goodsList.clear();
					ArrayList<Goods> tempGoodsList = (ArrayList<Goods>) msg.obj;
					goodsList.addAll(tempGoodsList);
					if(goodsList.size() == 0){
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					}
				} else if(msg.arg1 == 0){
					CollectionGoodsActivity.super.loadErrorDialog();
				} else if(msg.arg1 == 2){
					CollectionGoodsActivity.super.showToast("登录超时，请重新登陆");
					// A timeout closes the screen after the toast instead of leaving the old list
					// on show.
					CollectionGoodsActivity.this.finish();
				}
			}
		};
	}
	
	private class CollectGoodsAdapter extends BaseAdapter{

		public int getCount() {
			return goodsList.size();
		}

		public Object getItem(int position) {
			return goodsList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated fresh; the market price gets its strike-through by OR-ing the
			// flag into the paint's existing flags, so the other flags are kept.
			View view = View.inflate(CollectionGoodsActivity.this, R.layout.collect_goods_item, null);
			Goods goods = goodsList.get(position);
			ImageView image = (ImageView)view.findViewById(R.id.collect_item_image);
			TextView name = (TextView)view.findViewById(R.id.collect_item_name);
			TextView marketPrice = (TextView)view.findViewById(R.id.collect_item_market_price);
			TextView shopPrice = (TextView)view.findViewById(R.id.collect_item_shop_price);
			ImageLoader.getInstance().displayImage(goods.getImagePath(), image, ((AppContext)getApplicationContext()).getOptions());
			marketPrice.getPaint().setFlags(marketPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			name.setText(goods.getName());
			marketPrice.setText("￥" + goods.getMarketPrice());
			shopPrice.setText("￥" + goods.getShopPrice());
			Button delButton = (Button)view.findViewById(R.id.collect_item_del_but);
			// The listener holds the Goods object itself, not the row position, so the delete acts
			// on that item even if the list changes before it runs.
			delButton.setOnClickListener(new DelButtonClickListener(goods));
			return view;
		}
		
		private class DelButtonClickListener implements View.OnClickListener{

			Goods goods;
			
			public DelButtonClickListener(Goods goods) {
				this.goods = goods;
			}

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(CollectionGoodsActivity.this)
					.setTitle("提示")
					.setMessage("删除收藏?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the positive button starts the removal; the null negative
							// listener just closes the dialog.
							DelCollectGoodsTast tast = new DelCollectGoodsTast(goods);
							tast.execute();
						}
					})
					.setNegativeButton("取消", null)
					.show();
			}
			
		}
		
		private class DelCollectGoodsTast extends AsyncTask<Void, Void, Integer>{

			Goods goods;
			
			public DelCollectGoodsTast(Goods goods) {
				this.goods = goods;
			}

			@Override
			protected void onPreExecute() {
				CollectionGoodsActivity.super.showLoadingDialog();
			}

			@Override
			protected Integer doInBackground(Void... params) {
				try {
					boolean res =  UserService.removeCollectGoods(CollectionGoodsActivity.this, goods.getId());
					// Result codes for onPostExecute: 1 means removed, 0 means refused by the
					// server or any exception, 2 means the login timed out.
					return res ? 1 : 0;
				} catch (LoginTimeOutException e) {
					e.printStackTrace();
					return 2;
				} catch (Exception e){
					e.printStackTrace();
					return 0;
				}
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				CollectionGoodsActivity.super.closeLoadingDialog();
				switch (result) {
				case 0:
					CollectionGoodsActivity.super.showToast("服务器连接异常");
					break;
				case 1:
					CollectionGoodsActivity.super.showToast("删除成功");
					// On success the item is removed locally by object instead of reloading from
					// the server, and the adapter redraws.
					goodsList.remove(goods);
					adapter.notifyDataSetChanged();
					break;
				case 2:
					CollectionGoodsActivity.super.showToast("登录超时");
					break;
				}
			}
			
		}
		
	}
	
}
