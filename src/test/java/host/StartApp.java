package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import support.Backend;
import support.Device;

/**
 * The start command (README, "Start"): runs the app under Robolectric as a device would. Robolectric
 * makes the Application from the manifest; this host starts the launcher activity, then each activity
 * the app starts in turn, and prints each screen's name and draws it to <build dir>/<name>.png.
 * The device has network (the replacement server, through the proxy setting) and a location fix.
 * Run: mvn test -Dtest=StartApp (not part of the plain mvn test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend.start();
		Application app = RuntimeEnvironment.getApplication();
		Device.locateInShanghai(app);
		File dir = new File(System.getProperty("build.dir", "target"));
		dir.mkdirs();

		Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
		Deque<Intent> pending = new ArrayDeque<>();
		pending.add(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		System.out.println("application: " + app.getClass().getName());
		while (!pending.isEmpty()) {
			Intent next = pending.poll();
			if (!stack.isEmpty()) {
				stack.peek().pause().stop();
			}
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			System.out.println("screen: " + type.getSimpleName());
			stack.push(Robolectric.buildActivity(type, next).setup());
			if (pending.isEmpty()) {
				run(app, pending);
			}
			draw(stack.peek().get(), new File(dir, type.getSimpleName() + ".png"));
			// finished screens go away and the one below comes back
			while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
				stack.pop().pause().stop().destroy();
				if (pending.isEmpty() && !stack.isEmpty()) {
					stack.peek().restart().resume();
					run(app, pending);
				}
			}
		}
		System.out.println("on screen: " + (stack.isEmpty() ? "none" : stack.peek().get().getClass().getSimpleName()));
	}

	/** Lets the app run (clock and looper at real pace) until it starts screens or 3 s pass. */
	private static void run(Application app, Deque<Intent> pending) throws InterruptedException {
		for (int i = 0; i < 150 && pending.isEmpty(); i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Intent started;
			while ((started = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
				pending.push(started); // Robolectric hands back the latest first
			}
			Thread.sleep(20);
		}
	}

	private static void draw(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
