/*
 * Settings screen whose logout button appears only for a logged-in user and whose other rows open
 * feedback, about, call, and scanner screens or show a toast. The update check runs
 * ApiService.getAppVersion on a background thread and posts the result as a Message to a
 * main-thread Handler. The handler closes the loading dialog and compares the server version with
 * the installed versionName. On a mismatch it offers a download, which appUpdate runs through
 * AppUpdateAsync with a non-cancelable progress dialog.
 */
package com.dalnorel.dalnorel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.AppUpdateAsync;
import com.dalnorel.app.R;
import com.dalnorel.model.AppInfo;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.UIHelper;
import com.zxing.activity.CaptureActivity;

public class SettingActivity extends SmallLoadingActivity {

	private Button logouButton;
	private AppContext app;
	private View feedBackButton;
	private View newsButton;
	private View aboutUsButton;
	private View callUsButton;
	private View updateAppButton;
	private View saomaButton;
	
	private Handler handler;
	/**
	 * Message.what codes shared by the worker thread and the handler; for checkVersion, arg1 is 1
	 * when obj holds an AppInfo and 0 when the fetch threw.
	 */
	private final int checkVersion = 327;
	private final int updateApp = 328;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.setting);

		app = (AppContext) getApplication();

		// initView must run before initListener, because the listeners attach to the views it
		// looks up.
		initHandler();
		initView();
		initListener();
	}

	private void initView() {
		logouButton = (Button) super.findViewById(R.id.user_logout_but);

		// Visibility is decided once in onCreate, so a login change while this screen is open is
		// not reflected here.
		if (app.isUserLogin()) {
			logouButton.setVisibility(View.VISIBLE);
		} else {
			logouButton.setVisibility(View.GONE);
		}
		feedBackButton = super.findViewById(R.id.setting_feedback);
		newsButton = super.findViewById(R.id.setting_zixun);
		aboutUsButton = super.findViewById(R.id.setting_about_us);
		callUsButton = super.findViewById(R.id.setting_call_manager);
		updateAppButton = super.findViewById(R.id.setting_update);
		saomaButton = super.findViewById(R.id.setting_saoma);
	}

	private void initHandler() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == checkVersion){
					closeLoadingDialog();
					// Only on success is msg.obj set, so the AppInfo cast is reached only for arg1
					// == 1.
					if(msg.arg1==1){
						final AppInfo info = (AppInfo) msg.obj;
						String nowVersion;
						try {
							nowVersion = getVersionName();
						} catch (Exception e) {
							e.printStackTrace();
							// With this fallback text as the current version, the equality check
							// below fails for any real version string, so the update prompt is
							// shown.
							nowVersion = "版本信息获取失败";
						}
						String desc = "最新版本："+info.getVersion()+"\n版本描述："+info.getDesc()+"\n当前版本："+nowVersion;
						// Plain string equality: for example, server "1.2" against installed
						// "1.2.0" counts as different and offers an update.
						if(info.getVersion().equals(nowVersion)){
							String updateStr = "不需要更新";
							new AlertDialog.Builder(SettingActivity.this)
							.setTitle("当前已经是最新版本")
							.setMessage(desc)
							.setPositiveButton(updateStr, null).show();
						}else{
							String updateStr = "立即更新";
							new AlertDialog.Builder(SettingActivity.this)
							.setTitle("检测到更新...")
							.setMessage(desc+"\n温馨提示：请在wifi环境下进行")
							.setPositiveButton(updateStr, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The final AppInfo is captured by the click listener, so the
									// URL and version shown in the dialog are the ones downloaded.
									appUpdate(info.getUrl(),info.getVersion());
								}
							})
							.setNeutralButton("取消", null).show();
						}
					}else{
						UIHelper.showToast(SettingActivity.this, "网络连接失败,请重试..");
					}
				}else{
					switch (msg.what) {
					case updateApp:
						break;
					}
				}
			}
		};
	}
	private void initListener() {
		logouButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Logout happens before finish(), so the screen closes only after the session is
				// cleared.
				app.userLogout();
				UIHelper.showToast(SettingActivity.this, "用户注销成功.");
				finish();
			}
		});
		
		feedBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingActivity.this,
						FeedbackActivity.class);
				startActivity(intent);
			}
		});
		newsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UIHelper.showToast(SettingActivity.this, "即将开放");
			}
		});
		aboutUsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingActivity.this,
						AboutUsActivity.class);
				startActivity(intent);
			}
		});
		callUsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingActivity.this,
						CallPhoneDialog.class);
				startActivity(intent);
			}
		});
		updateAppButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				changeShowText("正在检测更新...");
				showLoadingDialog();
				// The network call runs off the UI thread; the handler, created on the main
				// thread, does all dialog work.
				new Thread() {
					public void run() {
						Message message = new Message();
						message.what = checkVersion;
						try {
							AppInfo info = ApiService.getAppVersion(app);
							message.arg1 = 1;
							message.obj = info;
						} catch (Exception e) {
							e.printStackTrace();
							message.arg1 = 0;
						} finally {
							// Sending in finally means any exception from the fetch still produces
							// a message, so the handler closes the loading dialog and shows the
							// failure toast.
							handler.sendMessage(message);
						}
					}
				}.start();
			}
		});
		saomaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingActivity.this,
						CaptureActivity.class);
				startActivity(intent);
			}
		});
		
	}
	@Override
	public void navBack(View view) {
		onBackPressed();
	}
	private String getVersionName() throws Exception{
		PackageManager packageManager = getPackageManager();
		// Flag 0 requests basic package info; a lookup failure throws, and the handler catches it
		// and uses its fallback text.
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
		return packInfo.versionName;
	}
	private void appUpdate(String appPath,String version) {
	    ProgressDialog pd = new ProgressDialog(this);
	    
	    pd.setCancelable(false);// 必须一直下载完,不可取消
	    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    pd.setMessage("正在下载更新");
	  	    
	  	//开始下载更新
	  	AppUpdateAsync mUpdataTask = new AppUpdateAsync(pd,this);
	  	// The URL and version go to the task as execute parameters, and the task receives the
	  	// dialog to report download progress.
	  	mUpdataTask.execute(appPath,version);
	}
}
