/*
 * Holds process-wide static settings. The screen size is 720 by 1140 until setScreenSize replaces
 * it.
 */
package com.solralix.commontools;

import android.content.Context;
import android.content.res.Resources;

public class GlobalConfigs {
	
	public static int screenWidth = 720;
	public static int screenHeight = 1140;
	public static Context globalContext;
	public static Resources globalResource;
	
	public static void setScreenSize(int width,int height){
		screenWidth = width;
		screenHeight = height;
	}
}
