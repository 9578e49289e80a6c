/*
 * Shows a web page in a WebView under a title bar and exposes a native object to the page's
 * scripts. The target URL, title and back-button flag come from the constructor bundle or, after
 * re-creation, from the saved state. initView wires the views, the clients and the script bridge,
 * then calls loadUrl, which builds the final address with HttpUtil.urlPattern from the stored URL
 * plus the current user's uid and token. Two local broadcasts drive reloads, links to other hosts
 * open in a separate web screen, and load errors swap in a local placeholder page.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.solralix.X1038.R;
import com.solralix.commontools.dLog;
import com.solralix.entity.AndroidInteractionEntity;
import com.solralix.local.Constants;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.PhotoPickersActivity;
import com.solralix.seoul.SelectMediaActivity;
import com.solralix.seoul.StubActivity;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;

@SuppressLint("ValidFragment")
public class YJWebFragment extends Fragment{
	
	private View view;
	/**
	 * Bundle keys shared by the constructor bundle and the saved instance state, so both paths
	 * restore the same three values.
	 */
	public static final String URL = "url";
	public static final String TITLE = "title";
	public static final String SHOWBACK = "show_back";
	boolean showBack = false;
	private WebView webView;
	/**
	 * A StringBuilder so loadUrl can prefix a scheme in place; once prefixed it starts with
	 * "http", so later calls leave it unchanged.
	 */
	private StringBuilder goToUrl;
	private String title;
	private ProgressBar progress;
	private AndroidInteractionEntity jsEntity;
	
	/**
	 * Reloads whatever page is showing now, so navigation inside the page is kept.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (webView != null) {
				webView.reload();
			}

		}
	};
	
	/**
	 * Re-runs loadUrl instead of reload, so the start URL is rebuilt with whatever uid and token
	 * userInfo holds at that moment.
	 */
	private BroadcastReceiver loginOutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (webView != null) {
				loadUrl();
			}

		}
	};
	
	/**
	 * The framework recreates fragments through this constructor, so every field starts empty and
	 * onCreate fills them from the saved state.
	 */
	public YJWebFragment() {
	}

	public YJWebFragment(Bundle bundle) {
		if (bundle != null) {
			goToUrl = new StringBuilder(bundle.getString(URL));
			// "详情" is used only when the bundle has no title.
			title = bundle.getString(TITLE,"详情");
			showBack = bundle.getBoolean(SHOWBACK);
		}
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state is read only when the constructor gave no URL; here the title gets no
		// default.
		if (goToUrl == null && savedInstanceState != null && savedInstanceState.getString(URL) != null) {
			goToUrl = new StringBuilder(savedInstanceState.getString(URL));
			title = savedInstanceState.getString(TITLE);
			showBack = savedInstanceState.getBoolean(SHOWBACK);
		}
	    // Both receivers are registered here and unregistered in onDestroy, so they live as long
	    // as the fragment, not its view.
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter(Constants.ACTION_DUB_PUBLISH_SUCCESS));
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginOutReceiver, new IntentFilter(Constants.LOGIN_OUT_ACTION));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is written without a URL, so a recreated fragment that never had one stays empty
		// and loadUrl loads nothing.
		if (goToUrl != null) {
			outState.putString(URL, goToUrl.toString());
			outState.putString(TITLE, title);
			outState.putBoolean(SHOWBACK, showBack);
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view	=	inflater.inflate(R.layout.fragment_yj_web, null);
		initView();
		return view;
	}
	
	private void initView(){
		AQuery aQuery = new AQuery(view);
		webView = aQuery.id(R.id.web).getWebView();
		aQuery.id(R.id.title_title).text(title);
		// The "添加" action is added only when the title is exactly "社区".
		if (title != null && title.equals("社区")) {
			aQuery.id(R.id.title_other).text("添加").clicked(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A HOMELANDID of 0 counts as not yet known; the javascript: URL asks the page
					// to run community.getHomelandId(), and the menu below opens regardless.
					if (AndroidInteractionEntity.HOMELANDID == 0) {
						webView.loadUrl("javascript:community.getHomelandId()");
					}
					//调用说说的添加
					registerForContextMenu(view);
					getActivity().openContextMenu(view);
					unregisterForContextMenu(view);
				}
			});
		}
		if(showBack){
			aQuery.id(R.id.title_back).image(R.mipmap.arrow_back).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Back pops this fragment's back stack when it has entries; otherwise it
					// closes the host activity.
					FragmentManager fManager = getActivity().getSupportFragmentManager();
					if (fManager.getBackStackEntryCount() > 0) {
						fManager.popBackStack();
					}
					else {
						getActivity().finish();
					}
				}
			});
		}
		progress	=	aQuery.id(R.id.progress).getProgressBar();
		// The clients and the interface are installed before loadUrl, so the first page already
		// has them; page scripts reach jsEntity under the name "JavaScriptInterface".
		Utils.initWebView(webView, getActivity());
		webView.setWebViewClient(webClient);
		webView.setWebChromeClient(chromeClient);
		jsEntity=new AndroidInteractionEntity(getActivity(), webView);
		webView.addJavascriptInterface(jsEntity, "JavaScriptInterface");
		loadUrl();
	}
	
	public void loadUrl(){
		// When offline, only a toast is shown and the WebView keeps its current page.
		if (NetUtil.getInstance(getActivity().getApplicationContext()).checkNetwork()) {
			if (goToUrl != null && goToUrl.length() > 0) {
				if (!(goToUrl.toString().startsWith("http"))) {
					goToUrl.insert(0, "http://");
				}
				String url = HttpUtil.urlPattern(goToUrl.toString(), SolralixSeoulApplication.userInfo.getUid(), SolralixSeoulApplication.userInfo.getToken());
				webView.loadUrl(url.toString());
			}
		}else {
			Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
		}
	}
	
	private WebViewClient webClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A page on another host than the one this screen opened with does not get the native
			// interface: it opens in the plain web screen instead.
			String host = Uri.parse(url).getHost();
			if (host != null && !host.equalsIgnoreCase(Uri.parse(goToUrl.toString()).getHost())) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent(getActivity(), StubActivity.class);
				bundle.putString(WebFragment.GOTOURL, url);
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragment", WebFragment.class);
				startActivity(intent);
				return true;
			}
			// Same-host links return the default answer, so the WebView loads them itself with the
			// bridge still attached.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Both SSL and load errors replace the page with the local empty.html through
			// handleLoadError.
			handleLoadError(view);
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			handleLoadError(view);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The progress bar is shown on each page start and hidden on each finish, including
			// the placeholder page.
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

			// Shows page alerts as a native dialog; it cannot be dismissed without a button, so
			// the JsResult is always confirmed or cancelled, and returning true tells the WebView
			// the alert is handled here.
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
						public void onClick(DialogInterface dialogInterface,
								int i) {
							result.cancel();
						}
					});
			builder.setCancelable(false);
			builder.create().show();

			return true;
		}

		@Override
		public void onConsoleMessage(String message, int lineNumber,
				String sourceID) {
			// Page console output goes to the app log under the tag "test".
			dLog.e("test", message+" ,lineNumber: "+lineNumber+" ,sourceID:"+sourceID);
			super.onConsoleMessage(message, lineNumber, sourceID);
		}
	};

	/**
	 * Menu item ids shared by onCreateContextMenu and onContextItemSelected.
	 */
	private static final int SELECT_PHOTO = 1;
	private static final int SELECT_VIDEO = 2;
	private static final int CANCLE = 3;

	 @Override
     public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
         super.onCreateContextMenu(menu, v, menuInfo);
         menu.add(0, SELECT_PHOTO, 0, "从相册选择图片");
         menu.add(0, SELECT_VIDEO, 0, "从相册选择视频");
         menu.add(0, CANCLE, 0, "取消");
     }
	 
	 @Override  
	 public boolean onContextItemSelected(MenuItem item) {  
	     // Returns true for every item, cancel and unknown ids included, so the selection is
	     // always consumed here.
	     switch (item.getItemId()) {  
	         case SELECT_PHOTO: {
				 // Opens the photo picker for one image, without the camera, tagged with the
				 // current HOMELANDID and planet type 101.
				 Intent SelectPicIntent = new Intent(getActivity(),PhotoPickersActivity.class);
				 SelectPicIntent.putExtra("domainId",AndroidInteractionEntity.HOMELANDID);
				 SelectPicIntent.putExtra("planetType",  101);
				 SelectPicIntent.putExtra("is_show_camera", false);
				 SelectPicIntent.putExtra("select_mode", 1);
				 SelectPicIntent.putExtra("return_data", PhotoPickersActivity.RETURN_DATA_COMM_CARD_LIST);
				 SelectPicIntent.putExtra("max_num", 1);
				 startActivity(SelectPicIntent);
	         }  
	             break;  
	         case SELECT_VIDEO:{
	         	// Opens the media picker with the same HOMELANDID and planet type 101 under
	         	// different extra keys.
	         	Intent vIntent=new Intent(getActivity(), SelectMediaActivity.class);
            	vIntent.putExtra("homeland_id", AndroidInteractionEntity.HOMELANDID);
            	vIntent.putExtra("planet_type", 101);
             	startActivity(vIntent);
	         }  
	             break; 
	         case CANCLE:{

	         }
	             break;     
	         default:  
	             break;   
	     }  
	     return true;  
	 }



	/**
	 * Loading the local asset replaces the failed page so the WebView's own error page is not
	 * shown.
	 */
	private void handleLoadError(WebView view) {
		view.loadUrl("file:///android_asset/empty.html");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.stopLoading();
			webView.removeAllViews();
			webView.destroy();
		}
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginOutReceiver);
	}
	

}
