/*
 * Tests the profile settings page reached from the Me tab's header: nick, signature, gender,
 * avatar upload, phone binding, and opening or scanning a business card. Each test signs in and
 * opens the page through settings, then drives rows with clicks. A screen the page started for a
 * result is built with Robolectric from that same intent, and its result is handed back through
 * the page's shadow. Outcomes are checked both on the page and in the test server's store.
 */
package com.solralix.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.solralix.X1038.R;
import com.solralix.entity.MailCard;
import com.solralix.fragment.MineInfoFragment;
import com.solralix.seoul.BindingActivity;
import com.solralix.seoul.ClipPictureActivity;
import com.solralix.seoul.MailAddActivity;
import com.solralix.seoul.ModifyNickActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/** Editing the profile (MineSettingFragment), opened from the Me tab's header. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Rule
	public AppServerRule rule = new AppServerRule();

	/**
	 * Holds the JSON that Users.signIn returned for the uid; settings sets it, and the Me tab wait
	 * reads its nick.
	 */
	private JSONObject user;

	@Before
	public void setUp() throws Exception {
		Users.settle();
		Users.people(rule.server);
	}

	@After
	public void tearDown() throws Exception {
		Users.drain();
	}

	/** Signs in as uid, opens the Me tab and from it the settings page. */
	private StubActivity settings(String uid) throws Exception {
		user = Users.signIn(rule.server, uid);
		StubActivity me = Users.stub(MineInfoFragment.class, new Bundle());
		// Waits until the header shows the signed-in record's nick, so the Me tab has loaded the
		// user before its header is clicked.
		Users.until(() -> user.getString("nick").equals(((TextView) me.findViewById(R.id.nick)).getText().toString()));
		me.findViewById(R.id.head_nick_layout).performClick();
		// The settings page is itself a StubActivity, built from the intent that the header click
		// started.
		return Users.start(StubActivity.class, Users.next(me, StubActivity.class));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs the screen the page started for a result and hands its result back to the page. */
	private static void answer(Activity page, ShadowActivity.IntentForResult started, int resultCode, Intent data) {
		// receiveResult looks up the request code that the started intent was launched with, so
		// the page's result handling runs as if that screen had returned.
		shadowOf(page).receiveResult(started.intent, resultCode, data);
	}

	/** Types into ModifyNickActivity, as the page opened it, and hands the text back. */
	private void modify(StubActivity page, int row, String typed) {
		page.findViewById(row).performClick();
		// The row starts ModifyNickActivity for a result, and building it from that intent gives
		// it the same extras the page put in.
		ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		ModifyNickActivity modify = Users.start(ModifyNickActivity.class, started.intent);
		((EditText) modify.findViewById(R.id.modify_input)).setText(typed);
		// Clicking title_other must finish the modify screen; its result code and data are then
		// handed back to the page.
		modify.findViewById(R.id.title_other).performClick();
		assertTrue(modify.isFinishing());
		answer(page, started, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
	}

	/** Picks "从相册中进行选择" in the row's photo menu, answers with a picture and crops it. */
	private void pickPicture(StubActivity page, int row) throws Exception {
		page.findViewById(row).performClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the photo menu makes the page start an ACTION_GET_CONTENT request, which the
		// next line checks.
		shadowOf(menu).clickOnItem(1);
		ShadowActivity.IntentForResult gallery = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		// Writes a real 320 by 200 RGB JPEG into the cache so the page has a decodable file; the
		// gallery answer points to it by a file Uri.
		ImageIO.write(new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		answer(page, gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		// After the gallery result the page starts ClipPictureActivity for a result. Clicking its
		// next button produces the cropped result, which is handed back to the page.
		ShadowActivity.IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
		ClipPictureActivity clip = Users.start(ClipPictureActivity.class, crop.intent);
		clip.findViewById(R.id.tv_clip_picture_next).performClick();
		answer(page, crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
	}

	/** Waits until the page opens the card screen with the recognised card, and returns that intent. */
	private static Intent scanned(StubActivity page) throws Exception {
		// A one-element array lets the lambda keep the intent, because locals captured by a lambda
		// must be effectively final.
		Intent[] scanned = new Intent[1];
		Users.until(() -> {
			// Each poll takes the next started-for-result intent off the queue. Intents for other
			// screens are dropped, and polling stops once one for MailAddActivity is seen.
			ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
			if (started != null && started.intent.getComponent().getClassName().equals(MailAddActivity.class.getName())) {
				scanned[0] = started.intent;
			}
			return scanned[0] != null;
		});
		return scanned[0];
	}

	@Test
	public void nickSignatureAndGenderAreSaved() throws Exception {
		StubActivity page = settings("20001");
		assertEquals("小明", text(page, R.id.nickname));
		assertEquals("男", text(page, R.id.gender));

		modify(page, R.id.nickname, "大明");
		// The nick save is asynchronous, so the success toast is awaited before the store is read.
		Users.toast("修改成功");
		assertEquals("大明", rule.server.store.user("20001").getString("nick"));
		assertEquals("大明", text(page, R.id.nickname));

		modify(page, R.id.user_sign, "读书使人快乐");
		// No toast is checked for the signature, so the test polls the store; optString gives ""
		// until the field exists.
		Users.until(() -> "读书使人快乐".equals(rule.server.store.user("20001").optString("signature")));

		page.findViewById(R.id.gender).performClick();
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		// The second item of the gender choice shows as 女 and is stored as 2, as the assertions
		// below check. The user starts as 男, stored as 1.
		shadowOf(choice).clickOnItem(1);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Users.until(() -> "女".equals(text(page, R.id.gender)));
		assertEquals(2, rule.server.store.user("20001").getInt("gender"));
	}

	/** A row tapped in a cancelled choice is not what a later OK without a tap saves. */
	@Test
	public void genderStaysAsShownWhenOkIsPressedWithoutATap() throws Exception {
		// The reopened dialog gets OK with no tap, so the stored gender must stay 1 even though
		// the save still reports success.
		StubActivity page = settings("20001");
		page.findViewById(R.id.gender).performClick();
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(choice).clickOnItem(1);
		choice.cancel();

		page.findViewById(R.id.gender).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Users.toast("修改成功");
		assertEquals(1, rule.server.store.user("20001").getInt("gender"));
		assertEquals("男", text(page, R.id.gender));
	}

	@Test
	public void avatarIsUploadedAndSaved() throws Exception {
		StubActivity page = settings("20001");
		pickPicture(page, R.id.headface_layout);
		// optString is "" until the user has a head field, so the length check waits for both the
		// upload and the profile save.
		Users.until(() -> rule.server.store.user("20001").optString("head").length() > 0);
		String mid = rule.server.store.user("20001").getString("head");
		// The head value is a file id in the server store. Non-empty bytes show the cropped
		// picture was uploaded, and the application's cached user info must carry the same id.
		assertTrue(rule.server.store.file(mid).bytes.length > 0);
		assertEquals(mid, SolralixSeoulApplication.userInfo.getHeadFace());
	}

	@Test
	public void bindPhoneAndRefuseAnotherUsersPhone() throws Exception {
		StubActivity page = settings("20002");
		// Before binding, the row shows the prompt text in place of a number.
		assertEquals("绑定手机号", text(page, R.id.telnum_value));

		page.findViewById(R.id.telnum_layout).performClick();
		Intent intent = Users.next(page, BindingActivity.class);
		// The row starts BindingActivity with mode 0; the default of -1 makes a missing extra
		// fail.
		assertEquals(0, intent.getIntExtra("mode", -1));
		BindingActivity binding = Users.start(BindingActivity.class, intent);
		EditText phone = binding.findViewById(R.id.binding_phone);
		EditText code = binding.findViewById(R.id.binding_code);

		// 小明's phone cannot be bound to 小红
		phone.setText("13800000001");
		binding.findViewById(R.id.binding_get_code).performClick();
		Users.toast("验证码已发送");
		// The issued verification code is read from the server's smscodes table.
		code.setText(rule.server.store.table("smscodes").get(0).getString("code"));
		binding.findViewById(R.id.binding_submit).performClick();
		// After the refusal the binding screen must still be open, so another number can be tried
		// on it.
		Users.toast("该手机号已绑定其他账号");
		assertFalse(binding.isFinishing());

		phone.setText("13700000002");
		binding.findViewById(R.id.binding_get_code).performClick();
		List<JSONObject> codes = rule.server.store.table("smscodes");
		// The second code request is asynchronous, so the test waits for its row; that row's type
		// is "2".
		Users.until(() -> codes.size() == 2);
		assertEquals("2", codes.get(1).getString("type"));
		code.setText(codes.get(1).getString("code"));
		binding.findViewById(R.id.binding_submit).performClick();
		Users.until(binding::isFinishing);
		assertEquals("13700000002", rule.server.store.user("20002").getString("mobile"));
		// Once the binding screen has finished, the page shows the newly bound number.
		assertEquals("13700000002", text(page, R.id.telnum_value));
	}

	@Test
	public void myBusinessCard() throws Exception {
		StubActivity page = settings("20001");
		page.findViewById(R.id.title_other).performClick();
		ShadowActivity.IntentForResult mine = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(MailAddActivity.class.getName(), mine.intent.getComponent().getClassName());
		// The default of true makes a missing is_add extra fail the check for false.
		assertFalse(mine.intent.getBooleanExtra("is_add", true));
		assertTrue(mine.intent.getSerializableExtra("mail_card") instanceof MailCard);
	}

	/**
	 * The photo goes to the recognition service stand-in, whose vCard (it reads no text, so the
	 * card has no name) is parsed into the card the card screen opens with.
	 */
	@Test
	public void scanningAPaperCard() throws Exception {
		StubActivity page = settings("20001");
		// The mobile set here on the application's card is the one the scanned card is expected to
		// carry.
		SolralixSeoulApplication.card.setMobile("13800000001");
		pickPicture(page, R.id.card_scan);
		MailCard card = (MailCard) scanned(page).getSerializableExtra("mail_card");
		assertEquals("", card.getName());
		assertEquals("13800000001", card.getMobile());
	}

	/** With the recognition service unreachable the scan reports it, and a later scan goes through. */
	@Test
	public void scanningWhileTheServiceIsUnreachable() throws Exception {
		StubActivity page = settings("20001");
		// With the server stopped, the recognition request fails and the page shows a status -1
		// toast.
		rule.server.stop();
		pickPicture(page, R.id.card_scan);
		Users.toast("状态异常:-1");

		// Restarting on the same port lets the second scan reach the service and open
		// MailAddActivity.
		rule.server.start(rule.port);
		pickPicture(page, R.id.card_scan);
		assertTrue(scanned(page).getSerializableExtra("mail_card") instanceof MailCard);
	}
}
