/*
 * Shows one company's location on a Baidu map and, on request, the device's own position beside
 * it. initData reads the company's name, address and coordinates from the launching Intent into
 * comObj and contentP. initView then centres and zooms the map on that point, adds a company
 * marker and an info window with the name and address, and adds a second marker at the last
 * position stored in AppContext. Pressing the location button starts LocationService;
 * MyLocationListener stores the first accepted fix in AppContext, moves the second marker, and
 * stops the service, which onStop also stops.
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
import com.baidu.location.LocationClientOption;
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

public class ShowComMapActivityOld extends Activity {

    private MapView baiduMapView;

    private TextView comNameText, comAddressText;
    private View comInfoView;

    private BaiduMap baiduMapManager;
    private Button comLocationBut, startNavigatorButton;

    // 定位相关信息
    private AppContext app;

    /**
     * Built fresh from Intent extras on each onCreate; its coordinates stay strings until initData
     * parses them into contentP.
     */
    private TgInfoComCell comObj;

    private boolean mIsEngineInitSuccess = false;

    /**
     * The company position: the weidu string is passed as LatLng's latitude and the jingdu string
     * as its longitude.
     */
    private LatLng contentP;

    /**
     * Marker for the device position, kept so MyLocationListener can move it instead of adding a
     * new overlay per fix.
     */
    private Marker myMarker;

    private LocationService locationService;

    private BDAbstractLocationListener baiduLocationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, which reads comObj and contentP, and initView before
        // initListener, which needs comLocationBut to be found.
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.show_com_map);
        this.initData();
        this.initView();
        this.initListener();
    }

    private void initData() {
        app = (AppContext) getApplication();

        Intent intent = this.getIntent();
        comObj = new TgInfoComCell();
        comObj.setComId(intent.getStringExtra("comId"));
        comObj.setComAddress(intent.getStringExtra("comAddress"));
        comObj.setComName(intent.getStringExtra("comName"));
        comObj.setJingdu(intent.getStringExtra("comJingdu"));
        comObj.setWeidu(intent.getStringExtra("comWeidu"));
        // Double.valueOf throws NullPointerException for a missing extra and NumberFormatException
        // for non-numeric text, so onCreate fails if either coordinate is absent or malformed.
        contentP = new LatLng(Double.valueOf(comObj.getWeidu()),
                Double.valueOf(comObj.getJingdu()));
    }

    private void initView() {
        // The listener is registered here in onCreate and again on each location button press, but
        // the service only starts when the location button is pressed.
        locationService = app.getLocationService();
        // 定位初始化
        baiduLocationListener = new MyLocationListener();

        // 注册监听
        locationService.registerListener(baiduLocationListener);
        // 提高定位
        locationService.setLocationOption(locationService
                .getDefaultLocationClientOption());
        LocationClientOption mOption = new LocationClientOption();
        // 可选，设置定位模式，默认高精度
        // LocationMode.Hight_Accuracy：高精度；
        // LocationMode. Battery_Saving：低功耗；
        // LocationMode. Device_Sensors：仅使用设备；
        mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        // 可选，设置返回的坐标类型，bd09ll为百度经纬度坐标
        mOption.setCoorType("bd09ll");

        // 可选，设置发起定位请求的间隔，int类型，单位ms
        // 如果设置为0，则代表单次定位，即仅定位一次，默认为0
        // 如果设置非0，需设置1000ms以上才有效
        mOption.setScanSpan(5000);
        // 可选，设置是否需要地址信息，默认不需要
        mOption.setIsNeedAddress(true);
        // 可选，设置是否需要设备方向结果
        mOption.setNeedDeviceDirect(true);

        // 百度地图初始化
        comLocationBut = (Button) super
                .findViewById(R.id.show_com_map_location);
        startNavigatorButton = (Button) super
                .findViewById(R.id.com_map_start_navigator);
        baiduMapView = (MapView) super.findViewById(R.id.com_map);
        baiduMapManager = baiduMapView.getMap();
        // 定位至contentP
        baiduMapManager.setMapStatus(MapStatusUpdateFactory
                .newLatLng(contentP));
        // 设置地图级别
        MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.zoomTo(18f);
        // The centre is set at once with setMapStatus; only the zoom to level 18 is animated
        // afterwards.
        baiduMapManager.animateMapStatus(zoomUpdate);
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.baidu_marker);
        // The company marker is not kept in a field because it never moves.
        OverlayOptions option = new MarkerOptions().position(contentP).icon(
                bitmap);
        baiduMapManager.addOverlay(option);

        // 显示当前位置
        BitmapDescriptor myBitmap = BitmapDescriptorFactory.fromResource(R.drawable.location_market);
        // Starts at whatever latitude and longitude AppContext last stored, which may come from an
        // earlier fix; the addOverlay result is cast to Marker so its position can be changed
        // later.
        OverlayOptions myOption = new MarkerOptions()
                .position(new LatLng(app.getLastLatitude(),app.getLastLongitude())).icon(myBitmap);
        myMarker = (Marker) baiduMapManager.addOverlay(myOption);
        // 将地图上的View添加到指定的地理位置
        comInfoView = View.inflate(this, R.layout.show_com_map_dialog, null);
        comNameText = (TextView) comInfoView.findViewById(R.id.show_com_name);
        comAddressText = (TextView) comInfoView
                .findViewById(R.id.show_com_address);
        InfoWindow mInfoWindow = new InfoWindow(comInfoView, contentP, -68);

        // The texts are filled in before showInfoWindow so the window displays with the company
        // name and address.
        comNameText.setText(comObj.getComName());
        comAddressText.setText(comObj.getComAddress());

        baiduMapManager.showInfoWindow(mInfoWindow);
    }

    private void initListener() {
        comLocationBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is removed and added again because initView or an earlier press may
                // already have added it.
                locationService.unregisterListener(baiduLocationListener);
                locationService.registerListener(baiduLocationListener);
                locationService.start();
                UIHelper.showToast(ShowComMapActivityOld.this,"正在定位...");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView has its own lifecycle, so each Activity callback here is forwarded to it.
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

    @Override
    protected void onStop() {
        // 取消注册监听
        locationService.unregisterListener(baiduLocationListener);
        locationService.stop();
        super.onStop();
    }

    /**
     * Public with a View parameter, matching the signature of a click handler named in a layout.
     */
    public void navBack(View v) {
        this.onBackPressed();
    }

    /**
     * Handles fixes from LocationService and accepts only the first usable one per start: after
     * storing it, it removes itself and stops the service.
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                // Server, network and criteria errors are not accepted. Then nothing is saved and
                // the service keeps running.
                if (location.getLocType() != BDLocation.TypeServerError
                        && location.getLocType() != BDLocation.TypeNetWorkException
                        && location.getLocType() != BDLocation.TypeCriteriaException) {
                    app.setLastLongitude(location.getLongitude());
                    app.setLastLatitude(location.getLatitude());
                    app.setLastProvince(location.getProvince());
                    app.setLastCity(location.getCity());
                    app.setLastDistrict(location.getDistrict());


                    // Uses the values just stored, so the marker and AppContext always agree.
                    myMarker.setPosition(new LatLng(app.getLastLatitude(),app.getLastLongitude()));

                    locationService.unregisterListener(baiduLocationListener);
                    locationService.stop();
                }
            }
        }
    }
}
