/*
 * Posts shows at two places and opens the nearby-search screen with the user's position set next
 * to one of them. Only that show may be listed, and opening it loads its detail page. With no
 * longitude, the screen refuses with a toast.
 */
package android.twohou.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.twohou.com.base.TwoApplication;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import bean.ShowBean;
import bean.UserInfoBean;
import support.Calls;
import support.Session;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

	@Test
	public void nearbyShowsAndOpenOne() throws Exception {
		UserInfoBean me = Session.signIn("13907160401", "附近的人", "pw1234");
		Calls.postShow(me.getUid(), 45.0, 126.0);
		// The near show is about 0.001 degree from the user's position. The other show lies 0.75
		// degree of latitude away, roughly 83 km, and must be left out.
		int near = Calls.postShow(me.getUid(), 45.75, 126.63);
		me.setLat("45.751");
		me.setLng("126.632");
		TwoApplication.getInstance().setScreenWidth(480);
		SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.ret_search_gridview);
		Wait.until(() -> grid.getAdapter().getCount() > 0);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(near, ((ShowBean) grid.getAdapter().getItem(0)).getShowID());

		grid.performItemClick(null, 0, 0);
		Intent show = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowDetailActivity.class.getName(), show.getComponent().getClassName());
		// Building ShowDetailActivity from the started intent checks that the intent carries the
		// show id into its WebView URL.
		ShowDetailActivity d = Robolectric.buildActivity(ShowDetailActivity.class, show).setup().get();
		assertTrue(shadowOf((WebView) d.findViewById(R.id.showsole_webv)).getLastLoadedUrl().contains("showid=" + near));
	}

	@Test
	public void noPlaceNoSearch() {
		// A longitude of "0" counts as no known place.
		TwoApplication.getInstance().getUserInfo().setLng("0");
		SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
		assertEquals(a.getString(R.string.hint_no_prov), ShadowToast.getTextOfLatestToast());
	}
}
