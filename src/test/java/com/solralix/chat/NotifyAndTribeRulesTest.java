/*
 * Checks when incoming IM messages raise a system notification, and how tribe membership gates
 * chatting. In the first test a message to a chat that is not on screen posts one notification
 * whose tap opens ExpandMainActivity with "notify" set. The same kind of message with that chat
 * open posts none, and a tribe chat opened and then closed is muted yet still counts its message
 * as unread. WXChatUtil's helpers then copy that tribe's last message and unread count into an
 * InterestInfo row and a DomainInfo row. In the second test joining an unknown tribe is refused
 * with the server's toast, and a non-member's send fails and reaches nobody.
 */
package com.solralix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.IMStore;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.InterestInfo;
import com.solralix.seoul.ExpandMainActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import appserver.Data;

@RunWith(RobolectricTestRunner.class)
public class NotifyAndTribeRulesTest {

	@Rule
	public AppServerRule rule = new AppServerRule();

	/** A message for a chat not on screen notifies and opens the main screen; an open chat or a muted tribe does not. */
	@Test
	public void newMessagesNotifyUnlessOnScreenOrMuted() throws Exception {
		YWIMKit friend = Chat.device(rule.server, "85001", "小红");
		Chat.signIn(rule.server, "85002", "小明");
		// This is the Robolectric application's manager; its shadow lists every notification
		// posted so far.
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		YWConversation toMe = friend.getConversationService().getConversationCreater()
				.createConversationIfNotExist(Chat.im(rule.server, "85002"));
		toMe.getMessageSender().sendMessage(YWMessageChannel.createTextMessage("在吗"), 120, null);
		Wait.until(2000, () -> shadowOf(manager).getAllNotifications().size() == 1);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// The content intent is a PendingIntent, and its saved intent is what a tap would start.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ExpandMainActivity.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.getBooleanExtra("notify", false));

		// Clearing here means the later isEmpty checks see only notifications raised from this
		// point on.
		manager.cancelAll();
		FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		WXChatUtil.openChatToOne(Chat.im(rule.server, "85001"), from);
		// The controller is kept so the chat can be paused, stopped and destroyed once this step
		// is done.
		ActivityController<WxChattingActvity> chat = Robolectric.buildActivity(WxChattingActvity.class,
				Chat.started(from)).setup();
		toMe.getMessageSender().sendMessage(YWMessageChannel.createTextMessage("看到了吗"), 120, null);
		// Waiting until the text is on screen proves the message arrived, so no notification at
		// that moment means it was suppressed, not still pending.
		Wait.until(2000, () -> Chat.text(chat.get().getWindow().getDecorView(), "看到了吗") != null);
		assertTrue("read on screen", shadowOf(manager).getAllNotifications().isEmpty());
		// The chat is closed so it is no longer on screen for the tribe step.
		chat.pause().stop().destroy();

		JSONObject planet = Chat.planet(rule.server, "85001", "读书会", 10);
		long tribeId = planet.getLong("bevyId");
		LoginHelper.joinChatGroup(from, tribeId, v -> WXChatUtil.openChatGroup(tribeId, from, planet.optInt("id")));
		// Opening and destroying the tribe chat leaves the tribe muted, as PlanetChatTest asserts
		// after its own chat closes.
		Robolectric.buildActivity(WXChatTribeActivity.class, Chat.started(from)).setup().pause().stop().destroy();
		friend.getConversationService().getConversationCreater().createTribeConversation(tribeId)
				.getMessageSender().sendMessage(YWMessageChannel.createTextMessage("今晚读第三章"), 120, null);
		// With no notification expected, the unread count is what shows the tribe message arrived.
		Wait.until(2000, () -> WXChatUtil.getTribeUnread(tribeId) == 1);
		assertEquals("muted, yet counted unread", 1, WXChatUtil.getTribeUnread(tribeId));
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

		// the lists that show a tribe planet's last message and unread count
		DomainInfo seen = new DomainInfo();
		seen.fillThis(new Data(rule.server).homelandFor(planet, "85002"));
		InterestInfo followed = new InterestInfo();
		followed.fillThis(1, new Data(rule.server).homelandFor(planet, "85002"));
		ArrayList<InterestInfo> interests = new ArrayList<InterestInfo>();
		interests.add(followed);
		// The interest row is filled from the tribe that belongs to its planet, in cardContent and
		// noReadCount.
		WXChatUtil.getTribeLastMessageAndUnread(interests);
		assertEquals("今晚读第三章", followed.getCardContent());
		assertEquals(1, followed.getNoReadCount());
		List<DomainInfo> schedule = new ArrayList<DomainInfo>();
		schedule.add(seen);
		// The schedule variant writes the same facts into descrp and noSeeHouseCount.
		WXChatUtil.getTribeLastSchduleMessageAndUnread(schedule);
		assertEquals("今晚读第三章", seen.getDescrp());
		assertEquals(1, seen.getNoSeeHouseCount());
	}

	/** Joining a tribe nobody has is refused with the server's message; a chat not joined takes no messages. */
	@Test
	public void unknownTribeIsRefusedAndNonMembersCannotSend() throws Exception {
		YWIMKit owner = Chat.device(rule.server, "85011", "星主");
		Chat.signIn(rule.server, "85012", "小明");
		FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// No planet in this test has this tribe id; the callback would open the chat only if the
		// join succeeded.
		LoginHelper.joinChatGroup(from, 99999999L, v -> WXChatUtil.openChatGroup(99999999L, from, 0));
		Wait.until(5000, () -> ShadowToast.getTextOfLatestToast() != null);
		// The toast carries the server's refusal text unchanged.
		assertEquals("群聊不存在", ShadowToast.getTextOfLatestToast());
		// No started activity shows the success callback never ran.
		assertNull(shadowOf(from).getNextStartedActivity());

		JSONObject planet = Chat.planet(rule.server, "85011", "摄影群", 10);
		long tribeId = planet.getLong("bevyId");
		// The chat is opened directly, without the join step, so 85012 is not a member.
		WXChatUtil.openChatGroup(tribeId, from, planet.optInt("id"));
		WXChatTribeActivity chat = Robolectric.buildActivity(WXChatTribeActivity.class,
				Chat.started(from)).setup().get();
		View page = chat.getWindow().getDecorView();
		// The first EditText on the page is the message input.
		Chat.all(page, EditText.class).get(0).setText("能进吗");
		Chat.click(page, "发送");
		Wait.until(2000, () -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		assertFalse(IMStore.isTribeMember(Chat.im(rule.server, "85012"), tribeId));
		YWConversation theirs = owner.getConversationService().getTribeConversation(tribeId);
		// The owner may have no tribe conversation at all, or one with no message in it; either
		// one shows nothing got through.
		assertTrue(theirs == null || theirs.getLastestMessage() == null);
	}
}
