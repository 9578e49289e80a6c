/*
 * Runs the debate planet (type 8) through Robolectric. Each test loads the data file and signs in
 * with Cards.load, opens planet 21008 with Cards.open, then clicks views and reads the lists, the
 * screens and the server's store. Every click that sends a request is followed by Cards.idle,
 * which waits for the pending calls to end before anything is asserted. The tests cover the newest
 * and hottest tabs, the detail with its rates and praise, the weekly ranking, publishing, a failed
 * voice upload and the hottest tab's second page.
 */
package com.solralix.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.entity.BickerArgue;
import com.solralix.entity.BickerInfo;
import com.solralix.entity.CardInfo;
import com.solralix.seoul.BickerDetailActivity;
import com.solralix.seoul.PublishBickerActivity;
import com.solralix.seoul.R;
import com.solralix.seoul.StubActivity;
import com.solralix.test.AppServerRule;
import com.solralix.test.Views;
import com.solralix.view.RecordImageView;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import appserver.Data;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DebateCardsTest {

	@Rule
	public AppServerRule rule = new AppServerRule();

	/**
	 * Every data source reports 3000 ms with a preparation delay of 0, so any player built for a
	 * voice argument is prepared without waiting.
	 */
	@Before
	public void mediaEngine() {
		// the arguments are voice: Robolectric's player stands in for the decoder the JVM lacks
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	/**
	 * Fixes the screen at 360 by 780 dp for this test; Views.row and getChildAt only see rows that
	 * are laid out on it.
	 */
	@Test
	@Config(qualifiers = "w360dp-h780dp")
	public void debatesByNewestAndHottestDetailPraiseAndRanking() throws Exception {
		Cards.load(rule.server, new JSONObject().put("nick", "评委"));
		StubActivity screen = (StubActivity) Cards.open(Cards.planet(8), 8);
		ListView newest = (ListView) screen.findViewById(R.id.vote_list);
		// The data file holds two debates of planet 8; cards() leaves out headers and footers.
		assertEquals(2, Cards.cards(newest));
		assertEquals("猫狗谁可爱", title(newest, 0));
		// guess_high shows the hottest tab, which sends its own request, so vote_list_hot is read
		// only after idle lets that request end.
		screen.findViewById(R.id.guess_high).performClick();
		Cards.idle();
		ListView hottest = (ListView) screen.findViewById(R.id.vote_list_hot);
		assertEquals("早起好不好", title(hottest, 0));
		assertEquals("3", ((TextView) Views.row(hottest, "早起好不好").findViewById(R.id.vote_num)).getText().toString());

		// the detail: two arguments for, one against
		Views.row(hottest, "早起好不好").performClick();
		// Under Robolectric performClick only records the intent, so the test checks its target
		// and then builds the activity with Cards.start.
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(BickerDetailActivity.class.getName(), open.getComponent().getClassName());
		BickerDetailActivity detail = Cards.start(open);
		RecyclerView pros = (RecyclerView) detail.findViewById(R.id.rcv_positive);
		RecyclerView cons = (RecyclerView) detail.findViewById(R.id.rcv_negative);
		assertEquals(2, pros.getAdapter().getItemCount());
		assertEquals(1, cons.getAdapter().getItemCount());
		// The expected rates agree with 2 of 3 arguments for, 66.7% shown as 66, with the
		// remaining 34 against; after the like below, 3 of 4 gives the 75%.
		assertEquals("支持率：66%", text(detail, R.id.tv_positive_rate));
		assertEquals("支持率：34%", text(detail, R.id.tv_negative_rate));

		// praise the newest argument for (小李's): its likes and the side's rate go up
		pros.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_icon).performClick();
		Cards.idle();
		assertEquals("小李", text(detail, R.id.tv_publisher_name));
		detail.findViewById(R.id.tv_praise_desc).performClick();
		Cards.idle();
		assertEquals("1", text(detail, R.id.tv_praise_size));
		assertEquals("支持率：75%", text(detail, R.id.tv_bottom_select_rate));
		// Read from the screen's own BickerInfo, so the like reached the data behind the views and
		// not just their text.
		assertEquals(1, argue(detail, 0).getLaudCount());

		// this week's ranking of the planet's debaters
		screen.findViewById(R.id.guess_strong).performClick();
		Cards.idle();
		ListView ranking = (ListView) screen.findViewById(R.id.vote_list_top);
		// Only 小李 was supported this week, so the ranking's adapter holds exactly one row, with no
		// header.
		assertEquals(1, ranking.getAdapter().getCount());
		assertEquals("小李", ((TextView) ranking.getChildAt(0).findViewById(R.id.strong_nick)).getText().toString());
		assertEquals("周支持数：1", ((TextView) ranking.getChildAt(0).findViewById(R.id.strong_answer_count)).getText().toString());
	}

	@Test
	public void aDebatePublishedFromTheListShowsInIt() throws Exception {
		Cards.load(rule.server, new JSONObject().put("nick", "评委"));
		StubActivity screen = (StubActivity) Cards.open(Cards.planet(8), 8);
		screen.findViewById(R.id.start_vote).performClick();
		PublishBickerActivity publish = Cards.start(shadowOf(screen).getNextStartedActivity());
		((EditText) publish.findViewById(R.id.publish_bicker_edit)).setText("周末加班吗");
		((EditText) publish.findViewById(R.id.publish_first_idea)).setText("加");
		((EditText) publish.findViewById(R.id.publish_second_idea)).setText("不加");
		// title_other sends the debate; once idle has let the request end, the publish screen is
		// finishing.
		publish.findViewById(R.id.title_other).performClick();
		Cards.idle();
		assertTrue(publish.isFinishing());
		// the "published" broadcast refreshed the open list
		ListView newest = (ListView) screen.findViewById(R.id.vote_list);
		// The screen that was already open went from two debates to three, with the new one first,
		// without the test asking for a reload.
		assertEquals(3, Cards.cards(newest));
		assertEquals("周末加班吗", title(newest, 0));
	}

	@Test
	public void anArgumentWhoseUploadFailsClosesItsProgressAndSaysSo() throws Exception {
		Cards.load(rule.server, new JSONObject().put("nick", "评委"));
		StubActivity screen = (StubActivity) Cards.open(Cards.planet(8), 8);
		Views.row((ListView) screen.findViewById(R.id.vote_list), "早起好不好").performClick();
		BickerDetailActivity detail = Cards.start(shadowOf(screen).getNextStartedActivity());
		// A file of 1000 zero bytes in the screen's cache dir gives the upload real data to read.
		File take = new File(detail.getCacheDir(), "argue.wav");
		Files.write(take.toPath(), new byte[1000]);
		// The server stops before the dialog's send, so the upload request fails and the toast
		// checked below is the failure one.
		rule.server.stop();
		// a take released on the "for" button (the file stands in for the microphone), then the dialog's "发射"
		RecordImageView record = (RecordImageView) detail.findViewById(R.id.iv_positive_insert);
		// The view's recording path and the path handed to the listener name the same file.
		ReflectionHelpers.setField(record, "mRecordFilePath", take.getPath());
		ReflectionHelpers.<RecordImageView.RecordListener>getField(record, "listener").recordEnd(take.getPath());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure).performClick();
		// Right after the send click the latest dialog is the progress dialog; the test keeps a
		// reference to it so it can check it is closed once the failure arrives.
		Dialog progress = ShadowDialog.getLatestDialog();
		Cards.idle();
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
		assertFalse(progress.isShowing());
	}

	@Test
	public void theHottestTabLoadsItsOwnNextPage() throws Exception {
		Cards.load(rule.server, new JSONObject().put("nick", "评委"));
		Data data = new Data(rule.server);
		JSONObject planet = data.homeland(Cards.planet(8));
		JSONObject author = rule.server.store.user("20002");
		// Adds 21 debates to planet 8. With the data file's 2 this makes 23, so after the first
		// page of 20 there is a second page of 3.
		for (int i = 1; i <= 21; i++) {
			JSONObject debate = data.addCard(new JSONObject().put("title", "辩题" + i).put("positiveSide", "是").put("negativeSide", "否"), author, planet);
			// the first three debates have 3, 2 and 1 arguments: the hottest order is not the newest
			for (int a = 0; a < 4 - i; a++) {
				// Each argument is a row of the store's argues table, tied to its debate by
				// houseId, written by user 20001 with pros = 1.
				rule.server.store.table("argues").add(new JSONObject().put("id", rule.server.store.newId()).put("houseId", debate.getString("id"))
						.put("homelandId", planet.getString("id")).put("uid", "20001").put("pros", 1).put("createTime", System.currentTimeMillis()));
			}
		}
		StubActivity screen = (StubActivity) Cards.open(Cards.planet(8), 8);
		// The newest tab shows only the first 20 of the 23.
		assertEquals(20, Cards.cards((ListView) screen.findViewById(R.id.vote_list)));
		screen.findViewById(R.id.guess_high).performClick();
		Cards.idle();
		ListView hottest = (ListView) screen.findViewById(R.id.vote_list_hot);
		assertEquals(20, Cards.cards(hottest));
		// 辩题1, with 3 arguments, leads, and 早起好不好 follows it.
		assertEquals("辩题1", title(hottest, 0));
		assertEquals("早起好不好", title(hottest, 1));

		// The default IDLE state reaches the list's scroll listener at the last row, which asks
		// for the hottest tab's second page.
		Cards.scrollToEnd(hottest);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < Cards.cards(hottest); i++) {
			titles.add(title(hottest, i));
		}
		assertEquals(23, titles.size());
		// There are 23 titles and 23 distinct ones: the second page appended the 3 missing debates
		// and repeated none of the first 20.
		assertEquals(23, new HashSet<String>(titles).size());
		assertEquals("[辩题5, 辩题4, 猫狗谁可爱]", titles.subList(20, titles.size()).toString());
	}

	/**
	 * Reaches the screen's private bicker field by reflection; position indexes its list of
	 * arguments for.
	 */
	private static BickerArgue argue(BickerDetailActivity detail, int position) {
		return ReflectionHelpers.<BickerInfo>getField(detail, "bicker").getPostiveBickers().get(position);
	}

	/**
	 * Reads the adapter's item rather than a view, so it also works for rows scrolled off screen.
	 */
	private static String title(ListView list, int position) {
		return ((CardInfo) list.getAdapter().getItem(position)).getTitle();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
