/*
 * Shows a paged list of shops fetched with ApiService.getComList and narrowed by category,
 * distance, sort order and search key. Each fetch runs on a new thread and posts a Message to the
 * main-thread Handler; the message's what value decides how the list, its footers and the error
 * view change. The initial load, retry, filter reload and scroll-triggered load-more paths share
 * nextPage, isLoading, isHasMore and loadGeneration. The initial load and the filter reload
 * restart from page 1 and raise loadGeneration, so stale load-more replies are dropped. A location
 * listener stores the latest fix in AppContext, and later requests read their longitude and
 * latitude from there.
 */
package com.dalnorel.dalnorel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.dalnorel.adapter.ComAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.LocationService;
import com.dalnorel.app.R;
import com.dalnorel.model.ComCate;
import com.dalnorel.model.ComInfo;
import com.dalnorel.model.VType;
import com.dalnorel.net.ApiService;
import com.dalnorel.ui.ComCateFilterView;
import com.dalnorel.ui.ExpandTabView;
import com.dalnorel.ui.LeftFilterView2;
import com.dalnorel.ui.RightFilterView;
import com.dalnorel.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ComListActivity extends SmallLoadingActivity {

	//app 全局应用
	private AppContext app;
	
	//百度地图定位
	private LocationService locationService;
	//百度地图定位监听
	private BDAbstractLocationListener baiduLocationListener;
	// 搜索按钮
	private Button searchButton;
	
	// 头部标题
	private TextView headerName;
	
	// 返回顶部的按钮
	private Button gotoTopBut;
	
	// 加载列表失败显示页
	private View loadErrorView;
	
	// 列表加载失败视图
	private View loadErrorClickView;
	
	// 列表加载中视图
	private View loadErrorLoadingView;
	
	// 商家列表主
	private View vshListMain;
	
	// 商家列表
	private ListView vshListView;
	
	//所有商家Adapter
	private ComAdapter comAdapter;
	//所有商家集合
	private ArrayList<ComInfo> comArrayList;
	
	private Button businessButton;
	
	//动画
	private Animation showViewAnimate, closeViewAnimate;
	
    // 组合的view
    private ExpandTabView filterTabView;
	
	// 商家分类下拉
	private ComCateFilterView viewLeft;
	// 地区
	private LeftFilterView2 viewMiddle;
	// 排序
    private RightFilterView viewRight;

    /**
     * Progress row attached as a list footer while a load-more request runs. The load-more reply
     * or a restart from page 1 detaches it.
     */
    private View loadMoreFooter;
	
	// view的数组
	private ArrayList<View> filterViewArray = new ArrayList<View>();
	// 地区,品类,排序,的数组
    private ArrayList<String> filterTextArray = new ArrayList<String>();
	/**
	 * "0" asks for all categories and is the start value when the intent carries no typeId;
	 * onResume sets it to an empty string when a search key is applied.
	 */
	private String filterCateId;
	/**
	 * Distance sent with every request, set from the distance filter index; "0" is both the start
	 * value and the value for the whole-city choice.
	 */
	private String filterFuJinNum;
	/**
	 * Sort value sent with every request; the sort filter sets it to its position minus one.
	 */
	private String filterSortType;
	/**
	 * Never null after initData, because a missing "search" extra becomes an empty string.
	 */
	private String filterSearchKey;
	
	//每页数据个数
	private int pageSize = 20;
	//刷新的handle
	private Handler handler;
	//初始化加载数据的tag
	private final int initDataTag = 17;
	// 加载更多的tag
	private final int loadMoreTag = 34;
	// 刷新的tag
	private final int refreshDataTag = 293;
	// 筛选的tag
	private final int filterDataTag = 295;
	// 记录ListView滚动时的最后一个item位置
	private int lvIndext;
	
	// 是否正在加载
	private boolean isLoading = false;
	// 是否有更多
	private boolean isHasMore = true;
	// 是否已显示无更多提示
	private boolean isShowNoMoreFooter = false;
	
	/**
	 * Attached only while isShowNoMoreFooter is true, which the handler sets when a reply holds
	 * fewer than pageSize shops.
	 */
	private View noMoreFooter;
	
	/**
	 * Read by each request thread when it runs, reset to 1 by loadInitData and filterCom, and
	 * advanced only after a full page arrives.
	 */
	private int nextPage = 1;
	
	// Raised when the list restarts from page 1, so older load-more results are ignored.
	private int loadGeneration = 0;
	
	/**
	 * locationService is assigned in initBaiduMap at the end of onCreate, so it is ready here.
	 * Each flag is cleared before its load starts, so a later resume does not load the same list
	 * again. If both flags are set, the category branch runs second and blanks the search key.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 开启定位
		locationService.start();
		if (app.isComSearchKeyNow()) {
			app.setComSearchKeyNow(false);
			filterSearchKey = app.getComSearchKey();
			filterCateId = "";
			headerName.setText("全部商家：" + filterSearchKey);
			loadInitData();
		}
		if (app.isComFilterCateNow()) {
			app.setComFilterCateNow(false);
			filterSearchKey = "";
			filterCateId = app.getComFilterCateId();
			headerName.setText("全部商家：" + app.getComFilterCateName());
			loadInitData();
		}
	}
	
	/**
	 * The views must exist before initFilterListener attaches listeners to the filter views. The
	 * handler must exist before loadInitData starts a thread that posts to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vsh);
		
		app = (AppContext) getApplication();
		
		//初始化参数
		initData();
		//初始化UI
		initView();
		
		initFilterListener();
		
		//初始响应事件
		initListener();
		//初始化Handle
		initHandler();
		//初始化数据
		// A category or key chosen before this screen opened is loaded by onResume; loading every
		// shop here as well would race that load and could overwrite its list.
		if (!app.isComFilterCateNow() && !app.isComSearchKeyNow()) {
			loadInitData();
		}
		//设置百度地图
		initBaiduMap();
	}
	
	/**
	 * 百度地图初始
	 */
	private void initBaiduMap(){
    	// The location options are set after the listener is registered; the fixes themselves
    	// begin only when onResume calls start.
    	locationService = app.getLocationService();
    	//监听
    	baiduLocationListener = new MyLocationListener();
        locationService.registerListener(baiduLocationListener);
        //初始
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
	}
	
	
	/**
	 * Location is stopped here and the filter tab view is told to go back, which appears to close
	 * any open filter panel before the activity is hidden.
	 */
	@Override
	protected void onStop() {
		// 停止定位
		locationService.unregisterListener(baiduLocationListener); // 注销掉监听
		locationService.stop();
        filterTabView.onPressBack();
		super.onStop();
	}


	//初始参数
	private void initData() {
		// For example, a missing or empty "typeId" becomes "0", which initView later shows as the
		// all-categories title.
		Intent intent = getIntent();
		// 查找
		filterSearchKey = intent.getStringExtra("search");
		if(filterSearchKey==null){
			filterSearchKey="";
		}
		// 品类
		filterCateId = intent.getStringExtra("typeId");
		if(filterCateId==null||"".equals(filterCateId)){
			filterCateId = "0";
		}
	    // 附近
	    filterFuJinNum = "0";
	    // 排序
	    filterSortType = "0";

	}
	
	
	//初始化UI
	private void initView() {
		
		// The header text is only set here when a search key came in the intent; otherwise the
		// layout's own text stays.
		searchButton = (Button) findViewById(R.id.search_button);
		
		headerName = (TextView) findViewById(R.id.com_header_name);
		// 设置头部的文字
		if (!filterSearchKey.equals("")) {
			headerName.setText("全部商家：" + filterSearchKey);
		}
		
		gotoTopBut = (Button) findViewById(R.id.vsh_go_top_but);
		loadErrorView = findViewById(R.id.vsh_load_error_view);
		loadErrorClickView = findViewById(R.id.load_error_click_view);
		loadErrorLoadingView = findViewById(R.id.load_error_loading_view);
		vshListMain = super.findViewById(R.id.vsh_list_main);
		vshListView = (ListView) super.findViewById(R.id.vsh_list_view);
		
		comArrayList = new ArrayList<ComInfo>();
		comAdapter = new ComAdapter(this, comArrayList);
		businessButton = (Button) super.findViewById(R.id.business_but);
		
		//动画
		showViewAnimate = AnimationUtils.loadAnimation(this, R.anim.view_show);
		closeViewAnimate = AnimationUtils.loadAnimation(this, R.anim.view_hidden);
		
		showViewAnimate.setFillAfter(true); 
		closeViewAnimate.setFillAfter(true); 
		
		showViewAnimate.setAnimationListener(new FilterAnimationListener(1));
		closeViewAnimate.setAnimationListener(new FilterAnimationListener(0));
		
        filterTabView = (ExpandTabView) findViewById(R.id.filter_tab_view);
        
        
        //筛选
        HashMap<String, ComCate> comCateMap = app.getComCates();
        // The category list takes the HashMap's key order, which the map does not define, so the
        // order of categories in the filter can differ from the map's insertion order.
        ArrayList<ComCate> comCateList = new ArrayList<ComCate>();
        Iterator<String> it = comCateMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			ComCate comCate = comCateMap.get(key);
			comCateList.add(comCate);
		}
        viewLeft = new ComCateFilterView(this, comCateList, 1);
        // The index of each label here is the distance index that the middle filter's listener
        // maps to metres. For example, index 2 ("5公里内") becomes "5000".
        viewMiddle = new LeftFilterView2(this, new String[]{"1公里内", "3公里内", "5公里内", "10公里内", "20公里内","全城"});
        viewRight = new RightFilterView(this, new String[]{"默认排序", "离我最近", "最新加入", "人气排行"});

        filterViewArray.add(viewLeft);
        filterViewArray.add(viewMiddle);
        filterViewArray.add(viewRight);
        
        filterTextArray.add("分类");
        filterTextArray.add("地区");
        filterTextArray.add("排序");
        
        filterTabView.setValue(filterTextArray, filterViewArray);
        
        // A non-zero id is looked up in the app's type map to title the first tab with that type's
        // name.
        if(filterCateId.equals("0")){
        	filterTabView.setTitle("全部分类", 0);
        }else{
        	VType vType = app.getTypeMap().get(filterCateId);
        	filterTabView.setTitle(vType.getTypeName(), 0);
        }
        
        filterTabView.setTitle("附近", 1);
        filterTabView.setTitle("离我最近", 2);
        
        // 加载更多进度条
  		loadMoreFooter = View.inflate(this, R.layout.load_more_footer, null);
  		// The footer is added before setAdapter and removed right after. Adding a footer before
  		// the adapter is set makes ListView wrap the adapter, so footers can be added and removed
  		// later without replacing it.
  		vshListView.addFooterView(loadMoreFooter);
		vshListView.setAdapter(comAdapter);
		vshListView.removeFooterView(loadMoreFooter);
		
		vshListView.setOnScrollListener(new MyOnScrollListener());
		
		// 无更多数据的显示
		noMoreFooter = View.inflate(this, R.layout.no_more_footer, null);
	}
	
	/**
	 * 事件监听
	 */
	private void initListener() {
		
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				//进入搜索
				Intent intent = new Intent(ComListActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
		
		// After a failed first load nextPage is still 1, because it only advances after a success,
		// so the retry asks for page 1 again. The reply uses refreshDataTag, which changes the
		// error views without a toast.
		loadErrorClickView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				loadErrorClickView.setVisibility(View.GONE);
				loadErrorLoadingView.setVisibility(View.VISIBLE);
				new Thread(){
					@Override
					public void run(){
						Message message = new Message();
						message.what = refreshDataTag;
						try {
							ArrayList<ComInfo> comList = ApiService.getComList(app, app.getLastLongitude()+"",
									app.getLastLatitude()+"", filterCateId, filterFuJinNum, filterSortType, filterSearchKey, nextPage);
							message.arg1 = 1;
							message.obj = comList;
						} catch (Exception e) {
							message.arg1 = 0;
							e.printStackTrace();
						}finally{
							handler.sendMessage(message);
						}
					}
				}.start();
			}
		});
		
		gotoTopBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Jumping to row 0 hides the button at once, without waiting for the next idle
				// scroll state to call changeShowTopView.
				vshListView.setSelection(0);
				gotoTopBut.setVisibility(View.GONE);
			}
		});
		
		businessButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				UIHelper.showToast(ComListActivity.this, "商户中心即将开放");
			}
		});
		
		vshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Footer rows sit after the data rows and open no shop.
				if (position >= comArrayList.size()) {
					return;
				}
				// 启动商家页面
				Intent intent = new Intent(ComListActivity.this,
						ComInfoActivity.class);
				intent.putExtra("comId", comArrayList.get(position).getComId());
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * 加载初始数据
	 */
	private void loadInitData(){
		// The list restarts at page 1, and raising loadGeneration makes any load-more reply still
		// in flight be dropped by the handler. The current loading footer is also removed.
		nextPage = 1;
		isLoading = false;
		isHasMore = true;
		loadGeneration++;
		vshListView.removeFooterView(loadMoreFooter);
		super.showLoadingDialog();
		new Thread(){
			@Override
			public void run(){
				Message message = new Message();
				message.what = initDataTag;
				try {
					ArrayList<ComInfo> comList = ApiService.getComList(app, app.getLastLongitude()+"",
							app.getLastLatitude()+"", filterCateId, filterFuJinNum, filterSortType, filterSearchKey, nextPage);
					message.arg1 = 1;
					message.obj = comList;
				} catch (Exception e) {
					message.arg1 = 0;
					e.printStackTrace();
				}finally{
					handler.sendMessage(message);
				}
			}
		}.start();
	}
	
	//刷新界面内容
	private void initHandler(){
		// Created in onCreate on the main thread, so handleMessage runs on the UI thread. This is
		// where the worker threads' replies touch the list and the views.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				// Every reply closes the loading dialog, including load-more replies that never
				// opened one.
				closeLoadingDialog();
				if (msg.what == initDataTag) {
					if(msg.arg1 == 1){
						ArrayList<ComInfo> temp = (ArrayList<ComInfo>)msg.obj;
						comArrayList.clear();
						comArrayList.addAll(temp);
						comAdapter.notifyDataSetChanged();
						// A short page ends paging: 13 shops set isHasMore to false and attach the
						// no-more footer, while 20 shops move nextPage from 1 to 2 and detach that
						// footer if it is shown.
						if(temp.size()<pageSize){
							isHasMore = false;
							// 显示无更多
							if(isShowNoMoreFooter==false){
								if(vshListView.getFooterViewsCount() == 0){
									vshListView.addFooterView(noMoreFooter);
									isShowNoMoreFooter = true;
								}
							} 
						}else{
							nextPage++;
							if(isShowNoMoreFooter==true){
								if(vshListView.getFooterViewsCount() > 0){
									vshListView.removeFooterView(noMoreFooter);
									isShowNoMoreFooter = false;
								}
							}
						}
						loadErrorView.setVisibility(View.GONE);
						vshListMain.setVisibility(View.VISIBLE);
					}else{
						UIHelper.showToast(ComListActivity.this, "商户列表加载失败，请点击屏幕重试");
						loadErrorView.setVisibility(View.VISIBLE);
						loadErrorClickView.setVisibility(View.VISIBLE);
						loadErrorLoadingView.setVisibility(View.GONE);
						vshListMain.setVisibility(View.GONE);
					}
				} else if (msg.what == refreshDataTag) {
					// The retry reply follows the same list and footer rules as the initial load;
					// the spinner of the error page is hidden before either branch runs.
					loadErrorLoadingView.setVisibility(View.GONE);
					if(msg.arg1 == 1){
						ArrayList<ComInfo> temp = (ArrayList<ComInfo>)msg.obj;
						comArrayList.clear();
						comArrayList.addAll(temp);
						comAdapter.notifyDataSetChanged();
						if(temp.size()<pageSize){
							isHasMore = false;
							// 显示无更多
							if(isShowNoMoreFooter==false){
								if(vshListView.getFooterViewsCount() == 0){
									vshListView.addFooterView(noMoreFooter);
									isShowNoMoreFooter = true;
								}
							} 
						}else{
							nextPage++;
							if(isShowNoMoreFooter==true){
								if(vshListView.getFooterViewsCount() > 0){
									vshListView.removeFooterView(noMoreFooter);
									isShowNoMoreFooter = false;
								}
							}
						}
						loadErrorView.setVisibility(View.GONE);
						vshListMain.setVisibility(View.VISIBLE);
					}else{
						loadErrorView.setVisibility(View.VISIBLE);
						loadErrorClickView.setVisibility(View.VISIBLE);
						loadErrorLoadingView.setVisibility(View.GONE);
						vshListMain.setVisibility(View.GONE);
					}
				} else if(msg.what == loadMoreTag){
					if(msg.arg2 != loadGeneration){
						// Requested before the list restarted from page 1.
						return;
					}
					// Runs only for replies of the current generation. It clears the flag that
					// onScroll set, so the next scroll to the bottom can ask for another page.
					isLoading = false;
					//Remove the footer view
					if(vshListView.getFooterViewsCount() > 0){
						vshListView.removeFooterView(loadMoreFooter);
					}
					//Add to list
					if(msg.arg1 == 1){
						ArrayList<ComInfo> temp = (ArrayList<ComInfo>)msg.obj;
						// Load-more replies append to the list, while the other three reply types
						// replace it.
						comArrayList.addAll(temp);
						comAdapter.notifyDataSetChanged();
						if(temp.size()<pageSize){
							isHasMore = false;
							// 显示无更多
							if(isShowNoMoreFooter==false){
								// Unlike the initial-load branch, this adds the footer without
								// checking how many footers are already attached.
								vshListView.addFooterView(noMoreFooter);
								isShowNoMoreFooter = true;
							} 
						}else{
							nextPage++;
							if(isShowNoMoreFooter==true){
								vshListView.removeFooterView(noMoreFooter);
								isShowNoMoreFooter = false;
							}
						}
					}else{
						UIHelper.showToast(ComListActivity.this, "加载失败");
					}
				} else if (msg.what == filterDataTag) {
					// The filter reply hides the error view on success, but on failure it only
					// toasts and leaves the current list and views as they are.
					closeLoadingDialog();
					if(msg.arg1 == 1){
						ArrayList<ComInfo> temp = (ArrayList<ComInfo>)msg.obj;
						comArrayList.clear();
						comArrayList.addAll(temp);
						comAdapter.notifyDataSetChanged();
						if(temp.size()<pageSize){
							isHasMore = false;
							// 显示无更多
							if(isShowNoMoreFooter==false){
								vshListView.addFooterView(noMoreFooter);
								isShowNoMoreFooter = true;
							} 
						}else{
							nextPage++;
							if(isShowNoMoreFooter==true){
								vshListView.removeFooterView(noMoreFooter);
								isShowNoMoreFooter = false;
							}
						}
						loadErrorView.setVisibility(View.GONE);
						vshListMain.setVisibility(View.VISIBLE);
					}else{
						UIHelper.showToast(ComListActivity.this, "加载失败");
					}
				}
			}
		};
	}
	
    
	/**
	 * Each choice first stores its filter value, then reloads from page 1 through filterCom, then
	 * updates the tab title through onRefresh.
	 */
	private void initFilterListener(){
		/**
		 * 筛选类别
		 */
		viewLeft.setOnSelectListener(new ComCateFilterView.OnSelectListener() {

			@Override
			public void getValue(String cateId, String cateName) {
				filterCateId = cateId;
				headerName.setText("全部商家：" + cateName);
				filterCom();
				onRefresh(viewLeft, cateName);
			}
		});
		
		/**
		 * 地区
		 */
		viewMiddle.setOnSelectListener(new LeftFilterView2.OnSelectListener() {

			@Override
			public void getValue(int distance, String showText) {
				// The distance index follows the label order given in initView: 0 to 4 give 1000
				// to 20000 metres, and 5 ("全城") gives "0". Any other index leaves the previous
				// distance in place.
				switch (distance) {
				case 0:
					filterFuJinNum = "1000";
					break;
				case 1:
					filterFuJinNum = "3000";
					break;
				case 2:
					filterFuJinNum = "5000";
					break;
				case 3:
					filterFuJinNum = "10000";
					break;
				case 4:
					filterFuJinNum = "20000";
					break;
				case 5:
					filterFuJinNum = "0";
					break;
				default:
					break;
				}
				filterCom();
				onRefresh(viewMiddle, showText);
			}
		});
		
		/**
		 * 排序
		 */
		viewRight.setOnSelectListener(new RightFilterView.OnSelectListener() {

			@Override
			public void getValue(String showText, String position) {
				// The position string is parsed as an integer, so a non-numeric value would throw
				// here; for example "1" becomes "0" and "4" becomes "3".
				filterSortType = (Integer.parseInt(position) - 1) + "";
				filterCom();
		        onRefresh(viewRight, showText);
			}
		});
	}
	
	/**
	 * The tab title is changed only when the view is one of the three filter views and its title
	 * differs from the chosen text.
	 */
	private void onRefresh(View view, String showText){
		filterTabView.onPressBack();
		int position = getPositon(view);
		if(position >= 0 && !filterTabView.getTitle(position).equals(showText)){
			filterTabView.setTitle(showText, position);
		}
	}
	
    /**
     * Compares by reference, so only the exact view instances added in initView match; any other
     * view gives -1.
     */
    private int getPositon(View tView) {
        for (int i = 0; i < filterViewArray.size(); i++) {
            if (filterViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }
	
	/**
	 * A false result from onPressBack finishes the activity; any other back press is used up by
	 * the filter tab view.
	 */
	@Override
	public void onBackPressed() {
        if (!filterTabView.onPressBack()) {
            finish();
        }
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
        filterTabView.onPressBack();
	}


	@Override
	protected void onPause() {
		super.onPause();
        filterTabView.onPressBack();
	}

	
	/**
	 * 隐藏或者显示"返回顶部"按钮
	 */
	private void changeShowTopView() {
		int position = vshListView.getFirstVisiblePosition();
		// pageSize doubles as the row threshold. For example, a first visible row of 25 shows the
		// "back to top" button, and a first visible row of 5 hides it.
		if (position < pageSize) {
			gotoTopBut.setVisibility(View.GONE);
		} else {
			gotoTopBut.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Reloads page 1 with the current filter fields, following the same reset steps as
	 * loadInitData. Its reply uses filterDataTag, so a failure keeps the old list on screen.
	 */
	private void filterCom() {
		nextPage = 1;
		isLoading = false;
		isHasMore = true;
		loadGeneration++;
		vshListView.removeFooterView(loadMoreFooter);
		showLoadingDialog();
		new Thread(){
			@Override
			public void run(){
				Message message = new Message();
				message.what = filterDataTag;
				try {
					ArrayList<ComInfo> comList = ApiService.getComList(app, app.getLastLongitude()+"",
							app.getLastLatitude()+"", filterCateId, filterFuJinNum, filterSortType, filterSearchKey, nextPage);
					message.arg1 = 1;
					message.obj = comList;
				} catch (Exception e) {
					message.arg1 = 0;
					e.printStackTrace();
				}finally{
					handler.sendMessage(message);
				}
			}
		}.start();
	}
	
    /**
     * Both animations fill after, so the bar stays in its end state. Setting the visibility when
     * the animation ends also changes whether the bar takes up space and receives touches.
     */
    private class FilterAnimationListener implements Animation.AnimationListener{
    	//0为隐藏  1为显示
    	private int type;
    	
    	public FilterAnimationListener(int type){
    		this.type = type;
    	}
		@Override
		public void onAnimationEnd(Animation animation) {
			if(type == 1){
				//显示
				filterTabView.setVisibility(View.VISIBLE);
			}else{
				filterTabView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
    	
    }

	/**
	 * 百度定位
	 *
	 */
	public class MyLocationListener extends BDAbstractLocationListener {
		/**
		 * A usable fix is written into AppContext, which every later request reads its coordinates
		 * from.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes that report a server, network or criteria error are ignored, and the stored
			// coordinates stay as they were.
			if (null != location && location.getLocType() != BDLocation.TypeServerError
					&& location.getLocType() != BDLocation.TypeNetWorkException
					&& location.getLocType() != BDLocation.TypeCriteriaException) {
				app.setLastLongitude(location.getLongitude());
				app.setLastLatitude(location.getLatitude());
				app.setLastProvince(location.getProvince());
				app.setLastCity(location.getCity());
				app.setLastDistrict(location.getDistrict());
				// After the first usable fix the listener removes itself and stops location, so
				// one fix is taken per start.
				locationService.unregisterListener(baiduLocationListener);
				locationService.stop();
			}
		}
	}
	
	
	private final class MyOnScrollListener implements AbsListView.OnScrollListener {

		/**
		 * Load-more starts only when the last visible row is the last row (first + visible count
		 * == total) and the list is longer than one screen. For example, with rows 10 to 19
		 * visible out of 20 total, a request begins.
		 */
		@Override
		public void onScroll(AbsListView absListView, int firstItem,
				int currCount, int totalCount) {
			//当前一屏幕个数不等于总个数  一般在刚开始读取的时候
			if (currCount != totalCount&&totalCount == firstItem + currCount) {
				// 正在加载
				if (isLoading == true) {
					return;
				}
				// The flag is set before the has-more check. After the last page it stays true
				// until filterCom, loadInitData or a load-more result clears it, so scrolling starts
				// no further requests.
				isLoading = true;
				// 没有更多
				if (isHasMore == false) {
					return;
				}
				// 分页查询
				if (vshListView.getFooterViewsCount() == 0) {
					vshListView.addFooterView(loadMoreFooter);
				}
				// 开启线程加载
				final int generation = loadGeneration;
				new Thread() {
					public void run() {
						Message message = new Message();
						message.what = loadMoreTag;
						message.arg2 = generation;
						try {
							ArrayList<ComInfo> comList = ApiService.getComList(app, app.getLastLongitude()+"",
									app.getLastLatitude()+"", filterCateId, filterFuJinNum, filterSortType, filterSearchKey, nextPage);
							message.arg1 = 1;
							message.obj = comList;
						} catch (Exception e) {
							message.arg1 = 0;
							e.printStackTrace();
						} finally {
							handler.sendMessage(message);
						}
					}
				}.start();

			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滚动停止时根据方向显示或隐藏筛选栏
			switch (scrollState) {
			// 当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// The last visible row is compared with the one recorded when the touch scroll
				// began. A larger value means the list moved down, so the filter bar hides;
				// otherwise it shows.
				int position = view.getLastVisiblePosition();
				// 判断滚动方向
				if (position > lvIndext) {
					filterTabView.startAnimation(closeViewAnimate);
				} else {
					filterTabView.startAnimation(showViewAnimate);
				}
				// 显示或隐藏置顶按钮
				changeShowTopView();
				break;
			// 正在滚动
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				// 记录最后可见的位置
				lvIndext = view.getLastVisiblePosition();
				break;
			// 惯性滑动
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			}
		}
	}
}
