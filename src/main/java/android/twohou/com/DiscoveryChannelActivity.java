/*
 * Discovery channel screen with three fragment pages below a horizontally scrolling tab row. Tab
 * titles come from shared preferences, with a resource array used instead if any saved title is
 * empty. Tab clicks set the ViewPager page, and page changes call selectTab, so the tabs and pages
 * stay in step. The starting tab comes from the "intentvalue" extra and is applied 100 ms after
 * onCreate; selectTab needs measured widths and left positions, which are zero before the first
 * layout pass.
 */
package android.twohou.com;

import adapter.TwoFragmentPagerAdapter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.twohou.com.base.TwoApplication;
import android.twohou.com.base.ViewBuilder;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.NavigateClassify;

import fragment.DiscExpertFragment;
import fragment.DiscMustFragment;
import fragment.DiscScenicFragment;

import java.util.ArrayList;

import twoview.ColumnHorizontalScrollView;

import utils.SPUtil;
import utils.StringUtil;

public class DiscoveryChannelActivity extends FragmentActivity implements View.OnClickListener {
	//扩展布局
	private ColumnHorizontalScrollView mHorScrollView;
	private LinearLayout mRadioGroupLayout;
	
    private ViewPager mViewPager;
    private String[] titles;
    private ArrayList<Fragment> fragments;
    private ArrayList<NavigateClassify> navClassify;
    
    /**
     * Index of the tab marked selected when the tabs are built; selectTab updates it.
     */
    private int columnSelectIndex = 0;
    /**
     * Screen width minus 100, used both for the tab widths and for centering the selected tab.
     */
    private int mScreenWidth = 0;
    private int mItemWidth = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disc_channel_cnt);
        initChannelParam();
        initChannelTabColumn();
        initChannelFragments();
        
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
            	checkFocusFragment();
            }
        }, 100);
    }
    
    //初始化页面参数
    private void initChannelParam(){    	
		SharedPreferences sp = SPUtil.getDefaultSP(this);
		String mTxtMust = SPUtil.getString(sp, "uitxt_must");
		String mTxtGuide = SPUtil.getString(sp, "uitxt_guide");
		String mTxtTravel = SPUtil.getString(sp, "uitxt_travel");
		titles = new String[]{mTxtMust, mTxtGuide, mTxtTravel};
		// All three saved titles must be non-empty; otherwise all three are replaced by the
		// resource array.
		if(StringUtil.isNull(mTxtMust) || StringUtil.isNull(mTxtGuide) || StringUtil.isNull(mTxtTravel)){
			titles = getResources().getStringArray(R.array.channel_nav_menus);
		}
    	navClassify = ViewBuilder.initNavigateMenus(titles);
    	mScreenWidth = TwoApplication.getInstance().getScreenWidth() - 100;
    	// Integer division, e.g. a 1080 screen gives 980, and 980 / 3 = 326 per tab.
    	mItemWidth = mScreenWidth / navClassify.size();
    	findViewById(R.id.main_channel_back_btn).setOnClickListener(this);
		mHorScrollView = (ColumnHorizontalScrollView) findViewById(R.id.channel_horzscrollv);
		mRadioGroupLayout = (LinearLayout) findViewById(R.id.mChannelRadioGroup_lay);
		mViewPager = (ViewPager) findViewById(R.id.mChannelViewPager);
    }

    //检查需要加载第几个节点
    private void checkFocusFragment(){
    	int pos = 0;
		if(getIntent() != null){
	    	pos = getIntent().getIntExtra("intentvalue", 0);	    	
		}
		// A missing or out-of-range index leaves the pager on the first page.
		if(pos < navClassify.size() && pos >= 0){
			selectTab(pos);
			mViewPager.setCurrentItem(pos);
		}
    }

    //初始化Tab栏
	private void initChannelTabColumn() {
		mRadioGroupLayout.removeAllViews();
		// 添加Tab栏文字
		int count = navClassify.size();
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			TextView columnTextView = new TextView(this);
			// Each tab's view id equals its index, 0 to count-1.
			columnTextView.setId(i);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setText(navClassify.get(i).getName());
			columnTextView.setTextAppearance(this, R.style.top_scroll_view);
			columnTextView.setBackgroundResource(R.drawable.tab_menu_efc);
			columnTextView.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
			if (columnSelectIndex == i) {
				columnTextView.setSelected(true);
			}
			columnTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The clicked tab's index sets the pager; if the page changes, pageListener
					// then calls selectTab, which scrolls that tab to the center.
					for (int i = 0; i < mRadioGroupLayout.getChildCount(); i++) {
						View localView = mRadioGroupLayout.getChildAt(i);
						if (localView != v){
							localView.setSelected(false);
						}else {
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
		for (int i = 0; i < mRadioGroupLayout.getChildCount(); i++) {
			View checkView = mRadioGroupLayout.getChildAt(tab_postion);
			int width = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			// Centers the tab, e.g. width 326 and left 652 with mScreenWidth 980 gives 163 + 652 -
			// 490 = 325.
			int scrollX = width / 2 + left - mScreenWidth / 2;
			mHorScrollView.smoothScrollTo(scrollX, 0);
		}
		for (int j = 0; j < mRadioGroupLayout.getChildCount(); j++) {
			View checkView = mRadioGroupLayout.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion){
				ischeck = true;
			}else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}

	//初始化分页器
	private void initChannelFragments() {
		fragments = new ArrayList<Fragment>();		
		//每个页面的Controller
		DiscMustFragment mustFragment = new DiscMustFragment();
        fragments.add(mustFragment);
        
        DiscExpertFragment expFragment = new DiscExpertFragment();
        fragments.add(expFragment);
        
        DiscScenicFragment  scFragment = new DiscScenicFragment();
        fragments.add(scFragment); 
        
		TwoFragmentPagerAdapter mAdapetr = new TwoFragmentPagerAdapter( getSupportFragmentManager(), fragments);
		// With the limit equal to the page count, all three fragments stay alive and are not
		// recreated when swiping.
		mViewPager.setOffscreenPageLimit(fragments.size());
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
	}

	//页面切换回调
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Only the selected fragment gets a visible hint of true; the others are not set to
			// false here.
			fragments.get(position).setUserVisibleHint(true);
			selectTab(position);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_channel_back_btn:
			finish();
			break;
		default:
			break;
		}	
	}
}
