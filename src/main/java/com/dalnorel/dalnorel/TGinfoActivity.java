/*
 * Loads one group-buy promotion on a worker thread and renders it on the main thread. loadData
 * shows a loading dialog and starts the thread, which posts a loadDataTag message with arg1 1 and
 * the TGModel on success, or 0 on any exception. handleMessage closes the dialog and either fills
 * the views through showTgInfo or shows the retry view. Each list section inflates one cell per
 * item into a LinearLayout that is cleared first, so a reload does not duplicate rows.
 */
package com.dalnorel.dalnorel;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnorel.adapter.GoodsInfoBannerAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.Comment;
import com.dalnorel.model.TGModel;
import com.dalnorel.model.TcInfo;
import com.dalnorel.model.TgInfoComCell;
import com.dalnorel.net.ApiService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 团购详情：标题、图片、价格、套餐、商家和评价。
 * The promotion id comes in the "tgId" extra and is loaded with ApiService.getTgInfo. The price
 * shown at the top is the first package's, since a promotion has no price of its own.
 */
public class TGinfoActivity extends SmallLoadingActivity {
	/**
	 * The what code of the load-result message; for any other code, the handler only closes the
	 * loading dialog.
	 */
	private static final int loadDataTag = 1;

	private AppContext app;
	private String tgId;
	private TGModel tgObj;
	private Handler handler;

	private View mainView;//详情内容
	private View loadErrorView;//加载失败
	private ViewPager imageViewPager;
	/**
	 * Shared with imageAdapter, so showTgInfo refills this same list rather than replacing it.
	 */
	private ArrayList<String> imageList;
	private GoodsInfoBannerAdapter imageAdapter;
	private TextView titleText;
	private TextView descText;
	private TextView nowPriceText;
	private TextView oldPriceText;
	private LinearLayout tcLayout;//套餐列表
	private LinearLayout comLayout;//商家列表
	private LinearLayout commentLayout;//评价列表
	private TextView noCommentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.tg_info);
		app = (AppContext) getApplication();
		tgId = getIntent().getStringExtra("tgId");
		initView();
		initHandler();
		loadData();
	}

	private void initView() {
		mainView = super.findViewById(R.id.tg_info_scroll_view);
		loadErrorView = super.findViewById(R.id.tg_info_load_error_view);
		imageViewPager = (ViewPager) super.findViewById(R.id.tg_image_viewpager);
		titleText = (TextView) super.findViewById(R.id.tg_title);
		descText = (TextView) super.findViewById(R.id.tg_desc);
		nowPriceText = (TextView) super.findViewById(R.id.tg_now_price);
		oldPriceText = (TextView) super.findViewById(R.id.tg_old_price);
		// setFlags replaces the paint flags, so anti-aliasing has to be included along with
		// strike-through.
		oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		tcLayout = (LinearLayout) super.findViewById(R.id.tg_info_tc_main);
		comLayout = (LinearLayout) super.findViewById(R.id.tg_info_com_info_main);
		commentLayout = (LinearLayout) super.findViewById(R.id.tg_info_comment);
		noCommentText = (TextView) super.findViewById(R.id.tg_info_no_comment);

		imageList = new ArrayList<String>();
		imageAdapter = new GoodsInfoBannerAdapter(this, imageList);
		imageViewPager.setAdapter(imageAdapter);

		// Both views stay hidden until the first result arrives.
		mainView.setVisibility(View.GONE);
		loadErrorView.setVisibility(View.GONE);
		// 加载失败时点击重新加载
		loadErrorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the error view first removes the retry target until the new result shows
				// it again.
				loadErrorView.setVisibility(View.GONE);
				loadData();
			}
		});
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs for every message, so the dialog opened by loadData is closed on success
				// and failure alike.
				closeLoadingDialog();
				if (msg.what == loadDataTag) {
					if (msg.arg1 == 1) {
						tgObj = (TGModel) msg.obj;
						showTgInfo();
						mainView.setVisibility(View.VISIBLE);
						loadErrorView.setVisibility(View.GONE);
					} else {
						mainView.setVisibility(View.GONE);
						loadErrorView.setVisibility(View.VISIBLE);
						showToast("服务器连接失败.请重试");
					}
				}
			}
		};
	}

	private void loadData() {
		showLoadingDialog();
		new Thread() {
			public void run() {
				// The message is handled on the thread that created the handler, the main thread
				// in onCreate, where views may be touched.
				Message message = new Message();
				message.what = loadDataTag;
				// Any exception from getTgInfo is caught and reported as arg1 0. Sending in
				// finally gives one message per load, so the loading dialog is closed.
				try {
					message.obj = ApiService.getTgInfo(app, tgId);
					message.arg1 = 1;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				} finally {
					handler.sendMessage(message);
				}
			};
		}.start();
	}

	private void showTgInfo() {
		titleText.setText(tgObj.getTgTitle());
		descText.setText(tgObj.getTgDesc());

		// Cleared before refilling so that a reload replaces the old images; kept entries are
		// trimmed.
		imageList.clear();
		if (tgObj.getTgImageList() != null) {
			for (String url : tgObj.getTgImageList()) {
				// "jhsfiles" is split on commas, so an empty field gives an empty entry.
				if (url.trim().length() > 0) {
					imageList.add(url.trim());
				}
			}
		}
		// The banner adapter returns POSITION_NONE, so this rebuilds every page from the new list.
		imageAdapter.notifyDataSetChanged();
		// With no images, the pager is hidden rather than left as an empty area.
		imageViewPager.setVisibility(imageList.size() > 0 ? View.VISIBLE : View.GONE);

		ArrayList<TcInfo> tcList = tgObj.getTcArrayList();
		// Example: if the first package has a now price of 88 and an old price of 120, the top
		// shows 88元 and a struck-through 120元. Later packages do not affect it, and with no
		// packages both prices are blank.
		if (tcList != null && tcList.size() > 0) {
			nowPriceText.setText(tcList.get(0).getTcNowPrice() + "元");
			oldPriceText.setText(tcList.get(0).getTcOldPrice() + "元");
		} else {
			nowPriceText.setText("");
			oldPriceText.setText("");
		}
		showTcList(tcList);
		showComList(tgObj.getComArrayList());
		showCommentList(tgObj.getCommentArrayList());
	}

	//套餐
	private void showTcList(ArrayList<TcInfo> tcList) {
		// removeAllViews comes first so reloads do not stack rows; a null list leaves the section
		// empty.
		tcLayout.removeAllViews();
		if (tcList == null) {
			return;
		}
		for (TcInfo tc : tcList) {
			View view = View.inflate(this, R.layout.tg_info_tc_cell, null);
			((TextView) view.findViewById(R.id.tc_name)).setText(tc.getTcName());
			((TextView) view.findViewById(R.id.tc_price)).setText(tc.getTcNowPrice() + "元");
			TextView tcOldPrice = (TextView) view.findViewById(R.id.tc_old_price);
			tcOldPrice.setText(tc.getTcOldPrice() + "元");
			// Each cell's old price needs its own strike-through, because every cell is a newly
			// inflated view.
			tcOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			((TextView) view.findViewById(R.id.tc_info)).setText(tc.getTcInfo());
			tcLayout.addView(view);
		}
	}

	//商家
	private void showComList(ArrayList<TgInfoComCell> comList) {
		comLayout.removeAllViews();
		if (comList == null) {
			return;
		}
		// Declared final so the click listeners can capture this cell's data; each cell gets its
		// own listeners.
		for (final TgInfoComCell tgCom : comList) {
			View view = View.inflate(this, R.layout.tg_com_cell, null);
			((TextView) view.findViewById(R.id.com_cell_name)).setText(tgCom.getComName());
			((TextView) view.findViewById(R.id.com_cell_address)).setText(tgCom.getComAddress());
			// Phones are joined with line breaks and no trailing break; for example, [a, b] gives
			// "a\nb" on two lines.
			StringBuffer showPhone = new StringBuffer();
			ArrayList<String> phoneList = tgCom.getPhoneList();
			for (int i = 0; i < phoneList.size(); i++) {
				if (i > 0) {
					showPhone.append("\n");
				}
				showPhone.append(phoneList.get(i));
			}
			((TextView) view.findViewById(R.id.com_cell_phone)).setText(showPhone.toString());
			Button addressButton = (Button) view.findViewById(R.id.com_cell_address_button);
			Button comButton = (Button) view.findViewById(R.id.com_cell_com_button);
			// 查看地图
			addressButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the shop's id, name, coordinates and address to the map screen as
					// extras.
					Intent intent = new Intent(TGinfoActivity.this, ShowComMapActivity.class);
					intent.putExtra("comId", tgCom.getComId());
					intent.putExtra("comName", tgCom.getComName());
					intent.putExtra("comJingdu", tgCom.getJingdu());
					intent.putExtra("comWeidu", tgCom.getWeidu());
					intent.putExtra("comAddress", tgCom.getComAddress());
					startActivity(intent);
				}
			});
			// 商家详情
			comButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TGinfoActivity.this, ComInfoActivity.class);
					intent.putExtra("comId", tgCom.getComId());
					startActivity(intent);
				}
			});
			comLayout.addView(view);
		}
	}

	//评价
	private void showCommentList(ArrayList<Comment> commentList) {
		commentLayout.removeAllViews();
		// A null or empty list shows the no-comment text instead of rows. Otherwise that text is
		// hidden again, which matters after a reload.
		if (commentList == null || commentList.size() == 0) {
			noCommentText.setVisibility(View.VISIBLE);
			return;
		}
		noCommentText.setVisibility(View.GONE);
		for (Comment cm : commentList) {
			View view = View.inflate(this, R.layout.user_comment_cell, null);
			ImageView userImageView = (ImageView) view.findViewById(R.id.comment_user_icon);
			((TextView) view.findViewById(R.id.comment_user_name)).setText(cm.getCommentUser());
			((TextView) view.findViewById(R.id.comment_user_time)).setText(cm.getCommentTime());
			((TextView) view.findViewById(R.id.comment_content)).setText(cm.getCommentContent());
			// Avatars use the second display option set from AppContext, not the one used for
			// banner images.
			ImageLoader.getInstance().displayImage(cm.getUserImagePath(), userImageView, app.getOptions2());
			commentLayout.addView(view);
		}
	}
}
