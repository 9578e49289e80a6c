/*
 * Helpers for subclasses that draw on an AMap. One overload adds a default marker with hue 0 at a
 * point and centres the camera there at zoom 18. The other overload only moves the camera, at zoom
 * 20. addMarkToAmap adds the same marker without moving the camera. Each helper does nothing when
 * the map is null.
 */
package com.solralix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.solralix.utils.Utils;

public class BaseMapFragment extends Fragment{
	


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns Fragment's default view, which is null unless a subclass overrides this with its
		// own layout.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	
	/**
	 * The camera is centred on latLng at zoom 18 with tilt and bearing 0. isDraggable is not
	 * applied to the marker options; it only decides, together with a non-empty title, whether the
	 * info window opens.
	 */
	public void movePositionToMapView(AMap aMap, LatLng latLng, boolean isDraggable, String markerTitle) {
		if (null != aMap) {
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(latLng);
			markerOptions.icon(BitmapDescriptorFactory.defaultMarker(0f));
			// A null or empty title leaves the marker untitled, and that also keeps the info
			// window below closed.
			if(!Utils.IsEmptyOrNullString(markerTitle)){
				markerOptions.title(markerTitle);
			}

			Marker marker = aMap.addMarker(markerOptions);
			if(!Utils.IsEmptyOrNullString(markerTitle)&&isDraggable){
				marker.showInfoWindow();
			}
			aMap.moveCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition(latLng, 18, 0, 0)));                                                                                            
		}
	}


	/**
	 * Moves without adding a marker, and zooms closer than the marker overload (20 instead of 18).
	 */
	public void movePositionToMapView(AMap aMap, LatLng latLng) {
		if (null != aMap) {
			aMap.moveCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition(latLng, 20, 0, 0)));                                                                                          
		}
	}
	
	/**
	 * Same marker setup and info-window rule as movePositionToMapView, but the camera stays where
	 * it is.
	 */
	public void addMarkToAmap(AMap aMap, LatLng latLng, boolean isDraggable, String markerTitle) {
		if (null != aMap) {
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(latLng);
			markerOptions.icon(BitmapDescriptorFactory.defaultMarker(0f));
			if(!Utils.IsEmptyOrNullString(markerTitle)){
				markerOptions.title(markerTitle);
			}
			Marker marker = aMap.addMarker(markerOptions);
			if(!Utils.IsEmptyOrNullString(markerTitle)&&isDraggable){
				marker.showInfoWindow();
			}
		}
	}
}
