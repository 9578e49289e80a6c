/*
 * Checks whether the device's current position lies inside a circle around a registration point.
 * obtainLBSTool stores the context, centre and radius. lbsRegister then requests one fix through
 * the shared MapLocationUtil instance and reports success, out-of-range or location failure to the
 * callback.
 */
package com.solralix.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.solralix.entity.ScheduleLocation;

public class RegisterTool {
	
	/**
	 * Result codes passed to registerResult: 200 when inside the circle, 101 when outside, 100
	 * when no fix was obtained.
	 */
	public static final int LBS_REGISTER_LOCATION_ERROR=100;
	public static final int LBS_REGISTER_ERROR=101;
	public static final int LBS_REGISTER_SUCCESS=200;
	
	
	private Context context;
	private LatLng registerLatlng;
	private int radius;
	
	public static RegisterTool obtainLBSTool(Context context,LatLng latLng,int radius){
		RegisterTool tool = new RegisterTool();
		tool.fillLBSData(context,latLng,radius);
		return tool;
	}
	
	private RegisterTool(){}
	
	private void fillLBSData(Context context,LatLng latLng,int radius){
		this.context = context;
		this.registerLatlng = latLng;
		this.radius = radius;
	}
	
	/**
	 * The result arrives asynchronously through the listener; no callback fires when the fix
	 * succeeds but registerLatlng is null.
	 */
	public void lbsRegister(final RegisterCallBack registerCallBack){
		
		MapLocationUtil.obtain(context).locationSummary(new MapLocationUtil.onSerchListener() {
			
			@Override
			public void onLocationChanged(int resultCode,
					ScheduleLocation loc, AMapLocation amapLocation) {
				if(resultCode==MapLocationUtil.MSG_LOCATION_SUCCESS){
					if(registerLatlng!=null){
						// Containment is tested by adding the circle to the map of a MapView
						// created only for this check and asking the resulting Circle; radius is
						// passed unchanged.
						MapView mv = new MapView(context);
				        AMap aMap = mv.getMap();
						CircleOptions circleOptions = new CircleOptions();
						circleOptions.center(registerLatlng).radius(radius);
						Circle registerCircle = aMap.addCircle(circleOptions);
						boolean contain = registerCircle.contains(new LatLng(loc.getLatitude(), loc.getLongitude()));
						if(contain){
							if(registerCallBack!=null){
								registerCallBack.registerResult(LBS_REGISTER_SUCCESS);
							}
						}else{
							if(registerCallBack!=null){
								registerCallBack.registerResult(LBS_REGISTER_ERROR);
							}
						}
					}
					
				}else if(resultCode==MapLocationUtil.MSG_LOCATION_ERROR){
					if(registerCallBack!=null){
						registerCallBack.registerResult(LBS_REGISTER_LOCATION_ERROR);
					}
				}
			}
		});
	}
	
	public interface RegisterCallBack{
		public void registerResult(int type);
	}
	
}
