/*
 * Shows a map centred on the app's last saved coordinates and fills it with markers for nearby
 * merchants fetched on a background thread. Each fetch carries a rising sequence number back to a
 * Handler on the UI thread. The Handler drops stale replies, redraws the markers and the result
 * text, and keeps comList and comMarkerList index-aligned, so a tapped marker leads back to its
 * merchant in a popup dialog. Changes to the category or distance filter, and a fresh location
 * fix, update the query and start a new fetch.
 */
package com.dalnorel.dalnorel;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.LocationService;
import com.dalnorel.app.R;
import com.dalnorel.model.ComCate;
import com.dalnorel.model.ComInfo;
import com.dalnorel.net.ApiService;
import com.dalnorel.ui.ComCateFilterView;
import com.dalnorel.ui.ExpandTabView;
import com.dalnorel.ui.RightFilterView;
import com.dalnorel.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class HomeMapActivity extends SmallLoadingActivity {


	private AppContext app;
	/**
	 * Current centre point: starts from the app's stored coordinates and is replaced on each
	 * accepted location fix. The refresh button and the own-position marker both use it.
	 */
	private LatLng contentP;
	private MapView baiduMapView;
	private BaiduMap baiduMapManager;


	private LocationService locationService;
	private BDAbstractLocationListener baiduLocationListener;
	
	private Button shuaxinLocation;
	private Button getLocationButton;
	
	private Dialog popComDialog;
	private TextView comNameTextView;
	private TextView comAddressTextView;
	private TextView comAddressTishiView;
	private ListView comTgListView;
	private Button closeComDialog;
	private BaseAdapter comTgAdapter;
	private Handler handler;
	
	/**
	 * comList and comMarkerList stay index-aligned: setComMarker adds one marker per comList entry
	 * in order, so the marker at index i belongs to comList.get(i).
	 */
	private ArrayList<ComInfo> comList;
	private ArrayList<Marker> comMarkerList;
	
	
	private ExpandTabView filterTabView;
    private ComCateFilterView viewLeft;
    private RightFilterView viewRight;
  
   private ArrayList<View> filterViewArray = new ArrayList<View>();
   private ArrayList<String> filterTextArray = new ArrayList<String>();
   
   
   private String cateId;
   /**
    * Search radius in metres, sent as a string. The default "2000" matches the "2公里以内" tab title
    * set in initFilterView.
    */
   private String fujinNum="2000";
   private TextView resTextView;

   
   /**
    * Set only when a filter change opened the loading dialog, so the handler closes the dialog
    * only in that case.
    */
   private boolean isShowLoading = false;
   /**
    * Bumped by every loadData call; replies whose arg2 differs from it are ignored.
    */
   private int loadSeq = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.home_map);
	
		app = (AppContext) this.getApplication();
		initData();
		
		UIHelper.showToast(this, "正在搜索附近商家...");
		// initView must run before initFilterListener and initListener, because it creates the
		// filter views and the dialog's close button that they attach to.
		initView();
		initFilterListener();
		initHandler();
		initListener();
		initBaiduMap();
		// The first load runs with cateId still null and the default 2000 m radius.
		loadData();
		
	}

	private void initData() {
		this.comList = new ArrayList<ComInfo>();
		this.comMarkerList = new ArrayList<Marker>();
	}

	private void initView() {
		this.shuaxinLocation = (Button) super.findViewById(R.id.shuaxin_but);
		this.getLocationButton = (Button)super.findViewById(R.id.home_map_get_location);
		// LatLng takes latitude first, then longitude.
		this.contentP = new LatLng(app.getLastLatitude(),app.getLastLongitude());
		this.resTextView = (TextView) super.findViewById(R.id.map_res_text);
	
		
		//初始化百度地图
		this.baiduMapView = (MapView) super.findViewById(R.id.home_map);
		this.baiduMapManager = this.baiduMapView.getMap();
		// Centres on the stored point first, then animates the zoom to level 18.
		this.baiduMapManager.setMapStatus(MapStatusUpdateFactory.newLatLng(contentP));
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(18);
		this.baiduMapManager.animateMapStatus(u);
		
		this.initFilterView();
		this.initPopDialog();
		
		
	}
	
	//显示位置
	private void showContentMarker(){
		// The own-position marker is not added to comMarkerList, so taps on it match no merchant.
		// setComMarker's clear() removes it, which is why the handler adds it again afterwards.
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.location_market);
		//构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions()
			    .position(contentP)
			    .icon(bitmap);
		//在地图上添加Marker，并显示
		this.baiduMapManager.addOverlay(option);
	}
	
	private void loadData(){
		// Pre-increment, so the first request gets seq 1 and each new call supersedes every
		// earlier one still in flight.
		final int seq = ++loadSeq;
		new Thread(){
			@Override
			public void run(){
				// arg1 is 1 for success and 0 for failure; arg2 is the request's seq. The finally
				// block sends a message even on failure, so the loading dialog still closes.
				Message msg = new Message();
				msg.arg2 = seq;
				try{
					ArrayList<ComInfo> comArray = ApiService.getFuJinComList(app,cateId, fujinNum);
					//成功
					msg.arg1 = 1;
					msg.obj = comArray;
				}catch(Exception e){
					//失败
					msg.arg1 = 0;
					e.printStackTrace();
				}finally{
					handler.sendMessage(msg);
				}
			}
		}.start();
		
	}

	private void initHandler(){
		// Built on the main thread before loadData runs, so the worker thread's messages are
		// handled on the UI thread.
		this.handler = new Handler(){
			public void handleMessage(Message msg){
				// Only the response to the most recent request is applied.
				if(msg.arg2 != loadSeq){
					return;
				}
				if(isShowLoading){
					closeLoadingDialog();
					isShowLoading= false;
				}
				if(msg.arg1 == 1){
					ArrayList<ComInfo>  comArrayList = (ArrayList<ComInfo>)msg.obj;
					for(int i=0;i<comArrayList.size();i++){
					}
					try{
					//把商家填入
					comList.clear();
					comList.addAll(comArrayList);
										
					//在Baidu地图上添加商家位置标识
					if(comList.size() == 0){
						resTextView.setText("找不到符合条件的商家");
					}else if(comList.size()==100){
						resTextView.setText("找到附近"+comList.size()+ "+商家");
					}else{
						resTextView.setText("找到附近"+comList.size()+ "商家");
					}
					setComMarker();
					}catch(Exception e){
						e.printStackTrace();
						comList.clear();
						resTextView.setText("找不到符合条件的商家");
						setComMarker();
					}finally{
						// Runs on both paths, because setComMarker's clear() has just removed
						// every overlay, including this marker.
						showContentMarker();
					}
					
				}else{
					// On failure the existing markers and result text are left as they were.
					UIHelper.showToast(HomeMapActivity.this, "服务器连接失败，请重试");
				}
			}
		};
	}
	
	//显示附近商家位置标识
	private void setComMarker(){
		//将之前的overlay清除
		this.baiduMapManager.clear();
		//将marker list 清除
		this.comMarkerList.clear();
		//重写maker list
		for(int i=0;i<this.comList.size();i++){
			ComInfo com = this.comList.get(i);
			// The first argument is the latitude, so getWeidu supplies it. A non-numeric string
			// throws NumberFormatException, which the handler catches.
			LatLng point = new LatLng(Double.parseDouble(com.getWeidu()),Double.parseDouble(com.getJingdu()));
			int marketType = com.getMarketType();
		
			BitmapDescriptor bitmap = null;
			// Types 1–9 and 16 have their own icons; any other value gets the generic
			// baidu_marker.
			switch(marketType){
			case 1:
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.market_meishi);
				break;
			case 2:
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.market_dianying);
				break;
			case 3:
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.market_jiudian);
				break;
			case 4:
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.market_xiuxian);
				break;
			case 5:
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.market_huoguo);
				break;
			case 6:
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.market_liren);
				break;
			case 7:
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.market_lvyou);
				break;
			case 8:
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.market_shenghuo);
				break;
			case 9:
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.market_gouwu);
				break;
			case 16:
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.market_jianshen);
				break;
			default:
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.baidu_marker);
			}
			//构建MarkerOption，用于在地图上添加Marker
			OverlayOptions option = new MarkerOptions()
				    .position(point)
				    .icon(bitmap);
			//在地图上添加Marker，并显示
			Marker marker = (Marker) this.baiduMapManager.addOverlay(option);
			// Added at the same index as its ComInfo in comList, which the click lookup relies on.
			this.comMarkerList.add(marker);
		}
		//map 点击监听
		this.baiduMapManager.setOnMarkerClickListener(new MyOnMarkerClickListener());
		
	}
	
	
	
	private void initFilterView(){
		this.filterTabView = (ExpandTabView)findViewById(R.id.filter_tab_view);
		
		//初始化分类数组
		HashMap<String,ComCate> comCateMap = this.app.getComCates();
		ArrayList<ComCate> comCateList = new ArrayList<ComCate>();
		
		 // HashMap iteration order is not defined, so the order of the category list can differ
		 // from the order categories were stored.
		 Iterator iterator = comCateMap.keySet().iterator();
			 while(iterator.hasNext()){
				 String key = (String) iterator.next();
				 ComCate com = comCateMap.get(key);
				 comCateList.add(com);
			 }
	
		
		/*铺排列表*/
        this.viewLeft = new ComCateFilterView(this,comCateList,2);
  
        // The distance switch in initFilterListener maps positions 1–7 to these seven labels in
        // order.
        this.viewRight = new RightFilterView(this,new String[]{"100米以内","200米以内","500米以内","1公里以内","2公里以内","5公里以内","10公里以内"});
     
        this.filterViewArray.add(viewLeft);
        this.filterViewArray.add(viewRight);
       
     
        this.filterTextArray.add("分类");
        this.filterTextArray.add("距离");
       
        this.filterTabView.setValue(filterTextArray, filterViewArray);
        
        // Initial titles match the starting query: no category chosen and a 2000 m radius.
        this.filterTabView.setTitle("全部分类", 0);
        this.filterTabView.setTitle("2公里以内", 1);
       
		
	}
	
	private void initBaiduMap(){
		//百度定位客户端参数设置
		LocationClientOption bdLocationClientOption = new LocationClientOption();
		//定位参数设置
		bdLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//定位模式
		bdLocationClientOption.setCoorType("bd09ll");//返回的定位结果是百度经纬度,默认值gcj02
		bdLocationClientOption.setScanSpan(5000);//5秒中定位一次
		bdLocationClientOption.setIsNeedAddress(true);//返回的定位结果包含地址信息
		bdLocationClientOption.setNeedDeviceDirect(true);//返回的定位结果包含手机机头 的方向	
		
		// The service gets a listener and its default option here but is not started. Only the
		// locate button calls start().
		this.locationService = ((AppContext) this.getApplication())
				.getLocationService();
		
		this.baiduLocationListener = new MyLocationListener();
		this.locationService.registerListener(this.baiduLocationListener);
		this.locationService.setLocationOption(locationService
				.getDefaultLocationClientOption());
				
	
	}
	
	private void initListener() {
		
		this.shuaxinLocation.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Recentres on contentP without changing the zoom. After a location fix, this is
				// how the map moves to the new point.
				baiduMapManager.setMapStatus(MapStatusUpdateFactory.newLatLng(contentP));
			}
		});
		
		//关闭弹出dialog
		this.closeComDialog.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// hide() rather than dismiss() keeps the same dialog for the next marker tap.
				popComDialog.hide();
			}
		});
		
	
		//定位
		this.getLocationButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The listener unregisters itself after a good fix, so it is registered again
				// before each start. Removing it first avoids a second registration when the
				// button is tapped again before a fix arrives.
				locationService.unregisterListener(baiduLocationListener);
				locationService.registerListener(baiduLocationListener);
				locationService.start();
				UIHelper.showToast(HomeMapActivity.this, "正在定位...");
			}
		});
		
	}
	
	public class MyLocationListener extends BDAbstractLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Accepts any non-null fix except the three listed error types. It saves the fix to
			// the app, replaces contentP (the map view does not move), reloads, and stops the
			// service, giving one fix per button tap.
			if (location != null && location.getLocType() != BDLocation.TypeServerError
					&& location.getLocType() != BDLocation.TypeNetWorkException
					&& location.getLocType() != BDLocation.TypeCriteriaException) {
				app.setLastLongitude(location.getLongitude());
				app.setLastLatitude(location.getLatitude());
				app.setLastProvince(location.getProvince());
				app.setLastCity(location.getCity());
				app.setLastDistrict(location.getDistrict());
				
				contentP = null;
				contentP = new LatLng(app.getLastLatitude(),app.getLastLongitude());
				loadData();
				UIHelper.showToast(HomeMapActivity.this, "正在刷新附近数据...");
				//取消监听
				locationService.unregisterListener(baiduLocationListener);
				//停止采集定位信息
				locationService.stop();
			}
		}
		

	}
	
	private void initPopDialog(){
		
		this.popComDialog = new Dialog(this,R.style.MyDialog);
		this.popComDialog.setContentView(R.layout.pop_fujing_tg_list);
		
		this.comNameTextView = (TextView)popComDialog.findViewById(R.id.fujing_com_name);
		this.comAddressTextView = (TextView)popComDialog.findViewById(R.id.fujing_com_address);
		this.comAddressTishiView = (TextView)popComDialog.findViewById(R.id.fujing_com_tishi); 
		this.closeComDialog = (Button) popComDialog.findViewById(R.id.fujing_com_close);
		this.comTgListView = (ListView)popComDialog.findViewById(R.id.fujing_com_tg_list);
	
		// Hidden right away so the dialog only appears after a marker tap.
		this.popComDialog.hide();
	}
	
	private class MyOnMarkerClickListener  implements BaiduMap.OnMarkerClickListener {

		@Override
		public boolean onMarkerClick(Marker marker) {

			
			// Markers are compared by reference; the matching index selects the same entry in
			// comList.
			boolean isFind = false;
			int targetPosition = 0;
			//寻找被点击的marker所对应的商家
			Marker comMarker =null;
			for(int i=0;i<comMarkerList.size();i++){
				comMarker = comMarkerList.get(i);
				if(marker == comMarker){
					isFind = true;
					targetPosition = i;
					break;
				}
			}
			
				
			if (isFind) {

				ComInfo com = comList.get(targetPosition);
				
				comNameTextView.setText(com.getComName());
				comAddressTextView.setText(com.getAddress());
				
				
				// One listener, holding the merchant id, is shared by the name, address and hint
				// views.
				ClickOnClickListener clickOnClickListener = new ClickOnClickListener(com.getComId());
				comNameTextView.setOnClickListener(clickOnClickListener);
				comAddressTextView.setOnClickListener(clickOnClickListener);
				comAddressTishiView.setOnClickListener(clickOnClickListener);
				popComDialog.show();

			}
			
			return false;
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location updates and releases the map view along with the activity.
		this.locationService.unregisterListener(this.baiduLocationListener);
		this.locationService.stop();
		this.baiduMapView.onDestroy();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView lifecycle follows the activity; onPause does the same below.
		this.baiduMapView.onResume();
		
	}

	@Override
	protected void onPause() {

		super.onPause();
		this.baiduMapView.onPause();
	}

	private void initFilterListener(){
		this.viewLeft.setOnSelectListener(new ComCateFilterView.OnSelectListener() {
   		 public void getValue(String cateId,String showText) {
   				// Picking a category stores its id, updates the tab title, shows the loading
   				// dialog and starts a new fetch.
   				HomeMapActivity.this.cateId = cateId;
   				onRefresh(viewLeft, showText);
   				showLoadingDialog();
   				isShowLoading = true;
   				loadData();
   		 }
		});
   		 
   	 viewRight.setOnSelectListener(new RightFilterView.OnSelectListener() {
    	 public void getValue(String showText, String position) {
    				onRefresh(viewRight, showText);
    				
    				// A non-numeric position throws here. Numbers outside 1–7 leave fujinNum
    				// unchanged but still trigger a reload. Example: position "4" sets fujinNum to
    				// "1000".
    				int pos = Integer.parseInt(position);
    				switch(pos){
    				case 1:
    					fujinNum = "100";
    					break;
    				case 2:
    					fujinNum = "200";
    					break;
    				case 3:
    					fujinNum = "500";
    					break;
    				case 4:
    					fujinNum = "1000";
    					break;
    				case 5:
    					fujinNum = "2000";
    					break;
    				case 6:
    					fujinNum = "5000";
    					break;
    				case 7:
    					fujinNum = "10000";
    					break;
    				default:
    					break;
    				}
    				showLoadingDialog();
    				isShowLoading = true;
    				loadData();
    		 }
   		 });
	}
	
	private void onRefresh(View view, String showText) {
		// Closes the open filter panel first.
		filterTabView.onPressBack();
		int position = getPositon(view);
		// getPositon returns -1 for a view that is not in filterViewArray; the title is rewritten
		// only when it differs.
		if (position >= 0 && !filterTabView.getTitle(position).equals(showText)) {
			filterTabView.setTitle(showText, position);
		}
	}
	
	private int getPositon(View tView) {
		for(int i=0;i<this.filterViewArray.size();i++){
			if(this.filterViewArray.get(i) == tView){
				return i;
			}
		}
		return -1;
	}
	
	@Override
	public void onBackPressed() {
		// Back first collapses an open filter panel; the activity finishes only when onPressBack
		// reports that nothing was open.
		if (!filterTabView.onPressBack()) {
			finish();
		}

	}
	
	@Override
	public void navBack(View view){
		this.onBackPressed();
	}
	
	
	private class ClickOnClickListener implements View.OnClickListener{
		private String comId;
		public ClickOnClickListener(String comId){
			this.comId = comId;
		}
		
		@Override
		public void onClick(View arg0) {
			//跳入到com info 页面去
			Intent i = new Intent(HomeMapActivity.this,ComInfoActivity.class);
			// The merchant id travels to ComInfoActivity under the "comId" extra key.
			i.putExtra("comId", this.comId);
			startActivity(i);
		}
		
	}
	
	
}
