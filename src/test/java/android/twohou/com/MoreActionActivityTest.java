/*
 * Robolectric tests of the more-actions panel that list pages open for a show. open() builds it
 * with a ShowBean whose avatarUrl field carries the buy link. One test opens the map, reports the
 * show and copies the link as a signed-in user. The other shows that a guest who reports is sent
 * to login, and that an empty link hides the copy button. The panel finishes after the map and
 * copy actions, so those tests build a fresh panel for the next action.
 */
package android.twohou.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.twohou.com.base.TwoApplication;
import android.view.View;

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
public class MoreActionActivityTest {

	/** The panel as a list page opens it for command_showmore(showID, lng, lat, buyUrl). */
	private MoreActionActivity open(int showID, String buyUrl) {
		ShowBean show = new ShowBean();
		show.setShowID(showID);
		show.setLat(31.23);
		show.setLng(121.47);
		// The buy link rides in the avatarUrl field; an empty string makes the panel hide
		// copy-link.
		show.setAvatarUrl(buyUrl);
		return Robolectric.buildActivity(MoreActionActivity.class, new Intent().putExtra("intentparam", show))
				.setup().get();
	}

	@Test
	public void mapReportAndCopyLink() throws Exception {
		UserInfoBean me = Session.signIn("13907160101", "举报人", "pw1234");
		// A real show is posted first, so the report names an id the server knows.
		int showID = Calls.postShow(me.getUid(), 31.23, 121.47);

		MoreActionActivity a = open(showID, "http://shop.example/item/2");
		a.findViewById(R.id.more_actions_map).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(MapAdapterViewActivity.class.getName(), map.getComponent().getClassName());
		// The map screen gets the same ShowBean back under "intentparam".
		assertEquals(showID, ((ShowBean) map.getSerializableExtra("intentparam")).getShowID());
		assertTrue(a.isFinishing());

		open(showID, "http://shop.example/item/2").findViewById(R.id.more_actions_inform).performClick();
		// Reporting goes to the server, so the test waits for the success toast.
		Wait.until(() -> a.getString(R.string.hint_inform_ok).equals(ShadowToast.getTextOfLatestToast()));

		MoreActionActivity b = open(showID, "http://shop.example/item/2");
		b.findViewById(R.id.more_actions_copylink).performClick();
		ClipboardManager clip = (ClipboardManager) b.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copying puts the buy link itself on the clipboard.
		assertEquals("http://shop.example/item/2", clip.getText().toString());
		assertEquals(b.getString(R.string.hint_pasted_url), ShadowToast.getTextOfLatestToast());
		assertTrue(b.isFinishing());
	}

	@Test
	public void guestReportGoesToLoginAndNoLinkHidesCopy() {
		// A uid of 0 makes the app treat the user as a guest.
		TwoApplication.getInstance().getUserInfo().setUid(0);
		MoreActionActivity a = open(5, "");
		assertEquals(View.GONE, a.findViewById(R.id.more_actions_copylink).getVisibility());
		a.findViewById(R.id.more_actions_inform).performClick();
		assertEquals(a.getString(R.string.hint_login_need), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
