/*
 * Checks a red packet of two shares out of 500 (shown as 5.00 yuan) posted in a planet's tribe
 * chat. The server's redpackets table is seeded directly, and the owner's kit posts a custom
 * message of type 5 that names the packet. Three users in turn sign in and open the chat: the
 * first two take a share through the open dialog, and the last finds none left. Shares are read
 * back from the redpacketGains table, and the web pages at the intents' URLs are fetched to check
 * what they show. The planet and activity fields are shared with the helpers, so planet must be
 * set before openChat, and openChat must run before tap or take.
 */
package com.solralix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.solralix.X1038.R;
import com.solralix.fragment.SeoulWebFragment;
import com.solralix.seoul.StubActivity;
import com.solralix.seoul.WXChatTribeActivity;
import com.solralix.test.AppServerRule;
import com.solralix.test.Wait;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.WXChatUtil;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

	@Rule
	public AppServerRule rule = new AppServerRule();

	private JSONObject planet;

	/** Two shares of 5 yuan in a planet's chat: two members take them, the rest find it empty. */
	@Test
	public void membersTakeSharesUntilNoneIsLeft() throws Exception {
		YWIMKit owner = Chat.device(rule.server, "84001", "星主");
		planet = Chat.planet(rule.server, "84001", "红包群", 10);
		// amount is in hundredths: 500 is shown as 5.00, and a share is shown as amount/100 and
		// amount%100.
		rule.server.store.table("redpackets").add(new JSONObject().put("id", "84900").put("uid", "84001")
				.put("amount", 500).put("count", 2));

		Chat.signIn(rule.server, "84002", "小明");
		View page = openChat();
		YWMessageBody body = new YWMessageBody();
		// The packet is found through header.summary.redPacketModel, whose id 84900 matches the
		// seeded row.
		body.setContent(new JSONObject().put("header", new JSONObject().put("summary", new JSONObject().put("type", 5)
				.put("redPacketModel", new JSONObject().put("id", 84900).put("status", 10)
						.put("userModel", new JSONObject().put("id", "84001").put("nick", "星主"))))).toString());
		body.setSummary("[红包]");
		owner.getConversationService().getConversationCreater().createTribeConversation(planet.getLong("bevyId"))
				.getMessageSender().sendMessage(YWMessageChannel.createCustomMessage(body), 120, null);

		Intent firstTake = take(page);
		// type=1 in the URL marks the page reached through the open dialog, unlike the later
		// direct taps.
		assertTrue(url(firstTake).contains("redPacketId=84900") && url(firstTake).contains("type=1"));
		int mine = share("84002");
		// The first share is at least 1 and below 500, so the second share has a positive amount
		// left.
		assertTrue(mine >= 1 && mine < 500);
		assertTrue("the page tells the share", page(url(firstTake)).contains(
				String.format("你领到了 %d.%02d 元", mine / 100, mine % 100)));
		StubActivity web = Robolectric.buildActivity(StubActivity.class, firstTake).setup().get();
		assertTrue(web.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SeoulWebFragment);

		tap(page);
		Intent again = Chat.started(activity);
		// The same user tapping again goes straight to the page, without the dialog or type=1.
		assertFalse("taken already: straight to the page", url(again).contains("type=1"));

		// Signing in as a new user and reopening joins the chat under that account.
		Chat.signIn(rule.server, "84003", "小红");
		take(openChat());
		// The second share must be exactly what remains; with 137 taken first, that is 363.
		assertEquals("the last share takes the rest", 500 - mine, share("84003"));

		Chat.signIn(rule.server, "84004", "小刚");
		View late = openChat();
		tap(late);
		Intent empty = Chat.started(activity);
		assertFalse("none left: straight to the page", url(empty).contains("type=1"));
		// The page reports both shares taken and the full 5.00 paid out.
		assertTrue(page(url(empty)).contains("已领取 2/2 个，共 5.00/5.00 元"));
		// Exactly two gain rows means the late user received nothing.
		assertEquals(2, rule.server.store.table("redpacketGains").size());
	}

	/**
	 * Holds the chat screen from the latest openChat; take and the test read the started intents
	 * from it.
	 */
	private FragmentActivity activity;

	/** Joins the planet's chat the way the app does and opens it. */
	private View openChat() throws Exception {
		FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		long tribeId = planet.getLong("bevyId");
		LoginHelper.joinChatGroup(from, tribeId, v -> WXChatUtil.openChatGroup(tribeId, from, planet.optInt("id")));
		activity = Robolectric.buildActivity(WXChatTribeActivity.class, Chat.started(from)).setup().get();
		return activity.getWindow().getDecorView();
	}

	/** Taps the red packet, opens it in the dialog, and answers the page that follows. */
	private Intent take(View page) throws Exception {
		tap(page);
		// The dialog appears only after the tap is processed, so wait until it is showing before
		// clicking open.
		Wait.until(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.getWindow().getDecorView().findViewById(R.id.red_bag_layout_open).performClick();
		return Chat.started(activity);
	}

	private static void tap(View page) throws Exception {
		// The packet row appears only once the message is delivered, so wait for its text first.
		Wait.until(2000, () -> Chat.text(page, "点击领取红包") != null);
		Chat.clickItem(page, "点击领取红包");
	}

	/**
	 * Returns the first gain recorded for uid, or 0 if that user took none.
	 */
	private int share(String uid) {
		List<JSONObject> gains = rule.server.store.table("redpacketGains");
		for (JSONObject gain : gains) {
			if (uid.equals(gain.optString("uid"))) {
				return gain.optInt("amount");
			}
		}
		return 0;
	}

	private static String url(Intent web) {
		return web.getBundleExtra("bundle").getString(SeoulWebFragment.WEB_URL);
	}

	/**
	 * Collects the whole body before decoding it as UTF-8, so a multi-byte character split across
	 * two 4096-byte reads still decodes.
	 */
	private static String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
