/*
 * Runs the welcome screen on a start that is not the first and checks what comes next. With the
 * advert stored, the advert screen opens over home; a tap opens its link, and an untouched advert
 * closes on a timer. Without external storage, only home opens. Both tests start the test server
 * and save the current version code under first_start before building WelcomeActivity.
 */
package android.twohou.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.ImageView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import bean.BannerBean;
import support.Backend;
import support.Wait;
import utils.ApkUtil;
import utils.SPUtil;

/** J02: a later start with the advert image downloaded shows the advert over home; a tap opens its link. */
@RunWith(RobolectricTestRunner.class)
public class StartUpAdvertActivityTest {

	@Test
	public void readyAdvertShowsAndTapOpensItsLinkElseItCloses() {
		Backend.start();
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences sp = SPUtil.getDefaultSP(app);
		// Matching the installed version code marks this run as a later start.
		SPUtil.saveInt(sp, "first_start", ApkUtil.GetVersionCode(app));
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Polls until the welcome screen has saved a value under adv_start_url.
		Wait.until(() -> SPUtil.getString(sp, "adv_start_url") != null);
		// Advancing the clock 1.8 s lets the welcome screen's delay run out.
		ShadowLooper.idleMainLooper(1800, TimeUnit.MILLISECONDS);
		Intent advert = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(StartUpAdvertActivity.class.getName(), advert.getComponent().getClassName());
		assertEquals(MainHomeActivity.class.getName(),
				Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		BannerBean banner = (BannerBean) advert.getSerializableExtra("intentparam");

		// The advert screen is built from the very Intent the welcome screen started.
		StartUpAdvertActivity shown = Robolectric.buildActivity(StartUpAdvertActivity.class, advert).setup().get();
		ImageView img = (ImageView) shown.findViewById(R.id.startup_img);
		// The image loads asynchronously, so its drawable is polled for.
		Wait.until(() -> img.getDrawable() != null);
		img.performClick();
		Intent link = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(TwoHouBrowserActivity.class.getName(), link.getComponent().getClassName());
		assertTrue(link.getStringExtra("intentparam").startsWith("http://"));
		assertEquals(banner.getParsedValue(), link.getStringExtra("intentparam"));
		assertEquals(banner.getTitle(), link.getStringExtra("intentvalue"));
		// The tap also closes the advert.
		assertTrue(shown.isFinishing());

		// untouched, it closes by itself and home shows
		StartUpAdvertActivity skipped = Robolectric.buildActivity(StartUpAdvertActivity.class, advert).setup().get();
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		// At 1.0 s the advert is still open and 0.2 s later it has closed, so its timer falls
		// between 1.0 and 1.2 s.
		assertFalse(skipped.isFinishing());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue(skipped.isFinishing());
	}

	/** Without an SD card the advert image cannot be kept: home opens alone; the look images go to the app's files. */
	@Test
	public void withoutSdCardHomeOpensWithoutAdvert() {
		Backend.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences sp = SPUtil.getDefaultSP(app);
		SPUtil.saveInt(sp, "first_start", ApkUtil.GetVersionCode(app));
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// A uiversion above 0 shows the look settings have been fetched and saved.
		Wait.until(() -> SPUtil.getInt(sp, "uiversion") > 0);
		// With no SD card, the cover image path lies under the app's files directory.
		assertTrue(SPUtil.getString(sp, "uibg_coverimg").startsWith(app.getFilesDir().getPath() + "/"));
		ShadowLooper.idleMainLooper(1800, TimeUnit.MILLISECONDS);
		assertEquals(MainHomeActivity.class.getName(),
				Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// No second activity starts, so the advert never opens.
		assertNull(Shadows.shadowOf(app).getNextStartedActivity());
	}
}
