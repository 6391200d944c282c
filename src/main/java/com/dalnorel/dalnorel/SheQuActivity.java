/*
 * Shows a paged list of community posts. Worker threads call ApiService and post each reply as a
 * Message to one Handler, which updates dongTaiArrayList, the adapter and the list footers on the
 * main thread. The fields nextPage, isLoading, isHasMore and isShowNoMoreFooter are shared by all
 * paths. The first load, pull-to-refresh and error retry replace the list, while scrolling to the
 * bottom appends the next page. Each row's like, comment and share taps call methods of the
 * activity, and like and share store the tapped views or post in fields that the handler and the
 * share dialog read later.
 */
package com.dalnorel.dalnorel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorel.adapter.ImageAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.app.SystemConfig;
import com.dalnorel.model.SheQuModel;
import com.dalnorel.net.ApiService;
import com.dalnorel.ui.MyGridView;
import com.dalnorel.ui.NLPullRefreshView;
import com.dalnorel.util.BitmapUtil;
import com.dalnorel.util.NormalUtil;
import com.dalnorel.util.StringUtil;
import com.dalnorel.util.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.List;

//社区动态
public class SheQuActivity extends SmallLoadingActivity implements 
																	NLPullRefreshView.RefreshListener {

	/**
	 * Rows come from friendsCirclesAdapter, and the handler and scroll listener add and remove
	 * loadMoreFooter and noMoreFooter on this list.
	 */
	private ListView dongTaitivityListView;
	private FriendsCirclesAdapter friendsCirclesAdapter;
	
	private NLPullRefreshView refreshView;
	private View loadErrorView;
	private View loadErrorClickView;
	private View loadErrorLoadingView;
	
	private View loadMoreFooter;
	private Handler handler;
	/**
	 * Each reply's size is compared with this. A reply shorter than 20 is taken to mean the server
	 * has no further page.
	 */
	private int pageSize = 20;
	private boolean isLoading = false;
	private boolean isHasMore = true;   // 默认有更多
	private AppContext app;
	/**
	 * Records whether noMoreFooter is attached, so it is neither added twice nor removed when
	 * absent.
	 */
	private boolean isShowNoMoreFooter = false;
	private View noMoreFooter;
	private ArrayList<SheQuModel> dongTaiArrayList;	
	/**
	 * Page number read by the next fetch. Refresh and retry reset it to 1, and only a full page
	 * increments it, so after a short page it still points at the same page.
	 */
	private int nextPage = 1;
	
	/**
	 * Pixel edge of each thumbnail in a three-column grid; it is computed in initView and passed
	 * to every ImageAdapter.
	 */
	private int imageSize = 0;   // 图片大小
	private Dialog shareDialog;
	
	/**
	 * Values for message.what that tell the handler which request a reply belongs to; they only
	 * need to differ from one another.
	 */
	private final int initData = 291;
	private final int refreshData = 292;
	private final int loadMoreTag = 34;
	private final int errorData = 293;
	private final int dianzanOper = 342;
	
	/**
	 * The share dialog reads the post stored here, and the handler reads the like views. A second
	 * like tap before the first reply arrives replaces the views, so that reply updates the newer
	 * row.
	 */
	private SheQuModel globalSheQuModel = null;
	private ImageView globalDianZanImage = null;
	private TextView globalDianZanCount = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initView creates the views that initListener uses, and initHandler
		// must run before loadData, whose thread posts to the handler.
		super.onCreate(savedInstanceState);
		app = (AppContext)getApplication();
		setContentView(R.layout.act_friend_circle);
		
		initView();
		initListener();
		initHandler();
		loadData();
	}
	
	
	/**
	 * Finds the views, sizes the image grid, attaches the adapter and the scroll listener, and
	 * wires the pull-to-refresh and error views.
	 */
	private void initView(){
		
		dongTaitivityListView = (ListView)super.findViewById(R.id.content_view);
		((TextView)super.findViewById(R.id.nav_name)).setText("社区动态");
		
		getScreenData();
		// getScreenData must run first, because it stores the width read here. The grid gets the
		// screen width minus a 90dp margin and two 3dp gaps, split three ways. For example, a
		// 1080px screen where the dip values convert to 270px and 9px gives (1080 - 270 - 18) / 3
		// = 264px.
		imageSize = (SystemConfig.getWidth() - NormalUtil.dip2px(this, 90) -NormalUtil.dip2px(this, 3)*2)/3;
		dongTaiArrayList = new ArrayList<SheQuModel>();
		friendsCirclesAdapter = new FriendsCirclesAdapter(this, dongTaiArrayList);
		dongTaitivityListView.setAdapter(friendsCirclesAdapter);
		
		loadMoreFooter = View.inflate(this, R.layout.load_more_footer, null);
		// The footer is added before setAdapter and removed right after. This makes the ListView
		// wrap the adapter in one that accepts footers, which older Android versions need before
		// the later addFooterView calls can work.
		dongTaitivityListView.addFooterView(loadMoreFooter);
		dongTaitivityListView.setAdapter(friendsCirclesAdapter);
		dongTaitivityListView.removeFooterView(loadMoreFooter);
		dongTaitivityListView.setOnScrollListener(new MyOnScrollListener());
		
		// Inflated once here and attached only when a reply shorter than pageSize arrives.
		noMoreFooter = View.inflate(this, R.layout.no_more_footer, null);
		
		refreshView = (NLPullRefreshView)super.findViewById(R.id.vhd_refresh_view);
		refreshView.setRefreshListener(this);
		
		loadErrorView = this.findViewById(R.id.vhd_load_error_view);
		loadErrorClickView = this.findViewById(R.id.load_error_click_view);
		loadErrorLoadingView = this.findViewById(R.id.load_error_loading_view);
	}
	
	  /**
	   * Reads the display size and status bar height into SystemConfig, where other code such as
	   * the imageSize calculation reads them.
	   */
	  public void getScreenData() {
	    	// 获取屏幕尺寸并保存
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			int screenHeigh = dm.heightPixels;
			int screenTop = SystemConfig.getStatusHeight(this);
			SystemConfig.setHight(screenHeigh);
			SystemConfig.setWidth(screenWidth);
			SystemConfig.setTop(screenTop);
	}
	  
	/**
	 * The Handler is created on the main thread, so every reply posted by a worker thread is
	 * applied there. In each data branch, arg1 == 1 carries an ArrayList in obj, and any other
	 * value shows a toast and the error view.
	 */
	private void initHandler(){
		handler = new Handler(){
			public void handleMessage(Message msg) {
				// First load: closes the loading dialog and replaces the list with page 1.
				if(msg.what == initData){
					closeLoadingDialog();
					if(msg.arg1 == 1){
						ArrayList<SheQuModel> temp = (ArrayList<SheQuModel>)msg.obj;
						dongTaiArrayList.clear();
						dongTaiArrayList.addAll(temp);
						friendsCirclesAdapter.notifyDataSetChanged();
						successView();
						
						// With pageSize 20, a 12-item reply sets isHasMore to false and shows
						// noMoreFooter. A 20-item reply moves nextPage from 1 to 2 and detaches
						// noMoreFooter if it was shown.
						if(temp.size() < pageSize){
							isHasMore = false;
							// The footer count must be 0 so that noMoreFooter is never stacked
							// under a loadMoreFooter that is still attached.
							if(!isShowNoMoreFooter && dongTaitivityListView.getFooterViewsCount() == 0){
								dongTaitivityListView.addFooterView(noMoreFooter);
								isShowNoMoreFooter = true;
							}
						}else{
							nextPage ++;
							if(isShowNoMoreFooter && dongTaitivityListView.getFooterViewsCount() > 0){
								dongTaitivityListView.removeFooterView(noMoreFooter);
								isShowNoMoreFooter = false;
							}
						}
						
					}else{
						UIHelper.showToast(SheQuActivity.this, "服务器连接失败.");
						errorView();
					}
				}else if(msg.what == loadMoreTag){
					closeLoadingDialog();
					isLoading = false;
					dongTaitivityListView.removeFooterView(loadMoreFooter);
					if(msg.arg1 == 1){
						ArrayList<SheQuModel> temp = (ArrayList<SheQuModel>)msg.obj;
						dongTaiArrayList.addAll(temp);
						friendsCirclesAdapter.notifyDataSetChanged();
						successView();
						
						if(temp.size() < pageSize){
							isHasMore = false;
							if(!isShowNoMoreFooter && dongTaitivityListView.getFooterViewsCount() == 0){
								dongTaitivityListView.addFooterView(noMoreFooter);
								isShowNoMoreFooter = true;
							}
						}else{
							nextPage ++;
							if(isShowNoMoreFooter && dongTaitivityListView.getFooterViewsCount() > 0){
								dongTaitivityListView.removeFooterView(noMoreFooter);
								isShowNoMoreFooter = false;
							}
						}
						
					}else{
						UIHelper.showToast(SheQuActivity.this, "服务器连接失败.");
						errorView();
					}
				}else if(msg.what == refreshData){
					refreshView.finishRefresh();
					if(msg.arg1 == 1){
						ArrayList<SheQuModel> temp = (ArrayList<SheQuModel>)msg.obj;
						dongTaiArrayList.clear();
						dongTaiArrayList.addAll(temp);
						friendsCirclesAdapter.notifyDataSetChanged();
						if(temp.size() < pageSize){
							isHasMore = false;
							if(!isShowNoMoreFooter && dongTaitivityListView.getFooterViewsCount() == 0){
								dongTaitivityListView.addFooterView(noMoreFooter);
								isShowNoMoreFooter = true;
							}
						}else{
							nextPage ++;
							isHasMore = true;
							isLoading = false;
							if(isShowNoMoreFooter && dongTaitivityListView.getFooterViewsCount() > 0){
								dongTaitivityListView.removeFooterView(noMoreFooter);
								isShowNoMoreFooter = false;
							}
						}
						successView();
					}else{
						UIHelper.showToast(SheQuActivity.this, "服务器连接失败.");
						errorView();
					}
				}else if(msg.what == errorData){
					loadErrorLoadingView.setVisibility(View.GONE);
					if(msg.arg1 == 1){
						ArrayList<SheQuModel> temp = (ArrayList<SheQuModel>)msg.obj;
						dongTaiArrayList.clear();
						dongTaiArrayList.addAll(temp);
						friendsCirclesAdapter.notifyDataSetChanged();
						if(temp.size() < pageSize){
							isHasMore = false;
							if(!isShowNoMoreFooter && dongTaitivityListView.getFooterViewsCount() == 0){
								dongTaitivityListView.addFooterView(noMoreFooter);
								isShowNoMoreFooter = true;
							}
						}else{
							nextPage ++;
							isHasMore = true;
							isLoading = false;
							if(isShowNoMoreFooter && dongTaitivityListView.getFooterViewsCount() > 0){
								dongTaitivityListView.removeFooterView(noMoreFooter);
								isShowNoMoreFooter = false;
							}
						}
						successView();
					}else{
						UIHelper.showToast(SheQuActivity.this, "服务器连接失败.");
						errorView();
					}
				}else if(msg.what == dianzanOper){
					
					if(msg.arg1 == 1){
						globalDianZanImage.setImageResource(R.drawable.shequ_dianzan_yes);
						int count = Integer.parseInt(globalDianZanCount.getText().toString());
						count ++;
						globalDianZanCount.setText(""+count);
					}else if(msg.arg1 == 2){
						UIHelper.showToast(SheQuActivity.this, "您已点过赞");
					}
				}
			}
		};
	}
	
	
	/**
	 * Shows the loading dialog and fetches nextPage, which is 1 at startup, on a worker thread.
	 * The finally block posts a message even after an exception, with arg1 0, so the dialog is
	 * always closed by the handler.
	 */
	private void loadData(){
		showLoadingDialog();
		new Thread(){
			public void run() {
				Message message = new Message();
				message.what = initData;
					try {
						ArrayList<SheQuModel> temp = ApiService.getSheQuList((AppContext)getApplication(), nextPage);
						message.obj = temp;
						message.arg1 = 1;
					} catch (Exception e) {
						e.printStackTrace();
						message.arg1 = 0;
					}finally{
						handler.sendMessage(message);
					}
			
			};
		}.start();
	}
	
	
	private void initListener(){
		// The retry tap swaps the retry button for a spinner and fetches page 1 again, and the
		// reply is handled under errorData.
		loadErrorClickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadErrorClickView.setVisibility(View.GONE);
				loadErrorLoadingView.setVisibility(View.VISIBLE);
				// Set before the thread starts, so the fetch reads page 1.
				nextPage = 1;
				// 重新加载数据
				new Thread(){
					public void run() {
						Message message = new Message();
						message.what = errorData;
							try {
								ArrayList<SheQuModel> temp = ApiService.getSheQuList((AppContext)getApplication(), nextPage);
								message.obj = temp;
								message.arg1 = 1;
							} catch (Exception e) {
								e.printStackTrace();
								message.arg1 = 0;
							}finally{
								handler.sendMessage(message);
							}
					
					};
				}.start();
				
				
			}
		});
		
		dongTaitivityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int posi,
					long arg3) {
					// Footer rows have positions past the last post, so taps on them are ignored.
					if(posi >= dongTaiArrayList.size()){
						return;
					}
					SheQuModel sq = dongTaiArrayList.get(posi);
					goSheQuInfo(sq.getNewsId());
			}
		});
	}
	
	

	
	/**
	 * Runs when the list is pulled down. It resets to page 1 on the worker thread just before
	 * fetching, and the handler replaces the whole list with the result.
	 */
	@Override
	public void onRefresh(NLPullRefreshView view) {
		// 下拉刷新
		new Thread(){
			public void run() {
				Message message = new Message();
				message.what = refreshData;
				nextPage = 1;
					try {
						ArrayList<SheQuModel> temp = ApiService.getSheQuList((AppContext)getApplication(), nextPage);
						message.obj = temp;
						message.arg1 = 1;
					} catch (Exception e) {
						e.printStackTrace();
						message.arg1 = 0;
					}finally{
						handler.sendMessage(message);
					}
			
			};
		}.start();
	}
	
	/**
	 * Starts a load-more request when the last row scrolls into view.
	 */
	private final class MyOnScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// When every row already fits on screen there is nothing below to reach, so no load is
			// started.
			if(visibleItemCount == totalItemCount){
				return;
			}
			// isLoading is set before the fetch starts and cleared only when its reply arrives, so
			// one bottom-reach starts one request. Once isHasMore is false, isLoading stays true
			// and this branch does not fire again until a refresh returns a full page.
			if(totalItemCount==firstVisibleItem + visibleItemCount && !isLoading){
				isLoading = true;
				// 设置正在加载更多中
				if(isHasMore){
					// loadMoreFooter is added only when no footer is attached, so it never sits
					// next to noMoreFooter.
					if(dongTaitivityListView.getFooterViewsCount() == 0){
						dongTaitivityListView.addFooterView(loadMoreFooter);
					}
					// 开启线程从服务器获取更多数据
					new Thread(){
						public void run() {
							Message message = new Message();
							message.what = loadMoreTag;
							try {
								// nextPage is read when the thread runs. It holds the value the
								// handler left after the previous full page.
								ArrayList<SheQuModel> temp = ApiService.getSheQuList((AppContext)getApplication(), nextPage);
								message.obj = temp;
								message.arg1 = 1;
							} catch (Exception e) {
								e.printStackTrace();
								message.arg1 = 0;
							}finally{
								handler.sendMessage(message);
							}
					
					};
					}.start();
				}

			}
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}
	
	// 点赞操作
	private void dianZanOper(final String sheQuId, 
			final ImageView operView, final TextView dianzanCount){
		
		globalDianZanImage = null;
		globalDianZanCount = null;
		
		globalDianZanImage = operView;
		globalDianZanCount = dianzanCount;
		
		new Thread(){
			public void run() {
				Message message = new Message();
				message.what = dianzanOper;
					try {
						int res = ApiService.dianzanSheQu((AppContext)getApplication(), sheQuId);
						message.arg1 = res;
					} catch (Exception e) {
						e.printStackTrace();
						message.arg1 = 0;
					}finally{
						handler.sendMessage(message);
					}
			}
		}.start();
	}
	
	
	/**
	 * Stores the post so shareUrl2Circle can build the share from it, and reports the share to the
	 * server on a worker thread. The dialog opens at once without waiting for that call.
	 */
	private void shareOper(final SheQuModel model){
		
		globalSheQuModel = null;
		
		globalSheQuModel = model;
		
		new Thread(){
			public void run() {
				Message message = new Message();
				message.what = loadMoreTag;
					try {
						int res = ApiService.shareSheQu((AppContext)getApplication(), 
								globalSheQuModel.getNewsId());
						message.arg1 = res;
					} catch (Exception e) {
						e.printStackTrace();
						message.arg1 = 0;
					}
			}
		}.start();
		// 显示分享窗口
		showShareDialog();
	}
	
	
	/**
	 * Opens the detail screen for a post, passing its id under the "shequ_id" extra.
	 */
	private void goSheQuInfo(String sheQuId){
		Intent intent = new Intent(this, SheQuInfoActivity.class);
		intent.putExtra("shequ_id", sheQuId);
		startActivity(intent);
	}
	
	
	
	/**
	 * Hides every error-view part and shows the refreshable list.
	 */
	private void successView(){
		loadErrorView.setVisibility(View.GONE);
		loadErrorClickView.setVisibility(View.GONE);
		loadErrorLoadingView.setVisibility(View.GONE);
		refreshView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the list and shows the error view with its retry button. The spinner stays hidden
	 * until the button is tapped.
	 */
	private void errorView(){
		loadErrorView.setVisibility(View.VISIBLE);
		loadErrorClickView.setVisibility(View.VISIBLE);
		loadErrorLoadingView.setVisibility(View.GONE);
		refreshView.setVisibility(View.GONE);
	}
	
	/**
	 * The list held here is the same ArrayList as dongTaiArrayList, so the handler's clear and
	 * addAll calls followed by notifyDataSetChanged are what redraw the rows.
	 */
	public class FriendsCirclesAdapter extends BaseAdapter {

		private List<SheQuModel> list;
		private LayoutInflater mInflater;
		private boolean scrolling = false;
		private Context context;

		public FriendsCirclesAdapter(Context context, List<SheQuModel> collectInfos) {
			this.mInflater = LayoutInflater.from(context);
			list = collectInfos;
			this.context = context;
		}

		public int getCount() {
			return list == null ? 0 : list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView through its ViewHold tag to avoid repeated findViewById calls.
		 * Listeners and contents are set again on every call, so a recycled row acts on the post
		 * now at this position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHold viewHold;
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = mInflater.inflate(R.layout.friend_circle_item, null);

				viewHold.gvPic = (MyGridView) convertView.findViewById(R.id.gridview);

				ImageView userImageView = (ImageView) convertView.findViewById(R.id.im_pic);
				TextView userNameText = (TextView) convertView.findViewById(R.id.tv_name);
				TextView sqConetntText = (TextView) convertView.findViewById(R.id.tv_content);
				TextView sendTimeText = (TextView) convertView.findViewById(R.id.tv_time);
				
				ImageView comImage = (ImageView)convertView.findViewById(R.id.cell_com_image);
				TextView comName = (TextView)convertView.findViewById(R.id.cell_com_name);
				View extView = convertView.findViewById(R.id.ext_view);
				
				viewHold.extView = extView;
				viewHold.comImage = comImage;
				viewHold.comName = comName;
				viewHold.userImageView = userImageView;
				viewHold.userNameText = userNameText;
				viewHold.sqConetntText = sqConetntText;
				viewHold.sendTimeText = sendTimeText;
				
				TextView sheQuNum1 = (TextView)convertView.findViewById(R.id.shequ_number1);
				TextView sheQuNum2 = (TextView)convertView.findViewById(R.id.shequ_number2);
				TextView sheQuNum3 = (TextView)convertView.findViewById(R.id.shequ_number3);
				
				View shequOper1 = convertView.findViewById(R.id.shequ_oper1);
				View shequOper2 = convertView.findViewById(R.id.shequ_oper2);
				View shequOper3 = convertView.findViewById(R.id.shequ_oper3);
				
				viewHold.sheQuNum1 = sheQuNum1;
				viewHold.sheQuNum2 = sheQuNum2;
				viewHold.sheQuNum3 = sheQuNum3;
				
				viewHold.shequOper1 = shequOper1;
				viewHold.shequOper2 = shequOper2;
				viewHold.shequOper3 = shequOper3;
				
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			
			// A single image gets one column as wide as StringUtil.getThumbSize reports for it.
			// Two or more images get three full-width columns. An empty or null image list hides
			// the grid.
			if(list.get(position).getImageDatas() != null && list.get(position).getImageDatas().size() != 0){
				viewHold.gvPic.setVisibility(View.VISIBLE);
				if(list.get(position).getImageDatas().size() == 1){
					viewHold.gvPic.setNumColumns(1);
					viewHold.gvPic.getLayoutParams().width = StringUtil.getThumbSize("" + list.get(position).getImageDatas().get(0)).x;
				}else{
					viewHold.gvPic.setNumColumns(3);
					viewHold.gvPic.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				}
				// A new ImageAdapter is built on every bind with the shared imageSize and the
				// adapter's current scrolling flag.
				ImageAdapter adapter = new ImageAdapter(context, list.get(position).getImageDatas(),imageSize);
				adapter.setScrolling(isScrolling());
				viewHold.gvPic.setAdapter(adapter);
			}else{
				viewHold.gvPic.setVisibility(View.GONE);
			}
				
				final SheQuModel sq = list.get(position);
				final String targetId = sq.getTargetId();
				ImageLoader.getInstance().displayImage(sq
						.getUserImage(),viewHold.userImageView,
						((AppContext)this.context.getApplicationContext()).getOptions());
				
				viewHold.userNameText.setText(sq.getUserName());
				viewHold.sqConetntText.setText(sq.getNewsContent());
				viewHold.sendTimeText.setText(sq.getUpdateTime());
				
				// Target type 0 hides the attached block. Type 1 opens GoodsInfoActivity with
				// "goods_id", type 2 opens ComInfoActivity with "comId", and any other nonzero
				// type shows the block but ignores taps.
				if(sq.getTargetType() == 0){
					// 隐藏下面的附加显示
					viewHold.extView.setVisibility(View.GONE);
				}else{
					viewHold.extView.setVisibility(View.VISIBLE);
					// 显示下面的附加显示
					ImageLoader.getInstance().displayImage(sq
						.getTargetImage(),viewHold.comImage,
						((AppContext)this.context.getApplicationContext()).getOptions());
					
					viewHold.comName.setText(sq.getTargetName());
					// 添加点击事件
					viewHold.extView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if(sq.getTargetType() == 1){
								Intent intent = new Intent(SheQuActivity.this, GoodsInfoActivity.class);
								intent.putExtra("goods_id", targetId);
								startActivity(intent);
							}else if(sq.getTargetType() == 2){
								Intent intent = new Intent(SheQuActivity.this, ComInfoActivity.class);
								intent.putExtra("comId", targetId);
								startActivity(intent);
							}
						}
					});
				}
				
				// 点赞几，评论几，分享几
				viewHold.sheQuNum1.setText(sq.getDianZanUserCount());
				viewHold.sheQuNum2.setText(sq.getCommentCount());
				viewHold.sheQuNum3.setText(sq.getShareUserCount());
				
				final View oper1View = viewHold.shequOper1;
				// The heart icon lives inside the first action view. It and the like count are
				// passed to dianZanOper so the reply can update this row.
				final ImageView dianzanImage = (ImageView)(oper1View.findViewById(R.id.shequ_dianzan));
				final TextView dianzanCount = viewHold.sheQuNum1;
				viewHold.shequOper1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dianZanOper(sq.getNewsId(), dianzanImage,dianzanCount );	
					}
				});
				
				viewHold.shequOper2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The comment action opens the same detail screen as tapping the row.
						goSheQuInfo(sq.getNewsId());	
					}
				});
				
				viewHold.shequOper3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						shareOper(sq);	
					}
				});
			
			return convertView;
		}

		public boolean isScrolling() {
			return scrolling;
		}

		public void setScrolling(boolean scrolling) {
			this.scrolling = scrolling;
		}

		class ViewHold {
			MyGridView gvPic;
			ImageView userImageView;
			TextView userNameText;
			TextView sqConetntText;
			TextView sendTimeText;
			ImageView comImage;
			TextView comName;
			View extView;
			
			TextView sheQuNum1;
			TextView sheQuNum2;
			TextView sheQuNum3;
			
			View shequOper1;
			View shequOper2;
			View shequOper3;
		}
	}
	
	
	/**
	 * Builds the dialog only on first use and then reuses it, so the three button listeners are
	 * attached once. Later calls just show it again.
	 */
	public void showShareDialog(){
		if(this.shareDialog == null){
			shareDialog = new Dialog(this, R.style.custom_dialog);
			shareDialog.setCanceledOnTouchOutside(true);
			Window win=shareDialog.getWindow();					
			WindowManager.LayoutParams params=new WindowManager.LayoutParams();
			params.width=WindowManager.LayoutParams.MATCH_PARENT;
			params.height=WindowManager.LayoutParams.WRAP_CONTENT;
			params.x=120;
			params.y=100;
			win.setAttributes(params);
			shareDialog.setContentView(R.layout.share_custom_dialog);
			
			
			shareDialog.findViewById(R.id.login_by_weixin).setOnClickListener(new ShareOnClickListener());
			shareDialog.findViewById(R.id.login_by_pengyouquan).setOnClickListener(new ShareOnClickListener());
			shareDialog.findViewById(R.id.share_cancel_but).setOnClickListener(new ShareOnClickListener());
		}
		shareDialog.show();
	}

	
	/**
	 * The weixin button shares to a chat (session scene) and the pengyouquan button shares to the
	 * timeline, and both then close the dialog.
	 */
	class ShareOnClickListener implements View.OnClickListener{
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.share_cancel_but:
					dismissShareDialog();
					break;
				case R.id.dialog_layout:
					dismissShareDialog();
					break;
				case R.id.login_by_weixin:
					shareUrl2Circle(true);
					dismissShareDialog();
					break;
				case R.id.login_by_pengyouquan:
					shareUrl2Circle(false);
					dismissShareDialog();
					break;
				default:
					break;
			}
		}
	}
	
	
    /**
     * Gives the request a unique transaction id: the type followed by the current milliseconds, or
     * just the milliseconds when type is null.
     */
    private String buildTransaction(final String type) { 
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis(); 
    } 

	/**
	 * Builds a WeChat web-page message for the stored post and sends it through the app's WeChat
	 * API object. The flag picks the chat scene when true and the timeline when false.
	 */
	private void  shareUrl2Circle(boolean isWXSceneSession){
		// 判断是否初始化成功
		if(globalSheQuModel == null){
			Toast.makeText(this, "分享组件初始化失败", Toast.LENGTH_SHORT).show();
		}else{
		    WXWebpageObject webpage = new WXWebpageObject();
		    webpage.webpageUrl = "http://www.sample-shop.example/mobile/sq_news.php?id="+ globalSheQuModel.getNewsId();
		    // When a logged-in user has a WeChat id, it is added to the shared link as
		    // share_wx_id.
		    if(app.isUserLogin() && app.getLoginUser().getWxId()!= null){
		    	webpage.webpageUrl += "&share_wx_id=" + app.getLoginUser().getWxId();
		    }
		    
		    WXMediaMessage msg = new WXMediaMessage(webpage);
		    msg.title = globalSheQuModel.getNewsTitle();
		    msg.description = globalSheQuModel.getNewsContent();
		    
		    // Uses the poster's avatar as the thumbnail, or a bundled logo drawable when that
		    // cannot be loaded.
		    Bitmap thumb = BitmapUtil.getBitmapThumb(globalSheQuModel.getUserImage());
		    if(thumb==null){
		    	thumb = BitmapFactory.decodeResource(getResources(), R.drawable.aiweigo_bus_logo);
		    }
		    msg.setThumbImage(thumb);
		    // 回收图片
		    thumb.recycle();

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			if(isWXSceneSession){
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}else{
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
			
		    
			app.getiWxApi().sendReq(req);
		}
	}
	
	
	/**
	 * Checks both that the dialog exists and that it is showing, so the share buttons can call
	 * this whether or not the dialog was ever opened.
	 */
	public void dismissShareDialog(){
		if(shareDialog!=null && shareDialog.isShowing()){
			shareDialog.dismiss();
		}
	}
	
}
