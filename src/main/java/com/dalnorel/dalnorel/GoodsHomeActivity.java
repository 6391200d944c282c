/*
 * Runs the goods home screen. It copies lists cached on the AppContext into lists owned here, and
 * feeds them to horizontal grids, a banner pager and an ad list. It then shows either the content
 * or an error panel, based on load flags taken from the launching Intent. Network work (app data,
 * home data, auto-login, binding) runs on plain threads that post results to main-thread Handlers.
 * Those Handlers refill the same list objects, resize the grids and re-check showView. A scheduled
 * executor advances the banner while the activity is started, and a Baidu location listener fills
 * in the city when none has been chosen.
 */
package com.dalnorel.dalnorel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.dalnorel.adapter.BannerAdapter;
import com.dalnorel.adapter.GoodsAdAdapter;
import com.dalnorel.adapter.GoodsCateAdapter;
import com.dalnorel.adapter.GoodsListGridAdapter3;
import com.dalnorel.adapter.PtGoodsListGridAdapter3;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.AppTools;
import com.dalnorel.app.LocationService;
import com.dalnorel.app.R;
import com.dalnorel.model.Goods;
import com.dalnorel.model.GoodsCate;
import com.dalnorel.model.StatusMessage;
import com.dalnorel.model.User;
import com.dalnorel.model.VImage;
import com.dalnorel.net.ApiService;
import com.dalnorel.ui.MyGridView;
import com.dalnorel.ui.NLPullRefreshView;
import com.dalnorel.ui.ScrollViewExtend;
import com.dalnorel.util.StringUtil;
import com.dalnorel.util.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Receives pull-to-refresh callbacks from the NLPullRefreshView that initView registers with
 * setRefreshListener.
 */
public class GoodsHomeActivity extends Activity implements NLPullRefreshView.RefreshListener {
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String MESSAGE_RECEIVED_ACTION = "com.dalnorel.app.MESSAGE_RECEIVED_ACTION";
    public static final int REQUEST_CODE = 292;
    private static final int RESPONSE_CODE = 291;
    /**
     * Static, so it can be read without an instance. onPause clears it, and the end of onResume
     * sets it, but onResume skips that when it returns early to open a notification target.
     */
    public static boolean isForeground = false;
	/**
	 * Load results for app data, home data and location. They start from the launching Intent's
	 * extras, and replies to hander update the first two.
	 */
	private boolean isAppDataSuccess;
	private boolean isHomeDataSuccess;
	private boolean isLocationSuccess;
	/**
	 * Message.what values that let the single hander tell app-data replies from home-data replies.
	 */
	private static final int appDataTag = 0x2222;
	private static final int homeDataTag = 0x3333;
	private String goodsDefaultCate = "";
	/**
	 * Each is true while a retry thread started by LoadInitDataListener is still running. hander
	 * calls showView only once both are false.
	 */
	private boolean isLoadingAppData = false;
	private boolean isLoadingHomeData = false;
	/**
	 * Guards initBindDialog so that the dialog and bindHandler are built at most once, and only
	 * after site info exists.
	 */
	private boolean isSetFenHongData = false;
	//帮顶对话框/进度框
    private AlertDialog bindUserDialog;
    ProgressDialog p_dialog;
	
	/**
	 * A new executor is created in each onStart and shut down in each onStop, so the banner
	 * auto-scrolls only while the activity is started.
	 */
	private ScheduledExecutorService scheduledExecutorService; 
	/**
	 * Current banner page. ScrollTask writes it on the executor thread and pagerListener writes it
	 * on the main thread.
	 */
	private int currentItem  = 0; 
	private ViewPager adViewPager;
	private ViewGroup adViewGroup;
	private static int big_banner_tag = 273;
	private BannerAdapter adAdapter;
	private ArrayList<VImage> adsList;
	/**
	 * Holds one dot view per banner ad. It stays null when there are no ads, and then ScrollTask
	 * never advances.
	 */
	private ImageView[] images;
	private Handler adImageHandler;
	
	private ImageButton goPtShopButton;
	private Button  allGoodsButton;
	private MyGridView  goodsListGridView;
	private MyGridView  ptGoodsListGridView;
	
	private ArrayList<Goods> miaoshaGoodsArrayList;
	private ArrayList<Goods> ptGoodsArrayList;
	private GoodsListGridAdapter3 gridAdapter;
	private PtGoodsListGridAdapter3 ptGoodsGridAdapter;
	
	private MyGridView goodsListGridView2;
	private ArrayList<Goods> tuiJianGoodsArrayList;
	private GoodsListGridAdapter3 gridAdapter2;
	
	private ArrayList<VImage> goodsAdList;
	private GoodsAdAdapter goodsAdAdapter;
	private ListView goodsAdListView;
	/**导航商家信息**/
	private LinearLayout shopInfoButton;
	private TextView shopNameTextView;
	private ImageView shopLogoImageView;
	private Button showMapButton;
	private View loadErrorView;
	private View loadErrorClickView;
	private View loadErrorLoadingView;
	private AppContext app;

	private Handler hander;
	private Handler autoLoginHandler;
	private Handler refreshHandler;
	private ScrollViewExtend homeScroller;
	private Button searchButton;
	private MyGridView typeGrideView;
	private GoodsCateAdapter goodsCateAdapter;
	private ArrayList<GoodsCate> goodsCateArrayList;
	private NLPullRefreshView refreshView;
	private LocationService locationService;
	private BDAbstractLocationListener baiduLocationListener;
	private String cityName = "";
	//帮订相关
	private Handler bindHandler;
	
	/**
	 * Initialises JPush with the application context rather than the activity.
	 */
	private void init(){
		JPushInterface.init(getApplicationContext());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_home);
		init();
		initData();
		initBindDialog();
		initView();
		initHandler();
		initListener();
		initAdImage();
		showView();
		//初始化执行自动登录
		autoLogin();
		//初始化百度定位服务
		initLocation();
	}
	/**
	 * Stores defaultCate so that bindHandler can pass it on after a bind succeeds. If nobody is
	 * logged in, it opens the login screen. If the user has neither tuiJianRen flag, it shows the
	 * bind dialog when site info requires it. Otherwise it opens FenHongGoodsListActivity with the
	 * category. An empty string, as sent by the all-goods button, is passed through unchanged.
	 */
	private void goFenHong(String defaultCate){
		goodsDefaultCate = defaultCate;
		if(!app.isUserLogin()){
       	 	UIHelper.showToast(this, "请先登录.");
            Intent intent = new Intent(this, UserLoginActivity.class);  
            this.startActivity(intent); 
		}
		else if(!app.getLoginUser().isHasTuiJianRen()&&!app.getLoginUser().isHasTuiJianRen2()){
			//判断下系统是否启动推荐功能
    		if(app.getSiteInfo().isNeedTuiJian()){
    			bindUserDialog.show();
    		}
    		else{
    			Intent intent = new Intent(this,FenHongGoodsListActivity.class);
    			intent.putExtra("defaultCate", defaultCate);
    			this.startActivity(intent);
    		}
		}
		else{
			Intent intent = new Intent(this,FenHongGoodsListActivity.class);
			intent.putExtra("defaultCate", defaultCate);
			this.startActivity(intent);
		}
	}
	/**
	 * Called from onCreate and again from successView, because site info may only arrive after a
	 * reload. Once the dialog is built, isSetFenHongData makes later calls do nothing.
	 */
	private void initBindDialog(){
		if(!this.isSetFenHongData&&app.getSiteInfo()!=null){
			this.isSetFenHongData = true;
			bindHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                	// userBind shows p_dialog before it starts the thread that posts here, so
                	// p_dialog is set by the time this runs.
                	p_dialog.dismiss();
               	 	// arg1 is 1 when the bind call returned a StatusMessage and 0 when it threw.
               	 	if(msg.arg1==1){
                   		StatusMessage sm = (StatusMessage)msg.obj;
                   		if(sm.isStatus()){
                   			// Marks the cached user as bound, so the next goFenHong call takes its
                   			// last branch and skips the dialog.
                   			app.getLoginUser().setHasTuiJianRen(true);
                   			Intent intent = new Intent(GoodsHomeActivity.this, FenHongGoodsListActivity.class);
                   			intent.putExtra("defaultCate", goodsDefaultCate);
                   			startActivity(intent);
                   		}
                   		else{
                   			UIHelper.showToast(GoodsHomeActivity.this, sm.getMessage());
                   		}
                   	}
                   	else{
                   		UIHelper.showToast(GoodsHomeActivity.this, "网络连接失败，请重试..");
                   	}
                }
            };
			//加载帮顶对话框
			LayoutInflater mLi = LayoutInflater.from(this);
			View DialogView = mLi.inflate(R.layout.bind_tuijian_fenhong_dialog, null);
			final EditText usernameEdit = (EditText)DialogView.findViewById(R.id.user_name_edit);
			bindUserDialog = new AlertDialog.Builder(this)
	                .setTitle("请输入推荐人编号/手机号码")
	                .setView(DialogView)
	                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	// An empty entry only shows a toast, because the AlertDialog closes
	                    	// after any positive-button click.
	                    	String username = usernameEdit.getText().toString();
	                    	if(StringUtil.isEmpty(username)){
	                    		UIHelper.showToast(GoodsHomeActivity.this, "请输入推荐人编号/手机号码");
	                    	}
	                    	else{
	                    		userBind(username);
	                    	}
	                    }
	                })
	                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	bindUserDialog.dismiss();
	                    }
	                }).create();
		}
	}
	/**
	 * Shows the progress dialog, then calls the bind API off the main thread. The finally block
	 * posts a message whether or not the call threw, so bindHandler always dismisses the progress
	 * dialog.
	 */
	private void userBind(final String username){
		p_dialog = ProgressDialog.show(this,
                "请等待","正在进入会场...", true);
			new Thread() {
	            public void run() {
	                Message message = new Message();
	                try {
                    	StatusMessage sm = ApiService.bindTuiJianShareUser(app, app.getUserId_2(), app.getUserToken(), username);
                  	    message.obj = sm;
                  	    message.arg1 = 1;
	                } catch (Exception e) {
	                    e.printStackTrace();
	                    message.arg1 = 0;
	                } finally {
	                	bindHandler.sendMessage(message);
	                }
	            }
	        }.start();
	}
	
	/**
	 * Registers the listener and the default options but does not start location itself. setCity
	 * starts it only when no target city and no last district are known.
	 */
	private void initLocation(){
		//初始化百度地图定位模块
        locationService = app.getLocationService();
        baiduLocationListener = new MyLocationListener();
        locationService.registerListener(baiduLocationListener);
		locationService.setLocationOption(locationService.getDefaultLocationClientOption());
		//设置城市
		setCity();
	}
	
	/**
	 * A missing extra reads as false, which counts as a failed load and leads showView to the
	 * error panel.
	 */
	private void initData(){
		app = (AppContext) getApplication();
		Intent intent = this.getIntent();
		isAppDataSuccess = intent.getBooleanExtra("appDataSuccess", false);
		isLocationSuccess = intent.getBooleanExtra("locationSuccess", false);
		isHomeDataSuccess = intent.getBooleanExtra("homeDataSuccess", false);
	}
	/**
	 * Makes the grid wide enough to hold every item in a single row. Each item gets 164 dp of
	 * total width, with a 160 dp column and 10 px spacing. For example, 5 items at density 2.0
	 * give a grid 1640 px wide with 320 px columns. An empty list gives a zero-width grid with
	 * zero columns. The size is read here, so call this after the list is refilled.
	 */
	private void updateMiaoShaViewWidth(){
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density  = dm.density;
        int size = miaoshaGoodsArrayList.size();
        int allWidth = (int) ((164*size)*density);
        int itemWidth = (int) (160*density);
        LayoutParams params = new LayoutParams(allWidth,LayoutParams.MATCH_PARENT);
		goodsListGridView.setLayoutParams(params); 
		// 计算每个Item的宽度
		goodsListGridView.setColumnWidth(itemWidth);
		// 设置每个Item之间的间隔
		goodsListGridView.setHorizontalSpacing(10);
		goodsListGridView.setStretchMode(GridView.NO_STRETCH);
		goodsListGridView.setNumColumns(size);
	}
	/**
	 * Sizes the Pt grid the same way as updateMiaoShaViewWidth, using the current size of
	 * ptGoodsArrayList.
	 */
	private void updatePtViewWidth(){
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density  = dm.density;
        int size = ptGoodsArrayList.size();
        int allWidth = (int) ((164*size)*density);
        int itemWidth = (int) (160*density);
        LayoutParams params = new LayoutParams(allWidth,LayoutParams.MATCH_PARENT);
        ptGoodsListGridView.setLayoutParams(params); 
		// 计算每个Item的宽度
        ptGoodsListGridView.setColumnWidth(itemWidth);
		// 设置每个Item之间的间隔
        ptGoodsListGridView.setHorizontalSpacing(10);
        ptGoodsListGridView.setStretchMode(GridView.NO_STRETCH);
        ptGoodsListGridView.setNumColumns(size);
	}
	/**
	 * Sizes the tuiJian grid the same way as updateMiaoShaViewWidth, using the current size of
	 * tuiJianGoodsArrayList.
	 */
	private void updateTuiJianViewWidth(){
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density  = dm.density;
        int size = tuiJianGoodsArrayList.size();
        int allWidth = (int) ((164*size)*density);
        int itemWidth = (int) (160*density);
        LayoutParams params = new LayoutParams(allWidth,LayoutParams.MATCH_PARENT);
        goodsListGridView2.setLayoutParams(params); 
		// 计算每个Item的宽度
        goodsListGridView2.setColumnWidth(itemWidth);
		// 设置每个Item之间的间隔
        goodsListGridView2.setHorizontalSpacing(10);
        goodsListGridView2.setStretchMode(GridView.NO_STRETCH);
        goodsListGridView2.setNumColumns(size);
	}
	/**
	 * Takes the category count from goodsCateAdapter.getCount(), not from the list.
	 */
	private void updateGoodsTypeViewWidth(){
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density  = dm.density;
        int size = goodsCateArrayList.size();
        int count = goodsCateAdapter.getCount();
        int columns = 0;
        // Categories are laid out in two rows, so the column count is count/2 rounded up (three or
        // fewer sit in one row, one column each), and each column is one fifth of the screen. For
        // example, 7 categories on a 1080 px screen give 4 columns of 216 px and a grid 864 px wide.
        if(count%2==0){
        	columns = count/2;
        }
        else{
        	columns = count/2+1;
        }
        if(count<=3){
        	columns = count;
        }
        // Each column is always a fifth of the screen, so more than five columns make the grid
        // wider than the screen.
        int itemWidth = dm.widthPixels/5;
        LayoutParams params = new LayoutParams(dm.widthPixels*columns/5,LayoutParams.MATCH_PARENT);
        typeGrideView.setLayoutParams(params); 
		// 计算每个Item的宽度
        typeGrideView.setColumnWidth(itemWidth);
		// 设置每个Item之间的间隔
        typeGrideView.setHorizontalSpacing(0);
        typeGrideView.setStretchMode(GridView.NO_STRETCH);
        if(count<=3){
        	typeGrideView.setNumColumns(count);
        }
        else{
        	typeGrideView.setNumColumns(columns);
        }
	}
	/**
	 * Copies each cached AppContext list into a list this activity owns, and builds each adapter
	 * on that copy. Later refreshes therefore clear and refill the same list objects rather than
	 * replacing them. The screen width is passed to the goods adapters. The method ends by sizing
	 * the category grid and filling the shop header.
	 */
	private void initView(){
		goPtShopButton = (ImageButton)super.findViewById(R.id.go_ptshop_but);
		goodsListGridView = (MyGridView)super.findViewById(R.id.hot_goods_grid_view);
		ptGoodsListGridView = (MyGridView)super.findViewById(R.id.pt_goods_grid_view);
		//判断分辨率
		DisplayMetrics metric = new DisplayMetrics();
		super.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; 
		
		this.tuiJianGoodsArrayList = new ArrayList<Goods>();
		this.tuiJianGoodsArrayList.addAll(app.getIndexTuiJianGoodsList());
		
		this.miaoshaGoodsArrayList = new ArrayList<Goods>();
		this.miaoshaGoodsArrayList.addAll(app.getIndexGoodsList());
		
		this.ptGoodsArrayList = new ArrayList<Goods>();
		this.ptGoodsArrayList.addAll(app.getPtGoodsList());
		
		ptGoodsGridAdapter = new PtGoodsListGridAdapter3(this, ptGoodsArrayList, app.getImagePath(),width);
		ptGoodsListGridView.setAdapter(ptGoodsGridAdapter);
		MyOnItemClickListener3 myOnItemClickListener3 = new MyOnItemClickListener3(); 
		ptGoodsListGridView.setOnItemClickListener(myOnItemClickListener3);
		updatePtViewWidth();
		
		//秒杀
		gridAdapter = new GoodsListGridAdapter3(this, miaoshaGoodsArrayList, app.getImagePath(),width);
		//推荐
		goodsListGridView2 = (MyGridView)super.findViewById(R.id.tuijian_goods_grid_view);
		gridAdapter2 = new GoodsListGridAdapter3(this, this.tuiJianGoodsArrayList, app.getImagePath(),width);
		
		updateMiaoShaViewWidth();
		goodsListGridView.setAdapter(gridAdapter);
		
		updateTuiJianViewWidth();
		goodsListGridView2.setAdapter(gridAdapter2);
		
		MyOnItemClickListener myOnItemClickListener = new MyOnItemClickListener(); 
		goodsListGridView.setOnItemClickListener(myOnItemClickListener);
		MyOnItemClickListener2 myOnItemClickListener2 = new MyOnItemClickListener2(); 
		goodsListGridView2.setOnItemClickListener(myOnItemClickListener2);
		
		allGoodsButton = (Button)super.findViewById(R.id.all_goods_but);
		goodsAdListView = (ListView)super.findViewById(R.id.index_goods_ad_list);
		//商品首页广告
		goodsAdList = new ArrayList<VImage>();
		goodsAdList.addAll(app.getGoodsIndexAdList());
		goodsAdAdapter = new GoodsAdAdapter(this, goodsAdList);
		goodsAdListView.setAdapter(goodsAdAdapter);
		
		homeScroller = (ScrollViewExtend)super.findViewById(R.id.home_scroller);
		loadErrorView = findViewById(R.id.home_load_error_view);
		loadErrorClickView = findViewById(R.id.load_error_click_view);
		loadErrorLoadingView = findViewById(R.id.load_error_loading_view);
		refreshView = (NLPullRefreshView)super.findViewById(R.id.home_refresh_view);
		
		searchButton = (Button)super.findViewById(R.id.home_search);
		
		// A downward pull then calls onRefresh on this activity.
		refreshView.setRefreshListener(this);
		//厂家信息
	    shopInfoButton = (LinearLayout)super.findViewById(R.id.shop_info_button);
		shopNameTextView = (TextView)super.findViewById(R.id.home_shop_name);
		shopLogoImageView = (ImageView)super.findViewById(R.id.home_logo_image);
		showMapButton = (Button)super.findViewById(R.id.show_map_but);
		
		//分类
		typeGrideView = (MyGridView)super.findViewById(R.id.home_type_grid_view);
		goodsCateArrayList = new ArrayList<GoodsCate>();
		goodsCateArrayList.addAll(app.getShareGoodsCateList());
		goodsCateAdapter = new GoodsCateAdapter(this, goodsCateArrayList);
		typeGrideView.setAdapter(goodsCateAdapter);
		
		updateGoodsTypeViewWidth();
		setGoodsHomeHeader();
	}
    //根据数据加载是否成功显示视图
    private void showView(){
    	// Success needs both load flags plus non-empty comCates and goodsCates. Anything else,
    	// including empty category lists after a successful load, shows the error panel.
    	if(this.isAppDataSuccess&&this.isHomeDataSuccess){
    		if(app.getComCates().size()!=0&&app.getGoodsCates().size()!=0){
    			successView();
    		}
    		else{
    			errorView();
    		}
    	}
    	else{
    		errorView();
    	}
    }
    //成功视图
    private void successView(){
    	// Can run again after each retry. initBindDialog's guard and the null check on images stop
    	// the dialog and the banner dots from being built twice.
    	initBindDialog();
    	if(this.images==null){
    		initListNavigation();
    	}
    	loadErrorView.setVisibility(View.GONE);
    	refreshView.setVisibility(View.VISIBLE);
    	
    	shopInfoButton.setEnabled(true);
    	searchButton.setEnabled(true);
    	showMapButton.setEnabled(true);
    	if(!this.isLocationSuccess){
    		UIHelper.showToast(GoodsHomeActivity.this, "定位失败，请手动选择城市");
    	}
    	// Shows MainActivity's static tab bar, refreshes its cart badge and scrolls the page back
    	// to the top.
    	MainActivity.mainTabGroup.setVisibility(View.VISIBLE);
    	MainActivity.setCartMessage();
    	
    	homeScroller.smoothScrollTo(0, 0);
    }
    //错误视图
    private void errorView(){
    	// Disables the header buttons and hides MainActivity's tab bar and cart badge, so only the
    	// retry target is usable. The clickable retry view is shown and the loading indicator is
    	// hidden.
    	loadErrorView.setVisibility(View.VISIBLE);
    	
    	shopInfoButton.setEnabled(false);
    	searchButton.setEnabled(false);
    	showMapButton.setEnabled(false);
    	
    	loadErrorClickView.setVisibility(View.VISIBLE);
    	loadErrorLoadingView.setVisibility(View.GONE);
    	MainActivity.mainTabGroup.setVisibility(View.GONE);
    	MainActivity.cartMessage.setVisibility(View.GONE); 
    	
    	refreshView.setVisibility(View.GONE);
    }
    
    @Override
	protected void onPause() {
		// onResume sets this back to true.
		isForeground  = false;
		super.onPause();
	}

	@Override
    protected void onResume() {
    	super.onResume();
    	//判断当前是否需要执行跳转操作
    	if(app.isNeedShowNotify()){
    		app.setNeedShowNotify(false);
    		int message_type_int = app.getNotifyType();
			String target_id = app.getNotifyTargetId();
    		if(message_type_int!=0){
    			if(message_type_int==1){
    				Intent i = new Intent(this,ComInfoActivity.class);
					i.putExtra("comId", target_id);
					startActivity(i);
					return;
    			}
    			else if(message_type_int==2){
    				Intent i = new Intent(this,GoodsInfoActivity.class);
					i.putExtra("goods_id", target_id);
					startActivity(i);
    			}
    			else if(message_type_int==3){
    				//暂不处理
    			}
    			else if(message_type_int==4){
    				Intent i = new Intent(this,AdActivity.class);
					i.putExtra("url", target_id);
					startActivity(i);
					return;
    			}
    			else if(message_type_int==5){
    				if(app.isUserLogin()){
    					Intent i  = new Intent(this,FenHongCenterActivity.class);
    					this.startActivity(i);
    					return;
    				}
    			}
    		}
    	}
    	this.isForeground  = true;
    	setCity();
    }
    //刷新处理
    private void setHomeData(boolean isReload){
    	if(isReload){
			new Thread(){
        		public void run(){
        			Message message = new Message();
        			boolean res = ApiService.setHomeData(app);
        			message.what = homeDataTag;
        			message.arg1 = res?1:0;
        			hander.sendMessage(message);
        		}
        	}.start();
		}
		if(this.isAppDataSuccess){
			//重进行一次分类信息赋值
			goodsCateArrayList.clear();
			goodsCateArrayList.addAll(app.getShareGoodsCateList());
			goodsCateAdapter.notifyDataSetChanged();
		}
    }
    
    //初始化Ad图片
    private void initAdImage(){
    	adViewPager = (ViewPager)super.findViewById(R.id.ad_viewpager);
    	adViewGroup = (ViewGroup)super.findViewById(R.id.ad_viewgroup);
    	adsList = new ArrayList<VImage>();
    	adsList.addAll(app.getGoodsIndexScrollAdList());
    	
    	adAdapter = new BannerAdapter(this,adsList);
    	adViewPager.setAdapter(adAdapter);
    	// The argument 1 selects the banner branch in pagerListener.onPageSelected.
    	adViewPager.setOnPageChangeListener(new pagerListener(1));
    	
    	initListNavigation(); 
    }
    //重建导航点，使其数量与广告数一致
    private void resetListNavigation(){
    	// A null images array counts as zero dots, so an empty ad list with no dots returns here.
    	// For example, going from 3 ads to 5 removes the 3 dots and builds 5.
    	if((images==null?0:images.length)==adsList.size()){
    		return;
    	}
    	adViewGroup.removeAllViews();
    	images = null;
    	initListNavigation();
    	// The rebuilt dots mark page 0 as checked, so the pager and currentItem are rewound to
    	// match.
    	currentItem = 0;
    	adViewPager.setCurrentItem(0);
    }
    //设置商家导航信息
    private void setGoodsHomeHeader(){
    	// The header changes only when site info exists and both the shop icon and the shop name are present.
    	if(app.getSiteInfo()!=null&&!StringUtil.isEmpty(app.getSiteInfo().getShopIcon())&&!StringUtil.isEmpty(app.getSiteInfo().getShopName())){
    		shopNameTextView.setText(app.getSiteInfo().getShopName());
    		ImageLoader.getInstance().displayImage(app.getSiteInfo().getShopIcon(), shopLogoImageView, app.getOptions2());
    	}
    }

    /**
     * The all-goods button (empty category) and category taps (that category's id) both go through
     * goFenHong, so the login and bind checks apply to each.
     */
    private void initListener(){
    	//去拼店
    	goPtShopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent  = new Intent(GoodsHomeActivity.this,PtShopActivity.class);
				startActivity(intent);
			}
		});
    	//去分红list
		allGoodsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				goFenHong("");
			}
		});
		
		// Retrying reloads only the parts whose flags show a failure.
		loadErrorClickView.setOnClickListener(new LoadInitDataListener());
		shopInfoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		showMapButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showMap();
			}
		});
		goodsAdListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adaView, View view, int position, long id) {
				Intent intent = new Intent(GoodsHomeActivity.this,GoodsInfoActivity.class);
				// The goods id is taken from the ad's target id at the tapped position in
				// goodsAdList, the list the adapter was built on.
				intent.putExtra("goods_id", goodsAdList.get(position).getTargetId());
				startActivity(intent);
			}
		});
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The search button opens the zxing CaptureActivity rather than a text search.
				Intent intent = new Intent(GoodsHomeActivity.this,CaptureActivity.class);
				startActivity(intent);
			}
		});
		typeGrideView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// position indexes goodsCateArrayList, the list the category adapter was built on.
				GoodsCate cate = goodsCateArrayList.get(position); 
				goFenHong(cate.getCateId());
			}
		});
    }
    
    /**
     * All four handlers are created on the main thread during onCreate. Their handleMessage
     * therefore runs on the main thread, even though worker threads post to them.
     */
    private void initHandler(){
    	hander = new Handler() {
    		public void handleMessage(Message msg) {
    			switch(msg.what){
    			case appDataTag:
    				// App-data reply: records the result, clears the loading flag and rebuilds the
    				// category grid from the cache.
    				isAppDataSuccess = (msg.arg1==1)?true:false;
    				isLoadingAppData = false;
    				
    				goodsCateArrayList.clear();
    				app.getComCates();
    				goodsCateArrayList.addAll(app.getShareGoodsCateList());
    				goodsCateAdapter.notifyDataSetChanged();
    				updateGoodsTypeViewWidth();
    				break;
    			case homeDataTag:
    				// Home-data reply: refills every home list in place and notifies each adapter,
    				// then rebuilds the banner dots and the header. This also runs when the load
    				// failed, so the cache's current contents are shown either way.
    				ptGoodsArrayList.clear();
    				ptGoodsArrayList.addAll(app.getPtGoodsList());
    				updatePtViewWidth();
    				ptGoodsGridAdapter.notifyDataSetChanged();
    				
    				miaoshaGoodsArrayList.clear();
    				miaoshaGoodsArrayList.addAll(app.getIndexGoodsList());
    				updateMiaoShaViewWidth();
    				
    				tuiJianGoodsArrayList.clear();
    				tuiJianGoodsArrayList.addAll(app.getIndexTuiJianGoodsList());
    				updateTuiJianViewWidth();
    				
    				gridAdapter.notifyDataSetChanged();
    				gridAdapter2.notifyDataSetChanged();
    				
    				isHomeDataSuccess = (msg.arg1==1)?true:false;
    				isLoadingHomeData = false;
    				goodsAdList.clear();
    				goodsAdList.addAll(app.getGoodsIndexAdList());
    				goodsAdAdapter.notifyDataSetChanged();
    				
    				adsList.clear();
    				adsList.addAll(app.getGoodsIndexScrollAdList());
    				adAdapter.notifyDataSetChanged();
    				
    				resetListNavigation();
    				setGoodsHomeHeader();
    				break;
    			}
    			// showView runs only once the last pending retry has replied. For example, if both
    			// loads were retried and app data answers first, isLoadingHomeData is still true,
    			// so the view waits for the home-data reply.
    			if(!isLoadingAppData&&!isLoadingHomeData){
    				showView();
    			}
    		};
    	};
    	// Handles the reply to onRefresh. The pull indicator is always closed and the toast always
    	// shown, but the lists are refilled only on success, so a failed refresh keeps the current
    	// content.
    	refreshHandler = new Handler(){
    		@Override
			public void handleMessage(Message msg) {
    			refreshView.finishRefresh();
    			
    			if(msg.arg1 == 1){
    				ptGoodsArrayList.clear();
    				ptGoodsArrayList.addAll(app.getPtGoodsList());
    				updatePtViewWidth();
    				ptGoodsGridAdapter.notifyDataSetChanged();
    				
    				miaoshaGoodsArrayList.clear();
    				miaoshaGoodsArrayList.addAll(app.getIndexGoodsList());
    				updateMiaoShaViewWidth();
    				
    				gridAdapter.notifyDataSetChanged();
    				
    				tuiJianGoodsArrayList.clear();
    				tuiJianGoodsArrayList.addAll(app.getIndexTuiJianGoodsList());
    				updateTuiJianViewWidth();
    				
    				gridAdapter2.notifyDataSetChanged();
    				
    				// This branch runs only when arg1 is 1, so isHomeDataSuccess always becomes
    				// true here.
    				isHomeDataSuccess = (msg.arg1==1)?true:false;
    				isLoadingHomeData = false;
    				goodsAdList.clear();
    				goodsAdList.addAll(app.getGoodsIndexAdList());
    				goodsAdAdapter.notifyDataSetChanged();
    				
    				adsList.clear();
    				adsList.addAll(app.getGoodsIndexScrollAdList());
    				adAdapter.notifyDataSetChanged();
    				
    				setGoodsHomeHeader();
    				
    				resetListNavigation();
    				updateGoodsTypeViewWidth();
    			}
    			UIHelper.showToast(GoodsHomeActivity.this, "刷新完成");
    		}
    	};
    	// ScrollTask runs on the executor thread, so it posts here and the pager is moved on the
    	// main thread.
    	adImageHandler = new Handler(){
			@Override
            public void handleMessage(Message msg) {
                if (msg.what == big_banner_tag) {
                	adViewPager.setCurrentItem(currentItem);
                }
            }
    	};
    	autoLoginHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
            	// arg1 0 means the request threw, and nothing is done. A user error of type -2
            	// calls userLoginTimeOut and other errors are ignored. A valid user is saved and
            	// the cart badge is refreshed.
            	if (msg.arg1 == 1) {
            		User user = (User)msg.obj;
	                if(user.isError()){
		                if(user.getErrorType()==-2){
		                	app.userLoginTimeOut();
		                }
	                }
	                else{ 
		                //登录信息保存到全局变量之中
		                app.saveUserInfo(user);
		                MainActivity.setCartMessage();
	                }
            	}
            }
        };
    }
    private void goSelectCity(){
    	Intent intent = new Intent(this,SelectCityActivity.class);
    	// REQUEST_CODE tags the request so that onActivityResult can match the reply.
    	this.startActivityForResult(intent, REQUEST_CODE);
    }
    private void showMap(){
    	Intent intent  = new Intent(this,HomeMapActivity.class);
    	startActivity(intent);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Reacts only when this activity's city request is answered with RESPONSE_CODE.
    	if(requestCode == REQUEST_CODE&&resultCode==RESPONSE_CODE){
    		app.getTargetCity();
    	}
    }
	/**
	 * Loads home data on a worker thread and posts the result, with no what tag, to
	 * refreshHandler, which does all the view updates.
	 */
	public void onRefresh(NLPullRefreshView view) {
			new Thread(){
        		public void run(){
        			Message message = new Message();
        			boolean res1 = ApiService.setHomeData(app);
        			message.arg1 = res1?1:0;
        			refreshHandler.sendMessage(message);
        		}
        	}.start();
	}
    /**
     * Puts the error panel into its loading state, then reloads only the failed parts. The loading
     * flags are set before either thread starts, so whichever reply comes first sees the other
     * still pending.
     */
    private class LoadInitDataListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			loadErrorView.setVisibility(View.VISIBLE);
			loadErrorClickView.setVisibility(View.GONE);
			loadErrorLoadingView.setVisibility(View.VISIBLE);
			if(!isAppDataSuccess){
				isLoadingAppData = true;
			}
			if(!isHomeDataSuccess){
				isLoadingHomeData = true;
			}
			if(!isAppDataSuccess){
				new Thread(){
	        		public void run(){
	        			Message m = new Message();
	        			m.what = appDataTag;
	        			boolean res = ApiService.setAppData(app);
	        			m.arg1 = res?1:0;
	        			hander.sendMessage(m);
	        		}
	        	}.start();
			}
			if(!isHomeDataSuccess){
				new Thread(){
	        		public void run(){
	        			Message m = new Message();
	        			m.what = homeDataTag;
	        			boolean res = ApiService.setHomeData(app);
	        			m.arg1 = res?1:0;
	        			hander.sendMessage(m);
	        		}
	        	}.start();
			}
		}
	}
    //初始化滑动列表相关函数
    private void initListNavigation(){
    	// Builds one 10x10 dot per ad and checks the first. With fewer than two ads the dot row is
    	// hidden. With no ads it returns without touching images or the view group.
    	int num = this.adsList.size();
    	if(num!=0){
    		images = new ImageView[num];
   		 	for(int i = 0; i < num; i++) {
  	      		  images[i] = new ImageView(this);
  	      		  LayoutParams lp = new LayoutParams(10, 10);
  	      		  lp.setMargins(6, 0, 6, 0);
  	      		  images[i].setLayoutParams(lp);
  	      		  if (i == 0){
  	      			  images[i].setBackgroundResource(R.drawable.dotchecked);
  	      		  }else{
  	      			  images[i].setBackgroundResource(R.drawable.dotdefault);
  	      		  }
  	      		adViewGroup.addView(images[i]);
  	      	}
   		 if(num<2){
   			adViewGroup.setVisibility(View.GONE);
   		 }
   		else{
   			adViewGroup.setVisibility(View.VISIBLE);
   		}
    	}
    	else{
    		return;
    	}
    	
    }
    /**
     * The first tick comes after 1 second and then one every 4 seconds. Because onStop shuts the
     * executor down, its periodic task stops with it.
     */
    protected void onStart() { 
    	scheduledExecutorService = Executors.newSingleThreadScheduledExecutor(); 
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4, TimeUnit.SECONDS);
        super.onStart();
	}
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	//重新注册百度定位监听
    	locationService.registerListener(baiduLocationListener);
    }
    
    /**
     * Pairs with onStart and onRestart: stops banner ticks and location while the activity is not
     * visible.
     */
    protected void onStop() {
    	scheduledExecutorService.shutdown();
    	//结束百度地图定位
    	locationService.unregisterListener(baiduLocationListener);
        locationService.stop();
	    super.onStop();
	}
    
	/**
	 * Advances currentItem modulo the dot count, so with 3 ads it cycles 0, 1, 2, 0. The page
	 * change itself is posted to adImageHandler. While images is null, ticks have no effect.
	 */
	private class ScrollTask implements Runnable {  
		public void run() {
			synchronized (adViewPager) {  
				if(images!=null){
					currentItem = (currentItem+1)%images.length;
					adImageHandler.obtainMessage(big_banner_tag).sendToTarget();
				}
			}  
		} 
	} 
	/**
	 * whichOne is fixed at construction. Only the value 1, as passed in initAdImage, updates the
	 * dots.
	 */
	private class pagerListener implements OnPageChangeListener{
		private int oldPosition = 0;
		private int whichOne;
		public pagerListener(int whichOne){
			this.whichOne = whichOne;
		}
		public void onPageScrollStateChanged(int arg0) {
		}
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		/**
		 * Checks the dot for the new page and unchecks the previous one. The bound check on
		 * oldPosition covers a dot array rebuilt with fewer entries. Storing position in
		 * currentItem makes auto-scrolling carry on from a page the user swiped to.
		 */
		public void onPageSelected(int position) {
			if(whichOne == 1){
				currentItem = position;
				images[position].setBackgroundResource(R.drawable.dotchecked);
				if(oldPosition<images.length){
					images[oldPosition].setBackgroundResource(R.drawable.dotdefault);
				}
				oldPosition = position;
			}
		}
	}
	/**
	 * Runs only when auto-login is enabled and no user is logged in. The credentials come from the
	 * AppContext, and the finally block always posts a message to autoLoginHandler.
	 */
	private void autoLogin(){
	  	if(app.isUserAutoLogin()&&!app.isUserLogin()){
  			new Thread() {  
	            public void run() {  
	                Message message = new Message();  
	                try {  
	                	User user = ApiService.userAutoLogin(app,app.getUserId_2(),app.getUserName(),app.getUserToken());
	                	message.obj = user;
	                	message.arg1 = 1;
	                } catch (Exception e) {  
	                    e.printStackTrace();
	                    message.arg1 = 0;  
	                }finally{
	                	autoLoginHandler.sendMessage(message); 
	                }
	            }      
	        }.start();
	  	}
	}
	/**
	 * Does nothing once a target city is set. Without one, it starts location if no district is
	 * known yet, or else fills in the city from the last district and logs any exception.
	 * MyLocationListener calls this again after storing a district, so that second branch then
	 * runs.
	 */
	private void setCity(){
		if(app.getTargetCity()==null){
			if(app.getLastDistrict()==null){
				locationService.start();
			}
			else{
				try {
					AppTools.setAppCityInfo(app);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
     * 继承百度定位监听器，实现相关的抽象函数，获取坐标后，停止定位操作
     */
	public class MyLocationListener extends BDAbstractLocationListener {
    	@Override
    	public void onReceiveLocation(BDLocation location){
    		// Fixes are ignored when they are null or report a server, network or criteria error.
    		// Coordinates are stored for any other fix. Location stops only once a district is
    		// known, and then setCity can resolve the city from it.
    		if(location!=null&&location.getLocType()!=BDLocation.TypeServerError
    				&&location.getLocType()!=BDLocation.TypeNetWorkException
    				&&location.getLocType()!=BDLocation.TypeCriteriaException){
    			app.setLastLongitude(location.getLongitude());
    			app.setLastLatitude(location.getLatitude());
    			if(location.getDistrict()!=null){
    				app.setLastProvince(location.getProvince());
    				app.setLastCity(location.getCity());
    				app.setLastDistrict(location.getDistrict());
    				locationService.unregisterListener(baiduLocationListener);
    		        locationService.stop();
    		        setCity();
    			}
    		}
        }
    }
	/**
	 * position indexes miaoshaGoodsArrayList, the list this grid's adapter was built on.
	 */
	class MyOnItemClickListener implements OnItemClickListener {
		@Override  
	    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
	    	Intent intent  = new Intent(GoodsHomeActivity.this,GoodsInfoActivity.class);
			intent.putExtra("goods_id", miaoshaGoodsArrayList.get(position).getId());
			startActivity(intent);
	    }; 
	};
	/**
	 * position indexes tuiJianGoodsArrayList, the list the second goods grid's adapter was built
	 * on.
	 */
	class MyOnItemClickListener2 implements OnItemClickListener {
		@Override  
	    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			Intent intent  = new Intent(GoodsHomeActivity.this,GoodsInfoActivity.class);
			intent.putExtra("goods_id", tuiJianGoodsArrayList.get(position).getId());
			startActivity(intent);
	    }; 
	};
	/**
	 * position indexes ptGoodsArrayList, and this listener opens PtGoodsInfoActivity instead of
	 * GoodsInfoActivity.
	 */
	class MyOnItemClickListener3 implements OnItemClickListener {
		@Override  
	    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			Intent intent  = new Intent(GoodsHomeActivity.this,PtGoodsInfoActivity.class);
			intent.putExtra("goods_id", ptGoodsArrayList.get(position).getId());
			startActivity(intent);
	    }; 
	};
}
