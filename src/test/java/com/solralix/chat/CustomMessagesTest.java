/*
 * Drives the app's chat screen with custom IM messages against the test app server that the rule
 * provides. In each test one user is signed in on the device under test and a second IM kit acts
 * for the other party. The first test posts three custom bodies whose JSON "type" selects a card
 * (0), a planet (2) or a user (4), then checks which screen each row opens. The second test drives
 * the reply bar's planet search, and the third starts from a profile page. openChatWith fills the
 * shared activity field, and the click checks read Chat.started(activity), so openChatWith has to
 * run first.
 */
package com.solralix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.solralix.X1038.R;
import com.solralix.entity.CardInfo;
import com.solralix.fragment.MineFragment;
import com.solralix.seoul.CardActivity;
import com.solralix.seoul.SimpleCardActivity;
import com.solralix.seoul.StubActivity;
import com.solralix.test.AppServerRule;
import com.solralix.test.Wait;
import com.solralix.utils.WXChatUtil;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import appserver.Data;

@RunWith(RobolectricTestRunner.class)
public class CustomMessagesTest {

	@Rule
	public AppServerRule rule = new AppServerRule();

	/** A shared card, a planet and a user sent to the app's user each open their own screen. */
	@Test
	public void cardPlanetAndUserMessagesOpenTheirScreens() throws Exception {
		// friend is the sending side, while signIn makes 83002 the app's own user; every message
		// below goes from 83001 to 83002.
		YWIMKit friend = Chat.device(rule.server, "83001", "小红");
		Chat.signIn(rule.server, "83002", "小明");
		Data data = new Data(rule.server);
		JSONObject planet = Chat.planet(rule.server, "83001", "山野", 1);
		// The card's content "山顶日出" is the row text that is clicked later, so the two must match.
		JSONObject card = data.addCard(new JSONObject().put("content", "山顶日出").put("type", 1),
				rule.server.store.user("83001"), planet);
		// The conversation is keyed by 83002's IM account, so whatever is sent on it lands in the
		// chat that openChatWith opens on this device.
		YWConversation toMe = friend.getConversationService().getConversationCreater()
				.createConversationIfNotExist(Chat.im(rule.server, "83002"));
		// Type 0 carries both the card and its planet as 83002 sees them; the card screen later
		// shows the planet name "山野", which only this homeland part supplies.
		send(toMe, new JSONObject().put("type", 0).put("house", data.cardFor(card, "83002"))
				.put("homeland", data.homelandFor(planet, "83002")), "分享了一张卡片");
		send(toMe, new JSONObject().put("type", 2).put("homeland", data.homelandFor(planet, "83002")), "分享了一个地盘");
		// Type 4 carries 83001's public user model, and that id is what the profile bundle must
		// hold at the end.
		send(toMe, new JSONObject().put("type", 4).put("userModel", Data.publicUser(rule.server.store.user("83001"))),
				"推荐了一个用户");

		View page = openChatWith("83001");
		// The user message is sent last, so waiting for its summary means the rows are loaded
		// before any click.
		Wait.until(3000, () -> Chat.text(page, "推荐了一个用户") != null);

		Chat.clickItem(page, "山顶日出");
		Intent cardScreen = Chat.started(activity);
		assertEquals(SimpleCardActivity.class.getName(), cardScreen.getComponent().getClassName());
		assertEquals("山顶日出", ((CardInfo) cardScreen.getSerializableExtra("card")).getContent());
		// Building the card screen from the captured intent alone proves the "card" extra is
		// enough for it to render the planet name.
		SimpleCardActivity simple = Robolectric.buildActivity(SimpleCardActivity.class, cardScreen).setup().get();
		assertNotNull(Chat.text(simple.getWindow().getDecorView(), "山野"));

		Chat.clickItem(page, "分享了一个地盘");
		Intent planetScreen = Chat.started(activity);
		assertEquals(CardActivity.class.getName(), planetScreen.getComponent().getClassName());

		Chat.clickItem(page, "推荐了一个用户");
		Intent userScreen = Chat.started(activity);
		assertEquals(StubActivity.class.getName(), userScreen.getComponent().getClassName());
		// The user row must produce the same StubActivity intent that
		// privateMessageFromProfileOpensChatWithThatUser builds by hand: MineFragment with
		// REQUEST_TYPE_HER and the sender's id.
		assertEquals(MineFragment.class, userScreen.getSerializableExtra("fragment"));
		Bundle args = userScreen.getBundleExtra("bundle");
		assertEquals(MineFragment.REQUEST_TYPE_HER, args.getInt(MineFragment.REQUEST_TYPE));
		assertEquals("83001", args.getString(MineFragment.USER_ID));
	}

	/** The reply bar's "地盘" finds a planet by name and sends it; the friend gets it as a planet message. */
	@Test
	public void replyBarSharesASearchedPlanet() throws Exception {
		YWIMKit friend = Chat.device(rule.server, "83011", "小红");
		Chat.signIn(rule.server, "83012", "小明");
		// Two planets exist but only one name contains "露营", so the search must return exactly one
		// row.
		Chat.planet(rule.server, "83011", "海边露营", 1);
		Chat.planet(rule.server, "83011", "城市骑行", 1);

		View page = openChatWith("83011");
		Chat.click(page, "地盘");
		// The latest dialog is the search dialog opened by tapping "地盘".
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) dialog.findViewById(R.id.input_txt)).setText("露营");
		ListView results = (ListView) dialog.findViewById(R.id.list_datas);
		// The adapter may be set and filled only after the server answers, so the wait covers both
		// its presence and the count.
		Wait.until(5000, () -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
		assertEquals(1, results.getAdapter().getCount());
		// Rows exist as child views only after layout, and performItemClick needs getChildAt(0),
		// so wait for the child too.
		Wait.until(1000, () -> results.getChildCount() == 1);
		results.performItemClick(results.getChildAt(0), 0, 0);

		YWConversation theirs = friend.getConversationService().getConversationCreater()
				.createConversationIfNotExist(Chat.im(rule.server, "83012"));
		// An unread count of 1 on the friend's side shows the shared planet arrived as one
		// message.
		Wait.until(2000, () -> theirs.getUnreadCount() == 1);
		YWMessage shared = theirs.getLastestMessage();
		assertEquals("分享了一个地盘", shared.getMessageBody().getSummary());
		// The body is JSON whose homeland.name is the planet that was tapped in the results.
		assertEquals("海边露营", new JSONObject(shared.getMessageBody().getContent()).getJSONObject("homeland").getString("name"));
		// The sender's own page must render the sent message as a planet card too.
		Wait.until(2000, () -> Chat.text(page, "海边露营") != null);
		assertNotNull("shown as a planet card", Chat.text(page, "海边露营"));
	}

	/** "私信" on another user's page opens the chat with that user's IM account. */
	@Test
	public void privateMessageFromProfileOpensChatWithThatUser() throws Exception {
		Chat.device(rule.server, "83021", "小红");
		Chat.signIn(rule.server, "83022", "小明");
		Bundle args = new Bundle();
		args.putInt(MineFragment.REQUEST_TYPE, MineFragment.REQUEST_TYPE_HER);
		args.putString(MineFragment.USER_ID, "83021");
		// This is the same fragment and bundle that a user message opens, with REQUEST_TYPE_HER
		// naming 83021.
		StubActivity profile = Robolectric.buildActivity(StubActivity.class, new Intent()
				.putExtra("fragment", MineFragment.class).putExtra("bundle", args)).setup().get();
		Chat.click(profile.getWindow().getDecorView(), profile.getString(R.string.private_message));
		Intent chat = Chat.started(profile);
		assertEquals(WxChattingActvity.class.getName(), chat.getComponent().getClassName());
		WxChattingActvity chatting = Robolectric.buildActivity(WxChattingActvity.class, chat).setup().get();
		assertNotNull(Chat.text(chatting.getWindow().getDecorView(), "im_83021"));
		// The title must read im_83021; the null check catches the IM prefix being applied twice
		// to an id that already has it.
		assertNull(Chat.text(chatting.getWindow().getDecorView(), "im_im_83021"));
	}

	/**
	 * Holds the chat screen after openChatWith and is read by Chat.started to get what a tapped
	 * row launched.
	 */
	private FragmentActivity activity;

	/**
	 * A bare FragmentActivity is only the launcher: openChatToOne starts the chat intent from it,
	 * and that intent then builds the real WxChattingActvity, which replaces activity.
	 */
	private View openChatWith(String uid) throws Exception {
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		WXChatUtil.openChatToOne(Chat.im(rule.server, uid), activity);
		activity = Robolectric.buildActivity(WxChattingActvity.class, Chat.started(activity)).setup().get();
		return activity.getWindow().getDecorView();
	}

	/**
	 * The summary is the text the list shows and the test clicks (for example "分享了一个地盘"); the
	 * content is the JSON body. A null callback means nothing waits on the send result.
	 */
	private static void send(YWConversation conversation, JSONObject content, String summary) {
		YWMessageBody body = new YWMessageBody();
		body.setContent(content.toString());
		body.setSummary(summary);
		conversation.getMessageSender().sendMessage(YWMessageChannel.createCustomMessage(body), 120, null);
	}
}
