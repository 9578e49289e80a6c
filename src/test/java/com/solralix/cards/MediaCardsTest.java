/*
 * Tests voice and video cards: a voice card played through MediaService with the screen's bar
 * following it, the voice list's paging, and a video played inline, then full screen, then back in
 * the list from the same position. Every MediaPlayer the app creates is recorded in players, so
 * the test takes the last one as the player just started. For a video, the decoded helper waits
 * until the player is prepared and reports a 640 by 360 frame, and the test asserts playback only
 * after that.
 */
package com.solralix.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.entity.CardInfo;
import com.solralix.fragment.FullScreenPlayFragment;
import com.solralix.media.MediaUtils.MediaManager;
import com.solralix.media.MediaUtils.MediaService;
import com.solralix.media.video.VideoPlayerManager;
import com.solralix.request.InitRequest;
import com.solralix.seoul.R;
import com.solralix.seoul.StubActivity;
import com.solralix.test.AppServerRule;
import com.solralix.test.Views;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import appserver.Data;

/**
 * Voice and video cards. The JVM has no audio or video decoder: Robolectric's MediaPlayer stands in
 * for it, told here that every source lasts 4 s; for a video the test reports the frame size, as a
 * decoder does once it has read the stream.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaCardsTest {

	@Rule
	public AppServerRule rule = new AppServerRule();

	/**
	 * Filled by the create listener in creation order, so the last entry is the newest player.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void mediaEngine() {
		// A preparation delay of 0 means a prepare call leaves the player prepared without any
		// waiting.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@Test
	public void voiceCardPlaysThroughMediaServiceAndTheBarFollowsIt() throws Exception {
		Cards.load(rule.server, new JSONObject().put("nick", "听众"));
		StubActivity screen = (StubActivity) Cards.open(Cards.planet(4), 4);
		ListView list = (ListView) screen.findViewById(R.id.voice_list);
		// The data file gives planet 4 ten voice cards.
		assertEquals(10, Cards.cards(list));

		Cards.click(list, "声音10", R.id.play_media);
		// Robolectric only records the service start; the test builds MediaService from that
		// intent and runs its start command with start id 1.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MediaService.class.getName(), start.getComponent().getClassName());
		MediaService service = Robolectric.buildService(MediaService.class, start).create().startCommand(0, 1).get();
		Cards.idle();
		assertTrue(MediaManager.getInstance().isPlaying());
		MediaPlayer player = players.get(players.size() - 1);
		// The new player's source is 30050.mp3 under the audio base URL.
		assertEquals(DataSource.toDataSource(InitRequest.BASE_AUDIO_URL + "30050.mp3"), shadowOf(player).getDataSource());
		// Item 1 is 声音10's card, and its play sign has become 1.
		assertEquals(1, ((CardInfo) list.getAdapter().getItem(1)).getPlaySign());
		View bar = screen.findViewById(R.id.current_pay_layout);
		// While the playing card's row is on screen, the bar stays hidden.
		assertEquals(View.GONE, bar.getVisibility());

		// the playing card scrolls away: the bar shows it
		Cards.scrollToEnd(list);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertTrue(((TextView) screen.findViewById(R.id.card_info)).getText().toString().endsWith("-老王"));

		// the bar's button pauses it
		screen.findViewById(R.id.play).performClick();
		// The pause click asks for a second start command, which the test hands to the same
		// service with start id 2.
		service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 2);
		Cards.idle();
		assertFalse(MediaManager.getInstance().isPlaying());
		// Both the app's manager and the underlying player report that playback has stopped.
		assertFalse(player.isPlaying());
	}

	@Test
	public void theVoiceListAppendsItsNextPageOnce() throws Exception {
		Cards.load(rule.server, new JSONObject().put("nick", "听众"));
		Data data = new Data(rule.server);
		// Adds 声音11 to 声音21, with audio ids 30071 to 30081. These 11 cards plus the data file's 10
		// make 21, one past the first page of 20.
		for (int i = 11; i <= 21; i++) {
			data.addCard(new JSONObject().put("title", "声音" + i).put("content", "声音" + i).put("audioids", String.valueOf(30060 + i)).put("duration", 3),
					rule.server.store.user("20002"), data.homeland(Cards.planet(4)));
		}
		StubActivity screen = (StubActivity) Cards.open(Cards.planet(4), 4);
		ListView list = (ListView) screen.findViewById(R.id.voice_list);
		assertEquals(20, Cards.cards(list));

		// a drag and its settling both end at the bottom before the next page comes
		Cards.scrollToEnd(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Set<String> shown = new HashSet<String>();
		// Reads items 1 to cards(list), because the adapter's item 0 comes before the cards, as in
		// the voice test above.
		for (int i = 1; i <= Cards.cards(list); i++) {
			shown.add(((CardInfo) list.getAdapter().getItem(i)).getContent());
		}
		// All 21 cards of planet 21004 in the store are shown, so the second page did arrive.
		assertEquals(Data.list(data.cards(), "homelandId", Cards.planet(4)).size(), Cards.cards(list));
		// The number of distinct contents equals the number of rows, so no card was appended
		// twice.
		assertEquals(Cards.cards(list), shown.size());
	}

	@Test
	public void videoCardPlaysInlineAndFullScreen() throws Exception {
		Cards.load(rule.server, new JSONObject().put("nick", "观众"));
		StubActivity screen = (StubActivity) Cards.open(Cards.planet(5), 5);
		ListView list = (ListView) screen.findViewById(R.id.video_list);
		assertEquals(1, Cards.cards(list));

		// Clicking the row's video view creates a player whose source is the card's mp4.
		Cards.click(list, "海边", R.id.video_controller_view);
		MediaPlayer player = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(InitRequest.BASE_VIDEO_URL + "30051.mp4"), shadowOf(player).getDataSource());
		decoded(player);
		assertTrue(VideoPlayerManager.getInstance().isPlaying());
		CardInfo card = (CardInfo) list.getAdapter().getItem(1);
		// Once the frame size arrives, the card leaves its loading state and hides the progress
		// view.
		assertFalse(card.isLoading);
		assertEquals(View.GONE, Views.row(list, "海边").findViewById(R.id.video_loading_progress).getVisibility());

		Views.row(list, "海边").findViewById(R.id.iv_full_screen).performClick();
		// The full screen is started for a result, and that result carries the playing position
		// back.
		Intent full = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(FullScreenPlayFragment.class, full.getSerializableExtra("fragment"));
		// The list screen is paused before the full screen starts, as it is when another activity
		// covers it.
		Cards.controller(screen).pause();
		StubActivity fullScreen = Cards.start(full);
		// One second of looper tasks lets the full screen create its player, and decoded then
		// completes it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		decoded(players.get(players.size() - 1));
		assertTrue(VideoPlayerManager.getInstance().isPlaying());
		// Lets 1.5 s of playback pass, so the progress sent back is above 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// the landscape video turns the device: the screen is made again on the same card and position
		ActivityController<?> fullController = Cards.controller(fullScreen);
		// recreate gives a new activity for the same intent, and the close button is clicked on
		// that new one.
		fullController.recreate();
		fullScreen = (StubActivity) fullController.get();
		fullScreen.findViewById(R.id.iv_close_full).performClick();
		assertTrue(fullScreen.isFinishing());
		// Result code 101 carries the card under 'info' and its position under 'progress'.
		assertEquals(101, shadowOf(fullScreen).getResultCode());
		Intent back = shadowOf(fullScreen).getResultIntent();
		assertEquals(card.getId(), ((CardInfo) back.getSerializableExtra("info")).getId());
		assertTrue(back.getIntExtra("progress", 0) > 0);

		// back in the list the card goes on from where the full screen stopped
		fullController.pause().stop().destroy();
		shadowOf(screen).receiveResult(full, 101, back);
		Cards.controller(screen).resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		decoded(players.get(players.size() - 1));
		assertTrue(VideoPlayerManager.getInstance().isPlaying());
		// The list's player continues at the returned position or later.
		assertTrue(VideoPlayerManager.getInstance().getCurrentPosition() >= back.getIntExtra("progress", 0));
	}

	/** The decoder has read the stream: the player is prepared and reports the frame size. */
	private static void decoded(MediaPlayer player) throws Exception {
		// Waits until the player is prepared; with the 0 ms delay set above, this follows as soon
		// as the app calls prepare.
		Cards.until(() -> shadowOf(player).isPrepared());
		// MediaPlayer keeps its size listener in a private field; the test calls it as a decoder
		// would, with a 640 by 360 frame.
		MediaPlayer.OnVideoSizeChangedListener size = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
		size.onVideoSizeChanged(player, 640, 360);
		Cards.idle();
	}
}
