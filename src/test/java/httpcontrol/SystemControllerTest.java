/*
 * Checks SystemController's startup advert, regional advert list and report requests against the
 * local server. The startup reply is an Object array of advert, UI settings and city list;
 * settings and cities come only when the versions sent are older than the server's. The test
 * therefore asks twice, first with versions 0, then with the versions just received, and expects
 * nulls the second time. City province ids are checked against CityUtil's province lookup.
 */
package httpcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.twohou.com.base.TwoApplication;

import bean.BannerBean;
import bean.CityBean;
import bean.UISettingBean;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Backend;
import support.Calls;
import support.Session;
import utils.CityUtil;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class SystemControllerTest {
	private Replies replies;
	private SystemController control;

	@Before
	public void setUp() {
		Backend.start();
		replies = new Replies();
		control = new SystemController(TwoApplication.getInstance(), replies.handler);
	}

	@Test
	public void startupAdvertBringsSettingsAndCitiesOnlyWhenNewer() {
		// WelcomeActivity asks for position 11 with the versions it stored (0 the first time)
		control.getAppStartUpAdvert(11, System.currentTimeMillis() / 1000, 0, 0);
		// Slot 0 is the advert, slot 1 the settings, slot 2 the city list.
		Object[] got = (Object[]) replies.next(MsgCode.GET_STATUP_ADVERT_OK);
		BannerBean advert = (BannerBean) got[0];
		assertTrue(advert.getBannerID() > 0);
		assertTrue(advert.getPhotoUrl().matches("http://[^!]+!imgad"));
		UISettingBean settings = (UISettingBean) got[1];
		assertTrue(settings.getUiVersion() > 0 && settings.getCityVersion() > 0);
		assertTrue(settings.getHomeCoverBgImg().startsWith("http://"));
		assertTrue(settings.getTxtHomeMustBuy().length() > 0);
		boolean shanghai = false;
		// Every city's province id must map to a province name through CityUtil, and one city must
		// be 021 in 上海.
		for (CityBean city : (List<CityBean>) got[2]) {
			String province = CityUtil.getProvinceByType(city.getProvinceID(), TwoApplication.getInstance(), 0);
			assertNotNull(city.getCityName() + " " + city.getProvinceID(), province);
			shanghai |= city.getCityID().equals("021") && province.equals("上海");
		}
		assertTrue(shanghai);

		// Sending back the versions just received means nothing is newer, so only the advert
		// returns, with the same banner id.
		control.getAppStartUpAdvert(11, System.currentTimeMillis() / 1000, settings.getUiVersion(), settings.getCityVersion());
		got = (Object[]) replies.next(MsgCode.GET_STATUP_ADVERT_OK);
		assertEquals(advert.getBannerID(), ((BannerBean) got[0]).getBannerID());
		assertNull(got[1]);
		assertNull(got[2]);
	}

	@Test
	public void advertListIsForTheProvince() {
		// Province 15 with city 021 yields two adverts and province 1 with city 010 yields one;
		// the list depends on the place sent.
		control.getPlaceAdvertisementList("15", "021", 1, 5, "dev-sys");
		List<BannerBean> shanghai = (List<BannerBean>) replies.next(MsgCode.GET_PLACE_ADVERT_LIST_OK);
		assertEquals(2, shanghai.size());
		assertTrue(shanghai.get(0).getPhotoUrl().endsWith("!imgad"));
		control.getPlaceAdvertisementList("1", "010", 1, 5, "dev-sys");
		assertEquals(1, ((List<BannerBean>) replies.next(MsgCode.GET_PLACE_ADVERT_LIST_OK)).size());
	}

	@Test
	public void informBadBoyNeedsAShow() {
		int uid = Session.signIn("13910030501", "举报一号", "secret").getUid();
		int showID = Calls.postShow(uid, 31.238068, 121.501654, Calls.tag(4, 0, "说说"));
		// Reporting a real show replies 1; show id 0 is refused with MT007.
		control.doInformShow(uid, showID, "举报一号", "", 0);
		assertEquals(1, replies.next(MsgCode.INFORM_SHOW_OK));
		control.doInformShow(uid, 0, "举报一号", "", 0);
		assertEquals("MT007", replies.next(MsgCode.INFORM_SHOW_ERROR));
	}
}
