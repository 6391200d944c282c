/*
 * Shows a paged goods list as either a list or a grid, with an ad banner and a row of category
 * tiles above it. It reloads the first page whenever the category, pay type, sort order, search
 * keyword or filter changes. Each first-page load runs GoodsService.getGoodsAllList on a new
 * thread and posts INIT_DATA to a UI-thread handler, which replaces the ads and goods. Reaching
 * the bottom of either view posts LOAD_MORE, which appends the next page. The list and grid share
 * one goodsList and one scroll listener, and paging state (nextPage, hasMore, isLoading,
 * loadGeneration) is reset before each reload's thread starts. A scheduled executor started in
 * onStart and shut down in onStop advances the banner every four seconds through a second handler.
 */
package com.dalnorel.dalnorel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalnorel.adapter.BannerAdapter;
import com.dalnorel.adapter.GoodsCateGridAdapter;
import com.dalnorel.adapter.GoodsListAdapter;
import com.dalnorel.adapter.GoodsListGridAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.AppDataModel;
import com.dalnorel.app.R;
import com.dalnorel.model.CommonModel;
import com.dalnorel.model.Goods;
import com.dalnorel.model.GoodsAttr;
import com.dalnorel.model.GoodsCate;
import com.dalnorel.model.VImage;
import com.dalnorel.net.GoodsService;
import com.dalnorel.ui.GridViewWithHeaderAndFooterNoScroll;
import com.dalnorel.ui.ScrollViewExtend;
import com.dalnorel.ui.SegmentedGroup;
import com.dalnorel.util.StringUtils;
import com.dalnorel.util.UiUtils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 商品列表
 */
public class GoodsListActivity extends SmallLoadingActivity implements ScrollViewExtend.OnScrollListener  {
	/**
	 * handler消息类型
	 */
	public static final int INIT_DATA = 1;
	/**
	 * These are the what codes sent to handler; only LOAD_MORE messages also carry a load
	 * generation in arg2.
	 */
	public static final int LOAD_MORE = 2;
	
	/**
	 * 请求码和返回码
	 */
	public static final int GOODS_FILTER_REQUEST_CODE = 1;
	/**
	 * onActivityResult applies new filters only when GOODS_FILTER_REQUEST_CODE comes back with
	 * this code, reading the targetBrand, targetAttr, minPrice and maxPrice extras.
	 */
	public static final int GOODS_FILTER_RESPONSE_CODE = 2;
	public static final int GOODS_SEARCH_REQUEST_CODE = 111;
	public static final int GOODS_SEARCH_RESPONSE_CODE = 222;
	/**
	 * A category result needs both this request code and GOODS_CATE_RESPONSE_CODE, and it carries
	 * a GoodsCate under the "category" extra.
	 */
	public static final int GOODS_CATE_REQUEST_CODE = 11;
	public static final int GOODS_CATE_RESPONSE_CODE = 22;
	
	/**
	 * 商品列表模式
	 * CATEGORY_MODEL表示是普通的按照分类
	 * SEARCH_MODEL表示是搜索
	 * FILTER_MODEL表示是筛选
	 */
	public static final int CATEGORY_MODEL = 1;
	public static final int SEARCH_MODEL = 2;
	public static final int FILTER_MODEL = 3;
	
	/**
	 * show mode
	 * 1表示是list形式
	 * 2表示tile形式
	 */
	public static final int SHOW_LIST_STYLE = 1;
	/**
	 * nowShowStyle holds one of these; initShowModel treats any value other than SHOW_LIST_STYLE
	 * as the grid.
	 */
	public static final int SHOW_GRID_STYLE = 2;
	
	/**
	 * 价格排序按钮状态
	 */
	public static final int NO_SELECTED_PRICE_BUTTON = 0;
	public static final int ASC_SELECTED_PRICE_BUTTON = 1;
	/**
	 * These are the values of nowPriceButtonStarus; pressing the price button moves 0 to 1, 1 to 2
	 * and 2 back to 1, so the state never returns to 0 once pressed.
	 */
	public static final int DESC_SELECTED_PRICE_BUTTON = 2;
	
	/**
	 * A new executor is created in every onStart and shut down in onStop, so the banner only
	 * advances while the activity is started.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	// 广告图片播放
	private static int big_banner_tag = 0x111;
	private BannerAdapter adAdapter;
	private ViewPager adViewPager;
	/**
	 * Each INIT_DATA answer refills this list in place rather than replacing it, then notifies
	 * adAdapter; it is the list passed to adAdapter when the adapter was built.
	 */
	private ArrayList<VImage> adsList;
	private Handler adImageHandler;
	// 广告栏的翻页按钮img
	private ViewGroup adViewGroup;
	/**
	 * Holds one dot per ad and stays null until an answer brings at least one ad; ScrollTask and
	 * the handler's dot rebuild both test for that.
	 */
	private ImageView[] images;
	
	//分类
	private ArrayList<GoodsCate>goodsCateList;
	private GoodsCateGridAdapter goodsCateGridAdapter;
	private GridView cateListGridView;
	
	//分类2,用来在顶部进行切换显示
	private GoodsCateGridAdapter goodsCateGridAdapter2;
	/**
	 * A second copy of the category row over the same goodsCateList, shown only while onScroll
	 * finds the first row scrolled past.
	 */
	private GridView cateListGridView2;
	private FrameLayout cateListGridView2FrameView;
	
	//商品列表
	private View emptyGoodsList;
	private GoodsListAdapter adapter;
	private ListView goodsListView;
	private GridViewWithHeaderAndFooterNoScroll goodsListGridView;
	/**
	 * The single backing list for both the list adapter and the grid adapter; every change to it
	 * is followed by notifying both.
	 */
	private ArrayList<Goods> goodsList;
	private ArrayList<CommonModel>goodsBrandAttrList;
	private ArrayList<GoodsAttr>goodsAttrList;
	private String goodsFilterAttrName;
	
	// 主页的ScrollView
	private ScrollViewExtend homeScroller;
	
	private ImageView filterViewLine;
	private View filterAllView;
	private View filterSearchView;
	private View filterCateView;
	private TextView filterSearchNameView;
	private ImageView filterSearchClearButton;
	private TextView filterCateNameView;
	private ImageView filterCateClearButton;
	
	public static TextView cartGoodsNumber;

	private View loadMoreFooter;//more view
	private View gridLoadMoreFooter;
	
	private AppContext app;
	private GoodsListGridAdapter gridAdapter;

	/**
	 * Remembers the last clicked category position per pay type: selectedIndex1 for payType 0,
	 * selectedIndex2 otherwise. Both start at 0, matching the first category selected in
	 * initGoodsCateGridView.
	 */
	private int selectedIndex1 =0;
	private int selectedIndex2 =0;

	
	/**
	 * The banner page index, written by ScrollTask on the executor thread and by onPageSelected on
	 * a swipe, so automatic rotation continues from a manual swipe.
	 */
	private int currentItem = 0;

	
	/**
	 * Chooses which hint format the INIT_DATA answer writes into navSearchResult; its values are
	 * the *_MODEL constants.
	 */
	private int nowModel = 0;
	private String keyword = "";
	
	/**
	 * A page with fewer rows than this ends paging: 20 rows keep hasMore true, while 13 rows set
	 * it false.
	 */
	private int pageSize = 20;
	private String goodsCount;

	
	private int nowPriceButtonStarus = 0;
	/**
	 * The sort code sent to the service. It is "0" until a sort button is pressed, then "1" for
	 * default, "2" for createtime, "3" or "4" for the two price states and "6" for the xiaoliang
	 * button.
	 */
	private String sort = "0";//排序
	private boolean isDesc = false;

	private String goodsfilterAttr = "0";
	/**
	 * The price bounds are replaced by the filter screen's "minPrice" and "maxPrice" extras and
	 * sent with every request.
	 */
	private String goodsMinPrice = "0";
	private String goodsMaxPrice = "0";
	

	private String goodsBrand = "0";
	private RadioButton defaultSortButton ;
	private RadioButton priceSortButton ;
	private RadioButton xiaoliangSortButton ;
	private RadioButton createtimeSortButton;
	
	/**
	 * The category id sent with each request. It is set to the first category on start, to a
	 * clicked or returned category, and to "" by the clear button, which setFilterView reads as no
	 * category.
	 */
	private String goodsCate = "";
	private String goodsCateName = "";
	
	/**
	 * Created in onCreate on the UI thread, so all request threads deliver their answers there;
	 * the paging fields below are written only on the UI thread, and the request threads just read
	 * them.
	 */
	private Handler handler;
	//update data
	private boolean isLoading = false;
	private boolean hasMore = true;
	/**
	 * The page the next request asks for. Each reload resets it to 1 and each answer that brings
	 * rows bumps it, so after a 20-row first page the next scroll asks for page 2.
	 */
	private int nextPage = 1;
	// Bumped on each first-page load, so a load-more answer from before it can be told apart.
	private int loadGeneration = 0;
	private TextView navSearchResult;
	private LinearLayout searchView;
	private ImageView goodsSortImage;
	private Button cateListButton;
	private ImageButton goodsListCartButton;
	private int hiddenHeight;
	private int nowShowStyle;
	
	/**
	 * Set to 0 or 1 by the segmented buttons and sent with every request.
	 */
	private int payType =0;
	private SegmentedGroup buyTypeGroupView;
	private Button changeStyleButton;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        app = (AppContext) getApplication();

        super.setContentView(R.layout.goods_list);
		CategoryActivityStace.getCategoryStace().addActivity(this);
		
		// Closed by the INIT_DATA answer, whether the request succeeded or failed.
		super.showLoadingDialog();

		// The order matters. initView finds the views that initShowModel and initListener use,
		// initGoodsCateGridView sets goodsCate from the first category before initData reads it,
		// and initHandler must run before initData starts a thread that posts to handler.
		initAdImage();//init ad view
        initView();
		initGoodsCateGridView();//init cate view
		initListener();
        initHandler();
        initData();

        // The screen starts in grid style, and changeStyleButton toggles between the two styles.
        nowShowStyle = SHOW_GRID_STYLE;
		initShowModel(nowShowStyle);
    }

	private void initAdImage() {
		adViewPager = (ViewPager) super.findViewById(R.id.goods_list_ad_viewpager);
		adViewGroup = (ViewGroup) super.findViewById(R.id.goods_list_ad_viewgroup);

		adsList = new ArrayList<VImage>();

		adAdapter = new BannerAdapter(GoodsListActivity.this, adsList);
		adViewPager.setAdapter(adAdapter);
		// whichOne 1 marks this pager as the banner, the only case onPageSelected acts on.
		adViewPager.setOnPageChangeListener(new pagerListener(1));
		// Created on the UI thread, so ScrollTask, which runs on the executor thread, posts here
		// to move the pager.
		adImageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == big_banner_tag) {
					adViewPager.setCurrentItem(currentItem);
				}
			}
		};

		// adsList is still empty here, so this builds no dots and images stays null.
		initListNavigation();
	}

	/**
	 * Shows exactly one of the list and the grid. Both stay bound to goodsList, so switching needs
	 * no reload, and the button's background names the other style.
	 */
	private void initShowModel(int showModel){
			if (showModel==SHOW_LIST_STYLE) {
				goodsListGridView.setVisibility(View.GONE);
				goodsListView.setVisibility(View.VISIBLE);
				changeStyleButton.setBackgroundResource(R.drawable.goods_list_change_style_but_grid);
			}else {
				goodsListGridView.setVisibility(View.VISIBLE);
				goodsListView.setVisibility(View.GONE);
				changeStyleButton.setBackgroundResource(R.drawable.goods_list_change_style_but_list);
			}
		
	}
	
    //设置购物车图标显示数量
    @Override
    protected void onResume()   
    {   
    	super.onResume();
    	//初始化数量显示
    	setCartGoodsNumber();
    	// When the app reports a new search key, this reloads page 1 with it once; clearing the
    	// flag stops later resumes from reloading again.
    	if(app.isGoodsSearchKeyNow())
    	{
    		// Until page 1 answers, a scroll over the old rows must not ask for page 1 as more.
    		isLoading = true;
    		loadGeneration++;
    		nextPage = 1;
    		hasMore = true;
    		// Both views return to the top so the new first page starts in view.
    		goodsListView.setSelection(0);
    		goodsListGridView.setSelection(0);
        	app.setGoodsSearchKeyNow(false);
			keyword = app.getGoodsSearchKey();
			
			filterSearchNameView.setText(keyword);
			setFilterView();
			// The same first-page request as initData; keyword is assigned before the thread
			// starts, so the request carries it.
			new Thread()
				{
					public void run() {
						Message message = new Message();
						message.what = INIT_DATA;
						try {
							AppDataModel appData = GoodsService.getGoodsAllList(GoodsListActivity.this, goodsCate, nextPage, sort, goodsBrand, goodsMinPrice, goodsMaxPrice, keyword,payType);
							
							message.arg1 = 1;
							message.obj = appData;
						} catch (Exception e) {
							message.arg1 = 0;
							e.printStackTrace();
						} finally {
							handler.sendMessage(message);
						}
					};
				}.start();
    	}
    }

    /**
     * Builds both category rows over one list of the app's categories, selects the first one and
     * sets goodsCate to its id. With no categories, goodsCate keeps its prior value, which is ""
     * at start.
     */
    private void initGoodsCateGridView() {
    	cateListGridView2FrameView = (FrameLayout) super.findViewById(R.id.cate_list_grid_view2_frame);

    	cateListGridView  = (GridView) super.findViewById(R.id.cate_list_grid_view);
    	cateListGridView2  = (GridView) super.findViewById(R.id.cate_list_grid_view2);
    	cateListGridView2.setVisibility(View.GONE);
    	cateListGridView2FrameView.setVisibility(View.GONE);

    	goodsCateList = new ArrayList<GoodsCate>();
    	
    	goodsCateList.addAll(app.getGoodsCateList());
    	
    	selectedIndex1=0;
    	selectedIndex2=0;
    	for (int i = 0; i < goodsCateList.size(); i++) {
    		GoodsCate tempCate = goodsCateList.get(i);
    		
    		if(i == selectedIndex1)
    		{
    			tempCate.setSelected(true);
    			goodsCate = tempCate.getCateId();

    		}
    		else
    		{
    			tempCate.setSelected(false);
    		}
		}
    	goodsCateGridAdapter = new GoodsCateGridAdapter(this, goodsCateList);
    	cateListGridView.setAdapter(goodsCateGridAdapter);

    	goodsCateGridAdapter2 = new GoodsCateGridAdapter(this, goodsCateList);
    	cateListGridView2.setAdapter(goodsCateGridAdapter2);
    	// horizontal_layout sizes both grids from the category count, so it must run after
    	// goodsCateList is filled.
    	horizontal_layout();

    	goodsCateGridAdapter.notifyDataSetChanged();
    	goodsCateGridAdapter2.notifyDataSetChanged();

    	cateListGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override  
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,  
                    long arg3) {  
                
                // Only the clicked entry is marked selected, and its id becomes goodsCate. Both
                // adapters are notified because they show the same list.
                for (int i = 0; i < goodsCateList.size(); i++) {
                	GoodsCate tempCate = goodsCateList.get(i);
                	
                	if(i == position)
                	{
                		tempCate.setSelected(true);
                		goodsCate = tempCate.getCateId();
                	}
                	else
                	{
                		tempCate.setSelected(false);
                	}
        		}
                // The position is remembered per pay type, while the request itself uses only
                // goodsCate.
                if(payType==0){
                	selectedIndex1 = position;
                }else{
                	selectedIndex2 = position;
                }
                goodsCateGridAdapter.notifyDataSetChanged();
                goodsCateGridAdapter2.notifyDataSetChanged();
                
                initData();
            }  
        });  

    	cateListGridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override  
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,  
                    long arg3) {  
                
                // These are the same steps as the first row's listener, so a click in either row
                // leaves both rows showing the same selection.
                for (int i = 0; i < goodsCateList.size(); i++) {
                	GoodsCate tempCate = goodsCateList.get(i);
                	
                	if(i == position)
                	{
                		tempCate.setSelected(true);
                		goodsCate = tempCate.getCateId();
                	}
                	else
                	{
                		tempCate.setSelected(false);
                	}
        		}

                if(payType==0){
                	selectedIndex1 = position;
                }else{
                	selectedIndex2 = position;
                }
                
                goodsCateGridAdapter.notifyDataSetChanged();
                goodsCateGridAdapter2.notifyDataSetChanged();
                
                initData();
            }  
        });  
    	
    	// The page's ScrollView reports scroll offsets to onScroll(int), which toggles the top
    	// copy of the category row.
    	homeScroller = (ScrollViewExtend) super.findViewById(R.id.home_scroller);
		homeScroller.setOnScrollListener(this);
		homeScroller.scrollTo(0, 0);
    }
	
    public void changePayType(){
    	
    }


	private void initView() {
		buyTypeGroupView = (SegmentedGroup) super.findViewById(R.id.buy_type_group_view);
		buyTypeGroupView.setTintColor(getResources().getColor(R.color.main_menu), getResources().getColor(R.color.white));
		// Switching pay type resets paging and reloads page 1; isLoading is cleared here and set
		// again at once by initData.
		buyTypeGroupView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

				if (checkedId == R.id.buy_type_group_button1) {
					payType = 0;
					nextPage = 1;
					hasMore = true;
					isLoading = false;
					initData();
				}
				if (checkedId == R.id.buy_type_group_button2) {
					payType = 1;
					nextPage = 1;
					hasMore = true;
					isLoading = false;
					initData();
				}

			}
		});

		filterAllView =  super.findViewById(R.id.filter_all_view);
		filterSearchView =  super.findViewById(R.id.filter_search_view);
		filterCateView =  super.findViewById(R.id.filter_cate_view);
		
		filterSearchNameView =  (TextView)super.findViewById(R.id.filter_search_name);
		filterCateNameView =  (TextView)super.findViewById(R.id.filter_cate_name);
		filterSearchClearButton = (ImageView)super.findViewById(R.id.filter_search_clear_button);
		filterCateClearButton = (ImageView)super.findViewById(R.id.filter_cate_clear_button);
		filterViewLine = (ImageView)super.findViewById(R.id.filter_all_view_line);

		filterAllView.setVisibility(View.GONE);
		filterViewLine.setVisibility(View.GONE);
		goodsSortImage = (ImageView) super.findViewById(R.id.goods_sort_img);
		changeStyleButton = (Button) super.findViewById(R.id.goods_list_change_style_button);

		searchView = (LinearLayout)super.findViewById(R.id.goods_list_search_view);
		defaultSortButton = (RadioButton) super.findViewById(R.id.goods_list_default_sort_button);
		// Default sort is checked on screen, but sort stays "0" until a sort button is clicked.
		defaultSortButton.setChecked(true);
		priceSortButton = (RadioButton) super.findViewById(R.id.goods_list_price_sort_button);
		xiaoliangSortButton = (RadioButton) super.findViewById(R.id.goods_list_xiaoliang_sort_button);
		createtimeSortButton = (RadioButton) super.findViewById(R.id.goods_list_createtime_sort_button);
		
		navSearchResult =(TextView)super.findViewById(R.id.nav_search_result);
		cartGoodsNumber = (TextView) super.findViewById(R.id.goods_list_cart_goods_number);

		//初始化下面的商品列表
		goodsListView = (ListView) super.findViewById(R.id.goods_list);
		goodsListGridView = (GridViewWithHeaderAndFooterNoScroll) super.findViewById(R.id.goods_list_grid);
		// Separate footer views are inflated for the list and the grid, since an Android view can
		// have only one parent.
		loadMoreFooter = View.inflate(this, R.layout.load_more_footer, null);
		gridLoadMoreFooter = View.inflate(this, R.layout.load_more_footer, null);

		
		goodsBrandAttrList = new ArrayList<CommonModel>();
		goodsAttrList = new ArrayList<GoodsAttr>();
		
		goodsFilterAttrName = "";
		
		goodsList = new ArrayList<Goods>();
		  
		// One listener serves both views, so whichever view is visible drives loading more.
		MyOnScrollListener myOnScrollListener = new MyOnScrollListener(1);
		goodsListView.setOnScrollListener(myOnScrollListener);
		goodsListGridView.setOnScrollListener(myOnScrollListener);


		 adapter = new GoodsListAdapter(this,goodsList, app.getImagePath());
		 DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels;
			int height = metric.heightPixels;
			float density = metric.density;
			int densityDpi = metric.densityDpi;
			// The grid adapter receives the screen width in pixels.
			gridAdapter = new GoodsListGridAdapter(this, goodsList, app.getImagePath(), width);
			
		goodsListView.setAdapter(adapter);
		goodsListGridView.setAdapter(gridAdapter);
		UiUtils.getGridViewSelfhetght(goodsListGridView, this);
        MyOnItemClickListener myOnItemClickListener = new MyOnItemClickListener();
        goodsListView.setOnItemClickListener(myOnItemClickListener);
        goodsListGridView.setOnItemClickListener(myOnItemClickListener);
       
        
        goodsListCartButton =(ImageButton) super.findViewById(R.id.goods_list_cart);
        emptyGoodsList =(View) super.findViewById(R.id.goods_list_empty_goods);
    }
    

    private void initListener() {
    	
    	// Clearing the keyword or the category hides its chip through setFilterView and reloads
    	// page 1 without that value.
    	filterSearchClearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				keyword = "";
				
				setFilterView();
				initData();
			}
		});
    	
    	filterCateClearButton.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View arg0) {
    			goodsCate = "";
    			
    			setFilterView();
    			initData();
    		}
    	});
    	
    	changeStyleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(nowShowStyle == SHOW_LIST_STYLE)
				{
					nowShowStyle = SHOW_GRID_STYLE;
				}
				else
				{
					nowShowStyle = SHOW_LIST_STYLE;
				}
				initShowModel(nowShowStyle);
			}
		});
    	
		// Opens SearchActivity; onResume reloads when the app later reports a new search key.
		searchView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsListActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});

		goodsListCartButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Delegates to the cart button that MainActivity exposes as a static field.
				MainActivity.cartBut.performClick();
			}
		});

		SortButtonClickListener sortListener = new SortButtonClickListener();
		defaultSortButton.setOnClickListener(sortListener);
		priceSortButton.setOnClickListener(sortListener);
		xiaoliangSortButton.setOnClickListener(sortListener);
		createtimeSortButton.setOnClickListener(sortListener);


	}

	//接受从筛选页面过来的消息
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A filter result replaces brand, attribute and price bounds and clears the list and the
		// cached attribute and brand lists. It then reloads page 1 with the loading dialog shown.
		if (requestCode == GOODS_FILTER_REQUEST_CODE && resultCode == GOODS_FILTER_RESPONSE_CODE) {
			 goodsBrand = data.getStringExtra("targetBrand");
			 goodsfilterAttr = data.getStringExtra("targetAttr");
			 
			 goodsMinPrice = data.getStringExtra("minPrice");
			 goodsMaxPrice = data.getStringExtra("maxPrice");
			 
			 nextPage = 1;
				hasMore = true;
			goodsList.clear();
			adapter.notifyDataSetChanged();
			gridAdapter.notifyDataSetChanged();
			goodsFilterAttrName = "";
			goodsAttrList.clear();
			goodsBrandAttrList.clear();
			
			super.showLoadingDialog();
			initData();
		
		}
		if (requestCode == GOODS_CATE_REQUEST_CODE && resultCode == GOODS_CATE_RESPONSE_CODE) {
			// The local goodsCate hides the field, hence this.goodsCate for the id.
			GoodsCate goodsCate =(GoodsCate) data.getSerializableExtra("category");
			this.goodsCate = goodsCate.getCateId();
			goodsCateName = goodsCate.getCateName();
			
			filterCateNameView.setText(goodsCateName);
			setFilterView();
			
			initData();
			
		}
	}

	/**
	 * The filter bar shows when a keyword or a category id is set, with one chip per non-empty
	 * value. For example, keyword "tea" with category "" shows only the search chip.
	 */
	private void setFilterView()
	{
		if(StringUtils.isEmpty(keyword) && StringUtils.isEmpty(goodsCate))
		{
			filterAllView.setVisibility(View.GONE);
			filterViewLine.setVisibility(View.GONE);
		}
		else
		{
			filterAllView.setVisibility(View.VISIBLE);
			filterViewLine.setVisibility(View.VISIBLE);
			if(StringUtils.isEmpty(keyword))
			{
				filterSearchView.setVisibility(View.GONE);
			}
			else
			{
				filterSearchView.setVisibility(View.VISIBLE);
			}
			if(StringUtils.isEmpty(goodsCate))
			{
				filterCateView.setVisibility(View.GONE);
			}
			else
			{
				filterCateView.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * goodsNumber is 0 here, so on every resume the badge text is cleared and the badge hidden.
	 */
	private void setCartGoodsNumber() {
		int goodsNumber = 0;
		if(goodsNumber!=0)
		{
			cartGoodsNumber.setText(goodsNumber+"");
		}
		else
		{
			cartGoodsNumber.setText("");
			cartGoodsNumber.setVisibility(View.GONE);
		}	
	}
	
	/**
	 * Starts a first-page load. It resets paging and bumps loadGeneration so any load-more still
	 * in flight is dropped when it answers, then sends the answer to handler as INIT_DATA with
	 * arg1 set to 1 on success or 0 on any exception.
	 */
	private void initData(){
		// Until page 1 answers, a scroll over the old rows must not ask for page 1 as more.
		isLoading = true;
		loadGeneration++;
		nextPage = 1;
		hasMore = true;
		new Thread()
			{
				public void run() {
					Message message = new Message();
					message.what = INIT_DATA;
					try {
						AppDataModel appData = GoodsService.getGoodsAllList(GoodsListActivity.this, goodsCate, nextPage, sort, goodsBrand, goodsMinPrice, goodsMaxPrice, keyword,payType);
						
						message.arg1 = 1;
						message.obj = appData;
					} catch (Exception e) {
						message.arg1 = 0;
						e.printStackTrace();
					} finally {
						// Sent in finally so the handler always gets an answer and closes the
						// loading dialog, even when the request throws.
						handler.sendMessage(message);
					}
				};
			}.start();
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A first-page answer replaces ads and goods instead of appending, and it always
				// clears isLoading and closes the dialog.
				if (msg.what == INIT_DATA) {
					GoodsListActivity.super.closeLoadingDialog();
					isLoading = false;
					if (msg.arg1 == 1) {
						
						AppDataModel appData = (AppDataModel)msg.obj;
						try {
							adsList.clear();
							ArrayList<VImage> tempAdArray = appData.getAdList();
							adsList.addAll(tempAdArray);
							adAdapter.notifyDataSetChanged();
							// Dots are built on the first data that brings ads, and again when the
							// number of ads changes. The call in initAdImage runs on an empty list
							// and builds none, so images stays null until then.
							if(images==null || images.length != adsList.size())
							{
								// Old dots are removed before the new set is built, so the group
								// holds one dot per ad.
								adViewGroup.removeAllViews();
								initListNavigation();
							}

							goodsList.clear();
							ArrayList<Goods> tempArray = appData.getGoodsList();
							goodsList.addAll(tempArray);
							// nextPage moves to 2 only when page 1 had rows; an empty result shows
							// the empty view and leaves nextPage at 1.
							if(goodsList.size()==0)
							{
								emptyGoodsList.setVisibility(View.VISIBLE);
							}
							else
							{
								nextPage+=1;
								emptyGoodsList.setVisibility(View.GONE);
							}

							
							// A short first page leaves nothing to scroll for, while a full one
							// lets the scroll listener ask for nextPage.
							if(tempArray.size()<pageSize)
							{
								hasMore =false;
							}
							else
							{
								hasMore = true;
							}


							// In category mode the hint is the count in parentheses; search mode
							// prefixes the keyword, so "tea" and "12" give "tea(12)".
							if (CATEGORY_MODEL == nowModel) {
								navSearchResult.setHint("(" + goodsCount + ")");
							}else if(SEARCH_MODEL == nowModel)
							{
								navSearchResult.setHint(keyword+"(" + goodsCount + ")");
							}

							adapter.notifyDataSetChanged();
							gridAdapter.notifyDataSetChanged();
							UiUtils.getGridViewSelfhetght(goodsListGridView, GoodsListActivity.this);
							
						
						} catch (Exception e) {
							// A malformed answer, such as a null list reaching addAll, lands here
							// and shows the error dialog.
							GoodsListActivity.super.loadErrorDialog();
							e.printStackTrace();
						}
							
					} else if (msg.arg1 == 0) {
						GoodsListActivity.super.loadErrorDialog();
					}
					
				} else if (msg.what == LOAD_MORE) {
					// The footers are removed before the generation check, so a dropped answer
					// still clears them.
					if (goodsListView.getFooterViewsCount() > 0) {
						goodsListView.removeFooterView(loadMoreFooter);
					}
					if (goodsListGridView.getFooterViewCount() > 0) {
						goodsListGridView.removeFooterView(gridLoadMoreFooter);
					}
					// A stale answer means a reload started after this request. For example, a
					// scroll load taken at generation 3 is followed by a sort click that bumps it
					// to 4. The answer's 3 differs from 4, so its rows are not appended and
					// isLoading stays set until the new first page answers.
					if (msg.arg2 != loadGeneration) {
						return;
					}
					// Cleared here, so a failed page still lets the next scroll to the bottom try
					// again.
					isLoading = false;
					
					if (msg.arg1 == 1) {
						AppDataModel appdata = (AppDataModel) msg.obj;
						try {
							ArrayList<Goods> tempArray = appdata.getGoodsList();
							// Rows are appended and nextPage advances only when the page brought
							// any. For example, page 2 with 20 rows makes nextPage 3 and keeps
							// hasMore true.
							if (tempArray.size() > 0) {
								goodsList.addAll(tempArray);
								nextPage+=1;
							}
							if(tempArray.size()<pageSize)
							{
								hasMore =false;
							}
							else
							{
								hasMore = true;
							}
							
							adapter.notifyDataSetChanged();
							gridAdapter.notifyDataSetChanged();
							UiUtils.getGridViewSelfhetght(goodsListGridView, GoodsListActivity.this);
							
						} catch (Exception e) {
							GoodsListActivity.super.loadErrorDialog();
							e.printStackTrace();
						}
					} else if (msg.arg1 == 0) {
						GoodsListActivity.super.loadErrorDialog();
					}
				} else {

				}
			}
		};
	}
	

	/**
	 * Builds one 10x10 pixel dot per ad with 6-pixel side margins, the first shown as checked, and
	 * hides the dot row when there is only one ad. With no ads it does nothing, leaving images as
	 * it was.
	 */
	private void initListNavigation() {
		int advertisements_size = adsList.size();
		if (advertisements_size!=0) {
			images = new ImageView[advertisements_size];
			for (int i = 0; i < advertisements_size; i++) {
				images[i] = new ImageView(GoodsListActivity.this);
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
			if (advertisements_size <2) {
				adViewGroup.setVisibility(View.GONE);
			} else {
				adViewGroup.setVisibility(View.VISIBLE);
			}
		}
		
		
	}

	/**
	 * Runs every four seconds on the executor thread, advancing currentItem with wrap-around and
	 * asking adImageHandler to move the pager on the UI thread. With 3 ads and currentItem 2, (2 +
	 * 1) % 3 gives 0, back to the first ad.
	 */
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			synchronized (adViewPager) {
				// There is nothing to rotate until dots exist, that is, until an answer has
				// brought ads.
				if (images == null) {
					return;
				}
				currentItem = (currentItem + 1) % images.length;
				adImageHandler.obtainMessage(big_banner_tag).sendToTarget();
			}
		}
	}
	
	@Override
	protected void onStart() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first step comes after one second, then every four seconds. Each start needs a new
		// executor because onStop shuts the previous one down, and a shut-down executor rejects
		// new tasks.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4, TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	protected void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}


	private final class MyOnScrollListener implements AbsListView.OnScrollListener{
		int type;
		public MyOnScrollListener(int type)
		{
			this.type =type;
		}
		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
			// True when the last item is on screen: with 20 items, first visible 14 and 6 visible,
			// 14 + 6 = 20.
			if(totalItemCount == firstVisibleItem+visibleItemCount){

				// Skipped while any load is running or the list is empty, so one bottom reach
				// starts at most one request.
				if ((!isLoading && goodsList.size()>0)) {

					// Set even when hasMore is false, so once the last page is in, further scrolls
					// do nothing until a first-page answer clears it.
					isLoading = true;
					if(hasMore)
					{
						if(type != 1)
						{
						}
						
						// A footer is added only if missing, and handler removes both footers when
						// the answer arrives.
						if (goodsListView.getFooterViewsCount() == 0) {
							goodsListView.addFooterView(loadMoreFooter);
						}
						if (goodsListGridView.getFooterViewCount() == 0) {
							goodsListGridView.addFooterView(gridLoadMoreFooter);
						}
						
						// The generation is captured now, and the answer carries it in arg2 so
						// handler can drop it if a reload started meanwhile.
						final int generation = loadGeneration;
						new Thread(){
							public void run() {
								Message message = new Message();
								message.what = LOAD_MORE;
								message.arg2 = generation;
								try {
									AppDataModel appData = GoodsService.getGoodsAllList(GoodsListActivity.this, goodsCate, nextPage, sort, goodsBrand, goodsMinPrice, goodsMaxPrice, keyword,payType);
									message.arg1 = 1;
									message.obj = appData;
								} catch (Exception e) {
									message.arg1 = 0;
									e.printStackTrace();
								} finally {
									handler.sendMessage(message);
								}
							};
						}.start();
					}
					
				}
			}
		}
	}

	/**
	 * listview 列表中的按钮
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// Positions past the goods, such as the load-more footer, open nothing.
			if (position >= goodsList.size()) {
				return;
			}
			Intent intent = new Intent(GoodsListActivity.this, GoodsInfoActivity.class);
			// GoodsInfoActivity receives the goods id under "goods_id".
			intent.putExtra("goods_id",goodsList.get(position).getId());
			startActivity(intent);
		}
	}

	class SortButtonClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
				case R.id.goods_list_default_sort_button:
					sort = "1";
					goodsSortImage.setImageResource(R.drawable.price_dark2);

					break;
				case R.id.goods_list_price_sort_button:

					// The price button cycles between two states: the first press sets sort "3"
					// with the down icon, the second sets "4" with the up icon, and the next goes
					// back to "3". Other sort buttons do not reset this state, so returning to
					// price resumes the cycle.
					if(nowPriceButtonStarus == 0)
					{
						nowPriceButtonStarus = 1;

						goodsSortImage.setImageResource(R.drawable.price_light_down2);
						sort = "3";
					}
					else if(nowPriceButtonStarus == 1)
					{
						nowPriceButtonStarus =2;

						goodsSortImage.setImageResource(R.drawable.price_light_up2);
						sort = "4";
					}
					else if(nowPriceButtonStarus == 2)
					{
						goodsSortImage.setImageResource(R.drawable.price_light_down2);

						nowPriceButtonStarus =1;
						sort = "3";
					}

					break;
				case R.id.goods_list_xiaoliang_sort_button:
					goodsSortImage.setImageResource(R.drawable.price_dark2);
					sort = "6";
					break;
					
				case R.id.goods_list_createtime_sort_button:
					goodsSortImage.setImageResource(R.drawable.price_dark2);
					sort = "2";
					break;
			}
			// Every sort click empties the list at once and reloads page 1 behind the loading
			// dialog, and initData resets paging again.
			nextPage = 1;
			hasMore = true;
			goodsList.clear();
			adapter.notifyDataSetChanged();
			gridAdapter.notifyDataSetChanged();
			GoodsListActivity.super.showLoadingDialog();
			initData();
		}
	}
    private class pagerListener implements ViewPager.OnPageChangeListener{
		private int oldPosition = 0;
		private int whichOne;
		public pagerListener(int whichOne)
		{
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
			
			// Only the banner pager (whichOne 1) with ads reacts. currentItem follows the swipe so
			// ScrollTask continues from it, and the checked dot moves from oldPosition to the new
			// page.
			if(whichOne == 1 && adsList.size()>0)
			{
				currentItem = position;
				images[position].setBackgroundResource(R.drawable.dotchecked);
				images[oldPosition].setBackgroundResource(R.drawable.dotdefault);
				oldPosition = position;
			}
			
		}

    }

	@Override
	public void onScroll(int t) {
		int location[] = new int[2];
		//cateListGridView得到这个view当前的位置, 即坐标(x,y)
		cateListGridView.getLocationOnScreen(location);
		int y = location[1];
		// The threshold is the first category row's screen y plus its height plus the dot group's
		// top. For example, y 300, height 120 and top 40 give 460, so an offset of 460 or more
		// shows the top copy.
		hiddenHeight = y+cateListGridView.getHeight() + adViewGroup.getTop();
		// 滚过分类栏时在顶部显示第二个分类栏，否则隐藏
		if(t>=hiddenHeight)
		{
			cateListGridView2.setVisibility(View.VISIBLE);
			cateListGridView2FrameView.setVisibility(View.VISIBLE);
		}
		else 
		{
			cateListGridView2.setVisibility(View.GONE);
			cateListGridView2FrameView.setVisibility(View.GONE);
		}
	}

	/**
	 * Lays out both category grids as a single row with one column per category, each column 100dp
	 * wide and the row 110dp per category. With 5 categories at density 2, that gives 200px
	 * columns, a 1100px row and 10px spacing between columns.
	 */
	public void horizontal_layout(){  
		
        int size = goodsCateList.size();  
        DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        float desity = dm.density;
        int allWidth = (int) (size * 110 * desity);  
        int itemWidth = (int) (100 * desity);  
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.MATCH_PARENT);  
        cateListGridView.setLayoutParams(params);  
        cateListGridView.setColumnWidth(itemWidth);  
        cateListGridView.setHorizontalSpacing(10);  
        cateListGridView.setStretchMode(GridView.NO_STRETCH);  
        cateListGridView.setNumColumns(size);  

        
        cateListGridView2.setLayoutParams(params);  
        cateListGridView2.setColumnWidth(itemWidth);  
        cateListGridView2.setHorizontalSpacing(10);  
        cateListGridView2.setStretchMode(GridView.NO_STRETCH);  
        cateListGridView2.setNumColumns(size);  
}  
    
}
