/*
 * Helpers for an AMap 2D map that wipe everything on it and put down a single red marker. The
 * marker is titled with the address when one is given. movePositionToMapView also centres the
 * camera on the point and zooms in, while addMarkToAmap leaves the camera alone. Both return the
 * new marker, or null when no map is passed.
 */
package com.solralix.seoul;

import android.os.Bundle;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.solralix.utils.Utils;

public class BaseMapActivity extends StatisticsBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onResume() {
		super.onResume();

	}
	/**
	 * 清空地图，在指定位置添加标记并将镜头移到该位置
	 */
	public Marker movePositionToMapView(AMap mAmap,LatLng postion,boolean draggable,String address)
	{
		Marker currentMarker = null;
		// A null map returns null before anything is created, so callers must handle a null
		// marker.
		if(mAmap == null){
			return null;
		}
		// clear removes every earlier marker, so at most one marker from these helpers exists at a
		// time.
		mAmap.clear();
		MarkerOptions markerOption=new MarkerOptions();
		markerOption.position(postion).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
		if(!Utils.IsEmptyOrNullString(address)){
			markerOption.title(address);
		}
		currentMarker=mAmap.addMarker(markerOption);
		// draggable only decides whether the info window opens. That happens only when there is
		// also an address, since an untitled marker has nothing to show.
		if(!Utils.IsEmptyOrNullString(address)&&draggable){
			
			currentMarker.showInfoWindow();
		}
		// Centring and zooming are two separate camera moves: first to the point, then to zoom
		// level 20.
		mAmap.moveCamera(CameraUpdateFactory.changeLatLng(postion));
		mAmap.moveCamera(CameraUpdateFactory.zoomTo(20));
		return currentMarker;
		
	}
	/**
	 * Same marker placement as movePositionToMapView, but the camera keeps its current position
	 * and zoom.
	 */
	public Marker addMarkToAmap(AMap mAmap,LatLng postion,boolean draggable,String address)
	{
		if(mAmap == null){
			return null;
		}
		Marker currentMarker = null;
		mAmap.clear();
		MarkerOptions markerOption=new MarkerOptions();
		markerOption.position(postion).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
		if(!Utils.IsEmptyOrNullString(address)){
			markerOption.title(address);
		}
		currentMarker=mAmap.addMarker(markerOption);
		if(!Utils.IsEmptyOrNullString(address)&&draggable){
			
			currentMarker.showInfoWindow();
		}
		return currentMarker;

	}

}
