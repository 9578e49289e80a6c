/*
 * Reports connectivity from the platform ConnectivityManager, TelephonyManager and WifiManager.
 * getInstance builds one shared instance bound to the application object and ignores its context
 * argument. The static isWifi and is3G both classify by the string getNetState returns, while
 * getCurrentWifiBSSID queries WifiManager directly through the caller's context.
 */
package com.solralix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.solralix.seoul.SolralixSeoulApplication;

public class NetUtil {
	
	private  Context context;
	private static NetUtil instance;
	
    private NetUtil(Context context) {
        this.context = context;
    }
    
    public static NetUtil getInstance(Context context) {
		if (instance == null) {
		    // The application object is used in place of the passed context, so the shared
		    // instance never holds the caller's context.
		    instance = new NetUtil(SolralixSeoulApplication.app);
		}
		return instance;
	    }

    
    /**
     * 判断网络是否可用
     * @return 返回
     */
	public boolean checkNetwork(){
		// False when there is no active network; otherwise the active network's availability flag.
		boolean result = false;
		ConnectivityManager cwjManager =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cwjManager.getActiveNetworkInfo() != null){
		result = cwjManager.getActiveNetworkInfo().isAvailable();
		}
		return result;
	}
	
	/**
	 * 获取网络类型
	 */
	public String getNetState() {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns "none" with no active network, otherwise the type name such as "WIFI". A
		// "mobile" name is replaced by "2g" for GPRS, EDGE, CDMA and 1xRTT, and by "3g" for every
		// other radio type, LTE included.
		String typename = "";
		if (conMan.getActiveNetworkInfo() == null) {
			typename = "none";
		} else {
			typename = conMan.getActiveNetworkInfo().getTypeName();
			if (typename != null) {
				if (typename.equalsIgnoreCase("mobile")) {
					TelephonyManager mTelephonyMgr = (TelephonyManager) context
							.getApplicationContext().getSystemService(
									Context.TELEPHONY_SERVICE);
					int type = mTelephonyMgr.getNetworkType();
					switch (type) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						typename = "2g";
						break;
					default:
						typename = "3g";
						break;
					}
				}
			}
		}
		return typename;
	}
	public static boolean isWifi(Context ctx) {
		String netName = getInstance(ctx).getNetState();
		// The check ignores case and accepts both "wifi" and "wi-fi" spellings of the type name.
		if ((netName.equalsIgnoreCase("wifi") || netName
				.equalsIgnoreCase("wi-fi"))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取当前接入的wifi热点BSSID
	 */
	public static String getCurrentWifiBSSID(Context ctx) {
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		String ssid = null;

		// Null when not connected to Wi-Fi. Quote characters are stripped from the result.
		ssid = wm.getConnectionInfo().getBSSID();
		if (ssid != null) {
			ssid = ssid.replace("\"", "");
		}

		return ssid;
	}

	public static boolean is3G(Context ctx) {
		String netName = getInstance(ctx).getNetState();
		// True only for the "3g" label, which getNetState gives to any mobile network outside the
		// 2G list.
		if (netName.equalsIgnoreCase("3g")) {
			return true;
		} else {
			return false;
		}
	}

}
