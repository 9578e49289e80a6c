/*
 * Hosts a login/authorization page in a WebView and finishes the sign-in natively when the page
 * navigates to one callback address. That navigation is cancelled and the same URL is fetched
 * through AQuery; a reply with status 200 becomes a new UserInfo, which is stored in the
 * application and in preferences, announced with a local broadcast, and the activity is closed.
 * The start URL comes from the constructor bundle or from saved state. Downloads go to an outside
 * viewer, and the back key first steps back through the page history.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.entity.UserInfo;
import com.solralix.local.UserInfoSharePrefrence;
import com.solralix.request.BaseJsonRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class YouKuLoginFragment extends Fragment {

	private View view;
	/**
	 * Bundle key for the start URL, used both by the constructor bundle and by the saved state.
	 */
	public static String GOTOURL = "goToUrl";
	public static String TITLE = "title";
	public static String ENTITY = "entity";
	private WebView webView;
	/**
	 * Assigned in onCreateView after initView; webclient uses it for the ajax request when the
	 * page reaches the callback URL.
	 */
	AQuery aQuery;
	private StringBuilder goToUrl;
	private ProgressBar progress;

	public YouKuLoginFragment() {

	}

	public YouKuLoginFragment(Bundle bundle) {
		// A bundle without a URL leaves goToUrl null, so loadUrl does nothing until saved state
		// supplies one.
		if (bundle != null && bundle.getString(GOTOURL) != null) {
			goToUrl = new StringBuilder(bundle.getString(GOTOURL));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state is used only when the constructor gave no URL.
		if (goToUrl == null && savedInstanceState != null && savedInstanceState.getString(GOTOURL) != null) {
			goToUrl = new StringBuilder(savedInstanceState.getString(GOTOURL));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (goToUrl != null) {
			outState.putString(GOTOURL, goToUrl.toString());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view	=	inflater.inflate(R.layout.fragment_web, null);
		initView();
		aQuery = new AQuery(view);
		return view;
	}

	private void initView(){
		AQuery aQuery = new AQuery(view);
		webView = aQuery.id(R.id.web).getWebView();
		aQuery.id(R.id.title_title).text("优酷授权");
		progress	=	aQuery.id(R.id.progress).getProgressBar();
		initWebView();
		ImageView back = (ImageView) aQuery.id(R.id.title_back).getView();
		back.setImageResource(R.mipmap.arrow_back);
		// Back pops the fragment back stack when it has entries; otherwise it closes the activity.
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentManager fManager = getActivity().getSupportFragmentManager();
				if (fManager.getBackStackEntryCount() > 0) {
					fManager.popBackStack();
				}
				else {
					getActivity().finish();
				}			}
		});
	}

	private void initWebView(){
		Utils.initWebView(webView, getActivity());
		loadUrl();
		webView.setWebViewClient(webclient);
		webView.setWebChromeClient(chromeClient);
		webView.setDownloadListener(downloadListener);
		webView.setOnKeyListener(keyListener);
	}
	
	public void loadUrl(){
		if (NetUtil.getInstance(getActivity().getApplicationContext()).checkNetwork()) {
			if (goToUrl != null && goToUrl.length() > 0) {
				if (!(goToUrl.toString().startsWith("http"))) {
					goToUrl.insert(0, "http://");
				}
				webView.loadUrl(goToUrl.toString());
			}
		}else {
			Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
		}
	}

	private WebViewClient webclient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The WebView never loads this address: it is requested through AQuery instead, and
			// returning true cancels the navigation.
			if (url.startsWith("https://api.demohost.example/m0/user/youku-login.json")) {
				String fullUrl = url;
				aQuery.ajax(fullUrl, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>(){
					@Override
					public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
						Utils.googleMathEvent(System.currentTimeMillis(), "http://api.demohost.example/m0/user/youku-login.json");
						// Requires a live activity, a parsed reply and status 200; on any other
						// result nothing happens and the user stays on the page.
						if (getActivity() != null && object != null && object.getStatus() == 200) {
							// WYLogout runs before the new UserInfo replaces the application-wide
							// userInfo, and initYWIMKit is then started with the new uid.
							SolralixSeoulApplication.WYLogout();
							UserInfo userInfo = new UserInfo();
							userInfo.fillThis(object.getAvailableJsonObject());
							SolralixSeoulApplication.userInfo = userInfo;
							SolralixSeoulApplication.initYWIMKit(userInfo.getUid());
							UserInfoSharePrefrence
									.getInstance(getActivity())
									.saveUserInfo(userInfo.getUid(),
											userInfo.getToken());
							Toast.makeText(getActivity(),
									R.string.login_successful,
									Toast.LENGTH_SHORT).show();
							UserInfoSharePrefrence.getInstance(getActivity())
									.saveUserInfo(userInfo.getUid(),
											userInfo.getToken());

							// The local broadcast lets other screens react to the new login before
							// this activity finishes.
							Intent loginOutIntent = new Intent(
									"youku_login_action");
							LocalBroadcastManager.getInstance(getActivity())
									.sendBroadcast(
											loginOutIntent);
							Utils.googleLoginEvent("YOUKU");
							getActivity().finish();
						}
					}
				}, new BaseJsonRequest(){
					@Override
					public void parse(JSONObject json) {
						parseBaseConstructure(json);
					}});
				return true;
			}
			
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progress.setVisibility(View.GONE);
		}
	};
	private WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
								 final JsResult result) {

			// Page alerts become a dialog that cannot be dismissed without a button, so the
			// JsResult is always resolved; returning true marks the alert as handled.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(view.getTitle());
			builder.setMessage(message);
			builder.setPositiveButton(SolralixSeoulApplication.app
							.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int which) {
							result.confirm();
						}
					});
			builder.setNegativeButton(SolralixSeoulApplication.app
							.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int which) {
							result.cancel();
						}
					});
			builder.setCancelable(false);
			builder.create().show();

			return true;

		}
	};
	private DownloadListener downloadListener = new DownloadListener() {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are handed to an ACTION_VIEW intent for the URL instead of being fetched
			// inside the WebView.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);

		}
	};

	private View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only key-down is checked, so one press steps back one page; returning false when
			// there is no history lets the activity handle back.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& webView.canGoBack()) {
					webView.goBack();
					return true;
				}
			}
			return false;
		}
	};
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		webView.stopLoading();
	}
}
