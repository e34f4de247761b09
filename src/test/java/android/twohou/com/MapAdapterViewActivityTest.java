/*
 * Robolectric test of the single-show map screen, drawn with native graphics so the map view's
 * pixels can be read. open() passes a ShowBean with an id and coordinates in the "intentparam"
 * extra. The test checks the centre pixel, the geo: intent sent by the navigate button, and the
 * toast shown when nothing can handle that intent.
 */
package android.twohou.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import bean.ShowBean;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapAdapterViewActivityTest {

	private MapAdapterViewActivity open() {
		ShowBean show = new ShowBean();
		show.setShowID(12);
		show.setLat(31.23);
		show.setLng(121.47);
		return Robolectric.buildActivity(MapAdapterViewActivity.class, new Intent().putExtra("intentparam", show))
				.setup().get();
	}

	@Test
	public void pinAtTheShowsPlaceAndNavigate() {
		// without its extra the screen closes
		assertTrue(Robolectric.buildActivity(MapAdapterViewActivity.class, new Intent()).setup().get().isFinishing());
		MapAdapterViewActivity a = open();
		// Idling the main looper lets layout finish, so the map view has a real width and height
		// for the bitmap.
		ShadowLooper.idleMainLooper();
		View map = a.findViewById(R.id.map_adapter_view);
		Bitmap shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(shot));
		// The pin is expected in red at the exact centre of the map view, where the show's place
		// lies.
		assertEquals(Color.RED, shot.getPixel(map.getWidth() / 2, map.getHeight() / 2));

		a.findViewById(R.id.map_adp_navi).performClick();
		Intent navi = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navi.getAction());
		assertEquals("geo:31.23,121.47", navi.getDataString());

		// With checkActivities(true), Robolectric refuses intents no activity resolves, so the
		// second tap takes the no-navigation-app branch.
		shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
		a.findViewById(R.id.map_adp_navi).performClick();
		assertEquals(a.getString(R.string.hint_no_navi_app), ShadowToast.getTextOfLatestToast());
	}
}
