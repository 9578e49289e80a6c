/*
 * Checks that the main screen's messages tab, although built before the IM login, ends up listing
 * the signed-in user's conversations with unread counts, and that it opens one-to-one and tribe
 * chats in the right screens. The test resets the application's static tab list, rebuilds it with
 * InitMainPageData and creates ExpandMainActivity, and only then signs in. A second IM kit sends
 * two direct messages and one tribe message. listOf waits for the list fragment, and open taps a
 * row in it by its text.
 */
package com.solralix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.IMStore;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.alibaba.mobileim.ui.WxConversationFragment;
import com.solralix.X1038.R;
import com.solralix.fragment.MessageFragment;
import com.solralix.local.InitMainPageData;
import com.solralix.seoul.ExpandMainActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.WXChatTribeActivity;
import com.solralix.test.AppServerRule;
import com.solralix.test.Wait;
import com.solralix.utils.LoginHelper;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesTabTest {

	@Rule
	public AppServerRule rule = new AppServerRule();

	/** The main screen is up before the IM login; the login puts the user's list in the messages tab. */
	@Test
	public void messagesTabListsUnreadConversationsAndOpensOne() throws Exception {
		// tabs is static on the application, so entries left by another test would shift the index
		// found below; it is cleared before being rebuilt.
		SolralixSeoulApplication.tabs.clear();
		InitMainPageData.initXFANSData();
		ExpandMainActivity main = Robolectric.buildActivity(ExpandMainActivity.class).setup().get();
		// Signing in after the activity is set up is the order under test: the tab has to pick up
		// a login that happens later.
		Chat.signIn(rule.server, "81001", "小明");
		assertEquals("im_81001", SolralixSeoulApplication.mIMKit.getUserId());

		YWIMKit friend = Chat.device(rule.server, "81002", "小红");
		YWConversation toMe = friend.getConversationService().getConversationCreater()
				.createConversationIfNotExist(Chat.im(rule.server, "81001"));
		toMe.getMessageSender().sendMessage(YWMessageChannel.createTextMessage("晚上见"), 120, null);
		toMe.getMessageSender().sendMessage(YWMessageChannel.createTextMessage("带伞"), 120, null);
		// The tribe message is only sent once membership is reported, so that it reaches 81001.
		JSONObject planet = Chat.planet(rule.server, "81002", "羽毛球群", 10);
		long tribeId = planet.getLong("bevyId");
		LoginHelper.joinChatGroup(main, tribeId, v -> { });
		Wait.until(3000, () -> IMStore.isTribeMember(Chat.im(rule.server, "81001"), tribeId));
		friend.getConversationService().getConversationCreater().createTribeConversation(tribeId)
				.getMessageSender().sendMessage(YWMessageChannel.createTextMessage("周六见"), 120, null);

		// The index in tabs is used as the child index of the bottom bar, which relies on the
		// bar's children following the order of the tabs list.
		int index = 0;
		while (!(SolralixSeoulApplication.tabs.get(index).getFragment() instanceof MessageFragment)) {
			index++;
		}
		View tab = ((LinearLayout) main.findViewById(R.id.expand_main_bottom_tabs)).getChildAt(index);
		tab.performClick();
		View root = listOf(main).getView();
		Wait.until(3000, () -> Chat.text(root, "带伞") != null);
		// The badge counts every unread message: 2 direct plus 1 tribe gives 3.
		assertNotNull("unread badge of the tab", Chat.text(tab, "3"));
		assertNotNull("the app's own list title", Chat.text(root, main.getString(R.string.message)));
		assertNotNull(Chat.text(root, "带伞"));
		// "2" is the direct conversation's own count, i.e. its two unread messages.
		assertNotNull("unread count of the conversation", Chat.text(root, "2"));
		// Exactly one WxConversationFragment may exist, so the list is not added a second time
		// when the login lands after the tab exists.
		int lists = 0;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			lists += f instanceof WxConversationFragment ? 1 : 0;
		}
		assertEquals("one conversation list in the tab", 1, lists);

		assertNotNull("a planet's chat shows under the planet's name", Chat.text(root, "羽毛球群"));
		open(root, "羽毛球群");
		Intent tribeChat = Chat.started(main);
		assertEquals("group chats open the app's own screen", WXChatTribeActivity.class.getName(),
				tribeChat.getComponent().getClassName());
		// The tribe chat intent carries the tribe id under TRIBEID_KEY; 0 is only the fallback if
		// it is missing.
		assertEquals(tribeId, tribeChat.getLongExtra(WXChatTribeActivity.TRIBEID_KEY, 0));

		open(root, "带伞");
		// The next started intent is the one the tap on the direct conversation produced.
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(WxChattingActvity.class.getName(), chat.getComponent().getClassName());
		WxChattingActvity chatting = Robolectric.buildActivity(WxChattingActvity.class, chat).setup().get();
		View page = chatting.getWindow().getDecorView();
		Wait.until(3000, () -> Chat.text(page, "晚上见") != null);
		assertNotNull(Chat.text(page, "晚上见"));
		assertNotNull("title from the app's chatting UI", Chat.text(page, "im_81002"));
		// After the direct chat is read only the tribe message is left: 3 − 2 = 1.
		assertEquals("the planet's message is still unread", 1, SolralixSeoulApplication.mIMKit.getUnreadCount());
		// The row's "2" goes away once the chat marks its messages read.
		Wait.until(3000, () -> Chat.text(root, "2") == null);
		assertNull(Chat.text(root, "2"));
	}

	/** Taps the list row that shows the text. */
	private static void open(View list, String text) {
		// The rows are the second child of the fragment's root. ListView children cover only
		// visible rows, so the child index is position minus the first visible position; for
		// example, position 3 with first visible 2 gives child 1.
		ListView rows = (ListView) ((ViewGroup) list).getChildAt(1);
		int position = rows.getPositionForView(Chat.text(list, text));
		rows.performItemClick(rows.getChildAt(position - rows.getFirstVisiblePosition()), position, position);
	}

	private static Fragment listOf(ExpandMainActivity main) throws Exception {
		// The fragment is attached some time after the tab click, so wait for it in its frame
		// before returning it.
		Wait.until(3000, () -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_message_framelayout) != null);
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_message_framelayout);
	}
}
