/*
 * Checks the manifest and the router together. The package manager must resolve a browsable twohou
 * link to the exported router activity. Running that activity must start the topic screen with a
 * URL built from the link's tid and then finish.
 */
package android.twohou.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.twohou.com.base.URLRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SchemaRouterActivityTest {

	/** J29: a twohou:// link from outside the app reaches the router screen, which opens the topic and closes. */
	@Test
	public void deepLinkOpensItsScreen() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("twohou://topic?tid=2"))
				.addCategory(Intent.CATEGORY_BROWSABLE);
		// resolveActivity reads the app's manifest intent filters, so the scheme and the browsable
		// category must both be declared for this to find the router.
		ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
		assertEquals(SchemaRouterActivity.class.getName(), found.activityInfo.name);
		assertTrue(found.activityInfo.exported);

		Activity router = Robolectric.buildActivity(SchemaRouterActivity.class, link).setup().get();
		Intent next = shadowOf(router).getNextStartedActivity();
		assertEquals(TopicDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(URLRouter.TOPIC_DETAIL_URL + "&tid=2", next.getStringExtra("intentparam"));
		assertTrue(router.isFinishing());
	}
}
