/*
 * Runs the home screen, which shows category tiles, an index list of companies and three
 * auto-scrolling banner carousels, all copied from the data cached in AppContext. Network loads
 * run on plain background threads, and each one posts a Message to a main-thread Handler that
 * copies the fresh AppContext data into the adapters' lists. The appDataTag and homeDataTag loads
 * share the hander Handler, and the isLoading flags make it rebuild the screen only once both have
 * finished. Three scheduled executors move the banner pages forward through adImageHandler. A
 * location listener, pending-notification routing in onResume and an optional referrer-binding
 * dialog fill in the selected city and the extra navigation.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.dalnorel.adapter.BannerAdapter;
import com.dalnorel.adapter.BannerSubAdapter;
import com.dalnorel.adapter.ComCateAdapter;
import com.dalnorel.adapter.ComListAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.AppTools;
import com.dalnorel.app.LocationService;
import com.dalnorel.app.R;
import com.dalnorel.model.City;
import com.dalnorel.model.ComCate;
import com.dalnorel.model.ComInfo;
import com.dalnorel.model.StatusMessage;
import com.dalnorel.model.User;
import com.dalnorel.model.VImage;
import com.dalnorel.net.ApiService;
import com.dalnorel.ui.NLPullRefreshView;
import com.dalnorel.ui.ScrollViewExtend;
import com.dalnorel.userview.VMoneyContentActivity;
import com.dalnorel.util.StringUtil;
import com.dalnorel.util.UIHelper;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HomeActivity extends Activity implements NLPullRefreshView.RefreshListener {
	/**
	 * Result code that SelectCityActivity must return with REQUEST_CODE for onActivityResult to
	 * treat the city as changed.
	 */
	private static final int RESPONSE_CODE = 291;
	private AppContext app;
	private GridView typeGrideView;
	private Button allGoodsButton,showMapButton;
	private View loadErrorView,loadErrorClickView,loadErrorLoadingView,indexMenuButton1,indexMenuButton2,indexMenuButton3,indexMenuButton4;
	/**
	 * Main-thread handler for the results of the appDataTag and homeDataTag loads; initHandler
	 * creates it before any thread that sends to it is started.
	 */
	private Handler hander;
	public static final String MESSAGE_RECEIVED_ACTION = "com.dalnorel.app.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * True from onResume until onPause; public and static, so it is shared across instances and
	 * readable without a reference to this activity.
	 */
	public static boolean isForeground = false;
	private NLPullRefreshView refreshView;
	private Handler refreshHandler;
	/**
	 * Stays false until an appDataTag load reports success; it gates the category refresh in
	 * setHomeData and which loads the retry listener starts.
	 */
	private boolean isAppDataSuccess;
	private boolean isHomeDataSuccess;
	/**
	 * isSetFenHongData makes initBindDialog build the dialog only once, and only after site info
	 * is available.
	 */
	private boolean isLocationSuccess,isSetFenHongData;
	/**
	 * 8738 and 0x3333 are distinct Message.what values that tell the two load results apart in
	 * hander.
	 */
	private static final int appDataTag = 8738;
	private static final int homeDataTag = 0x3333;
	/**
	 * Set on the main thread before a load thread starts and cleared in hander when its result
	 * arrives; showView waits until both are false.
	 */
	private boolean isLoadingAppData =false;
	private boolean isLoadingHomeData = false;
	private ArrayList<ComCate> comCateArrayList;
	private ArrayList<ComInfo> comArrayList;
	private ComListAdapter comListAdapter;
	private RelativeLayout moreComButton;
	private ComCateAdapter comCateAdapter;
	private ListView comListView;
	private ScrollViewExtend homeScroller;
	private TextView noComTextView;
	private LinearLayout reSelectCityButton;
	private TextView selectCityNameView;
	private Button searchButton;
	private BannerAdapter adAdapter;
	private BannerSubAdapter adSubAdapter1;
	private BannerSubAdapter adSubAdapter2;
	private ArrayList<VImage> adsList;
	private ArrayList<VImage> adsListSub1;
	private ArrayList<VImage> adsListSub2;
	private ViewPager adViewPager;
	private ViewPager adViewPaperSub1;
	private ViewPager adViewPaperSub2;

	private ViewGroup adViewGroup;
	private ViewGroup adViewGroupSub1;
	private ViewGroup adViewGroupSub2;
	/**
	 * Dot indicator views for each banner; one dot per ad, rebuilt by initListNavigation whenever
	 * the ad lists change.
	 */
	private ImageView[] images;
	private ImageView[] imagesSub1;
	private ImageView[] imagesSub2;
	/**
	 * Page indexes that the scroll tasks write on executor threads and pagerListener writes on the
	 * main thread, all guarded by the adViewPager monitor.
	 */
	private int currentItem = 0;
	private int currentItemSub1 = 0;
	private int currentItemSub2 = 0;
	/**
	 * Message.what values that tell adImageHandler which of the three pagers to move.
	 */
	private static int big_banner_tag = 0x111;
	private static int sub1_banner_tag = 0x222;
	private static int sub2_banner_tag = 0x333;

	private Handler adImageHandler;
	/**
	 * Created afresh in onStart and shut down in onStop, one single-thread executor per banner.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	private ScheduledExecutorService scheduledExecutorService2;
	private ScheduledExecutorService scheduledExecutorService3;
	/**
	 * Runs on an executor thread, advances the big banner index and hands the page change to
	 * adImageHandler, because the ViewPager must be changed on the main thread.
	 */
	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (adViewPager) {
				// Returns when no dots were built, which covers an empty big-banner list and also
				// avoids a modulo by zero.
				if (images == null || images.length == 0) return;
				// Wraps to the first page; with 3 ads and currentItem 2, (2 + 1) % 3 gives 0.
				currentItem = (currentItem + 1) % images.length;
				adImageHandler.obtainMessage(big_banner_tag).sendToTarget();
			}
		}
	}

	/**
	 * Same as ScrollTask for the first sub banner, using the sub-1 dots and index.
	 */
	private class ScrollTaskSub1 implements Runnable {
		public void run() {
			// All three tasks and pagerListener lock the same adViewPager monitor, so every index
			// update is serialized on one lock.
			synchronized (adViewPager) {
				if (imagesSub1 == null || imagesSub1.length == 0) return;
				currentItemSub1 = (currentItemSub1 + 1) % imagesSub1.length;
				adImageHandler.obtainMessage(sub1_banner_tag).sendToTarget();
			}
		}
	}

	private class ScrollTaskSub2 implements Runnable {
		public void run() {
			synchronized (adViewPager) {
				if (imagesSub2 == null || imagesSub2.length == 0) return;
				currentItemSub2 = (currentItemSub2 + 1) % imagesSub2.length;
				adImageHandler.obtainMessage(sub2_banner_tag).sendToTarget();
			}
		}
	}

	/**
	 * Keeps the dot indicators and the auto-scroll index in step with manual swipes; whichOne 1, 2
	 * and 3 select the big, sub-1 and sub-2 banners, and any other value does nothing.
	 */
	private class pagerListener implements ViewPager.OnPageChangeListener {
		private int whichOne;
		/**
		 * Per-listener index of the dot that is currently checked, so each banner tracks its own
		 * highlight.
		 */
		private int oldPosition = 0;

		public pagerListener(int whichOne) {
			this.whichOne = whichOne;
		}

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Copies the swiped position into the shared index so the next timed step continues from
		 * there, then checks the new dot, unchecks the old one and remembers the position; dot
		 * arrays must have as many entries as the adapter has pages.
		 */
		public void onPageSelected(int position) {
			if (whichOne == 1) {
				synchronized (adViewPager) {
					currentItem = position;
				}
				images[position].setBackgroundResource(R.drawable.dotchecked);
				images[oldPosition]
						.setBackgroundResource(R.drawable.dotdefault);
				oldPosition = position;
			} else if (whichOne == 2) {
				synchronized (adViewPager) {
					currentItemSub1 = position;
				}
				imagesSub1[position]
						.setBackgroundResource(R.drawable.dotchecked);
				imagesSub1[oldPosition]
						.setBackgroundResource(R.drawable.dotdefault);
				oldPosition = position;
			} else if (whichOne == 3) {
				synchronized (adViewPager) {
					currentItemSub2 = position;
				}
				imagesSub2[position]
						.setBackgroundResource(R.drawable.dotchecked);
				imagesSub2[oldPosition]
						.setBackgroundResource(R.drawable.dotdefault);
				oldPosition = position;
			}
		}
	}

	private Handler autoLoginHandler;
	private LocationService	locationService;
	private BDAbstractLocationListener baiduLocationListener;
	/**
	 * The order matters: initData sets app, which every later step reads; initView creates the
	 * views and lists that initHandler's handlers fill; initAdImage creates the ad lists and dots
	 * before showView reaches successView; autoLogin comes after initHandler because its thread
	 * posts to autoLoginHandler; and initLocation sets locationService before setCity may start
	 * it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home);
		initData();
		initBindDialog();
		initView();
		initHandler();
		initListener();
		initAdImage();
		showView();
		autoLogin();
		initLocation();
	}
	/**
	 * Called from onCreate and again from successView, so the dialog still gets built if site info
	 * arrives after a later load succeeds.
	 */
	private void initBindDialog() {
		if(isSetFenHongData==false){
			if(app.getSiteInfo()!=null){
				isSetFenHongData = true;
				// Runs on the main thread after userBind's thread finishes; it always dismisses
				// the progress dialog that userBind opened.
				bindHandler = new Handler(){
					public void handleMessage(Message msg) {
						p_dialog.dismiss();
						if(msg.arg1==1){
							StatusMessage sm = (StatusMessage)msg.obj;
							if(sm.isStatus()){
								// A successful bind marks the logged-in user as having a referrer
								// before the list screen opens.
								app.getLoginUser().setHasTuiJianRen(true);
								Intent intent = new Intent(HomeActivity.this, FenHongGoodsListActivity.class);  
								startActivity(intent);
							}else{
								UIHelper.showToast(HomeActivity.this, sm.getMessage());
							}
						}else{
							UIHelper.showToast(HomeActivity.this, "网络连接失败，请重试..");
						}
					}
				};
				View DialogView = LayoutInflater.from(this).inflate(R.layout.bind_tuijian_fenhong_dialog, null);
				final EditText usernameEdit = (EditText)DialogView.findViewById(R.id.user_name_edit);
				bindUserDialog = new AlertDialog.Builder(this).setTitle("请输入推荐人编号/手机号码").setView(DialogView)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String username = usernameEdit.getText().toString();
							// Empty input only shows a toast; no request is sent.
							if(StringUtil.isEmpty(username)){
								UIHelper.showToast(HomeActivity.this, "请输入推荐人编号/手机号码");
							}else{
								userBind(username);
							}
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							bindUserDialog.dismiss();
						}
					}).create();
			}
		}
	}
	private AlertDialog bindUserDialog;
	ProgressDialog p_dialog;
	private Handler bindHandler;
	/**
	 * Shows a modal progress dialog and runs the bind request off the main thread; arg1 is 1 with
	 * the StatusMessage in obj on success, or 0 when the call throws.
	 */
	private void userBind(final String username){
		p_dialog = ProgressDialog.show(this, "请等待", "正在进入会场...", true);
		new Thread(){
			public void run() {
				Message message = new Message();
				try {
					StatusMessage sm = ApiService.bindTuiJianShareUser(app, app.getUserId_2(), app.getUserToken(), username);
					message.obj = sm;
					message.arg1 = 1;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				}finally{
					// Sending from finally makes sure the handler always runs and dismisses the
					// progress dialog, even after an exception.
					bindHandler.sendMessage(message);
				}
			};
		}.start();
	}
	/**
	 * The listener is registered and the options are set before setCity, because setCity may start
	 * location updates right away.
	 */
	private void initLocation(){
		locationService = app.getLocationService();
		baiduLocationListener = new MyLocationListener();
		locationService.registerListener(baiduLocationListener);
		locationService.setLocationOption(locationService.getDefaultLocationClientOption());
		// Shows the stored city, or starts a location request when no district is known yet.
		setCity();
	}
	private void initData() {
		app = (AppContext) getApplication();
		// A missing extra counts as a failed location, so successView then shows the manual-city
		// toast.
		isLocationSuccess = getIntent().getBooleanExtra("locationSuccess", false);
	}

	private void initView() {
		allGoodsButton = (Button)super.findViewById(R.id.all_goods_but);
		homeScroller = (ScrollViewExtend)super.findViewById(R.id.home_scroller);
		indexMenuButton1 = super.findViewById(R.id.index_menu_button_1);
		indexMenuButton2 = super.findViewById(R.id.index_menu_button_2);
		indexMenuButton3 = super.findViewById(R.id.index_menu_button_3);
		indexMenuButton4 = super.findViewById(R.id.index_menu_button_4);
		noComTextView = (TextView)findViewById(R.id.no_tg_view);
		loadErrorView = findViewById(R.id.home_load_error_view);
		loadErrorClickView = findViewById(R.id.load_error_click_view);
		loadErrorLoadingView = findViewById(R.id.load_error_loading_view);
		refreshView = (NLPullRefreshView) super
				.findViewById(R.id.home_refresh_view);
		searchButton = (Button)super.findViewById(R.id.home_search);
		refreshView.setRefreshListener(this);
		reSelectCityButton = (LinearLayout) super.findViewById(R.id.reselect_city_but);
		selectCityNameView = (TextView) super.findViewById(R.id.select_city_name);
		showMapButton = (Button) super.findViewById(R.id.show_map_but);
		typeGrideView = (GridView)super.findViewById(R.id.home_type_grid_view);
		// Categories are copied in the HashMap's key order, which is not the order they were
		// inserted in.
		comCateArrayList = new ArrayList<ComCate>();
		HashMap<String, ComCate> comCateMap = app.getComCates();
		Iterator<String> it = comCateMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			ComCate comCate = comCateMap.get(key);
			comCateArrayList.add(comCate);
		}
		comArrayList = new ArrayList<ComInfo>();
		comArrayList.addAll(app.getIndexComList());
		// Shows the empty-list placeholder when the cached index list has no companies.
		if(comArrayList.size()==0){
			noComTextView.setVisibility(View.VISIBLE);
		}else{
			noComTextView.setVisibility(View.GONE);
		}
		comCateAdapter = new ComCateAdapter(this,comCateArrayList);
		typeGrideView.setAdapter(comCateAdapter);

		comListView = (ListView)super.findViewById(R.id.tg_list);
		moreComButton = (RelativeLayout) super.findViewById(R.id.tg_list_but);
		comListAdapter = new ComListAdapter(this, comArrayList);
		comListView.setAdapter(comListAdapter);
	}

	/**
	 * The error screen is shown when either the company categories or the goods categories are
	 * empty; otherwise the normal content is shown.
	 */
	private void showView() {
		if (app.getComCates().size() == 0
				|| app.getGoodsCates().size() == 0) {
			errorView();
		} else {
			successView();
		}
	}

	/**
	 * Restores the content screen after the data is ready. The city label uses the target city
	 * name first, then a non-empty last district, then a nationwide label, and
	 * setTargetCityView(false) refreshes categories without starting a new load.
	 */
	private void successView() {
		initBindDialog();
		// initListNavigation only appends dots, so it runs here only when initAdImage left images
		// null, which happens when the big banner list was empty.
		if(images==null){
			initListNavigation();
		}
		loadErrorView.setVisibility(View.GONE);
		refreshView.setVisibility(View.VISIBLE);
		reSelectCityButton.setEnabled(true);
		searchButton.setEnabled(true);
		showMapButton.setEnabled(true);
		if (isLocationSuccess == false) {
			UIHelper.showToast(this, "定位失败，请手动选择城市");
		}
		City city = app.getTargetCity();
		if (city != null) {
			selectCityNameView.setText(city.getCityName());
		} else if(!app.getLastDistrict().equals("")){
			selectCityNameView.setText(app.getLastDistrict());
		}else{
			selectCityNameView.setText("全国");
		}
		
		// It also updates the shared tab bar and cart badge held as statics on MainActivity.
		setTargetCityView(false);
		MainActivity.mainTabGroup.setVisibility(View.VISIBLE);
		MainActivity.setCartMessage();
		homeScroller.smoothScrollTo(0, 0);
	}

	/**
	 * Shows the retry view (not the spinner), disables city, search and map, and hides the tab
	 * bar, the cart badge and the content.
	 */
	private void errorView() {
		loadErrorView.setVisibility(View.VISIBLE);
		reSelectCityButton.setEnabled(false);
		searchButton.setEnabled(false);
		showMapButton.setEnabled(false);
		loadErrorClickView.setVisibility(View.VISIBLE);
		loadErrorLoadingView.setVisibility(View.GONE);
		MainActivity.mainTabGroup.setVisibility(View.GONE);
		MainActivity.cartMessage.setVisibility(View.GONE);
		refreshView.setVisibility(View.GONE);
	}

	/**
	 * Does nothing until a target city is chosen; isReload true also starts a new home-data load
	 * for that city.
	 */
	private void setTargetCityView(boolean isReload) {
		City city = app.getTargetCity();
		if (city != null) {
			MainActivity.mainTabGroup.setVisibility(View.VISIBLE);
			setHomeData(isReload);
		}
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}


	/**
	 * Handles a pending notification once, because the flag is cleared first. Types 1 and 4, and
	 * type 5 for a logged-in user, return early and skip both isForeground and setCity. Type 2
	 * opens its screen and still falls through. Types 0 and 3, or type 5 without a login, only
	 * fall through.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (app.isNeedShowNotify()) {
			app.setNeedShowNotify(false);
			int message_type_int =  app.getNotifyType();
			String target_id = app.getNotifyTargetId();
			// Notification types 0 and 3 open nothing here
			if (message_type_int == 0) {
				
			} else if (message_type_int == 1) {
				// For type 1 the notification's target id is passed on as the company id.
				Intent i = new Intent(HomeActivity.this,ComInfoActivity.class);
				i.putExtra("comId", target_id);
				startActivity(i);
				return;
			} else if (message_type_int == 2) {
				Intent i = new Intent(HomeActivity.this,GoodsInfoActivity.class);
				i.putExtra("goods_id", target_id);
				startActivity(i);
			} else if (message_type_int == 3) {
			} else if (message_type_int == 4) {
				Intent i = new Intent(HomeActivity.this,AdActivity.class);
				i.putExtra("url", target_id);
				startActivity(i);
				return;
			} else if (message_type_int == 5) {
				// Type 5 opens its screen only for a logged-in user; otherwise control continues
				// to the normal resume steps.
				if (app.isUserLogin()) {
					Intent i = new Intent(HomeActivity.this,FenHongCenterActivity.class);
					startActivity(i);
					return;
				}
			} 
		}
		// Reached after the notification branches that do not return, and on every resume with no
		// notification pending.
		isForeground = true;
		setCity();
	}

	/**
	 * With isReload, the home data is fetched off the main thread and the result goes to hander as
	 * homeDataTag. That path does not set isLoadingHomeData, so hander calls showView as soon as
	 * no retry load is running. The category rebuild below runs at once with whatever AppContext
	 * holds now, without waiting for the thread.
	 */
	private void setHomeData(final boolean isReload) {
		if (isReload) {
			new Thread() {
				public void run() {
					Message msg = new Message();
					boolean res = ApiService.setHomeData(app);
					msg.what = homeDataTag;
					msg.arg1 = res ? 1 : 0;
					hander.sendMessage(msg);
				}
			}.start();
		}
		// Categories are refreshed only after a successful app-data load; the initial list comes
		// from initView.
		if (isAppDataSuccess) {
			comCateArrayList.clear();
			HashMap<String, ComCate> comCateMap = app.getComCates();
			Iterator<String> it = comCateMap.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				ComCate comCate = comCateMap.get(key);
				comCateArrayList.add(comCate);
			}
			comCateAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The adapters keep references to these three lists, so the handlers clear and refill the same
	 * list objects to refresh the banners without making new adapters.
	 */
	private void initAdImage() {
		adViewPager = (ViewPager) super.findViewById(R.id.ad_viewpager);
		adViewGroup = (ViewGroup) super.findViewById(R.id.ad_viewgroup);
		adViewPaperSub1 = (ViewPager) super
				.findViewById(R.id.ad_viewpager_sub1);
		adViewPaperSub2 = (ViewPager) super
				.findViewById(R.id.ad_viewpager_sub2);
		adViewGroupSub1 = (ViewGroup) super
				.findViewById(R.id.ad_viewgroup_sub1);
		adViewGroupSub2 = (ViewGroup) super
				.findViewById(R.id.ad_viewgroup_sub2);
		adsList = new ArrayList<VImage>();
		adsListSub1 = new ArrayList<VImage>();
		adsListSub2 = new ArrayList<VImage>();
		adsList.addAll(app.getIndexAdList1());
		adsListSub1.addAll(app.getIndexAdList2());
		adsListSub2.addAll(app.getIndexAdList3());
		adAdapter = new BannerAdapter(this, adsList);
		adSubAdapter1 = new BannerSubAdapter(this, adsListSub1);
		adSubAdapter2 = new BannerSubAdapter(this, adsListSub2);
		adViewPager.setAdapter(adAdapter);
		adViewPaperSub1.setAdapter(adSubAdapter1);
		adViewPaperSub2.setAdapter(adSubAdapter2);
		// The ids 1, 2 and 3 tie each listener to its own dot array and shared index.
		adViewPager.setOnPageChangeListener(new pagerListener(1));
		adViewPaperSub1.setOnPageChangeListener(new pagerListener(2));
		adViewPaperSub2.setOnPageChangeListener(new pagerListener(3));
		// Builds the dots for the first time; nothing is built when the big banner list is empty.
		initListNavigation();
	}

	/**
	 * Wires every click target once; menu buttons 2 to 4 only show a toast.
	 */
	private void initListener() {
		allGoodsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeActivity.this,ComListActivity.class);
				startActivity(intent); 
			}
		});
		indexMenuButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Menu 1 needs a logged-in user; otherwise it shows a toast and opens the login
				// screen.
				if(!app.isUserLogin()){
					UIHelper.showToast(HomeActivity.this, "请先登录.");
					Intent intent = new Intent(HomeActivity.this,UserLoginActivity.class);
					startActivity(intent); 
					return;
				}
				Intent intent = new Intent(HomeActivity.this,VMoneyContentActivity.class);
				startActivity(intent);
				
			}
		});
		indexMenuButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIHelper.showToast(HomeActivity.this, "即将开放");
			}
		});
		indexMenuButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIHelper.showToast(HomeActivity.this, "即将开放");
			}
		});
		indexMenuButton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIHelper.showToast(HomeActivity.this, "即将开放");
			}
		});
		loadErrorClickView.setOnClickListener(new LoadInitDataListener());
		reSelectCityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goSelectCity();
			}
		});
		showMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showMap();
			}
		});
		comListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adaView, View view, int position,
					long id) {
				Intent intent = new Intent(HomeActivity.this,ComInfoActivity.class);
				// The position indexes comArrayList directly, because the adapter wraps that same
				// list.
				intent.putExtra("comId", comArrayList.get(position).getComId());
				startActivity(intent);
			}
		});
		moreComButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(HomeActivity.this,ComListActivity.class);
				startActivity(intent);
			}
		});
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeActivity.this,CaptureActivity.class);
				startActivity(intent);
			}
		});
		// The chosen category is stored in AppContext as the active filter before the list screen
		// opens, and that screen reads it from there.
		typeGrideView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				 ComCate cate = comCateArrayList.get(position);
				 app.setComFilterCateNow(true);
				 app.setComFilterCateId(cate.getCateId());
				 app.setComFilterCateName(cate.getCateName());
				 Intent intent = new Intent(HomeActivity.this, ComListActivity.class);
				 startActivity(intent);
			}
		});
		
	}
	/**
	 * Each Handler is created here on the main thread, so handleMessage runs on the main looper
	 * and may change views.
	 */
	private void initHandler() {
		hander = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case appDataTag:
					// The categories are rebuilt from AppContext even when the load failed, so the
					// list shows whatever data is cached.
					isAppDataSuccess = msg.arg1 == 1 ? true : false;
					isLoadingAppData = false;
					comCateArrayList.clear();
					HashMap<String, ComCate> comCateMap = app.getComCates();
					Iterator<String> it = comCateMap.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						ComCate comCate = comCateMap.get(key);
						comCateArrayList.add(comCate);
					}
					comCateAdapter.notifyDataSetChanged();
					break;
				case homeDataTag:
					isHomeDataSuccess = msg.arg1 == 1 ? true : false;
					isLoadingHomeData = false;
					// Refills the adapters' own list objects from AppContext, then rebuilds the
					// dots so their count matches the new pages.
					adsList.clear();
						adsListSub1.clear();
						adsListSub2.clear();
						adsList.addAll(app.getIndexAdList1());
						adsListSub1.addAll(app.getIndexAdList2());
						adsListSub2.addAll(app.getIndexAdList3());
						adAdapter.notifyDataSetChanged();
						adSubAdapter1.notifyDataSetChanged();
						adSubAdapter2.notifyDataSetChanged();
						rebuildListNavigation();
					City city = app.getTargetCity();
					if (city != null) {
						selectCityNameView.setText(city.getCityName());
					} else if(!app.getLastDistrict().equals("")){
						selectCityNameView.setText(app.getLastDistrict());
					}else{
						selectCityNameView.setText("全国");
					}
					comArrayList.clear();
					comArrayList.addAll(app.getIndexComList());
					comListAdapter.notifyDataSetChanged();
					if(comArrayList.size()==0){
						noComTextView.setVisibility(View.VISIBLE);
					}else{
						noComTextView.setVisibility(View.GONE);
					}
					break;
				}
				// Runs after either load; showView reruns only once every started load has
				// reported back, so one loader finishing early does not decide the whole screen.
				if(!isLoadingAppData && !isLoadingHomeData){
					showView();
				}
			}
		};
		// Handles pull-to-refresh results; it always ends the refresh animation and shows the done
		// toast, but reloads the lists only when arg1 is 1.
		refreshHandler = new Handler(){
			public void handleMessage(Message msg) {
				refreshView.finishRefresh();
				if(msg.arg1==1){
					adsList.clear();
					adsListSub1.clear();
					adsListSub2.clear();
					adsList.addAll(app.getIndexAdList1());
					adsListSub1.addAll(app.getIndexAdList2());
					adsListSub2.addAll(app.getIndexAdList3());
					adAdapter.notifyDataSetChanged();
					adSubAdapter1.notifyDataSetChanged();
					adSubAdapter2.notifyDataSetChanged();
					rebuildListNavigation();
					comArrayList.clear();
					comArrayList.addAll(app.getIndexComList());
					comListAdapter.notifyDataSetChanged();
					if(comArrayList.size()==0){
						noComTextView.setVisibility(View.VISIBLE);
					}else{
						noComTextView.setVisibility(View.GONE);
					}
				}
				UIHelper.showToast(HomeActivity.this,"刷新完成");
			}
		};
		// Moves a pager on the main thread to the index that the scroll task just computed.
		adImageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == big_banner_tag) {
					adViewPager.setCurrentItem(currentItem);
				} else if (msg.what == sub1_banner_tag) {
					adViewPaperSub1.setCurrentItem(currentItemSub1);
				} else if (msg.what == sub2_banner_tag) {
					adViewPaperSub2.setCurrentItem(currentItemSub2);
				}
			}
		};
		// A result with arg1 0, a failed request, is ignored. An error of type -2 marks the login
		// as timed out, and a valid user is saved and the cart badge is refreshed.
		autoLoginHandler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.arg1 == 1){
					User user = (User)msg.obj;
					if(user.isError()){
						if(user.getErrorType()==-2){
							app.userLoginTimeOut();
						}
					}else{
						app.saveUserInfo(user);
						MainActivity.setCartMessage();
					}
				}
			}
		};
	}
	/**
	 * Started for a result so onActivityResult can update the city when the picker returns.
	 */
	private void goSelectCity(){
		Intent intent = new Intent(HomeActivity.this,SelectCityActivity.class);
		startActivityForResult(intent, REQUEST_CODE);
	}
	private void showMap(){
		Intent intent = new Intent(HomeActivity.this,HomeMapActivity.class);
		startActivity(intent);
	}
	/**
	 * Acts only on the REQUEST_CODE and RESPONSE_CODE pair; it refreshes the label with the same
	 * fallback order as successView, then reloads the home data for the new city.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_CODE && resultCode == RESPONSE_CODE){
			City city = app.getTargetCity();
			if (city != null) {
				selectCityNameView.setText(city.getCityName());
			} else if(!app.getLastDistrict().equals("")){
				selectCityNameView.setText(app.getLastDistrict());
			}else{
				selectCityNameView.setText("全国");
			}
			setTargetCityView(true);
		}
	}

	/**
	 * Retry handler for the error view. It swaps the retry view for the spinner and reloads only
	 * the data sets that have not succeeded yet.
	 */
	private class LoadInitDataListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			loadErrorView.setVisibility(View.VISIBLE);
			loadErrorClickView.setVisibility(View.GONE);
			loadErrorLoadingView.setVisibility(View.VISIBLE);


			// The home-data load below is started separately, so a finished app-data load is not
			// repeated.
			if (!isAppDataSuccess) {
				// The loading flag is set here on the main thread before start(), so the
				// handler's "both finished" check counts every load that has been started.
				isLoadingAppData = true;
				new Thread() {
					public void run() {
						Message m = new Message();
						m.what = appDataTag;
						boolean res = ApiService.setAppData(app);
						m.arg1 = res == false ? 0 : 1;
						hander.sendMessage(m);
					};
				}.start();
			}
			if (!isHomeDataSuccess) {
				isLoadingHomeData = true;
				new Thread() {
					public void run() {
						Message m = new Message();
						m.what = homeDataTag;
						boolean res = ApiService.setHomeData(app);
						m.arg1 = res == false ? 0 : 1;
						hander.sendMessage(m);
					};
				}.start();
			}
		}
	}

	/**
	 * Pull-to-refresh fetches only the home data; categories are not reloaded here.
	 */
	@Override
	public void onRefresh(NLPullRefreshView view) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean res1 = ApiService.setHomeData(app);
				msg.arg1 = res1 ? 1 : 0;
				refreshHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Builds one dot per page for each banner: 10x10 pixels for the big banner and 8x8 for the
	 * subs, with 6-pixel side margins and the first dot checked. A group with fewer than two pages
	 * is hidden, so 3 ads give 3 visible dots and 1 ad gives a hidden group. The views are only
	 * appended, so callers must clear the groups first.
	 */
	private void initListNavigation() {
		int num = adsList.size();
		// When the big banner list is empty, none of the three arrays is rebuilt, including the
		// sub-banner ones.
		if(num!=0){
			images = new ImageView[num];
			for (int i = 0; i < num; i++) {
				images[i] = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
				lp.setMargins(6, 0, 6, 0);
				images[i].setLayoutParams(lp);
				if (i == 0) {
					images[i].setBackgroundResource(R.drawable.dotchecked);
				} else {
					images[i].setBackgroundResource(R.drawable.dotdefault);
				}
				adViewGroup.addView(images[i]);
			}
			if (num < 2) {
				adViewGroup.setVisibility(View.GONE);
			} else {
				adViewGroup.setVisibility(View.VISIBLE);
			}
			int numSub1 = adsListSub1.size();
			imagesSub1 = new ImageView[numSub1];
			for (int i = 0; i < numSub1; i++) {
				imagesSub1[i] = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(8, 8);
				lp.setMargins(6, 0, 6, 0);
				imagesSub1[i].setLayoutParams(lp);
				if (i == 0) {
					imagesSub1[i].setBackgroundResource(R.drawable.dotchecked);
				} else {
					imagesSub1[i].setBackgroundResource(R.drawable.dotdefault);
				}
				adViewGroupSub1.addView(imagesSub1[i]);
			}
			if (numSub1 < 2) {
				adViewGroupSub1.setVisibility(View.GONE);
			} else {
				adViewGroupSub1.setVisibility(View.VISIBLE);
			}
			int numSub2 = adsListSub2.size();
			imagesSub2 = new ImageView[numSub2];
			for (int i = 0; i < numSub2; i++) {
				imagesSub2[i] = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(8, 8);
				lp.setMargins(6, 0, 6, 0);
				imagesSub2[i].setLayoutParams(lp);
				if (i == 0) {
					imagesSub2[i].setBackgroundResource(R.drawable.dotchecked);
				} else {
					imagesSub2[i].setBackgroundResource(R.drawable.dotdefault);
				}
				adViewGroupSub2.addView(imagesSub2[i]);
			}
			if (numSub2 < 2) {
				adViewGroupSub2.setVisibility(View.GONE);
			} else {
				adViewGroupSub2.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Clears all three dot groups before initListNavigation appends new dots, so a reload does not
	 * keep the old ones.
	 */
	private void rebuildListNavigation() {
		adViewGroup.removeAllViews();
		adViewGroupSub1.removeAllViews();
		adViewGroupSub2.removeAllViews();
		initListNavigation();
	}

	/**
	 * Registers again the listener that onStop unregistered; the service itself starts only when
	 * setCity needs a location.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		locationService.registerListener(baiduLocationListener);
	}

	/**
	 * New executors are made on every start, because executors shut down in onStop cannot be
	 * reused.
	 */
	@Override
	protected void onStart() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService2 = Executors
				.newSingleThreadScheduledExecutor();
		scheduledExecutorService3 = Executors
				.newSingleThreadScheduledExecutor();
		// The big banner first moves after 1 s and then every 4 s; sub 1 after 3 s, then every 3
		// s; sub 2 after 5 s, then every 6 s.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4,
				TimeUnit.SECONDS);
		scheduledExecutorService2.scheduleAtFixedRate(new ScrollTaskSub1(), 3,
				3, TimeUnit.SECONDS);
		scheduledExecutorService3.scheduleAtFixedRate(new ScrollTaskSub2(), 5,
				6, TimeUnit.SECONDS);
		super.onStart();
	}

	/**
	 * Stops the timers and location updates while the screen is not visible; onStart and onRestart
	 * set them up again.
	 */
	@Override
	protected void onStop() {
		scheduledExecutorService.shutdown();
		scheduledExecutorService2.shutdown();
		scheduledExecutorService3.shutdown();
		locationService.unregisterListener(baiduLocationListener);
		locationService.stop();
		super.onStop();
	}
	/**
	 * Tries a token login in the background only when auto-login is on and no user is logged in
	 * yet.
	 */
	private void autoLogin() {
		if (app.isUserAutoLogin() && !app.isUserLogin()) {
			new Thread() {
				@Override
				public void run() {
					Message message = new Message();
					try {
						User user = ApiService.userAutoLogin(app,
								app.getUserId_2(), app.getUserName(),
								app.getUserToken());
						message.obj = user;
						message.arg1 = 1;
					} catch (Exception e) {
						e.printStackTrace();
						message.arg1 = 0;
					} finally {
						// Posting from finally means autoLoginHandler always receives a result,
						// with arg1 0 after an exception.
						autoLoginHandler.sendMessage(message);
					}
				};
			}.start();
		}
	}
	/**
	 * Picks the label from three sources in order: an existing target city, then a target city
	 * derived from the last known district, then a fresh location request. The listener calls back
	 * into this method once a district is known.
	 */
	private void setCity(){
		if(app.getTargetCity()!=null){
			selectCityNameView.setText(app.getTargetCity().getCityName());
		}else{
			// If deriving the city throws, the exception is printed and the label stays as it was.
			if(!StringUtil.isEmpty(app.getLastDistrict())){
				try {
					AppTools.setAppCityInfo(app);
					selectCityNameView.setText(app.getTargetCity().getCityName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// Reached on every setCity call while no district is known, including from
				// onResume.
				locationService.start();
			}
		}
	}
	/**
	 * Request code for the city picker, paired with RESPONSE_CODE in onActivityResult.
	 */
	public static final int REQUEST_CODE = 292;
	/**
	 * Takes a single usable fix: the coordinates are stored on every valid callback, and listening
	 * stops once a district arrives.
	 */
	public class MyLocationListener extends BDAbstractLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location){
			// Server, network and criteria errors carry no position
			if (location == null || location.getLocType() == BDLocation.TypeServerError
					|| location.getLocType() == BDLocation.TypeNetWorkException
					|| location.getLocType() == BDLocation.TypeCriteriaException) {
				return;
			}
			// The coordinates are saved even when the address has no district yet.
			app.setLastLongitude(location.getLongitude());
			app.setLastLatitude(location.getLatitude());
			// A fix without a district keeps the listener running for the next callback.
			if(location.getDistrict()!=null){
				app.setLastProvince(location.getProvince());
				app.setLastCity(location.getCity());
				app.setLastDistrict(location.getDistrict());
				// Stopping here makes this a one-time lookup; the following setCity call then
				// takes the district branch instead of starting the service again.
				locationService.unregisterListener(baiduLocationListener);
				locationService.stop();
				setCity();
			}
		}
	}

}
