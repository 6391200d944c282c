/*
 * Shows a paged goods list with an ad banner, a horizontal category strip, sort buttons, keyword
 * search and a two-way pay type switch, and lets the user flip between list and grid views of the
 * same rows. Changes to category, sort, keyword, filter or pay type go through initData, which
 * resets paging, bumps loadGeneration and fetches page 1 from GoodsService on a worker thread. The
 * result comes back as an INIT_DATA message to the main-thread handler, which replaces both ads
 * and goods. Reaching the end of either goods view fetches nextPage as a LOAD_MORE message tagged
 * with the generation it started under, and the handler drops pages from an older generation.
 * isLoading, hasMore and nextPage are shared by the scroll listener, the handler and every reset
 * path, while a scheduled task turns the banner between onStart and onStop.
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
import com.dalnorel.ui.MyListView;
import com.dalnorel.ui.ScrollViewExtend;
import com.dalnorel.ui.SegmentedGroup;
import com.dalnorel.util.StringUtil;
import com.dalnorel.util.StringUtils;
import com.dalnorel.util.UIHelper;
import com.dalnorel.util.UiUtils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FenHongGoodsListActivity extends SmallLoadingActivity implements ScrollViewExtend.OnScrollListener {
	/**
	 * The what of the messages ScrollTask posts to adImageHandler; that handler moves the pager
	 * without reading it.
	 */
	private static int big_banner_tag = 0x111;
	
	
	// 消息类型：第一个是初始加载，第二个是加载更多
	public static final int INIT_DATA = 1;
	public static final int LOAD_MORE = 2;
	/**
	 * Receives INIT_DATA and LOAD_MORE results from worker threads on the main thread. It is built
	 * in initHandler, which onCreate runs before the first initData thread can post to it.
	 */
	private Handler handler;
	private AppContext app;

	/**
	 * Values of nowShowStyle. initShowModel treats any value other than SHOW_LIST_STYLE as the
	 * grid style.
	 */
	public static final int SHOW_LIST_STYLE = 1;
	public static final int SHOW_GRID_STYLE = 2;
	
	/**
	 * Each request code pairs with a response code, and onActivityResult acts only when both codes
	 * of a pair match.
	 */
	public static final int GOODS_FILTER_REQUEST_CODE = 1;
	public static final int GOODS_FILTER_RESPONSE_CODE = 2;
	
	public static final int GOODS_CATE_REQUEST_CODE = 11;
	public static final int GOODS_CATE_RESPONSE_CODE = 22;
	
	public static final int GOODS_SEARCH_REQUEST_CODE = 111;
	public static final int GOODS_SEARCH_RESPONSE_CODE = 222;
	
	private Button changeStyleButton;
	
	private View filterAllView;
	
	/**
	 * Set to the grid style at the end of onCreate and toggled by changeStyleButton.
	 */
	private int nowShowStyle;
	
	private MyListView goodsListView;
	private GridViewWithHeaderAndFooterNoScroll goodsListGridView;
	
	/**
	 * Each goods view gets its own footer, because a View can have only one parent at a time.
	 */
	private View loadMoreFooter;
	private View gridLoadMoreFooter;
	
	private GoodsListAdapter adapter;
	private GoodsListGridAdapter gridAdapter;
	
	private ImageButton goodsListCartButton;
	private View emptyGoodsList;
	
	/**
	 * Static, so the badge is reachable through the class; setCartGoodsNumber refreshes it on each
	 * resume.
	 */
	public static TextView cartGoodsNumber;
	
	/**
	 * One dot per ad. It stays null until an INIT_DATA result carries at least one ad, and
	 * ScrollTask does nothing while it is null.
	 */
	private ImageView[] images;
	/**
	 * The banner page shown or to be shown next. ScrollTask writes it on its executor thread, and
	 * pagerListener writes it when the user swipes.
	 */
	private int currentItem  = 0;
	private ScheduledExecutorService scheduledExecutorService;
	
	private TextView filterSearchNameView;
	private TextView filterCateNameView;
	
	private ImageView filterSearchClearButton;
	private ImageView filterCateClearButton;
	
	private View filterSearchView;
	private View filterCateView;
	
	private ImageView filterViewLine;
	
	// 人工输入的搜索关键词
	private EditText searchKeyView;
	
	private Button goodsSearchButton;
	
	// 没有点击价格按钮的状态
	public static final int NO_SELECTED_PRICE_BUTTON = 0;
	public static final int ASC_SELECTED_PRICE_BUTTON = 1;
	public static final int DESC_SELECTED_PRICE_BUTTON = 2;
	
	public static final int CATEGORY_MODEL = 1;
	public static final int SEARCH_MODEL = 2;
	public static final int FILTER_MODEL = 3;
	
	private int nowModel = 0;
	
	private String goodsCount;
	
	private Button goFenHongCenterButton;
	
	// 点击过滤弹出框时获取到的所有商品品牌列表
	private ArrayList<CommonModel> goodsBrandAttrList;
	// 同上
	private ArrayList<GoodsAttr> goodsAttrList;
	// 商品过滤属性名称
	private String goodsFilterAttrName;
	
	// 加载更多用到的变量
	private String keyword = "";
	
	/**
	 * A page with fewer than pageSize goods ends paging: 20 rows keep hasMore true, 7 rows set it
	 * false.
	 */
	private int pageSize = 20;
	private ArrayList<Goods> goodsList;
	
	/**
	 * 0 until the price button is first pressed, then 1 and 2 in turn on each press. The other
	 * sort buttons leave it unchanged.
	 */
	private int nowPriceButtonStarus = 0;
	private ImageView goodsSortImage;

	private ArrayList<VImage> adsList;
	 
	private ViewGroup adViewGroup;
	private BannerAdapter adAdapter;
	private Handler adImageHandler;
	private ViewPager adViewPager;
	
	private RadioButton defaultSortButton;
	private RadioButton priceSortButton;
	
	private RadioButton xiaoliangSortButton;
	private RadioButton createtimeSortButton;

	private SegmentedGroup buyTypeGroupView;
	
	private GoodsCateGridAdapter goodsCateGridAdapter;
	private GoodsCateGridAdapter goodsCateGridAdapter2;
	
	/**
	 * One list backs both category adapters. Each entry's selected flag marks the highlighted
	 * cell, and changePayType refills this same list rather than replacing it.
	 */
	private ArrayList<GoodsCate> shareGoodsCateList;
	
	private GridView cateListGridView;
	
	/**
	 * A second copy of the strip. It is shown, together with its frame, only once onScroll finds
	 * the scroller has passed the first strip.
	 */
	private GridView cateListGridView2;
	
	private FrameLayout cateListGridView2FrameView;

	
	private ScrollViewExtend homeScroller;
	
	// 两种购买方式下分类列表的选中位置
	private int selectedIndex1 = 0;
	private int selectedIndex2 = 0;	
	
	/**
	 * Sent unchanged to GoodsService. It starts at "0", and each sort button sets its own value.
	 */
	private String sort = "0";
	// 是否是降序
	private boolean isDesc = false;
	
	// 商品过滤属性(单选)
	private String goodsfilterAttr = "0";
	
	// 商品过滤(价格区间)最低价格
	private String goodsMinPrice = "0";
	// 商品过滤(价格区间)最高价格
	private String goodsMaxPrice = "0";
	// 商品过滤品牌
	private String goodsBrand = "0";
	
	// 根据哪个分类的ID去加载商品
	private String goodsCate = "";
	
	private String goodsCateName = "";
	
	/**
	 * True while a page request is outstanding. MyOnScrollListener starts no request while it is
	 * set.
	 */
	private boolean isLoading = false;
	
	/**
	 * Cleared once a page returns fewer than pageSize goods, and set back to true by initData.
	 */
	private boolean hasMore = true;
	
	/**
	 * The next page to request. initData resets it to 1 and each non-empty result advances it. The
	 * worker thread reads it only when it builds the request.
	 */
	private int nextPage = 1;
	
	/**
	 * 0 or 1, set by the segmented buttons. It picks the category list in changePayType and is
	 * passed with every request.
	 */
	private int payType = 0; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. initView and initGoodsCateGridView find the views before initListener
		// attaches to them, initHandler runs before initData posts to the handler, and
		// setDefaultCate runs after the category list exists but before initData, so page 1 uses
		// the chosen category.
		super.onCreate(savedInstanceState);
		app = (AppContext)getApplication();
		super.setContentView(R.layout.fenhong_goods_list);
		CategoryActivityStace.getCategoryStace().addActivity(FenHongGoodsListActivity.this);
		// Closed by the INIT_DATA handler whether the load succeeds or fails.
		super.showLoadingDialog();
		initAdImage();
		initView();
		initGoodsCateGridView();
		initListener();
		initHandler();
		setDefaultCate();
		initData();
		nowShowStyle = SHOW_GRID_STYLE;
		initShowModel(nowShowStyle);
	}
	
	/**
	 * Selects the category whose id equals the "defaultCate" intent extra. With no extra nothing
	 * changes. With no match every entry is deselected, while goodsCate keeps the first category
	 * chosen by initGoodsCateGridView.
	 */
	private void setDefaultCate(){
		String defaultCate = this.getIntent().getStringExtra("defaultCate");

		if(!StringUtils.isEmpty(defaultCate)){
			for (int i = 0; i < shareGoodsCateList.size(); i++) {
				GoodsCate tempCate = shareGoodsCateList.get(i);
				if (defaultCate.equals(tempCate.getCateId())) {
					tempCate.setSelected(true);
					goodsCate = tempCate.getCateId();
				} else {
					tempCate.setSelected(false);
				}
			}
			goodsCateGridAdapter.notifyDataSetChanged();
			goodsCateGridAdapter2.notifyDataSetChanged();
		}	
	}
	
	/**
	 * The pager is bound to an adsList that is still empty, so initListNavigation adds no dots
	 * here; the INIT_DATA handler builds them once ads arrive. adImageHandler is created on the
	 * main thread and moves the pager to currentItem each time ScrollTask posts to it.
	 */
	private void initAdImage(){
		adViewPager = (ViewPager)super.findViewById(R.id.goods_list_ad_viewpager);
		adViewGroup = (ViewGroup)super.findViewById(R.id.goods_list_ad_viewgroup);
		adsList = new ArrayList<VImage>();
		adAdapter = new BannerAdapter(FenHongGoodsListActivity.this, adsList);
		adViewPager.setAdapter(adAdapter);

		adViewPager.setOnPageChangeListener(new pagerListener(1));
		adImageHandler = new Handler() {
			public void handleMessage(Message msg) {
				adViewPager.setCurrentItem(currentItem);
			}
		};
		initListNavigation();
	}
	
	/**
	 * Only one of the two goods views is visible at a time. Both stay bound to goodsList, so
	 * switching style swaps visibility without a reload.
	 */
	private void initShowModel(int showModel){
		if(showModel == SHOW_LIST_STYLE){
			goodsListGridView.setVisibility(View.GONE);
			goodsListView.setVisibility(View.VISIBLE);
			changeStyleButton.setBackgroundResource(R.drawable.goods_list_change_style_but_grid);
		}else{
			goodsListGridView.setVisibility(View.VISIBLE);
			goodsListView.setVisibility(View.GONE);
			changeStyleButton.setBackgroundResource(R.drawable.goods_list_change_style_but_list);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the cart badge each time the screen comes back to the foreground.
		setCartGoodsNumber();
	}
	
	/**
	 * Copies the app's first category list, makes its first entry goodsCate and binds both strips
	 * to the same list. The two click listeners behave alike: they mark the tapped cell, remember
	 * its index under the current payType, refresh both strips and reload page 1.
	 */
	private void initGoodsCateGridView() {

		cateListGridView2FrameView = (FrameLayout)super.findViewById(R.id.cate_list_grid_view2_frame);
		cateListGridView = (GridView) super.findViewById(R.id.cate_list_grid_view);
		cateListGridView2 = (GridView) super.findViewById(R.id.cate_list_grid_view2);

		cateListGridView2.setVisibility(View.GONE);
		cateListGridView2FrameView.setVisibility(View.GONE);
		
		shareGoodsCateList = new ArrayList<GoodsCate>();

		shareGoodsCateList.addAll(app.getShareGoodsCateList());

		selectedIndex1 = 0;
		selectedIndex2 = 0;
		
		// With an empty category list no cell is selected and goodsCate stays "".
		for (int i = 0; i < shareGoodsCateList.size(); i++) {
			GoodsCate tempCate = shareGoodsCateList.get(i);
			if (i == selectedIndex1) {
				tempCate.setSelected(true);
				goodsCate = tempCate.getCateId();
			} else {
				tempCate.setSelected(false);
			}
		}
		goodsCateGridAdapter = new GoodsCateGridAdapter(FenHongGoodsListActivity.this, shareGoodsCateList);

		cateListGridView.setAdapter(goodsCateGridAdapter);

		goodsCateGridAdapter2 = new GoodsCateGridAdapter(FenHongGoodsListActivity.this, shareGoodsCateList);

		cateListGridView2.setAdapter(goodsCateGridAdapter2);
		
		// Sizes both strips to the category count, which is known only after the list is filled.
		horizontal_layout();
		goodsCateGridAdapter.notifyDataSetChanged();
		goodsCateGridAdapter2.notifyDataSetChanged();

		cateListGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				for (int i = 0; i < shareGoodsCateList.size(); i++) {
					GoodsCate tempCate = shareGoodsCateList.get(i);
					if (i == position) {
						tempCate.setSelected(true);
						goodsCate = tempCate.getCateId();
					} else {
						tempCate.setSelected(false);
						
					}
				}
				// The index is remembered per pay type, so changePayType can restore it when the
				// user switches back.
				if(payType == 0){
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				for (int i = 0; i < shareGoodsCateList.size(); i++) {
					GoodsCate tempCate = shareGoodsCateList.get(i);
					if (i == position) {
						tempCate.setSelected(true);
						goodsCate = tempCate.getCateId();
					} else {
						tempCate.setSelected(false);
					}
				}
				if(payType == 0){
					selectedIndex1 = position;
				}else{
					selectedIndex2 = position;
				}
				goodsCateGridAdapter.notifyDataSetChanged();
				goodsCateGridAdapter2.notifyDataSetChanged();
				initData();
			}

		});
		
		
		// homeScroller reports its scroll offset to onScroll(int), which shows or hides the pinned
		// second strip.
		homeScroller = (ScrollViewExtend) super.findViewById(R.id.home_scroller);
		homeScroller.setOnScrollListener(FenHongGoodsListActivity.this);
	}
	

	/**
	 * Swaps the category source: payType 0 uses the app's first list and any other value the
	 * second, then reselects the index remembered for that type. If that index lies past the end
	 * of the new list, no cell is selected and goodsCate keeps its previous id: index 4 against 3
	 * categories leaves goodsCate unchanged. The method then resizes both strips and reloads page
	 * 1.
	 */
	public void changePayType(){
		shareGoodsCateList.clear();
		int targetIndex = 0;
		if(payType == 0){
			shareGoodsCateList.addAll(app.getShareGoodsCateList());
			targetIndex = selectedIndex1;
		}else{
			shareGoodsCateList.addAll(app.getHaitaoGoodsCateList());
			targetIndex = selectedIndex2;
		}

		for (int i = 0; i < shareGoodsCateList.size(); i++) {
			GoodsCate tempCate = shareGoodsCateList.get(i);
			if (i == targetIndex) {
				tempCate.setSelected(true);
				goodsCate = tempCate.getCateId();
			} else {
				tempCate.setSelected(false);
			}
		}
		horizontal_layout();
		goodsCateGridAdapter.notifyDataSetChanged();
		goodsCateGridAdapter2.notifyDataSetChanged();
		initData();
	}
	
	
	/**
	 * Lays each strip out as a single row with one column per category. The total width is size ×
	 * 110 dp, each column is 100 dp wide and the spacing is 10 px. For 5 categories at density 2,
	 * the strip is 1100 px wide with 200 px columns. NO_STRETCH keeps the columns at that width
	 * instead of spreading them over the row.
	 */
	public void horizontal_layout(){
	    int size = shareGoodsCateList.size();
	    DisplayMetrics dm;  
	    dm = new DisplayMetrics();  
	    getWindowManager().getDefaultDisplay().getMetrics(dm);  
	    float density = dm.density;
	    
	    int allWidth = (int)(size * 110 * density);
	    int itemWidth =(int)(100 * density);
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.FILL_PARENT);  
	    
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
	
	private void initView(){
		goFenHongCenterButton = (Button)super.findViewById(R.id.go_fenhong_center_button);
		goFenHongCenterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(FenHongGoodsListActivity.this, FenHongCenterActivity.class);
				startActivity(intent);
			}
		});
		
		searchKeyView = (EditText)super.findViewById(R.id.search_keyword);
		goodsSearchButton = (Button)super.findViewById(R.id.goods_search_but);
		goodsSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String searchStr = searchKeyView.getText().toString();
				if (StringUtil.isEmpty(searchStr)) {
					UIHelper.showToast(FenHongGoodsListActivity.this, "请输入关键词");
				} else{
					// 将键盘隐藏
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(searchKeyView.getWindowToken(), 0);
					
					// Paging is reset here as well as in initData. Both goods views scroll back to
					// the first row and the keyword chip shows the new text, while the category
					// filter stays as it was.
					isLoading = false;
					nextPage = 1;
					hasMore = true;
					goodsListView.setSelection(0);
					goodsListGridView.setSelection(0);
					keyword = searchStr;
					filterSearchNameView.setText(keyword);
					setFilterView();
					initData();
				}
			}
		});
		buyTypeGroupView = (SegmentedGroup)super.findViewById(R.id.buy_type_group_view);
		buyTypeGroupView.setTintColor(getResources().getColor(R.color.main_menu), getResources().getColor(R.color.white));
		
		// Each button sets payType to 0 or 1 and resets paging; changePayType then swaps the
		// category list and reloads page 1.
		buyTypeGroupView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				if(checkedId == R.id.buy_type_group_button1){
					payType = 0;
					nextPage = 1;
					hasMore = true;
					isLoading = false;
					changePayType();
				}
				if(checkedId == R.id.buy_type_group_button2){
					payType = 1;
					nextPage = 1;
					hasMore = true;
					isLoading = false;
					changePayType();
				}
			}
		});
		
		filterAllView = super.findViewById(R.id.filter_all_view);
		
		filterSearchView  = super.findViewById(R.id.filter_search_view);
		filterCateView = super.findViewById(R.id.filter_cate_view);
		
		filterSearchNameView = (TextView)super.findViewById(R.id.filter_search_name);
		filterCateNameView = (TextView)super.findViewById(R.id.filter_cate_name);
		
		filterSearchClearButton = (ImageView)super.findViewById(R.id.filter_search_clear_button);
		
		filterCateClearButton = (ImageView)super.findViewById(R.id.filter_cate_clear_button);
		
		filterViewLine = (ImageView)super.findViewById(R.id.filter_all_view_line);
		
		// The filter bar starts hidden; setFilterView shows it once a keyword or a category id is
		// set.
		filterAllView.setVisibility(View.GONE);
		filterViewLine.setVisibility(View.GONE);
		
		goodsSortImage = (ImageView)super.findViewById(R.id.goods_sort_img);
		
		changeStyleButton = (Button)super.findViewById(R.id.goods_list_change_style_button);
		
		defaultSortButton = (RadioButton)super.findViewById(R.id.goods_list_default_sort_button);
		// This button is shown as checked while sort still holds "0", until a sort button is
		// pressed.
		defaultSortButton.setChecked(true);
		priceSortButton = (RadioButton)super.findViewById(R.id.goods_list_price_sort_button);
		xiaoliangSortButton = (RadioButton)super.findViewById(R.id.goods_list_xiaoliang_sort_button);
		createtimeSortButton = (RadioButton)super.findViewById(R.id.goods_list_createtime_sort_button);
		
		cartGoodsNumber = (TextView)super.findViewById(R.id.goods_list_cart_goods_number);
		
		goodsListView = (MyListView) super.findViewById(R.id.goods_list);
		
		goodsListGridView = (GridViewWithHeaderAndFooterNoScroll) super.findViewById(R.id.goods_list_grid);
		
		loadMoreFooter = View.inflate(this, R.layout.load_more_footer,null);
		gridLoadMoreFooter = View.inflate(this, R.layout.load_more_footer,null);
		
		goodsBrandAttrList = new ArrayList<CommonModel>();
		goodsAttrList = new ArrayList<GoodsAttr>();
		goodsFilterAttrName = "";
		
		goodsList = new ArrayList<Goods>();
		// Both goods views share one scroll listener, so the end of either view drives the same
		// paging state.
		MyOnScrollListener myOnScrollListener = new MyOnScrollListener(INIT_DATA);
		goodsListView.setOnScrollListener(myOnScrollListener);
		goodsListGridView.setOnScrollListener(myOnScrollListener);
		// Both adapters wrap the same goodsList, so each change to it is followed by notifying
		// both adapters.
		adapter = new GoodsListAdapter(FenHongGoodsListActivity.this, goodsList, app.getImagePath());
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;     // 屏幕宽度（像素）
		int height = metric.heightPixels;   // 屏幕高度（像素）
		float density = metric.density;      // 屏幕密度
		int densityDpi = metric.densityDpi; 
		// The grid adapter receives the screen width in pixels.
		gridAdapter = new GoodsListGridAdapter(FenHongGoodsListActivity.this, goodsList, app.getImagePath(),
				width);
		goodsListView.setAdapter(adapter);
		goodsListGridView.setAdapter(gridAdapter);
		UiUtils.getGridViewSelfhetght(goodsListGridView, FenHongGoodsListActivity.this);
		MyOnItemClickListener myOnItemClickListener = new MyOnItemClickListener();
		goodsListView.setOnItemClickListener(myOnItemClickListener);
		goodsListGridView.setOnItemClickListener(myOnItemClickListener);
		
		goodsListCartButton = (ImageButton)super.findViewById(R.id.goods_list_cart);
		emptyGoodsList = super.findViewById(R.id.goods_list_empty_goods);
		
	}
	
	private void initListener(){
		// Clearing the keyword keeps the category, updates the chips and reloads page 1.
		filterSearchClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				keyword = "";
				setFilterView();
				initData();
				
			}
		});
		
		// Clearing the category sets goodsCate to "", so the next request carries an empty
		// category id, while the strip selection stays as it was.
		filterCateClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goodsCate = "";
				setFilterView();
				initData();
				
			}
		});
		
		changeStyleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(nowShowStyle == SHOW_LIST_STYLE){
					nowShowStyle = SHOW_GRID_STYLE;
				}else{
					nowShowStyle = SHOW_LIST_STYLE;
				}
				initShowModel(nowShowStyle);
			}
		});
		
		// Closes this screen and then clicks the cart button held statically by MainActivity.
		goodsListCartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FenHongGoodsListActivity.this.finish();
				MainActivity.cartBut.performClick();
			}
		});
		
		// One listener serves all four sort buttons and branches on the id of the view.
		SortButtonClickListener sortListener = new SortButtonClickListener();
		defaultSortButton.setOnClickListener(sortListener);
		priceSortButton.setOnClickListener(sortListener);
		xiaoliangSortButton.setOnClickListener(sortListener);
		createtimeSortButton.setOnClickListener(sortListener);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The filter result replaces brand, attribute and price range, empties both goods views at
		// once and shows the loading dialog before reloading page 1.
		if(requestCode == GOODS_FILTER_REQUEST_CODE && resultCode == GOODS_FILTER_RESPONSE_CODE){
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
		// The category result comes from another screen. The local goodsCate hides the field, so
		// the field is written through this.
		if(requestCode  == GOODS_CATE_REQUEST_CODE && resultCode == GOODS_CATE_RESPONSE_CODE){
			GoodsCate goodsCate = (GoodsCate)data.getSerializableExtra("category");
			this.goodsCate = goodsCate.getCateId();
			this.goodsCateName = goodsCate.getCateName();
			this.filterCateNameView.setText(goodsCateName);
			setFilterView();
			initData();
		}
	}
	
	/**
	 * The bar shows when a keyword or a category id is set, and inside it each chip shows only for
	 * its own non-empty value: an empty keyword with a category id shows the category chip alone.
	 */
	private void setFilterView(){
		if((StringUtils.isEmpty(this.keyword))&&(StringUtils.isEmpty(this.goodsCate))){
			filterAllView.setVisibility(View.GONE);
			filterViewLine.setVisibility(View.GONE);
		}else{
			filterAllView.setVisibility(View.VISIBLE);
			filterViewLine.setVisibility(View.VISIBLE);
			if(StringUtils.isEmpty(this.keyword)){
				filterSearchView.setVisibility(View.GONE);
			}else{
				filterSearchView.setVisibility(View.VISIBLE);
			}
			if(StringUtils.isEmpty(this.goodsCate)){
				filterCateView.setVisibility(View.GONE);
			}else{
				filterCateView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	/**
	 * A count of 0 clears the badge text and hides it; any other count is shown as it is.
	 */
	private void setCartGoodsNumber(){
		int cartGoodsNumber = app.getCartGoodsNumber();
		if(cartGoodsNumber != 0){
			FenHongGoodsListActivity.cartGoodsNumber.setText(String.valueOf(cartGoodsNumber));
			FenHongGoodsListActivity.cartGoodsNumber.setVisibility(View.VISIBLE);
		}else{
			FenHongGoodsListActivity.cartGoodsNumber.setText("");
			FenHongGoodsListActivity.cartGoodsNumber.setVisibility(View.GONE);
		}
	}
	/**
	 * Resets paging and requests page 1 on a worker thread using the current filter fields.
	 * Raising loadGeneration marks any load-more request still in flight as stale, so the handler
	 * drops its reply. The reply always reaches the handler, with arg1 set to 1 and the
	 * AppDataModel on success, or 0 after any exception.
	 */
	private void initData() {
		nextPage = 1;
		hasMore = true;
		loadGeneration++;
		// Until page 1 answers, a scroll over the old rows must not ask for page 1 as more.
		isLoading = true;
		
		new Thread() {
			public void run() {
				Message message = new Message();
				message.what = INIT_DATA;
				try {

					AppDataModel appData = GoodsService.getFenHongGoodsAllList(
							FenHongGoodsListActivity.this, goodsCate, nextPage, sort,
							goodsBrand, goodsMinPrice, goodsMaxPrice,
							keyword, payType);
				
					message.arg1 = 1;
					message.obj = appData;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;

				} finally {
					// Sending from finally means the handler also hears of a failure, so it can
					// close the loading dialog and clear isLoading.
					handler.sendMessage(message);
				}

			}
		}.start();
	}



	private void initHandler() {
		// Runs on the main thread. INIT_DATA replaces both the ads and the goods. LOAD_MORE
		// appends one page only if it belongs to the current load, and first clears the footer
		// and, for the current load, isLoading, so a failed request can be retried by scrolling
		// again.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == INIT_DATA) {
					FenHongGoodsListActivity.super.closeLoadingDialog();
					// isLoading is cleared on success and on failure alike. On failure the rows
					// already shown stay in place.
					isLoading = false;
					if (msg.arg1 == 1) {
						AppDataModel appData = (AppDataModel) msg.obj;
						try {
							adsList.clear();
							ArrayList<VImage> tempAdArray = appData.getAdList();
							adsList.addAll(tempAdArray);
							// The dots are built on the first result that carries ads and rebuilt
							// when a later result has a different number of ads.
							if(images == null || images.length != adsList.size()){
								// Old dots are removed first so they are not left beside the new
								// set.
								adViewGroup.removeAllViews();
								initListNavigation();
							}
							adAdapter.notifyDataSetChanged();
							
							goodsList.clear();
							
							ArrayList<Goods> tempArray = appData.getGoodsList();
							goodsList.addAll(tempArray);
							
							// An empty page shows the empty-list view and leaves nextPage at 1. A
							// full page of 20 moves nextPage to 2 and keeps hasMore true.
							if(goodsList.size() == 0){
								emptyGoodsList.setVisibility(View.VISIBLE);
							}else{
								nextPage++;
								emptyGoodsList.setVisibility(View.GONE);
							}
							if(tempArray.size() < pageSize){
								hasMore = false;
							}else{
    							hasMore = true;
							}
							if(CATEGORY_MODEL == nowModel){
							}else{
							}
							adapter.notifyDataSetChanged();
							gridAdapter.notifyDataSetChanged();
							UiUtils.getGridViewSelfhetght(goodsListGridView,
									FenHongGoodsListActivity.this);
						} catch (Exception e) {
							FenHongGoodsListActivity.super.loadErrorDialog();
							e.printStackTrace();
						}
					}else if (msg.arg1 == 0) {
						FenHongGoodsListActivity.super.loadErrorDialog();
					}

				} else if (msg.what == LOAD_MORE) {
					// A page tagged with an older generation is dropped. For example, if the user
					// picks a category while page 3 of generation 2 is loading, initData raises
					// loadGeneration to 3 and that reply only removes the footer; isLoading then
					// stays set for the new page-1 load.
					boolean current = msg.arg2 == loadGeneration;
					if (current) {
						isLoading = false;
					}
					System.out.println("加载更多isLoading 进来了");
					// Footers are removed for current and stale replies alike, so neither view
					// keeps a spinner after its request ends.
					if (goodsListView.getFooterViewsCount() > 0) {
						goodsListView.removeFooterView(loadMoreFooter);
					}
					if (goodsListGridView.getFooterViewCount() > 0) {
						goodsListGridView.removeFooterView(gridLoadMoreFooter);
					}
					if (current && msg.arg1 == 1) {
						System.out.println("加载更多OKOKOKOKOK");
						AppDataModel appdata = (AppDataModel) msg.obj;
						try {

							ArrayList<Goods> tempArray = appdata.getGoodsList();
							System.out.println("tempArray的个数是：：："+tempArray.size());
							// An empty page leaves nextPage unchanged, and its size, below
							// pageSize, ends paging.
							if(tempArray.size() > 0){
								goodsList.addAll(tempArray);
								nextPage++;
							}
							if(tempArray.size() < pageSize){
								hasMore = false;
							}else{
    							hasMore = true;
							}
							adapter.notifyDataSetChanged();
							gridAdapter.notifyDataSetChanged();
							UiUtils.getGridViewSelfhetght(goodsListGridView, FenHongGoodsListActivity.this);
						} catch (Exception e) {
							FenHongGoodsListActivity.super.loadErrorDialog();
							e.printStackTrace();
						}
					}else if (current && msg.arg1 == 0) {
						System.out.println("加载更多ERROR!!!!!!!!!!");
						FenHongGoodsListActivity.super.loadErrorDialog();
					}
				}else{
					int what = msg.what;
				}
			};
		};
	}
	
		/**
		 * Adds one 10 × 10 dot per ad to adViewGroup, marks the first as checked and hides the row
		 * when there is a single ad. With no ads it changes nothing, so images keeps its previous
		 * value.
		 */
		private void initListNavigation() {
			int num = this.adsList.size();
			if (num != 0) {
				images = new ImageView[num];
				for (int i = 0; i < num; i++) {
					images[i] = new ImageView(FenHongGoodsListActivity.this);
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
			}

		}
		
		@Override
		protected void onStart() {
			// A new executor is created on each start; its first step runs after 1 second and then
			// every 4 seconds.
			scheduledExecutorService = Executors
					.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4, TimeUnit.SECONDS);
			super.onStart();
		}
		
		@Override
		protected void onStop() {
			// Shutting down stops further steps, so the banner turns only between onStart and
			// onStop.
			scheduledExecutorService.shutdown();
			super.onStop();
		}
		
		/** 广告轮播定时任务 */  
	    private class ScrollTask implements Runnable{  
	  
	        /**
	         * Runs on the executor thread, so it only computes the next index and leaves the pager
	         * change to adImageHandler on the main thread. The index wraps by the dot count: with
	         * 3 ads, 2 goes to 0.
	         */
	        public void run() {  
	            synchronized (adViewPager) {  
	            	if (images == null) {
	            		return;
	            	}
	            	currentItem = (currentItem + 1) % images.length;  
	                adImageHandler.obtainMessage(big_banner_tag).sendToTarget();
	            }  
	              
	        }  

	    }  
		

		/**
		 * Only whichOne 1 is used in this class. onPageSelected moves the checked dot from the old
		 * page to the new one and records currentItem, so the timer continues from a page the user
		 * swiped to. The bound check on oldPosition covers a dot row that was rebuilt shorter than
		 * the last selected page.
		 */
		private class pagerListener implements ViewPager.OnPageChangeListener {
			private int oldPosition = 0;
			private int whichOne;
		
			public pagerListener(int whichOne) {
				this.whichOne = whichOne;
		
			}
		
			@Override
			public void onPageScrollStateChanged(int state) {
		
			}
		
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
		
			}
		
			@Override
			public void onPageSelected(int position) {
				if (whichOne == 1 && adsList.size() > 0) {
		
					currentItem = position;
		
					images[position].setBackgroundResource(R.drawable.dotchecked);
					if (oldPosition < images.length) {
						images[oldPosition]
								.setBackgroundResource(R.drawable.dotdefault);
					}
					oldPosition = position;
				}
			}
		
		}
	
	
	private final class MyOnScrollListener implements AbsListView.OnScrollListener {
		int type;
		
		public MyOnScrollListener(int type){
			this.type = type;
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if(isLoading){
				System.out.println(" 正在加载中。。。。。。。"+goodsList.size());
			}
			System.out.println(" 此时的totalItemCount：："+totalItemCount);
			System.out.println(" 此时的firstVisibleItem：："+firstVisibleItem);
			System.out.println(" 此时的visibleItemCount：："+visibleItemCount);
			// The end is reached when the last row is visible: total 20, first 14, visible 6.
			// goodsList must be non-empty, so an empty view does not start paging.
			if (totalItemCount == firstVisibleItem + visibleItemCount && !isLoading && goodsList.size() > 0) {
				// isLoading is set even when hasMore is false, so after the last page no further
				// check starts a request until the next page-1 result clears it.
				isLoading = true;
				System.out.println("加载更多1 ");
				if (hasMore) {
					
					switch (type) {
					case INIT_DATA:
						break;
					case LOAD_MORE:
						break;
					}
					// The footer is added to each view at most once; the handler removes both when
					// the reply arrives.
					if (goodsListView.getFooterViewsCount() == 0) {
						goodsListView.addFooterView(loadMoreFooter);
					}
					if (goodsListGridView.getFooterViewCount() == 0) {
						goodsListGridView.addFooterView(gridLoadMoreFooter);
					}
					// The generation is captured now, so the handler can tell whether a reset
					// happened while this request was running.
					final int generation = loadGeneration;
					new Thread() {
						public void run() {
							Message message = new Message();
							message.what = LOAD_MORE;
							message.arg2 = generation;
							try {
								AppDataModel appData = GoodsService.getFenHongGoodsAllList(FenHongGoodsListActivity.this, goodsCate, nextPage, sort
										, goodsBrand, goodsMinPrice, goodsMaxPrice
										, keyword, payType);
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

	}
	
	/**
	 * Sets sort from the pressed button and updates the price icon, then empties both views and
	 * reloads page 1. The price button alternates: the first press sends "3", the next "4", then
	 * "3" again. The other buttons leave nowPriceButtonStarus as it was, so returning to price
	 * continues from its last state.
	 */
	class SortButtonClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goods_list_default_sort_button:
				FenHongGoodsListActivity.this.sort = "1";
				goodsSortImage.setImageResource(R.drawable.price_dark2);
				break;
			case R.id.goods_list_price_sort_button:
				if(nowPriceButtonStarus == 0){
					nowPriceButtonStarus = 1;
					FenHongGoodsListActivity.this.goodsSortImage.setImageResource(R.drawable.price_light_down2);
					FenHongGoodsListActivity.this.sort = "3";
				}else if(nowPriceButtonStarus == 1){
					nowPriceButtonStarus = 2;
					FenHongGoodsListActivity.this.goodsSortImage.setImageResource(R.drawable.price_light_up2);
					FenHongGoodsListActivity.this.sort = "4";
				}else if(nowPriceButtonStarus == 2){
					goodsSortImage.setImageResource(R.drawable.price_light_down2);
					nowPriceButtonStarus = 1;
					FenHongGoodsListActivity.this.sort = "3";
				}
				break;
			case R.id.goods_list_xiaoliang_sort_button:
				FenHongGoodsListActivity.this.goodsSortImage.setImageResource(R.drawable.price_dark2);
				FenHongGoodsListActivity.this.sort = "6";
				break;
			case R.id.goods_list_createtime_sort_button:
				FenHongGoodsListActivity.this.goodsSortImage.setImageResource(R.drawable.price_dark2);
				FenHongGoodsListActivity.this.sort = "2";
				break;
			default:
				break;
			}
			// 进行排序
			// 清除列表
			nextPage = 1;
			hasMore = true;
			// goodsList is cleared now, so the old order does not show while page 1 loads.
			FenHongGoodsListActivity.this.goodsList.clear();
			adapter.notifyDataSetChanged();
			gridAdapter.notifyDataSetChanged();
			FenHongGoodsListActivity.super.showLoadingDialog();
			initData();
		}
		
	}
	
	/**
	 * Opens the details of the tapped goods by its id. Positions at or past the goods count, such
	 * as a footer row, are ignored.
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			if (position >= goodsList.size()) {
				return;
			}
			Intent intent = new Intent(FenHongGoodsListActivity.this, GoodsInfoActivity.class);
			intent.putExtra("goods_id", goodsList.get(position).getId());
			startActivity(intent);
		}
	}

	/**
	 * Shows the second strip when the scroll offset reaches the first strip's height plus its
	 * on-screen y plus the top of the ad dot row, and hides it below that. With height 80, y 400
	 * and top 300, the threshold is 780.
	 */
	@Override
	public void onScroll(int scrollY) {

		hiddenHeight  = cateListGridView.getTop();

		int [] location = new int[2];
		cateListGridView.getLocationOnScreen(location);
		int y = location[1];

		hiddenHeight =  cateListGridView.getHeight() + y + adViewGroup.getTop();
		if(scrollY >= (hiddenHeight)){
			cateListGridView2.setVisibility(View.VISIBLE);
			cateListGridView2FrameView.setVisibility(View.VISIBLE);
		}else{
			cateListGridView2.setVisibility(View.GONE);
			cateListGridView2FrameView.setVisibility(View.GONE);
		}
	
	}
	// 顶部分类导航需要隐藏的高度
	private int hiddenHeight;

	/**
	 * Counts page-1 loads. Each LOAD_MORE reply carries, in arg2, the value in force when its
	 * request started.
	 */
	private int loadGeneration = 0;
}
