/*
 * Covers the brand picker round trip. The new-show screen starts InputBrandActivity for a result;
 * the test types or clears in it, reads and clicks the first list row, and passes the result back
 * to the post screen. It checks the brand row's text after each pick.
 */
package android.twohou.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import support.Session;

@RunWith(RobolectricTestRunner.class)
public class InputBrandActivityTest {

	/** Opens the brand screen from the post, taps the list row and hands the result back; gives row 0's text. */
	private static String pickBrand(PostNewShowActivity post, String typed, boolean clear) {
		post.findViewById(R.id.showpost_row_brand_lay).performClick();
		// The captured intent both builds the picker and goes back with the result, so the post
		// screen sees a reply to its own request.
		ShadowActivity.IntentForResult req = shadowOf(post).getNextStartedActivityForResult();
		InputBrandActivity input = Robolectric.buildActivity(InputBrandActivity.class, req.intent).setup().get();
		if (clear)
			input.findViewById(R.id.input_brand_clear_img).performClick();
		else
			((EditText) input.findViewById(R.id.input_brand_edt)).setText(typed);
		ListView list = input.findViewById(R.id.input_brand_historty);
		// getView renders row 0 straight from the adapter, without the list being measured.
		String row0 = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_tag_search_txt)).getText().toString();
		shadowOf(list).performItemClick(0);
		ShadowActivity shadow = shadowOf(input);
		shadowOf(post).receiveResult(req.intent, shadow.getResultCode(), shadow.getResultIntent());
		return row0;
	}

	@Test
	public void typedBrandIsReturnedAndAnEmptyBoxClearsIt() {
		Session.signIn("13900002402", "晒客己", "pass2402");
		PostNewShowActivity post = PostNewShowActivityTest.openPost();
		TextView brand = post.findViewById(R.id.showpost_row_brand_txt);
		// Typing an unknown brand makes row 0 offer to add it, and choosing that row fills the
		// brand field.
		assertEquals(post.getString(R.string.hint_add_as) + "小众牌", pickBrand(post, "小众牌", false));
		assertEquals("小众牌", brand.getText().toString());
		// With the box cleared, row 0 offers to remove the brand, and choosing it empties the
		// field.
		assertEquals(post.getString(R.string.hint_del_brand), pickBrand(post, null, true));
		assertEquals("", brand.getText().toString());
	}
}
