/*
 * Shows a merchant's position on a Baidu map with a marker and an info window giving its name and
 * address, all taken from intent extras. A second marker sits at the user's last location stored
 * in AppContext. onCreate runs initData, initView and initListener in that order, because view
 * setup needs the parsed coordinates and the listener needs the button. The locate button starts
 * the shared LocationService, and MyLocationListener takes one usable fix, saves it in AppContext,
 * moves the user marker and stops the service. The MapView follows onResume, onPause and
 * onDestroy.
 */
package com.dalnorel.dalnorel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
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
import com.dalnorel.model.TgInfoComCell;
import com.dalnorel.util.UIHelper;

public class ShowComMapActivity extends Activity {

    private Button comLocationBut;
    // 定位按钮

    private MapView baiduMapView;
    // 百度MapView

    private TextView comNameText;
    // 地图 半透明窗口商家名称控件

    private TextView comAddressText;
    // 地图 半透明窗口商家地址控件

    private BaiduMap baiduMapManager;
    // 百度地图管理类

    private boolean mIsEngineInitSuccess = false;
    // SDK初始化是否成功！

    
    private Button startNavigatorButton;
    // 开始导航按钮
    
    private TgInfoComCell comObj;
    // 此页面商家的属性集合

    private Marker myMarker;
    // 标记自己坐标的 Marker对象

    private BDAbstractLocationListener baiduLocationListener;
    // 定位监听器

    private LocationService locationService;
    // 启动定位监听器

    private LatLng contentP;
    // 坐标地址
    
    private View comInfoView;
    // 商家弹窗View
   
    private AppContext app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.show_com_map);

	this.initData();
	this.initView();
	this.initListener();
    }

    private void initData() {

	app = (AppContext) this.getApplication();

	Intent mIntent = getIntent();

	comObj = new TgInfoComCell();
	comObj.setComId(mIntent.getStringExtra("comId"));
	comObj.setComAddress(mIntent.getStringExtra("comAddress"));
	comObj.setComName(mIntent.getStringExtra("comName"));
	comObj.setJingdu(mIntent.getStringExtra("comJingdu"));
	// Double.valueOf throws on a missing or non-numeric coordinate extra, which aborts onCreate;
	// LatLng takes latitude first, so comWeidu is the first argument.
	comObj.setWeidu(mIntent.getStringExtra("comWeidu"));

	// 传递过来 地址的坐标
	// 经度和纬度
	contentP = new LatLng(Double.valueOf(comObj.getWeidu()),
		Double.valueOf(comObj.getJingdu()));

    }

    private void initView() {

	locationService = app.getLocationService();
	baiduLocationListener = new MyLocationListener();
	// The listener is registered with the default option, but the service is not started here;
	// locating begins only from the locate button.
	locationService.registerListener(baiduLocationListener);
	locationService.setLocationOption(locationService
		.getDefaultLocationClientOption());

	comLocationBut = (Button) super.findViewById(R.id.show_com_map_location);
	startNavigatorButton=(Button)super.findViewById(R.id.com_map_start_navigator);
	baiduMapView = (MapView) super.findViewById(R.id.com_map);

	baiduMapManager = baiduMapView.getMap();

	// 配置百度地图显示地址状态
	baiduMapManager.setMapStatus(MapStatusUpdateFactory
		.newLatLng(contentP));

	// The map is first centred on the merchant, then animated to zoom level 18.
	MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(18.0f);

	baiduMapManager.animateMapStatus(u);

	BitmapDescriptor bitmap = BitmapDescriptorFactory
		.fromResource(R.drawable.baidu_marker);
	OverlayOptions option = new MarkerOptions().position(contentP).icon(
		bitmap);
	// 在地图上添加Marker，并显示
	baiduMapManager.addOverlay(option);

	BitmapDescriptor bitmap2 = BitmapDescriptorFactory
		.fromResource(R.drawable.location_market);
	// The user marker starts at whatever latitude and longitude AppContext last stored; its handle
	// is kept so the listener can move it.
	OverlayOptions option2 = new MarkerOptions().position(new LatLng(app.getLastLatitude(), app.getLastLongitude())).icon(
		bitmap2);
	// 在地图上添加Marker，并显示
	myMarker = (Marker) baiduMapManager.addOverlay(option2);

	comInfoView = View.inflate(this, R.layout.show_com_map_dialog, null);

	comNameText = (TextView) comInfoView.findViewById(R.id.show_com_name);

	comAddressText = (TextView) comInfoView.findViewById(R.id.show_com_address);

	// The info window is anchored at the merchant position with a y offset of -68, and its text is
	// filled in before it is shown.
	InfoWindow mInfoWindow = new InfoWindow(comInfoView, contentP, -68);

	// 配置MapView Marker半透明弹窗
	comNameText.setText(comObj.getComName());
	comAddressText.setText(comObj.getComAddress());

	baiduMapManager.showInfoWindow(mInfoWindow);

    }

    @Override
    protected void onStop() {
	// Detaching and stopping here keeps fixes from arriving after the screen is hidden.
	locationService.unregisterListener(baiduLocationListener);
	locationService.stop();
	super.onStop();
    }

    private void initListener() {

	comLocationBut.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {

		// The listener removes itself after each fix, so it must be registered again;
		// unregistering first keeps it from being registered twice.
		locationService.unregisterListener(baiduLocationListener);
		locationService.registerListener(baiduLocationListener);
		locationService.start();
		UIHelper.showToast(ShowComMapActivity.this, "正在定位...");

	    }

	});

    }

    @Override
    protected void onDestroy() {

	// 退出时销毁地图
	super.onDestroy();

	// The map view is destroyed after the activity's own onDestroy.
	baiduMapView.onDestroy();

    }

    @Override
    protected void onResume() {
	super.onResume();
	baiduMapView.onResume();

    }

    @Override
    protected void onPause() {
	super.onPause();
	baiduMapView.onPause();

    }

    /**
     * 返回按钮点击事件
     */
    public void navBack(View view) {

	this.onBackPressed();
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener extends BDAbstractLocationListener {

	@Override
	public void onReceiveLocation(BDLocation location) {
	    // 忽略空结果和定位失败的结果
	    if (location == null || location.getLocType() == BDLocation.TypeServerError
		    || location.getLocType() == BDLocation.TypeNetWorkException
		    || location.getLocType() == BDLocation.TypeCriteriaException)
		return;

	    // The fix is copied into AppContext, where initView reads the latitude and longitude for
	    // the user marker the next time this screen opens.
	    app.setLastLongitude(location.getLongitude());
	    app.setLastLatitude(location.getLatitude());
	    app.setLastProvince(location.getProvince());
	    app.setLastCity(location.getCity());
	    app.setLastDistrict(location.getDistrict());
	  
	 // 更新自己位置的 Marker，并停止定位

		myMarker.setPosition(new LatLng(app.getLastLatitude(), app.getLastLongitude()));

		// One usable fix per press: the listener removes itself and stops the service, so another
		// press is needed to update again.
		locationService.unregisterListener(baiduLocationListener);
		locationService.stop();

	}
    }

}
