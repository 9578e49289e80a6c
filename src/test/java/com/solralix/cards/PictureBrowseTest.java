/*
 * Checks the picture browser opened from a two-picture card in the feed of the type-2 planet.
 * Cards.load fills the test server and signs in. The two pictures are stored as PNG files on the
 * server. The feed is opened as a tap opens it, and the browser is started through Cards.start
 * from the intent the picture tap leaves. The test then checks its paging, its labels, that it
 * loads both pictures and that a tap closes it.
 */
package com.solralix.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.seoul.CardActivity;
import com.solralix.seoul.PictureBrowseActivity;
import com.solralix.seoul.R;
import com.solralix.test.AppServerRule;
import com.solralix.test.Views;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import braronor.GalleryWidget.GalleryViewPager;
import braronor.TouchView.UrlTouchImageView;

@RunWith(RobolectricTestRunner.class)
public class PictureBrowseTest {

	@Rule
	public AppServerRule rule = new AppServerRule();

	@Test
	public void aCardsPicturesPageFullScreen() throws Exception {
		Cards.load(rule.server, new JSONObject().put("nick", "看图"));
		for (String mid : new String[]{"30011", "30012"}) {
			// Each id gets real PNG bytes, stored under a file name made from the id, so the image
			// loads the browser starts have something to decode.
			rule.server.store.putFile(mid, mid + ".png", png());
		}
		CardActivity feed = (CardActivity) Cards.open(Cards.planet(2), 2);
		ListView list = (ListView) feed.findViewById(R.id.list_datas);
		GridView pictures = (GridView) Views.row(list, "两张图").findViewById(R.id.gridView);
		// Grid child 1 is the second picture, so the browser should open at index 1.
		pictures.getChildAt(1).performClick();
		Intent open = shadowOf(feed).getNextStartedActivity();
		assertEquals(PictureBrowseActivity.class.getName(), open.getComponent().getClassName());

		// Started through Cards.start, so it is fully set up and its first network calls have
		// ended before the views are read.
		PictureBrowseActivity browser = Cards.start(open);
		GalleryViewPager pager = (GalleryViewPager) browser.findViewById(R.id.picture_browse_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// The index label counts from one: item 1 of 2 reads "2/2".
		assertEquals("2/2", ((TextView) browser.findViewById(R.id.picture_browse_index)).getText().toString());
		assertEquals("两张图", ((TextView) browser.findViewById(R.id.picture_browse_content)).getText().toString());
		assertEquals(View.GONE, browser.findViewById(R.id.picture_browse_delete).getVisibility());

		pager.setCurrentItem(0);
		// Lets the page change and any loads it starts finish before the label is read again.
		Cards.idle();
		assertEquals("1/2", ((TextView) browser.findViewById(R.id.picture_browse_index)).getText().toString());
		// both pictures came from the picture host (the thumbnail over each goes once it has)
		for (int i = 0; i < pager.getChildCount(); i++) {
			UrlTouchImageView page = (UrlTouchImageView) pager.getChildAt(i);
			// Waits for each page in turn, up to 10 s of looper frames, until its image is set and
			// the thumbnail over it is hidden.
			Cards.until(() -> page.getImageView().getDrawable() != null && thumbnail(page).getVisibility() == View.GONE);
		}

		// a tap on the picture closes the browser
		((UrlTouchImageView) pager.getChildAt(0)).getImageView().performClick();
		// Finishing is set by the click itself, so no idle is needed first.
		assertTrue(browser.isFinishing());
	}

	/**
	 * The thumbnail is taken to be the page's second child, so this relies on the child order
	 * inside UrlTouchImageView.
	 */
	private static View thumbnail(UrlTouchImageView page) {
		return page.getChildAt(1);
	}

	private static byte[] png() {
		// PNG is lossless, so the quality of 100 has no effect on the bytes.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
