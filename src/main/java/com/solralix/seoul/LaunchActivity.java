/*
 * Shows a splash image for 3 seconds and then fills SolralixSeoulApplication.tabs using the
 * initializer chosen by Constants.PID. When no tab was added it shows a toast and closes;
 * otherwise it starts ExpandMainActivity and finishes. SolralixSeoulApplication.initApp runs right
 * after the delayed task is scheduled, so it runs before the tabs are filled.
 */
package com.solralix.seoul;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.solralix.local.Constants;
import com.solralix.local.InitMainPageData;
import com.solralix.request.InitRequest;

public class LaunchActivity extends StatisticsBaseActivity {
    private AQuery mAQuery;
    private ImageView mImageView;
    
    /**
     * A Handler created with no arguments binds to the looper of the thread that creates it, here
     * the main thread, so the posted task already runs on the UI thread.
     */
    private Handler mHandler = new Handler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_launch);
	
	mAQuery = new AQuery(this);
	mImageView = (ImageView) mAQuery.findView(R.id.launch_image);
	mHandler.postDelayed(new Runnable() {
	    
	    @Override
	    public void run() {
		runOnUiThread(new Runnable() {
		    
		    @Override
		    public void run() {
			// The tab list is cleared first, so the size check below counts only what this pass
			// added.
			SolralixSeoulApplication.tabs.clear();
			switch (Constants.PID) {
			case "1020":
			case "1031":
			    // For PIDs "1020" and "1031", InitRequest.verify picks between the two KLHJ
			    // initializers; 0 selects initKLHJData.
			    if (InitRequest.verify == 0) {
				InitMainPageData.initKLHJData();
			    } else {
				InitMainPageData.initKLHJData_Verify();
			    }
			    break;
			case "1001":
			    InitMainPageData.initKPData();
			    break;
			case "1022":
			    InitMainPageData.initTaSayData();
			    break;
			case "1019":
			    InitMainPageData.initHJData();
			    break;
			case "1029":
			    InitMainPageData.initShouYangData();
			    break;
			case "1032":
			    InitMainPageData.initYueJianData();
			    break;
			default:
			    InitMainPageData.initXFANSData();
			    break;
			}
			
			
			if (SolralixSeoulApplication.tabs.size()==0) {
			    Toast.makeText(SolralixSeoulApplication.app, "初始化失败！", Toast.LENGTH_SHORT).show();
			    LaunchActivity.this.finish();
			}else {
			    Intent intent = new Intent(LaunchActivity.this, ExpandMainActivity.class);
				startActivity(intent);
				LaunchActivity.this.finish();
			}
			
			
		    }
		});
	    }
	}, 3000);
	SolralixSeoulApplication.initApp();
    }
    
   
}
