/*
 * Tests the welcome screen on the first start of a version. With the test backend running, the
 * activity fetches server settings and writes them to the default SharedPreferences. After a delay
 * it starts the features screen and home, then finishes. The test waits for the stored keys,
 * checks a sample of them, advances the main looper past the delay, and closes the features screen
 * with its OK button.
 */
package android.twohou.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import support.Backend;
import support.Wait;
import utils.ApkUtil;
import utils.SPUtil;

/** J01: the first start of a new version saves the server's look and cities, then opens home and the features. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void firstStartSavesServerSettingsThenOpensHomeAndFeatures() throws Exception {
		Backend.start();
		Application app = RuntimeEnvironment.getApplication();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The version line is the app_version string formatted with "1.0".
		assertEquals(app.getString(R.string.app_version, "1.0"),
				((TextView) welcome.findViewById(R.id.welcome_main_ver_txt)).getText().toString());

		SharedPreferences sp = SPUtil.getDefaultSP(app);
		// The settings are saved asynchronously. Other keys are read only once "uiversion" is
		// positive and "adv_start_url" is present.
		Wait.until(() -> SPUtil.getInt(sp, "uiversion") > 0 && SPUtil.getString(sp, "adv_start_url") != null);
		assertEquals("必买", SPUtil.getString(sp, "uitxt_must"));
		assertEquals("#7BC143", SPUtil.getString(sp, "uicolor_disc"));
		assertTrue(SPUtil.getString(sp, "ui_citylist").contains("\"cityname\":\"上海\""));
		JSONArray cities = new JSONArray(SPUtil.getString(sp, "ui_citylist"));
		// optJSONObject returns null for a missing or non-object entry, so this assertion fails if
		// the array ends in an empty entry.
		assertNotNull(cities.optJSONObject(cities.length() - 1)); // no empty entry after the last city
		// "uibg_coverimg" holds a file path, and the cover image saved there must not be empty.
		assertTrue(new File(SPUtil.getString(sp, "uibg_coverimg")).length() > 0);
		// "first_start" stores the current version code, which records that this version's first
		// start has run.
		assertEquals(ApkUtil.GetVersionCode(app), SPUtil.getInt(sp, "first_start"));

		// Advancing the main looper by 1800 ms runs the delayed start of the features screen and
		// home.
		ShadowLooper.idleMainLooper(1800, TimeUnit.MILLISECONDS);
		Intent onTop = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(StartUpFeatureActivity.class.getName(), onTop.getComponent().getClassName());
		assertEquals(MainHomeActivity.class.getName(),
				Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		// The features screen is built from the intent that started it, and its OK text must close
		// it.
		StartUpFeatureActivity features = Robolectric.buildActivity(StartUpFeatureActivity.class, onTop).setup().get();
		features.findViewById(R.id.splash_ok_txt).performClick();
		assertTrue(features.isFinishing());
	}
}
