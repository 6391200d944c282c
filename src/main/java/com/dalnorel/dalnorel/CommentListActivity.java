/*
 * Shows all comments for one shop or one group-buy item, picked by the "type" intent extra, in a
 * paged ListView. onCreate wires the views, reads the target from the intent, builds the
 * main-thread Handler and then starts the first load. Background threads call
 * ApiService.getCommentList with the shared nextPage counter and post the result back as a Message
 * whose what marks it as an initial load or a load-more. The Handler merges each page into
 * commentList, advances nextPage and swaps the loading and no-more footers, while the scroll
 * listener requests the next page once the last row comes into view.
 */
package com.dalnorel.dalnorel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.Comment;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 所有评论 （商家 、团购）
 * 
 */
public class CommentListActivity extends SmallLoadingActivity {
	/** APP上下文 */
	private AppContext app;
	
	/** 加载初始数据 **/
	private final int initData = 0x123;
	/** 加载刷新数据 **/
	private final int refData = 0x125;
	/** 加载更多数据 **/
	private final int loadMoreData = 0x127;
	
	/** 是否正在加载数据 */
	private boolean isLoading = false;
	/** 是否还有下一页 */
	private boolean isHasMore = true;
	/** 是否已经显示了没有更多的提示 */
	private boolean isShowNoMoreFooter = false;
	/** 下一页的页码 */
	private int nextPage = 1;
	
	/** 评论数据 的显示列表 **/
	private ListView commentListView;
	/** 评论数据 的适配器 **/
	private CommentAdapter commentAdapter;
	/** 评论数据 的源数据 List 集合 **/
	private ArrayList<Comment> commentList;
	
	/** 导航栏名称 标签 对象 **/
	private TextView headerNameText;
	/** 显示 正在加载更多 的View **/
	private View loadMoreFooter;
	/** 显示 没有更多数据 的View **/
	private View noMoreFooter;
	
	/** 评论类型  0：未知，1：商家评论， 2：会员团购点评 */
	private int commentType;
	/** 评论对象标识符 */
	private String targetId;
	/** 目标对象名称 */
	private String targetName;
	
	/** 主线程 Handler 用于更新UI数据 **/
	private Handler handler;
	
	/**
	 * 当Activity被创建时
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, which writes into headerNameText, and initHandler
		// must run before loadInitData because the loading thread posts to handler.
		super.setContentView(R.layout.comment_all_list);
		/* 获取APP上下文对象 */
		app = (AppContext) getApplication();
		/* 初始化View 控件信息 */
		initView();
		/* 初始化数据 信息 */
		initData();
		/* 初始化Handler信息  处理实时UI数据更新 */
		initHandler();
		/* 加载初始数据 */
		loadInitData();
	}
	
	/**
	 * 初始化Activity所需要的传入参数
	 */
	private void initData(){
		/* 获取传入的 Intent 对象 */
		Intent intent = this.getIntent();
		/* 获取评论类型 */
		commentType = intent.getIntExtra("type", 0);
		/* 获取目标对象 名称 */
		targetName =  intent.getStringExtra("target_name");
		// Only types 1 and 2 set targetId and the header title; for any other value targetId stays
		// null and the header keeps its layout text, yet loading still proceeds.
		if(commentType == 1){
			/* 评论某个商家，获取商家ID */
			targetId = intent.getStringExtra("comId");
			headerNameText.setText("商家评论-" + targetName);
		}else if(commentType == 2){
			/* 评论某个团购商品 ，获取团购商品ID */
			targetId = intent.getStringExtra("tgId");
			headerNameText.setText("团购评论-" + targetName);
		}
		
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		headerNameText = (TextView) super.findViewById(R.id.tg_header_name);
		/* 评论列表 （单独商家的所有评论）*/
		commentListView = (ListView) super.findViewById(R.id.comment_all_list_view);
		// commentList backs the adapter; it is only changed on the main thread in the Handler,
		// each time followed by notifyDataSetChanged.
		commentList = new ArrayList<Comment>();
		commentAdapter = new CommentAdapter();
		/* 获取 加载更多 的布局View */
		loadMoreFooter = View.inflate(this, R.layout.load_more_footer , null);
		// Adding a footer before setAdapter makes the ListView wrap the adapter in its
		// header/footer-aware adapter; removing it right after keeps that wrapper, so
		// loadMoreFooter and noMoreFooter can be added and removed later as data arrives.
		commentListView.addFooterView(loadMoreFooter);
		commentListView.setAdapter(commentAdapter);
		commentListView.removeFooterView(loadMoreFooter);
		commentListView.setOnScrollListener(new MyOnScrollListener());
		/* 获取加载完毕所有的View */
		noMoreFooter = View.inflate(this, R.layout.no_more_footer, null);
	}
	
	/**
	 * 初始化Handler，进行实时UI数据更新
	 */
	private void initHandler(){
		handler = new Handler(){

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// Initial-load result, which also closes the dialog opened in loadInitData.
				if(msg.what == initData){//加载初始化数据
					CommentListActivity.super.closeLoadingDialog();
					int completeCode = msg.arg1;
					if(completeCode==1){
						/* 读取成功，更新Activity的UI数据 */
						ArrayList<Comment> cs = (ArrayList<Comment>) msg.obj;
						// Clearing first makes an initial load replace the list contents instead
						// of appending to them.
						commentList.clear();
						commentList.addAll(cs);
						commentAdapter.notifyDataSetChanged();
						/* 分析加入的数量，判断是否有更多数据 */
						if(cs.size() < 10){//没有更多数据
							isHasMore = false;
							if(!isShowNoMoreFooter){//还未显示结束的View
								commentListView.addFooterView(noMoreFooter);
								isShowNoMoreFooter = true;
							}
						}else{//有更多数据
							// nextPage advances only after a full page, so the next request asks
							// for the following page; when the total is an exact multiple of 10,
							// one extra request is needed before the end is detected.
							nextPage++;
							if(isShowNoMoreFooter){//已经显示了结束的View
								commentListView.removeFooterView(noMoreFooter);
								isShowNoMoreFooter = false;
							}
						}
					}else{//读取失败
						// On failure the list is left as it was and isHasMore is not touched.
						UIHelper.showToast(CommentListActivity.this, "服务器连接失败..");
					}
				}else if(msg.what == refData){//刷新数据
					
				}else if(msg.what == loadMoreData){//加载更多数据
					// Clearing isLoading lets the scroll listener start another page; it is
					// cleared whether the request succeeded or failed.
					isLoading = false;
					// Any attached footer counts toward this check; removeFooterView affects only
					// loadMoreFooter and does nothing if it is not attached.
					if(commentListView.getFooterViewsCount() > 0){
						/* 移除 正在加载更多 的提示标签 */
						commentListView.removeFooterView(loadMoreFooter);
					}
					int completeCode = msg.arg1;
					// On failure only the spinner goes away; nextPage is unchanged, so the next
					// scroll to the bottom asks for the same page again.
					if(completeCode==1){//读取到了数据
						/* 读取成功，更新Activity的UI数据 */
						ArrayList<Comment> cs = (ArrayList<Comment>) msg.obj;
						// Appends rather than replaces, so earlier pages stay in place.
						commentList.addAll(cs);
						commentAdapter.notifyDataSetChanged();
						/* 分析加入的数量，判断是否有更多数据 */
						if(cs.size() < 10){//没有更多数据
							isHasMore = false;
							if(!isShowNoMoreFooter){//还未显示结束的View
								commentListView.addFooterView(noMoreFooter);
								isShowNoMoreFooter = true;
							}
						}else{//有更多数据
							nextPage++;
							if(isShowNoMoreFooter){//已经显示了结束的View
								commentListView.removeFooterView(noMoreFooter);
								isShowNoMoreFooter = false;
							}
						}
					}
				}
			}
		};
	}
	
	/**
	 * 加载初始化数据
	 */
	private void loadInitData(){
		
		// The dialog is closed in the Handler's initData branch, which always runs because
		// loadData sends its message in a finally block.
		super.showLoadingDialog();
		loadData(initData);
		
	}
	
	/**
	 * 刷新数据，此时拉到了数据
	 */
	private void loadRefData(){
		loadData(refData);
	}
	
	/**
	 * 开启新线程，加载数据
	 * 
	 * @param type
	 *            需要加载的数据类型 ，初始化：initData 、刷新：refData 、加载更多：loadMoreData
	 */
	private void loadData(final int type) {
		// The worker thread only makes the network call; all list and view changes happen in the
		// Handler on the main thread.
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				// message.what mirrors type so the Handler can pick the matching branch.
				if (type == initData) {// 加载初始化数据
					message.what = initData;
				} else if (type == refData) {// 刷新数据
					message.what = refData;
				} else if (type == loadMoreData) {// 加载更多数据
					message.what = loadMoreData;
				}
				try {
					// targetId, commentType and nextPage are read from the activity when the
					// thread runs; nextPage changes only in the Handler after a result arrives.
					ArrayList<Comment> commentList = ApiService.getCommentList(app, targetId, commentType, nextPage);
					/* 数据读取成功 */
					message.arg1 = 1;
					message.obj = commentList;
					
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				}finally{
					// Posted on both outcomes: arg1 is 1 with the list in obj, or 0 with no obj.
					CommentListActivity.this.handler.sendMessage(message);
				}
			}
		}.start();
	}
	
	/**
	 * 导航栏 返回按钮
	 */
	@Override
	public void navBack(View view) {
		super.onBackPressed();
	}
	
	// ==========================================ListView数据适配器================================
	

	private class CommentAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// The row count comes straight from commentList, so that list may change only on the
			// main thread, followed by notifyDataSetChanged.
			return CommentListActivity.this.commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return CommentListActivity.this.commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {
			ViewHolder holder = null;
			// A recycled row keeps its ViewHolder as its tag, so findViewById runs only when a new
			// row is inflated.
			if(contentView == null){
				contentView = View.inflate(CommentListActivity.this, R.layout.user_comment_cell, null);
				holder = new ViewHolder();
				holder.userImageView = (ImageView) contentView.findViewById(R.id.comment_user_icon);
				holder.userNameText = (TextView) contentView.findViewById(R.id.comment_user_name);
				holder.puttimeText = (TextView) contentView.findViewById(R.id.comment_user_time);
				holder.contentText = (TextView) contentView.findViewById(R.id.comment_content);
				contentView.setTag(holder);
			}else{
				holder = (ViewHolder) contentView.getTag();
			}
			Comment cm = CommentListActivity.this.commentList.get(position);
			holder.userNameText.setText(cm.getCommentUser());
			holder.contentText.setText(cm.getCommentContent());
			holder.puttimeText.setText(cm.getCommentTime());
			String imagePath = cm.getUserImagePath();
			// The avatar loads asynchronously through the shared ImageLoader instance with the
			// app's display options; a recycled ImageView is given the new URL on every bind.
			ImageLoader.getInstance().displayImage(imagePath, holder.userImageView, app.getOptions2());
			return contentView;
		}
		
	}
	
	
	// ==========================================ListView 监听器==================================
	
	/**
	 * ListView滑动监听器
	 */
	private final class MyOnScrollListener implements AbsListView.OnScrollListener {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Fires when the last row is visible and the list does not fit on screen;
			// totalItemCount includes footers. With 10 items, firstVisibleItem 4 and
			// visibleItemCount 6, 4+6 = 10 starts a load; if all 10 fit, visible equals total and
			// nothing happens.
			if((visibleItemCount != totalItemCount) && ((totalItemCount == (firstVisibleItem+visibleItemCount))) && !isLoading){//滑到最底部了，并且列表项显示多项
				// isLoading is set before the isHasMore check, so once the last page has arrived
				// it stays true and later scrolls to the bottom start nothing.
				isLoading = true;
				if(isHasMore){
					/* 显示 正在加载更多 的提示 */
					commentListView.addFooterView(loadMoreFooter);
					// Makes the same request as loadData does, tagged loadMoreData, so the result
					// reaches the Handler's load-more branch.
					new Thread(){
						@Override
						public void run() {
							Message message = new Message();
							message.what = loadMoreData;
							try {
								ArrayList<Comment> commentList = ApiService.getCommentList(app, targetId, commentType, nextPage);
								/* 数据读取成功 */
								message.arg1 = 1;
								message.obj = commentList;
								
							} catch (Exception e) {
								e.printStackTrace();
								message.arg1 = 0;
							}finally{
								CommentListActivity.this.handler.sendMessage(message);
							}
						}
					}.start();
				}
			}
		}

	}

	
	/**
	 * Caches a row's child views; getView stores it as the row's tag.
	 */
	public static class ViewHolder{
		/* 用户头像 */
		public ImageView userImageView;
		/* 用户名称 */
		public TextView userNameText;
		/* 评论时间 */
		public TextView puttimeText;
		/* 用户评论内容*/
		public TextView contentText;
		/* 好评文字 */
		public Button upButton;
		/* 差评文字 */
		public Button downButton;
	}
	
	
}
