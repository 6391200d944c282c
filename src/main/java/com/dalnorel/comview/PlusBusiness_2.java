/*
 * Second step of the merchant sign-up: the user fixes the shop's position on a Baidu map and types
 * its address. The screen starts at fixed coordinates and asks the Baidu location client for a
 * fix. After three seconds it places a draggable marker whose drag callbacks write the latitude
 * and longitude fields and their labels. isTimeOut is set when the marker appears; it stops later
 * fixes from overwriting the chosen point and enables the back-key confirmation. The next button
 * passes on the phone number received from PlusBusiness_1, the coordinates and the address to
 * PlusBusiness_3.
 */
package com.dalnorel.comview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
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
import com.dalnorel.app.ComRegisterStack;
import com.dalnorel.app.R;
import com.dalnorel.util.StringUtil;
import com.dalnorel.util.UIHelper;

public class PlusBusiness_2 extends Activity {
    private Button nextStepButton; // 下一步选择商家所在区域

    private LocationClient baiduLocationClient; // 注册百度地图定位
    private BDLocationListener baiduLocationListener;
    private MapView baiduMapView; // 百度地图控件
    private BaiduMap baiduMapManager; // 百度地图内容管理器
    private EditText addressEdit; // 输入文字地址信息
    private TextView showWeidu; // 显示经纬度
    private TextView showJingdu;

    private boolean isGetLocationSuccess; // 是否定位成功
    /**
     * Starts at the value set in initData and is replaced by a location fix or by dragging the
     * marker; it is sent on as userJD.
     */
    private Double userJingdu; // 用户当前位置的经度和维度（实时变化）
    /**
     * Latitude, sent on as userWD.
     */
    private Double userWeidu;

    private Handler endLocationHanlder; // 定位超时Handler
    private String userPhone; // 商家管理员电话
    /**
     * Becomes true when the marker is placed or a drag starts; from then on, location fixes only
     * move the map view.
     */
    private boolean isTimeOut = false; // 定位是否结束

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.add_business2);
        // Registered with ComRegisterStack, whose finishActivity the back confirmation calls.
        ComRegisterStack.getInstance().addActivity(this); // 加入注册流程的Activity栈

        UIHelper.showToastLong(this, "商户入驻成功，请完善商户信息");

        // initData must run before initView, which centres the map on the coordinates it sets.
        initData();
        initView();
        getLocation();
        initListener();
    }

    // 初始化参数
    private void initData() {
        userPhone = getIntent().getStringExtra("userPhone");
        // Fallback position used to centre the map and, if no fix arrives within three seconds, to
        // place the marker.
        userWeidu = 27.525025;
        userJingdu = 120.415682;
    }


    // 初始化控件
    private void initView() {
        nextStepButton = (Button) super.findViewById(R.id.next_step_but2);
        addressEdit = (EditText) super.findViewById(R.id.com_address_edit);

        showJingdu = (TextView) super.findViewById(R.id.show_jingdu);
        showWeidu = (TextView) super.findViewById(R.id.show_weidu);

        LatLng p = new LatLng(userWeidu, userJingdu);
        baiduMapView = (MapView) super.findViewById(R.id.bmap_view);
        baiduMapManager = baiduMapView.getMap();
        baiduMapManager.setMapStatus(MapStatusUpdateFactory.newLatLng(p));
        // Zoom level 18 is applied here and again after each fix.
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(18);
        baiduMapManager.animateMapStatus(u);

        isTimeOut = false;

        // Made focusable again only when setMarker runs.
        nextStepButton.setFocusable(false);
        showJingdu.setText(""+userJingdu);
        showWeidu.setText(""+userWeidu);
    }

    // 定位当前用户所在位置，（方法不提供准确位置具体地址。需要用户长按图标进行拖动）
    private void getLocation() {
        // 开始进行地址定位
        UIHelper.showToast(this, "正在进行粗略用户定位，请手动微调..");
        baiduLocationClient = new LocationClient(getApplicationContext());
        baiduLocationListener = new MyLocationListener();
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        // bd09ll asks for Baidu's own latitude/longitude coordinates.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Requests repeat every 500 ms, but the listener stops the client after its first non-null
        // fix, and onPause stops it too.
        option.setScanSpan(500); // 定时定位
        option.setIsNeedAddress(false); // 禁止获取具体地址
        option.setNeedDeviceDirect(false); // 禁止获取朝向信息

        baiduLocationClient.setLocOption(option);
        baiduLocationClient.registerLocationListener(baiduLocationListener);
        baiduLocationClient.start();

        // 3秒到，就自动加入标识点
        endLocationHanlder = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                setMarker();
            }
        };
        // The what value 1 is never read. Three seconds after this call, the marker goes at
        // whatever coordinates are held then, whether from a fix or the defaults.
        endLocationHanlder.sendEmptyMessageDelayed(1, 3000);
    }

    // 设置标记，可拖动
    private void setMarker() {
        // 定位超时了，这时候就可以显示数据给用户
        isTimeOut = true;

        nextStepButton.setFocusable(true);
        // The marker and info window go at the current coordinates, and any fix arriving after
        // this point no longer changes them.
        LatLng p = new LatLng(userWeidu, userJingdu);
        Button button = new Button(getApplicationContext());
        button.setText("定位点，长按可拖动");
        button.setBackgroundResource(R.drawable.my_popup2);
        // The info window is a plain button drawn offset from the point; it is hidden when a drag
        // begins.
        InfoWindow mInfoWindow = new InfoWindow(button, p, -98);
        baiduMapManager.showInfoWindow(mInfoWindow);

        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.baidu_marker);
        OverlayOptions option = new MarkerOptions().position(p).icon(bitmap).draggable(true);
        baiduMapManager.addOverlay(option);
        // Drag and drag-end both copy the marker position into the fields and labels, so the
        // values sent on are those of the last drag event.
        baiduMapManager.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {
                LatLng p = marker.getPosition();
                userWeidu = p.latitude;
                userJingdu = p.longitude;
                showJingdu.setText(""+String.valueOf(userJingdu));
                showWeidu.setText(""+String.valueOf(userWeidu));
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                LatLng p = marker.getPosition();
                userWeidu = p.latitude;
                userJingdu = p.longitude;
                showJingdu.setText(""+String.valueOf(userJingdu));
                showWeidu.setText(""+String.valueOf(userWeidu));
            }

            @Override
            public void onMarkerDragStart(Marker marker) {
                // Setting isTimeOut again keeps a late fix from overwriting the dragged position.
                isTimeOut = true;
                baiduMapManager.hideInfoWindow();
            }
        });
    }

    // 设置事件监听
    private void initListener() {
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 提交数据给商家信息要求 ：手机号， 维度，经度，地址描述
                String comAddress = addressEdit.getText().toString();
                // Only the address is checked; the coordinates always hold a value because they
                // start at the defaults.
                if (StringUtil.isEmpty(comAddress)) {
                    UIHelper.showToast(PlusBusiness_2.this, "请手动输入商家地址");
                } else {
                    Intent intent = new Intent(PlusBusiness_2.this, PlusBusiness_3.class);
                    intent.putExtra("userPhone", userPhone);
                    intent.putExtra("userJD", userJingdu);
                    intent.putExtra("userWD", userWeidu);
                    intent.putExtra("userAddress", comAddress);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁百度地图资源
        endLocationHanlder.removeCallbacksAndMessages(null);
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
        // Stops location updates while the screen is hidden; onResume does not restart them.
        baiduLocationClient.stop();
    }

    // 重写onKeyDown事件来监听后退键 退出前弹出提示框 询问 手动输入
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before the marker appears, the back key opens no confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK && isTimeOut) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("").setMessage("离开商户信息设置?");
            alertDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Leaving goes through ComRegisterStack rather than this activity's own
                    // finish().
                    ComRegisterStack.getInstance().finishActivity();
                }
            });
            alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
        return false;
    }

    // 内部类 MyLocationListener 定位
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 定位实现
            if (location != null) {
                // Only a fix that arrives before the marker appears updates the stored
                // coordinates, but every non-null fix recentres and zooms the map.
                if (!isTimeOut) {
                    userWeidu = location.getLatitude(); // 更新纬度
                    userJingdu = location.getLongitude(); // 更新经度
                    showJingdu.setText(""+userJingdu);
                    showWeidu.setText(""+userWeidu);
                }
                baiduMapManager.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));// 设置定位的中心点
                MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(18); // 缩放地图
                baiduMapManager.animateMapStatus(u);
                // Stopping here makes the first usable fix the only one, despite the 500 ms scan
                // span.
                baiduLocationClient.stop();
            }
        }
    }
}
