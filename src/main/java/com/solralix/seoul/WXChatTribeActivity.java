/*
 * Tribe chat screen that reads the tribe and homeland IDs from its launch intent and, for a
 * non-zero tribe ID, calls freeTribe on creation and lockTribe on destruction, so the two calls
 * bracket the screen's lifetime; a missing extra yields 0 and skips both.
 */
package com.solralix.seoul;

import android.os.Bundle;

import com.alibaba.mobileim.ui.WxChattingActvity;

public class WXChatTribeActivity extends WxChattingActvity {
	private long tribeId;
	public static final String TRIBEID_KEY = "extraTribeId";
	public static final String HOMELAND_KEY = "homelandId";
	public int homelandId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tribeId = getIntent().getLongExtra(TRIBEID_KEY, 0);
		homelandId = getIntent().getIntExtra(HOMELAND_KEY, 0);
		if(tribeId!=0)SolralixSeoulApplication.freeTribe(tribeId);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(tribeId!=0)SolralixSeoulApplication.lockTribe(tribeId);
	}
}
