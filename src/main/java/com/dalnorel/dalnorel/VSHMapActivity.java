/*
 * Shows nearby merchants as markers on a Baidu map, filtered by category and distance, and opens
 * ComInfoActivity for the merchant whose info window is tapped. loadData fetches on a background
 * thread using targetTypeIdString, targetDistanceString and the coordinates stored in AppContext.
 * The main-thread handler then rebuilds every marker from comArrayList. Filter picks and location
 * fixes update that state and call loadData again. comMarkerList stays index-aligned with
 * comArrayList so that a tapped marker maps back to its merchant. In onCreate, initView must build
 * viewLeft and viewRight before initFilterListener attaches to them, and initHandler must run
 * before loadData posts.
 */
package com.dalnorel.dalnorel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.dalnorel.app.AppContext;
import com.dalnorel.app.AppTools;
import com.dalnorel.app.R;
import com.dalnorel.model.ComCell;
import com.dalnorel.model.VType;
import com.dalnorel.net.ApiService;
import com.dalnorel.ui.ExpandTabView;
import com.dalnorel.ui.RightFilterView;
import com.dalnorel.ui.TypeFilterView;
import com.dalnorel.util.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class VSHMapActivity extends SmallLoadingActivity {

	private AppContext app;

	private Button shuaxinLocation;
	private Button getLocationButton;

	/**
	 * 顶部筛选
	 */
	private ExpandTabView filterTabView;
	private RightFilterView viewRight;
	private TypeFilterView viewLeft;

	private ArrayList<View> filterViewArray = new ArrayList<View>();
	private ArrayList<String> filterTextArray = new ArrayList<String>();

	/**
	 * Query values passed to getFuJingComList, both starting as "0". The distance listener
	 * overwrites the second with values from "2" down to "0.05".
	 */
	private String targetDistanceString = "0";
	private String targetTypeIdString = "0";

	/**
	 * 百度地图
	 */
	private MapView baiduMapView;
	private BaiduMap baiduMapManager;
	private LocationClient baiduLocationClient;
	private BDLocationListener baiduLocationListener;

	private LatLng contentP;
	private ArrayList<ComCell> comArrayList;
	private ArrayList<Marker> comMarkerList;

	private View popComInfoView;
	private ImageView popComImageView;
	private TextView popComNameTextView;
	private TextView popComAddressTextView;

	private TextView resTextView;

	private ComCell displayCom;

	private Handler handler;
	/**
	 * isMapDestroyed lets the handler drop results that arrive after onDestroy. isShowLoading
	 * records that a filter change opened the loading dialog, so only those fetches close it.
	 */
	private boolean isMapDestroyed = false;
	private boolean isShowLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.vsh_map);

		initData();
		UIHelper.showToast(VSHMapActivity.this, "正在搜索附近商家...");
		initView();
		initFilterListener();
		initHandler();
		initListener();
		initBaiduMap();
		loadData();
	}

	private void initData() {
		app = (AppContext) getApplication();
		comArrayList = new ArrayList<ComCell>();
		comMarkerList = new ArrayList<Marker>();
	}

	private void initView() {
		shuaxinLocation = (Button) super.findViewById(R.id.shuaxin_but);
		getLocationButton = (Button) super
				.findViewById(R.id.vsh_get_location_but);
		popComInfoView = View.inflate(VSHMapActivity.this,
				R.layout.popup_com_info, null);
		popComImageView = (ImageView) popComInfoView
				.findViewById(R.id.pop_com_image);
		popComNameTextView = (TextView) popComInfoView
				.findViewById(R.id.pop_com_name);
		popComAddressTextView = (TextView) popComInfoView
				.findViewById(R.id.pop_com_address);
		// Starts at the stored coordinates and follows each new fix. The map centres here at zoom 18.
		contentP = new LatLng(app.getLastLatitude(), app.getLastLongitude());
		resTextView = (TextView) super.findViewById(R.id.vsh_map_res_text);
		baiduMapView = (MapView) super.findViewById(R.id.vsh_map);
		baiduMapManager = baiduMapView.getMap();
		baiduMapManager.setMapStatus(MapStatusUpdateFactory.newLatLng(contentP));
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(18.0f);
		baiduMapManager.animateMapStatus(u);
		initFilterView();
	}

	private void initFilterView() {
		filterTabView = (ExpandTabView) findViewById(R.id.filter_tab_view);
		// getType is called with "0" for the first level and then with each first-level id for its
		// children. This keeps children aligned with fatherTypes by index.
		ArrayList<VType> fatherTypes = AppTools.getType(app.getTypeMap(), "0");
		ArrayList<ArrayList<VType>> children = new ArrayList<ArrayList<VType>>();
		for (int i = 0; i < fatherTypes.size(); i++) {
			VType type = fatherTypes.get(i);
			ArrayList<VType> child = AppTools.getType(app.getTypeMap(),
					type.getTypeId());
			children.add(child);
		}
		viewLeft = new TypeFilterView(this, fatherTypes, children);
		// These six labels line up, in order, with the six distance values set in the distance
		// listener's switch.
		viewRight = new RightFilterView(this, new String[] { "2公里以内",
				"1公里以内", "500米以内", "200米以内", "100米以内", "50米以内" });
		filterViewArray.add(viewLeft);
		filterViewArray.add(viewRight);
		filterTextArray.add("分类");
		filterTextArray.add("距离");
		filterTabView.setValue(filterTextArray, filterViewArray);
		filterTabView.setTitle("全部分类", 0);
		filterTabView.setTitle("500米以内", 1);
	}

	/**
	 * The handler calls this after setComMarker, whose clear() removes every overlay, so the
	 * centre marker must be added again after each refresh.
	 */
	private void showContentMarker() {
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.location_market);
		OverlayOptions option = new MarkerOptions().position(contentP).icon(
				bitmap);
		baiduMapManager.addOverlay(option);
	}

	/**
	 * Reads coordinates from AppContext rather than from contentP; the location listener updates
	 * both before calling this. Longitude is passed before latitude. The message is sent from
	 * finally, so a throw still reaches the handler with arg1 0 and a null obj.
	 */
	private void loadData() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					ArrayList<ComCell> tempComList = ApiService
							.getFuJingComList(
									app,
									targetTypeIdString,
									targetDistanceString,
									app.getLastLongitude() + "",
									app.getLastLatitude() + "");
					msg.arg1 = 1;
					msg.obj = tempComList;
				} catch (Exception e) {
					e.printStackTrace();
					msg.arg1 = 0;
				} finally {
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	@SuppressWarnings("unchecked")
	private void initHandler() {
		// On success, the merchant list is replaced and the markers redrawn; a fetch returning 3
		// merchants shows 附近商家：3个商家. On failure, the list is emptied so markers from an earlier
		// search disappear. In both cases the centre marker is drawn back.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (isMapDestroyed) {
					return;
				}
				if (isShowLoading) {
					closeLoadingDialog();
					isShowLoading = false;
				}
				if (msg.arg1 == 1) {
					comArrayList.clear();
					ArrayList<ComCell> tempComList = (ArrayList<ComCell>) msg.obj;
					comArrayList.addAll(tempComList);
					setComMarker();
					showContentMarker();
					resTextView.setText("附近商家：" + tempComList.size() + "个商家");
				} else {
					UIHelper.showToast(VSHMapActivity.this, "服务器连接失败，请重试");
					resTextView.setText("找不到符合条件的商家");
					comArrayList.clear();
					setComMarker();
					showContentMarker();
				}
			}
		};
	}

	/**
	 * Rebuilds all overlays from comArrayList. Each merchant adds exactly one comMarkerList entry,
	 * so index i names the same merchant in both lists, which MyOnMarkerClickListener depends on.
	 * The click listener is set again on every rebuild.
	 */
	private void setComMarker() {
		baiduMapManager.clear();
		comMarkerList.clear();
		for (int i = 0; i < comArrayList.size(); i++) {
			ComCell com = comArrayList.get(i);
			// LatLng takes latitude, then longitude. A merchant with a null or non-numeric
			// coordinate gets no marker, and a null entry keeps the alignment.
			LatLng point;
			try {
				point = new LatLng(Double.parseDouble(com.getComWeidu()),
						Double.parseDouble(com.getComJindu()));
			} catch (RuntimeException e) {
				comMarkerList.add(null);
				continue;
			}
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.baidu_marker);
			OverlayOptions option = new MarkerOptions().position(point).icon(
					bitmap);
			Marker marker = (Marker) (baiduMapManager.addOverlay(option));
			comMarkerList.add(marker);
		}
		baiduMapManager.setOnMarkerClickListener(new MyOnMarkerClickListener());
	}

	/**
	 * Configures the client but does not start it. The locate button starts it, and the listener
	 * stops it after the first non-null fix, so each tap yields one refresh. bd09ll requests Baidu
	 * latitude and longitude matching the map, and a scan span of 5000 asks for a fix every 5
	 * seconds while running.
	 */
	private void initBaiduMap() {
		baiduLocationClient = new LocationClient(getApplicationContext());
		baiduLocationListener = new MyLocationListener();
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		baiduLocationClient.setLocOption(option);
		baiduLocationClient.registerLocationListener(baiduLocationListener);
	}

	private void initListener() {
		getLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				baiduLocationClient.start();
				UIHelper.showToast(VSHMapActivity.this, "正在定位...");
			}
		});
		shuaxinLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Recentres on contentP, the last fix.
				baiduMapManager.setMapStatus(MapStatusUpdateFactory
						.newLatLng(contentP));
			}
		});
		popComInfoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (displayCom != null) {
					Intent intent = new Intent(VSHMapActivity.this,
							ComInfoActivity.class);
					intent.putExtra("comId", displayCom.getComId());
					startActivity(intent);
				}
			}
		});
	}

	private void initFilterListener() {
		viewLeft.setOnSelectListener(new TypeFilterView.OnItemSelectListener() {
			@Override
			public void getValue(VType item) {
				// Collapses the dropdown and retitles the tab, then stores the chosen type id
				// before reloading. isShowLoading is set so the handler closes the dialog opened
				// here.
				onRefresh(viewLeft, item.getTypeName());
				targetTypeIdString = item.getTypeId();
				showLoadingDialog();
				isShowLoading = true;
				loadData();
			}
		});
		viewRight.setOnSelectListener(new RightFilterView.OnSelectListener() {
			@Override
			public void getValue(String showText, String position) {
				onRefresh(viewRight, showText);
				// Integer.parseInt throws on a non-numeric position. A position outside 1 to 6
				// leaves targetDistanceString unchanged but still reloads.
				int pos = Integer.parseInt(position);
				switch (pos) {
				case 1:
					targetDistanceString = "2";
					break;
				case 2:
					targetDistanceString = "1";
					break;
				case 3:
					targetDistanceString = "0.5";
					break;
				case 4:
					targetDistanceString = "0.2";
					break;
				case 5:
					targetDistanceString = "0.1";
					break;
				case 6:
					targetDistanceString = "0.05";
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
		// Closes the open dropdown, then finds the tab by identity in filterViewArray. A view not
		// in the array gives -1, which skips the title update.
		filterTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !filterTabView.getTitle(position).equals(showText))
			filterTabView.setTitle(showText, position);
	}

	private int getPositon(View tView) {
		for (int i = 0; i < filterViewArray.size(); i++) {
			if (filterViewArray.get(i) == tView)
				return i;
		}
		return -1;
	}

	@Override
	public void onBackPressed() {
		// A back press that filterTabView does not handle finishes the activity.
		if (!filterTabView.onPressBack()) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set right after super.onDestroy so a fetch finishing later is ignored. The location
		// listener is removed and the client stopped before the MapView is destroyed.
		isMapDestroyed = true;
		baiduLocationClient.unRegisterLocationListener(baiduLocationListener);
		baiduLocationClient.stop();
		baiduMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Baidu MapView needs the activity's onResume, onPause and onDestroy forwarded to it.
		baiduMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		baiduMapView.onPause();
	}

	@Override
	public void navBack(View view) {
		onBackPressed();
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are ignored. The fix is saved to AppContext, where loadData reads it, and
			// contentP moves to it. The client is then stopped so the 5-second scan span does not
			// keep reloading.
			if (location != null) {
				app.setLastLongitude(location.getLongitude());
				app.setLastLatitude(location.getLatitude());
				contentP = new LatLng(location.getLatitude(), location.getLongitude());
				loadData();
				UIHelper.showToast(VSHMapActivity.this, "正在刷新附近数据...");
				baiduLocationClient.stop();
			}
		}
	}

	private class MyOnMarkerClickListener implements BaiduMap.OnMarkerClickListener {
		@Override
		public boolean onMarkerClick(Marker marker) {
			int targetPosition = 0;
			boolean isFind = false;
			// Matches the tapped marker by reference. Null entries for unparsable coordinates
			// never match, so targetPosition is a valid comArrayList index whenever isFind is
			// true.
			for (int i = 0; i < comMarkerList.size(); i++) {
				Marker comMarker = comMarkerList.get(i);
				if (marker == comMarker) {
					targetPosition = i;
					isFind = true;
					break;
				}
			}
			if (isFind) {
				ComCell targetCom = comArrayList.get(targetPosition);
				displayCom = null;
				// The info-window click listener reads displayCom to choose which merchant to
				// open.
				displayCom = targetCom;
				// Anchored at the merchant's own coordinates with a y offset of -68.
				InfoWindow mInfoWindow = new InfoWindow(popComInfoView,
						new LatLng(Double.parseDouble(targetCom.getComWeidu()),
								Double.parseDouble(targetCom.getComJindu())),
						-68);
				popComNameTextView.setText(targetCom.getComName());
				popComAddressTextView.setText(targetCom.getComAddress());
				// The placeholder stays visible until the image loader replaces it.
				popComImageView.setImageResource(R.drawable.temp_com);
				ImageLoader.getInstance().displayImage(
						targetCom.getComImageUrl(), popComImageView,
						app.getOptions());
				baiduMapManager.showInfoWindow(mInfoWindow);
			}
			return false;
		}
	}
}
