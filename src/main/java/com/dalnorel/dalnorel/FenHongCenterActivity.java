/*
 * Shows the logged-in user's profit-sharing account: a header with avatar, name and phone taken
 * from AppContext, then account figures fetched in the background. onCreate gets app before
 * setView reads the user from it, and builds handler before initData starts the worker thread. The
 * worker calls ApiService.getFenHongCenterData and always posts one Message; the Handler stores
 * the result in centerInfo and shows either the filled main view or the error view, whose retry
 * click reruns initData. The buttons open detail screens for the balance, top-up, sub-users,
 * withdrawals and referrals.
 */
package com.dalnorel.dalnorel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.model.FenHongCenterInfo;
import com.dalnorel.net.ApiService;
import com.dalnorel.net.MyImageLoadTask3;
import com.dalnorel.ui.CircleImageView;
import com.dalnorel.ui.ScrollViewExtend;
import com.dalnorel.userview.FenHongMoneyAccountActivity;

/**
 * 分红 账户信息
 * 
 */
public class FenHongCenterActivity extends SmallLoadingActivity{

	/** APP上下文 */
	private AppContext app;
	
	/** 总控制ScrollView */
	private ScrollViewExtend mainView;
	/** 数据加载失败的View */
	private View loadErrorView;
	/** 点击刷新界面 */
	private View loadErrorClickView;
	/** 加载错误后，重新加载中的View */
	private View loadErrorLoadingView;
	
	/** 返利余额 */
	private TextView xiaofeiYuEText;
	/** 累计返利 */
	private TextView allXiaofeiText;
	/** 今日返利 */
	private TextView todayMoneyText;
	/** 当前金额 */
	private TextView nowMoneyText;
	/** 所有收益 */
	private TextView allMoneyText;
	/** 推荐人名称 */
	private TextView tuiJianRenNameText;
	/** 推荐用户数量 */
	private TextView allUserCountText;
	
	/** 返利明细 */
	private RelativeLayout xiaoFeiButton;
	/** 充值点 */
	private RelativeLayout czButton;
	/** 下级用户按钮 */
	private RelativeLayout subUserButton;
	/** 提现 点 */
	private RelativeLayout tixianButton;
	/** 推荐人按钮 */
	private LinearLayout tuiJianButton;
	
	/** 用户头像 */
	private CircleImageView userImageView;
	/** 用户名 */
	private TextView userNameText;
	/** 用户手机号 */
	private TextView userPhoneText;
	
	/** 分红中心 数据对象 */
	private FenHongCenterInfo centerInfo;
	
	/** 用于UI实时更新 */
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// app must be set here because setView reads the logged-in user and the cached avatar from
		// it straight away.
		app = (AppContext) super.getApplication();
		super.setContentView(R.layout.fenhong_account);
		this.setView();
		this.initView();
		this.initHandler();
		this.initListener();
		this.initData();
	}
	
	private void setView(){
		/* 设置用户头像 */
		userImageView = (CircleImageView) super.findViewById(R.id.fenhong_user_logo);
		// A cached avatar bitmap is used directly; otherwise the URL is stored as the view's tag
		// before the view is handed to MyImageLoadTask3.
		if(app.getUserImage() != null){
			userImageView.setImageBitmap(app.getUserImage());
		}else{
			String imagePath = app.getLoginUser().getUserImageUrl();
			userImageView.setTag(imagePath);
			new MyImageLoadTask3(this, false).execute(userImageView);
		}
		userNameText = (TextView) super.findViewById(R.id.fenhong_user_name);
		userPhoneText = (TextView) super.findViewById(R.id.fenhong_user_phone);
		userNameText.setText(app.getLoginUser().getUserName());
		// A null or empty phone shows placeholder text instead of a blank field.
		if(app.getLoginUser().getUserPhone()==null || "".equals(app.getLoginUser().getUserPhone())){
			userPhoneText.setText("未绑定手机号码");
		}else{
			userPhoneText.setText(app.getLoginUser().getUserPhone());
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// Runs the request off the main thread; the retry click can run it again, and each run
		// posts its own message.
		new Thread(){
			@Override
			public void run() {
				Message message = new Message();
				try {
					// Passes the user id from getUserId_2 and the user token held in app.
					FenHongCenterInfo centerInfo = ApiService.getFenHongCenterData(app, app.getUserId_2(), app.getUserToken());
					message.obj = centerInfo;
					message.arg1 = 1;
				} catch (Exception e) {
					e.printStackTrace();
					message.arg1 = 0;
				}finally{
					// Posted on both outcomes: arg1 is 1 with the info in obj, or 0.
					handler.sendMessage(message);
				}
			}
		}.start();
	}
	
	/**
	 * 初始化Handler实时更新数据
	 */
	private void initHandler(){
		this.handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The superclass loading dialog is closed on every result, whether it succeeded or
				// failed.
				FenHongCenterActivity.super.closeLoadingDialog();
				if(msg.arg1 == 1){//读取数据成功
					FenHongCenterInfo fenHongCenter = (FenHongCenterInfo) msg.obj;
					// successView reads the field rather than the message, so the field must be
					// set first.
					FenHongCenterActivity.this.centerInfo = fenHongCenter;
					successView();
				}else{//读取数据失败
					errorView();
				}
			}
		};
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		/* 获取控制VIEW */
		mainView = (ScrollViewExtend) this.findViewById(R.id.main_scroller);
		loadErrorView = this.findViewById(R.id.home_load_error_view);
		loadErrorClickView = this.findViewById(R.id.load_error_click_view);
		loadErrorLoadingView = this.findViewById(R.id.load_error_loading_view);
		/* 添加点击找不到重试的监听器 */
		loadErrorClickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Retry keeps the error panel on screen but swaps the clickable prompt for the
				// loading view until the Handler calls successView or errorView.
				loadErrorView.setVisibility(View.VISIBLE);
				loadErrorClickView.setVisibility(View.GONE);
				loadErrorLoadingView.setVisibility(View.VISIBLE);
				initData();
			}
		});
		
		tuiJianButton = (LinearLayout) super.findViewById(R.id.go_tuijian_user_button);
		tixianButton = (RelativeLayout) super.findViewById(R.id.all_order_list_but);
		subUserButton = (RelativeLayout) super.findViewById(R.id.sub_fenhong_user_button);
		xiaoFeiButton = (RelativeLayout) super.findViewById(R.id.fenhong_xiaofei_button);
		czButton = (RelativeLayout) super.findViewById(R.id.fenhong_cz_button);
		xiaofeiYuEText = (TextView) super.findViewById(R.id.xiaofei_yue);
		allXiaofeiText = (TextView) super.findViewById(R.id.all_xiaofei);
		nowMoneyText = (TextView) super.findViewById(R.id.now_money);
		todayMoneyText = (TextView) super.findViewById(R.id.today_money);
		allMoneyText = (TextView) super.findViewById(R.id.all_money);
		tuiJianRenNameText = (TextView) super.findViewById(R.id.tuijian_ren);
		allUserCountText = (TextView) super.findViewById(R.id.tuijian_user_count);
	}
	
	/**
	 * 初始化事件监听器
	 */
	private void initListener(){
		/* 消费明细 */
		xiaoFeiButton.setOnClickListener(new View.OnClickListener() {
			
			// Each button starts its screen with a plain Intent that carries no extras, so nothing
			// from centerInfo is passed on.
			@Override
			public void onClick(View arg0) {
				/* 具体的商品消费明细界面 */
				Intent intent = new Intent(FenHongCenterActivity.this, FenHongMoneyAccountActivity.class);
				FenHongCenterActivity.this.startActivity(intent);
			}
		});
		/* 充值 点击事件 */
		czButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				/* 充值界面 */
				Intent intent = new Intent(FenHongCenterActivity.this, FenHongMoneyCzActivity.class);
				FenHongCenterActivity.this.startActivity(intent);
			}
		});
		//下级用户事件
		subUserButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				/* 下级用户界面 */
				Intent intent = new Intent(FenHongCenterActivity.this, FenHongSubUserActivity.class);
				FenHongCenterActivity.this.startActivity(intent);
			}
		});
		/* 提现 点击事件 */
		tixianButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				/* 提现明细界面 */
				Intent intent = new Intent(FenHongCenterActivity.this, FenHongTiXianListActivity.class);
				FenHongCenterActivity.this.startActivity(intent);
			}
		});
		/* 推荐人 按钮点击事件 */
		tuiJianButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				/* 推荐用户界面 */
				Intent intent = new Intent(FenHongCenterActivity.this, FenHongTuiJianUserActivity.class);
				FenHongCenterActivity.this.startActivity(intent);
			}
		});
	}
	
	/**
	 * 读取数据成功
	 */
	private void successView(){
		// The error panel is hidden before the main content is shown, so both are never visible
		// together.
		loadErrorView.setVisibility(View.GONE);
		mainView.setVisibility(View.VISIBLE);
		// With a null result the main view shows the layout's default text. When isOk is false, a
		// toast shows getErrorInfo and the main view still appears; the figures are filled in only
		// when isOk is true.
		if(centerInfo != null){
			if(centerInfo.isOk()==false){//读取数据失败
				super.showToast(centerInfo.getErrorInfo());
			}else{//读取数据成功
				xiaofeiYuEText.setText(centerInfo.getXiaoFeiYuE());
				allXiaofeiText.setText(centerInfo.getAllXiaoFei());
				nowMoneyText.setText(centerInfo.getNowMoney());
				todayMoneyText.setText(centerInfo.getTodayMoney());
				allMoneyText.setText(centerInfo.getAllMoney());
				tuiJianRenNameText.setText(centerInfo.getTuiJianUserName());
				allUserCountText.setText(centerInfo.getTuiJianUserCount());
			}
		}
	}
	
	/**
	 * 读取数据失败
	 */
	private void errorView(){
		// The error state shows the retry prompt and hides the spinner and the main content, the
		// reverse of what the retry click sets.
		loadErrorView.setVisibility(View.VISIBLE);
		loadErrorClickView.setVisibility(View.VISIBLE);
		loadErrorLoadingView.setVisibility(View.GONE);
		mainView.setVisibility(View.GONE);
	}
}
