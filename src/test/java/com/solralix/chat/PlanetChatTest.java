/*
 * Follows one user from tapping a chat planet to talking in its tribe. DomainUtils.clickCard sends
 * a non-member to PlanetInfoEditActivity, and its join button opens WXChatTribeActivity. There the
 * user sends a text, a picked picture and a camera shot, and each one must appear as one more
 * unread message in the owner's tribe conversation. The tribe is unmuted while the chat screen is
 * open and muted again once it is destroyed, both on the first join and on reopening as a member.
 */
package com.solralix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.IMStore;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.solralix.X1038.R;
import com.solralix.entity.DomainInfo;
import com.solralix.seoul.PlanetInfoEditActivity;
import com.solralix.seoul.WXChatTribeActivity;
import com.solralix.test.AppServerRule;
import com.solralix.test.Wait;
import com.solralix.utils.DomainUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import appserver.Data;

@RunWith(RobolectricTestRunner.class)
public class PlanetChatTest {

	@Rule
	public AppServerRule rule = new AppServerRule();

	/** A member-to-be taps a chat planet, joins it, talks in it; the owner gets the messages unread. */
	@Test
	public void joinPlanetChatSendTextAndImage() throws Exception {
		// The owner's kit is the receiving side whose tribe conversation is checked.
		YWIMKit owner = Chat.device(rule.server, "82001", "星主");
		JSONObject planet = Chat.planet(rule.server, "82001", "周末爬山", 10);
		long tribeId = planet.getLong("bevyId");
		Chat.signIn(rule.server, "82002", "小明");
		FragmentActivity list = Robolectric.buildActivity(FragmentActivity.class).setup().get();

		DomainUtils.clickCard(list, planetAsSeenBy(planet, "82002"), null, tribeId);
		Intent info = Chat.started(list);
		assertEquals("not in the tribe yet", PlanetInfoEditActivity.class.getName(), info.getComponent().getClassName());
		PlanetInfoEditActivity edit = Robolectric.buildActivity(PlanetInfoEditActivity.class, info).setup().get();
		View join = edit.findViewById(R.id.planet_edit_join_tribe);
		// The join button becomes visible only after the planet's state is loaded, so wait before
		// clicking it.
		Wait.until(5000, () -> join.getVisibility() == View.VISIBLE);
		join.performClick();
		Intent open = Chat.started(edit);
		assertEquals(WXChatTribeActivity.class.getName(), open.getComponent().getClassName());

		ActivityController<WXChatTribeActivity> chat = Robolectric.buildActivity(WXChatTribeActivity.class, open).setup();
		View page = chat.get().getWindow().getDecorView();
		// Muting is tracked per IM account and tribe, here for 82002's account "im_82002".
		assertFalse("un-muted while open", IMStore.isTribeMuted("im_82002", tribeId));
		Wait.until(2000, () -> Chat.text(page, "周末爬山") != null);
		assertNotNull("the planet's name is the chat's title", Chat.text(page, "周末爬山"));

		EditText input = Chat.all(page, EditText.class).get(0);
		input.setText("几点集合？");
		Chat.click(page, "发送");
		// The owner's tribe conversation may not exist until the first message arrives, so wait
		// for the conversation itself before reading its count.
		Wait.until(2000, () -> owner.getConversationService().getTribeConversation(tribeId) != null);
		YWConversation theirs = owner.getConversationService().getTribeConversation(tribeId);
		assertEquals(1, theirs.getUnreadCount());
		assertEquals("几点集合？", theirs.getLastestMessage().getMessageBody().getContent());

		// Writes a 64×48 PNG into the cache dir; it plays the part of the file returned by the
		// picker.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mountain.png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
		Chat.click(page, "照片");
		ShadowActivity.IntentForResult pick = Chat.startedForResult(chat.get());
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// Returns the file's URI as the picker's RESULT_OK answer, which makes the chat send the
		// picture.
		shadowOf(chat.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Wait.until(2000, () -> theirs.getUnreadCount() == 2);
		YWMessage image = theirs.getLastestMessage();
		assertEquals(YWMessage.SUB_MSG_IMAGE, image.getSubType());
		// The image body's content is a file path, and its file must be the same size as the
		// picked one.
		assertEquals(picture.length(), new File(image.getMessageBody().getContent()).length());
		// The image may show only after it has loaded, so poll the count.
		Wait.until(2000, () -> shownImages(page) == 1);
		assertEquals("the image shows in the chat", 1, shownImages(page));

		Chat.click(page, "照相");
		ShadowActivity.IntentForResult camera = Chat.startedForResult(chat.get());
		// The camera answer carries a Bitmap in the "data" extra instead of a URI.
		shadowOf(chat.get()).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		// 3 unread messages = the text + the picked picture + the camera shot.
		Wait.until(2000, () -> theirs.getUnreadCount() == 3);
		assertEquals(YWMessage.SUB_MSG_IMAGE, theirs.getLastestMessage().getSubType());
		assertNull("sharing a planet is for one-to-one chats", Chat.text(page, "地盘"));

		page.findViewById(R.id.title_other).performClick();
		Intent settings = shadowOf(chat.get()).getNextStartedActivity();
		assertEquals(PlanetInfoEditActivity.class.getName(), settings.getComponent().getClassName());
		// The settings intent names the planet by its id under "domainId"; 0 is only the fallback.
		assertEquals(planet.getInt("id"), settings.getIntExtra("domainId", 0));

		chat.pause().stop().destroy();
		assertTrue("muted again once closed", IMStore.isTribeMuted("im_82002", tribeId));
		// 82002 is a member now, so the same tap must skip the info screen.
		DomainUtils.clickCard(list, planetAsSeenBy(planet, "82002"), null, tribeId);
		Intent reopen = Chat.started(list);
		assertEquals("a member goes straight to the chat", WXChatTribeActivity.class.getName(),
				reopen.getComponent().getClassName());
		ActivityController<WXChatTribeActivity> again = Robolectric.buildActivity(WXChatTribeActivity.class, reopen).setup();
		assertFalse("un-muted again while open", IMStore.isTribeMuted("im_82002", tribeId));
		again.pause().stop().destroy();
		assertTrue(IMStore.isTribeMuted("im_82002", tribeId));
	}

	/**
	 * Counts image views that are shown, have a drawable and have no id, so any ImageView that
	 * carries a layout id is left out of the count.
	 */
	private static int shownImages(View page) {
		int count = 0;
		for (ImageView view : Chat.all(page, ImageView.class)) {
			count += view.isShown() && view.getDrawable() != null && view.getId() == View.NO_ID ? 1 : 0;
		}
		return count;
	}

	/**
	 * Turns the server's view of the planet for uid into the DomainInfo that clickCard takes.
	 */
	private DomainInfo planetAsSeenBy(JSONObject planet, String uid) throws Exception {
		DomainInfo info = new DomainInfo();
		info.fillThis(new Data(rule.server).homelandFor(planet, uid));
		return info;
	}
}
