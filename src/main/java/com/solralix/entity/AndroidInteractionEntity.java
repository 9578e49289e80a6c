/*
 * Bridges a WebView page to native Android screens: each @JavascriptInterface method is callable
 * from the page's JavaScript, takes a user id, card JSON, URL or id string, and either starts an
 * activity, runs an action after login, calls back into the page, or stores a value. Card methods
 * parse JSON into a CardInfo before passing it on through intent extras. Screens hosted by
 * StubActivity receive their fragment class under the "fragment" extra and its arguments under the
 * "bundle" extra. The static HOMELANDID is the only state shared beyond the held Context and
 * WebView.
 */
package com.solralix.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.solralix.commontools.dLog;
import com.solralix.fragment.CommonWebFragment;
import com.solralix.fragment.MineFragment;
import com.solralix.fragment.YJWebFragment;
import com.solralix.seoul.CardManageActivity;
import com.solralix.seoul.CommonShareActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.PurseActivity;
import com.solralix.seoul.StubActivity;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.ViewPagerUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidInteractionEntity {
	public static final String TAG = "InteractionEntity";
	/**
	 * Several methods cast this to Activity, so the bridge must be built with an Activity context
	 * for login, finish and card operations.
	 */
	private Context mContext;
	private WebView mWebView;
	/**
	 * Written only by FTHomelandId and readable from anywhere; it falls back to 0 when the page
	 * sends a value that does not parse.
	 */
	public static int HOMELANDID = 0;
	public AndroidInteractionEntity(Context context,WebView webView){
		mContext = context;
		mWebView = webView;
	}
	/**
	 * 
	 * @param params 用户id
	 * @return
	 */
	@JavascriptInterface
	public String FTPresentUserHomePage(String params){
		dLog.i(TAG, "methodDesc:" + params);
		if (TextUtils.isEmpty(params)) {
			Toast.makeText(SolralixSeoulApplication.app, "获取用户uid失败", Toast.LENGTH_SHORT).show();
			return "";
		} else {
			Intent intent = new Intent(mContext,StubActivity.class);
			Bundle  bundle = new Bundle();
			// Request type 101 goes with the user id so MineFragment receives both in the same
			// argument bundle.
			bundle.putInt(MineFragment.REQUEST_TYPE, 101);
			bundle.putString(MineFragment.USER_ID, params);
			intent.putExtra("bundle", bundle);
			intent.putExtra("fragment", MineFragment.class);
			mContext.startActivity(intent);
		}
		return "";
	}
	/**
	 * 
	 * @param params 帖子信息的 JSON 字符串
	 * @return
	 */
	@JavascriptInterface
	public String FTCardOperation(String params){
		dLog.i(TAG, "methodDesc:" + params);
		if (TextUtils.isEmpty(params)) {
			Toast.makeText(SolralixSeoulApplication.app, "获取帖子信息失败", Toast.LENGTH_SHORT).show();
			return "";
		} else {
			try {
				JSONObject json = new JSONObject(params);
				
				final CardInfo cardInfo = new CardInfo();
				cardInfo.parseCardValue(json);
				// The listener's code runs only when LoginHelper invokes it, so the card screen
				// opens from that callback rather than straight away.
				LoginHelper.login((Activity)mContext, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, CardManageActivity.class);
						intent.putExtra("entity", cardInfo);
						// The page is told about the deletion before the management screen starts,
						// using the same WebView held by this bridge.
						CardManagerInteraction.deleteCard(mWebView);
						mContext.startActivity(intent);
					}
				});
			} catch (Exception e) {
			}	
		}
		// Returns "test" whether parsing succeeds or an exception is caught; only empty input
		// returns "".
		return "test";
	}
	
	@JavascriptInterface
	public void FTLaudCard(){
		LoginHelper.login((Activity)mContext, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The uid is inserted without quotes and the token inside single quotes, so uid 42
				// and token abc produce javascript:loginCallback(42,'abc').
				mWebView.loadUrl("javascript:loginCallback("+SolralixSeoulApplication.userInfo.getUid()+",'"+SolralixSeoulApplication.userInfo.getToken()+"')");
			}
		});
	}

	/**
	 * 
	 * @param params 帖子信息的 JSON 字符串
	 * @return
	 */
	@JavascriptInterface
	public String FTCardDetailH5(String params){
		dLog.i(TAG, "methodDesc:" + params);
		if (TextUtils.isEmpty(params)) {
			Toast.makeText(SolralixSeoulApplication.app, "获取帖子信息失败", Toast.LENGTH_SHORT).show();
			return "";
		} else {
			try {
				JSONObject json = new JSONObject(params);
				CardInfo cardInfo = new CardInfo();
				cardInfo.parseCardValue(json);
				
				Intent intent = new Intent(mContext,StubActivity.class);
				Bundle  bundle = new Bundle();
				bundle.putSerializable("entity", cardInfo);
				// The page title comes from the card's domain name, so a card without domain info
				// throws here and nothing opens.
				bundle.putString("key_title", cardInfo.getDomainInfo().getName());
				bundle.putString("url", getMessageUrl(cardInfo));
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragment", CommonWebFragment.class);
				mContext.startActivity(intent);
			} catch (Exception e) {
			}
		}
		return "test";
	}
	
	private String getMessageUrl(CardInfo cardInfo){
		// Values are concatenated as-is with no URL encoding, so a comment containing & or #
		// changes how the query string splits.
		String url = "https://www.xfantuan.cn/m0/house/gainhouse.html?houseId="+cardInfo.getId()+"&homelandId="+cardInfo.getDomainInfo().getId()+"&planetType="+cardInfo.getDomainInfo().getPlanetType()+"&debug=0&comment="+cardInfo.getComment()+"&uid="+SolralixSeoulApplication.userInfo.getUid()+"&token="+SolralixSeoulApplication.userInfo.getToken();
		return url;
	}
	
	@JavascriptInterface
	public String FTShareCard(String params){
		dLog.i(TAG, "methodDesc:" + params);
		if (TextUtils.isEmpty(params)) {
			Toast.makeText(SolralixSeoulApplication.app, "获取帖子信息失败", Toast.LENGTH_SHORT).show();
			return "";
		} else {
			try {
				JSONObject json = new JSONObject(params);
				CardInfo cardInfo = new CardInfo();
				cardInfo.parseCardValue(json);
				
				Intent intent = new Intent(mContext,CommonShareActivity.class);
				intent.putExtra("entity", cardInfo);
				mContext.startActivity(intent);
			} catch (Exception e) {
			}
		}
		
		return "test";
	}
	
	@JavascriptInterface
	public void FTPresentWithdrawalsH5(){
		Intent intent = new Intent(mContext,PurseActivity.class);
		mContext.startActivity(intent);
	}
	
	@JavascriptInterface
	public void FTOnWithdrawalsFinish(){
		((Activity)mContext).finish();
	}
	
	@JavascriptInterface
	public void FTPresentH5(String url){
		Bundle bundle = new Bundle();
		Intent intent = new Intent(mContext,StubActivity.class);
		bundle.putString("url", url);
		intent.putExtra("bundle", bundle);
		bundle.putBoolean("show_back", true);
		intent.putExtra("fragment", YJWebFragment.class);
		mContext.startActivity(intent);
	}
	
	@JavascriptInterface
	public void FTHomelandId(String homeId){
		try {
			// Integer.valueOf throws on null or non-numeric text, so "12" stores 12 while "abc" or
			// null drops to the catch and stores 0.
			HOMELANDID = Integer.valueOf(homeId);
		} catch (Exception e) {
			HOMELANDID = 0;
		}
	}
	
	@JavascriptInterface
	public void FTPosterJump(String param){
		try {
			// Only JSONException is caught here; any other exception from filling the Placard or
			// forwarding it propagates to the caller.
			JSONObject json = new JSONObject(param);
			Placard placard = new Placard();
			placard.fillThis(json);
			ViewPagerUtils.posterForward(mContext, placard);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
