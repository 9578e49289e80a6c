/*
 * Tests sharing a liked card through CommonShareActivity, a planet through CodeShareActivity, and
 * the QR code on the About page. On the default variant both share screens pass a link or an image
 * to the system chooser after a delay. With Constants.PID set to "1008" they instead build an
 * in-app share card with a QR code, and the card path records a share stat on the server. QR
 * images are read back with ZXing in decode. tearDown sets PID back to "1038" because tests change
 * that static.
 */
package com.solralix.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.solralix.X1038.R;
import com.solralix.entity.CardInfo;
import com.solralix.fragment.MineInfoFragment;
import com.solralix.local.Constants;
import com.solralix.seoul.CodeShareActivity;
import com.solralix.seoul.CommonShareActivity;
import com.solralix.seoul.StubActivity;
import com.solralix.test.AppServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Sharing a card (CommonShareActivity) and a planet (CodeShareActivity), and About's QR code. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * The link that the planet's QR code holds on the 1008 variant; two tests expect it.
	 */
	static final String PLANET_CODE_URL = "http://h5.planet.example/m1/share/planet_1_homeland_30001/s.html";

	@Rule
	public AppServerRule rule = new AppServerRule();

	private StubActivity me;

	@Before
	public void setUp() throws Exception {
		Users.settle();
		Users.people(rule.server);
		Users.signIn(rule.server, "20001");
		me = Users.stub(MineInfoFragment.class, new Bundle());
	}

	@After
	public void tearDown() throws Exception {
		Users.drain();
		// Constants.PID is static and outlives a test, so it is put back for the next test.
		Constants.PID = "1038";
	}

	/** The text a QR code image shows. */
	static String decode(ImageView view) throws Exception {
		// Expects a BitmapDrawable in the view. Its ARGB pixels feed an RGB luminance source,
		// HybridBinarizer thresholds them, and MultiFormatReader throws NotFoundException if no
		// code is found.
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	private static void idle(long ms) {
		// Advances the main looper's clock by ms and runs everything that falls due, for steps
		// that were posted with a delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Taps share on the first card of "my liked cards", as the card list does. */
	private CommonShareActivity shareLikedCard() throws Exception {
		me.findViewById(R.id.mine_like).performClick();
		StubActivity liked = Users.start(StubActivity.class, Users.next(me, StubActivity.class));
		ListView list = liked.findViewById(R.id.domain_list);
		// The adapter count includes header and footer views, so a count above both means at least
		// one card row has loaded.
		Users.until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// Builds the first card row, at the position just past the headers, from the adapter and
		// clicks its share button without laying out the list.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.share).performClick();
		Intent intent = Users.next(liked, CommonShareActivity.class);
		assertEquals("40001", ((CardInfo) intent.getSerializableExtra("entity")).getId());
		return Users.start(CommonShareActivity.class, intent);
	}

	@Test
	public void cardShareGoesToTheSystemChooserWithItsLink() throws Exception {
		CommonShareActivity share = shareLikedCard();
		// The chooser is started only after a delay, so 600 ms of looper time passes before the
		// started intent is read.
		idle(600);
		// The type is null because a chooser intent has no component to compare.
		Intent chooser = Users.next(share, null);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the card's page link, with appId taken from Constants.PID, here still
		// the default.
		assertEquals("http://h5.sharepage.example/m1/share/house/30001/40001/s.html?appId=1038",
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(share.isFinishing());
	}

	/** On the system-share path there is no custom panel to slide out: back just closes the screen. */
	@Test
	public void backClosesTheSystemSharePath() throws Exception {
		CommonShareActivity share = shareLikedCard();
		share.onBackPressed();
		assertTrue(share.isFinishing());
	}

	@Test
	public void cardShareThroughTheSocialServiceOnTheXfansVariant() throws Exception {
		// PID 1008 switches the share screen to its in-app panel; tearDown resets it.
		Constants.PID = "1008";
		CommonShareActivity share = shareLikedCard();
		share.findViewById(R.id.share_wx).performClick();
		// the share card holds the planet's QR code
		assertEquals(PLANET_CODE_URL, decode(share.findViewById(R.id.empty_view).findViewById(R.id.code_img)));
		// After the tap the screen finishes, and one stat row must reach the server, carrying the
		// card id and sources "2".
		Users.until(share::isFinishing);
		Users.until(() -> rule.server.store.table("shareStats").size() == 1);
		JSONObject stat = rule.server.store.table("shareStats").get(0);
		assertEquals("40001", stat.getString("houseId"));
		assertEquals("2", stat.getString("sources"));
	}

	private CodeShareActivity planetShare() {
		com.solralix.entity.DomainInfo planet = new com.solralix.entity.DomainInfo();
		// The planet entity is filled directly from the first homelands row in the server's data.
		planet.fillThis(rule.server.store.table("homelands").get(0));
		Intent intent = new Intent(me, CodeShareActivity.class).putExtra("entity", planet);
		return Users.start(CodeShareActivity.class, intent);
	}

	@Test
	public void planetShareSavesItsQrCardToTheDevice() throws Exception {
		Constants.PID = "1008";
		CodeShareActivity share = planetShare();
		assertEquals("读书会", ((TextView) share.findViewById(R.id.domain_name)).getText().toString());
		assertEquals(PLANET_CODE_URL, decode(share.findViewById(R.id.code_img)));

		share.findViewById(R.id.save_loacl).performClick();
		Users.until(() -> ShadowToast.getTextOfLatestToast() != null);
		// The save action shows the saved file's path as its toast, so the file is checked through
		// that path.
		File saved = new File(ShadowToast.getTextOfLatestToast().toString());
		assertTrue(saved.getPath(), saved.isFile() && saved.length() > 0);
	}

	@Test
	public void planetShareGoesToTheSystemChooserWithItsImage() throws Exception {
		CodeShareActivity share = planetShare();
		idle(600);
		Intent chooser = Users.next(share, null);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", send.getType());
		// The EXTRA_STREAM Uri is a file Uri, so its path names the image on disk.
		File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(image.isFile() && image.length() > 0);
	}

	@Test
	public void aboutShowsVersionAndDownloadCode() throws Exception {
		me.findViewById(R.id.mine_about).performClick();
		StubActivity about = Users.start(StubActivity.class, Users.next(me, StubActivity.class));
		assertEquals("1.0.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		assertEquals("http://www.downloads.example/mdown/appdown.html?p=X1008", decode(about.findViewById(R.id.r_code_view)));
	}
}
