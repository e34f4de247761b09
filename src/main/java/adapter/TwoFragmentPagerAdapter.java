/*
 * Supplies ViewPager pages from a fragment list given at construction; each position is the index
 * into that list.
 */
package adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager pages over a fixed list of fragments.
 */
public class TwoFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public TwoFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		// FragmentPagerAdapter calls getItem only for positions it holds no fragment for, so
		// replacing an already shown list entry has no effect.
		fragments = list;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
