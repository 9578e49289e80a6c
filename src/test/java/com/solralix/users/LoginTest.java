/*
 * Drives the app's sign-in and sign-out screens under Robolectric against the test app server held
 * by AppServerRule, whose store each test reads to check the result. Most tests start from the Me
 * tab hosted in a StubActivity and tap a row to reach BindingActivity. They act on its views, then
 * compare the server's user record with the uid and token in UserInfoSharePrefrence and with the
 * static SolralixSeoulApplication.userInfo. Youku sign-in is driven by calling the WebView's
 * chrome and view clients directly, with a fixed authorize address and a fixed redirect.
 */
package com.solralix.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.solralix.X1038.R;
import com.solralix.fragment.MineInfoFragment;
import com.solralix.fragment.YouKuLoginFragment;
import com.solralix.local.Constants;
import com.solralix.local.UserInfoSharePrefrence;
import com.solralix.seoul.BindingActivity;
import com.solralix.seoul.PurseActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.StubActivity;
import com.solralix.test.AppServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsPromptResult;

import java.util.List;

/** Sign-in by phone and code, through QQ / Weibo / WeChat, and sign-out, from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public AppServerRule rule = new AppServerRule();

	@Before
	public void setUp() throws Exception {
		Users.settle();
	}

	@After
	public void tearDown() throws Exception {
		Users.drain();
	}

	/**
	 * Looked up afresh on each call from the Robolectric application; tests compare its uid and
	 * token with the server's user record.
	 */
	private static UserInfoSharePrefrence prefs() {
		return UserInfoSharePrefrence.getInstance(RuntimeEnvironment.getApplication());
	}

	/** The login screen a logged-out tap on the Me tab's wallet row opens. */
	private BindingActivity loginFromWalletRow(StubActivity me) {
		// Tapping the wallet row while signed out must start BindingActivity rather than the
		// wallet; the phone test later checks that the row's own target still opens once signed
		// in.
		me.findViewById(R.id.my_package).performClick();
		Intent intent = Users.next(me, BindingActivity.class);
		// The default of -1 makes a missing mode extra fail instead of passing as 0; mode 1 is the
		// value this entry point must send.
		assertEquals(1, intent.getIntExtra("mode", -1));
		return Users.start(BindingActivity.class, intent);
	}

	private String sendCode(BindingActivity binding, String phone) throws Exception {
		((EditText) binding.findViewById(R.id.binding_phone)).setText(phone);
		binding.findViewById(R.id.binding_get_code).performClick();
		Users.toast("验证码已发送");
		// The code is read from the server's smscodes table, which must hold exactly one row, for
		// this phone, so it can be typed in without a real SMS.
		List<JSONObject> codes = rule.server.store.table("smscodes");
		assertEquals(1, codes.size());
		assertEquals(phone, codes.get(0).getString("mobile"));
		return codes.get(0).getString("code");
	}

	@Test
	public void phoneLoginKeepsTheTokenAndRunsTheRowsListener() throws Exception {
		StubActivity me = Users.stub(MineInfoFragment.class, new Bundle());
		assertEquals("登录", ((TextView) me.findViewById(R.id.mine_login)).getText().toString());
		BindingActivity binding = loginFromWalletRow(me);

		String code = sendCode(binding, "13912345678");
		((EditText) binding.findViewById(R.id.binding_code)).setText(code);
		binding.findViewById(R.id.binding_submit).performClick();
		// The store and prefs are only checked once the submit has closed the login screen.
		Users.until(binding::isFinishing);

		JSONObject user = null;
		// Scans every stored user for the phone number; a null user afterwards means the sign-in
		// created or matched none.
		for (JSONObject candidate : rule.server.store.users()) {
			if ("13912345678".equals(candidate.optString("mobile"))) {
				user = candidate;
			}
		}
		assertNotNull(user);
		assertEquals(user.getString("id"), prefs().getUserUid());
		assertEquals(user.getString("token"), prefs().getUserToken());
		// isLogin is an int flag, 1 when signed in and 0 when signed out, as the other tests also
		// assert.
		assertEquals(1, SolralixSeoulApplication.userInfo.isLogin);
		assertTrue(SolralixSeoulApplication.userInfo.isBindPhone());
		// the row's own listener ran once signed in
		Users.next(me, PurseActivity.class);
	}

	@Test
	public void wrongOrUsedCodeIsRefused() throws Exception {
		BindingActivity binding = loginFromWalletRow(Users.stub(MineInfoFragment.class, new Bundle()));
		((EditText) binding.findViewById(R.id.binding_phone)).setText("12345");
		binding.findViewById(R.id.binding_get_code).performClick();
		// A 5-digit number is rejected before any code is sent, which is why sendCode can still
		// expect exactly one smscodes row afterwards.
		Users.toast("请输入正确的手机号");

		String code = sendCode(binding, "13912345678");
		EditText codeEdit = binding.findViewById(R.id.binding_code);
		// Picks a code that always differs from the real one: if the server sent 000000 the test
		// types 111111, otherwise 000000.
		codeEdit.setText(code.equals("000000") ? "111111" : "000000");
		binding.findViewById(R.id.binding_submit).performClick();
		Users.toast("验证码错误");
		// The refused attempt must leave the user signed out.
		assertEquals(0, SolralixSeoulApplication.userInfo.isLogin);

		// The real code still works after a wrong try, so a failed check does not use it up.
		codeEdit.setText(code);
		binding.findViewById(R.id.binding_submit).performClick();
		Users.until(binding::isFinishing);
		assertEquals(1, SolralixSeoulApplication.userInfo.isLogin);
		// the code was used up by the sign-in it let through
		assertTrue(rule.server.store.table("smscodes").isEmpty());
	}

	@Test
	public void qqWeiboAndWeChatSignInThroughTheSocialService() throws Exception {
		String[] ids = new String[3];
		int[] buttons = {R.id.binding_qq, R.id.binding_sina, R.id.binding_weixin};
		for (int i = 0; i < buttons.length; i++) {
			// userInfo is static application state, so it is reset before each round; otherwise a
			// round could pass on the previous round's sign-in.
			SolralixSeoulApplication.userInfo = new com.solralix.entity.UserInfo();
			BindingActivity binding = loginFromWalletRow(Users.stub(MineInfoFragment.class, new Bundle()));
			binding.findViewById(buttons[i]).performClick();
			Users.until(binding::isFinishing);
			// Each provider's uid is taken from prefs and must match both the in-memory user and
			// the token stored for that uid on the server.
			ids[i] = prefs().getUserUid();
			assertEquals(ids[i], SolralixSeoulApplication.userInfo.getUid());
			assertEquals(rule.server.store.user(ids[i]).getString("token"), prefs().getUserToken());
		}
		// All three uids must differ pairwise, so each provider gets its own account.
		assertFalse(ids[0].equals(ids[1]) || ids[1].equals(ids[2]) || ids[0].equals(ids[2]));
		// The user made for the QQ account gets a nick starting with QQ_.
		assertTrue(rule.server.store.user(ids[0]).getString("nick").startsWith("QQ_"));

		// the same QQ account signs in as the same user again
		SolralixSeoulApplication.userInfo = new com.solralix.entity.UserInfo();
		BindingActivity again = loginFromWalletRow(Users.stub(MineInfoFragment.class, new Bundle()));
		again.findViewById(R.id.binding_qq).performClick();
		Users.until(again::isFinishing);
		assertEquals(ids[0], prefs().getUserUid());
	}

	@Test
	public void logoutClearsTheToken() throws Exception {
		// Loads the fixture users and signs in 20001 before the Me tab is built, so the tab opens
		// in the signed-in state.
		Users.people(rule.server);
		Users.signIn(rule.server, "20001");
		StubActivity me = Users.stub(MineInfoFragment.class, new Bundle());
		TextView login = me.findViewById(R.id.mine_login);
		assertEquals("退出登录", login.getText().toString());
		assertEquals("20001", prefs().getUserUid());

		login.performClick();
		// Tapping the signed-in label asks for confirmation first; only the positive button signs
		// out.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Users.until(() -> "登录".equals(login.getText().toString()));
		// After sign-out the uid and token read back as empty strings, the flag drops to 0 and the
		// nick row shows its unset text.
		assertEquals("", prefs().getUserUid());
		assertEquals("", prefs().getUserToken());
		assertEquals(0, SolralixSeoulApplication.userInfo.isLogin);
		assertEquals("未设置", ((TextView) me.findViewById(R.id.nick)).getText().toString());
		// Signing out must not open any screen, such as the login page.
		assertNull(shadowOf(me).getNextStartedActivity());
	}

	/**
	 * Authorize address the Youku page is opened with, built from the app's Youku constants with
	 * client_id app and the login redirect; the recreate check compares the loaded URL to it
	 * exactly.
	 */
	private static final String YOUKU_AUTHORIZE = Constants.YOUKU_AUTH
			+ "client_id=app&response_type=code&redirect_uri=" + Constants.YOUKU_REDIRECT_LOGIN;

	/** Youku's page sends the browser back to the app server with its code. */
	private static final String YOUKU_ANSWER = "https://api.demohost.example/m0/user/youku-login.json?code=yk2017&state=1";

	/**
	 * Builds a StubActivity hosting YouKuLoginFragment with the authorize address under its
	 * GOTOURL key, and returns the controller so a test can recreate or destroy the page.
	 */
	private static ActivityController<StubActivity> youku() {
		Bundle bundle = new Bundle();
		bundle.putString(YouKuLoginFragment.GOTOURL, YOUKU_AUTHORIZE);
		return Users.stubController(YouKuLoginFragment.class, bundle);
	}

	@Test
	public void youkuRedirectSignsIn() throws Exception {
		// opened without an address, the page stays blank
		assertNull(shadowOf((WebView) Users.stub(YouKuLoginFragment.class, new Bundle()).findViewById(R.id.web)).getLastLoadedUrl());
		ActivityController<StubActivity> controller = youku();
		// made again, as a turn of the device does, it loads the same sign-in page
		controller.recreate();
		StubActivity page = controller.get();
		WebView web = page.findViewById(R.id.web);
		assertEquals(YOUKU_AUTHORIZE, shadowOf(web).getLastLoadedUrl());

		// an alert of the page is answered when it is cancelled
		JsResult answer = ShadowJsPromptResult.newInstance();
		// The chrome client is called directly with a cancellable result; the fragment must show
		// the alert as a dialog whose negative button cancels that result.
		shadowOf(web).getWebChromeClient().onJsAlert(web, YOUKU_AUTHORIZE, "请先登录优酷", answer);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Users.until(() -> !alert.isShowing());
		assertTrue("the cancelled alert was not answered", shadowOf(answer).wasCancelled());

		// Returning true means the WebView does not load the redirect itself; the fragment takes
		// the code from the URL and signs in with it, as the stored youkuCode yk2017 shows.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, YOUKU_ANSWER));
		Users.until(page::isFinishing);
		Users.toast("登录成功");
		JSONObject user = rule.server.store.user(prefs().getUserUid());
		assertEquals("yk2017", user.getString("youkuCode"));
		assertEquals(user.getString("token"), prefs().getUserToken());
		assertEquals(1, SolralixSeoulApplication.userInfo.isLogin);
	}

	@Test
	public void youkuAnswerAfterThePageIsClosedIsDropped() throws Exception {
		ActivityController<StubActivity> controller = youku();
		WebView web = controller.get().findViewById(R.id.web);
		// The redirect is intercepted, then the page is closed and destroyed before its request
		// can complete.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, YOUKU_ANSWER));
		controller.get().findViewById(R.id.title_back).performClick();
		controller.pause().stop().destroy();

		// Waits until no AjaxCallback request is pending, so a late reply has had its chance to
		// sign in.
		Users.until(() -> AjaxCallback.pendingCount() == 0);
		// The dropped reply must leave the user signed out with no uid saved.
		assertEquals(0, SolralixSeoulApplication.userInfo.isLogin);
		assertEquals("", prefs().getUserUid());
	}
}
