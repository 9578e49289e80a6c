/*
 * Robolectric tests that run each way of publishing a card against the rule's in-process server. A
 * test makes a planet with a fresh author, feeds device sources through Fixture (pictures in the
 * media store, video files, a microphone, a camera, a location), opens the first screen with the
 * extras the app would pass, and then builds each next screen from the intent the previous one
 * recorded. Most card tests then read the single row in the server's houses table, check its
 * fields and stored files, and wait for its text in the planet's feed. The author field and the
 * device fakes are the state the tests share; releaseDevices resets the fakes after each test.
 */
package com.solralix.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.solralix.X1038.R;
import com.solralix.entity.PictureInfo;
import com.solralix.fragment.PhotoPostFragment;
import com.solralix.seoul.AudioRecordActivity;
import com.solralix.seoul.PhotoPickersActivity;
import com.solralix.seoul.PopActivity;
import com.solralix.seoul.PublishActivity;
import com.solralix.seoul.PublishBickerActivity;
import com.solralix.seoul.PublishCommCardActivity;
import com.solralix.seoul.PushPlayActivity;
import com.solralix.seoul.PushVoteActivity;
import com.solralix.seoul.SelectMediaActivity;
import com.solralix.seoul.SolralixClipPictureActivity;
import com.solralix.seoul.StubActivity;
import com.solralix.seoul.TakeVideoActivity;
import com.solralix.test.AppServerRule;
import com.solralix.test.Wait;
import com.solralix.utils.MapLocationUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import appserver.Store;

/** Each job of publishing, opened as the app opens it, ending with the card stored and shown in its planet's feed. */
@RunWith(RobolectricTestRunner.class)
public class PublishJobsTest {

	/**
	 * Each test seeds and reads the server through this rule's field.
	 */
	@Rule
	public AppServerRule rule = new AppServerRule();

	/**
	 * Set by planet() for the test's planet; the cropping test makes its author directly and
	 * leaves this field unset.
	 */
	private JSONObject author;

	@After
	public void releaseDevices() {
		// Clears the microphone input that Fixture.microphone provides, so the next test's
		// recorder does not read it.
		ShadowAudioRecord.clearSource();
		// the shared location client keeps the Application it was made with
		MapLocationUtil.obtain(RuntimeEnvironment.getApplication()).locationDeatory();
	}

	/**
	 * Makes a new author on every call, so each test works with one planet and its own owner.
	 */
	private JSONObject planet(int type, String name) throws Exception {
		author = Fixture.author(rule.server);
		return Fixture.planet(rule.server, author, type, name);
	}

	/**
	 * Every card test publishes exactly once, so anything other than one row in houses means a
	 * send stored nothing or stored twice.
	 */
	private JSONObject onlyCard() {
		List<JSONObject> cards = rule.server.store.table("houses");
		assertEquals(1, cards.size());
		return cards.get(0);
	}

	/**
	 * Opens a new feed screen for the planet rather than reusing an open one, so the text must
	 * come from the stored card as the feed loads it.
	 */
	private void assertFeedShows(JSONObject planet, String text) throws Exception {
		Activity feed = Fixture.openPlanet(planet);
		Fixture.waitFor(() -> Fixture.shows(feed, text));
	}

	@Test
	public void pictureCardWithPhotosPickedFromTheDevice() throws Exception {
		JSONObject planet = planet(2, "图片星");
		// Two pictures, one wide (400 by 300) and one tall (300 by 400), make up the media store
		// that the picker lists.
		Fixture.addToMediaStore(Fixture.picture("sea.png", 400, 300, Color.BLUE), false);
		Fixture.addToMediaStore(Fixture.picture("sun.png", 300, 400, Color.RED), false);
		Activity feed = Fixture.openPlanet(planet);
		feed.findViewById(R.id.send_pic_layout).performClick();
		// The first click opens the picture options on the feed, and the second picks from the
		// device.
		feed.findViewById(R.id.picker_photos).performClick();

		PhotoPickersActivity picker = Robolectric.buildActivity(PhotoPickersActivity.class,
				shadowOf(feed).getNextStartedActivity()).setup().get();
		GridView grid = picker.findViewById(R.id.picker_grid);
		// The grid has one item per picture placed in the media store.
		assertEquals(2, grid.getAdapter().getCount());
		shadowOf(grid).performItemClick(0);
		shadowOf(grid).performItemClick(1);
		// Confirming the selection starts the post form hosted in StubActivity, with the picked
		// paths in its bundle extra.
		picker.findViewById(R.id.title_other).performClick();

		Intent open = shadowOf(picker).getNextStartedActivity();
		ActivityController<StubActivity> controller = Robolectric.buildActivity(StubActivity.class, open).setup();
		// made again, as a turn of the device does, it shows the two pictures and one add tile after them
		controller.recreate();
		StubActivity post = controller.get();
		RecyclerView photos = post.findViewById(R.id.photo_rv);
		// Two picked pictures plus the add tile after them give 3 items.
		assertEquals(3, photos.getAdapter().getItemCount());
		Fixture.waitFor(() -> photos.getChildCount() == 3);
		photos.getChildAt(0).findViewById(R.id.img).performClick();
		@SuppressWarnings("unchecked")
		List<PictureInfo> shown = (List<PictureInfo>) shadowOf(post).getNextStartedActivity().getSerializableExtra(PhotoPostFragment.URLS);
		List<String> picked = open.getBundleExtra("bundle").getStringArrayList(PhotoPostFragment.URLS);
		assertEquals(2, shown.size());
		// The viewer's list keeps the order and paths of the picker's list, even after the
		// recreate.
		assertEquals(picked.get(0), shown.get(0).getPath());
		assertEquals(picked.get(1), shown.get(1).getPath());
		EditText text = post.findViewById(R.id.input_txt);
		// The input gets focus before typing, as it would from a user's tap.
		shadowOf(post).setCurrentFocus(text);
		text.setText("海边的日出");
		post.findViewById(R.id.send).performClick();
		// The send waits on uploads and the request, so up to 20 seconds are allowed for the form
		// to finish.
		assertTrue(Wait.until(20000, post::isFinishing));

		JSONObject card = onlyCard();
		assertEquals("海边的日出", card.getString("content"));
		JSONArray pictures = card.getJSONArray("pictures");
		assertEquals(2, pictures.length());
		// The picture field joins the ids of the two pictures with commas.
		assertEquals(2, card.getString("picture").split(",").length);
		// Each stored picture entry carries its measured width.
		assertTrue(pictures.getJSONObject(0).getInt("width") > 0);
		assertFeedShows(planet, "海边的日出");
	}

	@Test
	public void eventPostFormSendsTitleAndPictures() throws Exception {
		// Type 11 is an event planet, whose form sends the typed text as the card's title and not
		// as its content.
		JSONObject planet = planet(11, "音乐节");
		Fixture.addToMediaStore(Fixture.picture("stage.png", 200, 200, Color.GREEN), false);
		// as DynamicFragment.startPublishPage opens the picker for an event planet
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPickersActivity.class)
				.putExtra("domainId", planet.getInt("id")).putExtra("planetType", 11)
				.putExtra("is_show_camera", false).putExtra("select_mode", 1).putExtra("max_num", 9);
		PhotoPickersActivity picker = Robolectric.buildActivity(PhotoPickersActivity.class, intent).setup().get();
		shadowOf((GridView) picker.findViewById(R.id.picker_grid)).performItemClick(0);
		picker.findViewById(R.id.title_other).performClick();

		StubActivity post = Robolectric.buildActivity(StubActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
		EditText text = post.findViewById(R.id.input_txt);
		shadowOf(post).setCurrentFocus(text);
		text.setText("今晚八点开演");
		post.findViewById(R.id.send).performClick();
		assertTrue(Wait.until(20000, post::isFinishing));

		JSONObject card = onlyCard();
		assertEquals("今晚八点开演", card.getString("title"));
		assertEquals(1, card.getJSONArray("pictures").length());
		assertEquals(11, card.getInt("planetType"));
		assertFeedShows(planet, "今晚八点开演");
	}

	@Test
	public void statusWithAPickedVideoTaggedWithTheCity() throws Exception {
		JSONObject planet = planet(101, "悦见");
		// The location fake is set before the form opens, so its lookup resolves to 首尔.
		Fixture.locatedIn("首尔");
		// Arguments after the file are its byte size, its duration in milliseconds and its width
		// and height; 6000 ms becomes the stored duration 6.
		File video = Fixture.video(new File(RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), "walk.mp4"),
				150000, 6000, 640, 360);
		// as YJWebFragment's "从相册选择视频" opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectMediaActivity.class)
				.putExtra("homeland_id", planet.getInt("id")).putExtra("planet_type", 101);
		// SelectMediaActivity only relays: after the gallery pick it starts the publish form and
		// finishes.
		SelectMediaActivity relay = Robolectric.buildActivity(SelectMediaActivity.class, intent).setup().get();
		Fixture.pickFromGallery(relay, video, true);
		assertTrue(relay.isFinishing());

		PublishCommCardActivity publish = Robolectric.buildActivity(PublishCommCardActivity.class,
				shadowOf(relay).getNextStartedActivity()).setup().get();
		// The city appears on the form asynchronously, so the send waits for it so that the
		// location is included in the card.
		Fixture.waitFor(() -> Fixture.shows(publish, "首尔"));
		((EditText) publish.findViewById(R.id.input_txt)).setText("江边散步");
		publish.findViewById(R.id.title_other).performClick();
		assertTrue(Wait.until(20000, publish::isFinishing));

		JSONObject card = onlyCard();
		assertEquals("江边散步", card.getString("content"));
		assertEquals("首尔", card.getString("location"));
		assertEquals(6, card.getInt("duration"));
		// The uploaded video file holds all 150000 bytes written by the fixture.
		assertEquals(150000, rule.server.store.file(card.getString("videoId")).bytes.length);
		// the planet type 101 feed is a web page of the H5 host, not a list screen of the app
	}

	@Test
	public void statusWithOnePhoto() throws Exception {
		JSONObject planet = planet(101, "悦见");
		Fixture.addToMediaStore(Fixture.picture("cat.png", 300, 300, Color.GRAY), false);
		// as YJWebFragment's "从相册选择图片" opens the picker
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPickersActivity.class)
				.putExtra("domainId", planet.getInt("id")).putExtra("planetType", 101)
				.putExtra("return_data", PhotoPickersActivity.RETURN_DATA_COMM_CARD_LIST).putExtra("max_num", 1);
		PhotoPickersActivity picker = Robolectric.buildActivity(PhotoPickersActivity.class, intent).setup().get();
		shadowOf((GridView) picker.findViewById(R.id.picker_grid)).performItemClick(0);
		picker.findViewById(R.id.title_other).performClick();

		PublishCommCardActivity publish = Robolectric.buildActivity(PublishCommCardActivity.class,
				shadowOf(picker).getNextStartedActivity()).setup().get();
		((EditText) publish.findViewById(R.id.input_txt)).setText("猫");
		publish.findViewById(R.id.title_other).performClick();
		assertTrue(Wait.until(20000, publish::isFinishing));

		JSONObject card = onlyCard();
		// A status with a photo is stored with type 0.
		assertEquals(0, card.getInt("type"));
		assertEquals(1, card.getJSONArray("pictures").length());
	}

	@Test
	public void pictureVoteWithAHeaderImage() throws Exception {
		JSONObject planet = planet(6, "投票星");
		// as VoteCardListFragment's "图片投票" opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushVoteActivity.class)
				.putExtra("type", 1).putExtra("homeland_id", planet.getInt("id")).putExtra("domain_name", "投票星");
		PushVoteActivity vote = Robolectric.buildActivity(PushVoteActivity.class, intent).setup().get();
		((EditText) vote.findViewById(R.id.push_vote_header_edit)).setText("哪张好看");
		// The header image is picked and cropped through the flow that tapping that image view
		// starts.
		Fixture.pickAndCrop(vote, vote.findViewById(R.id.push_vote_header_image),
				Fixture.picture("head.png", 600, 400, Color.BLACK));
		ListView list = vote.findViewById(R.id.activity_push_vote_listview);
		String[] names = {"红", "蓝"};
		for (int i = 0; i < names.length; i++) {
			// The option rows start at child 1 of the list, so name i sits at child i + 1.
			View row = list.getChildAt(i + 1);
			row.findViewById(R.id.push_adapter_item_edit).performClick();
			Fixture.typeInDialog(names[i]);
			// The row is looked up again after the name dialog instead of reusing row, so the crop
			// goes to the view now at that position.
			Fixture.pickAndCrop(vote, list.getChildAt(i + 1).findViewById(R.id.push_adapter_item_option),
					Fixture.picture(i + ".png", 300, 300, i == 0 ? Color.RED : Color.BLUE));
		}
		vote.findViewById(R.id.title_other).performClick();
		assertTrue(Wait.until(20000, vote::isFinishing));

		JSONObject card = onlyCard();
		assertEquals("哪张好看", card.getString("title"));
		assertEquals(1, card.getInt("type"));
		// The header picture is stored as an uploaded media id.
		assertTrue(card.getJSONObject("picture").getInt("mid") > 0);
		JSONArray options = card.getJSONArray("voteOptionModels");
		assertEquals(2, options.length());
		// Options keep their order, so index 1 is the second name typed, 蓝.
		assertEquals("蓝", options.getJSONObject(1).getString("content"));
		assertTrue(options.getJSONObject(1).getJSONObject("picture").getInt("width") > 0);
		assertFeedShows(planet, "哪张好看");
	}

	/** Opens the debate form of the planet as BickerCardListFragment's "发起辩论" does, with a microphone and the title typed. */
	private static PublishBickerActivity debate(JSONObject planet, String title) throws Exception {
		// The microphone fake must be in place before the form is built so that its recorder reads
		// from it.
		Fixture.microphone(440);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishBickerActivity.class)
				.putExtra("homeland_id", planet.getInt("id")).putExtra("domain_name", planet.getString("name"));
		PublishBickerActivity debate = Robolectric.buildActivity(PublishBickerActivity.class, intent).setup().get();
		((EditText) debate.findViewById(R.id.publish_bicker_edit)).setText(title);
		return debate;
	}

	@Test
	public void debateTopicWithCoverVoiceTitleAndSides() throws Exception {
		JSONObject planet = planet(8, "辩论星");
		PublishBickerActivity debate = debate(planet, "猫好还是狗好");
		((EditText) debate.findViewById(R.id.publish_first_idea)).setText("猫派");
		((EditText) debate.findViewById(R.id.publish_second_idea)).setText("狗派");
		Fixture.pickAndCrop(debate, debate.findViewById(R.id.publish_bicker_image), Fixture.picture("c.png", 500, 300, Color.GREEN));
		View record = debate.findViewById(R.id.rtv_add_record);
		// Holding the record view for 2.5 seconds of scheduler time records the voice title;
		// releasing it opens the save dialog.
		Fixture.touch(record, MotionEvent.ACTION_DOWN);
		Fixture.pass(2500);
		Fixture.touch(record, MotionEvent.ACTION_UP);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure).performClick();
		// Sending before the voice upload is done would leave out the audio, so the private
		// uploadAid field is polled until it is set.
		assertTrue(Wait.until(10000, () -> ReflectionHelpers.getField(debate, "uploadAid") != null));
		debate.findViewById(R.id.title_other).performClick();
		assertTrue(Wait.until(20000, debate::isFinishing));

		JSONObject card = onlyCard();
		assertEquals("猫好还是狗好", card.getString("title"));
		assertEquals("猫派", card.getString("positiveSide"));
		assertEquals("狗派", card.getString("negativeSide"));
		Store.StoredFile voice = rule.server.store.file(card.getString("audioTitle"));
		// The voice title is stored as a wav file longer than 2 * 88200 = 176400 bytes.
		assertTrue(voice.name.endsWith(".wav") && voice.bytes.length > 2 * 88200);
		// 2.5 seconds recorded give a stored duration of at least 2.
		assertTrue(card.getInt("titleDuration") >= 2);
		// The cover is stored as a jpg file even though the source picture is a png.
		assertTrue(rule.server.store.file(card.getString("pid")).name.endsWith(".jpg"));
		assertFeedShows(planet, "猫好还是狗好");
	}

	@Test
	public void debateVoiceTitleRecordedButItsDialogClosedIsStillSent() throws Exception {
		PublishBickerActivity debate = debate(planet(8, "辩论星"), "早起好还是晚睡好");
		View record = debate.findViewById(R.id.rtv_add_record);
		Fixture.touch(record, MotionEvent.ACTION_DOWN);
		Fixture.pass(2500);
		Fixture.touch(record, MotionEvent.ACTION_UP);
		// the record dialog closed without its save button: the recording stays on the form
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
		debate.findViewById(R.id.title_other).performClick();
		// The recording kept on the form is still sent, and the stored audio below is a wav file.
		assertTrue("the debate sent and the screen closed", Wait.until(20000, debate::isFinishing));
		assertTrue(rule.server.store.file(onlyCard().getString("audioTitle")).name.endsWith(".wav"));
	}

	@Test
	public void videoQuizRecordedWithTheCamera() throws Exception {
		JSONObject planet = planet(9, "竞猜星");
		// The camera fake has to exist before TakeVideoActivity opens it.
		Fixture.camera();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakeVideoActivity.class)
				.putExtra(TakeVideoActivity.HOMELANDID_KEY, planet.getString("id"));
		TakeVideoActivity take = Robolectric.buildActivity(TakeVideoActivity.class, intent).setup().get();
		TextureView preview = take.findViewById(R.id.take_video_surface);
		// Reporting the preview surface by hand lets the screen start its camera preview, which
		// recording needs.
		preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 320);
		View button = take.findViewById(R.id.activity_takevideo_start_take);
		Fixture.touch(button, MotionEvent.ACTION_DOWN);
		Fixture.pass(100);
		// the camera writes what it records to the recorder's output file
		MediaRecorder recorder = ReflectionHelpers.getField(take, "mMediaRecorder");
		// The fixture writes 300000 bytes and 3000 ms there, which reappear as the stored file
		// size and duration 3.
		Fixture.video(new File(shadowOf(recorder).getOutputPath()), 300000, 3000, 480, 720);
		Fixture.pass(2500);
		Fixture.touch(button, MotionEvent.ACTION_UP);

		ShadowActivity.IntentForResult next = Fixture.startedForResult(take);
		PushPlayActivity quiz = Robolectric.buildActivity(PushPlayActivity.class, next.intent).setup().get();
		// The quiz form uploads the video by itself and shows 上传成功 before the question can be
		// sent.
		assertTrue(Wait.until(10000, () -> Fixture.shows(quiz, "上传成功")));
		((EditText) quiz.findViewById(R.id.activity_push_play_question)).setText("这是哪里");
		((EditText) quiz.findViewById(R.id.activity_push_play_right_answer)).setText("首尔");
		quiz.findViewById(R.id.title_other).performClick();
		assertTrue(Wait.until(10000, quiz::isFinishing));
		// Handing the quiz's result back is what makes the camera screen finish.
		shadowOf(take).receiveResult(next.intent, shadowOf(quiz).getResultCode(), shadowOf(quiz).getResultIntent());
		assertTrue(take.isFinishing());

		JSONObject card = onlyCard();
		assertEquals("首尔", card.getString("answer"));
		assertEquals(3, card.getInt("duration"));
		assertEquals(300000, rule.server.store.file(card.getString("videoId")).bytes.length);
		assertFeedShows(planet, "这是哪里");
	}

	@Test
	public void voiceCardRecordedInSegmentsWithAChangedVoice() throws Exception {
		JSONObject planet = planet(4, "声音星");
		// Registers voice type 3, which the stored card's distortionId must match after the change
		// of voice.
		Fixture.voiceType(rule.server, 3, "萝莉", 12, 0);
		Fixture.microphone(300);
		FragmentActivity feed = (FragmentActivity) Fixture.openPlanet(planet);
		feed.findViewById(R.id.send_view).performClick();
		ShadowActivity.IntentForResult recording = Fixture.startedForResult(feed);
		AudioRecordActivity recorder = Robolectric.buildActivity(AudioRecordActivity.class, recording.intent).setup().get();
		LinearLayout types = recorder.findViewById(R.id.ll_audio_types);
		// The type views are filled after a load; the second child is the seeded voice picked
		// below.
		Fixture.waitFor(() -> types.getChildCount() == 2);
		View button = recorder.findViewById(R.id.audio_recorder_button);
		// Two segments of 1200 ms each, each started and stopped by a click, about 2.4 seconds in
		// all, hence a duration of at least 2.
		for (int segment = 0; segment < 2; segment++) {
			button.performClick();
			Fixture.pass(1200);
			button.performClick();
		}
		types.getChildAt(1).performClick();
		// The voice change runs in the background; the private isChanging flag turns false when it
		// is done, and only then is the result taken.
		assertTrue(Wait.until(10000, () -> !(Boolean) ReflectionHelpers.getField(recorder, "isChanging")));
		recorder.findViewById(R.id.title_other).performClick();
		Intent result = shadowOf(recorder).getResultIntent();
		// The file handed back is the changed one, whose name contains target_.
		assertTrue(result.getStringExtra(AudioRecordActivity.AUDIO_FILE_NAME).contains("target_"));
		// On the result, the feed starts PublishActivity with the recording.
		shadowOf(feed).receiveResult(recording.intent, shadowOf(recorder).getResultCode(), result);

		PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
		assertTrue(Wait.until(10000, () -> Fixture.shows(publish, "上传成功")));
		((EditText) publish.findViewById(R.id.publish_title)).setText("我的新歌");
		publish.findViewById(R.id.title_other).performClick();
		Fixture.waitFor(publish::isFinishing);

		JSONObject card = onlyCard();
		assertEquals("我的新歌", card.getString("title"));
		assertEquals(3, card.getInt("distortionId"));
		assertTrue(card.getInt("duration") >= 2);
		Store.StoredFile voice = rule.server.store.file(card.getString("audioids"));
		assertTrue(voice.name.startsWith("target_"));
		// the open feed reloads on the publish broadcast
		Fixture.waitFor(() -> Fixture.shows(feed, "我的新歌"));
	}

	@Test
	public void videoCardPickedInTheVideoFeed() throws Exception {
		JSONObject planet = planet(5, "视频星");
		File video = Fixture.video(new File(RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), "cat.mp4"),
				200000, 8000, 640, 360);
		FragmentActivity feed = (FragmentActivity) Fixture.openPlanet(planet);
		feed.findViewById(R.id.send_view).performClick();
		// The first fragment's context menu is answered directly with item id 1, which leads to
		// the gallery pick below.
		feed.getSupportFragmentManager().getFragments().get(0).onContextItemSelected(new RoboMenuItem(1));
		Fixture.pickFromGallery(feed, video, true);

		PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
		Fixture.waitFor(() -> Fixture.shows(publish, "上传成功"));
		// The progress bar's maximum is the video's size of 200000 bytes.
		assertEquals(200000, ((ProgressBar) publish.findViewById(R.id.publish_upload_progress)).getMax());
		((EditText) publish.findViewById(R.id.publish_title)).setText("猫跳舞");
		publish.findViewById(R.id.title_other).performClick();
		Fixture.waitFor(publish::isFinishing);

		JSONObject card = onlyCard();
		assertEquals(8, card.getInt("duration"));
		// The width 640 comes from the fixture video's 640 by 360 frame.
		assertEquals(640, card.getInt("width"));
		assertEquals(200000, rule.server.store.file(card.getString("ids")).bytes.length);
		Fixture.waitFor(() -> Fixture.shows(feed, "猫跳舞"));
	}

	@Test
	public void gifDubbedWithCountdownChangedVoiceAndMp3() throws Exception {
		JSONObject planet = planet(7, "配音星");
		Fixture.voiceType(rule.server, 3, "大叔", -5, 0);
		// Gallery picture 51 is captioned 一只猫; its returned pid must reappear in the card.
		String pid = Fixture.galleryPicture(rule.server, 51, "一只猫");
		Fixture.microphone(300);
		FragmentActivity feed = (FragmentActivity) Fixture.openPlanet(planet);
		feed.findViewById(R.id.choice_gif).performClick();
		StubActivity dub = Robolectric.buildActivity(StubActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
		RecyclerView gallery = dub.findViewById(R.id.rcv_gif);
		// The list is awaited until both its adapter and its laid-out children reach 2, so that
		// the child taken at index 0 exists.
		Fixture.waitFor(() -> gallery.getAdapter().getItemCount() == 2 && gallery.getChildCount() == 2);
		gallery.getChildAt(0).performClick();
		Fixture.waitFor(() -> Fixture.shows(dub, "一只猫")
				&& ((LinearLayout) dub.findViewById(R.id.ll_audio_types)).getChildCount() == 2);

		// Pressing record starts a countdown first; 100 ms in, it shows 3.
		dub.findViewById(R.id.audio_recorder_button).performClick();
		Fixture.pass(100);
		assertTrue(Fixture.shows(dub, "3"));
		// After 3000 ms more the countdown view is gone and recording runs for the next 1500 ms
		// before the second press stops it.
		Fixture.pass(3000);
		assertEquals(View.GONE, dub.findViewById(R.id.tv_count_down).getVisibility());
		Fixture.pass(1500);
		dub.findViewById(R.id.audio_recorder_button).performClick();
		((LinearLayout) dub.findViewById(R.id.ll_audio_types)).getChildAt(1).performClick();
		// Picking the seeded voice starts a background change, given 2 seconds before publishing.
		Fixture.pass(2000);
		dub.findViewById(R.id.title_publish).performClick();
		assertTrue(Wait.until(20000, dub::isFinishing));

		JSONObject card = onlyCard();
		assertEquals(51, card.getInt("galleryId"));
		assertEquals(Long.parseLong(pid), card.getLong("pid"));
		Store.StoredFile voice = rule.server.store.file(card.getString("aid"));
		// The uploaded voice is the changed file, named target_ and encoded as mp3.
		assertTrue(voice.name.startsWith("target_") && voice.name.endsWith(".mp3"));
		// an MPEG audio frame (or its ID3 tag) starts the file
		assertTrue((voice.bytes[0] & 0xff) == 0xff || new String(voice.bytes, 0, 3).equals("ID3"));
		Fixture.waitFor(() -> Fixture.shows(feed, "一只猫"));
	}

	@Test
	public void pictureCroppedToARatioAndUploaded() throws Exception {
		// Only a signed-in author is needed; the crop uploads a picture and publishes no card.
		Fixture.author(rule.server);
		File photo = Fixture.picture("p.png", 800, 600, Color.CYAN);
		// as CreateActiveDomainActivity asks for a 16:9 cover
		Bundle bundle = new Bundle();
		// Mode 64 asks the crop pop for the 16:9 shape.
		bundle.putInt(PopActivity.CLIP_PICUTRE_MODE, 64);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopActivity.class)
				.putExtra(PopActivity.POP_TYPE, PopActivity.POP_TYPE_CLIP_PICTURE).putExtra(PopActivity.POP_BUNDLE, bundle);
		PopActivity pop = Robolectric.buildActivity(PopActivity.class, intent).setup().get();
		pop.findViewById(R.id.change_form_file_list).performClick();
		Fixture.pickFromGallery(pop, photo, false);
		Fixture.crop(pop);
		assertTrue(Wait.until(10000, pop::isFinishing));
		// The pop ends with its upload result code, and the media id of the uploaded picture is in
		// its result intent.
		assertEquals(PopActivity.CLIP_PICTURE_UPLOAD_RESULD_CODE, shadowOf(pop).getResultCode());
		Store.StoredFile stored = rule.server.store.file(shadowOf(pop).getResultIntent().getStringExtra(PopActivity.CLIP_PICTURE_MID));
		BitmapFactory.Options size = new BitmapFactory.Options();
		// Only the bounds are decoded, so the ratio is measured without building the bitmap.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(stored.bytes, 0, stored.bytes.length, size);
		// 16 / 9 is about 1.778; a tolerance of 0.05 allows for rounding in the crop.
		assertEquals(16 / 9.0, size.outWidth / (double) size.outHeight, 0.05);

		Intent clip = new Intent(RuntimeEnvironment.getApplication(), SolralixClipPictureActivity.class)
				.putExtra(SolralixClipPictureActivity.PIC_URI, photo.getPath()).putExtra(SolralixClipPictureActivity.CLIP_MODE, 4);
		ActivityController<SolralixClipPictureActivity> controller =
				Robolectric.buildActivity(SolralixClipPictureActivity.class, clip).setup().windowFocusChanged(true);
		controller.get().findViewById(R.id.tv_clip_picture_next).performClick();
		// The same bounds-only options are reused for the file path returned as path.
		BitmapFactory.decodeFile(shadowOf(controller.get()).getResultIntent().getStringExtra("path"), size);
		// 3 / 2 = 1.5, with the same 0.05 tolerance.
		assertEquals(3 / 2.0, size.outWidth / (double) size.outHeight, 0.05);
	}
}
