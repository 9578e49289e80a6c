/*
 * Exercises the app's network layer against the AppServer from the rule. One test checks that
 * init-app copies server config values into InitRequest's static fields. The other checks that a
 * stopped server makes an AQuery call fail with NETWORK_ERROR while the parsed object still
 * arrives with status 0.
 */
package com.solralix.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.local.Constants;
import com.solralix.request.BaseJsonRequest;
import com.solralix.request.InitRequest;
import com.solralix.seoul.SolralixSeoulApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	@Rule
	public AppServerRule serverRule = new AppServerRule();

	@Test
	public void initAppFillsInitRequest() throws Exception {
		// let the calls started by the application's own onCreate finish first
		assertTrue(Wait.until(30000, () -> AjaxCallback.pendingCount() == 0));
		// Config values chosen so each assertion below can only pass on this request's answer.
		serverRule.server.config.put("verify", 1);
		serverRule.server.config.put("loginPre", "t_");
		serverRule.server.config.put("baseAudioUrl", "http://upload.media-host.example/a/");
		serverRule.server.config.put("planets",
				new JSONArray().put(new JSONObject().put("planetType", 3).put("name", "声音")));
		// Clears the fields so values left by the application's own start cannot satisfy the wait
		// or the assertions.
		InitRequest.verify = 0;
		InitRequest.planetInfos = null;

		// Sends init-app asynchronously; verify turning 1 marks its answer as handled.
		SolralixSeoulApplication.initApp();

		assertTrue(Wait.until(10000, () -> InitRequest.verify == 1));
		assertEquals("t_", InitRequest.LOGIN_PRE);
		assertEquals("http://upload.media-host.example/a/", InitRequest.BASE_AUDIO_URL);
		assertEquals(1, InitRequest.planetInfos.size());
		assertEquals(3, InitRequest.planetInfos.get(0).getPlanetType());
	}

	@Test
	public void serverDownGivesFailedStatus() throws Exception {
		// Stopped before the call, while the proxy properties still point at its closed port, so
		// the connection fails.
		serverRule.server.stop();
		// Holds the parsed object and the status written by the callback; an array because the
		// anonymous class can only capture effectively final locals.
		final Object[] result = new Object[2];
		new AQuery(RuntimeEnvironment.getApplication()).ajax(Constants.INIT_APP, BaseJsonRequest.class,
				new AjaxCallback<BaseJsonRequest>() {
					@Override
					public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
						result[0] = object;
						result[1] = status;
					}
				}, new BaseJsonRequest() {
					@Override
					public void parse(JSONObject json) {
						parseBaseConstructure(json);
					}
				});

		// The callback runs asynchronously, so the test waits up to 10 s for the status.
		assertTrue(Wait.until(10000, () -> result[1] != null));
		assertEquals(AjaxStatus.NETWORK_ERROR, ((AjaxStatus) result[1]).getCode());
		assertNotNull(result[0]);
		assertEquals(0, ((BaseJsonRequest) result[0]).getStatus());
	}
}
