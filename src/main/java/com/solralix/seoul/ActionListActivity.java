/*
 * Shows a web list page, filtered by the type, value, city and title extras, and routes every link
 * tapped in it. Each navigation is taken over and never loaded in place. Links containing both
 * "apphost" and "ft=" are decoded from their query parameters into either a planet lookup that
 * then opens the planet card, or a single-card screen hosted by StubActivity. All other links open
 * in a WebFragment inside StubActivity. getUrl builds the list address both for loading and for
 * isAppHostUrl, which decides whether uid and token are appended. Load and SSL errors swap the
 * page for a local empty page.
 */
package com.solralix.seoul;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.solralix.adapter.ActionAdapter;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.ScheduleDomainInfo;
import com.solralix.fragment.AloneCardFragment;
import com.solralix.fragment.WebFragment;
import com.solralix.utils.DomainUtils;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 活动和圈子选中之后进入这个列表页面
 */
public class ActionListActivity extends StatisticsBaseActivity {
	/**
	 * 点击类型（活动还是圈子）
	 */
	public static String KEY_TYPE = "type";
	/**
	 * 点击类型值（活动还是圈子）
	 */
	public static String KEY_VALUE = "value";
	/**
	 * 点击后标题
	 */
	public static String KEY_TITLE = "title";
	/**
	 * 所在城市
	 */
	public static String KEY_ADDRESS = "address";

	private ListView mListView;
	private ActionAdapter mAdapter;
	private ArrayList<ScheduleDomainInfo> mList = new ArrayList<ScheduleDomainInfo>();
	private boolean mIsGetData;
	private boolean mIsGetComplete;
	private int mPageNo = 1;
	private AQuery mAQuery;
	private String mPlanetType;
	private String mPlanetValue ;
	private String mTitle;
	private String mAddress;
	private WebView mWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_list);

		mAQuery = new AQuery(this);
		mPlanetType = getIntent().getStringExtra(KEY_TYPE);
		mPlanetValue = getIntent().getStringExtra(KEY_VALUE);
		mTitle = getIntent().getStringExtra(KEY_TITLE);
		mAddress = getIntent().getStringExtra(KEY_ADDRESS);
		init();
	}

	private void init() {
		mWebView = (WebView)mAQuery.findView(R.id.activity_action_list_web);
		Utils.initWebView(mWebView, this);
		mWebView.loadUrl(getUrl());
		mWebView.setWebViewClient(webViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		mAQuery.id(R.id.title_title).text(mTitle);
		ImageView imageView = mAQuery.id(R.id.title_back).getImageView();
		imageView.setImageResource(R.mipmap.arrow_back);
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				ActionListActivity.this.finish();
			}
		});
		mAQuery.id(R.id.title_back).getImageView().setVisibility(View.VISIBLE);
	}
	
	 WebViewClient webViewClient = new WebViewClient(){
		 
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// in-app links carry an "ft=" action code; anything else opens in a web page
				if (url.contains("apphost") && url.contains("ft=")) {

					// Shared by the ft=6 route and the type 1 ft=7 route: getDomainInfo hands back
					// the planet in a bundle under DOMAIN_INFO, and a null planet means nothing is
					// opened.
					DomainUtils.requestCallBackListener callBackListener = new DomainUtils.requestCallBackListener() {

						@Override
						public void callBack(Bundle bundle) {

							DomainInfo info = (DomainInfo) bundle.getSerializable(DomainUtils.DOMAIN_INFO);
							if (info != null) {
								DomainUtils.clickCard(ActionListActivity.this, info, null, info.getDomainChatGroup());
							}
						}
					};
					
					// ft=5, and any code other than 6 or 7, falls through to return true, so such
					// a link opens nothing.
					if (!url.contains("ft=5")) {
						if (url.contains("ft="+6)) {
							
							// Expects the remaining parameters to follow "ft=6&"; with nothing
							// after it the link is ignored.
							String[] parts = url.split("ft=6&");
							if (parts.length < 2) {
								return true;
							}
							String param = parts[1];
							String[] par = param.split("&");
							
							String homeLandId = null;
							String planettype = null;
							// Example: "ft=6&homeLandId=12&planettype=3" gives homeLandId "12" and
							// planettype "3"; a missing key leaves its value null, and that null
							// is passed on to getDomainInfo.
							for (int i = 0; i < par.length; i++) {
								String str = par[i];
								if (str.contains("homeLandId=")) {
									homeLandId = str.replace("homeLandId=", "");
								}
								if (str.contains("planettype=")) {
									planettype = str.replace("planettype=", "");
								}
							}
							DomainUtils.getDomainInfo(ActionListActivity.this,
									planettype, homeLandId,
									callBackListener);
							
						}else if (url.contains("ft="+7)) {
							
							String[] parts = url.split("ft=7&");
							if (parts.length < 2) {
								return true;
							}
							String param = parts[1];
							String[] par = param.split("&");
							
							String type = null;
							String[] params = null; 
							String planetype = null;
							// Example: "ft=7&type=2&params=34,56&planetype=1" gives type "2",
							// params {"34","56"} and planetype "1", which opens card 56 of domain
							// 34.
							for (int i = 0; i < par.length; i++) {
								String str = par[i];
								// Leaves out "planetype=" so that "type=" does not take its value;
								// a missing value makes the link ignored.
								if (str.contains("type=") && !str.contains("planetype")) {
									type = str.replace("type=", "");
								}
								if (str.contains("params=")) {
									String st = str.replace("params=", "");
									params = st.split(",");
								}
								if (str.contains("planetype=")) {
									planetype = str.replace("planetype=", "");
								}
							}
							
							// A null or non-numeric type or planetype, which happens when either
							// parameter is missing from the link, causes the link to be ignored.
							int typeInt;
							int planeType;
							try {
								typeInt = Integer.parseInt(type);
								planeType = Integer.parseInt(planetype);
							} catch (NumberFormatException e) {
								return true;
							}
							// Type 1 needs a non-empty first param and a non-zero planetype;
							// "params=" with no value splits into one empty string, so it ends
							// here without action.
							if (typeInt == 1) {
								//活动
								if (params != null && !TextUtils.isEmpty(params[0]) && planeType !=0 ) {
									DomainUtils.getDomainInfo(ActionListActivity.this,
											String.valueOf(planeType), params[0],
											callBackListener);
								}
							}else if (typeInt == 2 && params != null && params.length>1) {
								//聊天
								String domainId = params[0];
								String cardId = params[1];
								// Reached only for type 2 with at least two params, domain id
								// first and card id second; any other type value does nothing.
								if (!TextUtils.isEmpty(domainId) && !TextUtils.isEmpty(cardId)) {
									Bundle bundle = new Bundle();
									Intent intent = new Intent(ActionListActivity.this, StubActivity.class);
									intent.putExtra("bundle", bundle);
									bundle.putInt("key_planet_type", planeType);
									bundle.putInt("key_homeland_id", Integer.parseInt(domainId));
									bundle.putInt("alone_card_id", Integer.parseInt(cardId));
									intent.putExtra("fragment", AloneCardFragment.class);
									startActivity(intent);
								}
							}
							
						}
					}
				}else {
					
					// Every link without both markers lands here, including links on other hosts.
					String webUrl = url;
					// Only URLs on the same scheme and host as the list page get uid and token added,
					// so these credentials are not sent to other hosts or over plain http.
					if (isAppHostUrl(url)) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("uid", SolralixSeoulApplication.userInfo.getUid());
						map.put("token", SolralixSeoulApplication.userInfo.getToken());
						webUrl = HttpUtil.buildURL(map ,url);
					}
					Bundle bundle = new Bundle();
					Intent intent = new Intent(ActionListActivity.this, StubActivity.class);
					bundle.putString(WebFragment.GOTOURL, webUrl);
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragment", WebFragment.class);
					startActivity(intent);
				}

				// Returning true for every URL keeps the WebView from loading any link itself; all
				// navigation goes through the routes above.
				return true;
			}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Loads the local empty page before calling super, whose default handling cancels the
			// SSL load.
			handleLoadError(view);
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Other load errors get the same empty page.
			handleLoadError(view);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		 
	 };
	
	WebChromeClient mWebChromeClient = new WebChromeClient(){
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	};
	
	/**
	 * Used for both SSL errors and other load errors, so a failed list shows the bundled empty
	 * page instead of the WebView's own error page.
	 */
	private void handleLoadError(WebView view) {

		view.loadUrl("file:///android_asset/empty.html");
	}

	private boolean isAppHostUrl(String url) {
		// Example: with the list on https, an http link to the same host, or a link to any other
		// host, returns false and opens without uid and token. A link with no scheme gives a null
		// scheme, which equalsIgnoreCase treats as unequal.
		Uri uri = Uri.parse(url);
		Uri appUri = Uri.parse(getUrl());
		String host = uri.getHost();
		String appHost = appUri.getHost();
		// A URL with no host, such as a relative or javascript: URL, never counts as the app host,
		// nor does one on another scheme than the list page's, such as plain http.
		return host != null && appHost != null && host.equalsIgnoreCase(appHost)
				&& appUri.getScheme().equalsIgnoreCase(uri.getScheme());
	}
	
	/**
	 * Rebuilt from the four intent extras on each call, so isAppHostUrl compares against the same
	 * address that was loaded, as long as those fields stay unchanged.
	 */
	private String getUrl() {
		String url ="https://api.apphost.example/m11/schedule/index-list.html";
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("classifyvalue",mPlanetValue);
		map.put("classifytype",mPlanetType);
		map.put("city",mAddress);
		map.put("name",mTitle);
		return HttpUtil.buildURL(map, url);
	}

}
