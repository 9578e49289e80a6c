package com.solralix.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.solralix.request.InitRequest;
import com.solralix.test.Wait;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import appserver.AppServer;

/**
 * Starts the app the way a device does and shows where it gets to:
 * <pre>mvn -B -q test -Dtest=StartApp [-Dstart.data=data.json] [-Dstart.png=picture.png]</pre>
 * It starts the server stand-in (loading the data file start.data names, if any) and points the JVM
 * at it before Robolectric creates the application, so SolralixSeoulApplication.onCreate's own calls
 * reach it too; then it launches the manifest's MAIN/LAUNCHER activity, lets the splash run, follows
 * the screens it opens to the one it stays on, prints that screen's views and texts, and saves a
 * picture of it (by default start-screen.png in the build directory, beside test-classes).
 * <p>
 * The picture needs real drawing, so this class runs in Robolectric's NATIVE graphics mode, which
 * gives it a sandbox of its own: run it alone (-Dtest=StartApp). Its name does not match the test
 * run's default patterns, so the default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	private static AppServer server;

	/** Runs inside the sandbox before the application is created. */
	@BeforeClass
	public static void startServer() throws Exception {
		server = new AppServer();
		String data = System.getProperty("start.data");
		// An empty start.data counts as no data file.
		if (data != null && data.length() > 0) {
			server.load(new File(data));
		}
		int port = server.start(0);
		// The JVM is pointed at the port start answered, so the port stays correct even when 0 was
		// asked for.
		AppServer.pointJvmAt(port);
		System.out.println("server stand-in on 127.0.0.1:" + port + (data != null ? ", data " + data : ""));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Waits for the application's own calls, including init-app, so LOGIN_PRE is final when it
		// is printed.
		settle();
		System.out.println("application started: " + app.getClass().getName()
				+ ", init-app answered: " + "im_".equals(InitRequest.LOGIN_PRE) + " (loginPre=" + InitRequest.LOGIN_PRE + ")");

		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = open(launcher);
		while (true) {
			// Each pass idles the main looper in 100 ms steps, at most 100 of them, which is 10 s
			// of the screen's time.
			Intent next = null;
			// lets delayed work (the splash) run: up to 10 s of the screen's time, in steps
			for (int step = 0; step < 100 && next == null; step++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				settle();
				next = shadowOf(screen).getNextStartedActivity();
			}
			// The walk ends when nothing was started, when the Intent is implicit, or when it
			// names another package's activity.
			if (next == null || next.getComponent() == null
					|| !next.getComponent().getPackageName().equals(app.getPackageName())) {
				break;
			}
			System.out.println(screen.getClass().getSimpleName() + " opened " + next.getComponent().getClassName()
					+ (screen.isFinishing() ? " and finished" : ""));
			// The next screen is built even if the last one did not finish; Robolectric never
			// starts it by itself.
			screen = open(next);
		}
		settle();

		System.out.println("screen reached: " + screen.getClass().getName());
		View decor = screen.getWindow().getDecorView();
		print(decor, "");

		// The qualifiers give 360 x 640 dp at xhdpi (2x), a 720 x 1280 px screen; createBitmap
		// throws if the decor is 0 wide or high.
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		String named = System.getProperty("start.png");
		// By default target/test-classes/robolectric.properties resolves to
		// target/start-screen.png; toURI needs that resource to be a file, not inside a jar.
		File png = named != null && named.length() > 0 ? new File(named) : new File(new File(
				StartApp.class.getClassLoader().getResource("robolectric.properties").toURI())
				.getParentFile().getParentFile(), "start-screen.png");
		// Makes the directory of a start.png path that does not exist yet.
		png.getAbsoluteFile().getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(png);
		try {
			// PNG is lossless, so the quality 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("picture (" + picture.getWidth() + "x" + picture.getHeight() + "): " + png.getAbsolutePath());
	}

	private static Activity open(Intent intent) throws Exception {
		// Throws if the Intent names a class that is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Lets the network calls in flight finish and their answers run. */
	private static void settle() throws Exception {
		// Up to 15 s; never fails, so a call that hangs only delays the run.
		Wait.until(15000, () -> AjaxCallback.pendingCount() == 0);
	}

	/** One line a view: class, id name, text; gone views are listed without their children. */
	private static void print(View view, String indent) {
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getName());
		if (view.getId() != View.NO_ID) {
			try {
				// Ids made at run time have no resource entry and throw; the bare number is
				// printed for them.
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (Resources.NotFoundException e) {
				line.append(" #").append(view.getId());
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		if (view.getVisibility() == View.GONE) {
			line.append(" (gone)");
		} else if (view.getVisibility() == View.INVISIBLE) {
			line.append(" (invisible)");
		}
		System.out.println(line);
		// Children of gone views are skipped; invisible views still list theirs.
		if (view instanceof ViewGroup && view.getVisibility() != View.GONE) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
