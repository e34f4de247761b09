package android.twohou.com.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.twohou.com.CategoryShowListActivity;
import android.twohou.com.DiscoveryChannelActivity;
import android.twohou.com.MainHomeActivity;
import android.twohou.com.ProfileHomeActivity;
import android.twohou.com.ShowDetailActivity;
import android.twohou.com.TopicDetailActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import bean.UserSimpleBean;
import support.Session;

@RunWith(RobolectricTestRunner.class)
public class URLRouterTest {

	/** Each kind of link: the screen it opens (null = none) and the "intentparam" / "intentvalue" it hands over. */
	@Test
	public void routesEachKindOfLink() {
		String m = "http://m.showshare.example/share/";
		Object[][] links = {
			{ m + "home_1mustbuy.php?a=b", "DiscoveryChannelActivity", m + "home_1mustbuy.php?a=b", 0 },
			{ "twohou://home_3travel", "DiscoveryChannelActivity", "twohou://home_3travel", 2 },
			{ "http://shop.example/item?id=3", "TwoHouBrowserActivity", "http://shop.example/item?id=3", "" },
			{ "twohou://showlist?type=product&productid=3", "CategoryShowListActivity",
					"twohou://showlist?type=product&productid=3", null },
			{ "twohou://showlist?type=category&categoryid=7", "CategoryShowListActivity",
					URLRouter.CATEGORY_URL + "&categoryid=7", null },
			{ "twohou://view?showid=5", "ShowDetailActivity", "twohou://view?showid=5", null },
			{ "twohou://topic?tid=3", "TopicDetailActivity", URLRouter.TOPIC_DETAIL_URL + "&tid=3", null },
			{ "twohou://product?topicid=5", "TopicDetailActivity", URLRouter.TOPIC_DETAIL_URL + "&tid=5", null },
			{ "twohou://userprofile?uid=42", "UserHomePageActivity", null, null },
			{ "twohou://showlist?type=newest" }, { "twohou://topiclist" }, { "twohou://app_index" },
			{ "command://close" }, { "" } };
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		for (Object[] l : links) {
			String url = (String) l[0];
			URLRouter.getUrlTarget(url, from);
			// getNextStartedActivity removes the intent it returns, so each row sees only its own
			// start, or null.
			Intent it = shadowOf(from).getNextStartedActivity();
			if (l.length == 1) {
				assertNull(url, it);
				continue;
			}
			// The link is the assertion message, so a failing row names itself.
			assertEquals(url, "android.twohou.com." + l[1], it.getComponent().getClassName());
			if (l[2] != null)
				assertEquals(l[2], it.getStringExtra("intentparam"));
			else
				assertEquals(42, ((UserSimpleBean) it.getSerializableExtra("intentparam")).getUid());
			if (l[3] != null)
				assertEquals(l[3], it.getExtras().get("intentvalue"));
		}
	}

	/**
	 * Walks the view tree depth-first. For each WebView with a client set, the client must take a
	 * show link and start ShowDetailActivity with that link unchanged. Returns how many such web
	 * views were found.
	 */
	static int routeLinksOf(View v, Activity a) {
		int n = 0;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				n += routeLinksOf(((ViewGroup) v).getChildAt(i), a);
		// A WebView without a client yields null from its shadow and is skipped.
		WebViewClient client = v instanceof WebView ? shadowOf((WebView) v).getWebViewClient() : null;
		if (client != null) {
			assertTrue(client.shouldOverrideUrlLoading((WebView) v, "twohou://view?showid=7"));
			Intent it = shadowOf(a).getNextStartedActivity();
			assertEquals(ShowDetailActivity.class.getName(), it.getComponent().getClassName());
			assertEquals("twohou://view?showid=7", it.getStringExtra("intentparam"));
			n++;
		}
		return n;
	}

	/** A link tapped inside each web page of the app goes through the router. */
	@Test
	public void webPagesHandLinksToRouter() {
		Session.signIn("13900002901", "链接", "secret29");
		Object[][] screens = { { MainHomeActivity.class, new Intent() }, { ProfileHomeActivity.class, new Intent() },
			{ DiscoveryChannelActivity.class, new Intent().putExtra("intentvalue", 2) },
			{ ShowDetailActivity.class, new Intent().putExtra("intentparam", "twohou://view?showid=1") },
			{ CategoryShowListActivity.class,
					new Intent().putExtra("intentparam", "twohou://showlist?type=product&productid=1") },
			{ TopicDetailActivity.class, new Intent().putExtra("intentparam", URLRouter.TOPIC_DETAIL_URL + "&tid=1") } };
		for (Object[] s : screens) {
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<Activity>) s[0], (Intent) s[1]).setup().get();
			// One second of main-looper time lets the screen's asynchronous setup run. Activities
			// started during setup are then cleared, so only the routed link's start is examined.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			shadowOf(a).clearNextStartedActivities();
			// Each screen must hold at least one WebView that hands its links to the router.
			assertTrue(s[0] + " has no routed page", routeLinksOf(a.getWindow().getDecorView(), a) > 0);
		}
	}
}
