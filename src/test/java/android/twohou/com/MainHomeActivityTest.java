/*
 * Robolectric tests of the home screen, opened the way the launcher opens it. startHome starts
 * WelcomeActivity, drains the activities it started and rebuilds MainHomeActivity from the last
 * home intent it finds. When asked, it first places the device in Shanghai. The first test checks
 * the city, the colours and texts the app has set, the screen each button opens and the double
 * back press. The second covers the cover without a location, the post panel and backing out of
 * camera and crop.
 */
package android.twohou.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.twohou.com.base.TwoApplication;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import support.Backend;
import support.Device;
import support.Session;
import support.Wait;
import utils.SPUtil;

/** J03: the home cover with the located city, the server's look, its buttons, back twice to quit. */
@RunWith(RobolectricTestRunner.class)
public class MainHomeActivityTest {

	/** Starts the app as the launcher does and returns the home screen it opens, once it has placed itself. */
	public static MainHomeActivity startHome(boolean located) {
		// startHome is public and static and sets up its own backend, so it works from any test.
		Backend.start();
		Application app = RuntimeEnvironment.getApplication();
		if (located) {
			// The location is set before the welcome screen starts, so it is already there when
			// the app asks for it.
			Device.locateInShanghai(app);
		}
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// A positive uiversion in the default SharedPreferences marks that the welcome flow has
		// stored its settings. The looper then runs 1.8 s so that messages posted with a delay up
		// to that time are handled.
		Wait.until(() -> SPUtil.getInt(SPUtil.getDefaultSP(app), "uiversion") > 0);
		ShadowLooper.idleMainLooper(1800, TimeUnit.MILLISECONDS);
		Intent intent, home = null;
		// getNextStartedActivity consumes one intent per call, so the loop empties the queue and
		// keeps the last one naming MainHomeActivity.
		while ((intent = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
			if (intent.getComponent().getClassName().equals(MainHomeActivity.class.getName())) {
				home = intent;
			}
		}
		MainHomeActivity activity = Robolectric.buildActivity(MainHomeActivity.class, home).setup().get();
		if (located) {
			// With a location, the cover's go text turns visible only after the app has placed
			// itself, so callers get a ready cover.
			View go = activity.findViewById(R.id.cover_goto_txt);
			Wait.until(() -> go.getVisibility() == View.VISIBLE);
		}
		return activity;
	}

	private static String clickOpens(MainHomeActivity home, int id) {
		home.findViewById(id).performClick();
		// Consumes the one intent the click started; getShortClassName gives a name relative to
		// the package, such as ".SearchActivity".
		return Shadows.shadowOf(home).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void coverShowsCityAndServerLookButtonsOpenScreensBackTwiceQuits() {
		MainHomeActivity home = startHome(true);
		TextView city = (TextView) home.findViewById(R.id.top_head_curr_city);
		// The city label is filled asynchronously, so the test waits for any text before comparing
		// it.
		Wait.until(() -> city.getText().length() > 0);
		assertEquals("上海 上海", city.getText().toString());
		assertEquals("021", TwoApplication.getInstance().getUserInfo().getCityID());

		assertEquals(Color.parseColor("#7BC143"),
				((ColorDrawable) home.findViewById(R.id.main_rbn_discovery).getBackground()).getColor());
		TextView must = (TextView) home.findViewById(R.id.cover_must_txt);
		assertEquals("", must.getText().toString());
		assertTrue(must.getBackground() != null);
		assertEquals(View.GONE, home.findViewById(R.id.main_slogn_txt).getVisibility());

		assertEquals(".SearchActivity", clickOpens(home, R.id.top_img_search));
		assertEquals(".ProfileHomeActivity", clickOpens(home, R.id.top_img_profile));
		assertEquals(".SelectCityActivity", clickOpens(home, R.id.top_head_curr_city));
		assertEquals(".SelectCityActivity", clickOpens(home, R.id.cover_place_txt));
		assertEquals(".LoginActivity", clickOpens(home, R.id.main_lay_new_postlay));
		home.findViewById(R.id.cover_jingqu_txt).performClick();
		// The scenic-spot entry passes 2 in "intentvalue"; -1 would mean the extra is missing.
		assertEquals(2, Shadows.shadowOf(home).getNextStartedActivity().getIntExtra("intentvalue", -1));

		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // Robolectric's clock starts near 0; the app counts from 0
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the quit tip and keeps the screen open; the second one
		// finishes it.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(home.getString(R.string.tip_quit), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
	}

	@Test
	public void unlocatedCoverRefusesToGoAndPostPanelClosesOnBack() {
		MainHomeActivity home = startHome(false);
		// With no location, a hotspot tap shows the pick-a-place toast and the cover stays up.
		home.findViewById(R.id.main_hotspot_txt1).performClick();
		assertEquals(home.getString(R.string.cov_target_place), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_top_cover_layout).getVisibility());

		// The user signs in after the screen is built; hotspot 2 then opens the camera panel.
		Session.signIn("13903000001", "封面", "secret1");
		home.findViewById(R.id.main_hotspot_txt2).performClick();
		View panel = home.findViewById(R.id.main_home_camera_lay);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// With the panel open, back closes the panel instead of quitting.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(home.isFinishing());

		// the user backs out of the camera, then takes a photo and backs out of the crop: nothing follows
		ShadowActivity shadow = Shadows.shadowOf(home);
		home.findViewById(R.id.main_camera_txt).performClick();
		// A cancelled camera result starts nothing, so the queue stays empty.
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivity());
		home.findViewById(R.id.main_camera_txt).performClick();
		Intent camera = shadow.getNextStartedActivity();
		// A real JPEG is written to the camera's output path before RESULT_OK, so the screen goes
		// on to start the crop; a cancelled crop then ends the flow.
		PostNewShowActivityTest.photo(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivity());
	}
}
