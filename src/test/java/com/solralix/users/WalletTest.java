/*
 * Tests the wallet: the balance PurseActivity shows, the detail and withdraw web pages, the
 * withdraw minimum, and recharging through Alipay and WeChat against the test server. wallet signs
 * in and opens PurseActivity from the Me tab. page opens a web row and fetches the URL that its
 * WebView loaded. recharge opens RechangeActivity, picks a method and enters an amount. The paid
 * answers of PayTask and WXAPIFactory and the static Alipay key in InitRequest are reset in
 * tearDown, so no test's setting reaches the next.
 */
package com.solralix.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.solralix.X1038.R;
import com.solralix.fragment.MineInfoFragment;
import com.solralix.fragment.SeoulWebFragment;
import com.solralix.request.InitRequest;
import com.solralix.seoul.PurseActivity;
import com.solralix.seoul.RechangeActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.StubActivity;
import com.solralix.seoul.wxapi.WXPayEntryActivity;
import com.solralix.test.AppServerRule;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.List;

/** The wallet (PurseActivity): balance, the detail and withdraw pages, and recharging. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	@Rule
	public AppServerRule rule = new AppServerRule();

	@Before
	public void setUp() throws Exception {
		Users.settle();
		Users.people(rule.server);
	}

	@After
	public void tearDown() throws Exception {
		Users.drain();
		PayTask.answerPaidForTest(false);
		WXAPIFactory.answerPaidForTest(false);
		InitRequest.Ali_RSA_PRIVATE = "";
	}

	/** Signs in and opens the wallet from the Me tab. */
	private PurseActivity wallet(String uid) throws Exception {
		Users.signIn(rule.server, uid);
		StubActivity me = Users.stub(MineInfoFragment.class, new Bundle());
		me.findViewById(R.id.my_package).performClick();
		return Users.start(PurseActivity.class, Users.next(me, PurseActivity.class));
	}

	private static String fetch(String url) throws Exception {
		// Fetches the page over HTTP straight from the URL, so the test can check the text the
		// server rendered for it.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The wallet web page a wallet row opens, as its WebView loads it. */
	private String page(PurseActivity wallet, int row, int webType) throws Exception {
		wallet.findViewById(row).performClick();
		android.content.Intent intent = Users.next(wallet, StubActivity.class);
		assertEquals(SeoulWebFragment.class, Users.page(intent));
		assertEquals(webType, intent.getBundleExtra("bundle").getInt(SeoulWebFragment.WEB_TYPE));
		StubActivity web = Users.start(StubActivity.class, intent);
		// The shadow records the URL the WebView loaded; it must carry the signed-in user's uid
		// and token.
		String url = shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
		assertTrue(url, url.contains("uid=20001") && url.contains("token=" + rule.server.store.user("20001").getString("token")));
		return fetch(url);
	}

	private RechangeActivity recharge(PurseActivity wallet, int method, String amount) {
		wallet.findViewById(R.id.rechage).performClick();
		RechangeActivity recharge = Users.start(RechangeActivity.class, Users.next(wallet, RechangeActivity.class));
		recharge.findViewById(method).performClick();
		((EditText) recharge.findViewById(R.id.current_counnt)).setText(amount);
		recharge.findViewById(R.id.rechage).performClick();
		return recharge;
	}

	@Test
	public void balanceDetailAndWithdrawPages() throws Exception {
		PurseActivity wallet = wallet("20001");
		TextView account = wallet.findViewById(R.id.account);
		// The balance loads asynchronously, so the test waits for the formatted amount.
		Users.until(() -> "￥25.50".equals(account.getText().toString()));

		assertTrue(page(wallet, R.id.title_other, SeoulWebFragment.WEB_TYPE_ACCOUNT_DETIAL).contains("余额 ￥25.50"));
		assertTrue(page(wallet, R.id.cash, SeoulWebFragment.WEB_TYPE_ACCOUNT_CASH).contains("可提现余额 ￥25.50"));
	}

	@Test
	public void withdrawNeedsTenYuan() throws Exception {
		// The stored balance is in cents, so 999 shows as ￥9.99, which is below the ten-yuan
		// withdraw minimum.
		rule.server.store.user("20001").put("balance", 999);
		PurseActivity wallet = wallet("20001");
		Users.until(() -> "￥9.99".equals(((TextView) wallet.findViewById(R.id.account)).getText().toString()));
		wallet.findViewById(R.id.cash).performClick();
		Users.toast("满10元才能体现");
		// A refused withdraw must not start any activity.
		assertNull(shadowOf(wallet).getNextStartedActivity());
	}

	@Test
	public void alipayRechargeIsUnpaidUnlessTheTestSaysPaid() throws Exception {
		PurseActivity wallet = wallet("20001");
		// An empty amount comes first, so the prompt toast can be checked.
		RechangeActivity recharge = recharge(wallet, R.id.zfb_pay, "");
		Users.toast("输入充值的金额");

		// without the merchant key the app cannot sign an order
		((EditText) recharge.findViewById(R.id.current_counnt)).setText("12.5");
		recharge.findViewById(R.id.rechage).performClick();
		Users.toast("无法进行支付");
		List<JSONObject> orders = rule.server.store.table("rechargeOrders");
		// The amount 12.5 is stored as 1250 cents. The order has style 1 and stays unpaid because
		// no order could be signed.
		assertEquals(1250, orders.get(0).getInt("money"));
		assertEquals(1, orders.get(0).getInt("style"));
		assertEquals("unpaid", orders.get(0).getString("status"));

		KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
		keys.initialize(1024);
		// Generates a fresh RSA key and puts its PKCS#8 encoding into the server config as
		// single-line Base64. initApp then runs again so that InitRequest picks the key up.
		rule.server.config.put("aliRsaPrivate", Base64.encodeToString(keys.generateKeyPair().getPrivate().getEncoded(), Base64.NO_WRAP));
		SolralixSeoulApplication.initApp();
		Users.until(() -> InitRequest.Ali_RSA_PRIVATE.length() > 0);

		recharge.findViewById(R.id.rechage).performClick();
		// With a key the order can be signed, but PayTask answers unpaid until told otherwise, so
		// the screen stays open.
		Users.toast("支付宝支付失败");
		assertTrue(!recharge.isFinishing());

		PayTask.answerPaidForTest(true);
		// After PayTask is set to answer paid, the same button succeeds and the screen finishes.
		recharge.findViewById(R.id.rechage).performClick();
		Users.toast("充值成功");
		assertTrue(recharge.isFinishing());
	}

	@Test
	public void weChatRechargeIsUnpaidAndNeedsTheMerchant() throws Exception {
		PurseActivity wallet = wallet("20001");
		RechangeActivity recharge = recharge(wallet, R.id.weixin_pay, "3");
		Users.toast("预支付失败:微信支付未开通");

		// With app id, partner id and key configured, the server creates the order, and the
		// recharge screen then starts WXPayEntryActivity.
		rule.server.config.put("wxAppId", "wx0001").put("wxPartnerId", "1900000001").put("wxKey", "k");
		recharge.findViewById(R.id.rechage).performClick();
		Users.until(() -> rule.server.store.table("rechargeOrders").size() == 1);
		// Building the entry activity delivers the WeChat answer, unpaid by default, and the
		// activity finishes; the order holds 300 cents for the amount 3.
		WXPayEntryActivity answer = Users.start(WXPayEntryActivity.class, waitForStart(recharge));
		assertTrue(answer.isFinishing());
		Users.toast("支付失败");
		assertEquals(300, rule.server.store.table("rechargeOrders").get(0).getInt("money"));
	}

	private static android.content.Intent waitForStart(RechangeActivity recharge) throws Exception {
		android.content.Intent[] started = new android.content.Intent[1];
		// The assignment inside the condition keeps the started intent, and the array lets the
		// lambda write it.
		Users.until(() -> (started[0] = shadowOf(recharge).getNextStartedActivity()) != null);
		assertEquals(WXPayEntryActivity.class.getName(), started[0].getComponent().getClassName());
		return started[0];
	}
}
