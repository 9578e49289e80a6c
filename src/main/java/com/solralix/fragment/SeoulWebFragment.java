/*
 * Hosts a WebView whose title and start page depend on the int stored under WEB_TYPE in the
 * argument bundle. For the account-detail, cash and red-bag types it sets the title, loads WEB_URL
 * with the user's uid and token added through HttpUtil.urlPattern, and exposes
 * AndroidInteractionEntity to page scripts as "JavaScriptInterface". Any other type only inflates
 * the layout and loads nothing. Links to a host other than the start page's host open in
 * WebFragment through StubActivity, the back key walks the WebView history, and the WebView is
 * destroyed along with the fragment's view.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.solralix.X1038.R;
import com.solralix.entity.AndroidInteractionEntity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.StubActivity;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;

@SuppressLint("SetJavaScriptEnabled")
public class SeoulWebFragment extends Fragment {
	public static final String WEB_TYPE = "seoul_web_type";
	public static final String WEB_URL = "seoul_web_url";
	/**
	 * The three type constants select the branches of onCreateView and webCash; any other value,
	 * including the getInt default of 0, falls to the layout-only default.
	 */
	public static final int WEB_TYPE_ACCOUNT_DETIAL = 101;
	public static final int WEB_TYPE_ACCOUNT_CASH = 102;
	public static final int RED_BAG = 103;
	private View view;
	private AQuery aQuery;
	private WebView webView;
	private Bundle bundle;
	private ProgressBar progress;
	private int webType = 0;

	public SeoulWebFragment() {
	}

	@SuppressLint("ValidFragment")
	public SeoulWebFragment(Bundle b) {
		if (b != null) {
			webType = b.getInt(WEB_TYPE);
			bundle = b;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The saved copy is only read when nothing came through the constructor, and webType is
		// taken from it again because a rebuilt instance starts at 0.
		if (bundle == null && savedInstanceState != null) {
			bundle = savedInstanceState.getBundle("bundle");
			if (bundle != null) {
				webType = bundle.getInt(WEB_TYPE);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle("bundle", bundle);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		switch (webType) {
		case WEB_TYPE_ACCOUNT_DETIAL:
		case WEB_TYPE_ACCOUNT_CASH:
			view = inflater.inflate(R.layout.seoul_web_fragment, null);
			// webCash reads the view field, so the layout has to be inflated into view first.
			webCash();
			break;
		case RED_BAG:
			view = inflater.inflate(R.layout.seoul_web_fragment, null);
			webCash();
			break;
		default:
			view = inflater.inflate(R.layout.seoul_web_fragment, null);
			break;
		}
		return view;
	}

	/**
	 * Has no effect until webCash has looked up the WebView; after that it sets the shared
	 * settings, this fragment's client and its back-key handler.
	 */
	public void initWebView() {
		if (webView != null) {
			Utils.initWebView(webView, getActivity());
			webView.setWebViewClient(webclient);
			webView.setOnKeyListener(keyListener);
		}
	}

	/**
	 * Returns without loading anything when the network is down or the URL is empty or null, so
	 * the WebView stays blank; webView must already be set.
	 */
	public void loadUrl(String accountUrl) {

		if (!NetUtil.getInstance(getActivity().getApplicationContext())
				.checkNetwork() || Utils.IsEmptyOrNullString(accountUrl)) {
			return;
		}

		String url = HttpUtil.urlPattern(accountUrl, SolralixSeoulApplication.userInfo.getUid(),
				SolralixSeoulApplication.userInfo.getToken());
		
		webView.loadUrl(url);
	}

	private void webCash() {
		aQuery = new AQuery(view);
		String loadUrl = null;
		if (bundle != null) {
			loadUrl = bundle.getString(WEB_URL);
		}
		if (webType == WEB_TYPE_ACCOUNT_DETIAL) {
			aQuery.id(R.id.title_title).text("余额明细");
		} else if (webType == WEB_TYPE_ACCOUNT_CASH) {
			aQuery.id(R.id.title_title).text("提现");
		} else if (webType == RED_BAG) {
			aQuery.id(R.id.title_title).text(SolralixSeoulApplication.app.getString(R.string.clock_red_bag));
			ImageView imageView = aQuery.id(R.id.title_back).getImageView();
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.mipmap.arrow_back);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getActivity().finish();
				}
			});
		}
		webView = aQuery.id(R.id.web).getWebView();
		progress = aQuery.id(R.id.progress).getProgressBar();
		// The client and the key listener are set before the first load, so the first page already
		// drives the progress bar.
		initWebView();
		loadUrl(loadUrl);
		webView.addJavascriptInterface(new AndroidInteractionEntity(
				getActivity(), webView), "JavaScriptInterface");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private WebViewClient webclient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A page on another host than the one this screen opened with does not get the native
			// interface: it opens in the plain web screen instead.
			String host = Uri.parse(url).getHost();
			// A URL with no host falls through to the default handling; bundle and its WEB_URL
			// must be present here, because the start host is re-read on every navigation.
			if (host != null && !host.equalsIgnoreCase(Uri.parse(bundle.getString(WEB_URL)).getHost())) {
				Bundle webBundle = new Bundle();
				Intent intent = new Intent(getActivity(), StubActivity.class);
				webBundle.putString(WebFragment.GOTOURL, url);
				intent.putExtra("bundle", webBundle);
				intent.putExtra("fragment", WebFragment.class);
				startActivity(intent);
				return true;
			}
			// Links on the same host (compared ignoring case) stay in this WebView.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (progress != null) {
				progress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (progress != null) {
				progress.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onDestroyView() {
		// Loading is stopped and child views are removed before destroy, so the WebView does no
		// more work after the fragment's view is gone.
		if (webView != null) {
			webView.stopLoading();
			webView.removeAllViews();
			webView.destroy();
		}
		super.onDestroyView();
	}

	private View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-down of back is consumed, and only while the WebView has history; in
			// every other case it returns false, so the back key reaches the activity as usual.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_BACK && webView != null
						&& webView.canGoBack()) {
					webView.goBack();
					return true;
				}
			}
			return false;
		}
	};
}
