/*
 * Shows a web page in a WebView, loading the given URL with the current user's uid and token
 * applied through HttpUtil.urlPattern. Its state comes from the Bundle constructor or, after
 * recreation, from the values written in onSaveInstanceState. A WebViewClient catches the page's
 * links: links carrying "ft=" from a matching host become native actions (login, share, user page,
 * guest application), and other links load in the same WebView. A guest application can pass
 * through MailAddActivity, whose OK result sends the request again.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.entity.CardInfo;
import com.solralix.entity.DomainInfo;
import com.solralix.request.BaseJsonRequest;
import com.solralix.seoul.CommonShareActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.MailAddActivity;
import com.solralix.seoul.StubActivity;
import com.solralix.utils.DialogUtils;
import com.solralix.utils.DomainUtils;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Lint is silenced because of the Bundle constructor; when the system recreates the fragment it
 * uses the empty constructor, so the fields must be rebuilt from saved state in onCreate.
 */
@SuppressLint("ValidFragment")
public class CommonWebFragment extends Fragment{
	
	private WebView mWebView;
	private AQuery mAQuery;
	private CardInfo mCardInfo;
	private boolean showTitle = true;
	private String title;
	private DomainInfo mDomainInfo;
	/**
	 * Chooses which Bundle keys the constructor reads: 0 reads the card and share image,
	 * APPLY_ACTION_TYPE reads the domain and title-bar flag, and other values read neither.
	 */
	private int actionType = 0;
	public static final int APPLY_ACTION_TYPE = 1;
	private String shareImagePath = "";
	public static final String KEY_SHOWTITLE = "key_show_title";
	public static final String KEY_TITLE = "key_title";
	public static final String KEY_APPLY = "key_apply";
	private String mUrl;
	

	public CommonWebFragment() {
	}
	/**
	 * Title and URL are read for every action type. A missing "share_image_path" key replaces the
	 * empty default with null, which TextUtils.isEmpty treats the same way when sharing.
	 */
	public CommonWebFragment(Bundle bundle){
		actionType = bundle.getInt(KEY_APPLY, 0);
		if (actionType == 0) {
			mCardInfo = (CardInfo) bundle.getSerializable("entity");
			shareImagePath = bundle.getString("share_image_path");
		}else if (actionType == APPLY_ACTION_TYPE) {
			mDomainInfo = (DomainInfo) bundle.getSerializable(DomainUtils.DOMAIN_INFO);
			showTitle = bundle.getBoolean(KEY_SHOWTITLE, true);
		}
		title  = bundle.getString(KEY_TITLE);
		mUrl = bundle.getString("url");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores only when the constructor set no URL and saved state exists, as after
		// recreation through the empty constructor; an instance built with a Bundle keeps its
		// constructor values.
		if (mUrl == null && savedInstanceState != null) {
			actionType = savedInstanceState.getInt(KEY_APPLY, 0);
			mCardInfo = (CardInfo) savedInstanceState.getSerializable("entity");
			shareImagePath = savedInstanceState.getString("share_image_path");
			mDomainInfo = (DomainInfo) savedInstanceState.getSerializable(DomainUtils.DOMAIN_INFO);
			showTitle = savedInstanceState.getBoolean(KEY_SHOWTITLE, true);
			title = savedInstanceState.getString(KEY_TITLE);
			mUrl = savedInstanceState.getString("url");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_APPLY, actionType);
		outState.putSerializable("entity", mCardInfo);
		outState.putString("share_image_path", shareImagePath);
		outState.putSerializable(DomainUtils.DOMAIN_INFO, mDomainInfo);
		outState.putBoolean(KEY_SHOWTITLE, showTitle);
		outState.putString(KEY_TITLE, title);
		outState.putString("url", mUrl);
	}
	
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_web_fragment, null);
		mAQuery = new AQuery(view);
		mWebView = (WebView) mAQuery.findView(R.id.main_action_web);
		if (showTitle) {
			mAQuery.id(R.id.title_layout).visibility(View.VISIBLE);
		}else{
			mAQuery.id(R.id.title_layout).visibility(View.GONE);
		}
		if (TextUtils.isEmpty(title)) {
			mAQuery.id(R.id.title_title).text(SolralixSeoulApplication.app.getString(R.string.xaction));
		}else{
			mAQuery.id(R.id.title_title).text(title);
		}
		mAQuery.id(R.id.title_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// The view is configured before the first load, and the URL carries the user's uid and
		// token.
		Utils.initWebView(mWebView, getActivity());
		mWebView.loadUrl(HttpUtil.urlPattern(mUrl, SolralixSeoulApplication.userInfo.getUid(), SolralixSeoulApplication.userInfo.getToken()));
		mWebView.setWebViewClient(webViewClient);
		return view;
	}
    /**
     * Sends a guest application for mDomainInfo's id, which the ft=4 branch checks before getting
     * here. Status 200 loads the enrollment page and shows a toast, 600 offers a dialog opening
     * MailAddActivity with request code 100, and other statuses show the code and server message.
     */
    private void applyGuest(){
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put("homelandId", String.valueOf(mDomainInfo.getId()));
    	params.put("uid", SolralixSeoulApplication.userInfo.getUid());
    	params.put("token", SolralixSeoulApplication.userInfo.getToken());
    	String url = HttpUtil.buildURL(params, "https://api.starclub.example/m11/schedule/v/apply-guest.json");
    	AQuery mAquery = new AQuery(getActivity());
    	mAquery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>(){

			
			@Override
			public void callback(String url, BaseJsonRequest object,
					AjaxStatus status) {
				super.callback(url, object, status);
				if(object.getStatus() == 200){
					mWebView.loadUrl("http://api.starclub.example/m0/enroll/to-enroll-pageV3.html");
					Toast.makeText(SolralixSeoulApplication.app, "已提交审核", Toast.LENGTH_SHORT).show();
				}else if(object.getStatus() == 600 && getActivity() != null){
					DialogUtils.buildEnsureDialog(getActivity(), "提示", "去完善个人信息", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(getActivity(), MailAddActivity.class);
	    	    			intent.putExtra("homeland_id", String.valueOf(mDomainInfo.getId()));
	    	    			intent.putExtra("fill_self", true);
	    	    			startActivityForResult(intent, 100);
						}
					}).show();
					
				}else{
					Toast.makeText(SolralixSeoulApplication.app, "status:"+object.getStatus()+" "+object.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}    		
    	}, new BaseJsonRequest(){

			@Override
			public void parse(JSONObject json) {
				parseBaseConstructure(json);
			}
    		
    	});
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// An OK return from the info form opened with code 100 sends the application again.
    	if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
    		applyGuest();
		}
    }
    
    
	WebViewClient webViewClient = new WebViewClient() {
		// Page links with "ft=" trigger native actions: 1 login, 2 share, 3 user page, 4 apply as guest
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Native actions need a host match (the "xfantuan" substring or the same host as mUrl)
			// plus an "ft=" marker, both found by substring search; the ft=1 to ft=4 branches are
			// tested in that order.
			if ((url.contains("xfantuan") || isPageHost(url)) && url.contains("ft=")) {
				if (url.contains("ft=1")) {
					// Only a logged-out user is sent to login, and the page is reloaded right
					// after the call returns.
					if (SolralixSeoulApplication.userInfo.isLogin == 0) {
						LoginHelper.login(getActivity(),null);
						mWebView.reload();
					} 
				}else if(url.contains("ft=2")){
					// With no card there is nothing to share, so the default result is returned
					// and the WebView loads the link itself.
					if (mCardInfo==null) {
						return super.shouldOverrideUrlLoading(view, url);
					}
					Intent intent = new Intent(getActivity(), CommonShareActivity.class);
					intent.putExtra("entity", mCardInfo);
					if (!TextUtils.isEmpty(shareImagePath)) {
						intent.putExtra("share_image_path", shareImagePath);
					}
					startActivity(intent);
				}else if(url.contains("ft=3")){
					// Takes the query after "ft=3&" and keeps the value of the uid= pair, e.g.
					// "...?ft=3&uid=42&x=1" gives the pairs "uid=42" and "x=1", so uid is "42";
					// the last such pair wins, and without one uid stays null.
					String[] params = url.split("ft=3&");
					if (params.length < 2) {
						return true;
					}
					String[] temp = params[1].split("&");
					String uid = null;
					for (int i = 0; i < temp.length; i++) {
						String stringTemp = temp[i];
						if (stringTemp.contains("uid=")) {
							uid = stringTemp.replace("uid=", "");
						}
					}
					Intent intent = new Intent(getActivity(), StubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt(MineFragment.REQUEST_TYPE, 101);
					bundle.putString(MineFragment.USER_ID, uid);
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragment", MineFragment.class);
					startActivity(intent);
				}else if(url.contains("ft=4")){
					if (mDomainInfo==null) {
						return super.shouldOverrideUrlLoading(view, url);
					}
					LoginHelper.login(getActivity(),new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							applyGuest();
						}
					});
				}
			}else if (isPageHost(url)) {
				// Same-host links without "ft=" are loaded again with the user's uid and token
				// applied.
				view.loadUrl(HttpUtil.urlPattern(url, SolralixSeoulApplication.userInfo.getUid(), SolralixSeoulApplication.userInfo.getToken()));
			}else{
				view.loadUrl(url);
			}
			// Returning true marks the navigation as handled here, even when an ft= branch took no
			// action.
			return true;
		}

		
	};
	private boolean isPageHost(String url) {
		if (mUrl == null || url == null) {
			return false;
		}
		String baseHost = Uri.parse(mUrl).getHost();
		String host = Uri.parse(url).getHost();
		return baseHost != null && host != null && baseHost.equalsIgnoreCase(host);
	}
	@Override
	public void onDestroy() {
		// The WebView is stopped and destroyed before the superclass call; it stays null if
		// onCreateView never ran.
		if (mWebView!=null) {
			mWebView.stopLoading();
			mWebView.removeAllViews();
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
