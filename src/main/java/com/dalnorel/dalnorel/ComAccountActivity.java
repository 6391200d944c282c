/*
 * Shows the merchant account screen. It switches between a logged-out panel and a logged-in panel
 * with merchant details, and it offers a fixed six-row list of operations. onCreate binds the
 * views, builds the Handler and attaches listeners, then may start an auto-login on a worker
 * thread. That thread reports back to the Handler through a Message whose arg1 is 1 for a reply,
 * -2 for a timeout and 0 for any other failure. initHandler must run before comAutoLogin, because
 * the worker thread posts to comHandler.
 */
package com.dalnorel.dalnorel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.app.R;
import com.dalnorel.comview.ComBaseSetting;
import com.dalnorel.comview.ComLoginActivity;
import com.dalnorel.comview.ComTgActivity;
import com.dalnorel.comview.PlusBusiness_1;
import com.dalnorel.model.VBusiness;
import com.dalnorel.net.ComApiService;
import com.dalnorel.net.MyImageLoadTask3;
import com.dalnorel.ui.CircleImageView;
import com.dalnorel.ui.MyListView;
import com.dalnorel.util.UIHelper;
import com.zxing.activity.CaptureActivity;

public class ComAccountActivity extends SmallLoadingActivity{

	/*
	 * 变量
	 */
	
	private MyListView accountOperList;  //商户个人中心-操作列表
	
	
	private Button addComBut;  //添加商户按钮	
	
	private CircleImageView comLogoImage;  //商户logo
	
	private Button comLoginButton;  //商户登录按钮
	
	private ImageButton comLogoImageButton;  //登录前logo图片和登录按钮

	private View loginBeforeView;  //登录前
	
	private View loginAfterView;  //登录后
	
	private AppContext app;
	
	private VBusiness loginCom;  //当前保存的登录信息
	
	//登录后的相关显示信息
	private TextView comName;
	
	private TextView comLxr;
	
	private TextView comPhone;
	
	private TextView comAddress;
	
	private Handler comHandler;//用于商户自动登录
	
	private Button saomaButton;  //扫码按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.com_account);
		app = (AppContext)this.getApplication();
		//初始化View
		initView();
		//初始化Handler
		initHandler();
		//初始化点击事件
		initListener();
		//商户自动登录
		comAutoLogin();
		
	}

	
	/*
	 * 函数：商户登录--自动登录
	 */
	private void comAutoLogin(){
		// Auto-login runs only when the app flag allows it and no login is active. Otherwise no
		// dialog is shown, and the panels are set by initLogin from onResume.
		if(app.isComAutoLogin() && !app.isComLogin()){
			//如果自动登录状态是true,且当前处于未登录状态
			changeShowText("正在初始化登录...");
			showLoadingDialog();
			//执行商户自动登录
			new Thread(){
				public void run() {
					Message message = new Message();
					// The timeout catch comes before the general one, so a timeout gets its own
					// code -2 instead of the generic 0.
					try {
						VBusiness com = ComApiService.comAutoLogin(app);
						message.obj = com;
						message.arg1 = 1;
					} catch (LoginTimeOutException e) {
						e.printStackTrace();
						message.arg1 = -2;  //登录超时
					} catch (Exception e) {
						e.printStackTrace();
						message.arg1 = 0;
					}finally{
						// Sending from finally means a Message reaches the Handler on every
						// outcome, so the loading dialog is always closed.
						comHandler.sendMessage(message);
					}
				};
			}.start();
		}
	}
	
	
	/*
	 * 函数：初始化Handler
	 */
	private void initHandler(){
		// The Handler is created on the main thread in onCreate, so handleMessage runs where views
		// may be touched, even though the worker thread sent the message.
		this.comHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				closeLoadingDialog();
				if(msg.arg1 == 1){
					VBusiness bus = (VBusiness)msg.obj;
					// A reply with arg1 1 can still carry a server-side error inside the
					// VBusiness. Only an error-free result is saved and shown.
					if(bus.isError()){
						UIHelper.showToast(ComAccountActivity.this, bus.getErrorInfo());
					}else{
						// initLogin and setComInfo read login state back from app rather than from
						// bus, so the save has to happen first for the new merchant data to
						// appear.
						app.saveBusInfo(bus);  //保存用户登录状态
						//初始化登录
						initLogin();
						//载入商户图片
						String imagePath = bus.getCompanyIconUrl();
						// The load task is handed only the view, so the icon address travels to it
						// as the view's tag.
						comLogoImage.setTag(imagePath);
						new MyImageLoadTask3(ComAccountActivity.this, true).execute(comLogoImage);
					}
				}else if(msg.arg1 == -2){
					UIHelper.showToast(ComAccountActivity.this, "登录超时，请重新登录..");
					// On a timeout, the stored login is cleared before the login screen opens, so
					// returning here through onResume shows the logged-out panel.
					app.comLoginTimeOut();  //清空当前登录信息
					Intent intent = new Intent(ComAccountActivity.this,
							ComLoginActivity.class);
					startActivity(intent);
				}else{
					// Code 0 covers every exception other than the timeout.
					UIHelper.showToast(ComAccountActivity.this, "网络连接失败..");
				}
				
			};
		};
	};
	
	
	
	/*
	 * 函数：初始化View
	 */
	private void initView(){
		saomaButton = (Button)super.findViewById(R.id.com_saoma_but);  //扫码按钮
		accountOperList = (MyListView)super.findViewById(R.id.account_oper_list);
		this.accountOperList.setAdapter(new OperAdapter());
		
		
		addComBut = (Button)super.findViewById(R.id.com_account_add);  //添加商户按钮
		comLogoImage = (CircleImageView)super.findViewById(
				R.id.login_after_business_logo);  //商家logo
		comLoginButton = (Button)super.findViewById(R.id.login_before_login_button);  //商家登录按钮(用于登录前)
		comLogoImageButton = (ImageButton)super.findViewById(R.id.login_before_logo_but);  //商家登录区域点击按钮
		loginBeforeView = super.findViewById(R.id.login_before);  //登录前
		loginAfterView = super.findViewById(R.id.login_after);  //登录后
		
		comName = (TextView)super.findViewById(R.id.login_after_business_name);
		comLxr = (TextView)super.findViewById(R.id.login_after_business_lxr);
		comPhone = (TextView)super.findViewById(R.id.login_after_business_phone);
		comAddress = (TextView)super.findViewById(R.id.login_after_business_address);
		
		
	}
	
	
	
	
	/*
	 * 函数：初始化登录 	
	 */
	private void initLogin(){
		// Exactly one of the two panels is visible afterwards; the other is GONE so it takes no
		// space.
		boolean isLogin = app.isComLogin();
		if(isLogin){
			//当前已经处于登录状态，就改变显示状态
			loginBeforeView.setVisibility(View.GONE);  //登录前
			loginAfterView.setVisibility(View.VISIBLE);  //登录后
			setComInfo();  //设置登录信息
		}else{
			loginBeforeView.setVisibility(View.VISIBLE);  //登录前
			loginAfterView.setVisibility(View.GONE);  //登录后
		}
	}
	
	
	
	
	/*
	 * 函数：设置商户登录后的相关显示信息
	 */
	private void setComInfo(){
		loginCom = null;
		// loginCom is read again from app on each call. If it is null, the text views keep
		// whatever they showed before.
		loginCom = app.getLoginCom();
		if(loginCom!=null){
			comName.setText(loginCom.getCompanyName());  //商户名称
			comLxr.setText(loginCom.getLxrname());  //联系人
			comPhone.setText(loginCom.getTel());  //联系电话
			comAddress.setText(loginCom.getAddress());  //商户地址
			//设置图片
			Bitmap comImage = app.getComImage();
			// The logo first shows the bitmap cached in app. After an auto-login, the image task
			// started in the Handler may replace it.
			comLogoImage.setImageBitmap(comImage);
		}
	}
	
	
	@Override
	protected void onResume() {
		// onResume also runs when returning from other screens such as the login screen, so a
		// login made there is reflected here.
		super.onResume();
		//初始化控件状态
		initLogin();  //初始化登录(登录与未登录状态显示)
	}
	
	
	
	
	
	/*
	 * 函数：初始化点击事件
	 */
	private void initListener(){
		//商户登录按钮，点击事件
		comLoginButton.setOnClickListener(new AccountClickListener());
		// Both the button and the logo area open the login screen.
		comLogoImageButton.setOnClickListener(new AccountClickListener());
		saomaButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//扫码按钮，跳转到扫码activity
				Intent intent = new Intent(ComAccountActivity.this,
						CaptureActivity.class);
				startActivity(intent);
			}
		});
		//商家添加按钮
		addComBut.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//注册业务，第一步
				Intent intent = new Intent(ComAccountActivity.this,
						PlusBusiness_1.class);
				startActivity(intent);
			}
			
		});
		
		//操作列表点击事件
		this.accountOperList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Every row requires an active login. Without one, a toast is shown and the login
				// screen opens instead.
				if(!app.isComLogin()){
					UIHelper.showToast(ComAccountActivity.this, "请先登录");
					goLogin();
				}else{
					Intent intent = null;
					// Positions follow the adapter's row order: 0 opens base settings, 1 opens the
					// published group-buy list, 5 opens the contact dialog, and other positions
					// match no case.
					switch(position){
					case 0:
						//商户基本信息设置
						intent = new Intent(ComAccountActivity.this,
								ComBaseSetting.class);
						startActivity(intent);
						break;
					case 1:
						//查看发布的团购
						intent = new Intent(ComAccountActivity.this,
								ComTgActivity.class);
						startActivity(intent);
						break;
					case 5:
						//联系我们
						intent = new Intent(ComAccountActivity.this,
								CallPhoneDialog.class);
						startActivity(intent);
						break;
					}
				}
				
			}
		});
	}
	
	
	
	
	/*
	 * 
	 * 类：点击事件
	 * 
	 */
	private class AccountClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			goLogin();  //跳转到登录页面
		}
		
	}
	
	
	/*
	 * 函数：跳转到登录页面
	 */
	private void goLogin(){
		//跳转到商家登录页面
		Intent intent = new Intent(this,
				ComLoginActivity.class);
		startActivity(intent);
	}
	
	
	/*
	 * 
	 *
	 *
	 *类：操作类适配器
	 * 
	 * 
	 */
	private class OperAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The count is fixed at 6 to match the six position branches in getView.
			return 6;
		}

		@Override
		public Object getItem(int position) {
			// Rows carry no data object; the click listener identifies them by position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row, and its label and icon depend only on position.
			View view = View.inflate(ComAccountActivity.this, R.layout.account_oper_cell, null);
			ImageView image = (ImageView)view.findViewById(R.id.account_oper_image);
			TextView text = (TextView)view.findViewById(R.id.account_item_text);
			if(position==0){
				text.setText("基本信息设置/注销");
				image.setBackgroundResource(R.drawable.com_account_oper_1);
			}else if(position==1){
				text.setText("我发布的团购");
				image.setBackgroundResource(R.drawable.com_account_oper_2);
			}else if(position==2){
				text.setText("我发布的卡券");
				image.setBackgroundResource(R.drawable.com_account_oper_3);
			}else if(position==3){
				text.setText("我发布的活动");
				image.setBackgroundResource(R.drawable.com_account_oper_4);
			}else if(position==4){
				text.setText("查看通知中心");
				image.setBackgroundResource(R.drawable.com_account_oper_5);
			}else if(position==5){
				text.setText("微商户信息设置请联系我们");
				image.setBackgroundResource(R.drawable.com_account_oper_6);
			}
			
			return view;
		}
		
	}

	
	/*
	 * 继承方法：点击返回键
	 */
	@Override
	public void navBack(View v){
		// Delegates to onBackPressed, so it behaves like the device back key.
		onBackPressed();
	}
	
}
