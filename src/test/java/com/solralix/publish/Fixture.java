package com.solralix.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solralix.X1038.R;
import com.solralix.entity.DomainInfo;
import com.solralix.seoul.ClipPictureActivity;
import com.solralix.test.Session;
import com.solralix.test.Wait;
import com.solralix.utils.DomainUtils;
import com.solralix.utils.MapLocationUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;
import appserver.Data;

/** What the publishing tests make: the signed-in author, planets, pictures, sounds and the device's media store. */
final class Fixture {

	private Fixture() {
	}

	/** Signs the app in as a new user (male, with a head picture id, as a profile that has been filled in). */
	static JSONObject author(AppServer server) throws Exception {
		// The media store provider is registered here, so every test that signs in also has a
		// device gallery to pick from.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		return Session.signIn(server, new JSONObject().put("nick", "小明").put("head", "7").put("gender", 1));
	}

	static JSONObject planet(AppServer server, JSONObject owner, int planetType, String name) throws Exception {
		return new Data(server).addHomeland(new JSONObject().put("name", name).put("planetType", planetType), owner);
	}

	/**
	 * Opens the planet the way a tap on it does (DomainUtils.clickCard) and answers the screen it
	 * starts.
	 */
	static Activity openPlanet(JSONObject homeland) throws Exception {
		// getDomainInfo answers in a callback; the one-element array carries the result out of the
		// lambda.
		Context app = RuntimeEnvironment.getApplication();
		final DomainInfo[] found = new DomainInfo[1];
		DomainUtils.getDomainInfo(app, homeland.getString("planetType"), homeland.getString("id"),
				bundle -> found[0] = (DomainInfo) bundle.getSerializable(DomainUtils.DOMAIN_INFO));
		// The test fails after 10 seconds if the planet never loads.
		assertTrue(Wait.until(10000, () -> found[0] != null));
		// A bare host activity, so any started intent comes only from clickCard.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DomainUtils.clickCard(host, found[0], null, found[0].getDomainChatGroup());
		waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		Intent intent = shadowOf(host).getNextStartedActivity();
		// The started screen is built from the intent's class name, so whatever activity clickCard
		// chooses is run.
		return (Activity) Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** Runs the main looper, frame by frame, until the condition holds (asserting that it does). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Half of the 30-second limit in Planets.until.
		Wait.framesUntil(15000, condition);
	}

	/** Whether a shown TextView under the screen's window holds the text. */
	static boolean shows(Activity screen, String text) {
		return shows(screen.getWindow().getDecorView(), text);
	}

	/**
	 * Walks the view tree depth first. A view that is not VISIBLE hides its whole subtree, whether
	 * GONE or INVISIBLE. A TextView matches when its text contains the string, so longer texts
	 * match too.
	 */
	static boolean shows(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A PNG of the given size in one colour, written where the camera roll would keep it. */
	static File picture(String name, int width, int height, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// Files go in the app's external "DCIM" directory; a file with the same name is
		// overwritten.
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), name);
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Adds the file to the media store (images or video) as the camera app would; answers its content Uri. */
	static Uri addToMediaStore(File file, boolean video) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getPath());
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
		// DATE_ADDED is in seconds, so the milliseconds are divided by 1000.
		values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
		return RuntimeEnvironment.getApplication().getContentResolver().insert(video
				? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/** The screen `from` started for a result last (taken off both of Robolectric's lists of started screens). */
	static ShadowActivity.IntentForResult startedForResult(Activity from) {
		// Robolectric records a start for result in both lists. Taking it off the plain list too
		// stops a later getNextStartedActivity from returning this same intent.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("nothing started for a result", started);
		assertEquals(started.intent, shadowOf(from).getNextStartedActivity());
		return started;
	}

	/** Answers the gallery that `from` opened for a result with the file (through the media store). */
	static void pickFromGallery(Activity from, File file, boolean video) {
		ShadowActivity.IntentForResult pick = startedForResult(from);
		// Only ACTION_GET_CONTENT counts as the gallery request; any other start fails here.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The result carries a media store Uri, not a file path, as a real gallery's result does.
		shadowOf(from).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(addToMediaStore(file, video)));
	}

	/** Runs the crop screen that `from` opened for a result: keeps the frame as shown, saves, hands the result back. */
	static Intent crop(Activity from) {
		ShadowActivity.IntentForResult clip = startedForResult(from);
		ActivityController<ClipPictureActivity> controller =
				Robolectric.buildActivity(ClipPictureActivity.class, clip.intent).setup().windowFocusChanged(true);
		ClipPictureActivity activity = controller.get();
		activity.findViewById(R.id.tv_clip_picture_next).performClick();
		Intent result = shadowOf(activity).getResultIntent();
		// The crop screen's own result code and intent are passed back, so a cancelled crop
		// reaches from as cancelled.
		shadowOf(from).receiveResult(clip.intent, shadowOf(activity).getResultCode(), result);
		// Destroyed only after its result has been handed back.
		controller.destroy();
		return result;
	}

	/**
	 * Lets ms of real time pass while the device clock (SystemClock, the main looper's delays)
	 * keeps pace with it, running what falls due: the user holding a button, the device recording.
	 */
	static void pass(final long ms) throws Exception {
		// Device time is moved forward by the real time passed since the last poll, so in total it
		// advances by about ms. Example: polls at 40 ms and 95 ms real time advance it by 40, then
		// 55.
		final long start = System.currentTimeMillis();
		final long[] moved = {0};
		// The limit is ms plus 10 seconds of slack.
		Wait.until(ms + 10000, () -> {
			long real = System.currentTimeMillis() - start;
			if (real > moved[0]) {
				ShadowLooper.idleMainLooper(real - moved[0], TimeUnit.MILLISECONDS);
				moved[0] = real;
			}
			// Ends once real time reaches ms; the last advance can overshoot by up to one poll's
			// gap.
			return real >= ms;
		});
	}

	/** A touch of the given action on the view's centre. */
	static void touch(View view, int action) {
		// Both times are 0 and the point is the view's centre, so the view must be laid out with a
		// size to be hit in its middle.
		MotionEvent event = MotionEvent.obtain(0, 0, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
		view.dispatchTouchEvent(event);
		// The event is recycled after dispatch, so a view must not keep it.
		event.recycle();
	}

	/** Taps the view that asks for a picture, picks "从相册中进行选择", answers the gallery with the file and crops it. */
	static Intent pickAndCrop(Activity screen, View picture, File file) {
		picture.performClick();
		// Menu item id 2 is the "从相册中进行选择" choice of the menu the click opens.
		screen.onContextItemSelected(new RoboMenuItem(2));
		pickFromGallery(screen, file, false);
		return crop(screen);
	}

	/** Types the text into the dialog on top and presses its OK button. */
	static void typeInDialog(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.push_vote_item_edit)).setText(text);
		// The text is typed into the push_vote_item_edit field, so this suits only dialogs that
		// have that field.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs what the OK button posted before the caller looks at the form.
		ShadowLooper.idleMainLooper();
	}

	/** A video file as the camera or the gallery holds it, with what the platform's decoder reads from it. */
	static File video(File file, int bytes, int ms, int width, int height) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		// The file holds that many zero bytes. Its duration and frame size are registered
		// separately below, keyed by path.
		out.write(new byte[bytes]);
		out.close();
		// Duration is in milliseconds; the tests expect it on the card in seconds, e.g. 6000 ms
		// becomes 6.
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
		return file;
	}

	/** The device has a back camera that records 480p time-lapse video. */
	static void camera() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera id 0 is the back camera, and the only camera.
		ShadowCamera.addCameraInfo(0, back);
		int quality = CamcorderProfile.QUALITY_TIME_LAPSE_480P;
		ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(
				4, quality, 30, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
				2000000, 30, 720, 480, 0, 0, 0));
	}

	/** The last position the device knows is in the city. */
	static void locatedIn(String city) {
		// the shared location client may still belong to another test's Application
		MapLocationUtil.obtain(RuntimeEnvironment.getApplication()).locationDeatory();
		// Permission is granted before the last known fix is set, so the app's location request is
		// not refused.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.56);
		fix.setLongitude(126.97);
		fix.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("city", city);
		// The city is carried in the fix's extras under "city".
		fix.setExtras(extras);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** A voice type the server offers to men: pitch in semitones, tempo in percent. */
	static void voiceType(AppServer server, int id, String name, int pitch, int tempo) throws Exception {
		// Only id, name, pitch and tempo vary; rate change is always 0.
		server.store.table("distortions").add(new JSONObject().put("id", id).put("icon", 5).put("type", 1)
				.put("name", name).put("pitchSemiTonesNum", pitch).put("rateChangeNum", 0).put("tempoChangeNum", tempo));
	}

	/** A still picture (PNG) in the server's dubbing gallery; answers its picture's mid. */
	static String galleryPicture(AppServer server, int id, String text) throws Exception {
		File picture = picture("gallery" + id + ".png", 240, 160, 0xFFFFCC00);
		// The store's new id names both the file and the gallery row's pid, so a card's pid can be
		// checked against it.
		String pid = server.store.newId();
		server.store.putFile(pid, picture.getName(), Files.readAllBytes(picture.toPath()));
		server.store.table("gallery").add(new JSONObject().put("id", id).put("pid", Long.parseLong(pid))
				.put("ext", "png").put("width", 240).put("height", 160).put("text", text));
		return pid;
	}

	/** The number of sign changes per second of a 16-bit mono WAV (twice its tone's frequency) and its length in seconds. */
	static double[] toneAndLength(File wav) throws IOException {
		byte[] bytes = Files.readAllBytes(wav.toPath());
		// The first 44 bytes are the standard WAV header; the samples after it are little-endian
		// 16-bit values.
		ByteBuffer data = ByteBuffer.wrap(bytes, 44, bytes.length - 44).order(ByteOrder.LITTLE_ENDIAN);
		// Example: 2.5 s at 44100 Hz is 110250 samples, or 220500 bytes after the header.
		int samples = (bytes.length - 44) / 2;
		int crossings = 0;
		short last = 0;
		for (int i = 0; i < samples; i++) {
			short value = data.getShort();
			// Zero counts as positive, so a sample sitting at 0 adds no crossing.
			if (i > 0 && (value >= 0) != (last >= 0)) {
				crossings++;
			}
			last = value;
		}
		// Assumes 44100 samples per second, the rate microphone() writes at. A 440 Hz tone gives
		// about 880 crossings per second.
		double seconds = samples / 44100.0;
		return new double[] {crossings / seconds, seconds};
	}

	/** The microphone hears a sine tone (16-bit samples, as AudioRecord hands them over). */
	static void microphone(final double hertz) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// The sample counter persists across reads, so the tone carries on without a jump
			// between buffers.
			private long sample;

			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				// Writes whole 16-bit samples only. An odd last byte is left as it was, though the
				// full size is reported as read.
				for (int i = 0; i + 1 < sizeInBytes; i += 2) {
					// An amplitude of 12000 stays within a short's ±32767 range.
					short value = (short) (Math.sin(2 * Math.PI * hertz * sample++ / 44100) * 12000);
					// Low byte first, then high byte: little-endian, as AudioRecord hands PCM
					// over.
					audioData[offsetInBytes + i] = (byte) value;
					audioData[offsetInBytes + i + 1] = (byte) (value >> 8);
				}
				return sizeInBytes;
			}
		});
	}
}
