/*
 * Checks that typing in InputCategoryActivity lists matching categories. It also checks that
 * picking one returns RESULT_OK and fills the category row of the new-show screen.
 */
package android.twohou.com;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bean.TagBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import support.Session;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class InputCategoryActivityTest {

	@Test
	public void typedTextGivesSuggestionsAndTheChosenOneGoesToThePost() {
		Session.signIn("13900002401", "晒客丙", "pass2401");
		PostNewShowActivity post = PostNewShowActivityTest.openPost();
		post.findViewById(R.id.showpost_row_class_lay).performClick();
		ShadowActivity.IntentForResult req = Shadows.shadowOf(post).getNextStartedActivityForResult();

		InputCategoryActivity input = Robolectric.buildActivity(InputCategoryActivity.class, req.intent).setup().get();
		ListView list = input.findViewById(R.id.input_category_historty);
		((EditText) input.findViewById(R.id.input_category_edt)).setText("运动");
		// Suggestions may appear after setText returns, so the test polls until a second row
		// exists.
		Wait.until(() -> list.getAdapter().getCount() > 1);
		// Only row 1 is checked; row 0 is not asserted.
		assertEquals("运动鞋", ((TagBean) list.getAdapter().getItem(1)).getTag());

		Shadows.shadowOf(list).performItemClick(1);
		ShadowActivity shadow = Shadows.shadowOf(input);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// Hands the picker's result code and intent to the post screen as an activity result
		// would.
		Shadows.shadowOf(post).receiveResult(req.intent, shadow.getResultCode(), shadow.getResultIntent());
		assertEquals("运动鞋", ((TextView) post.findViewById(R.id.showpost_row_class_txt)).getText().toString());
	}
}
