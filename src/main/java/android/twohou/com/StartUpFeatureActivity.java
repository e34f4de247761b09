/*
 * Shows feature text pages in a ViewPager, building a centered TextView for each string in
 * FEATURES as the pager asks for it, and closes when the OK text view is tapped. Pages are added
 * in instantiateItem and removed in destroyItem, so only pages the pager keeps exist at one time.
 */
package android.twohou.com;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shown once after a new version is installed: the new features, one page each. The home screen
 * is already open below it, so "start" closes this screen.
 */
public class StartUpFeatureActivity extends Activity {

	/**
	 * The number and order of pages follow this array; adding a string resource id here adds a
	 * page.
	 */
	private static final int[] FEATURES = { R.string.feature_page_1, R.string.feature_page_2,
			R.string.feature_page_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_ver_feature_cnt);

		ViewPager guidePages = (ViewPager) findViewById(R.id.guidePages);
		guidePages.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return FEATURES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so an identity check is
				// enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(StartUpFeatureActivity.this);
				page.setGravity(Gravity.CENTER);
				page.setTextSize(22);
				page.setText(FEATURES[position]);
				// PagerAdapter leaves adding the view to instantiateItem; returning it without
				// adding it leaves the page blank.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});

		findViewById(R.id.splash_ok_txt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only finishes this activity; no other screen is started here.
				finish();
			}
		});
	}
}
