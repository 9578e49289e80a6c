/*
 * Static UI and string helpers that share no state: dp-to-pixel conversion, formatting a string
 * resource, scaling a view to fit a square bound, hiding the soft keyboard and reading an image
 * extension from a path.
 */
package com.solralix.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.solralix.commontools.dLog;

public class Tool {
	public static int dp2px(Context context,float dipValue){
		float scale = context.getResources().getDisplayMetrics().density;  
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3dp at density 1.5 gives
		// 4.5 + 0.5 = 5 rather than 4.
		return (int)(dipValue * scale + 0.5f);  
	}
	
	public static String formatResourceString(Context context,int resourceString,Object... args){
		String result = context.getResources().getString(resourceString);
		if(TextUtils.isEmpty(result)){
			return null;
		}
		
		return String.format(result, args);
	}
	
	public static void fixViewSize(View v, int w, int h, int dscSize)
    {
		 
        int picSize = Math.max(w,h);
        // Scales so the longer side becomes dscSize and the aspect ratio is kept, e.g. 400x200
        // into 100 gives a factor of 4 and 100x50. The view's layout params must be
        // FrameLayout.LayoutParams or the cast fails.
        float sacle=(float)picSize/dscSize;
        int dw=(int) (w/sacle);
        int dh=(int) (h/sacle);

        FrameLayout.LayoutParams vlp=(FrameLayout.LayoutParams) v.getLayoutParams();
        vlp.width=dw;
        vlp.height=dh;
        dLog.i("TAG", "width:"+dw+" height:"+dh);
        v.setLayoutParams(vlp);

    }
	
	 /**
     * 隐藏键盘
     * 
     * @param mContext
     * @param view
     */
    public static void hideSoftKeyboard(Context mContext, View view) {
	InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE); 
    imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
    }
    
    public static String getPicExt(String originalPath){

		// Only all-lowercase or all-uppercase suffixes match; a mixed-case name such as "a.Jpg"
		// returns an empty string.
		if(originalPath.endsWith("jpg")||originalPath.endsWith("JPG")){
			return "jpg";
		}else if(originalPath.endsWith("png")||originalPath.endsWith("PNG")){
			return "png";
		}else if(originalPath.endsWith("jpeg")||originalPath.endsWith("JPEG")){
			return "jpeg";
		}else if(originalPath.endsWith("gif")||originalPath.endsWith("GIF")){
			return "gif";
		}else{
			return "";
		}
	}
	
}
