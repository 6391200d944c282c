/*
 * Lists all group-buy deals for one merchant, whose id and name arrive as the intent extras comId
 * and comName. onCreate binds views, creates the Handler and the click listener, then loadData
 * fetches the list on a worker thread and posts it to the Handler with arg1 1 on success or 0 on
 * failure. The adapter and the click listener both index the same tgList field. The Handler
 * refills that list in place on the main thread and notifies the adapter. Tapping a row opens
 * TGinfoActivity with that deal's tgId.
 */
package com.dalnorel.dalnorel;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.TgCell;
import com.dalnorel.net.ComApiService;
import com.dalnorel.util.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ComAllTgList extends SmallLoadingActivity {

	
	/*
	 * 
	 * 变量
	 * 
	 */
	//团购列表相关
	private ListView comTgListView;
	
	
	private AppContext app;
	
	private BaseAdapter comTgAdapter;
	
	private Handler hanlder;
	
	private ArrayList<TgCell> tgList;
	
	//头部
	private TextView headerNameText;
	
	//传递进来的参数
	private String comName;
	
	private String comId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.com_all_tg_list);
		Intent intent = this.getIntent();
		// comId selects which merchant's deals are fetched; comName is only used for the header.
		comId = intent.getStringExtra("comId");
		comName = intent.getStringExtra("comName");
		
		//初始化View
		initView();
		initHandler();
		initListener();
		//加载数据
		loadData();
		
	}
	
	
	
	
	
	
	/*
	 * 函数：初始化View
	 */
	private void initView(){
		app = (AppContext)this.getApplication();
		headerNameText = (TextView)super.findViewById(R.id.tg_header_name);
		// If the extra is absent, Java string concatenation inserts the text "null" into the
		// header.
		headerNameText.setText("全部团购(" + comName + ")");
		
		comTgListView = (ListView)super.findViewById(R.id.com_all_tg_list);
		comTgAdapter = new ComTgAdapter();
		// tgList must exist before setAdapter, because ListView asks the adapter for its count,
		// and getCount reads tgList.size().
		tgList = new ArrayList<TgCell>();
		//适配器
		comTgListView.setAdapter(comTgAdapter);
		
	}
	
	
	
	/*
	 * 函数：初始化Handler
	 */
	private void initHandler(){
		hanlder = new Handler(){
			public void handleMessage(Message msg) {
				closeLoadingDialog();
				if(msg.arg1==1){
					@SuppressWarnings("unchecked")
					ArrayList<TgCell> tgListTemp = (ArrayList<TgCell>)msg.obj;
					//把数据添加到集合
					tgList.clear();
					// Clearing and refilling keeps the same list object the adapter and click
					// listener hold, instead of swapping in the fetched list.
					tgList.addAll(tgListTemp);
					//更新列表
					comTgAdapter.notifyDataSetChanged();
				}else{
					// Any arg1 other than 1 means the fetch threw.
					UIHelper.showToast(ComAllTgList.this, "服务器连接失败.请重试");
				}
				
			};
		};
	}
	
	
	
	
	/*
	 * 函数：初始化点击事件
	 */
	private void initListener(){
		comTgListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//获取当前Item点击后对应的团购实体类
				final TgCell tg = tgList.get(position);
				//跳转到团购信息页
				Intent intent = new Intent(ComAllTgList.this,
						TGinfoActivity.class);
				intent.putExtra("tgId", tg.getTgId());
				startActivity(intent);
				
			}
		});
	}
	
	
	
	
	
	/*
	 * 函数：加载数据
	 */
	private void loadData(){
		//显示加载框
		showLoadingDialog();
		//获取该商户的所有团购
		new Thread(){
			public void run() {
				Message message = new Message();
				try {
					// This local list shadows the field. It is handed over through the Message, so
					// the field is changed only on the main thread in the Handler.
					ArrayList<TgCell> tgList = ComApiService.getComTgList(app, comId);
					message.obj = tgList;
					message.arg1 = 1;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				}finally{
					hanlder.sendMessage(message);
				}
			};
		}.start();
	}
	
	
	
	
	/*
	 * 
	 * 
	 * 
	 * 类：适配器
	 * 
	 * 
	 * 
	 */
	private class ComTgAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The count follows tgList, so the list stays empty until the Handler fills it and
			// calls notifyDataSetChanged.
			return tgList.size();
		}

		@Override
		public Object getItem(int position) {
			return tgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//获取当前实体类对象
			TgCell tg = tgList.get(position);
			View view = View.inflate(ComAllTgList.this, R.layout.home_tg_cell, null);
			ImageView tgImage = (ImageView)view.findViewById(R.id.tg_image);
			TextView tgTitle = (TextView)view.findViewById(R.id.tg_title);
			TextView tgInfo = (TextView)view.findViewById(R.id.tg_info);
			TextView tgNowPrice = (TextView)view.findViewById(R.id.tg_now_price);
			TextView tgOldPrice = (TextView)view.findViewById(R.id.tg_old_price);
			// The strike-through flag is added to the paint's existing flags.
			tgOldPrice.getPaint().setFlags(tgOldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 
			TextView tgZkInfo = (TextView)view.findViewById(R.id.tg_zk_info);
			TextView tgTypeText = (TextView)view.findViewById(R.id.tg_type_text);
			//图片加载
			ImageLoader.getInstance().displayImage(tg.getTgImageUrl(), tgImage,
					app.getOptions());
			//标题
			tgTitle.setText(tg.getTgTitle());
			//简述
			tgInfo.setText(tg.getTgInfo());
			//现价
			tgNowPrice.setText("￥"+tg.getNowPrice());
			//原价
			tgOldPrice.setText("￥"+tg.getOldPrice());
			// Only types 1 and 2 set a label; any other value leaves the layout's default text.
			int tgType = tg.getTgType();
			//微团购/微劵
			if(tgType==1)
				tgTypeText.setText("微团购");
			else if(tgType==2)
				tgTypeText.setText("微劵");
			//折扣
			tgZkInfo.setText(tg.getZk()+"折");
			
			return view;
		}
		
	}
	
	
	
	
	/*
	 * 继承方法：点击返回键
	 */
	@Override
	public void navBack(View v){
		// Delegates to onBackPressed, so it behaves like the device back key.
		onBackPressed();
	}

}
