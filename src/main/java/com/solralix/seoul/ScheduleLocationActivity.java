/*
 * Shows a single schedule address on a 2D map and offers navigation to it. The ScheduleInfo is
 * read from the launching intent, and the MapView receives each activity lifecycle call it needs.
 * On every resume the map is reconfigured, and if an address exists, the inherited
 * movePositionToMapView places it at the stored coordinates. Tapping the marker asks for
 * confirmation and then starts navigation. The marker's info window shows the marker's title.
 */
package com.solralix.seoul;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.androidquery.AQuery;
import com.solralix.entity.ScheduleInfo;
import com.solralix.utils.DialogUtils;
import com.solralix.utils.MapUtils;
import com.solralix.utils.Utils;

public class ScheduleLocationActivity extends BaseMapActivity {
	
	private MapView mapview;
	private AMap aMap;
	private UiSettings mUiSettings;
	private AQuery mAquery;
	
	private ScheduleInfo scheduleInfo;
	
	/**
	 * This is the intent extra key for a Serializable ScheduleInfo. Without it, scheduleInfo stays
	 * null and no position is shown.
	 */
	public static final String LOCATION_SCHEDULE = "schedule_info";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.schedule_location_activity);
		
		Intent intent = getIntent();
		if (intent != null) {
			scheduleInfo = (ScheduleInfo) intent.getSerializableExtra(LOCATION_SCHEDULE);
		}
		
		mAquery = new AQuery(this);
		mAquery.id(R.id.title_title).text("活动地址");
		initView(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mapview.onResume();
		// Runs after mapview.onResume on every resume, so listeners are set again and the map is
		// moved to the address each time the screen returns.
		initMapView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapview.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapview.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapview.onDestroy();
	}
	
	public void initView(Bundle savedInstanceState) {
		// mapview.onCreate must get the saved state here, before the onResume, onPause and
		// onDestroy calls forwarded above. A null bundle is passed on unchanged on first launch.
		mapview = (MapView)mAquery.id(R.id.schedule_map).getView();
        mapview.onCreate(savedInstanceState);
	}
	
	
	public void initMapView() {
		aMap = mapview.getMap();
		mUiSettings = aMap.getUiSettings();
		mUiSettings.setZoomControlsEnabled(false);
		aMap.setOnMapClickListener(null);
		aMap.setOnMarkerClickListener(markerClickLister);
		aMap.setOnInfoWindowClickListener(null);
		aMap.setInfoWindowAdapter(infoWindowAdapter);
		mUiSettings.setMyLocationButtonEnabled(false);
		aMap.setMyLocationEnabled(false);
		
		// Only an address that is not empty triggers the move. The latitude and longitude are used
		// exactly as stored in the ScheduleInfo.
		if (scheduleInfo != null && !Utils.IsEmptyOrNullString(scheduleInfo.getScheduleAddress())) {
			movePositionToMapView(aMap, 
					new LatLng(scheduleInfo.getLatitude(), scheduleInfo.getLongitude()), 
					true, 
					scheduleInfo.getScheduleAddress());
		}
	}
	
	private AMap.OnMarkerClickListener markerClickLister = new AMap.OnMarkerClickListener() {
		
		@Override
		public boolean onMarkerClick(final Marker marker) {
			DialogUtils.buildEnsureDialog(ScheduleLocationActivity.this, "提示", 
					"是否用高德地图进行导航", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The navigation request uses the tapped marker itself, so it follows whatever
					// position and title were placed on the map.
					MapUtils.obtain(ScheduleLocationActivity.this).startAMapNavi(marker);
				}
			}).show();
			// Returns false, so the click is not reported as consumed by this listener.
			return false;
		}
	};
	
	/**
	 * Both methods inflate the same layout and fill it through senderMarker, so the window and the
	 * contents look identical.
	 */
	private AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {
		
		@Override
		public View getInfoWindow(Marker marker) {
			View locationView = LayoutInflater.from(ScheduleLocationActivity.this)
				.inflate(R.layout.schedule_marker_layout, null);
			senderMarker(locationView, marker);
			return locationView;
		}
		
		@Override
		public View getInfoContents(Marker marker) {
			View locationView = LayoutInflater.from(ScheduleLocationActivity.this)
					.inflate(R.layout.schedule_marker_layout, null);
			senderMarker(locationView, marker);
			return locationView;
		}
	};
	
	/**
	 * A null marker leaves the inflated view unfilled. Otherwise only the location text is set,
	 * from the marker's title.
	 */
	public void senderMarker(View view, Marker marker) {
		if (marker != null) {
			AQuery aQuery = new AQuery(view);
			TextView location = (TextView)aQuery.id(R.id.schedule_location).getTextView();
			location.setText(marker.getTitle());
		}
	}
	
}
