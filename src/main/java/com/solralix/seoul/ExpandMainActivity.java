/*
 * Runs the app's main screen: a bottom row of tab views built from the application-wide tabs list,
 * each tab backed by a fragment in one shared container, where the selected tab's fragment is
 * shown and the rest are hidden. onCreate calls initView to build the tabs and add their
 * fragments, then shows tab currentIndex and handles the launch intent. Tab clicks go through
 * TabClickListener, which may require login before showAppointFragment switches the fragments. A
 * dropdown search menu opens from a fragment callback. Scanned QR results and intents with an
 * action code lead to a domain card or a web page.
 */
package com.solralix.seoul;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.dtr.zxing.activity.CaptureActivity;
import com.solralix.CacheUtils.DiskLruCacheManager;
import com.solralix.commontools.dLog;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.ExpandMainInfo;
import com.solralix.fragment.FindFragment;
import com.solralix.fragment.InterestFragment;
import com.solralix.fragment.MainActionWebFragment;
import com.solralix.fragment.MessageFragment;
import com.solralix.fragment.MineInfoFragment;
import com.solralix.fragment.MyDomainFragment;
import com.solralix.fragment.MyScheduleFragment2;
import com.solralix.fragment.TopCardFragment;
import com.solralix.fragment.TopDomainFragment;
import com.solralix.fragment.WebFragment;
import com.solralix.fragment.YJWebFragment;
import com.solralix.utils.DomainUtils;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.SubAppFragmentUtil;
import com.solralix.view.ExpandMainItem;

import java.util.HashMap;

public class ExpandMainActivity extends StatisticsBaseFragmentActivity implements MyScheduleFragment2.OnFragmentInteractionListener{
	/**
	 * Request code given to the scanner activity; onActivityResult acts only on results that carry
	 * this code.
	 */
	public static final int SCAN_QR_REQUEST = 999;

	private AQuery mQuery;
	private LinearLayout tabsView;
	private View menuView;
	private View menuLayout;
	/**
	 * Position of the selected tab in the tabs list. It starts at the first tab and only changeTab
	 * updates it, so a click on the tab already selected does nothing.
	 */
	private int currentIndex = 0;
	/**
	 * Time in milliseconds of the last Back press that showed the exit hint; zero until the first
	 * press.
	 */
	private long mTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Android requires requestWindowFeature to run before setContentView, which is why it
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	  setContentView(R.layout.activity_expand_main);
		mQuery = new AQuery(this);
		
		initView();
		// Runs after initView so that every tab view and fragment entry exists before the show and
		// hide step.
		showAppointFragment(currentIndex);
		// Later intents reach the running activity through onNewIntent and the same handling.
		handleIntent(getIntent());
	}

	private void initView() {
		tabsView = (LinearLayout) mQuery.id(R.id.expand_main_bottom_tabs).getView();
		menuView = mQuery.id(R.id.search_menu_container).getView();
		menuLayout = mQuery.id(R.id.search_view_layout).getView();
		// The menu panel gets four ninths of the screen width. Integer division runs first, so a
		// 1080-pixel screen gives 1080 / 9 = 120, then 120 * 4 = 480.
		menuLayout.getLayoutParams().width = SolralixSeoulApplication.screenWidth / 9 * 4; 
		// A tap on the backdrop around the panel closes the menu.
		menuView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSearchMenu();
			}
		});
		// A zero width with weight 1 makes every tab take an equal share of the row. With five
		// tabs, each gets a fifth.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Tab views are added in the same order as SolralixSeoulApplication.tabs. This keeps child
		// index i in tabsView matched to tab i, which showAppointFragment and changeTab rely on.
		for (int i = 0; i < SolralixSeoulApplication.tabs.size(); i++) {
			ExpandMainItem tab = new ExpandMainItem(this);
			ExpandMainInfo data = SolralixSeoulApplication.tabs.get(i);
			// A fragment restored by the fragment manager is taken first. Otherwise a fragment
			// already stored on the shared tab entry is reused unless it is still added elsewhere,
			// so only missing ones are created here.
			Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
			if (restored != null) {
				data.setFragment(restored);
			} else if (data.getFragment() == null || data.getFragment().isAdded()) {
				data.setFragment(getFragmentByType(data.getType()));				
			}
			tab.fillData(data.getIconOnId(), data.getIconOffId(), data.getName(), data.getNum());
			// Only the first tab starts selected, which matches the initial currentIndex of 0.
			if (i == 0) {
				tab.setSelectStat();
			}else {
				tab.setUnSelect();
			}
			tab.setOnClickListener(new TabClickListener(i));
			// Restored fragments are already attached, so only newly made ones are added under the
			// tag "tab" + i. A type with no mapping leaves the fragment null, and nothing is added
			// for it.
			if (data.getFragment() != null && restored == null) {
				ft.add(R.id.expand_main_square, data.getFragment(), "tab" + i);				
			}
			// The message tab's badge starts at the IM kit's unread count, and only when that kit
			// exists.
			if(data.getFragment() != null && data.getFragment() instanceof MessageFragment){
				if(SolralixSeoulApplication.mIMKit != null){
					int unreadCount = SolralixSeoulApplication.mIMKit.getUnreadCount();
					tab.setNum(unreadCount);
				}
			}
			tabsView.addView(tab, params);
		}
		// commitAllowingStateLoss does not throw if the activity state was already saved, but the
		// transaction may then be lost on restore.
		ft.commitAllowingStateLoss();

		findViewById(R.id.search_channel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExpandMainActivity.this, SearchDomainActivity.class);
				startActivity(intent);
				hideSearchMenu();
			}
		});

		findViewById(R.id.create_channel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The create screen opens only through LoginHelper.login, whose listener starts it
				// and closes the menu.
				LoginHelper.login(ExpandMainActivity.this, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ExpandMainActivity.this, CreateDoaminActivity.class);
						startActivity(intent);
						hideSearchMenu();
					}
				});

			}
		});

		findViewById(R.id.scan_qr_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExpandMainActivity.this, CaptureActivity.class);
				// The scan result comes back in onActivityResult under SCAN_QR_REQUEST.
				startActivityForResult(intent, SCAN_QR_REQUEST);
				hideSearchMenu();
			}
		});
	}
	
	/**
	 * Shows the fragment of tab index and hides the fragment of every other tab, all in one
	 * transaction. A fragment is created here only for the target tab, and only if it has none.
	 * The message tab's badge is refreshed from tabsView child i, which depends on the tab views
	 * being added in list order.
	 */
	private void showAppointFragment(int index){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < SolralixSeoulApplication.tabs.size(); i++) {
			ExpandMainInfo data = SolralixSeoulApplication.tabs.get(i);
			if (data.getFragment() == null) {
				if (index == i) {
					data.setFragment(getFragmentByType(data.getType()));									
				}
			}
			if (index == i) {
				if (data.getFragment() != null) {
					ft.show(data.getFragment());					
				}
			}else {
				if (data.getFragment() != null) {
					ft.hide(data.getFragment());					
				}
			}
			if(data.getFragment() != null && data.getFragment() instanceof MessageFragment){
				if(SolralixSeoulApplication.mIMKit != null){
					int unreadCount = SolralixSeoulApplication.mIMKit.getUnreadCount();
					ExpandMainItem tab = (ExpandMainItem) tabsView.getChildAt(i);
					tab.setNum(unreadCount);
				}
			}
		}
		ft.commitAllowingStateLoss();
	}

	/**
	 * Maps a tab type code to a new fragment. Types 10 and 11 build a YJWebFragment from a URL
	 * passed through HttpUtil.buildURL with an empty parameter map, plus a title. Type 7 is left
	 * to SubAppFragmentUtil. Any code outside 0 to 11 returns null, which callers treat as a tab
	 * without a fragment.
	 */
	private Fragment getFragmentByType(int type) {
		Fragment fragment = null;
		switch (type) {
		case 0:
			fragment = new MainActionWebFragment();
			break;
		case 1:
			fragment = new MyScheduleFragment2();
			break;
		case 2:
			fragment = new TopCardFragment();
			break;
		case 3:
			fragment = new FindFragment();
			break;
		case 4:
			// MyDomainFragment receives mode 1 through its bundle.
			Bundle bundle = new Bundle();
			bundle.putInt("mode", 1);
	        fragment = new MyDomainFragment(bundle);
			break;
		case 5:
			fragment = new MineInfoFragment();
			break;
		case 6:
			fragment =  new MessageFragment();
			break;
		case 7:
			fragment = SubAppFragmentUtil.getSubAppFragment();
			break;
		case 8:
			fragment = new TopDomainFragment();
			break;
		case 9:
			fragment = new InterestFragment();
			break;
		case 10:
			Bundle bundle10 = new Bundle();
			String mainUrl = "http://h5.portal.example/m101/house/to-index.html";
			mainUrl = HttpUtil.buildURL(new HashMap<String, String>(), mainUrl);
			bundle10.putString("url", mainUrl);
			bundle10.putString("title", "首页");
			fragment = new YJWebFragment(bundle10);
			break;
		case 11:
			Bundle bundle11 = new Bundle();
			String connUrl = "http://h5.portal.example/m101/house/to-community.html";
			connUrl = HttpUtil.buildURL(new HashMap<String, String>(), connUrl);
			bundle11.putString("url",connUrl);
			bundle11.putString("title", "社区");
			fragment = new YJWebFragment(bundle11);
			break;
		default:
			break;
		}
		return fragment;
	}

	/**
	 * Opens or closes the menu depending on whether the backdrop is showing. onFragmentInteraction
	 * calls this for the schedule fragment.
	 */
	public void openSlidMenu() {
		if (menuView.isShown()) {
			hideSearchMenu();
		}else {
			showSearchMenu();
			
		}
		
	}
	
	private void showSearchMenu(){
		// The pivot sits at the panel's top-right corner (x = panel width, y = 0), so the panel
		// scales from 75% to full size out of that corner within 50 ms.
		menuLayout.setPivotX(menuLayout.getLayoutParams().width);
		menuLayout.setPivotY(0);
		// The backdrop becomes visible before the animation starts so that the scale-up can be
		// seen.
		menuView.setVisibility(View.VISIBLE);

		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(menuLayout, "scaleX", 0.75f, 1f);
		scaleXAnim.setDuration(50);
		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(menuLayout, "scaleY", 0.75f, 1f);
		scaleYAnim.setDuration(50);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(scaleXAnim, scaleYAnim);
		set.start();
		
	}
	
	private void hideSearchMenu(){
		menuLayout.setPivotX(menuLayout.getLayoutParams().width);
		menuLayout.setPivotY(0);

		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(menuLayout, "scaleX", 1f, 0.75f);
		scaleXAnim.setDuration(50);
		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(menuLayout, "scaleY", 1f, 0.75f);
		scaleYAnim.setDuration(50);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(scaleXAnim, scaleYAnim);
		set.start();
		// The backdrop is set to GONE after the same 50 ms as the shrink animation, so the panel
		// finishes shrinking before it disappears.
		menuLayout.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				menuView.setVisibility(View.GONE);
				
			}
		}, 50);
		
	}
	
	/**
	 * Each tab click listener holds the tab's position in SolralixSeoulApplication.tabs.
	 */
	class TabClickListener implements View.OnClickListener{
		private int index;
		TabClickListener(int position){
			this.index = position;
		}
		@Override
		public void onClick(View view) {
			if (currentIndex == index) {
				return;
			}
			// A tab whose fragment is a MineInfoFragment switches only from the login listener.
			// Every other tab switches at once.
			if (SolralixSeoulApplication.tabs.get(index).getFragment() instanceof MineInfoFragment) {
				LoginHelper.login(ExpandMainActivity.this, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						changeTab();
					}
				});
			} else {
				changeTab();
			}
		}


		/**
		 * Shows the tab's fragment, then marks only tab index as selected, and records it as
		 * currentIndex last.
		 */
		void changeTab() {
			showAppointFragment(index);
			for (int i = 0; i < tabsView.getChildCount(); i++) {
				ExpandMainItem tab = (ExpandMainItem) tabsView.getChildAt(i);
				if (index == i) {
					tab.setSelectStat();
				}else {
					tab.setUnSelect();
				}
			}
			currentIndex = index;
		}

	}

	/**
	 * Reads the action code from "action_value". Missing codes read as 0 and, like any other code
	 * besides 100, do nothing. Code 100 looks up the new domain through DomainUtils.getDomainInfo
	 * and opens its card with clickCard when the callback returns domain info.
	 */
	private void handleIntent(Intent intent){
		if(intent != null){
			int action = intent.getIntExtra("action_value", 0);
			switch (action){
				// a domain was just created: open its card
				case 100:
					Bundle bundle = intent.getBundleExtra("main_bundle");
					if(bundle != null){
						// Bundle.getInt returns 0 for a missing key, so a bundle without these
						// keys looks up type "0" and id "0".
						int domainId = bundle.getInt("create_domain_homeland_id");
						int planetType = bundle.getInt("create_domain_planet_type");

						String type = String.valueOf(planetType);
						String id = String.valueOf(domainId);

						if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(id)){
							DomainUtils.getDomainInfo(this, type, id, new DomainUtils.requestCallBackListener() {
								@Override
								public void callBack(Bundle bundle) {
									DomainInfo info = (DomainInfo) bundle.getSerializable(DomainUtils.DOMAIN_INFO);
									if(info != null){
										DomainUtils.clickCard(ExpandMainActivity.this, info, null, info.getDomainChatGroup());

									}
								}
							});
						}

					}
					break;
				default:
					break;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful scans started with SCAN_QR_REQUEST are handled. The scanned text is read
		// from the "result" extra.
		if (requestCode == SCAN_QR_REQUEST && resultCode == RESULT_OK){
           String url = data.getStringExtra("result");
			if(url != null) {
				dLog.e("qrcode", url);
				// A domain URL opens its card, but only when its planet type is a known one and
				// both type and id are non-empty. Any other http URL opens in a WebFragment hosted
				// by StubActivity, which gets the fragment class and its bundle as extras. Other
				// text is only logged.
				if (DomainUtils.isDomainUrl(url)) {
					if (DomainUtils.isHasPlanetType(DomainUtils.getPlanetType(url))) {
						String type = DomainUtils.getPlanetType(url);
						String id = DomainUtils.getDomainId(url);

						if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(id)){
							DomainUtils.getDomainInfo(this, type, id, new DomainUtils.requestCallBackListener() {
								@Override
								public void callBack(Bundle bundle) {
									DomainInfo info = (DomainInfo) bundle.getSerializable(DomainUtils.DOMAIN_INFO);
									if(info != null){
										DomainUtils.clickCard(ExpandMainActivity.this, info, null, info.getDomainChatGroup());

									}
								}
							});
						}
					}
				}else if (DomainUtils.isHttpUrl(url)) {
					Intent intent = new Intent(this, StubActivity.class);
					Bundle b = new Bundle();
					b.putString(WebFragment.GOTOURL, url);
					b.putString(WebFragment.TITLE, "饭团");
					intent.putExtra("bundle", b);
					intent.putExtra("fragment", WebFragment.class);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * MyScheduleFragment2 calls this to open or close the search menu.
	 */
	@Override
	public void onFragmentInteraction() {
		openSlidMenu();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open menu. Otherwise the first press, or any press 3000 ms or more
		// after the last hint, shows the hint and restarts the timer. A press within 3000 ms, for
		// example 1200 ms later, closes the disk cache and finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuView.isShown()) {
				hideSearchMenu();
				return true;
			}
			if (mTime == 0) {
				mTime = System.currentTimeMillis();
				Toast.makeText(this,R.string.try_again , Toast.LENGTH_SHORT).show();
				return true;
			}
			long time = System.currentTimeMillis() - mTime;
			if (time >= 3000) {
				mTime = System.currentTimeMillis();
				Toast.makeText(this,R.string.try_again, Toast.LENGTH_SHORT).show();
				return true;
			}
			DiskLruCacheManager.getInstance(this,
					"solralix_gif_cache").closeDiskLruCache();
			finish();
		}
		// Keys other than Back, and the exit press that follows finish, fall through to the
		// default handling.
		return super.onKeyDown(keyCode, event);
	}
}
