/*
 * Gates user actions behind login and phone-binding state and checks tribe membership over HTTP.
 * When the user is not logged in or has no bound phone, the given listeners are stored in shared
 * static fields and BindingActivity is opened, with mode 1 for login and 0 for binding. Otherwise
 * the listener runs at once with a null view. The tribe methods send uid, token and tribe id, then
 * report the server result through a listener or CallBack.
 */
package com.solralix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.request.BaseJsonRequest;
import com.solralix.seoul.BindingActivity;
import com.solralix.seoul.SolralixSeoulApplication;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginHelper {
	
	/**
	 * Public static fields shared across the app; each call that opens BindingActivity replaces
	 * the earlier value, even with null.
	 */
	public static View.OnClickListener loginListener;
	public static View.OnClickListener aliListener;
	public static View.OnClickListener bindListener;

	/**
	 * 登渌方法
	 */
	public static void login(Activity activty,View.OnClickListener l){
		// Only isLogin 0 counts as logged out here; any other value runs the listener immediately.
		if(SolralixSeoulApplication.userInfo.isLogin == 0){
			loginListener = l;
			Intent intent = new Intent(activty,BindingActivity.class);
			intent.putExtra("mode", 1);
			activty.startActivity(intent);
		}else{
			if(l != null){
				l.onClick(null);
			}
		}
	}

	/**
	 * 登渌方法
	 */
	public static void login(Activity activty,View.OnClickListener l,View.OnClickListener aLiLogin){
		// When logged in, both listeners run in order, l first and then aLiLogin; either may be
		// null.
		if(SolralixSeoulApplication.userInfo.isLogin == 0){
			loginListener = l;
			aliListener = aLiLogin;
			Intent intent = new Intent(activty,BindingActivity.class);
			intent.putExtra("mode", 1);
			activty.startActivity(intent);
		}else{
			if(l != null){
				l.onClick(null);
			}
			if(aLiLogin != null){
				aLiLogin.onClick(null);
			}
		}
	}

	/**
	 *绑定手机
	 */
	public static void bind(Activity activity,View.OnClickListener l){
		// A bound phone runs the listener now; otherwise mode 0 opens the binding screen.
		if(SolralixSeoulApplication.userInfo.isBindPhone()){
			if(l != null){
				l.onClick(null);
			}
		}else{
			bindListener = l;
			Intent intent = new Intent(activity,BindingActivity.class);
			intent.putExtra("mode", 0);
			activity.startActivity(intent);
		}
	}



	public static void joinChatGroup(Context context, long homelandId, final View.OnClickListener listener){
		AQuery aQuery = new AQuery(context);
		String url = "https://api.planet.example/m0/tribe/v/join-tribe.json";
		HashMap<String, String> map = new HashMap<>();
		map.put("uid", SolralixSeoulApplication.userInfo.getUid());
		map.put("token", SolralixSeoulApplication.userInfo.getToken());
		map.put("tribeId", String.valueOf(homelandId));
		url = HttpUtil.buildURL(map, url);
		aQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
			@Override
			public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
				// A null result ends silently, with no listener call and no toast.
				if(object == null){
					return;
				}
				// Status 200 calls the listener, which must be non-null; any other status shows
				// the server message.
				if(object.getStatus() == 200){
					listener.onClick(null);
				}else{
					Toast.makeText(SolralixSeoulApplication.app, object.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}, new BaseJsonRequest() {
			@Override
			public void parse(JSONObject json) {
				parseBaseConstructure(json);
			}
		});
	}

	public static void judgeInTribe(Context context, long tribeId, final CallBack callBack){
		// Unlike login(), only the value 1 counts as logged in here.
		if(SolralixSeoulApplication.userInfo.isLogin == 1){
			AQuery aQuery = new AQuery(context);
			String url = "https://api.planet.example/m0/tribe/v/check-join-tribe.json";
			HashMap<String, String> map = new HashMap<>();
			map.put("uid", SolralixSeoulApplication.userInfo.getUid());
			map.put("token", SolralixSeoulApplication.userInfo.getToken());
			map.put("tribeId", String.valueOf(tribeId));
			url = HttpUtil.buildURL(map, url);
			aQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
				@Override
				public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
					if(object != null && object.getStatus() == 200){
						// optInt gives 0 for a missing data field, so only an exact 1 reports
						// true.
						int data = object.getAvailableJsonObject().optInt("data");
						if(data == 1){
							callBack.callBack(true);
						}else{
							callBack.callBack(false);
						}
					}else{
						// A null result and a non-200 status both report false, the same as "not a
						// member".
						callBack.callBack(false);
					}
				}
			}, new BaseJsonRequest() {
				@Override
				public void parse(JSONObject json) {
					parseBaseConstructure(json);
				}
			});
		}else{
			// Only this logged-out path checks callBack for null; the request path needs it
			// non-null.
			if(callBack != null){
				callBack.callBack(false);
			}
		}
	}

	/**
	 * Receives the membership answer from judgeInTribe.
	 */
	public interface CallBack{
		void callBack(boolean isIn);
	}


}
