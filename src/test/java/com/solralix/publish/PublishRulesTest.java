/*
 * Robolectric tests that drive the publishing screens against the local app server that
 * AppServerRule provides. Each test builds an activity from an intent, clicks or touches its
 * views, and uses Fixture helpers to let time pass and to feed in media, gallery picks and server
 * data. It then checks toasts, started activities, files on disk and the tables of the server's
 * store. The server is shared through the rule: one test stops it and starts it again on the same
 * port, and two tests read its "houses" table to prove that nothing was published. The shadow
 * microphone source is reset after every test.
 */
package com.solralix.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solralix.X1038.R;
import com.solralix.fragment.SelectGifFragment;
import com.solralix.media.util.FilePathUtil;
import com.solralix.seoul.AudioRecordActivity;
import com.solralix.seoul.PhotoPickersActivity;
import com.solralix.seoul.PopActivity;
import com.solralix.seoul.PushPlayActivity;
import com.solralix.seoul.PushVoteActivity;
import com.solralix.seoul.SelectMediaActivity;
import com.solralix.seoul.StubActivity;
import com.solralix.seoul.TakeVideoActivity;
import com.solralix.test.AppServerRule;
import com.solralix.test.Wait;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** The rules the publishing jobs rest on: option counts, recording and file limits, failed uploads, the voice change. */
@RunWith(RobolectricTestRunner.class)
public class PublishRulesTest {

	/**
	 * Each test gets the server from this rule. Tests read rule.server.store to check what reached
	 * it, and use rule.port to bring a stopped server back at the same address.
	 */
	@Rule
	public AppServerRule rule = new AppServerRule();

	@After
	public void quietMicrophone() {
		// Resets the shadow AudioRecord source after every test, so audio set up for one test
		// cannot feed the next.
		ShadowAudioRecord.clearSource();
	}

	/**
	 * setup() runs the activity through create, start and resume, so its views and adapters exist
	 * when the test clicks them. The planet's integer id goes in as homeland_id.
	 */
	private PushVoteActivity vote(int type, JSONObject planet) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushVoteActivity.class)
				.putExtra("type", type).putExtra("homeland_id", planet.getInt("id")).putExtra("domain_name", "投票星");
		return Robolectric.buildActivity(PushVoteActivity.class, intent).setup().get();
	}

	/** Writes the first two options, then taps "add option" until it is gone; answers how many options the vote has. */
	private static int addOptionsUntilFull(ListView list) {
		// The list carries a header view, so its adapter is a HeaderViewListAdapter. Unwrapping it
		// gives the option adapter, whose positions start at 0 with the first option and do not
		// count the header.
		BaseAdapter options = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The first two rows are real options. Each is filled by its edit button, which opens a
		// dialog that Fixture.typeInDialog answers.
		for (int i = 0; i < 2; i++) {
			options.getView(i, null, list).findViewById(R.id.push_adapter_item_edit).performClick();
			Fixture.typeInDialog("选项" + i);
		}
		int last = options.getCount() - 1;
		// View type 1 marks the trailing "add option" row. Clicking it and typing a text adds an
		// option, and the loop ends once the last row is an option, which means the screen will
		// take no more.
		while (options.getItemViewType(last) == 1) {
			options.getView(last, null, list).performClick();
			Fixture.typeInDialog("选项" + last);
			last = options.getCount() - 1;
		}
		// Once the loop stops, the trailing add row is gone, so the count is the number of options
		// alone.
		return options.getCount();
	}

	@Test
	public void votesTakeTwoToSixTextOrTwoToNinePictureOptions() throws Exception {
		JSONObject planet = Fixture.planet(rule.server, Fixture.author(rule.server), 6, "投票星");
		PushVoteActivity text = vote(PushVoteActivity.TYPE_VOTE_TEXT, planet);
		ListView list = text.findViewById(R.id.activity_push_vote_listview);
		// A text vote stops adding at six options.
		assertEquals(6, addOptionsUntilFull(list));
		((EditText) text.findViewById(R.id.push_vote_header_edit)).setText("去哪玩");
		BaseAdapter options = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Row 0 is deleted five times, which leaves one of the six options. Publishing must then
		// be refused with the two-option toast, and the screen stays open.
		for (int i = 0; i < 5; i++) {
			options.getView(0, null, list).findViewById(R.id.push_adapter_item_delect).performClick();
		}
		text.findViewById(R.id.title_other).performClick();
		assertEquals("至少需要两个选项", ShadowToast.getTextOfLatestToast());
		assertFalse(text.isFinishing());

		PushVoteActivity pictures = vote(PushVoteActivity.TYPE_VOTE_PIC, planet);
		list = pictures.findViewById(R.id.activity_push_vote_listview);
		// A picture vote stops at nine options.
		assertEquals(9, addOptionsUntilFull(list));
		((EditText) pictures.findViewById(R.id.push_vote_header_edit)).setText("哪张好看");
		// These options have only typed text and no picture, so publishing is refused for the
		// empty picture.
		pictures.findViewById(R.id.title_other).performClick();
		assertEquals("图片选项不能为空", ShadowToast.getTextOfLatestToast());
		// An empty "houses" table shows that neither refused vote reached the server.
		assertTrue(rule.server.store.table("houses").isEmpty());
	}

	@Test
	public void videoShorterThanTwoSecondsIsDroppedAndRecordingStopsAtFifteen() throws Exception {
		JSONObject planet = Fixture.planet(rule.server, Fixture.author(rule.server), 9, "竞猜星");
		Fixture.camera();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakeVideoActivity.class)
				.putExtra(TakeVideoActivity.HOMELANDID_KEY, planet.getString("id"));
		TakeVideoActivity take = Robolectric.buildActivity(TakeVideoActivity.class, intent).setup().get();
		TextureView preview = take.findViewById(R.id.take_video_surface);
		// Robolectric never creates a real surface, so the test calls the preview's listener
		// itself to let the screen open its camera and recorder.
		preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 320);
		View button = take.findViewById(R.id.activity_takevideo_start_take);

		Fixture.touch(button, MotionEvent.ACTION_DOWN);
		Fixture.pass(100);
		// The output path comes from the activity's current recorder, so the fake clip sits
		// exactly where the screen expects its take.
		File shortTake = new File(shadowOf((MediaRecorder) ReflectionHelpers.getField(take, "mMediaRecorder")).getOutputPath());
		Fixture.video(shortTake, 1000, 1000, 480, 720);
		Fixture.pass(900);
		// The press lasted 100 + 900 = 1000 ms, under the two-second minimum. The take must be
		// refused, its file deleted, and no editor started.
		Fixture.touch(button, MotionEvent.ACTION_UP);
		assertEquals("录制时间太短", ShadowToast.getTextOfLatestToast());
		assertFalse(shortTake.exists());
		assertNull(shadowOf(take).getNextStartedActivity());

		Fixture.pass(100);
		Fixture.touch(button, MotionEvent.ACTION_DOWN);
		Fixture.pass(100);
		MediaRecorder recorder = ReflectionHelpers.getField(take, "mMediaRecorder");
		// The recorder itself is capped at 15000 ms, and that cap is what ends a held press.
		assertEquals(15000, shadowOf(recorder).getMaxDuration());
		File longTake = Fixture.video(new File(shadowOf(recorder).getOutputPath()), 5000000, 15000, 480, 720);
		// still held: at 15 s the recording stops by itself and goes on to the quiz editor
		assertTrue(Wait.until(20000, () -> shadowOf(take).peekNextStartedActivity() != null));
		ShadowActivity.IntentForResult next = Fixture.startedForResult(take);
		assertEquals(longTake.getPath(), next.intent.getStringExtra(PushPlayActivity.VIDEO_OUTPUT_KEY));
		Fixture.touch(button, MotionEvent.ACTION_UP);
		// Releasing after the automatic stop must not start a second editor for the same take.
		assertNull(shadowOf(take).getNextStartedActivity());

		// a new press after the stop at 15 s records again, and that take goes on
		Fixture.touch(button, MotionEvent.ACTION_DOWN);
		Fixture.pass(100);
		// A new press must build a fresh recorder, because the previous one ended at the cap.
		MediaRecorder again = ReflectionHelpers.getField(take, "mMediaRecorder");
		assertNotNull("a recorder for the new press", again);
		File nextTake = Fixture.video(new File(shadowOf(again).getOutputPath()), 300000, 3000, 480, 720);
		Fixture.pass(2500);
		// This press lasts 100 + 2500 = 2600 ms, past the minimum, so its take goes on to the quiz
		// editor.
		Fixture.touch(button, MotionEvent.ACTION_UP);
		assertEquals(nextTake.getPath(), Fixture.startedForResult(take).intent.getStringExtra(PushPlayActivity.VIDEO_OUTPUT_KEY));
	}

	@Test
	public void emptyOrNonVideoFilesAndTooManyPhotosAreRefused() throws Exception {
		JSONObject planet = Fixture.planet(rule.server, Fixture.author(rule.server), 101, "悦见");
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
		File empty = new File(dir, "empty.mp4");
		// Opening and closing the stream leaves a zero-byte file with a video extension.
		new FileOutputStream(empty).close();
		File notes = new File(dir, "notes.txt");
		FileOutputStream out = new FileOutputStream(notes);
		out.write("hello".getBytes());
		out.close();
		// Each case pairs a picked file with the toast it must raise: the empty video, then a text
		// file that is not a video at all.
		String[][] cases = {{empty.getPath(), "不能上传空文件!"}, {notes.getPath(), "请选择视频文件！"}};
		for (String[] c : cases) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectMediaActivity.class)
					.putExtra("homeland_id", planet.getInt("id")).putExtra("planet_type", 101);
			SelectMediaActivity relay = Robolectric.buildActivity(SelectMediaActivity.class, intent).setup().get();
			Fixture.pickFromGallery(relay, new File(c[0]), true);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			// Each refused pick closes the relay screen without starting anything after it.
			assertTrue(relay.isFinishing());
			assertNull(shadowOf(relay).getNextStartedActivity());
		}

		Fixture.addToMediaStore(Fixture.picture("a.png", 50, 50, Color.RED), false);
		Fixture.addToMediaStore(Fixture.picture("b.png", 50, 50, Color.BLUE), false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPickersActivity.class)
				.putExtra("domainId", planet.getInt("id")).putExtra("planetType", 101)
				.putExtra("return_data", PhotoPickersActivity.RETURN_DATA_COMM_CARD_LIST).putExtra("max_num", 1);
		PhotoPickersActivity picker = Robolectric.buildActivity(PhotoPickersActivity.class, intent).setup().get();
		GridView grid = picker.findViewById(R.id.picker_grid);
		shadowOf(grid).performItemClick(0);
		shadowOf(grid).performItemClick(1);
		assertEquals("最多选择1张图片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedUploadsAreReportedAndCanBeRetried() throws Exception {
		JSONObject planet = Fixture.planet(rule.server, Fixture.author(rule.server), 9, "竞猜星");
		File video = Fixture.video(new File(RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), "q.mp4"),
				100000, 4000, 640, 480);
		// The server is down before the quiz editor is built, so the upload the editor starts on
		// setup fails.
		rule.server.stop();
		// as PopActivity hands a gallery video to the quiz editor
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushPlayActivity.class)
				.putExtra(PushPlayActivity.VIDEO_OUTPUT_KEY, video.getPath()).putExtra("homeland", planet.getString("id"));
		PushPlayActivity quiz = Robolectric.buildActivity(PushPlayActivity.class, intent).setup().get();
		// The retry label appears once the failure is handled.
		assertTrue(Wait.until(10000, () -> Fixture.shows(quiz, "重新上传")));
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
		((EditText) quiz.findViewById(R.id.activity_push_play_question)).setText("猜猜我在哪");
		((EditText) quiz.findViewById(R.id.activity_push_play_right_answer)).setText("海边");
		// Publishing with the question and answer filled is still refused while the video is not
		// uploaded.
		quiz.findViewById(R.id.title_other).performClick();
		assertEquals("视频尚未上传成功", ShadowToast.getTextOfLatestToast());

		rule.server.start(rule.port);
		// With the server back on the same port, tapping the upload status view starts the upload
		// again.
		quiz.findViewById(R.id.activity_push_play_upload_succeed).performClick();
		assertTrue(Wait.until(10000, () -> Fixture.shows(quiz, "上传成功")));
		quiz.findViewById(R.id.title_other).performClick();
		assertTrue(Wait.until(10000, quiz::isFinishing));
		// The stored file must hold all 100000 bytes written for the clip, which shows the retry
		// sent the whole video.
		assertEquals(100000, rule.server.store.file(rule.server.store.table("houses").get(0).getString("videoId")).bytes.length);

		// a picture upload that cannot start closes the crop popup with the message
		rule.server.stop();
		Bundle bundle = new Bundle();
		// Mode 1 is passed so the popup crops a picture before uploading it.
		bundle.putInt(PopActivity.CLIP_PICUTRE_MODE, 1);
		PopActivity pop = Robolectric.buildActivity(PopActivity.class, new Intent(RuntimeEnvironment.getApplication(), PopActivity.class)
				.putExtra(PopActivity.POP_TYPE, PopActivity.POP_TYPE_CLIP_PICTURE).putExtra(PopActivity.POP_BUNDLE, bundle)).setup().get();
		pop.findViewById(R.id.change_form_file_list).performClick();
		Fixture.pickFromGallery(pop, Fixture.picture("x.png", 200, 200, Color.RED), false);
		Fixture.crop(pop);
		// With the server stopped, the crop's upload cannot start, and the popup must close itself
		// with the failure toast.
		assertTrue(Wait.until(10000, pop::isFinishing));
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingADubAsksFirstThenDropsTheRecording() throws Exception {
		JSONObject planet = Fixture.planet(rule.server, Fixture.author(rule.server), 7, "配音星");
		Fixture.galleryPicture(rule.server, 52, "一只狗");
		Fixture.microphone(300);
		// as GifCardListFragment's "选图配音" opens the gallery
		Bundle bundle = new Bundle();
		bundle.putInt(SelectGifFragment.ARG_HOME_LAND_ID, planet.getInt("id"));
		StubActivity dub = Robolectric.buildActivity(StubActivity.class, new Intent(RuntimeEnvironment.getApplication(), StubActivity.class)
				.putExtra("fragment", SelectGifFragment.class).putExtra("bundle", bundle)).setup().get();
		RecyclerView gallery = dub.findViewById(R.id.rcv_gif);
		// The gallery is loaded asynchronously, so the test waits for its rows before tapping the
		// first one.
		Fixture.waitFor(() -> gallery.getChildCount() == 2);
		gallery.getChildAt(0).performClick();
		Fixture.waitFor(() -> Fixture.shows(dub, "一只狗"));
		dub.findViewById(R.id.audio_recorder_button).performClick();
		Fixture.pass(4000);
		// A second click after 4 s of passing time stops the recording, which should leave a file
		// in the audio folder.
		dub.findViewById(R.id.audio_recorder_button).performClick();
		File folder = new File(FilePathUtil.getFolderDir(RuntimeEnvironment.getApplication(), "xfantuan_audio"));
		assertTrue(folder.list().length > 0);

		dub.onBackPressed();
		// Pressing back mid-dub must ask first rather than leave straight away.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(Fixture.shows(ask.getWindow().getDecorView(), "确定要放弃本次录音吗？"));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming returns the container to the gallery fragment. The recording is removed, the
		// activity stays open, and nothing is published.
		Fixture.waitFor(() -> dub.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SelectGifFragment);
		assertEquals(0, folder.list().length);
		assertFalse(dub.isFinishing());
		assertTrue(rule.server.store.table("houses").isEmpty());
	}

	@Test
	public void theGalleryRefreshesAfterItsLastPageAndItAndItsDubScreenComeBackWhenRecreated() throws Exception {
		JSONObject planet = Fixture.planet(rule.server, Fixture.author(rule.server), 7, "配音星");
		Fixture.galleryPicture(rule.server, 52, "一只狗");
		Bundle bundle = new Bundle();
		bundle.putInt(SelectGifFragment.ARG_HOME_LAND_ID, planet.getInt("id"));
		ActivityController<StubActivity> dub = Robolectric.buildActivity(StubActivity.class, new Intent(RuntimeEnvironment.getApplication(), StubActivity.class)
				.putExtra("fragment", SelectGifFragment.class).putExtra("bundle", bundle)).setup();
		RecyclerView gallery = dub.get().findViewById(R.id.rcv_gif);
		Fixture.waitFor(() -> gallery.getChildCount() == 2);

		// the short first page was the last one, yet a pull fetches the gallery again
		Fixture.galleryPicture(rule.server, 53, "一只猫");
		PtrFrameLayout frame = dub.get().findViewById(R.id.gif_dub_ptr_view);
		((PtrHandler) ReflectionHelpers.getField(frame, "mPtrHandler")).onRefreshBegin(frame);
		Fixture.waitFor(() -> gallery.getChildCount() == 3);

		dub.recreate();
		RecyclerView again = dub.get().findViewById(R.id.rcv_gif);
		// After recreation the gallery loads again and shows the same three rows.
		Fixture.waitFor(() -> again.getChildCount() == 3);
		// and so does the dub screen it opens, turned before its first answers have come
		again.getChildAt(0).performClick();
		// The activity is recreated right after the tap, before the dub screen's first answers
		// arrive, and that screen must still come back with its picture's name.
		dub.recreate();
		Fixture.waitFor(() -> Fixture.shows(dub.get(), "一只狗"));
	}

	@Test
	public void voiceChangeRaisesThePitchAndShortensTheRecording() throws Exception {
		Fixture.author(rule.server);
		Fixture.voiceType(rule.server, 8, "快嘴", 12, 100);
		Fixture.microphone(300);
		AudioRecordActivity recorder = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
		LinearLayout types = recorder.findViewById(R.id.ll_audio_types);
		// The voice types are fetched from the server, so the test waits until the row shows both
		// children.
		Fixture.waitFor(() -> types.getChildCount() == 2);
		View button = recorder.findViewById(R.id.audio_recorder_button);
		button.performClick();
		Fixture.pass(1500);
		// The recording lasts 1.5 s of passed time. The check below allows anything over 1.3 s for
		// the measured length.
		button.performClick();
		// Child 1 is the second voice type in the row.
		types.getChildAt(1).performClick();
		// isChanging stays true while the conversion runs. Waiting for it to clear ensures the
		// changed file is complete before it is measured.
		assertTrue(Wait.until(10000, () -> !(Boolean) ReflectionHelpers.getField(recorder, "isChanging")));
		File changed = new File((String) ReflectionHelpers.getField(recorder, "targetPath"));
		// mMixAudioFile holds a bare name, so the raw recording is resolved in the folder of the
		// changed file.
		File recorded = new File(changed.getParent(), (String) ReflectionHelpers.getField(recorder, "mMixAudioFile"));
		double[] before = Fixture.toneAndLength(recorded);
		double[] after = Fixture.toneAndLength(changed);
		assertEquals(600, before[0], 20);
		assertTrue(before[1] > 1.3);
		// an octave up: the tone doubles; twice the tempo: half the length
		assertEquals(2 * before[0], after[0], 60);
		assertEquals(before[1] / 2, after[1], 0.1);

		recorder.findViewById(R.id.title_other).performClick();
		assertEquals(changed.getPath(), shadowOf(recorder).getResultIntent().getStringExtra(AudioRecordActivity.AUDIO_FILE_NAME));
		// Publishing returns the changed file's path and deletes the raw recording.
		assertFalse(recorded.exists());
	}
}
