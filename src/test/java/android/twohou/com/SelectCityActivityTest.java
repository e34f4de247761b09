/*
 * Tests the city picker. It merges the cities stored under ui_citylist with one row per province
 * from a resource array, sorts them by letter and filters them by typed text. Positions come from
 * Robolectric's simulated GPS fix, and the test waits for the screen's reverse-geocoded place
 * before using it. Picking a row writes the choice to the app user info and shared preferences,
 * sends a broadcast and closes the screen.
 */
package android.twohou.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.twohou.com.base.TwoApplication;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import bean.UserInfoBean;
import cityselect.SortModel;
import support.Wait;
import utils.SPUtil;

@RunWith(RobolectricTestRunner.class)
public class SelectCityActivityTest {
	private TwoApplication app;

	@Before
	public void setUp() {
		app = TwoApplication.getInstance();
		// the list as WelcomeActivity.saveCityArrayToJSON stores it (note its trailing comma)
		SPUtil.saveString(SPUtil.getDefaultSP(app), "ui_citylist", "[{\"cityid\":\"021\", \"cityname\":\"上海\", "
				+ "\"provinceid\":\"15\"},{\"cityid\":\"0571\", \"cityname\":\"杭州\", \"provinceid\":\"10\"},"
				+ "{\"cityid\":\"020\", \"cityname\":\"广州\", \"provinceid\":\"19\"},]");
	}

	/**
	 * Feeds one GPS fix to Robolectric's shadow LocationManager, which hands it to the listeners
	 * the screen registered.
	 */
	private void locateAt(double lat, double lng) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setTime(System.currentTimeMillis());
		Shadows.shadowOf(lm).simulateLocation(loc);
	}

	/**
	 * Collects the adapter items after the header rows, so an index here is the adapter position
	 * minus the header count.
	 */
	private static List<SortModel> rows(ListView list) {
		List<SortModel> out = new java.util.ArrayList<SortModel>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			out.add((SortModel) list.getAdapter().getItem(i));
		}
		return out;
	}

	/**
	 * Returns -1 when no row has that name; rows.get of that index then throws, which fails the
	 * test.
	 */
	private static int indexOf(List<SortModel> rows, String name) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** J12: sorted list with provinces, letter bar, filter by pinyin, pick a city: stored and broadcast. */
	@Test
	public void pickCityFromSortedFilteredList() {
		locateAt(39.9032, 116.3978); // Beijing, a city not in the list: its province only
		SelectCityActivity act = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
		// Beijing is outside the stored list, so the default-province toast appears and the
		// current place shows the province name.
		assertEquals(act.getString(R.string.hint_dft_prov), ShadowToast.getTextOfLatestToast());
		TextView txtCity = act.findViewById(R.id.selectcity_curr_place_lay).findViewById(R.id.title);
		assertEquals("北京", txtCity.getText().toString());
		ListView list = act.findViewById(R.id.country_lvcountry);
		List<SortModel> rows = rows(list);
		String prov = act.getString(R.string.hint_provs);
		// There are three stored cities plus one row per province. A count of exactly 3 plus the
		// province count shows the trailing comma in the JSON added no empty entry.
		assertEquals(3 + app.getResources().getStringArray(R.array.twohou_province).length, rows.size());
		// Adjacent sort letters never decrease, which checks that the whole list is sorted.
		for (int i = 1; i < rows.size(); i++) {
			assertTrue(rows.get(i - 1).getSortLetters().compareTo(rows.get(i).getSortLetters()) <= 0);
		}
		assertEquals("S", rows.get(indexOf(rows, "上海")).getSortLetters());
		assertTrue(indexOf(rows, "北京" + prov) >= 0);

		// the letter bar brings the first "S" row to the top of the list
		View bar = act.findViewById(R.id.cityLetterView);
		// Taking the bar as 27 equal bands starting with A, height × 18.5 / 27 is the middle of
		// band 18 (counting from 0), which is S. The move below at 7.5 / 27 lands in band 7, which
		// is H.
		float y = bar.getHeight() * 18.5f / 27;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		int first = -1;
		for (int i = 0; i < rows.size() && first < 0; i++) {
			if (rows.get(i).getSortLetters().equals("S")) {
				first = i;
			}
		}
		// Scrolling is posted, so the looper runs before the first visible position is read; the
		// expected position adds the header rows back.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(first + list.getHeaderViewsCount(), list.getFirstVisiblePosition());

		// on a list filtered by 州, the letter bar's H shows H over the list
		EditText edit = act.findViewById(R.id.selectcity_input_edt);
		edit.setText("州");
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, bar.getHeight() * 7.5f / 27, 0));
		// The letter overlay is a view added to the window manager itself, so it is found among
		// the shadow's views rather than in the layout.
		ShadowWindowManagerImpl windows = Shadow.extract(act.getSystemService(Context.WINDOW_SERVICE));
		TextView overlay = (TextView) windows.getViews().stream().filter(v -> v instanceof TextView).findFirst().get();
		assertEquals("H", overlay.getText().toString());

		// Filtering takes effect on setText, and hang leaves a single row.
		edit.setText("hang");
		rows = rows(list);
		assertEquals(1, rows.size());
		assertEquals("杭州", rows.get(0).getName());

		// Adapter positions include the header rows, unlike the indices from rows(), so 杭州 is
		// clicked at position 1.
		Shadows.shadowOf(list).performItemClick(1);
		UserInfoBean info = app.getUserInfo();
		assertEquals("0571", info.getCityID());
		assertEquals("杭州", info.getCityName());
		assertEquals("10", info.getProvinceID());
		// The choice is kept both in memory and in default shared preferences.
		assertEquals("0571", SPUtil.getString(SPUtil.getDefaultSP(app), "cityid"));
		List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
		assertEquals("14121233", sent.get(sent.size() - 1).getAction());
		assertTrue(act.isFinishing());
	}

	/** J12: the located place (services.AMapSDKListener) is shown and can be chosen; no match in the filter is told. */
	@Test
	public void useLocatedPlace() {
		SelectCityActivity act = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
		TextView txtPlace = act.findViewById(R.id.selectcity_curr_pos_inc).findViewById(R.id.title);
		// before the reverse geocode answers, the place cannot be used yet
		txtPlace.performClick();
		assertEquals(act.getString(R.string.ui_lbsing), ShadowToast.getTextOfLatestToast());
		locateAt(31.2401, 121.4905);
		// The place text is replaced once the reverse geocode answers for the fix.
		Wait.until(() -> !txtPlace.getText().toString().equals(act.getString(R.string.map_pending)));
		assertEquals("上海市黄浦区中山东一路", txtPlace.getText().toString());
		View cityRow = ((android.view.ViewGroup) act.findViewById(R.id.selectcity_curr_place_lay)).getChildAt(0);
		// The located city matched the 上海 entry, so the city and province ids checked below, 021
		// and 15, come from that stored row.
		assertEquals("上海 上海", ((TextView) cityRow.findViewById(R.id.title)).getText().toString());

		((EditText) act.findViewById(R.id.selectcity_input_edt)).setText("zzz");
		assertEquals(act.getString(R.string.hint_no_city), ShadowToast.getTextOfLatestToast());

		cityRow.performClick();
		UserInfoBean info = app.getUserInfo();
		assertEquals("021", info.getCityID());
		assertEquals("15", info.getProvinceID());
		// The latitude is kept as the string of the simulated fix.
		assertEquals("31.2401", info.getLat());
		assertEquals("14121233", Shadows.shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertTrue(act.isFinishing());
	}
}
