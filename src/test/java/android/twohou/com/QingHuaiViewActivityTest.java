/*
 * A single Robolectric test builds the page activity from an empty intent and looks up its views
 * by text and by id.
 */
package android.twohou.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QingHuaiViewActivityTest {

	/** J31 (stale): the static page shows its text; its back button closes it. */
	@Test
	public void showsPageAndGoesBack() {
		Activity a = Robolectric.buildActivity(QingHuaiViewActivity.class, new Intent()).setup().get();
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, so a
		// count of 1 means exactly one view shows it.
		a.getWindow().getDecorView().findViewsWithText(found, a.getString(R.string.qinghuai_text),
				View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		a.findViewById(R.id.qinghuai_back_btn).performClick();
		assertTrue(a.isFinishing());
	}
}
