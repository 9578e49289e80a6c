/*
 * Hosts a WebView that loads a URL from its creation bundle, passing it with the current user's
 * uid and token through HttpUtil.urlPattern. The bundle constructor or saved state supplies the
 * URL, title and a list of picture mids. onCreateView inflates the layout, and initView wires up
 * the title, progress bar and back button before initWebView attaches the handlers and loads the
 * page. Links carrying ft= and &params= may open native screens: a picture browser for ft=15, a
 * profile screen for ft=1. Other links reload through urlPattern. onSaveInstanceState and onCreate
 * carry the URL, title and mids across recreation, and onDestroyView destroys the WebView.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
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
import com.solralix.X1038.R;
import com.solralix.entity.PictureInfo;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.PictureBrowseActivity;
import com.solralix.seoul.StubActivity;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class WebFragment extends Fragment {
	private WebView webView;
	private View view;
	private String title;
	public static String GOTOURL = "goToUrl";
	public static String TITLE = "title";
	public static String ENTITY = "entity";
	private ProgressBar progress;
	private StringBuilder goToUrl;
	private WebViewClient webclient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.contains("planet-app.example") && url.contains("ft=")
					&& url.contains("&params=")) {
				String[] strings = url.substring(url.indexOf("?") + 1).split(
						"&params=");
				String id = strings[1];
				String ft = strings[0];
				if (ft.equals("ft=15")) {
					// Cleared first so repeated taps rebuild the list rather than adding to it.
					picFiles.clear();
					Intent intent = new Intent(getActivity(),
							PictureBrowseActivity.class);
					// Adds one PictureInfo per mid, parsed with Integer.parseInt. current_index is
					// set only when the tapped id matches a mid, so it is absent if none match.
					for (int i = 0; i < picMids.size(); i++) {
						PictureInfo info = new PictureInfo();
						info.setMid(Integer.parseInt(picMids.get(i)));
						picFiles.add(info);
						if (picMids.get(i).equals(id)) {
							intent.putExtra("current_index", i);
						}
					}
					intent.putExtra("url_datas", picFiles);
					intent.putExtra("type", "only_show_photo");
					startActivity(intent);
				} else if (ft.equals("ft=1")) {
					// Both branches open MineFragment in StubActivity with the same USER_ID.
					// Request type 100 is used when the id is the logged-in user, 101 otherwise.
					if (SolralixSeoulApplication.userInfo.getUid().equals(id)) {
						Intent intent = new Intent(getActivity(),
								StubActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt(MineFragment.REQUEST_TYPE, 100);
						bundle.putString(MineFragment.USER_ID, id);
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragment", MineFragment.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(),
								StubActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt(MineFragment.REQUEST_TYPE, 101);
						bundle.putString(MineFragment.USER_ID, id);
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragment", MineFragment.class);
						startActivity(intent);
					}
				} else {
					view.loadUrl(HttpUtil.urlPattern(url,
							SolralixSeoulApplication.userInfo.getUid(),
							SolralixSeoulApplication.userInfo.getToken()));
				}

			} else {
				// The URL is rewritten with the user's uid and token and loaded here. Returning
				// true stops the WebView from also loading the raw URL.
				view.loadUrl(HttpUtil.urlPattern(url,
						SolralixSeoulApplication.userInfo.getUid(),
						SolralixSeoulApplication.userInfo.getToken()));
			}
			return true;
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

	private ArrayList<String> picMids = new ArrayList<String>();
	private ArrayList<PictureInfo> picFiles = new ArrayList<PictureInfo>();

	private WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public boolean onJsAlert(WebView view, String url,
				String message, final JsResult result) {
			// Shows JavaScript alerts as a native dialog with OK and Cancel. The dialog is not
			// cancelable, so the JsResult is always settled by one of the two buttons. Returning
			// true tells the WebView the alert is handled.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle(view.getTitle());
			builder.setMessage(message);
			builder.setPositiveButton(SolralixSeoulApplication.app.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});
			builder.setNegativeButton(SolralixSeoulApplication.app.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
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
			// Downloads are not saved in the app; the URL is handed to whatever activity handles
			// ACTION_VIEW.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
		}
	};
	private OnKeyListener keyListener = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-down event navigates, so a single back press steps back once. When
			// there is no page history, false lets the host handle the back key.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (webView.canGoBack()) {
						webView.goBack();
						return true;
					}
				}
			}
			return false;
		}
	};

	public WebFragment() {
	}

	/**
	 * Values set here live only in this instance; after system recreation they come back through
	 * onSaveInstanceState and onCreate.
	 */
	public WebFragment(Bundle bundle) {
		if (bundle != null) {
			goToUrl = new StringBuilder(bundle.getString(GOTOURL));
			title = bundle.getString(TITLE);
			picMids = (ArrayList<String>) bundle.get(ENTITY);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores state only when the constructor left goToUrl unset, as after recreation through
		// the empty constructor.
		if (goToUrl == null && savedInstanceState != null && savedInstanceState.getString(GOTOURL) != null) {
			goToUrl = new StringBuilder(savedInstanceState.getString(GOTOURL));
			title = savedInstanceState.getString(TITLE);
			picMids = savedInstanceState.getStringArrayList(ENTITY);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// With no URL, nothing is saved, and onCreate then skips restoring.
		if (goToUrl != null) {
			outState.putString(GOTOURL, goToUrl.toString());
			outState.putString(TITLE, title);
			outState.putStringArrayList(ENTITY, picMids);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_web, null);
		initView();
		return view;
	}

	private void initView() {
		AQuery aQuery = new AQuery(view);
		webView = aQuery.id(R.id.web).getWebView();
		aQuery.id(R.id.title_title).text(title);
		progress = aQuery.id(R.id.progress).getProgressBar();
		initWebView();
		ImageView back = (ImageView)aQuery.id(R.id.title_back).getView();
		back.setImageResource(R.mipmap.arrow_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentManager fManager = getActivity().getSupportFragmentManager();
				// Pops this fragment if it was added to the back stack, otherwise closes the whole
				// activity.
				if(fManager.getBackStackEntryCount()>0){
					fManager.popBackStack();
				}else{
					getActivity().finish();
				}
			}
		});
	}

	private void initWebView() {
		// Shared WebView setup runs before this fragment's handlers are attached.
		Utils.initWebView(webView, getActivity());
		webView.setWebViewClient(webclient);
		webView.setWebChromeClient(chromeClient);
		webView.setDownloadListener(downloadListener);
		webView.setOnKeyListener(keyListener);
		// Called last so the first load already goes through webclient and shows the progress bar.
		loadUrl();
	}

	public void loadUrl() {
		// Without a network only a toast is shown and nothing loads.
		if (NetUtil.getInstance(getActivity().getApplicationContext()).checkNetwork()) {
			if (goToUrl != null && goToUrl.length() > 0) {
				if (!goToUrl.toString().startsWith("http")) {
					goToUrl.insert(0, "http://");
				}
				String url = HttpUtil.urlPattern(goToUrl.toString(),
						SolralixSeoulApplication.userInfo.getUid(),
						SolralixSeoulApplication.userInfo.getToken());
				webView.loadUrl(url.toString());
			}
		} else {
			Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onDestroyView() {
		// webView is null if onCreateView never ran. Loading is stopped and child views removed
		// before destroy.
		if (webView != null) {
			webView.stopLoading();
			webView.removeAllViews();
			webView.destroy();
		}
		super.onDestroyView();
	}
}
