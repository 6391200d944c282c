/*
 * Shows a paged product list with an auto-rotating ad banner on top and a horizontal category
 * strip, plus a second copy of that strip that appears once the page scrolls past the first. Every
 * reload goes through initData, which runs GoodsService.getCenterGoodsAllList on a worker thread
 * with the current category, sort, brand, price range, keyword and payType, then posts an
 * INIT_DATA message. Scrolling to the end posts LOAD_MORE messages the same way. The main-thread
 * handler replaces or appends goodsList, which feeds both the list and the grid adapter. Paging
 * state (nextPage, hasMore, isLoading, loadGeneration) is shared between these paths, and
 * initHandler must run before initData because the worker thread posts to handler.
 */
package com.dalnorel.dalnorel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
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
import com.dalnorel.util.StringUtil;
import com.dalnorel.util.UIHelper;
import com.dalnorel.util.UiUtils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 中心产品列表页
 *
 */

public class CenterGoodsListActivity extends SmallLoadingActivity implements ScrollViewExtend.OnScrollListener{

	/**
	 * States of the price sort button, cycled by SortButtonClickListener.
	 */
	public static final int NO_SELECTED_PRICE_BUTTON = 0;
	public static final int ASC_SELECTED_PRICE_BUTTON = 1;
	public static final int DESC_SELECTED_PRICE_BUTTON = 2;
	/**
	 * Values for nowShowStyle, read by initShowModel.
	 */
	public static final int SHOW_LIST_STYLE = 1;
	public static final int SHOW_GRID_STYLE = 2;
	public static final int CATEGORY_MODEL = 1;
	public static final int SEARCH_MODEL = 2;
	public static final int FILTER_MODEL = 3;
	/**
	 * Message.what codes posted to handler: a full reload or one more page.
	 */
	public static final int INIT_DATA = 1;
	public static final int LOAD_MORE = 2;
	/**
	 * Request and result code pairs that onActivityResult must both match before it reads the
	 * returned Intent.
	 */
	public static final int GOODS_FILTER_REQUEST_CODE = 1;
	public static final int GOODS_FILTER_RESPONSE_CODE = 2;
	public static final int GOODS_CATE_REQUEST_CODE = 11;
	public static final int GOODS_CATE_RESPONSE_CODE = 22;
	public static final int GOODS_SEARCH_REQUEST_CODE = 111;
	public static final int GOODS_SEARCH_RESPONSE_CODE = 222;
	/**
	 * Created in initHandler and runs on the main thread; worker threads post their results here.
	 */
	private Handler handler;
	/** 分类栏全局参数，没有选中 */
	private int selectedIndex1=0;
	/**
	 * Category click handlers write the clicked position into selectedIndex1 when payType is 0,
	 * and into selectedIndex2 otherwise.
	 */
	private int selectedIndex2=0;
	/**
	 * Recomputed on every scroll in onScroll(int) as the threshold for showing the sticky category
	 * strip.
	 */
	private int hiddenHeight;
	/**广告栏参数变量*/
	private ScheduledExecutorService scheduledExecutorService;
	private ViewGroup adViewGroup;
	/**
	 * Banner page index, advanced by ScrollTask on the executor thread, applied by adImageHandler,
	 * and set by pagerListener when the user swipes.
	 */
	private int currentItem=0;  
	/**
	 * Message.what code that adImageHandler checks before moving the banner.
	 */
	static private int big_banner_tag = 0x0111;
	private Handler adImageHandler;

	private ViewPager adViewPager;
	private ArrayList<VImage> adsList;
	private BannerAdapter adAdapter;
	/**
	 * Static so that setCartGoodsNumber writes to it through the class name; assigned in initView.
	 */
	public static TextView cartGoodsNumber;
	private AppContext app;
	/**
	 * One dot view per ad; stays null until a response brings at least one ad.
	 */
	private ImageView[] images;
	private GoodsListGridAdapter gridAdapter;
	private GridViewWithHeaderAndFooterNoScroll goodsListGridView;
	private GridView cateListGridView;
	private GridView cateListGridView2;
	private FrameLayout cateListGridView2FrameView;
	private EditText searchKeyView;
	private ScrollViewExtend homeScroller;
	/**
	 * The same list backs both category adapters, so a selection flag set here shows in both
	 * strips.
	 */
	private ArrayList<GoodsCate> shareGoodsCateList;
	private int nowModel=0;
	private String keyword="";
	/**
	 * A reply with fewer goods than this ends paging by setting hasMore to false.
	 */
	private int pageSize=20;
	/**
	 * Cleared by a short page; set back to true by every reload.
	 */
	private boolean hasMore=true;
	/**
	 * Blocks overlapping requests; set before each request and cleared by the handler.
	 */
	private boolean isLoading=false;
	/** 加载更多的视图 */
	private View loadMoreFooter;
	private View gridLoadMoreFooter;
	/** 排序方式按钮 */
	private RadioButton defaultSortButton;
	private RadioButton priceSortButton;
	private RadioButton xiaoliangSortButton;
	private RadioButton createtimeSortButton;
	/** 价格排序按钮当前状态 */
	private int nowPriceButtonStarus=NO_SELECTED_PRICE_BUTTON;
	private ImageButton goodsListCartButton;
	private Button goodsSearchButton;
	private ImageView goodsSortImage;
	/** 排序顺序 */
	private String sort="0";
	/** 是否降序*/
	private boolean isDesc=false;
	/** 品牌 如果没有显示品牌,设置为0;*/
	private String goodsBrand="0";
	/** 品牌列表 */
	private ArrayList<CommonModel> goodsBrandAttrList;
	/** 属性列表 */
	private ArrayList<GoodsAttr> goodsAttrList;
	private String goodsFilterAttrName;
	/** 筛选属性的组装 */
	private String goodsfilterAttr="0";
	/** 产品的最低价格*/
	private String goodsMinPrice="0";
	private String goodsMaxPrice="0";
	private String goodsCateName="";
	private String goodsCate="";
	/**
	 * Sent with every request; also chooses which selectedIndex a category click writes.
	 */
	private int payType=0;
	/**
	 *切换按钮 
	 */
	private Button changeStyleButton;
	/**
	 * Shared by the list adapter and the grid adapter, so both views show the same rows.
	 */
	private ArrayList<Goods> goodsList;
	private GoodsListAdapter adapter;
	private ListView goodsListView;
	private int nowShowStyle;
	private GoodsCateGridAdapter goodsCateGridAdapter;
	private GoodsCateGridAdapter goodsCateGridAdapter2;
	/**
	 * Page number the next request asks for; initData resets it to 1, and it goes up by one after
	 * each non-empty page.
	 */
	private int nextPage=1;
	/**
	 * Incremented by each initData; a load-more request carries the value it started under, and
	 * the handler drops its reply if a reload happened since.
	 */
	private int loadGeneration=0;
	private String goodsCount;
    private View emptyGoodsList;
	
	   /**
	    * Order matters: the views and adapters must exist before initListener and initData use
	    * them, and handler must exist before the first worker thread posts to it.
	    */
	   @Override  
	    protected void onCreate(Bundle savedInstanceState) {    
	        super.onCreate(savedInstanceState);   
	        app = (AppContext) this.getApplication();
	        super.setContentView(R.layout.center_goods_list);
	        CategoryActivityStace.getCategoryStace().addActivity(this);	
	        super.showLoadingDialog();
	        initAdImage();
			initView();
			initGoodsCateGridView();
			initListener();
			initHandler();
			initData();
			// Grid style is the default shown on open.
			nowShowStyle=SHOW_GRID_STYLE;
			initShowModel(nowShowStyle);
	    }
	
		/**
		 * At this point adsList is empty, so initListNavigation builds no dots; the handler builds
		 * them once ads arrive.
		 */
		private void initAdImage() {
			adViewPager = (ViewPager)super.findViewById(R.id.goods_list_ad_viewpager);
			adViewGroup = (ViewGroup)super.findViewById(R.id.goods_list_ad_viewgroup);
			adsList=new ArrayList<VImage>();
			adAdapter=new BannerAdapter(this, adsList);
			adViewPager.setAdapter(adAdapter);
			// Runs on the main thread so the pager is moved off the ScrollTask executor thread.
			adImageHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == big_banner_tag) {
						adViewPager.setCurrentItem(currentItem);
					}
				}
			};
			adViewPager.setOnPageChangeListener(new pagerListener(1)); 
			initListNavigation();
		}
	
	/**
	 * 切换显示模式
	 * */
	private void initShowModel(int showModel) {
        // Shows one view and hides the other; the button takes the icon of the style it would
        // switch to.
        if(showModel==SHOW_LIST_STYLE){
        	goodsListGridView.setVisibility(View.GONE);
        	goodsListView.setVisibility(View.VISIBLE);
        	changeStyleButton.setBackgroundResource(R.drawable.goods_list_change_style_but_grid);
        }else{
        	goodsListGridView.setVisibility(View.VISIBLE);
        	goodsListView.setVisibility(View.GONE);
        	changeStyleButton.setBackgroundResource(R.drawable.goods_list_change_style_but_list);
        }
		
	}
	/**
	 * 重新初始化购物车中产品数目
	 */
	@Override
	protected void onResume() {
		// Re-reads the cart count each time the page returns to the foreground.
		super.onResume();
		setCartGoodsNumber();
	}
	
	@SuppressWarnings("unchecked")
	private void initGoodsCateGridView(){
		cateListGridView2FrameView=(FrameLayout)super.findViewById(R.id.cate_list_grid_view2_frame);
		 cateListGridView = (GridView) this.findViewById(R.id.cate_list_grid_view);
		 cateListGridView2 = (GridView) this.findViewById(R.id.cate_list_grid_view2);
		 cateListGridView2.setVisibility(View.GONE);
		 cateListGridView2FrameView.setVisibility(View.GONE);
		
		 shareGoodsCateList = new ArrayList<GoodsCate>();
		// addAll copies the references, so setSelected below also changes the GoodsCate objects
		// held by the application's list.
		shareGoodsCateList.addAll(app.getGoodsCateList());
		selectedIndex1=0;
		selectedIndex2=0;
		// Marks the first category selected and takes its id as goodsCate; with an empty list
		// goodsCate stays "".
		for(int i=0;i<shareGoodsCateList.size();i++){
	   		GoodsCate tempCate=shareGoodsCateList.get(i);

	   		if(i==(selectedIndex1)){
	   			tempCate.setSelected(true);
	   			goodsCate=tempCate.getCateId();
	   		}else{
	   			tempCate.setSelected(false);
	   		}
	   	}
		goodsCateGridAdapter=new GoodsCateGridAdapter(this, shareGoodsCateList);
		cateListGridView.setAdapter(goodsCateGridAdapter);
		
		goodsCateGridAdapter2=new GoodsCateGridAdapter(this, shareGoodsCateList);
		cateListGridView2.setAdapter(goodsCateGridAdapter2);
        horizontal_layout();
        goodsCateGridAdapter.notifyDataSetChanged();
        goodsCateGridAdapter2.notifyDataSetChanged();
        // Marks only the clicked category, refreshes both strips so they stay in step, and reloads
        // from page 1 with the new goodsCate.
        cateListGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
    			for(int i=0;i<shareGoodsCateList.size();i++){
    		   		GoodsCate tempCate=shareGoodsCateList.get(i);
    		   		if(i==position){
    		   			tempCate.setSelected(true);
    		   			goodsCate=tempCate.getCateId();
    		   			}else{
    		   			tempCate.setSelected(false);
    		   			        		   			
    		   		}
    		   	}
    			if(payType==0){
    				selectedIndex1=position;
				}else{
					selectedIndex2=position;
				}
    			goodsCateGridAdapter.notifyDataSetChanged();
    			goodsCateGridAdapter2.notifyDataSetChanged();
    			initData();
    		}
    	   });
        // Same handling for the sticky copy, so a click on either strip selects the same category.
        cateListGridView2.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
    			for(int i=0;i<shareGoodsCateList.size();i++){
    		   		GoodsCate tempCate=shareGoodsCateList.get(i);
    		   		if(i==position){
    		   			tempCate.setSelected(true);
    		   			goodsCate=tempCate.getCateId();
    		   			}else{
    		   			tempCate.setSelected(false);
    		   			        		   			
    		   		}
    		   	}
    			if(payType==0){
    				selectedIndex1=position;
				}else{
					selectedIndex2=position;
				}
    			goodsCateGridAdapter.notifyDataSetChanged();
    			goodsCateGridAdapter2.notifyDataSetChanged();
    			initData();
    		}
    	   });
       
		// Scroll events arrive in onScroll(int), which toggles the sticky strip.
		homeScroller = (ScrollViewExtend) super.findViewById(R.id.home_scroller);
		homeScroller.setOnScrollListener(this);
        
	}
	
   /**
    * Lays each GridView out as one row by giving it one column per category and a width of 110 dp
    * per category; for example 5 categories at density 2 give a 1100 px wide grid with 200 px
    * columns and 10 px spacing.
    */
   public void  horizontal_layout() {
       int  size  =  shareGoodsCateList.size();
       DisplayMetrics dm = new DisplayMetrics();
       getWindowManager().getDefaultDisplay().getMetrics(dm);
       float  density  = dm.density;
       int  gridviewWidth  =  ( int ) (size  *  ( 110 ) * density);
       int  itemWidth  =  ( int ) (100  *  density);

       // One LayoutParams object is used by both grids, so they get the same width.
       LinearLayout.LayoutParams params  =  new  LinearLayout.LayoutParams(gridviewWidth,  LinearLayout.LayoutParams.FILL_PARENT);
       cateListGridView.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
       cateListGridView.setColumnWidth(itemWidth); // 设置列表项宽
       cateListGridView.setHorizontalSpacing( 10 ); // 设置列表项水平间距
       cateListGridView.setStretchMode(GridView.NO_STRETCH); // 设置列表项拉伸模式
        cateListGridView.setNumColumns(size); // 设置列数量
       
       cateListGridView2.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
       cateListGridView2.setColumnWidth(itemWidth); // 设置列表项宽
       cateListGridView2.setHorizontalSpacing( 10 ); // 设置列表项水平间距
       cateListGridView2.setStretchMode(GridView.NO_STRETCH); // 设置列表项拉伸模式
        cateListGridView2.setNumColumns(size); // 设置列数量
        
   }
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		searchKeyView = (EditText)super.findViewById(R.id.search_keyword);
		goodsSearchButton = (Button)super.findViewById(R.id.goods_search_but);
		// An empty keyword only shows a toast; otherwise the keyboard is hidden, both views scroll
		// to the top and the keyword is stored for initData, which resets paging again.
		goodsSearchButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String searchStr=searchKeyView.getText().toString();
				if(StringUtil.isEmpty(searchStr)){
					UIHelper.showToast(CenterGoodsListActivity.this, "请输入关键词");
				}else{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// 得到InputMethodManager的实例后关闭软键盘
					imm.hideSoftInputFromWindow(CenterGoodsListActivity.this.searchKeyView.getWindowToken(), 0);
					nextPage=1;
					isLoading=false;
					hasMore=true;
					goodsListView.setSelection(0);
					goodsListGridView.setSelection(0);
					keyword=searchStr;
					initData();      					
				}
			}		
		});
		goodsSortImage = (ImageView)super.findViewById(R.id.goods_sort_img);
		changeStyleButton = (Button)super.findViewById(R.id.goods_list_change_style_button);
		defaultSortButton = (RadioButton)super.findViewById(R.id.goods_list_default_sort_button);
		defaultSortButton.setChecked(true);
		priceSortButton = (RadioButton)super.findViewById(R.id.goods_list_price_sort_button);
		xiaoliangSortButton = (RadioButton)super.findViewById(R.id.goods_list_xiaoliang_sort_button);
		createtimeSortButton = (RadioButton)super.findViewById(R.id.goods_list_createtime_sort_button);
		cartGoodsNumber = (TextView)super.findViewById(R.id.goods_list_cart_goods_number);
		goodsListView = (ListView)super.findViewById(R.id.goods_list);
		goodsListGridView = (GridViewWithHeaderAndFooterNoScroll)super.findViewById(R.id.goods_list_grid);
		// Two footer instances are needed because one view can be attached to only one parent.
		loadMoreFooter = View.inflate(this, R.layout.load_more_footer, null);
		gridLoadMoreFooter = View.inflate(this, R.layout.load_more_footer, null);
		goodsBrandAttrList = new ArrayList<CommonModel>();
		goodsAttrList = new ArrayList<GoodsAttr>();
		goodsFilterAttrName = "";
		goodsList = new ArrayList<Goods>();
		// One listener instance drives paging for both the list and the grid.
		MyOnScrollListener myOnScrollListener = new MyOnScrollListener(CATEGORY_MODEL);
		goodsListView.setOnScrollListener(myOnScrollListener);
		goodsListGridView.setOnScrollListener(myOnScrollListener);
		adapter = new GoodsListAdapter(this, goodsList, app.getImagePath());
		DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;     // 屏幕宽度（像素）
        int height = metric.heightPixels;   // 屏幕高度（像素）
        float density = metric.density;      // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = metric.densityDpi;  // 屏幕密度DPI（120 / 160 / 240）        
		// The grid adapter receives the screen width in pixels.
		gridAdapter = new GoodsListGridAdapter(this, goodsList, app.getImagePath(),width);
		goodsListView.setAdapter(adapter);
		goodsListGridView.setAdapter(gridAdapter);
		// Called again after each data change in the handler.
		UiUtils.getGridViewSelfhetght(goodsListGridView, this);
		
		// One click listener serves both views, because both are backed by goodsList.
		MyOnItemClickListener myOnItemClickListener = new MyOnItemClickListener();
		goodsListView.setOnItemClickListener(myOnItemClickListener);
		goodsListGridView.setOnItemClickListener(myOnItemClickListener);
		
		goodsListCartButton = (ImageButton)super.findViewById(R.id.goods_list_cart);
		emptyGoodsList=super.findViewById(R.id.goods_list_empty_goods);
	}
	
	/**
	 * 初始化监听器
	 */
	private void initListener() {

		changeStyleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(nowShowStyle==SHOW_LIST_STYLE){
					nowShowStyle=SHOW_GRID_STYLE;
				}else{
					nowShowStyle=SHOW_LIST_STYLE;	
				}
				initShowModel(nowShowStyle);
			}
		});
		// Closes this page and then triggers the cart button held statically by MainActivity.
		goodsListCartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				MainActivity.cartBut.performClick();
			}

		});

		// One listener for all four sort buttons; it picks the sort code by view id.
		SortButtonClickListener sortListener = new SortButtonClickListener();
		defaultSortButton.setOnClickListener(sortListener);
		priceSortButton.setOnClickListener(sortListener);
		xiaoliangSortButton.setOnClickListener(sortListener);
		createtimeSortButton.setOnClickListener(sortListener);

	}

	/**
	 * 处理筛选页和分类页返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A filter result replaces brand, attribute and price range, empties the list and shows
		// the loading dialog before reloading; a category result only changes goodsCate and its
		// name, then reloads. Both read data, so it must not be null when the codes match.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GOODS_FILTER_REQUEST_CODE && resultCode == GOODS_FILTER_RESPONSE_CODE) {
			goodsBrand = data.getStringExtra("targetBrand");
			goodsfilterAttr = data.getStringExtra("targetAttr");
			goodsMinPrice = data.getStringExtra("minPrice");
			goodsMaxPrice = data.getStringExtra("maxPrice");
			nextPage=1;
			hasMore=true;
			goodsList.clear();
			adapter.notifyDataSetChanged();
			gridAdapter.notifyDataSetChanged();
			goodsFilterAttrName="";
			goodsAttrList.clear();
			goodsBrandAttrList.clear();
			super.showLoadingDialog();
			initData();
		}
		if (requestCode == GOODS_CATE_REQUEST_CODE && resultCode == GOODS_CATE_RESPONSE_CODE) {
			GoodsCate goodsCate=(GoodsCate)data.getSerializableExtra("category");
			this.goodsCate=goodsCate.getCateId();
			this.goodsCateName=goodsCate.getCateName();
			initData();
		}
	}
	/**
	 * 设置购物车中产品数量
	 */
	private void setCartGoodsNumber() {
		// A count of zero hides the badge and clears its text; for example 3 shows "3".
		final int cartGoodsNumber = app.getCartGoodsNumber();
		if (cartGoodsNumber != 0) {
			CenterGoodsListActivity.cartGoodsNumber.setText(cartGoodsNumber + "");
			CenterGoodsListActivity.cartGoodsNumber.setVisibility(View.VISIBLE);
		} else {
			CenterGoodsListActivity.cartGoodsNumber.setText("");
			CenterGoodsListActivity.cartGoodsNumber.setVisibility(View.GONE);
		}
	}

	/**
	 * 开启线程加载数据
	 */
	private void initData() {
		// Starts a full reload: page 1, new generation, and a worker thread whose reply is posted
		// as INIT_DATA with arg1 1 on success and 0 on failure.
		nextPage=1;
		hasMore=true;
		loadGeneration++;
		// Until page 1 answers, a scroll over the old rows must not ask for page 1 as more.
		isLoading=true;
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = INIT_DATA;
				try {
					// The thread reads the filter fields and nextPage when it runs, not when it
					// was started.
					AppDataModel appData=GoodsService.getCenterGoodsAllList(CenterGoodsListActivity.this, goodsCate,nextPage,sort,goodsBrand,goodsMinPrice,goodsMaxPrice,keyword,payType);
					message.arg1 = 1;
					message.obj = appData;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				} finally {
					// Sent in finally, so the handler always closes the loading dialog and clears
					// isLoading, even when the service call throws.
					handler.sendMessage(message);
				}
			}
		}.start();

	}

	/**
	 * 初始化消息处理机制
	 */
	private void initHandler() {
		// Both message types are handled here on the main thread, so goodsList and the adapters
		// are changed only from this thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == INIT_DATA) {
					// The dialog is closed and isLoading cleared before arg1 is checked, so a
					// failed reload also unblocks paging.
					CenterGoodsListActivity.super.closeLoadingDialog();
					isLoading = false;
					if (msg.arg1 == 1) {
						AppDataModel appData = (AppDataModel) msg.obj;
						try {
							// The ads are replaced in full on each reload rather than appended.
							adsList.clear();
							ArrayList<VImage> tempAdArray = appData.getAdList();
							adsList.addAll(tempAdArray);
							adAdapter.notifyDataSetChanged();
							// The dots are built on the first response that brings ads, and again
							// when the number of ads changes. initAdImage runs while adsList is
							// still empty, which leaves images null until then.
							if (images == null || images.length != adsList.size()) {
								adViewGroup.removeAllViews();
				 	            initListNavigation();
				        	}
							goodsList.clear();
							
							ArrayList<Goods> tempArray = appData.getGoodsList();
							goodsList.addAll(tempArray);
							// An empty page shows the placeholder and leaves nextPage at 1;
							// otherwise nextPage becomes 2 for the first load-more.
							if(goodsList.size()==0){
								emptyGoodsList.setVisibility(View.VISIBLE);
							}else{
								nextPage++;
								emptyGoodsList.setVisibility(View.GONE);
							}
							// For example 20 goods keep hasMore true, and 7 goods set it false so
							// scrolling no longer requests pages.
							if (tempArray.size() < pageSize) {
								hasMore = false;
							} else {
								hasMore = true;
							}
							adapter.notifyDataSetChanged();
							gridAdapter.notifyDataSetChanged();
							
							// Called after the adapters change, as in every other data update.
							UiUtils.getGridViewSelfhetght(goodsListGridView, CenterGoodsListActivity.this);
						} catch (Exception e) {
							CenterGoodsListActivity.super.loadErrorDialog();
							// 提示错误
							e.printStackTrace();
						}

					} else if (msg.arg1 == 0) {
						CenterGoodsListActivity.super.loadErrorDialog();
					}
				} else if (msg.what == LOAD_MORE) {
					// Footers are removed before the generation check, so a stale reply still
					// takes the loading footer away.
					if (goodsListView.getFooterViewsCount() > 0) {
						goodsListView.removeFooterView(loadMoreFooter);
					}
					if (goodsListGridView.getFooterViewCount() > 0) {
						goodsListGridView.removeFooterView(gridLoadMoreFooter);
					}
					// A page requested before the last full reload belongs to the old list.
					if (msg.arg2 != loadGeneration) {
						return;
					}
					// isLoading is cleared only for a reply of the current generation, since a
					// reload has already set it for its own request.
					isLoading = false;
					if (msg.arg1 == 1) {
						AppDataModel appdata = (AppDataModel) msg.obj;
						try {
							ArrayList<Goods> tempArray  = appdata.getGoodsList();
                            // An empty page appends nothing and leaves nextPage as it is; hasMore
                            // still becomes false below.
                            if(tempArray.size()>0){
								goodsList.addAll(tempArray);
								nextPage++;
                            }
							if(tempArray.size()<pageSize){
								hasMore=false;
							}else{
								hasMore=true;
							}
							adapter.notifyDataSetChanged();
							gridAdapter.notifyDataSetChanged();
							UiUtils.getGridViewSelfhetght(goodsListGridView, CenterGoodsListActivity.this);
						} catch (Exception e) {
							CenterGoodsListActivity.super.loadErrorDialog();
							// 提示错误
							e.printStackTrace();
						}
					} else if (msg.arg1 == 0) {
						CenterGoodsListActivity.super.loadErrorDialog();
					}
				}

			}
		};
	}
	/**
	 * whichOne 1 marks the ad pager; on each page change the checked dot moves from oldPosition to
	 * the new page and currentItem follows, so auto-rotation continues from the swiped page.
	 */
	private class pagerListener implements ViewPager.OnPageChangeListener {  
		int whichOne = 0;  
		private int oldPosition = 0;
		public pagerListener(int whichOne){  
	         this.whichOne=whichOne;  
	     }  
		@Override  
	    public void onPageScrollStateChanged(int state) {  
	           
	    }  
	       
	    @Override  
	    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
	           
	    }  
	    @Override  
	    public void onPageSelected(int position) {  
	        if(whichOne==1){
	        	if(adsList.size()>0){
	        		 currentItem=position;
			         images[position].setBackgroundResource(R.drawable.dotchecked);
			         images[oldPosition].setBackgroundResource(R.drawable.dotdefault);
			         oldPosition = position;
	        	}	        	
	         } 
	    } 
	}
	 /**
	  * Runs on the executor thread every 4 seconds; it reads images once into a local, does
	  * nothing while no dots exist, and advances with wraparound, so with 3 ads index 2 goes to 0.
	  */
	 private  class ScrollTask implements Runnable {  
		    @Override
		    public void run() {  
		        synchronized (adViewPager) {  
		        	ImageView[] dots = images;
		        	if (dots == null) {
		        		return;
		        	}
		        	currentItem = (currentItem+1)%dots.length;
		            // Only posts a message; the pager itself is moved by adImageHandler on the
		            // main thread.
		            adImageHandler.obtainMessage(big_banner_tag).sendToTarget();  
		        }  
		  
		    }  
		} 
	 
	 /**
	  * Does nothing when there are no ads; otherwise builds one 10 by 10 dot per ad with 6 px side
	  * margins, checks the first, and hides the dot row when there is only one ad.
	  */
	 private void initListNavigation(){
		int num=adsList.size(); 
			
		 if(num!=0){
			 images = new ImageView[num];
			 for (int i = 0; i < num; i++) {  
		           //为每张广告图添加一个小点，放到imageview[]数组中
		           images[i] = new ImageView(this);  
		            //给小点定义LayoutParams（因为小点直接的间隔）  
		            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10,10);  
		           lp.setMargins(6, 0, 6, 0); //设置margin属性  
		           images[i].setLayoutParams(lp);  
		           if(i==0){
		        	   images[i].setBackgroundResource(R.drawable.dotchecked);
		           }else{
		        	   images[i].setBackgroundResource(R.drawable.dotdefault); //设置背景图 
		           }
		           
		           adViewGroup.addView(images[i]); //添加布局中  
		         }  
			 if(num<2){
				 adViewGroup.setVisibility(View.GONE);
			 }else{
				 adViewGroup.setVisibility(View.VISIBLE);
			 }
		 }
		
	 }
		       
		/**
		 * A new executor is made on every start; the first step comes after 1 second and then
		 * every 4 seconds.
		 */
		@Override  
		protected void onStart() {  
		    /** 
		     * 每4秒钟切换一张图片 
		     */  
		    scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();  
		    scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4, TimeUnit.SECONDS);  
		   
		    super.onStart();  
		}  
		  
		    
		@Override  
		protected void onStop() {  
		    // Stops the rotation while the page is not visible; onStart creates a new executor on
		    // return.
		    scheduledExecutorService.shutdown();  
		    super.onStop();  
		}  

	/**
	 * 点击排序事件
	 */
	class SortButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goods_list_default_sort_button:
				sort="1";
				goodsSortImage.setImageResource(R.drawable.price_dark2);
				break;
			case R.id.goods_list_price_sort_button:
				// NO moves to ASC with "3", ASC moves to DESC with "4", and DESC goes back to ASC
				// with "3"; the other buttons do not reset this state, so returning to price
				// continues from where it left.
				if(nowPriceButtonStarus==NO_SELECTED_PRICE_BUTTON){
					nowPriceButtonStarus=ASC_SELECTED_PRICE_BUTTON;
					goodsSortImage.setImageResource(R.drawable.price_light_down2);
					sort="3";
				}else if(nowPriceButtonStarus==ASC_SELECTED_PRICE_BUTTON){
					nowPriceButtonStarus=DESC_SELECTED_PRICE_BUTTON;
					goodsSortImage.setImageResource(R.drawable.price_light_up2);
					sort="4";	
				}else if(nowPriceButtonStarus==DESC_SELECTED_PRICE_BUTTON){
					goodsSortImage.setImageResource(R.drawable.price_light_down2);
					nowPriceButtonStarus=ASC_SELECTED_PRICE_BUTTON;
					sort="3";	
				}
				
				break;
			case R.id.goods_list_xiaoliang_sort_button:
				goodsSortImage.setImageResource(R.drawable.price_dark2);
				sort="6";
				break;
			case R.id.goods_list_createtime_sort_button:
				goodsSortImage.setImageResource(R.drawable.price_dark2);
				sort="2";
				break;
			}
			nextPage=1;
			hasMore=true;
			goodsList.clear();
			adapter.notifyDataSetChanged();
			gridAdapter.notifyDataSetChanged();
			CenterGoodsListActivity.super.showLoadingDialog();
			initData();
		}

	}
   //分页加载数据
	private final class MyOnScrollListener implements AbsListView.OnScrollListener {

		/**
		 * Stored from the constructor; onScroll does not read it.
		 */
		int type;
		public MyOnScrollListener(int type){
			this.type=type;
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			// Fires when the last row is visible, no request is running and the list has rows; for
			// example first visible 12 plus 8 visible equals a total of 20.
			if (((firstVisibleItem + visibleItemCount) == totalItemCount)
					&& !isLoading&&CenterGoodsListActivity.this.goodsList.size()>0) {
				// Set before hasMore is checked, so once paging has ended the listener stays quiet
				// until a reload's reply clears isLoading.
				isLoading=true;
				if(hasMore){
					// Captured now so the reply can be matched against loadGeneration when it
					// returns.
					final int generation = loadGeneration;
					// The footer is added only if none is attached, so repeated triggers do not
					// stack footers.
					if (goodsListView.getFooterViewsCount() == 0) {
						goodsListView.addFooterView(loadMoreFooter);	
					}
					if (goodsListGridView.getFooterViewCount() == 0) {
						goodsListGridView.addFooterView(gridLoadMoreFooter);	
					}
					new Thread() {
						@Override
						public void run() {
							Message message = new Message();
							message.what = LOAD_MORE;
							message.arg2 = generation;
							try {
								// Reads nextPage and the filter fields when the thread runs.
								AppDataModel appData = GoodsService.getCenterGoodsAllList(CenterGoodsListActivity.this, goodsCate,nextPage,sort,goodsBrand,goodsMinPrice,goodsMaxPrice,keyword,payType);
								message.arg1 = 1;
								message.obj = appData;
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
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
}
	
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			
			// A position past the data, such as the footer row, is ignored.
			if (position >= goodsList.size()) {
				return;
			}
			Intent intent = new Intent(CenterGoodsListActivity.this, GoodsInfoActivity.class);
			// Opens the detail page with the id of the clicked product.
			intent.putExtra("goods_id", goodsList.get(position).getId());
			startActivity(intent);
			
		}
	}

	@Override
	public void onScroll(int scrollY) {
		//分类栏悬停效果展示
		int[] speanArr=new int[2];   
		cateListGridView.getLocationOnScreen(speanArr);
		int y=speanArr[1];
		// Threshold is the strip's screen y plus its height plus the dot row's top; for example
		// 300, 80 and 20 give 400, and scrolling to 400 or more shows the sticky copy.
		hiddenHeight=(y+cateListGridView.getHeight()+adViewGroup.getTop());
		if(scrollY>=hiddenHeight){
			cateListGridView2.setVisibility(View.VISIBLE);
			cateListGridView2FrameView.setVisibility(View.VISIBLE);
		}else{
			cateListGridView2.setVisibility(View.GONE);
			cateListGridView2FrameView.setVisibility(View.GONE);
		}
	}
}
