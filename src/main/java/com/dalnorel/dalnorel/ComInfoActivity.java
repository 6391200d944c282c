/*
 * Shows one venue's detail page: an image banner with dot indicators, name, address, hours and
 * phone, a room list, and a two-tab panel that switches between a goods grid and comments. Each
 * onResume starts a worker thread that fetches the ComInfo through ApiService and posts it to
 * handler. The handler refills the shared lists, notifies their adapters and toggles the empty,
 * error and "view all" views; a retry from the error view takes the same path under a separate
 * message code. While the activity is started, a scheduled task advances currentItem every four
 * seconds and adImageHandler moves the pager, while PagerListener keeps currentItem and the dots
 * in step with manual swipes. Buttons open the map, all-rooms, all-comments, goods detail, login
 * or pay screens, passing ids or the whole ComInfo.
 */
package com.dalnorel.dalnorel;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnorel.adapter.GoodsInfoBannerAdapter;
import com.dalnorel.adapter.GoodsListGridAdapter;
import com.dalnorel.adapter.OperTypeAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.ComInfo;
import com.dalnorel.model.Comment;
import com.dalnorel.model.DfRoom;
import com.dalnorel.model.Goods;
import com.dalnorel.model.OperType;
import com.dalnorel.net.ApiService;
import com.dalnorel.ui.MyGridView;
import com.dalnorel.ui.MyListView;
import com.dalnorel.ui.ScrollViewExtend;
import com.dalnorel.util.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 租赁信息页
 */
public class ComInfoActivity extends SmallLoadingActivity{
	
	
	/**
	 * Two tabs built in initOPerView; exactly one has its selected flag set, and the tab click
	 * listener keeps it that way.
	 */
	private ArrayList<OperType> operTypeList;       // 获取 购买表示列表
    /**
     * 1 shows the goods panel and any other value shows the comment panel; it starts at 1 and then
     * takes the clicked tab's type.
     */
    private int  nowOperType;                       // 操作类型
    
    private LinearLayout  operGoodsView;
    private LinearLayout  operCommentView;
    
    /**
     * ComTgAdapter and CommentAdapter read roomArrayList and commentArrayList directly, so the
     * handler clears and refills these lists in place instead of replacing them.
     */
    private ArrayList<Comment> commentArrayList;
    private CommentAdapter commentAdapter;
    private MyListView commentListView;

    private ArrayList<DfRoom> roomArrayList;
    private ViewPager imageViewPager;
	private ViewGroup imageViewGroup;
    private GoodsInfoBannerAdapter imageAdapter;
    /**
     * Banner image URLs handed to imageAdapter at construction and refilled in place; its size
     * also decides how many dots initListNavigation builds.
     */
    private ArrayList<String> imageList;
	
    private OperTypeAdapter operTypeAdapter;
    private View  vshInfoMainView;
    private GridView operListGridView;
    private MyListView roomListView;
    private ComTgAdapter dfRoomAdapter;
    
    
	private MyGridView goodsListGridView;
	private ArrayList<Goods> goodsList;
	private GoodsListGridAdapter gridAdapter;
    
    private TextView comName;
    private Button allTgButton;
    private Button allCommentButton;
    private TextView comAddress;
    private TextView comYingye;
    private TextView comPhone;
    
    private LinearLayout daohanButton;
    private Button goPayButton;
    
    private TextView noCommentTextView;
    private View emptyCommentView;
    
    private Button  allGoodsButton;
    private View emptyGoodsView;
    private TextView noGoodsTextView;
    
    private ScrollViewExtend mainScrollerView;
    /**
     * One dot per banner image, rebuilt on each successful load; it stays null until the first
     * one, which ScrollTask checks for.
     */
    private  ImageView[] images;      // 图片view数组
    
	private AppContext app;
    /**
     * Last fetched venue; null until a load succeeds, and the buttons that read it do nothing
     * while it is null.
     */
    private ComInfo  comObj;
    /**
     * Venue id from the launching Intent's "comId" extra, sent to ApiService on every load and
     * retry.
     */
    private String comId;
    
    private View loadErrorView;
    private View loadErrorClickView;
    private View loadErrorLoadingView;
    
    /**
     * Both handlers are created with no Looper argument in initHandler, which runs from onCreate
     * on the main thread, so their messages run on that thread and may touch views.
     */
    private Handler  adImageHandler;
    private Handler commentHandler;
    /**
     * Message code for one banner step; only adImageHandler checks it.
     */
    private static	int big_banner_tag = 0x111;
    
    /**
     * Message code for a normal load from loadData; it must differ from refreshDataTag so handler
     * can tell the two paths apart.
     */
    private final int  initDataTag = 17;
    
    /**
     * From the Intent's "is_other_pay" extra, default false; it picks which pay screen the pay
     * button opens.
     */
    private boolean is_other_pay;

	@Override
	protected void onStart() {
		// A fresh executor is built on every start because onStop shuts the previous one down, and
		// a shut-down executor accepts no new tasks. The first step comes one second after start,
		// then one every four seconds.
		scheduledExecutorService = Executors.
				newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4, 
				TimeUnit.SECONDS);
		super.onStart();
	}


	@Override
	protected void onStop() {
		// Stops banner auto-advance while the activity is not visible; pairs with the executor
		// created in onStart.
		scheduledExecutorService.shutdown();
		super.onStop();
	}
	 


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.vsh_info);
		
		app =(AppContext) this.getApplication();
		Intent getIntent = this.getIntent();
		// A missing extra gives a null comId, which is passed on as is to ApiService.
		comId = getIntent.getStringExtra("comId");
		is_other_pay = getIntent.getBooleanExtra("is_other_pay", false);
		
		// Order matters: initView creates the lists and adapters, initOPerView builds the
		// operTypeAdapter that showOperView notifies, and initHandler must run before onResume's
		// loadData posts to handler.
		initView();                 // 初始化 view 界面
		initOPerView();             // 购买操作 view
		showOperView();             // 展示操作view

		initListener();
		initHandler();
		
		
	}

	
	/*
	 *  展示出 底部 展示 View 
	 */
	private void showOperView(){
		// Type 1 is the goods tab and any other type shows comments; the adapter refresh redraws
		// the tab highlight from the selected flags.
		if(nowOperType == 1){
			operGoodsView.setVisibility(View.VISIBLE);
			operCommentView.setVisibility(View.GONE);
		}else{
			operGoodsView.setVisibility(View.GONE);
			operCommentView.setVisibility(View.VISIBLE);
		}
		operTypeAdapter.notifyDataSetChanged();  // 向适配器中 更新 选择方式，并显示在界面上
	}
	
	
	
	/* 
	 * 初始化 购买操作界面
	 * 
	 * */
	private void initOPerView(){

		// The goods tab is active first, matching oper1's selected flag below.
		nowOperType = 1;

		operTypeList = new ArrayList<OperType>();
		OperType  oper1 = new OperType();
		OperType  oper2 = new OperType();
		
		oper1.setOperType(1);
		oper1.setSelected(true);
		oper1.setOperName("精品推荐");
		
		oper2.setOperType(2);
		oper2.setSelected(false);
		oper2.setOperName("评论列表");
		
		operTypeList.add(oper1);
		operTypeList.add(oper2);
		
		operListGridView = (GridView) super.findViewById(R.id.oper_list_grid_view);
		operTypeAdapter = new OperTypeAdapter(this,operTypeList);
		operListGridView.setAdapter(operTypeAdapter);
		operTypeAdapter.notifyDataSetChanged();
		
		// Needs operTypeList filled and operListGridView found first, since it reads the list size
		// and sets the grid's layout.
		horizontal_layout();           //  调整 设备适应问题
		
		operListGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				// Marks only the clicked tab as selected and copies its type into nowOperType;
				// showOperView then swaps the panels and redraws the tabs.
				for(int i=0;i<operTypeList.size();i++){
					OperType operType = operTypeList.get(i);
					if(i==position){
						operType.setSelected(true);
						nowOperType = operType.getOperType();
					}else{
						operType.setSelected(false);
					}
				}
				
				showOperView();
				
			}
		});
	}
	
	
	/**
	 *  横向排列操作类型
	 * 
	 */
	public void horizontal_layout() {
		
		// The number of tabs becomes the column count, so all tabs sit in one row.
		int size = operTypeList.size();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;// 屏幕密度
		int allWidth = dm.widthPixels;
		
		/****   这个为 解决不同屏幕不同的分辨率  *****/
		int itemWidth = (allWidth - 10)/2;

		// 设置Gridview 的位置
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.FILL_PARENT);

		// Each column is half the screen minus the 10 px gap. On a 1080 px wide screen (1080 - 10)
		// / 2 = 535, so two columns plus one 10 px spacing fill exactly 1080 px. NO_STRETCH keeps
		// that width fixed, so the sizing fits a row of two tabs.
		operListGridView.setLayoutParams(params);
		operListGridView.setColumnWidth(itemWidth);
		operListGridView.setHorizontalSpacing(10);  // 列间距
		operListGridView.setStretchMode(GridView.NO_STRETCH);
		operListGridView.setNumColumns(size);         // 设置列数显
		
	}
	
	
	/***
	 * 返回的重新加载数据
	 * 
	 * 
	 ***/
	@Override
	protected void onResume(){
		// Loads on every resume, not only on create, so returning from login, pay or other screens
		// refetches the venue and shows the loading dialog again.
		super.onResume();
		loadData();
	}
	
	
	
	private void initView(){
		
		// 商品信息
		operGoodsView = (LinearLayout) super.findViewById(R.id.vsh_info_goods_view);
		operCommentView = (LinearLayout) super.findViewById(R.id.vsh_info_comment_view);
		allGoodsButton = (Button) super.findViewById(R.id.vsh_all_goods_button);
		emptyGoodsView = (View) super.findViewById(R.id.no_vsh_goods_image_view);
		noGoodsTextView = (TextView) super.findViewById(R.id.no_vsh_goods_view);
		goodsListGridView = (MyGridView) super.findViewById(R.id.goods_list_grid);
		goodsList = new ArrayList<Goods>();
		
		// 获取屏幕宽度
		DisplayMetrics metric = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(metric); 
		int width = metric.widthPixels; 
		
		gridAdapter = new GoodsListGridAdapter(this, goodsList, app.getImagePath(), width);
		goodsListGridView.setAdapter(gridAdapter);
		MyOnItemClickListener  myOnItemClickListener =  new MyOnItemClickListener();
		goodsListGridView.setOnItemClickListener(myOnItemClickListener);
		

		
		//  主界面
		mainScrollerView = (ScrollViewExtend) super.findViewById(R.id.com_info_scroll_view);
		goPayButton = (Button) super.findViewById(R.id.com_info_go_pay_button);
		comAddress = (TextView) super.findViewById(R.id.com_info_address_name);
		comYingye = (TextView) super.findViewById(R.id.com_info_yinye_time);
		comPhone = (TextView) super.findViewById(R.id.com_info_phone);
		daohanButton = (LinearLayout) super.findViewById(R.id.com_info_daohan_but);
		
		imageViewPager = (ViewPager) super.findViewById(R.id.com_info_viewpager);
		imageViewGroup = (ViewGroup) super.findViewById(R.id.com_info_viewgroup);
		imageList = new ArrayList<String>();
		imageAdapter = new GoodsInfoBannerAdapter(this,imageList);
		imageViewPager.setAdapter(imageAdapter);

		
		// Swipes update currentItem and the dots, so auto-advance continues from the page the user
		// chose.
		imageViewPager.setOnPageChangeListener(new PagerListener(1));
		
		
		allTgButton = (Button) super.findViewById(R.id.vsh_all_tg_button);
		allCommentButton = (Button) super.findViewById(R.id.vsh_all_comment_button);
		emptyCommentView = (View) super.findViewById(R.id.no_vsh_comment_image_view);
		noCommentTextView = (TextView) super.findViewById(R.id.no_vsh_comment_view);
		vshInfoMainView = (View) super.findViewById(R.id.vsh_info_main_view);
		loadErrorView = (View) findViewById(R.id.vsh_info_load_error_view);
		loadErrorClickView = findViewById(R.id.load_error_click_view);
		loadErrorLoadingView = findViewById(R.id.load_error_loading_view);
		comName = (TextView) super.findViewById(R.id.com_info_name);
		
		roomListView = (MyListView) super.findViewById(R.id.vsh_info_tg);
		roomArrayList = new ArrayList<DfRoom>();
		// The room and comment adapters are inner classes that read the activity's lists, so those
		// lists must exist before the adapters are asked for counts.
		dfRoomAdapter =  new ComTgAdapter();
		roomListView.setAdapter(dfRoomAdapter);
		
		commentListView = (MyListView) super.findViewById(R.id.vsh_info_comment_list);
		commentArrayList = new ArrayList<Comment>();
		commentAdapter = new CommentAdapter();
		commentListView.setAdapter(commentAdapter);
	}
	
	private void initListener(){

		// Shown only when six or more rooms came back (see showAllButton); it does nothing before
		// the first successful load.
		allTgButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 查看所有团购
				if(comObj != null){
					Intent intent = new Intent(ComInfoActivity.this, ComAllTgList.class);
					intent.putExtra("comId", comObj.getComId());
					intent.putExtra("comName", comObj.getComName());
					ComInfoActivity.this.startActivity(intent);
				}
			}
		});
		
		allCommentButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 查看所有评论
				if(comObj != null){
					Intent intent = new Intent(ComInfoActivity.this, CommentListActivity.class);
					intent.putExtra("comId", comObj.getComId());
					intent.putExtra("type", 1);
					intent.putExtra("target_name", comObj.getComName());
					ComInfoActivity.this.startActivity(intent);
				}
			}
		});
		
		loadErrorClickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadErrorClickView.setVisibility(View.GONE);
				loadErrorLoadingView.setVisibility(View.VISIBLE);
				new Thread(){
					@Override
					public void run(){
						Message msg = new Message();
						msg.what = refreshDataTag;
						// Retry from the error view uses the refresh code and the inline
						// loading view instead of the loading dialog.
						ComInfo  comInfo = null;
						// The network call runs off the main thread. arg1 of 1 marks success with
						// the ComInfo in obj, and 0 marks failure; finally sends the message
						// either way, so the inline spinner is always cleared by handler.
						try {
							comInfo = ApiService.getComInfo(app,comId);
							msg.arg1 = 1;
							msg.obj = comInfo;
						} catch (Exception e) {
							e.printStackTrace();
							msg.arg1 = 0;
						}finally{
							handler.sendMessage(msg);
						}
					}
				}.start();
			}
		});
		
	}
	
    /***
     * 界面显示监听
     * 
     ***/
	
	private Handler  handler;
    /**
     * Message code for a retry from the error view; handled without closing the loading dialog.
     */
    private final int refreshDataTag = 293;
	private void initHandler(){
		
		adImageHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == big_banner_tag) {
					// Runs on the main thread, using currentItem as last set by ScrollTask or by a
					// swipe.
					imageViewPager.setCurrentItem(currentItem);
				}
			}
		};
		
		commentHandler = new Handler(){
			
		};
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {

				if(msg.what == initDataTag){

					// The dialog opened by loadData is closed before any result handling, on
					// success and failure alike.
					ComInfoActivity.super.closeLoadingDialog();
					
					// Any exception while applying the result, such as a null list passed to
					// addAll, is caught below and shown as a toast, leaving the lists as far as
					// they were filled.
					if(msg.arg1 == 1){
						ComInfo comInfo = (ComInfo)msg.obj;
						try {
							
							comObj = comInfo;
							
							
							roomArrayList.clear();
							roomArrayList.addAll(comInfo.getRoomList());
							commentArrayList.clear();
							commentArrayList.addAll(comInfo.getCommentList());
							dfRoomAdapter.notifyDataSetChanged();
							commentAdapter.notifyDataSetChanged();
							
							
							imageList.clear();
							imageList.addAll(comInfo.getImageList());
							
							// Dots are rebuilt before the banner adapter is notified, so images
							// matches imageList when the pager reports page selections.
							initListNavigation();//圆点
							
							imageAdapter.notifyDataSetChanged();
							
							
							goodsList.clear();
							goodsList.addAll(comInfo.getGoodsList());
							
							gridAdapter.notifyDataSetChanged();
							horizontal_layout();        // 调整 设备适应问题
							showOperView();
							
							
							

							// Empty goods shows the placeholder. Otherwise the "all goods" button
							// appears only with 20 or more items: 19 items hide it and 20 keep it.
							if(goodsList.size() == 0){
								allGoodsButton.setVisibility(View.GONE);
								noGoodsTextView.setVisibility(View.VISIBLE);
								goodsListGridView.setVisibility(View.GONE);
								emptyGoodsView.setVisibility(View.VISIBLE);
							}else{
								allGoodsButton.setVisibility(View.VISIBLE);
								noGoodsTextView.setVisibility(View.GONE);
								goodsListGridView.setVisibility(View.VISIBLE);
								emptyGoodsView.setVisibility(View.GONE);
								if(goodsList.size()<20){
									allGoodsButton.setVisibility(View.GONE);
								}
							}
							
							
							
							
							showData();
							
							showAllButton();
							vshInfoMainView.setVisibility(View.VISIBLE);
							loadErrorView.setVisibility(View.GONE);
							loadErrorClickView.setVisibility(View.GONE);
							loadErrorLoadingView.setVisibility(View.GONE);
							
							// Returns to the top so a reload does not leave the page scrolled to
							// where the old content ended.
							mainScrollerView.scrollTo(0, 0);  
							
						} catch (Exception e) {
							e.printStackTrace();
							UIHelper.showToast(ComInfoActivity.this, "服务器连接错误..");
						}
					}else{
						// Failure hides the content and shows the error view with its tap target,
						// which starts the retry path.
						UIHelper.showToast(ComInfoActivity.this, "加载失败，请点击屏幕重试");
						vshInfoMainView.setVisibility(View.GONE);
						loadErrorView.setVisibility(View.VISIBLE);
						loadErrorClickView.setVisibility(View.VISIBLE);
						loadErrorLoadingView.setVisibility(View.GONE);
					}

					
				}else if(msg.what == refreshDataTag){
					// The inline spinner from the retry tap is hidden first, whatever the outcome.
					loadErrorLoadingView.setVisibility(View.GONE);
					
					if(msg.arg1 == 1){
						ComInfo comInfo = (ComInfo)msg.obj;
						try {
							
							// The refresh result replaces rooms, comments, images and goods.
							comObj = comInfo;
							
							roomArrayList.clear();
							roomArrayList.addAll(comInfo.getRoomList());
							dfRoomAdapter.notifyDataSetChanged();
							commentArrayList.clear();
							commentArrayList.addAll(comInfo.getCommentList());
							commentAdapter.notifyDataSetChanged();
							
							imageList.clear();
							imageList.addAll(comInfo.getImageList());
							initListNavigation();//圆点
							imageAdapter.notifyDataSetChanged();
							
							showData();
							showAllButton();
							vshInfoMainView.setVisibility(View.VISIBLE);
							loadErrorView.setVisibility(View.GONE);
							loadErrorClickView.setVisibility(View.GONE);
							loadErrorLoadingView.setVisibility(View.GONE);
							
							
							
							// Unlike the initial load, the goods adapter is notified only after
							// the visibility changes below.
							goodsList.clear();
							goodsList.addAll(comInfo.getGoodsList());
							
							horizontal_layout();        // 调整 设备适应问题
							showOperView();
							
							if(goodsList.size() == 0){
								allGoodsButton.setVisibility(View.GONE);
								noGoodsTextView.setVisibility(View.VISIBLE);
								goodsListGridView.setVisibility(View.GONE);
								emptyGoodsView.setVisibility(View.VISIBLE);
							}else{
								allGoodsButton.setVisibility(View.VISIBLE);
								noGoodsTextView.setVisibility(View.GONE);
								goodsListGridView.setVisibility(View.VISIBLE);
								emptyGoodsView.setVisibility(View.GONE);
								if(goodsList.size()<20){
									allGoodsButton.setVisibility(View.GONE);
								}
							}
							gridAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
							UIHelper.showToast(ComInfoActivity.this, "服务器连接错误..");
						}
					}else{
						// A failed retry shows the tap target again without a toast, so the user
						// can retry once more.
						vshInfoMainView.setVisibility(View.GONE);
						loadErrorView.setVisibility(View.VISIBLE);
						loadErrorClickView.setVisibility(View.VISIBLE);
						loadErrorLoadingView.setVisibility(View.GONE);
					}
				}
			};
		};
	}
	
	
	private void loadData(){
		// 使用多线程技术，向服务器发送请求，获取数据
		super.showLoadingDialog();
		new Thread(){
			@Override
			public void run(){
				// Same message contract as the retry thread, but with initDataTag, so handler
				// closes the loading dialog opened above.
				Message msg = new Message();
				msg.what = initDataTag;
				ComInfo comInfo = null;
				try {
					comInfo = ApiService.getComInfo(app, comId);
					msg.arg1 = 1;
					msg.obj = comInfo;
				} catch (Exception e) {
					e.printStackTrace();
					msg.arg1 = 0;
				}finally{
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	
	private void showData(){
		// Nothing is shown or wired before comObj is set; it is called only after a successful
		// load.
		if(comObj != null){
			comName.setText(comObj.getComName());
			comAddress.setText(comObj.getAddress());
			// Hours and description share one line, joined by a comma.
			comYingye.setText(comObj.getYingyeTime()+","+comObj.getComDesc());
			comPhone.setText(comObj.getComPhone());
			
			// Listeners are replaced on each load. The map button reads the comObj field when
			// tapped, so it always uses the latest venue.
			daohanButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 查看地图结果
					Intent it  = new Intent();
					it.setClass(ComInfoActivity.this,ShowComMapActivity.class);
					it.putExtra("comId",comObj.getComId());
					it.putExtra("comName",comObj.getComName());
					it.putExtra("comJingdu",comObj.getJingdu());
					it.putExtra("comWeidu",comObj.getWeidu());
					it.putExtra("comAddress",comObj.getAddress());
					ComInfoActivity.this.startActivity(it);
				}
			});
			
			goPayButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(comObj != null){
						// When not logged in, it opens login and shows a toast instead of paying;
						// the user must tap again after returning.
						if(!app.isUserLogin()){
							Intent intent = new Intent(ComInfoActivity.this, UserLoginActivity.class);
							ComInfoActivity.this.startActivity(intent);
							UIHelper.showToast(ComInfoActivity.this, "请先登录.");
						}else{
							Intent intent = null;
							// is_other_pay from the launching Intent picks ComPayOtherActivity.
							// Both pay screens get the whole ComInfo as a Serializable under
							// "com_info".
							if(is_other_pay){
								intent = new Intent(ComInfoActivity.this, ComPayOtherActivity.class);
							}else{
								intent = new Intent(ComInfoActivity.this, ComPayActivity.class);
							}
							Bundle  bundle = new Bundle();
							bundle.putSerializable("com_info", comObj);
							intent.putExtras(bundle);
							ComInfoActivity.this.startActivity(intent);
						}
					}
				}
			});
		}
	}
	
	private void showAllButton(){
		// Thresholds are six rooms for "all rooms" and ten comments for "all comments". For
		// example, 5 rooms and 10 comments hide the first button and show the second.
		if(roomArrayList.size() >= 6){
			allTgButton.setVisibility(View.VISIBLE);
		}else{
			allTgButton.setVisibility(View.GONE);
		}
		
		if(commentArrayList.size() >= 10){
			allCommentButton.setVisibility(View.VISIBLE);
		}else{
			allCommentButton.setVisibility(View.GONE);
		}
		
		// Zero comments shows both the placeholder text and the image.
		if(commentArrayList.size() == 0){
			noCommentTextView.setVisibility(View.VISIBLE);
			emptyCommentView.setVisibility(View.VISIBLE);
		}else{
			noCommentTextView.setVisibility(View.GONE);
			emptyCommentView.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void navBack(View view){
		// Back navigation from the title bar behaves like the system back key.
		onBackPressed();
	}
	
	
	/********************ROOM 相关信息 ************************/
	
	private class ComTgAdapter extends BaseAdapter{

		
		
		/**
		 * Count and items come straight from roomArrayList; the position doubles as the id.
		 */
		@Override
		public int getCount() {
			return roomArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return roomArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Every row inflates a new home_tg_cell without reusing convertView.
			DfRoom room = roomArrayList.get(position);
			
			View view  = View.inflate(ComInfoActivity.this, R.layout.home_tg_cell, null);
			ImageView  tgImageView = (ImageView) view.findViewById(R.id.tg_image);
			TextView tgTitleText = (TextView) view.findViewById(R.id.tg_title);
			TextView  tgInfoText = (TextView) view.findViewById(R.id.tg_info);
			TextView  tgNowPriceText = (TextView) view.findViewById(R.id.tg_now_price);
			TextView tgOldPrice = (TextView) view.findViewById(R.id.tg_old_price);
			// Adds strike-through to the old price while keeping the paint's existing flags.
			tgOldPrice.getPaint().setFlags(tgOldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			
			
			TextView tgZkInfoText = (TextView) view.findViewById(R.id.tg_zk_info);
			TextView tgTypeText = (TextView) view.findViewById(R.id.tg_type_text);
			
			return view;
		}

	}
	
	
	/**
	 * 商品列表
	 * 与主界面 商品相同
	 * 
	 * 
	 * 
	 ***/
	
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * The position is used as an index into goodsList, which matches the grid only while its
		 * adapter shows that list in the same order.
		 */
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			Intent intent = new Intent(ComInfoActivity.this,
					GoodsInfoActivity.class);
			intent.putExtra("goods_id", goodsList.get(position).getId());
			ComInfoActivity.this.startActivity(intent);
		}
	}
    
    
	/********************评论 相关信息 ************************/
	private class CommentAdapter extends BaseAdapter{
		/**
		 * Reads commentArrayList directly, so refilling it and calling notifyDataSetChanged is all
		 * the list needs.
		 */
		@Override
		public int getCount() {
			return commentArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a fresh user_comment_cell per row and fills name, content and time from the
			// Comment. The avatar is loaded asynchronously through Universal Image Loader with the
			// app's shared display options.
			View view = View.inflate(ComInfoActivity.this, R.layout.user_comment_cell, null);
			
			ImageView userImageView = (ImageView) view.findViewById(R.id.comment_user_icon);
			TextView userNameText = (TextView) view.findViewById(R.id.comment_user_name);
			TextView puttimeText = (TextView) view.findViewById(R.id.comment_user_time);
			TextView contentText = (TextView) view.findViewById(R.id.comment_content);
			
			Comment cm = commentArrayList.get(position);
			
			userNameText.setText(cm.getCommentUser());
			contentText.setText(cm.getCommentContent());
			puttimeText.setText(cm.getCommentTime());
			
			String imagePath = cm.getUserImagePath();
			ImageLoader.getInstance().displayImage(imagePath, userImageView,app.getOptions2());
			
			return view;
		}
	}
	
	
    /**
     * Created in onStart and shut down in onStop; null until the first onStart.
     */
    private ScheduledExecutorService scheduledExecutorService;
    
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			// Runs on the executor thread and changes only currentItem; the page change itself is
			// posted to adImageHandler because views must be changed on the main thread.
			synchronized (imageViewPager) {
				// 图片尚未加载时跳过，避免异常终止定时任务
				if (images == null || images.length == 0) {
					return;
				}
				// Wraps around: with three dots, currentItem 2 becomes (2 + 1) % 3 = 0.
				currentItem = (currentItem + 1) % images.length;
				adImageHandler.obtainMessage(big_banner_tag).sendToTarget();
			}
		}
	}
	
	private class PagerListener implements ViewPager.OnPageChangeListener {
		
		private int whichOne;
		private int oldPosition = 0;

		public PagerListener(int whichOne){
			this.whichOne = whichOne;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// 改变 dot 显示
			currentItem = position;
			// All dots are reset before the selected one is checked, so dots rebuilt by a reload
			// stay in step.
			for (int i = 0; i < images.length; i++) {
				images[i].setBackgroundResource(R.drawable.dotdefault);
			}
			// position must be below images.length, which holds while the dots were rebuilt from
			// the same imageList the pager shows.
			images[position].setBackgroundResource(R.drawable.dotchecked);
			oldPosition = position;
		}
	}
	
	
	
    /***
     * 更新图片
     * 
     ***/
	
	   private int currentItem = 0;   // 当前轮转到第几份图片

		   // 初始化listdecription
	    private  void initListNavigation() {
			
			// The old dots are removed first. Then one 10×10 px dot with 6 px side margins is
			// added per banner image, with the first one checked. With 0 or 1 images the dot row
			// is hidden, since there is nothing to page between.
			int num = imageList.size();
			images = new ImageView[num];
			imageViewGroup.removeAllViews();
			for (int i = 0; i < num; i++) { // Note: initializing one-by-one.
			    images[i] = new ImageView(this);
			    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10,10);
			    lp.setMargins(6,0,6,0);
			    images[i].setLayoutParams(lp);
			    if (i == 0){
			    	images[i].setBackgroundResource(R.drawable.dotchecked);
			    }else{
			    	images[i].setBackgroundResource(R.drawable.dotdefault);
			    }
			    imageViewGroup.addView(images[i]);
			}
			
			if(num < 2){
				imageViewGroup.setVisibility(View.GONE);
			}else{
				imageViewGroup.setVisibility(View.VISIBLE);
			}
		}
	   
	     
	   
}
