/*
 * Searches from SearchActivity's input field by pressing enter, then opens the first category hit
 * and the first user hit. The activity lives in a field so the helpers can reach its views; each
 * test builds it before calling them.
 */
package android.twohou.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.twohou.com.base.TwoApplication;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import bean.UserSimpleBean;
import support.Session;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	private SearchActivity a;

	/**
	 * Enter is sent as a key-up event on the field, and the main looper is idled so anything the
	 * key handling posted runs before the next check.
	 */
	private void search(String text) {
		EditText edt = a.findViewById(R.id.search_input_edt);
		edt.setText(text);
		edt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the list's rows, checks the first row's text and taps it. */
	private Intent tapFirst(int listId, int textId, String text) {
		ListView list = a.findViewById(listId);
		// Rows appear only after results arrive and the list lays them out, so the test waits for
		// child 0 before reading its text.
		Wait.until(() -> list.getChildCount() > 0);
		assertEquals(text, ((TextView) list.getChildAt(0).findViewById(textId)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void searchCategoriesAndUsersAndOpenThem() {
		int uid = Session.signIn("13907160301", "搜索达人", "pw1234").getUid();
		TwoApplication.getInstance().setScreenWidth(480);
		a = Robolectric.buildActivity(SearchActivity.class).setup().get();

		search("运动");
		Intent list = tapFirst(R.id.search_category_lv, R.id.item_tag_search_txt, "运动鞋");
		assertEquals(CategoryShowListActivity.class.getName(), list.getComponent().getClassName());
		assertTrue(list.getStringExtra("intentparam").endsWith("&categoryid=4"));

		((EditText) a.findViewById(R.id.search_input_edt)).setText("搜索达");
		((ViewGroup) a.findViewById(R.id.search_ret_group_lay)).getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		Intent user = tapFirst(R.id.search_user_lv, R.id.item_followfan_name_txt, "搜索达人");
		assertEquals(UserHomePageActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(uid, ((UserSimpleBean) user.getSerializableExtra("intentparam")).getUid());
	}

	@Test
	public void emptySearchIsRefused() {
		a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// A query of only a space is refused the same way as an empty one.
		search(" ");
		assertEquals(a.getString(R.string.hint_search_input), ShadowToast.getTextOfLatestToast());
		// typed on a hardware keyboard, the letters reach the field
		EditText edt = a.findViewById(R.id.search_input_edt);
		edt.setText("");
		// Keys other than enter must not be swallowed by the field's key handling.
		edt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		edt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		assertEquals("a", edt.getText().toString());
	}
}
