/*
 * Drives the discovery tab of MainHomeActivity and DiscoveryChannelActivity under Robolectric,
 * reading each WebView's last loaded URL through its shadow. The first test waits for the
 * discovery page to load and switches to the tab. It then hands a channel link to the page's
 * WebViewClient, captures the intent the app starts, and builds the channel screen from that
 * intent. Finally it checks the pager position, tab titles and each channel's page, and follows a
 * show link out of a channel. The second test runs with only the backend started and recreates the
 * channel screen to check that the chosen channel's page survives.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.twohou.com.DiscoveryChannelActivity;
import android.twohou.com.MainHomeActivity;
import android.twohou.com.MainHomeActivityTest;
import android.twohou.com.R;
import android.twohou.com.ShowDetailActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import support.Backend;
import support.Wait;

/** J04: the discovery tab loads the city's page; its channel links open the three channels. */
@RunWith(RobolectricTestRunner.class)
public class MainDiscoveryFragmentTest {

	/**
	 * Gives null until the WebView has been asked to load something, which lets the wait in the
	 * first test poll on it.
	 */
	private static String url(android.app.Activity a, int webView) {
		return Shadows.shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
	}

	@Test
	public void discoveryTabLoadsCityPageAndChannelsShowTheirPages() {
		MainHomeActivity home = MainHomeActivityTest.startHome(true);
		// Waits for the first load because the page is requested asynchronously; checking the URL
		// right after startHome could still see null.
		Wait.until(() -> url(home, R.id.main_discovery_webv) != null);
		home.findViewById(R.id.main_rbn_discovery).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.main_top_cover_layout).getVisibility());
		assertTrue(url(home, R.id.main_discovery_webv).startsWith("http://m.travelhub.example/share/app_index.php?a=b"));
		// The city and province ids are appended after the page's own query string, so the test
		// matches them as a substring.
		assertTrue(url(home, R.id.main_discovery_webv).contains("&cityid=021&provinceid=15"));

		WebView page = (WebView) home.findViewById(R.id.main_discovery_webv);
		// Calling shouldOverrideUrlLoading directly stands in for a tap on a link in the page; the
		// travel page link is expected to start the channel screen with index 2 under
		// "intentvalue".
		Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"http://m.travelhub.example/share/home_3travel.php?a=b");
		Intent channel = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(2, channel.getIntExtra("intentvalue", -1));

		// setup() runs the create, start and resume steps; idling the main looper for 100 ms lets
		// posted work, such as building tabs and loading pages, finish before the checks.
		DiscoveryChannelActivity channels = Robolectric.buildActivity(DiscoveryChannelActivity.class, channel).setup().get();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		ViewPager pager = (ViewPager) channels.findViewById(R.id.mChannelViewPager);
		ViewGroup tabs = (ViewGroup) channels.findViewById(R.id.mChannelRadioGroup_lay);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("旅行", ((TextView) tabs.getChildAt(2)).getText().toString());
		assertTrue(tabs.getChildAt(2).isSelected());
		assertTrue(url(channels, R.id.disc_scenic_webv).contains("home_3travel.php?a=b&cityid=021"));
		// The must-buy page is loaded as well even though pager item 2 is showing, so every
		// channel's page is requested up front.
		assertTrue(url(channels, R.id.disc_mustbuy_webv).contains("home_1mustbuy.php?a=b&hostuid="));

		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(url(channels, R.id.disc_expert_webv).contains("home_2guide.php?a=b&cityid=021"));

		WebView expert = (WebView) channels.findViewById(R.id.disc_expert_webv);
		// A link in the app's own scheme carrying a showid opens ShowDetailActivity instead of
		// loading in the WebView.
		Shadows.shadowOf(expert).getWebViewClient().shouldOverrideUrlLoading(expert, "twohou://view?showid=3");
		assertEquals(ShowDetailActivity.class.getName(),
				Shadows.shadowOf(channels).getNextStartedActivity().getComponent().getClassName());
		channels.findViewById(R.id.main_channel_back_btn).performClick();
		assertTrue(channels.isFinishing());
	}

	/** No titles stored yet: the tabs get the built-in ones. Turning the screen on a channel keeps it shown. */
	@Test
	public void builtInTitlesAndChannelAfterTurningTheScreen() {
		Backend.start();
		// Positions 1 and 2 each get a fresh screen, so every pass starts without any state from
		// the previous one.
		for (int pos = 1; pos <= 2; pos++) {
			ActivityController<DiscoveryChannelActivity> channels = Robolectric.buildActivity(
					DiscoveryChannelActivity.class, new Intent().putExtra("intentvalue", pos)).setup();
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			ViewGroup tabs = (ViewGroup) channels.get().findViewById(R.id.mChannelRadioGroup_lay);
			// The second tab carries the built-in title because nothing has been stored yet in
			// this run.
			assertEquals("专家推荐", ((TextView) tabs.getChildAt(1)).getText().toString());
			// recreate() tears the screen down and builds it again, as turning the device does,
			// and get() then returns the new instance, so the URL check reads the new WebView.
			channels.recreate();
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			assertTrue(url(channels.get(), pos == 1 ? R.id.disc_expert_webv : R.id.disc_scenic_webv)
					.contains(pos == 1 ? "home_2guide.php" : "home_3travel.php"));
		}
	}
}
