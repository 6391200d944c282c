/*
 * Shows a paged list of group-buy entries fetched with ApiService.getTgList, filtered by type,
 * city, sort order, an optional search key and a natype code taken from the launching Intent.
 * onCreate fills the filter fields, builds the views and handlers, then fetches page 1. Every
 * fetch runs on a background thread and posts a Message to one of three main-thread Handlers. The
 * initial-load and retry handlers and filterHandler replace the list contents, while
 * loadMoreHandler appends to them. All four request paths share nextPage, isHasMore, isLoading and
 * filterGeneration, and the location client writes the coordinates those requests send into
 * AppContext.
 */
package com.dalnorel.dalnorel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.dalnorel.adapter.TgListAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.AppTools;
import com.dalnorel.app.R;
import com.dalnorel.model.City;
import com.dalnorel.model.IdNamePair;
import com.dalnorel.model.TgCell;
import com.dalnorel.model.VType;
import com.dalnorel.net.ApiService;
import com.dalnorel.ui.CityFilterView;
import com.dalnorel.ui.ExpandTabView;
import com.dalnorel.ui.RightFilterView;
import com.dalnorel.ui.TypeFilterView;
import com.dalnorel.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class TgListActivity extends SmallLoadingActivity {
	private Animation showViewAnimate;
	private TextView headerName;
	private Handler handler;
	
	private TypeFilterView viewLeft;
	private CityFilterView viewMiddle;
	private RightFilterView viewRight;
	/**
	 * filterViewArray and filterTextArray are parallel: index i holds the popup view and default
	 * label of tab i. getPositon relies on this order to map a view back to its tab index.
	 */
	private ArrayList<View> filterViewArray = new ArrayList<View>();
	private ArrayList<String> filterTextArray = new ArrayList<String>();
	private ExpandTabView filterTabView;
	private Button searchButton;
	private View loadErrorView;
	private View loadErrorClickView;
	private View loadErrorLoadingView;
	private Button goMapButton;
	private View tgMainView;
	private ListView tgAllListView;
	private AppContext app;
	private View loadMoreFooter;
	private ArrayList<TgCell> tgArrayList;
	private TgListAdapter tgAdapter;
	private Handler loadMoreHandler;
	private Handler filterHandler;
	/**
	 * Two message codes on the shared handler: initData marks the first load and refreshData marks
	 * a retry from the error view. Their values only need to differ.
	 */
	private final int initData = 291;
	private final int refreshData = 293;
	/**
	 * isLoading stops a second load-more request from starting while one is in flight. isHasMore
	 * turns false once a page comes back short. nextPage is the page the next request will ask
	 * for.
	 */
	private boolean isLoading = false;
	private boolean isHasMore = true;
	private int nextPage = 1;
	/**
	 * Bumped by filterTg, and each load-more request carries the value it started with in arg2, so
	 * replies started under an older filter are dropped.
	 */
	private int filterGeneration = 0;
	private String filterCityId;
	private String filterTypeId;
	private String filterSearchKey;
	private String filterNatype;
	private String filterOrderType;
	private Button gotoTopBut;
	private Animation closeViewAnimate;
	private View noMoreFooter;
	/**
	 * Tracks whether noMoreFooter is attached, so the handlers add it at most once and remove it
	 * only when it is present.
	 */
	private boolean isShowNoMoreFooter = false;
	/**
	 * Last visible list position captured when a touch scroll begins; onScrollStateChanged
	 * compares against it at idle to tell scroll direction.
	 */
	private int lvIndext;
	private BDLocationListener baiduLocationListener;
	private LocationClient baiduLocationClient;
	
	
	/**
	 * Relies on onCreate having already built baiduLocationClient. onPause stops it again, so a
	 * location fix is requested each time the screen becomes visible.
	 */
	protected void onResume() {
		super.onResume();
		baiduLocationClient.start();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.tg_list);
		app = (AppContext)getApplication();
		Intent intent = this.getIntent();
		//加载参数
		filterSearchKey = intent.getStringExtra("search");
		// Defaults to an empty string so initHeaderName can call equals on it and requests send a
		// non-null key.
		if(filterSearchKey==null) {
			filterSearchKey = "";
		}
		filterTypeId = intent.getStringExtra("typeId");
		// Missing or empty type defaults to "0". initView then titles tab 0 "全部分类" instead of
		// looking the id up in the type map.
		if(filterTypeId==null || "".equals(filterTypeId)) {
			filterTypeId = "0";
		}
		filterNatype = intent.getStringExtra("natypeId");
		if(filterNatype==null || "".equals(filterNatype)) {
			filterNatype = "0";
		}
		filterCityId = app.getTargetCity().getCityId();
		// Initial sort code. The sort tab's title is set separately in initView and is not derived
		// from this value.
		filterOrderType = "2";
		// Order matters: initView creates the filter views that initFilterListener wires, and
		// initHandler must run before initData because the fetch thread posts to handler.
		// initBaiduMap runs last, so the first request uses whatever coordinates AppContext
		// already holds.
		this.initView();
		this.initHeaderName();
		this.initFilterListener();
		this.initHandler();
		this.initListener();
		this.initData();
		this.initBaiduMap();
	}
	
	private void initBaiduMap() {
		baiduLocationClient = new LocationClient(this.getApplicationContext());
		baiduLocationListener = new MyLocationListener();
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Battery_Saving);
		option.setCoorType("bd09ll");
		// Asks for a fix every 5000 ms, but MyLocationListener stops the client after the first
		// non-null fix, so each start yields one stored position.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		baiduLocationClient.setLocOption(option);
		baiduLocationClient.registerLocationListener(baiduLocationListener);
	}
	
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null result is ignored and the client keeps running until it delivers a real fix
			// or the activity pauses.
			if (location != null) {
				app.setLastLongitude(location.getLongitude());
				app.setLastLatitude(location.getLatitude());
				baiduLocationClient.stop();
			}
		}
	}
	
	private void initHeaderName() {
		headerName = (TextView) findViewById(R.id.tg_header_name);
		// A search key takes precedence; otherwise the title follows filterNatype.
		if(!filterSearchKey.equals("")) {
			headerName.setText("全部团购："+filterSearchKey);
		} else if("0".equals(filterNatype)) {
			headerName.setText("全部团购");
		} else if("1".equals(filterNatype)) {
			headerName.setText("聚划算团购");
		} else if("2".equals(filterNatype)) {
			headerName.setText("爱微够微劵");
		} else if("3".equals(filterNatype)) {
			headerName.setText("淘点点代金劵");
		}
	}
	
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Reply to the first load: the dialog opened in initData is closed on both success
				// and failure.
				if (msg.what == initData) {
					TgListActivity.super.closeLoadingDialog();
					if (msg.arg1 == 1) {
						ArrayList<TgCell> temp = (ArrayList<TgCell>) msg.obj;
						tgArrayList.clear();
						tgArrayList.addAll(temp);
						tgAdapter.notifyDataSetChanged();		// 数据集变化后,通知adapter
						// A page holding fewer than 10 items is treated as the last one. For
						// example, a first page of 10 moves nextPage to 2, and a later page of 4
						// sets isHasMore false and attaches noMoreFooter.
						if(temp.size()<10) {
							isHasMore = false;
							if(!isShowNoMoreFooter) {
								tgAllListView.addFooterView(noMoreFooter);
								isShowNoMoreFooter = true;
							}
						} else {
							nextPage +=1;
							if(isShowNoMoreFooter) {
								tgAllListView.removeFooterView(noMoreFooter);
								isShowNoMoreFooter = false;
							}
						}
					} else {
						UIHelper.showToast(TgListActivity.this, "服务器连接失败");
						loadErrorView.setVisibility(View.VISIBLE);
						loadErrorClickView.setVisibility(View.VISIBLE);
						loadErrorLoadingView.setVisibility(View.GONE);
						tgMainView.setVisibility(View.GONE);
					}
				} else if(msg.what == refreshData) {
					loadErrorLoadingView.setVisibility(View.GONE);
					if (msg.arg1 == 1) {
						ArrayList<TgCell> temp = (ArrayList<TgCell>) msg.obj;
						tgArrayList.clear();
						tgArrayList.addAll(temp);
						tgAdapter.notifyDataSetChanged();		// 数据集变化后,通知adapter
						loadErrorView.setVisibility(View.GONE);
						tgMainView.setVisibility(View.VISIBLE);
						if(temp.size()<10) {
							isHasMore = false;
							if(!isShowNoMoreFooter) {
								tgAllListView.addFooterView(noMoreFooter);
								isShowNoMoreFooter = true;
							}
						} else {
							nextPage +=1;
							if(isShowNoMoreFooter) {
								tgAllListView.removeFooterView(noMoreFooter);
								isShowNoMoreFooter = false;
							}
						}
					} else {
						loadErrorView.setVisibility(View.VISIBLE);
						loadErrorClickView.setVisibility(View.VISIBLE);
						loadErrorLoadingView.setVisibility(View.GONE);
						tgMainView.setVisibility(View.GONE);
					}
				}
			}
		};
		loadMoreHandler = new Handler() {			//加载更多产品
			public void handleMessage(Message msg) {
				// Stale replies are dropped without touching isLoading, because filterTg has
				// already reset it for the new filter.
				if (msg.arg2 != filterGeneration) return;
				isLoading = false;
				// Only loadMoreFooter is removed. If the sole footer is noMoreFooter,
				// removeFooterView finds no match and returns false.
				if(tgAllListView.getFooterViewsCount()>0) {
					tgAllListView.removeFooterView(loadMoreFooter);
				}
				if (msg.arg1 == 1) {
					ArrayList<TgCell> tempList = (ArrayList<TgCell>) msg.obj;
					tgArrayList.addAll(tempList);
					tgAdapter.notifyDataSetChanged();		// 数据集变化后,通知adapter
					if(tempList.size()<10) {
						isHasMore = false;
						if(!isShowNoMoreFooter) {
							tgAllListView.addFooterView(noMoreFooter);
							isShowNoMoreFooter = true;
						}
					} else {
						nextPage +=1;
						if(isShowNoMoreFooter) {
							tgAllListView.removeFooterView(noMoreFooter);
							isShowNoMoreFooter = false;
						}
					}
				} else {
					// nextPage is left unchanged, so the next time the list reaches its bottom the
					// same page is requested again.
					UIHelper.showToast(TgListActivity.this, "加载失败");
				}
			}
		};
		filterHandler = new Handler() {			//筛选产品
			public void handleMessage(Message msg) {
				// Filter replies replace the list. nextPage was reset to 1 by filterTg, so a full
				// page moves it to 2.
				closeLoadingDialog();
				if (msg.arg1 == 1) {
					ArrayList<TgCell> tempList = (ArrayList<TgCell>) msg.obj;
					tgArrayList.clear();
					tgArrayList.addAll(tempList);
					tgAdapter.notifyDataSetChanged();		// 数据集变化后,通知adapter
					if(tempList.size()<10) {
						isHasMore = false;
						if(!isShowNoMoreFooter) {
							tgAllListView.addFooterView(noMoreFooter);
							isShowNoMoreFooter = true;
						}
					} else {
						nextPage +=1;
						if(isShowNoMoreFooter) {
							tgAllListView.removeFooterView(noMoreFooter);
							isShowNoMoreFooter = false;
						}
					}
				} else {
					UIHelper.showToast(TgListActivity.this, "加载失败");
				}
			}
		};
	}
	
	private void initData() {
		super.showLoadingDialog();
		// The network call runs off the UI thread. Message handling happens on the main thread
		// because the Handlers were created there in onCreate.
		new Thread() {		//新开一个线程，防止堵塞  
            public void run() {  
            	Message message = new Message();
            	message.what = initData;
                try {
	                ArrayList<TgCell> tgList = ApiService.getTgList(app, 
	                		app.getLastLongitude()+"", app.getLastLatitude()+"",
	                		filterNatype, filterTypeId, filterCityId, filterOrderType, 
	                		filterSearchKey, nextPage);
					message.arg1 = 1;
					message.obj = tgList;
                } catch (Exception e) {  
                    e.printStackTrace();
                    message.arg1 = 0;
                } finally {
					// Sending in finally means the reply goes out on success and on failure alike,
					// so the loading dialog is always closed.
					handler.sendMessage(message);
				}
            }  
        }.start();
	}

	private void initView() {
		searchButton = (Button) findViewById(R.id.search_button);
		loadErrorView = findViewById(R.id.tglist_load_error_view);
		loadErrorClickView = findViewById(R.id.load_error_click_view);
		loadErrorLoadingView = findViewById(R.id.load_error_loading_view);
		tgMainView = findViewById(R.id.tg_list_main);
		goMapButton = (Button)super.findViewById(R.id.tg_show_map_but);
		tgAllListView = (ListView) super.findViewById(R.id.tg_list_all);
		// The adapter is backed by this same list. The handlers change the list in place and then
		// call notifyDataSetChanged instead of building a new adapter.
		tgArrayList = new ArrayList<TgCell>();
		tgAdapter = new TgListAdapter(this, tgArrayList);
		gotoTopBut = (Button) super.findViewById(R.id.go_top_but);
		
		showViewAnimate = AnimationUtils.loadAnimation(this, R.anim.view_show);
		closeViewAnimate = AnimationUtils.loadAnimation(this, R.anim.view_hidden);
		showViewAnimate.setFillAfter(true);
		closeViewAnimate.setFillAfter(true);
		showViewAnimate.setAnimationListener(new FilterAnimationListener(1));
		closeViewAnimate.setAnimationListener(new FilterAnimationListener(0));
		
		filterTabView = (ExpandTabView) findViewById(R.id.filter_tab_view);
		// City entries come from HashMap iteration, so the city popup lists them in no defined
		// order.
		HashMap<String, City> cm = app.getCityMap();
		ArrayList<IdNamePair> ipList = new ArrayList<IdNamePair>();
		Set<String> keySet = cm.keySet();
		for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
			String key = it.next();
			City city = cm.get(key);
			IdNamePair ip = new IdNamePair();
			ip.setId(city.getCityId());
			ip.setName(city.getCityName());
			ipList.add(ip);
		}
		// Top-level types are those under parent id "0". children.get(i) holds the subtypes of
		// fatherTypes.get(i), and TypeFilterView receives both lists index-aligned.
		ArrayList<VType> fatherTypes = AppTools.getType(app.getTypeMap(), "0");
		ArrayList<ArrayList<VType>> children = new ArrayList<ArrayList<VType>>();
		
		for (int i = 0; i < fatherTypes.size(); i++) {
			VType type = fatherTypes.get(i);
			ArrayList<VType> child = AppTools.getType(app.getTypeMap(), type.getTypeId());
			children.add(child);
		}

		viewLeft = new TypeFilterView(this, fatherTypes, children);
		viewMiddle = new CityFilterView(this, ipList);
		viewRight = new RightFilterView(this, new String[]{"默认排序","离我最近","销量排行"});

		filterViewArray.add(viewLeft);
		filterViewArray.add(viewMiddle);
		filterViewArray.add(viewRight);

		filterTextArray.add("分类");
		filterTextArray.add("地区");
		filterTextArray.add("排序");

		filterTabView.setValue(filterTextArray, filterViewArray);
		if(filterTypeId.equals("0")) {
			filterTabView.setTitle("全部分类", 0);
		} else {
			// filterTypeId must be a key of the app's type map here, because its name is read
			// without a null check.
			filterTabView.setTitle(app.getTypeMap().get(filterTypeId).getTypeName(), 0);
		}
		filterTabView.setTitle(app.getTargetCity().getCityName(), 1);
		filterTabView.setTitle("离我最近", 2);
		
		loadMoreFooter = View.inflate(this, R.layout.load_more_footer, null);
		// A footer is added before setAdapter and removed straight after. On older Android
		// versions this makes ListView wrap the adapter so footers can be added later while
		// loading more.
		tgAllListView.addFooterView(loadMoreFooter);
		tgAllListView.setAdapter(tgAdapter);
		tgAllListView.removeFooterView(loadMoreFooter);
		tgAllListView.setOnScrollListener(new MyOnScrollListener());
		
		// Inflated once; only the result handlers attach or detach it, guarded by
		// isShowNoMoreFooter.
		noMoreFooter = View.inflate(this, R.layout.no_more_footer, null);
		
	}

	private void initListener() {
		searchButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(TgListActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
		
		loadErrorClickView.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The retry reuses the current nextPage and posts refreshData to the shared
				// handler.
				loadErrorClickView.setVisibility(View.GONE);
				loadErrorLoadingView.setVisibility(View.VISIBLE);
				new Thread() {		//新开一个线程，防止堵塞  
		            public void run() {  
		            	Message message = new Message();
		            	message.what = refreshData;
		                try {
			                ArrayList<TgCell> tgList = ApiService.getTgList(app, 
			                		app.getLastLongitude()+"", app.getLastLatitude()+"",
			                		filterNatype, filterTypeId, filterCityId, filterOrderType, 
			                		filterSearchKey, nextPage);
							message.arg1 = 1;
							message.obj = tgList;
		                } catch (Exception e) {  
		                    e.printStackTrace();
		                    message.arg1 = 0;
		                } finally {
							handler.sendMessage(message);
						}
		            }  
		        }.start();
			}
		});
		
		tgAllListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> ada, View view, int position, long id) {
				// Footer rows have positions past the end of the data list, so taps on them are
				// ignored.
				if (position >= tgArrayList.size()) return;
				TgCell tg = tgArrayList.get(position);
				Intent intent = new Intent(TgListActivity.this, TGinfoActivity.class);
				intent.putExtra("tgId", tg.getTgId());
				startActivity(intent);
			}
			
		});
		
		gotoTopBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tgAllListView.setSelection(0);
				gotoTopBut.setVisibility(View.GONE);
			}
			
		});
		
		goMapButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TgListActivity.this, HomeMapActivity.class);
				startActivity(intent);
			}
			
		});
		
	}
	
	private final class MyOnScrollListener implements OnScrollListener {
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) { 
			// When every row fits on screen, reaching the bottom does not trigger loading more.
			if (visibleItemCount == totalItemCount) 
	            return; 
			// Fires when the last row is visible. For example, with 20 rows in total, the first
			// visible at 14 and 6 visible gives 14+6 == 20, so a load starts.
			if (totalItemCount==(firstVisibleItem+visibleItemCount)) { 
	        	if(isLoading) return;
	        	// isLoading is set before checking isHasMore. After the last page it stays true,
	        	// silencing this path until filterTg resets it.
	        	isLoading = true;
	        	if(isHasMore) {
	        		// Captures the generation now. The thread returns it in arg2 so
	        		// loadMoreHandler can tell whether the filter changed while the request was in
	        		// flight.
	        		final int gen = filterGeneration;
	        		tgAllListView.addFooterView(loadMoreFooter);
	        		new Thread() {		//新开一个线程，防止堵塞  
			            public void run() {  
			            	Message message = new Message();
			                try {
				                ArrayList<TgCell> tgList = ApiService.getTgList(app, 
				                		app.getLastLongitude()+"", app.getLastLatitude()+"",
				                		filterNatype, filterTypeId, filterCityId, filterOrderType, 
				                		filterSearchKey, nextPage);
								message.arg1 = 1;
								message.obj = tgList;
			                } catch (Exception e) {  
			                    e.printStackTrace();
			                    message.arg1 = 0;
			                } finally {
			                	// The generation tag is set in finally so failed replies are
			                	// matched or discarded the same way as successful ones.
			                	message.arg2 = gen;
			                	loadMoreHandler.sendMessage(message);
							}
			            }  
			        }.start();
	        	}
	        }
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) { 
			switch (scrollState) {
			//当滚动状态改变的时候，调用该方法。该方法存在三个状态：静止、滚动和飞滚。属性中的SCROLL_STATE_TOUCH_SCROLL表示正在滑动。
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: lvIndext = view.getLastVisiblePosition();break;
			// If the last visible position grew since the touch began, the user scrolled down and
			// the filter bar is hidden; otherwise it is shown. For example, a start of 12 and an
			// idle value of 18 hides it.
			case OnScrollListener.SCROLL_STATE_IDLE: 
				int scrolled = view.getLastVisiblePosition();
				if(scrolled > lvIndext) {
					filterTabView.startAnimation(closeViewAnimate);
				} else {
					filterTabView.startAnimation(showViewAnimate);
				}
				// The go-to-top button depends on the final resting position, so it is checked
				// only at idle.
				changeShowTopView();
				break;
			default: break;
			}
		}
	}
	
	private void initFilterListener() {
		viewLeft.setOnSelectListener(new TypeFilterView.OnItemSelectListener() {
			
			@Override
			public void getValue(VType type) {
				filterTypeId = type.getTypeId();
				// The filter field is updated before filterTg, whose thread reads it when it runs.
				// onRefresh then closes the popup and relabels the tab.
				filterTg();
		        onRefresh(viewLeft, type.getTypeName());
			}
		});
		
		viewMiddle.setOnSelectListener(new CityFilterView.OnSelectListener() {
			public void getValue(String position, String showText) {
				filterCityId = position;
				filterTg();
				onRefresh(viewMiddle, showText);
			}
		});

		viewRight.setOnSelectListener(new RightFilterView.OnSelectListener() {
			@Override
			public void getValue(String showText, String position) {
				filterOrderType = position;
				filterTg();
				onRefresh(viewRight, showText);
			}
		});
	}

	/**
	 * Collapses the open popup, then sets the tab's title only when a matching tab exists and its
	 * label actually differs.
	 */
	private void onRefresh(View view, String showText) {
		filterTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !filterTabView.getTitle(position).equals(showText)) {
			filterTabView.setTitle(showText, position);
		}
	}

	/**
	 * Matches by identity against the registered popup views and returns -1 for a view that is not
	 * one of them.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < filterViewArray.size(); i++) {
			if (filterViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onBackPressed() {
		// The activity finishes only when onPressBack returns false, so a first back press can
		// close an open filter popup instead.
		if (!filterTabView.onPressBack()) {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		filterTabView.onPressBack();
		baiduLocationClient.stop();
		baiduLocationClient.unRegisterLocationListener(baiduLocationListener);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		baiduLocationClient.stop();
		filterTabView.onPressBack();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		filterTabView.onPressBack();
	}
	
	private void filterTg() {
		// Resets paging for a fresh result set. Incrementing filterGeneration makes any load-more
		// reply still in flight be discarded when it arrives.
		nextPage = 1;
		isLoading = false;
		isHasMore = true;
		filterGeneration++;
		// Drops the load-more footer in case a load was in flight when the filter changed.
		tgAllListView.removeFooterView(loadMoreFooter);
		showLoadingDialog();
		new Thread() {		//新开一个线程，防止堵塞  
            public void run() {  
            	Message message = new Message();
                try {
	                ArrayList<TgCell> tgList = ApiService.getTgList(app, 
	                		app.getLastLongitude()+"", app.getLastLatitude()+"",
	                		filterNatype, filterTypeId, filterCityId, filterOrderType, 
	                		filterSearchKey, nextPage);
					message.arg1 = 1;
					message.obj = tgList;
                } catch (Exception e) {  
                    e.printStackTrace();
                    message.arg1 = 0;
                } finally {
                	filterHandler.sendMessage(message);
				}
            }  
        }.start();
		
	}
	
	/**
	 * type 1 makes the filter bar visible when the animation ends, and any other value hides it.
	 * setFillAfter in initView keeps the end frame until then.
	 */
	private class FilterAnimationListener implements AnimationListener {
		private int type;
		
		public FilterAnimationListener(int type) {
			this.type = type;
		}
		
		@Override
		public void onAnimationEnd(Animation arg0) {
			if(type==1) {
				filterTabView.setVisibility(View.VISIBLE);
			} else {
				filterTabView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
			
		}

		@Override
		public void onAnimationStart(Animation arg0) {
			
		}
		
	}
	
	private void changeShowTopView() {
		// The go-to-top button is shown only once the first visible row is at position 10 or
		// beyond.
		if(tgAllListView.getFirstVisiblePosition()<10) {
			gotoTopBut.setVisibility(View.GONE);
		} else {
			gotoTopBut.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void navBack(View view) {		
		onBackPressed();
	}

}
