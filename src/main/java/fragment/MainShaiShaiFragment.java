/*
 * Builds a strip of equal-width tab labels, one per entry of the nav menu array, and ties it to a
 * ViewPager. Tapping a label selects it and moves the pager. Swiping the pager calls selectTab
 * through pageListener, which marks the matching label and scrolls the strip to centre it. The
 * four page fragments and the pager adapter are created once, the first time the fragment becomes
 * visible after its view exists. Until then the pager has no pages.
 */
package fragment;

import adapter.TwoFragmentPagerAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.twohou.com.R;
import android.twohou.com.base.ViewBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.NavigateClassify;

import java.util.ArrayList;

import twoview.ColumnHorizontalScrollView;

import utils.SystemUtil;

/**
 * "Shaishai" tab of the home screen: a tab strip over a ViewPager with the latest, best, nearby
 * and topic lists (tab titles from R.array.shaishai_nav_menus, in that order).
 * Support library r7 has no child fragment manager, so the pages live in the activity's.
 */
public class MainShaiShaiFragment extends Fragment {

	private ColumnHorizontalScrollView mHorScrollView;
	private LinearLayout mRadioGroupLayout;
	private ViewPager mViewPager;
	/**
	 * Stays null until the first visible hint after onCreateView; the null check makes the page
	 * setup run only once.
	 */
	private ArrayList<Fragment> fragments;
	private ArrayList<NavigateClassify> navClassify;

	/**
	 * Selected tab index. It is read only while labels are built, so a rebuilt view marks the tab
	 * last chosen by a swipe.
	 */
	private int columnSelectIndex = 0;
	private int mScreenWidth = 0;
	private int mItemWidth = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_show_shai_cnt, container, false);
		navClassify = ViewBuilder.initNavigateMenus(getResources().getStringArray(R.array.shaishai_nav_menus));
		mScreenWidth = SystemUtil.getWindowWidth(getActivity());
		// Splits the screen width evenly between labels: 720 px over four titles gives 180 px
		// each, and any remainder from the integer division is dropped.
		mItemWidth = mScreenWidth / navClassify.size();
		mHorScrollView = (ColumnHorizontalScrollView) view.findViewById(R.id.show_shai_main_scroll);
		mRadioGroupLayout = (LinearLayout) view.findViewById(R.id.mRadioGroup_shai_lay);
		mViewPager = (ViewPager) view.findViewById(R.id.disc_shai_tab_viewpager);
		initShaiTabColumn();
		return view;
	}

	// The lists are made when the tab is first shown (the place is known by then; their urls carry it)
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint can arrive before onCreateView; the mViewPager check waits for the view, and
		// the fragments check stops a second setup.
		if (isVisibleToUser && fragments == null && mViewPager != null) {
			initShaiFragments();
		}
	}

	//初始化Tab栏
	private void initShaiTabColumn() {
		mRadioGroupLayout.removeAllViews();
		int count = navClassify.size();
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			TextView columnTextView = new TextView(getActivity());
			// The label's id equals its index in the strip.
			columnTextView.setId(i);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setText(navClassify.get(i).getName());
			columnTextView.setTextAppearance(getActivity(), R.style.top_scroll_view);
			columnTextView.setBackgroundResource(R.drawable.tab_menu_efc);
			columnTextView.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
			if (columnSelectIndex == i) {
				columnTextView.setSelected(true);
			}
			columnTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The inner i shadows the outer one. It finds the clicked label by identity
					// and hands its index to the pager, whose page change then runs selectTab.
					for (int i = 0; i < mRadioGroupLayout.getChildCount(); i++) {
						View localView = mRadioGroupLayout.getChildAt(i);
						if (localView != v) {
							localView.setSelected(false);
						} else {
							localView.setSelected(true);
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			mRadioGroupLayout.addView(columnTextView, i, params);
		}
	}

	//更新Tab位置
	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		View checkView = mRadioGroupLayout.getChildAt(tab_postion);
		// Scrolls so the label's centre meets the screen's centre: a 180 px label at left 360 on a
		// 720 px screen gives 90 + 360 - 360 = 90.
		int scrollX = checkView.getMeasuredWidth() / 2 + checkView.getLeft() - mScreenWidth / 2;
		mHorScrollView.smoothScrollTo(scrollX, 0);
		for (int j = 0; j < mRadioGroupLayout.getChildCount(); j++) {
			mRadioGroupLayout.getChildAt(j).setSelected(j == tab_postion);
		}
	}

	//初始化分页器
	private void initShaiFragments() {
		fragments = new ArrayList<Fragment>();
		fragments.add(new ShowLatestFragment());
		fragments.add(new ShowBestFragment());
		fragments.add(new ShowNearFragment());
		fragments.add(new ShowTopicListFragment());

		TwoFragmentPagerAdapter mAdapter = new TwoFragmentPagerAdapter(getActivity().getSupportFragmentManager(), fragments);
		// A limit equal to the page count keeps all four pages alive while swiping.
		mViewPager.setOffscreenPageLimit(fragments.size());
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(pageListener);
	}

	//页面切换回调
	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Tells the newly selected page it is visible before the strip is updated.
			fragments.get(position).setUserVisibleHint(true);
			selectTab(position);
		}
	};
}
