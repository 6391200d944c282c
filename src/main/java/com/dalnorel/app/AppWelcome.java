/*
 * Shows the welcome layout with a three-second fade-in while it gets a location and loads app and
 * home data, then opens MainActivity. The animation listener, the location listener and the loader
 * handler each set a completion flag and call displayHome. displayHome proceeds only when all four
 * flags are true, so whichever task finishes last triggers the switch. Data loading starts only
 * from the first location callback, and the outcome flags reach MainActivity as intent extras.
 */
package com.dalnorel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.dalnorel.dalnorel.MainActivity;
import com.dalnorel.net.ApiService;

public class AppWelcome extends Activity {
	 /**
	  * Values for Message.what that tell the handler which loader thread a result came from.
	  */
	 private static final int appDataTag = 0x1111;
	 private static final int homeDataTag = 0x2222;
	 /**
	  * Each Over flag records that a task finished, whatever its outcome; the matching Success
	  * flag records the outcome and is passed on to MainActivity.
	  */
	 private boolean isLoadAppDataOver = false;
	 private boolean isLoadHomeDataOver = false;
	 private boolean isLoadAppDataSuccess = false;
	 private boolean isLoadHomeDataSuccess = false;
	 private boolean isGetLocationOver=false;
	 private boolean isGetLocationSuccess=false;
	 private AppContext app;// 应用实例
	 private boolean isAnimateOver;
	 private    Handler loadHandler;
	 private LocationService locationService;
	 private BDAbstractLocationListener baiduLocationListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View startPage = View.inflate(this, R.layout.welcome, null);
		// Opacity goes from 0.1 to 1.0 over 3000 ms; its end sets isAnimateOver, one of the four
		// gates in displayHome.
		AlphaAnimation aa = new AlphaAnimation(0.1f,1.0f);
		aa.setDuration(3000);
		startPage.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimateOver=true;
				displayHome();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		super.setContentView(startPage);
		app = (AppContext)getApplication();
		String external = Environment.getExternalStorageState();
        if(external.equals(Environment.MEDIA_MOUNTED))
        {
        }
        initBaiduLocation();
        initHandler();
	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop unregisters and stops the location service, so returning to this screen has to
		// register and start it again.
		locationService.registerListener(baiduLocationListener);
		locationService.start();
	}

	@Override
	protected void onStop() {
		locationService.unregisterListener(baiduLocationListener); //注销掉监听
		locationService.stop(); //停止定位服务
		super.onStop();
	}


	private void displayHome() {
		// Example: the animation ends at 3 s and the home data arrives at 5 s, so the 3 s call
		// does nothing and the handler's 5 s call launches MainActivity.
		if (isLoadAppDataOver&&isAnimateOver&&isGetLocationOver&&isLoadHomeDataOver) {
			locationService.unregisterListener(baiduLocationListener); //注销掉监听
	        locationService.stop(); //停止定位服务
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("locationSuccess", isGetLocationSuccess);
			System.out.println("isGetLocationSuccess"+isGetLocationSuccess);
			intent.putExtra("appDataSuccess", isLoadAppDataSuccess);
			intent.putExtra("homeDataSuccess", isLoadHomeDataSuccess);
			startActivity(intent);
			finish();
		}
	}
	/**
	 * 百度地图定位
	 */
	private void initBaiduLocation()
	{
		locationService = app.getLocationService();
        //获取locationservice实例，建议应用中只初始化1个location实例，然后使用，可以参考其他示例的activity，都是通过此种方式获取locationservice实例的
        baiduLocationListener = new MyLocationListener();
        locationService.registerListener(baiduLocationListener);
        //注册监听
		locationService.setLocationOption(locationService.getDefaultLocationClientOption());
		locationService.start();// 定位SDK
	}
	/**
	 * Handler加载数据
	 */
	private void initHandler() {
		// Created with no Looper argument, the handler runs on the thread that calls onCreate, so
		// the loader threads never touch the flags directly.
		loadHandler=new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what ==appDataTag) {// 返回APP广告云端信息
					// arg1 of 1 means the loader reported success; any other value counts as
					// failure, yet the task is still marked over.
					if (msg.arg1 == 1)
					{
						isLoadAppDataSuccess = true;
						System.out.println("加载app信息成功");
					} else
					{ 
						System.out.println("加载app信息失败");
						isLoadAppDataSuccess = false;
					}
					isLoadAppDataOver = true;
					displayHome();
				}
				if (msg.what ==homeDataTag) {// 返回Home广告云端信息
					if (msg.arg1 == 1)
					{
						 isLoadHomeDataSuccess = true;
						 System.out.println("加载home信息成功");
					} else
					{ 
						isLoadHomeDataSuccess = false;
						System.out.println("加载home信息失败");
					}
					isLoadHomeDataOver = true;
					displayHome();
				}
			};
		};// end
	}
	public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
        	 // Any non-null fix that is not a server, network or criteria error counts as success.
        	 if (null != location && location.getLocType() != BDLocation.TypeServerError
        			 && location.getLocType() != BDLocation.TypeNetWorkException
        			 && location.getLocType() != BDLocation.TypeCriteriaException) {
        		 isGetLocationSuccess = true;	
        		 app.setLastLongitude(location.getLongitude());
        		 app.setLastLatitude(location.getLatitude());
        		 // Province, city and district are stored only when a district is present; an
        		 // exception from AppTools.setAppCityInfo is printed and ignored so the location
        		 // step still completes.
        		 if (location.getDistrict()!= null) {
        				 app.setLastProvince(location.getProvince());
        				 app.setLastCity(location.getCity());
        				 app.setLastDistrict(location.getDistrict());
        				 try
        				 {
        					 AppTools.setAppCityInfo(app);
        				 }catch (Exception e) 
        				 {
        					 e.printStackTrace();
        				 }
        			 }
        			 
        		 } else {
        			 isGetLocationSuccess=false;
        		 }
        	 // Tested before isGetLocationOver is set, so only the first callback starts the
        	 // loader threads; later callbacks update the location fields and call displayHome
        	 // without loading again.
        	 if (!isGetLocationOver) {
        		 loadAppData();
			}
        	
        	 isGetLocationOver=true;
              
        	displayHome();
        }

    }
	private void loadAppData() {
		new Thread() {
			public void run() {
				Message m = new Message();
				m.what = appDataTag;
				boolean res = ApiService.setAppData(app);
				// Its result is not checked; only setAppData decides arg1 of the app-data message.
				ApiService.setAppTypeData(app);
				if (res)
					m.arg1 = 1;
				else
					m.arg1 = 0;
				loadHandler.sendMessage(m);
			}
		}.start();

		new Thread() {// 异步加载信息
			public void run() {
				Message m = new Message();
				m.what = homeDataTag;
				boolean res = ApiService.setHomeData(app);
				if (res)
					m.arg1 = 1;
				else
					m.arg1 = 0;
				loadHandler.sendMessage(m);
			}
		}.start();

	}
}
