/*
 * Robolectric test that removing a picked watermark still lets the photo go on to the tag screen.
 * A real JPEG is wrapped in a WaterMarkBean, the first watermark in the strip is tapped and then
 * closed, and next starts PostTagActivity. The test builds that screen from the started intent and
 * checks that it stays open with the same file name.
 */
package android.twohou.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import bean.WaterMarkBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Session;
import utils.SystemUtil;

@RunWith(RobolectricTestRunner.class)
public class PostFilterAndMarkActivityTest {

	@Test
	public void aRemovedWatermarkLeavesThePhotoForTheTagStep() {
		Session.signIn("13900002503", "晒客辛", "pass2503");
		WaterMarkBean bean = new WaterMarkBean();
		bean.setFileName(PostNewShowActivityTest.photo(SystemUtil.getPhotoPath() + "mark.jpg"));
		Activity filter = Robolectric.buildActivity(PostFilterAndMarkActivity.class,
				new Intent().putExtra("intentparam", bean)).setup().get();
		((ViewGroup) ((ViewGroup) filter.findViewById(R.id.post_filter_horzscroll)).getChildAt(0)).getChildAt(0).performClick();
		filter.findViewById(R.id.post_filter_close_img).performClick();
		filter.findViewById(R.id.post_filter_next_btn).performClick();

		Activity tags = Robolectric.buildActivity(PostTagActivity.class, shadowOf(filter).getNextStartedActivity()).setup().get();
		assertFalse(tags.isFinishing());
		// The photo path in the tag screen's extra must equal the one the filter screen received.
		assertEquals(bean.getFileName(), ((WaterMarkBean) tags.getIntent().getSerializableExtra("intentparam")).getFileName());
	}
}
