/*
 * Tests the two in-app browser activities through shadow web views. The router opens
 * TwoHouBrowserActivity for a plain web link. The test then calls its WebViewClient and
 * WebChromeClient callbacks directly and presses back until the activity closes.
 * TwoWebBrowserActivity is built from a BannerBean, and the test checks that it appends the user
 * id to the link and closes on its button or when the banner is missing.
 */
package android.twohou.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.twohou.com.base.TwoApplication;
import android.twohou.com.base.URLRouter;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import bean.BannerBean;

@RunWith(RobolectricTestRunner.class)
public class TwoHouBrowserActivityTest {

	/**
	 * Sends the down event and then the up event of one back key press, so the activity sees the
	 * key whichever of the two it handles.
	 */
	static void pressBack(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** J28: a web link opens the in-app browser; links load in place, back walks the pages, then leaves. */
	@Test
	public void browseBackAndClose() {
		String url = "http://m.showapp.example/share/about.php";
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// The router starts the browser from a blank activity, and that started intent is then
		// used to build the browser.
		URLRouter.getUrlTarget(url, from);
		Activity b = Robolectric.buildActivity(TwoHouBrowserActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		TextView title = b.findViewById(R.id.webbros_top_title);
		// Before any page title has arrived, the title bar shows the app name.
		assertEquals(b.getString(R.string.app_name), title.getText().toString());
		WebView web = b.findViewById(R.id.webbros_webview);
		ShadowWebView page = shadowOf(web);
		assertEquals(url, page.getLastLoadedUrl());

		String link = "http://m.showapp.example/share/help.php";
		// True means the client took the link and loaded it into the same web view, which the next
		// assertion checks.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(link, page.getLastLoadedUrl());
		page.getWebChromeClient().onReceivedTitle(web, "帮助");
		assertEquals("帮助", title.getText().toString());

		// the page history (kept by the web engine) holds both pages
		page.pushEntryToHistory(url);
		page.pushEntryToHistory(link);
		pressBack(b);
		assertEquals(1, page.getGoBackInvocations());
		assertFalse(b.isFinishing());
		pressBack(b);
		assertTrue(b.isFinishing());

		// the second browser (link preview of the old post screen) adds the user id; its button closes it
		BannerBean banner = new BannerBean();
		banner.setTitle(b.getString(R.string.preview_bangk_url));
		banner.setParsedValue("http://item.shop.example/p?id=8");
		banner.setBannerID(12);
		Activity w = Robolectric.buildActivity(TwoWebBrowserActivity.class,
				new Intent().putExtra("intentparam", banner)).setup().get();
		// The title bar shows the banner's title. The link already has a query, so "&uid=" and the
		// current user id are appended.
		assertEquals(b.getString(R.string.preview_bangk_url),
				((TextView) w.findViewById(R.id.webbros_top_title)).getText().toString());
		assertEquals("http://item.shop.example/p?id=8&uid=" + TwoApplication.getInstance().getUid(),
				shadowOf((WebView) w.findViewById(R.id.webbros_webview)).getLastLoadedUrl());
		w.findViewById(R.id.webbros_back_btn).performClick();
		assertTrue(w.isFinishing());

		// a link without a query gets one for the user id
		banner.setParsedValue("http://store.example/p/8812");
		// This link has no query, so the user id is appended after "?", giving ".../p/8812?uid="
		// followed by the id.
		Activity w2 = Robolectric.buildActivity(TwoWebBrowserActivity.class,
				new Intent().putExtra("intentparam", banner)).setup().get();
		assertEquals("http://store.example/p/8812?uid=" + TwoApplication.getInstance().getUid(),
				shadowOf((WebView) w2.findViewById(R.id.webbros_webview)).getLastLoadedUrl());

		// started without a banner, it says so and closes
		Activity none = Robolectric.buildActivity(TwoWebBrowserActivity.class, new Intent()).setup().get();
		// Without a banner extra, the activity shows the hint_err_param toast and finishes during
		// setup.
		assertEquals(b.getString(R.string.hint_err_param), ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());
	}
}
