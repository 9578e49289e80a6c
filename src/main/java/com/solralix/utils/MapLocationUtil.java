/*
 * Wraps an AMap location client in one process-wide instance that takes a single high-accuracy fix
 * per request and hands the result to a caller-supplied listener through a Handler. obtain creates
 * the instance once; locationSummary starts a fix and stores the listener; the SDK callback posts
 * a success or error message to mHandler, which builds a ScheduleLocation, notifies the listener
 * and then stops the client. locationDeatory destroys the client and clears the static instance,
 * so the next obtain builds a fresh one.
 */
package com.solralix.utils;

import android.content.Context;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.solralix.entity.ScheduleLocation;

public class MapLocationUtil {
	
	/**
	 * The single instance returned by obtain; only locationDeatory resets it to null.
	 */
	private static MapLocationUtil mapUtil;
	
	/**
	 * Only the first call's context is kept; later calls return the existing instance whatever
	 * context they pass.
	 */
	public static MapLocationUtil obtain(Context context){
		if(mapUtil==null){
			mapUtil = new MapLocationUtil(context);
			mapUtil.initLocationTool();
		}
		return mapUtil;
	}
	
	
	
	private Context mContext;
	
	private MapLocationUtil(Context context){
		this.mContext = context;
		initLocationTool();
	}
	
	/**
	 * The listener is read only when the handler dispatches the result message, so a new request
	 * replaces any listener from an earlier one.
	 */
	public void locationSummary(onSerchListener listener){
		
		mLocationClient.startLocation();
		this.serchListener = listener;
	}
	
	private AMapLocationClient mLocationClient;
	
    private LocationListener locationListener;
    
    private AMapLocationClientOption mLocationOption;
    
    public static final int MSG_LOCATION_SUCCESS = 101;
	
	public static final int MSG_LOCATION_ERROR = 102;
	
	private onSerchListener serchListener;
	
	/**
	 * Runs on the looper of the thread that created the instance; on error the listener gets an
	 * empty ScheduleLocation and a null AMapLocation, and the client is stopped after every
	 * message, including unknown codes.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOCATION_SUCCESS:
				if(serchListener!=null){
					ScheduleLocation loc = new ScheduleLocation();
					loc.fillFromAmapLocation((AMapLocation) msg.obj);
					serchListener.onLocationChanged(msg.what, loc, (AMapLocation)msg.obj);
				}
				break;

			case MSG_LOCATION_ERROR:
				if(serchListener!=null){
					ScheduleLocation loc = new ScheduleLocation();
					serchListener.onLocationChanged(msg.what, loc, null);
				}
				break;

			}
			mLocationClient.stopLocation();
		};
	};
	
    private void initLocationTool() {
		mLocationClient = new AMapLocationClient(mContext);
		mLocationClient.setLocationListener(aMapLocListener);
		mLocationOption =new AMapLocationClientOption();
		// 定位选项
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 超时时间
		mLocationOption.setHttpTimeOut(30000);
		// 是否单次 定位
		mLocationOption.setOnceLocation(true);

		// Once-location mode makes each startLocation yield one callback, with a 30000 ms network
		// timeout.
		mLocationClient.setLocationOption(mLocationOption);
	}
	
	private com.amap.api.location.AMapLocationListener aMapLocListener =new AMapLocationListener() {
		
		@Override
		public void onLocationChanged(AMapLocation location) {
			// Error code 0 marks a usable fix; a null location or any other code takes the error
			// path with no payload.
			if (location!=null && location.getErrorCode()==0) {
				Message m = mHandler.obtainMessage();
	    			m.obj = location;
	    			m.what = MSG_LOCATION_SUCCESS;
	    			mHandler.sendMessage(m);
			}
			else {
				Message m = mHandler.obtainMessage();
	    			m.obj = null;
	    			m.what = MSG_LOCATION_ERROR;
	    			mHandler.sendMessage(m);
			}
		}
	};
	
	
	public void locationPause(){
		if(mLocationClient!=null){
			mLocationClient.stopLocation();
		}
	}
	
	/**
	 * Clearing the static instance makes obtain build a new client; a second call does nothing
	 * because the client is already null.
	 */
	public void locationDeatory(){
		if(mLocationClient!=null){
			mLocationClient.onDestroy();
			mLocationClient = null;
			mLocationOption = null;
			mapUtil = null;
		}
	}
	
	public interface onSerchListener{
		public  void onLocationChanged(int resultCode, ScheduleLocation loc ,AMapLocation amapLocation);
	}
	
}
