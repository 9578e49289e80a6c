/*
 * Base for card screens. It starts and stops a shared header carousel, registers a local broadcast
 * receiver from onCreate to onDestroy that calls the subclass's refreshPage, and looks up domain
 * details asynchronously. That lookup feeds setPageTitle and setDomainInfo. viewPagerUtils is
 * assigned in onCreate, so setCardViewPage only has an effect after super.onCreate has run.
 */
package com.solralix.seoul;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.solralix.entity.DomainInfo;
import com.solralix.utils.DomainUtils;
import com.solralix.utils.ViewPagerUtils;

public abstract class BaseCardActivity extends StatisticsBaseActivity {

	private ViewPagerUtils viewPagerUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	 	viewPagerUtils = ViewPagerUtils.getInstance(this);
	 	// Each publish-success broadcast triggers refreshPage. The unregister in onDestroy keeps a
	 	// destroyed activity from being refreshed.
	 	LocalBroadcastManager.getInstance(this).registerReceiver(dubSuccessReceiver,
	 													new IntentFilter(com.solralix.local.Constants.ACTION_DUB_PUBLISH_SUCCESS));

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The carousel is restarted on every resume and stopped only in onDestroy.
		if(viewPagerUtils != null){
			viewPagerUtils.startCarouse();
		}
	}

	/**
	 * Packs the ids as strings under planet_type and domain_id for the carousel setup; the head
	 * view is the one the subclass added to its list.
	 */
	public void setCardViewPage(String planetType,String domainId,View baseCardHeadView){
		Bundle bundle = new Bundle();
		bundle.putString("planet_type", planetType);
		bundle.putString("domain_id", domainId);
		if(viewPagerUtils != null)
			viewPagerUtils.setBasePagerView(bundle, baseCardHeadView);
	}
	protected void getDomainInfo(String homelandid,String pt){
		DomainUtils.getDomainInfo(this, pt, homelandid, new DomainUtils.requestCallBackListener() {
			
			@Override
			public void callBack(Bundle bundle) {
				// A null bundle, or one without a DomainInfo under DOMAIN_INFO (the lookup
				// failed), leaves the title and domain unchanged.
				if(bundle != null && bundle.getSerializable(DomainUtils.DOMAIN_INFO) != null){
					DomainInfo info = (DomainInfo)bundle.getSerializable(DomainUtils.DOMAIN_INFO);
					setPageTitle(info.getName());
					setDomainInfo(info);
				}
				
			}
		} );
	}
	/**
	 * 子类根据需求重写此函数
	 * @param info
	 */
	public void setDomainInfo(DomainInfo info){
		
	};


	/**
	 * The carousel is stopped and the receiver removed after super.onDestroy, matching the setup
	 * done in onCreate.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if(viewPagerUtils != null)
			viewPagerUtils.stopCarouse();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dubSuccessReceiver);
	}
	
	private BroadcastReceiver dubSuccessReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshPage();
		}
	};
	public abstract void refreshPage();
	public abstract void setPageTitle(String title);

}
