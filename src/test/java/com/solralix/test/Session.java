package com.solralix.test;

import com.androidquery.AQuery;
import com.solralix.local.UserInfoSharePrefrence;
import com.solralix.seoul.SolralixSeoulApplication;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

/** Signs a user in the way the app does for a returning user: saved uid and token, then its own user-info call. */
public class Session {

	/** Adds the profile (UserInfo's keys, e.g. "nick") to the server as a user and signs the app in as it. */
	public static JSONObject signIn(AppServer server, JSONObject profile) throws Exception {
		JSONObject user = server.store.addUser(profile);
		signInAs(user);
		return user;
	}

	/** Signs the app in as a user the server already has. */
	public static void signInAs(JSONObject user) throws Exception {
		// Stored before initUserInfo, so the app's own user-info call runs as it does for a
		// returning user.
		UserInfoSharePrefrence.getInstance(RuntimeEnvironment.getApplication())
				.saveUserInfo(user.getString("id"), user.getString("token"));
		SolralixSeoulApplication.initUserInfo(new AQuery(RuntimeEnvironment.getApplication()));
		// The sign-in finishes asynchronously. The wait idles the main looper until userInfo holds
		// this user's uid and token, and fails after 10 s.
		if (!Wait.until(10000, () -> user.getString("id").equals(SolralixSeoulApplication.userInfo.getUid())
				&& user.getString("token").equals(SolralixSeoulApplication.userInfo.getToken()))) {
			throw new AssertionError("the app did not sign in as " + user);
		}
	}
}
