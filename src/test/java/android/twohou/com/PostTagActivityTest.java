/*
 * Checks that the tag screen closes when opened without its extra. With a photo but no brand or
 * text tag, its publish button is refused with a toast and the screen stays open.
 */
package android.twohou.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import bean.WaterMarkBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import support.Session;
import utils.SystemUtil;

@RunWith(RobolectricTestRunner.class)
public class PostTagActivityTest {

	@Test
	public void publishWithoutABrandOrTextTagIsRefused() {
		// without its extra the screen closes
		assertTrue(Robolectric.buildActivity(PostTagActivity.class, new Intent()).setup().get().isFinishing());
		Session.signIn("13900002502", "晒客庚", "pass2502");
		WaterMarkBean bean = new WaterMarkBean();
		// The bean carries only a file name, the path PostNewShowActivityTest.photo returns for a
		// file in the app photo folder; no tag is set on it.
		bean.setFileName(PostNewShowActivityTest.photo(SystemUtil.getPhotoPath() + "tags.jpg"));
		Activity tags = Robolectric.buildActivity(PostTagActivity.class,
				new Intent().putExtra("intentparam", bean)).setup().get();
		tags.findViewById(R.id.post_tags_publish_btn).performClick();
		assertEquals(tags.getString(R.string.hint_less_tags), ShadowToast.getTextOfLatestToast());
		assertFalse(tags.isFinishing());
	}
}
