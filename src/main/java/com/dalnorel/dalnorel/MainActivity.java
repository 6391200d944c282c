/*
 * Hosts the app's five main screens as tabs of a TabHost and switches between them from a row of
 * radio buttons. onCreate stores the application object and the cart badge view, then builds the
 * tabs, looks up and sizes the buttons, and attaches their click listener; later steps read views
 * that earlier steps look up, so the order matters. The buttons, the badge and the application
 * object are static so that setCartMessage can refresh the cart count without an instance, once
 * onCreate has run. The back key returns to the home tab and kills the process only on a second
 * press within two seconds.
 */
package com.dalnorel.dalnorel;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;

public class MainActivity extends TabActivity {
	
	/*导航菜单*/
	public static RadioGroup mainTabGroup;
	public static RadioButton homeBut;  //首页
	public static RadioButton comBut;  //商家
	public static RadioButton goodsBut;  //商品
	public static RadioButton cartBut;  //购物车
	public static TextView cartMessage; //购物车消息发送
	public static RadioButton accountBut;  //个人中心
	
	/**
	 * Static so the static setCartMessage can read the cart count; it is null until onCreate runs,
	 * so setCartMessage must not be called before then.
	 */
	private static AppContext app;

	private TabHost tabHost;
	private int zero = 0;// 动画图片偏移量
	private int one = 0;// 单个水平动画位移
	private int currIndex = 0;// 当前页卡编号
	private boolean isStartAnimate = true;
	private Animation animation;
	private ImageView tabNowImage;
	//定义程序结束时间
	private long mExitTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before initView, because initView calls setCartMessage, which reads app.
		app = ((AppContext)getApplication());
		super.setContentView(R.layout.main);
		mainTabGroup = (RadioGroup)super.findViewById(R.id.main_tab_group);
		// Looked up before initView for the same reason: setCartMessage writes to this view.
		cartMessage = (TextView)super.findViewById(R.id.main_tab_cart_message);
		initTab();
		initView();
		initListener();
		initCartMessage();
	}
	
	/*初始化购物车提醒消息*/
	private void initCartMessage(){
		
	}
	
	private void initTab() {
		tabHost = getTabHost();
		Intent homeActivity = new Intent(this, GoodsHomeActivity.class);
		
		Intent getIntent = this.getIntent();
		// Forwards the startup flags to the home tab, and the location flag to the shops tab.
		// Missing extras default to false.
		homeActivity.putExtra("locationSuccess", getIntent.getBooleanExtra("locationSuccess", false));
		homeActivity.putExtra("appDataSuccess",  getIntent.getBooleanExtra("appDataSuccess", false));
		homeActivity.putExtra("homeDataSuccess",  getIntent.getBooleanExtra("homeDataSuccess", false));
		
		Intent comListActivity = new Intent(this, HomeActivity.class);
		comListActivity.putExtra("locationSuccess", getIntent.getBooleanExtra("locationSuccess", false));
		Intent goodsListActivity = new Intent(this, SheQuActivity.class);
		Intent usercartActivity = new Intent(this, UserCartActivity.class);
		Intent accountActivity = new Intent(this, AccountActivity.class);
		
		// These tags must match the strings in PageChangeListener and dispatchKeyEvent, which
		// select tabs by tag rather than by index.
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator("home").setContent(homeActivity));
		tabHost.addTab(tabHost.newTabSpec("com_list").setIndicator("com_list").setContent(comListActivity));
		tabHost.addTab(tabHost.newTabSpec("goods_list").setIndicator("goods_list").setContent(goodsListActivity));
		tabHost.addTab(tabHost.newTabSpec("user_cart").setIndicator("user_cart").setContent(usercartActivity));
		tabHost.addTab(tabHost.newTabSpec("user_account").setIndicator("user_account").setContent(accountActivity));
	}
	
	private void initView(){
		tabNowImage = (ImageView) super.findViewById(R.id.img_tab_now);
		homeBut = (RadioButton)super.findViewById(R.id.tab_home);
		comBut = (RadioButton)super.findViewById(R.id.tab_com);
		goodsBut = (RadioButton)super.findViewById(R.id.tab_goods);
		cartBut = (RadioButton)super.findViewById(R.id.tab_cart);
		accountBut = (RadioButton)super.findViewById(R.id.tab_account);
		
		MainActivity.setCartMessage();
		
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		int num = localDisplayMetrics.densityDpi;
		// Icon side in pixels is one fifth of the screen density, so 480 dpi gives a 96 x 96 icon
		// and 160 dpi gives 32 x 32.
		int targetNum = num/5;
		
		// Index 1 of getCompoundDrawables is the top drawable, so each button needs one in its
		// layout or this line throws. The bounds must be set first because setCompoundDrawables
		// draws with the bounds it is given; the left, right and bottom drawables are cleared.
		Drawable[] homeDrawables = this.homeBut.getCompoundDrawables();
		homeDrawables[1].setBounds(0, 0, targetNum, targetNum);
		this.homeBut.setCompoundDrawables(null, homeDrawables[1], null, null);
		
		Drawable[] comDrawables = this.comBut.getCompoundDrawables();
		comDrawables[1].setBounds(0, 0, targetNum, targetNum);
		this.comBut.setCompoundDrawables(null, comDrawables[1], null, null);
		
		Drawable[] goodsrawables = this.goodsBut.getCompoundDrawables();
		goodsrawables[1].setBounds(0, 0, targetNum, targetNum);
		this.goodsBut.setCompoundDrawables(null, goodsrawables[1], null, null);
		
		
		Drawable[] cartDrawables = this.cartBut.getCompoundDrawables();
		cartDrawables[1].setBounds(0, 0, targetNum, targetNum);
		this.cartBut.setCompoundDrawables(null, cartDrawables[1], null, null);
		
		Drawable[] accountDrawables = this.accountBut.getCompoundDrawables();
		accountDrawables[1].setBounds(0, 0, targetNum, targetNum);
		this.accountBut.setCompoundDrawables(null, accountDrawables[1], null, null);
		
	}
	
	/**
	 * Shows the badge with the count when the cart holds at least one item, for example 3 shows
	 * "3"; zero or a negative count empties and hides it.
	 */
	public static void setCartMessage(){
		int number = app.getCartGoodsNumber();
		if(number>0){
			cartMessage.setVisibility(View.VISIBLE);
			cartMessage.setText(number+"");
		}else{
			cartMessage.setText("");
			cartMessage.setVisibility(View.GONE);
		}
	}

	/*监听*/
	private void initListener() {
		PageChangeListener pageChangeListener = new PageChangeListener();
		this.homeBut.setOnClickListener(pageChangeListener);
		this.comBut.setOnClickListener(pageChangeListener);
		this.goodsBut.setOnClickListener(pageChangeListener);
		this.cartBut.setOnClickListener(pageChangeListener);
		this.accountBut.setOnClickListener(pageChangeListener);
	}

	/*TAB 点击事件*/
	private class PageChangeListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A click from any view whose id is not listed leaves the current tab unchanged.
			switch (v.getId()) {
			case R.id.tab_home:
				tabHost.setCurrentTabByTag("home");
				break;
			case R.id.tab_com:
				tabHost.setCurrentTabByTag("com_list");
				break;
			case R.id.tab_goods:
				tabHost.setCurrentTabByTag("goods_list");
				break;
			case R.id.tab_cart:
				tabHost.setCurrentTabByTag("user_cart");
				break;
			case R.id.tab_account:
				tabHost.setCurrentTabByTag("user_account");
				break;
			}

		}
	}
	
	/*监听返回键：按下时回到首页，松开时双击退出程序*/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean result = false;
		if(event.getKeyCode()== KeyEvent.KEYCODE_BACK)
		{
			// Only the first ACTION_DOWN takes the else branch; the key release and repeated downs
			// from a held key count as exit presses.
			if(event.getAction()!=KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0){
				// mExitTime starts at 0, so the first press always shows the toast. For example, a
				// press at 10000 ms sets mExitTime; a press at 11500 ms is 1500 ms later, not more
				// than 2000, so the process is killed; a press at 12500 ms would show the toast
				// again instead.
				if((System.currentTimeMillis()-mExitTime) > 2000){
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
					
				}else{
					int myPid = android.os.Process.myPid();
					if(myPid!=0)
					{
						android.os.Process.killProcess(myPid);
					}
					return true;
				}
				
				// The event is consumed here so the superclass never sees the release and cannot
				// finish the activity itself.
				result = true;
			}else{
				// Checking homeBut keeps the radio row in step with the tab just selected, and the
				// event is still passed to the superclass.
				tabHost.setCurrentTabByTag("home");
				homeBut.setChecked(true);
				result = super.dispatchKeyEvent(event);
			}
		}else{
			result = super.dispatchKeyEvent(event);
		}
		
		return result;
	}
}
