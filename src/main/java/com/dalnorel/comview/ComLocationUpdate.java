/*
 * Shows the business's saved location on a map with a draggable marker, lets the user edit the
 * address text, and returns both to the caller. initData reads the cached business and builds the
 * starting point, and initView centres and zooms the map there and adds the marker. The marker's
 * drag callbacks keep the longitude and latitude text views current, and on submit those text
 * views, not the marker, supply the "jd" and "wd" extras. The map view is told of each pause,
 * resume and destroy.
 */
package com.dalnorel.comview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import com.dalnorel.app.AppStatus;
import com.dalnorel.app.R;
import com.dalnorel.model.VBusiness;
import com.dalnorel.util.StringUtil;
import com.dalnorel.util.UIHelper;

/**
 * Map screen for moving the business marker and editing its address. It returns the result to
 * ComBaseSetting with the update_com_location result code.
 */
public class ComLocationUpdate extends Activity {

	private MapView baiduMapView;
	private BaiduMap baiduMapManager;

	private AppContext app;

	private VBusiness bus;
	private LatLng contentP; // 要显示的标记商家位置点
	private EditText busAddressEdit;
	private TextView showJingdu; // 显示经度
	private TextView showWeidu; // 显示纬度
	private Button submitLocationBut; // 提交地址
	private Button shuaxinBut;
	private Button helpBut;

	private boolean isMove = false; // marker是否被拖动过

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.com_location_map);

		initData();
		initView();
		initListener();
	}

	public void navBack(View v) {
		this.finish();
	}

	private void initData() {
		app = (AppContext) this.getApplication();
		bus = app.getLoginCom();
		// LatLng takes latitude first, so mapPointY is read as latitude and mapPointX as
		// longitude; a stored value that is missing or not a number makes parseDouble throw and
		// onCreate fail.
		contentP = new LatLng(Double.parseDouble(bus.getMapPointY()), Double.parseDouble(bus.getMapPointX()));
	}

	private void initView() {
		submitLocationBut = (Button) super.findViewById(R.id.submit_location_but);

		shuaxinBut = (Button) super.findViewById(R.id.shuaxin_but);
		helpBut = (Button) super.findViewById(R.id.wenhao_but);

		busAddressEdit = (EditText) super.findViewById(R.id.bus_address_edit);
		busAddressEdit.setText(bus.getAddress());

		showJingdu = (TextView) super.findViewById(R.id.bus_show_jingdu);
		showWeidu = (TextView) super.findViewById(R.id.bus_show_weidu);

		// Starting from the stored strings means that submitting without dragging sends the
		// original coordinates back unchanged.
		showJingdu.setText(bus.getMapPointX());
		showWeidu.setText(bus.getMapPointY());

		baiduMapView = (MapView) super.findViewById(R.id.bmap_view);
		baiduMapManager = baiduMapView.getMap();

		baiduMapManager.setMapStatus(MapStatusUpdateFactory.newLatLng(contentP));

		// Centring is applied at once, and the zoom to level 18 is animated afterwards.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(18);
		baiduMapManager.animateMapStatus(u);

		setMarker();
	}

	private void setMarker() {
		// 构建 Marker 图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.baidu_marker);
		// 构建 OverlayOptions 用于在地图上添加 Marker
		OverlayOptions op = new MarkerOptions().position(contentP).icon(bitmap).draggable(true);
		// 在地图上添加 Marker，并显示
		Marker marker1 = (Marker) baiduMapManager.addOverlay(op);
		// Both drag and drag end copy the marker position into the text views, so whatever
		// position was written last is what submit sends.
		baiduMapManager.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {

			@Override
			public void onMarkerDrag(Marker marker) {
				LatLng p = marker.getPosition(); // 经度和纬度（x,y轴）
				showJingdu.setText(p.longitude + "");
				showWeidu.setText(p.latitude + "");
			}

			@Override
			public void onMarkerDragEnd(Marker marker) {
				LatLng p = marker.getPosition(); // 经度和纬度（x,y轴）
				showJingdu.setText(p.longitude + "");
				showWeidu.setText(p.latitude + "");
			}

			@Override
			public void onMarkerDragStart(Marker marker) {
				// Records that the user began dragging the marker.
				isMove = true;
			}

		});
	}

	private void initListener() {
		shuaxinBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recentres on the stored starting point, not on where the marker now sits.
				baiduMapManager.setMapStatus(MapStatusUpdateFactory.newLatLng(contentP));
			}
		});
		helpBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ComLocationUpdate.this).setTitle("提示").setMessage("1、长按小红点并拖动可实现坐标变换 \n" + "2、为了保障准确性,请手动输入商户精确地址").setPositiveButton("我知道了", null).show();
			}
		});
		submitLocationBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String addNew = busAddressEdit.getText().toString();
				// Only the address is checked; the coordinates always come from the text views,
				// which always hold a value.
				if (StringUtil.isEmpty(addNew)) {
					UIHelper.showToast(ComLocationUpdate.this, "商家地址不能为空");
				} else {
					String mapx = showJingdu.getText().toString();
					String mapy = showWeidu.getText().toString();
					Intent intent = new Intent(ComLocationUpdate.this, ComBaseSetting.class);
					intent.putExtra("address", addNew);
					intent.putExtra("jd", mapx);
					intent.putExtra("wd", mapy);
					// The Intent only carries data back to the caller. This is the code
					// ComBaseSetting.onActivityResult checks for.
					setResult(AppStatus.update_com_location_response_code, intent);
					finish();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在activity执行onDestroy时执行baiduMapView.onDestroy()，销毁地图
		baiduMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行baiduMapView.onResume()，重新绘制加载地图
		baiduMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行baiduMapView.onPause()，暂停地图的绘制
		baiduMapView.onPause();
	}

}
