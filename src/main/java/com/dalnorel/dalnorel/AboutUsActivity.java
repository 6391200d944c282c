/*
 * Shows the site's location on a Baidu map, centered on the coordinates from the application's
 * site info and zoomed in, with a marker and an info window holding a fixed company name and
 * address. The map view's lifecycle is tied to this activity through onDestroy.
 */
package com.dalnorel.dalnorel;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.R;
import com.dalnorel.util.UIHelper;

public class AboutUsActivity extends SmallLoadingActivity {

	private BaiduMap baiduMapManager;
	private MapView baiduMapView;
	private LatLng contentP;
	
	private AppContext app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.about_us);
		app = (AppContext) getApplication();
		if (app == null) {
			UIHelper.showToast(this, "系统错误，请重新打开..");
			this.finish();
		}
		
		// Latitude and longitude come from app.getSiteInfo(), and the same point is used for
		// centering, for the marker and for the info window.
		contentP = new LatLng(app.getSiteInfo().getSiteLat(), app.getSiteInfo().getSiteLong());
		
		baiduMapView = (MapView) super.findViewById(R.id.about_us_map);
		baiduMapManager = baiduMapView.getMap();
		baiduMapManager.setMapStatus(MapStatusUpdateFactory
				.newLatLng(contentP));

		// Zoom level 18 is applied as an animation after the center has been set without one.
		MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.zoomTo(18);
		baiduMapManager.animateMapStatus(zoomUpdate);
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.baidu_marker);
		OverlayOptions option = new MarkerOptions().position(contentP).icon(
				bitmap);
		baiduMapManager.addOverlay(option);
		View comInfoView = View.inflate(this,
				R.layout.show_com_map_dialog, null);
		final TextView comNameText = (TextView) comInfoView
				.findViewById(R.id.show_com_name);
		final TextView comAddressText = (TextView) comInfoView
				.findViewById(R.id.show_com_address);
		// The info window is anchored at the site point, with -68 passed as its vertical offset
		// from that point.
		InfoWindow mInfoWindow = new InfoWindow(
				comInfoView, contentP, -68);
		comNameText.setText("星河示范企业");
		comAddressText.setText("北城区演示大道88号");
		baiduMapManager.showInfoWindow(mInfoWindow);
	}
	
	@Override
	public void navBack(View view) {
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed before the activity's own teardown, so its resources are
		// released together with the screen.
		baiduMapView.onDestroy();
		super.onDestroy();
	}
}
