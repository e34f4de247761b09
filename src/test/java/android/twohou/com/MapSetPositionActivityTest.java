/*
 * Robolectric test of choosing a place for a new show. A signed-in user gets a stored location,
 * and the post screen shows it. Its place row starts MapSetPositionActivity for a result, and the
 * test drives that screen by touch. The nearby-place list hides while the map is dragged and comes
 * back with new rows after release. Tapping a row finishes the map screen with a GeoBean, which
 * the test feeds back to the post screen.
 */
package android.twohou.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.twohou.com.base.TwoApplication;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bean.GeoBean;
import bean.UserInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import support.Session;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class MapSetPositionActivityTest {

	/**
	 * Reads the address of the GeoBean at adapter position i.
	 */
	private static String row(ListView list, int i) {
		return ((GeoBean) list.getAdapter().getItem(i)).getAddress();
	}

	private static void touch(View v, int action, float x, float y) {
		// Each event is built with down time and event time 0 and is dispatched directly to the
		// view.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void mapOpensAtTheStoredPlaceListsNearbyPlacesAndReturnsTheChosenOne() {
		UserInfoBean me = Session.signIn("13900002301", "晒客丁", "pass2301");
		// the place the home screen located and stored: Tian'anmen, Beijing
		me.setLat("39.903182");
		me.setLng("116.397755");
		me.setProvinceID("1");
		me.setCityID("010");
		me.setAddress("北京市东城区东长安街");
		// Storing the bean through setUserInfo makes the post screen open with this address.
		TwoApplication.getInstance().setUserInfo(me);
		PostNewShowActivity post = PostNewShowActivityTest.openPost();
		TextView place = post.findViewById(R.id.showpost_row_where_txt);
		assertEquals("北京市东城区东长安街", place.getText().toString());

		post.findViewById(R.id.showpost_row_where_lay).performClick();
		ShadowActivity.IntentForResult req = shadowOf(post).getNextStartedActivityForResult();
		// The map screen is built from the exact intent the post screen asked for, so it starts
		// with the extras the post screen sent.
		MapSetPositionActivity map = Robolectric.buildActivity(MapSetPositionActivity.class, req.intent).setup().get();
		ListView list = map.findViewById(R.id.map_poi_sel_listv);
		Wait.until(() -> list.getVisibility() == View.VISIBLE);
		assertEquals("天安门广场", row(list, 0));

		// drag the map about 5 km north-east, to Sanlitun
		View mapView = map.findViewById(R.id.mapsel);
		touch(mapView, MotionEvent.ACTION_DOWN, 1400, 100);
		touch(mapView, MotionEvent.ACTION_MOVE, 75, 1022);
		// The list is hidden already during ACTION_MOVE, before the finger is lifted.
		assertEquals(View.GONE, list.getVisibility());
		touch(mapView, MotionEvent.ACTION_UP, 75, 1022);
		Wait.until(() -> list.getVisibility() == View.VISIBLE);
		assertEquals("三里屯太古里", row(list, 0));
		assertEquals("王府井步行街", row(list, 1));

		// Picks the second nearby place, not the first.
		shadowOf(list).performItemClick(1);
		Wait.until(map::isFinishing);
		ShadowActivity shadow = shadowOf(map);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		GeoBean got = (GeoBean) shadow.getResultIntent().getSerializableExtra("intentparam");
		// Address, latitude, province and city code are joined into one string so a single assert
		// checks all four.
		assertEquals("北京市东城区王府井大街 39.91446 1 010", got.getAddress() + " " + got.getLat() + " "
				+ got.getProvID() + " " + got.getCityCode());
		// The result is handed back with the original request intent, so the post screen matches
		// it to its request.
		shadowOf(post).receiveResult(req.intent, shadow.getResultCode(), shadow.getResultIntent());
		assertEquals("北京市东城区王府井大街", place.getText().toString());
	}
}
