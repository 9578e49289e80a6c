/*
 * Shows a web-based index page in a WebView and turns links tapped in it into native screens. The
 * page URL carries the user's uid, token and a city held in mAddress. That city comes from the
 * saved area, from a one-off location lookup when none is saved, or from the city picker's result,
 * and each change reloads the page. The WebViewClient takes over every navigation: app links with
 * an "ft=" code 5, 6 or 7 open a list, a domain card or a standalone card, and any other link
 * opens in a separate WebFragment. Load and SSL errors replace the page with a local empty page.
 */
package com.solralix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.androidquery.AQuery;
import com.solralix.X1038.R;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.ScheduleLocation;
import com.solralix.local.UserInfoSharePrefrence;
import com.solralix.request.InitRequest;
import com.solralix.seoul.ActionListActivity;
import com.solralix.seoul.CitySelectActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.SearchDomainActivity;
import com.solralix.seoul.StubActivity;
import com.solralix.seoul.WifiListActivity;
import com.solralix.utils.DomainUtils;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.MapLocationUtil;
import com.solralix.utils.Tool;
import com.solralix.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class MainActionWebFragment extends Fragment {

	private WebView mWebView;
	private AQuery mAQuery;
	private MapLocationUtil mUtil;
	private UserInfoSharePrefrence mPrefrence;
	
	/**
	 * City sent to the page as "city" and shown in the title's back slot. It starts as this
	 * default and is replaced by the saved area, the location result or the picker's choice.
	 */
	private String mAddress = "全国";

	/**
	 * Used both as the page to load and as the reference scheme and host in isAppHost.
	 */
	private static final String INDEX_URL = "https://api.demoapp.example/m11/schedule/index.html";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_action_web_fragment, null);
		mAQuery = new AQuery(view);
		
		mWebView = (WebView)mAQuery.findView(R.id.main_action_web);
		mPrefrence = UserInfoSharePrefrence.getInstance(getActivity());
		// A saved area takes priority, so the location lookup runs only while the preference is
		// empty; onActivityResult saves the picked city, which skips the lookup on later
		// creations.
		String area = mPrefrence.getArea();
		if (!TextUtils.isEmpty(area)) {
			mAddress = area;
		}
		else {
			mUtil = MapLocationUtil.obtain(getActivity());
			mUtil.locationSummary(new MapLocationUtil.onSerchListener() {

				@Override
				public void onLocationChanged(int resultCode, ScheduleLocation schedule, AMapLocation location) {
					// The check is on the city, but the province is what gets stored; the title
					// and page are then refreshed to match.
					if (!TextUtils.isEmpty(schedule.getScheduleCity())) {
						mAddress = schedule.getScheduleProvince();
						mAQuery.id(R.id.title_back).getTextView().setText(mAddress);
						mWebView.loadUrl(getUrl());	
					}
				}
			});
		}

		mAQuery.id(R.id.title_title).text(SolralixSeoulApplication.app.getString(R.string.xmeeting)).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), WifiListActivity.class));
			}
		});
		TextView mTextView = mAQuery.id(R.id.title_other).getTextView();
		Drawable drawable = getResources().getDrawable(R.drawable.search);
		// setCompoundDrawables draws with the bounds already on the drawable, so they must be set
		// first or the icon will not show at the intended size.
		drawable.setBounds(1, 1, Tool.dp2px(getActivity(), 20),Tool.dp2px(getActivity(), 20));
		mTextView.setCompoundDrawables(drawable, null, null, null);
		mTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchDomainActivity.class);
				startActivity(intent);
			}
		});
		
		Drawable mArrowDrawable = getResources().getDrawable(R.mipmap.pull_down1);
		mArrowDrawable.setBounds(1, 1, Tool.dp2px(getActivity(), 15), Tool.dp2px(getActivity(), 15));
		TextView textView = (TextView)mAQuery.findView(R.id.title_back);
		textView.setText(mAddress);
		textView.setCompoundDrawables(null, null, mArrowDrawable, null);
		textView.setCompoundDrawablePadding(Tool.dp2px(getActivity(), 3));
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),CitySelectActivity.class);
				intent.putExtra("address", mAddress);
				// Request code 123 must match the check in onActivityResult, which reads the
				// "address" extra back.
				startActivityForResult(intent, 123);
			}
		});
		Utils.initWebView(mWebView, getActivity());
		mWebView.loadUrl(getUrl());	
		mWebView.setWebViewClient(webViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		return view;
	}
	


	private void handleLoadError(WebView webView) {
		// Swaps the failed page for a bundled local page instead of leaving the WebView's error
		// page.
		webView.loadUrl("file:///android_asset/empty.html");
	}

	WebViewClient webViewClient = new WebViewClient(){
		// Links from the app's own pages carry an "ft=" action code; any other link opens in a separate web page.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.contains("demoapp") && url.contains("ft=")){
				if(url.contains("ft=5")){
					String classifytype = null;
					String classifyvalue = null;
					String name = null;
					// Only the text after the first "ft=5&" is scanned. For example,
					// "...ft=5&classifytype=2&classifyvalue=9&name=Music%20Fest" yields type "2",
					// value "9" and name "Music%20Fest". Keys are matched with contains, and
					// absent keys stay null.
					String[] parts = url.split("ft=5&");
					String param  = parts.length > 1 ? parts[1] : "";
					String[] par = param.split("&");
					for(int i = 0 ; i < par.length;i++){			    			
						String str = par[i];
						if(str.contains("classifytype=")){
							classifytype = str.replace("classifytype=", "");
						}
						if(str.contains("classifyvalue=")){
							classifyvalue = str.replace("classifyvalue=", "");
						}
						if(str.contains("name=")){
							name = str.replace("name=", "");
						}
					}
					// Only the name is URL-decoded, giving "Music Fest" in the example above; if
					// decoding throws, the raw value is kept.
					if(name != null){
						try {
							name = URLDecoder.decode(name, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					Intent intent = new Intent(getActivity(), ActionListActivity.class);
					intent.putExtra(ActionListActivity.KEY_TYPE, classifytype);
					intent.putExtra(ActionListActivity.KEY_VALUE, classifyvalue);
					intent.putExtra(ActionListActivity.KEY_TITLE, name);
					intent.putExtra(ActionListActivity.KEY_ADDRESS, mAddress);
					startActivity(intent);
				} 
				else if(url.contains("ft=6")){
					String homeLandId = null;
					String planettype = null;
					String[] parts = url.split("ft=6&");
					String param  = parts.length > 1 ? parts[1] : "";
					String[] par = param.split("&");
					for(int i = 0 ; i < par.length;i++){			    			
						String str = par[i];
						if(str.contains("homeLandId=")){
							homeLandId = str.replace("homeLandId=", "");
						}
						if(str.contains("planettype=")){
							planettype = str.replace("planettype=", "");
						}
					}
					// Opens the domain card from inside the callback, and only when the returned
					// bundle holds a DomainInfo.
					DomainUtils.getDomainInfo(getActivity(), planettype,homeLandId,new DomainUtils.requestCallBackListener() {
						
						@Override
						public void callBack(Bundle bundle) {
							DomainInfo domainInfo = (DomainInfo) bundle.getSerializable(DomainUtils.DOMAIN_INFO);
							if(domainInfo != null){
								DomainUtils.clickCard(getActivity(), domainInfo, null, domainInfo.getDomainChatGroup());
							}
						}
					});	
					
				}
				else if(url.contains("ft=7")){
					String planetype = null;
					String type = null;
					String[] params = null;
					String[] parts = url.split("ft=7&");
					String param  = parts.length > 1 ? parts[1] : "";
					String[] par = param.split("&");
					for(int i = 0 ; i < par.length;i++){			    			
						String str = par[i];
						// "planetype=3" also contains "type=", so the extra test keeps the planet
						// type from overwriting type.
						if(str.contains("type=") && !str.contains("planetype")){
							type = str.replace("type=", "");
						}
						if(str.contains("params=")){
							String st = str.replace("params=", "");
							params = st.split(",");
						}
						if(str.contains("planetype=")){
							planetype = str.replace("planetype=", "");
						}
					}
					// Both values are parsed as ints just below, so the link is consumed without
					// action when either is missing.
					if (TextUtils.isEmpty(type) || TextUtils.isEmpty(planetype)) {
						return true;
					}
					int mType = Integer.parseInt(type);
					int mPlanettype = Integer.parseInt(planetype);
					// For type 1, params[0] is the homeland id. For example,
					// "type=1&planetype=2&params=15" requests domain info for "2" and "15". A
					// planet type of 0 skips the request.
					if(mType == 1){
						if(params != null && !TextUtils.isEmpty(params[0]) && mPlanettype != 0){
							DomainUtils.getDomainInfo(getActivity(), String.valueOf(mPlanettype),params[0], new DomainUtils.requestCallBackListener() {
								
								@Override
								public void callBack(Bundle bundle) {
									DomainInfo domainInfo = (DomainInfo) bundle.getSerializable(DomainUtils.DOMAIN_INFO);
									if(domainInfo != null){
										DomainUtils.clickCard(getActivity(), domainInfo, null, domainInfo.getDomainChatGroup());
									}
								}
							});	
							
						}
					}
					else if(mType == 2){
						// For type 2, params holds "domainId,cardId". For example, "params=15,42"
						// opens StubActivity hosting AloneCardFragment with homeland id 15 and
						// card id 42.
						if(params != null && params.length > 1){
							String domainId = params[0];
							String cardId = params[1];
							if(!TextUtils.isEmpty(domainId) &&!TextUtils.isEmpty(cardId) ){
								Bundle bundle = new Bundle();
								Intent intent = new Intent(getActivity(), StubActivity.class);
								intent.putExtra("bundle", bundle);
								bundle.putInt("key_planet_type", mPlanettype);
								bundle.putInt("key_homeland_id", Integer.parseInt(domainId));
								bundle.putInt("alone_card_id", Integer.parseInt(cardId));
								intent.putExtra("fragment", AloneCardFragment.class);
								startActivity(intent);
							}
						}
					}
					
				}
			}
			else{
				String webUrl = url;
				// uid and token are added only for links with the same scheme and host as
				// INDEX_URL; other sites get the URL unchanged.
				if (isAppHost(url)) {
					HashMap<String, String> mParam = new HashMap<>();
					mParam.put("uid", SolralixSeoulApplication.userInfo.getUid());
					mParam.put("token", SolralixSeoulApplication.userInfo.getToken());
					webUrl = HttpUtil.buildURL(mParam, url);
				}
				
				Bundle bundle = new Bundle();
				Intent intent = new Intent(getActivity(), StubActivity.class);
				bundle.putString(WebFragment.GOTOURL, webUrl);
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragment", WebFragment.class);
				startActivity(intent);
			}
			
			// Returning true for every URL means the WebView never navigates on its own. An app
			// link with an unhandled code, such as "ft=8", is simply dropped.
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The empty page is loaded before the default handling runs.
			handleLoadError(view);
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			handleLoadError(view);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores other request codes and cancelled picks. The picked city is shown, saved as the
		// area and used to reload the page.
		if(requestCode == 123 && resultCode == Activity.RESULT_OK){
			mAddress = data.getStringExtra("address");
			mAQuery.id(R.id.title_back).getTextView().setText(mAddress);
			mPrefrence.setArea(mAddress);
			mWebView.loadUrl(getUrl());	
		}
	}
	
	private static boolean isAppHost(String url) {
		Uri uri = url == null ? null : Uri.parse(url);
		Uri appUri = Uri.parse(INDEX_URL);
		String host = uri == null ? null : uri.getHost();
		String appHost = appUri.getHost();
		return host != null && appHost != null && host.equalsIgnoreCase(appHost)
				&& appUri.getScheme().equalsIgnoreCase(uri.getScheme());
	}

	/**
	 * Reads mAddress and the current user's uid and token at call time, so callers update mAddress
	 * before calling. The classify type and value are fixed constants from InitRequest.
	 */
	private String getUrl(){
		String url = INDEX_URL;
		HashMap<String, String> mParam = new HashMap<>();
		mParam.put("classifyvalue", String.valueOf(InitRequest.MAIN_ACTION_VALUE));
		mParam.put("classifytype", String.valueOf(InitRequest.MAIN_ACTION_TYPE));
		mParam.put("uid", SolralixSeoulApplication.userInfo.getUid());
		mParam.put("token", SolralixSeoulApplication.userInfo.getToken());
		mParam.put("city", mAddress);
		return HttpUtil.buildURL(mParam, url);
	}
	
	
	/**
	 * Only forwards progress to the default behaviour; nothing is shown for loading progress.
	 */
	WebChromeClient mWebChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops any load and destroys the WebView along with the fragment's view; the null check
		// covers a view that was never created.
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.removeAllViews();
			mWebView.destroy();
		}
	}
}
