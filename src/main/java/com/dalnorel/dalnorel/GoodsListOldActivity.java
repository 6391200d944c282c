/*
 * Shows a paged list of goods fetched by GoodsService.getGoodsAllList, filtered by category,
 * keyword, brand, price range and pay type, and ordered by a sort code that the sort buttons pick.
 * Each change to the query resets paging and calls initData. initData fetches the first page on a
 * background thread and posts an INIT_DATA message to the handler, which refills goodsList and
 * notifies both the list adapter and the grid adapter that share it. Reaching the bottom of either
 * view fetches nextPage as a LOAD_MORE message tagged with queryGeneration, so replies that belong
 * to an earlier query are dropped. A category choice comes back through onActivityResult, and a
 * search keyword comes back through a flag on AppContext that onResume checks.
 */
package com.dalnorel.dalnorel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalnorel.adapter.GoodsListAdapter;
import com.dalnorel.adapter.GoodsListGridAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.AppDataModel;
import com.dalnorel.app.R;
import com.dalnorel.model.CommonModel;
import com.dalnorel.model.Goods;
import com.dalnorel.model.GoodsAttr;
import com.dalnorel.model.GoodsCate;
import com.dalnorel.net.GoodsService;
import com.dalnorel.ui.GridViewWithHeaderAndFooter;
import com.dalnorel.ui.SegmentedGroup;
import com.dalnorel.util.StringUtils;

import java.util.ArrayList;

public class GoodsListOldActivity extends SmallLoadingActivity {
	private AppContext app;
	private View emptyGoodsList;
	private GoodsListAdapter adapter;
	private GoodsListGridAdapter gridAdapter;
	private LinearLayout searchView;
	private RadioButton defaultSortButton;
	private RadioButton priceSortButton;
	private RadioButton xiaoliangSortButton;
	private RadioButton createtimeSortButton;
	private TextView navSearchResult;
	private ListView goodsListView;
	private GridViewWithHeaderAndFooter goodsListGridView;
	/**
	 * Holds SHOW_LIST_STYLE or SHOW_GRID_STYLE and picks which of the two views is visible; both
	 * views stay bound to the same data the whole time.
	 */
	private int nowShowStyle;
	private ImageButton goodsListCartButton;
	private ArrayList<Goods> goodsList;
	private ArrayList<GoodsAttr> goodsAttrList;
	/**
	 * Static, so it holds the badge view of whichever instance of this activity last ran initView.
	 */
	public static TextView cartGoodsNumber;
	private ImageView goodsSortImage;
	private Handler handler;
	private View loadMoreFooter;
	public static final int CATEGORY_MODEL = 1;
	public static final int SEARCH_MODEL = 2;
	public static final int FILTER_MODEL = 3;
	public static final int INIT_DATA = 1;
	public static final int LOAD_MORE = 2;
	public static final int NO_SELECTED_PRICE_BUTTON = 0;
	public static final int ASC_SELECTED_PRICE_BUTTON = 1;
	public static final int DESC_SELECTED_PRICE_BUTTON = 2;
	/**
	 * Only the handler reads this, comparing it with CATEGORY_MODEL and SEARCH_MODEL; at its
	 * starting value of 0 neither branch sets a hint.
	 */
	private int nowModel = 0;
	public static final int SHOW_LIST_STYLE = 1;
	public static final int SHOW_GRID_STYLE = 2;
	/**
	 * A reply with fewer items than this ends paging: with 20 here, a page of 13 goods sets
	 * hasMore to false.
	 */
	private int pageSize = 20;
	private String keyword = "";
	private Button changeStyleButton;
	
	private Button cateListButton;
	public static final int GOODS_FILTER_REQUEST_CODE = 1;
	public static final int GOODS_FILTER_RESPONSE_CODE = 2;
	public static final int GOODS_CATE_REQUEST_CODE = 11;
	public static final int GOODS_CATE_RESPONSE_CODE = 22;
	public static final int GOODS_SEARCH_REQUEST_CODE = 111;
	public static final int GOODS_SEARCH_RESPONSE_CODE = 222;
	/**
	 * Cycles NO, then ASC, then DESC, then back to ASC on each click of the price button; nothing
	 * in this class sets it back to NO.
	 */
	private int nowPriceButtonStarus = 0;
	/**
	 * Sort code passed to the service as-is; it stays "0" until a sort button is clicked.
	 */
	private String sort = "0";
	private boolean isDesc = false;
	private String goodsfilterAttr = "0";
	private String goodsMinPrice = "0";
	private String goodsMaxPrice = "0";
	private String goodsBrand = "0";
	/**
	 * An empty id means no category filter, and setFilterView then hides the category chip.
	 */
	private String goodsCate = "";//分类id
	private String goodsCateName = "";//分类名字
	private String goodsFilterAttrName;
	private ArrayList<CommonModel> goodsBrandAttrList;//商品品牌
	/**
	 * Set while a load-more request is pending so that further scroll events cannot start a second
	 * one; initData clears it.
	 */
	private boolean isLoading = false;
	private boolean hasMore = true;
	/**
	 * Page number the next request asks for; it starts at 1 and goes up only after a non-empty
	 * page has been added.
	 */
	private int nextPage = 1;
	/**
	 * Goes up with every new query, so a load-more reply from an earlier query can be told apart.
	 */
	private int queryGeneration = 0;

	private View filterAllView;
	private View filterSearchView;
	private View filterCateView;
	private TextView filterSearchNameView;
	private TextView filterCateNameView;
	private ImageView filterSearchClearButton;
	private ImageView filterCateClearButton;
	private String goodsCount;
	private ImageView filterViewLine;
	//赠送点or自购
	private SegmentedGroup buyTypeGroupView;
	/**
	 * 0 or 1 as chosen in buyTypeGroupView, and sent with every request.
	 */
	private int payType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) this.getApplication();
		// The content view must be set before initView looks up its widgets.
		super.setContentView(R.layout.goods_list);
		CategoryActivityStace.getCategoryStace().addActivity(this);
		// Closed by the handler when the INIT_DATA reply arrives, whether it succeeded or failed.
		super.showLoadingDialog();
		// Order matters: initListener attaches to views that initView finds, and initHandler must
		// assign handler before initData's thread calls handler.sendMessage.
		initView();
		initListener();
		initHandler();
		initData();
		this.nowShowStyle = GoodsListOldActivity.SHOW_GRID_STYLE;//初始为分格显示
		// Only switches visibility, so it can run after the request has started.
		initShowModel(this.nowShowStyle);
	}
	/**
	 * 初始显示样式
	 * @param showModel
	 */
	private void initShowModel(int showModel) {
		// The style button shows the icon of the style it would switch to, not the current one.
		if (showModel == GoodsListOldActivity.SHOW_LIST_STYLE) {//普通模式
			this.goodsListGridView.setVisibility(View.GONE);
			this.goodsListView.setVisibility(View.VISIBLE);
			this.changeStyleButton.setBackgroundResource(R.drawable.goods_list_change_style_but_grid);
		} else {//图片模式
			this.goodsListGridView.setVisibility(View.VISIBLE);
			this.goodsListView.setVisibility(View.GONE);
			this.changeStyleButton.setBackgroundResource(R.drawable.goods_list_change_style_but_list);
		}
	}

	protected void onResume() {
		super.onResume();
		setCartGoodsNumber();

		// Once the flag is read it is cleared below, so a later resume without a new search does
		// not fetch again.
		if (app.isGoodsSearchKeyNow()) {
			this.isLoading = false;
			// Bumping the generation makes any load-more still in flight count as stale when its
			// reply arrives.
			this.queryGeneration++;
			this.nextPage = 1;
			this.hasMore = true;
			// Both views scroll back to the top because the new keyword replaces the list
			// contents.
			this.goodsListView.setSelection(0);
			this.goodsListGridView.setSelection(0);
			app.setGoodsSearchKeyNow(false);//进入搜索页后重置,搜索页面更改状态

			keyword = app.getGoodsSearchKey();//从搜索页获得关键词
			filterSearchNameView.setText(keyword);
			setFilterView();
			
			// Does the same fetch as initData, with the paging reset done inline above.
			new Thread() {
				public void run() {
					Message message = new Message();
					message.what = GoodsListOldActivity.INIT_DATA;
					try {
						AppDataModel appData = GoodsService.getGoodsAllList(
								GoodsListOldActivity.this, goodsCate,
								nextPage, sort, goodsBrand, goodsMinPrice,
								goodsMaxPrice, keyword, payType);
						message.arg1 = 1;
						message.obj = appData;
					} catch (Exception e) {
						e.printStackTrace();
						message.arg1 = 0;
					} finally {
						handler.sendMessage(message);
					}
				}
			}.start();
		}
	}

	private void initView() {
		buyTypeGroupView = (SegmentedGroup) this.findViewById(R.id.buy_type_group_view);
		buyTypeGroupView.setTintColor(getResources().getColor(R.color.main_menu), getResources().getColor(R.color.white));
		// Checking either segment sets payType and reloads from page 1; any other checked id
		// leaves everything unchanged.
		buyTypeGroupView.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				if (checkedId == R.id.buy_type_group_button1) { //自购
					payType = 0;
					nextPage = 1;
					hasMore = true;
					isLoading = false;
					initData();
				}
				
				if (checkedId == R.id.buy_type_group_button2) { //赠送
					payType = 1;
					nextPage = 1;
					hasMore = true;
					isLoading = false;
					initData();
				}
			}
			
		});
		filterAllView = this.findViewById(R.id.filter_all_view);
		filterSearchView = this.findViewById(R.id.filter_search_view);
		filterCateView = this.findViewById(R.id.filter_cate_view);
		filterSearchNameView = (TextView) this.findViewById(R.id.filter_search_name);
		filterCateNameView = (TextView) this.findViewById(R.id.filter_cate_name);
		filterSearchClearButton = (ImageView) this.findViewById(R.id.filter_search_clear_button);
		filterCateClearButton = (ImageView) this.findViewById(R.id.filter_cate_clear_button);
		filterViewLine = (ImageView) this.findViewById(R.id.filter_all_view_line);
		// The filter bar starts hidden and appears through setFilterView once a keyword or
		// category is set.
		filterAllView.setVisibility(View.GONE);
		filterViewLine.setVisibility(View.GONE);
		
		goodsSortImage = (ImageView) this.findViewById(R.id.goods_sort_img);
		cateListButton = (Button) this.findViewById(R.id.goods_list_cate_but);
		changeStyleButton = (Button) this.findViewById(R.id.goods_list_change_style_button);

		searchView = (LinearLayout) this.findViewById(R.id.goods_list_search_view);
		defaultSortButton = (RadioButton) this.findViewById(R.id.goods_list_default_sort_button);
		// setChecked does not fire the click listener, so sort stays at its initial value until a
		// user click.
		defaultSortButton.setChecked(true);//初始化商品价格排序按钮状态
		
		priceSortButton = (RadioButton) this.findViewById(R.id.goods_list_price_sort_button);

		xiaoliangSortButton = (RadioButton) this.findViewById(R.id.goods_list_xiaoliang_sort_button);
		createtimeSortButton = (RadioButton) this.findViewById(R.id.goods_list_createtime_sort_button);
		
		navSearchResult = (TextView) this.findViewById(R.id.nav_search_result);
		cartGoodsNumber = (TextView) this.findViewById(R.id.goods_list_cart_goods_number);

		goodsListView = (ListView) this.findViewById(R.id.goods_list);
		goodsListGridView = (GridViewWithHeaderAndFooter) this.findViewById(R.id.goods_list_grid);
		// Inflated once and added as a footer to both views only while a load-more request is
		// running.
		loadMoreFooter = View.inflate(this, R.layout.load_more_footer, null);

		goodsBrandAttrList = new ArrayList<CommonModel>();
		goodsAttrList = new ArrayList<GoodsAttr>();
		goodsFilterAttrName = "";
		// One list instance is shared by both adapters, so the handler changes it in place with
		// clear and addAll and never reassigns it.
		goodsList = new ArrayList<Goods>();
		// One listener serves both views, so scrolling in either one triggers the same load-more
		// path.
		MyOnScrollListener myOnScrollListener = new MyOnScrollListener(GoodsListOldActivity.INIT_DATA);
		goodsListView.setOnScrollListener(myOnScrollListener);
		goodsListGridView.setOnScrollListener(myOnScrollListener);
		adapter = new GoodsListAdapter(this, goodsList, app.getImagePath());
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		int densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）
		// The grid adapter gets the screen width in pixels.
		gridAdapter = new GoodsListGridAdapter(this, goodsList, app.getImagePath(), width);
		goodsListView.setAdapter(adapter);
		goodsListGridView.setAdapter(gridAdapter);
		MyOnItemClickListener myOnItemClickListener = new MyOnItemClickListener();
		goodsListView.setOnItemClickListener(myOnItemClickListener);
		goodsListGridView.setOnItemClickListener(myOnItemClickListener);
		goodsListCartButton = (ImageButton) this.findViewById(R.id.goods_list_cart);
		emptyGoodsList = this.findViewById(R.id.goods_list_empty_goods);
	}

	private void initListener() {
		//清除品类搜素
		filterSearchClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					// Clearing the keyword and then calling initData reloads the list with only
					// the category filter left.
					keyword = "";
					setFilterView();
					initData();
			}
		});
		filterCateClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					// Clears only the category; the keyword filter stays in effect.
					goodsCate = "";
					setFilterView();
					initData();
			}
		});
		
		//切换界面样式
		changeStyleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nowShowStyle == GoodsListOldActivity.SHOW_LIST_STYLE) {
					nowShowStyle = GoodsListOldActivity.SHOW_GRID_STYLE;
				} else {
					nowShowStyle = GoodsListOldActivity.SHOW_LIST_STYLE;
				}
				initShowModel(nowShowStyle);
			}
		});
		//进入分类页
		cateListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsListOldActivity.this, CategoryActivity.class);
				// The reply is handled in onActivityResult only when its result code is
				// GOODS_CATE_RESPONSE_CODE.
				GoodsListOldActivity.this.startActivityForResult(intent, GoodsListOldActivity.GOODS_CATE_REQUEST_CODE);
			}
		});
		
		//商品列表搜索按钮
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started without a request code, because the keyword comes back through the
				// AppContext flag that onResume reads.
				Intent intent = new Intent(GoodsListOldActivity.this, SearchActivity.class);
				GoodsListOldActivity.this.startActivity(intent);
			}
		});
		
		//进入购物中
		goodsListCartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.cartBut.performClick();
			}
		});

		SortButtonClickListener sortListener = new SortButtonClickListener();
		defaultSortButton.setOnClickListener(sortListener);
		priceSortButton.setOnClickListener(sortListener);
		xiaoliangSortButton.setOnClickListener(sortListener);
		createtimeSortButton.setOnClickListener(sortListener);
	}

	/**
	 * Sets the sort code for the clicked button, then restarts from page 1 with a loading dialog
	 * shown.
	 */
	class SortButtonClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goods_list_default_sort_button:
				sort = "1";//默认排序（商品排序）
				goodsSortImage.setImageResource(R.drawable.price_dark2);
				break;
			case R.id.goods_list_price_sort_button:
				
				
				// Worked sequence: the first click goes to ASC with sort "3", the second to DESC
				// with "4", and the third back to ASC with "3", so after the first click it flips
				// between the two.
				if (nowPriceButtonStarus == GoodsListOldActivity.NO_SELECTED_PRICE_BUTTON) {
					nowPriceButtonStarus = GoodsListOldActivity.ASC_SELECTED_PRICE_BUTTON;//变成asc按钮
					goodsSortImage.setImageResource(R.drawable.price_light_down2);
					sort = "3";//价格降序
				} else if (nowPriceButtonStarus == GoodsListOldActivity.ASC_SELECTED_PRICE_BUTTON) {
							nowPriceButtonStarus = GoodsListOldActivity.DESC_SELECTED_PRICE_BUTTON;//变成desc按钮
							goodsSortImage.setImageResource(R.drawable.price_light_up2);;
							sort = "4";//价格升序
						} else if (nowPriceButtonStarus == GoodsListOldActivity.DESC_SELECTED_PRICE_BUTTON) {
							goodsSortImage.setImageResource(R.drawable.price_light_down2);
							nowPriceButtonStarus = GoodsListOldActivity.ASC_SELECTED_PRICE_BUTTON;//变成asc按钮
							sort = "3";//价格降序
						}
				
				

				break;
			case R.id.goods_list_xiaoliang_sort_button:
				// The other sort buttons reset the price arrow icon, but nowPriceButtonStarus
				// keeps its value, so the next price click continues from where it was.
				goodsSortImage.setImageResource(R.drawable.price_dark2);
				sort = "6";// 销量降序
				break;
			case R.id.goods_list_createtime_sort_button:
				goodsSortImage.setImageResource(R.drawable.price_dark2);
				sort = "2";//上架时间降序
				break;
			}
			// Runs after every branch; initData resets these values again, and also isLoading and
			// the generation.
			nextPage = 1;
			hasMore = true;
			goodsList.clear();
			GoodsListOldActivity.super.showLoadingDialog();
			initData();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match before data is read, so the extras are read only from a filter
		// reply.
		if (requestCode == GoodsListOldActivity.GOODS_FILTER_REQUEST_CODE
				&& resultCode == GoodsListOldActivity.GOODS_FILTER_RESPONSE_CODE) {//分选回调
			goodsBrand = data.getStringExtra("targetBrand");
			goodsfilterAttr = data.getStringExtra("targetAttr");
			goodsMinPrice = data.getStringExtra("minPrice");
			goodsMaxPrice = data.getStringExtra("maxPrice");
			nextPage = 1;
			hasMore = true;
			goodsList.clear();
			goodsFilterAttrName = "";
			// Cached attribute and brand lists are cleared so that they match the new filter.
			goodsAttrList.clear();
			goodsBrandAttrList.clear();
			GoodsListOldActivity.super.showLoadingDialog();
			initData();
		}

		if (requestCode == GoodsListOldActivity.GOODS_CATE_REQUEST_CODE
				&& resultCode == GoodsListOldActivity.GOODS_CATE_RESPONSE_CODE) {
			
			GoodsCate goodsCate = (GoodsCate)data.getSerializableExtra("category");
			// The local variable shadows the field, hence this.goodsCate.
			this.goodsCate = goodsCate.getCateId();//分类id
			this.goodsCateName = goodsCate.getCateName();//分类名称
			filterCateNameView.setText(goodsCateName);
			setFilterView();
			initData();
		}
	}
	
	//是否显示过滤项目筛选
	private void setFilterView(){
			// The whole bar hides only when both values are empty; otherwise each chip follows its
			// own value, so keyword "tea" with no category shows the bar and the search chip but
			// hides the category chip.
			if (StringUtils.isEmpty(keyword)&&StringUtils.isEmpty(goodsCate)) {
				filterAllView.setVisibility(View.GONE);
				filterViewLine.setVisibility(View.GONE);
			} else {
				filterAllView.setVisibility(View.VISIBLE);
				filterViewLine.setVisibility(View.VISIBLE);
				if (StringUtils.isEmpty(keyword)){
					filterSearchView.setVisibility(View.GONE);
				}else{
					filterSearchView.setVisibility(View.VISIBLE);
				}
				if (StringUtils.isEmpty(goodsCate)){
					filterCateView.setVisibility(View.GONE);
				}else{
					filterCateView.setVisibility(View.VISIBLE);
				}
		}
	}

	//购物车商品数量(目前固定为0,即隐藏)
	private void setCartGoodsNumber() {
		int goodsNumber = 0;
		if (goodsNumber != 0) {
			cartGoodsNumber.setText(goodsNumber + "");
		} else {
			cartGoodsNumber.setText("");
			cartGoodsNumber.setVisibility(View.GONE);
		}
	}

	private void initData() {
		// Resetting paging here lets every caller start a fresh query just by calling this method.
		nextPage = 1;
		hasMore = true;
		isLoading = false;
		// Load-more replies that carry the old generation are then ignored by the handler.
		queryGeneration++;
		new Thread() {
			public void run() {
				Message message = new Message();
				message.what = GoodsListOldActivity.INIT_DATA;
				try {
					AppDataModel appData = GoodsService.getGoodsAllList(
							GoodsListOldActivity.this, goodsCate,
							nextPage, sort, goodsBrand, goodsMinPrice,
							goodsMaxPrice, keyword, payType);
					message.arg1 = 1;
					message.obj = appData;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				} finally {
					// Sent from finally so that a reply always arrives, with arg1 at 1 for success
					// and 0 for failure, and the loading dialog always closes.
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	private void initHandler() {
		 // Created in onCreate, so the handler is bound to the main thread's Looper and the list
		 // and view changes below run on the UI thread.
		 handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == GoodsListOldActivity.INIT_DATA) {
					GoodsListOldActivity.super.closeLoadingDialog();
					if (msg.arg1 == 1) {// 成功获取服务器数据
						AppDataModel appData = (AppDataModel) msg.obj;
						try {
							// A first-page reply replaces the contents instead of appending to
							// them.
							goodsList.clear();
							ArrayList<Goods> tempArray = appData.getGoodsList();
							goodsList.addAll(tempArray);
							// Worked cases: 20 goods give nextPage 2 and hasMore true; 7 goods
							// give nextPage 2 and hasMore false; 0 goods show the empty view and
							// leave nextPage at 1.
							if (goodsList.size() == 0) {
								emptyGoodsList.setVisibility(View.VISIBLE);
							} else {
								nextPage++;
								emptyGoodsList.setVisibility(View.GONE);
							}
							if (tempArray.size() < pageSize) {
								hasMore = false;
							} else {
								hasMore = true;
							}
							if (GoodsListOldActivity.CATEGORY_MODEL == nowModel) {
								navSearchResult.setHint("(" + goodsCount + ")");
							} else if (GoodsListOldActivity.SEARCH_MODEL == nowModel) {
								navSearchResult.setHint(keyword + "("	+ goodsCount + ")");
							}
							adapter.notifyDataSetChanged();
							gridAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							GoodsListOldActivity.super.loadErrorDialog();
							e.printStackTrace();
						}
					} else if (msg.arg1 == 0) {
						GoodsListOldActivity.super.loadErrorDialog();
					}
				} else if (msg.what == GoodsListOldActivity.LOAD_MORE) {
					// isLoading is cleared only for the current generation, because after a query
					// change it may guard a newer request that is still pending.
					boolean stale = msg.arg2 != queryGeneration;
					if (!stale) {
						isLoading = false;
					}

					// The footer is removed even for a stale reply, so it does not stay visible
					// after the query has changed.
					if (goodsListView.getFooterViewsCount() > 0) {
						goodsListView.removeFooterView(loadMoreFooter);
					}
					if (goodsListGridView.getFooterViewCount() > 0) {
						goodsListGridView.removeFooterView(loadMoreFooter);
					}
					if (stale) {
						return;
					}
					if (msg.arg1 == 1) {// 成功获取服务器数据
						AppDataModel appData = (AppDataModel) msg.obj;
						try {
							ArrayList<Goods> tempArray = appData.getGoodsList();
							// An empty page leaves nextPage unchanged, and the short-page check
							// below then stops paging.
							if (tempArray.size() > 0) {
								goodsList.addAll(tempArray);
								nextPage++;
							}
							if (tempArray.size() < pageSize) {
								hasMore = false;
							} else {
								hasMore = true;
							}
							adapter.notifyDataSetChanged();
							gridAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							GoodsListOldActivity.super.loadErrorDialog();
							e.printStackTrace();
						}
					} else if (msg.arg1 == 0) {
						GoodsListOldActivity.super.loadErrorDialog();
					}
				} else {
				}
			}
		};
	}

	private final class MyOnScrollListener implements AbsListView.OnScrollListener {
		int type;

		public MyOnScrollListener(int type) {
			this.type = type;
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Fires when the last row is visible; for example 20 rows in total, with the first
			// visible row at 14 and 6 rows visible, gives 14 + 6 = 20.
			if ((totalItemCount == firstVisibleItem + visibleItemCount)
					&& !isLoading && goodsList.size() > 0) {
				// isLoading is set even when hasMore is false, so once paging has ended, further
				// scrolls do nothing until initData resets it.
				isLoading = true;
				if (hasMore) {
					switch (type) {
					case GoodsListOldActivity.INIT_DATA:

						break;
					case GoodsListOldActivity.SEARCH_MODEL:

						break;
					}
					if (goodsListView.getFooterViewsCount() == 0) {
						goodsListView.addFooterView(loadMoreFooter);
					}
					if (goodsListGridView.getFooterViewCount() == 0) {
						goodsListGridView.addFooterView(loadMoreFooter);
					}
					// Captured when the request starts and sent back in arg2, so the handler can
					// compare it with the generation current at that time.
					final int generation = queryGeneration;

					new Thread() {
						public void run() {
							Message message = new Message();
							message.what = LOAD_MORE;
							message.arg2 = generation;
							try {
								AppDataModel appData = GoodsService
										.getGoodsAllList(
												GoodsListOldActivity.this,
												goodsCate, nextPage,
												sort, goodsBrand,
												goodsMinPrice, goodsMaxPrice,
												keyword, payType);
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

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> adapter, View v, int position,
				long id) {
			// Positions past the goods, such as the load-more footer row, are ignored.
			if (position >= goodsList.size()) {
				return;
			}
			Intent intent = new Intent(GoodsListOldActivity.this,
					GoodsInfoActivity.class);
			// The detail screen receives only the goods id, under the key "goods_id".
			intent.putExtra("goods_id", goodsList.get(position).getId());
			GoodsListOldActivity.this.startActivity(intent);
		}
	}
}
