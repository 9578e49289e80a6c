package com.solralix.seoul;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's plain screens: reports each screen's visible time to the analytics
 * service (a session runs from onResume to onPause).
 */
public class StatisticsBaseActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
