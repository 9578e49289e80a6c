/*
 * Context-bound helpers for launching external AMap navigation to a marker and for
 * reverse-geocoding a map point into a ScheduleLocation. obtain returns a fresh instance on each
 * call, so callers share no state. startAMapNavi checks getAppIn before handing the target to the
 * AMap SDK, and getLocationFromPoint uses the platform Geocoder.
 */
package com.solralix.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.widget.Toast;

import com.amap.api.maps2d.AMapException;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.NaviPara;
import com.solralix.entity.ScheduleLocation;
import com.solralix.seoul.SolralixSeoulApplication;

import java.util.List;

public class MapUtils {
	
	private Context mContext;
	
	private MapUtils(Context context){
		this.mContext = context;
	}
	
	public static MapUtils obtain(Context context){
		return new MapUtils(context);
	}
	
	/**
	 * True only when the package manager finds the named package; a missing package logs the
	 * exception and yields false.
	 */
	public boolean getAppIn(){
    	
    	PackageInfo packageInfo = null;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo("com.autonavi.minimap", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return packageInfo==null?false:true;
	}
	
	public void startAMapNavi(Marker marker){
		if(!getAppIn()){
			Toast.makeText(SolralixSeoulApplication.app, "亲 您还没安装高德地图", Toast.LENGTH_SHORT).show();
		}else{
			// 构造导航参数
			NaviPara naviPara = new NaviPara();
			// 设置终点位置
			naviPara.setTargetPoint(marker.getPosition() );
			// 设置导航策略
			naviPara.setNaviStyle(4);
			
			try {
				AMapUtils.openAMapNavi(naviPara, mContext.getApplicationContext());
			} catch (AMapException e) {
				// If the SDK throws while opening navigation, it is asked to fetch the latest AMap
				// app instead.
				AMapUtils.getLatestAMapApp(mContext.getApplicationContext());
			}
		}
	}


public ScheduleLocation getLocationFromPoint(LatLng latLng){
	
	Geocoder gc = new Geocoder(mContext);
	List<Address> addressList = null;
	// Any geocoder failure leaves the list null, so the method returns null, just as it does when
	// no address is found.
	try {
		addressList = gc.getFromLocation(latLng.latitude, latLng.longitude, 3);
	} catch (Exception e) {
	}
	ScheduleLocation loc = null;
	if(addressList!=null && addressList.size()>0){
		Address address = addressList.get(0);
		loc = new ScheduleLocation();
		loc.setLatitude(latLng.latitude);
		loc.setLongitude(latLng.longitude);
		loc.setScheduleProvince(address.getAdminArea());
		// City falls back to the locality when Utils.IsEmptyOrNullString reports the sub-locality
		// empty. The title joins province, city, thoroughfare and feature name with no separators,
		// and a null part appears as the text "null".
		loc.setScheduleCity(Utils.IsEmptyOrNullString(address.getSubLocality())?address.getLocality():address.getSubLocality());
		loc.setScheduleTitle(loc.getScheduleProvince()+loc.getScheduleCity()+address.getThoroughfare()+address.getFeatureName());
	}
	return loc;
	
}

}
