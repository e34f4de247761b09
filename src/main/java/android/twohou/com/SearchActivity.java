/*
 * Search screen with a tab strip over a two-page ViewPager, product results first and user results
 * second. The keyword is not searched here: requestSearchUrl broadcasts it with an action chosen
 * by the selected tab, for the matching fragment to act on. Tab taps and page swipes both pass
 * through onPageSelected, which syncs the tab highlight and searches again with the current
 * keyword.
 */
package android.twohou.com;

import adapter.TwoFragmentPagerAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.twohou.com.base.TwoApplication;
import android.twohou.com.base.ViewBuilder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.NavigateClassify;

import com.umeng.analytics.MobclickAgent;

import fragment.SearchProductFragment;
import fragment.SearchUserFragment;

import java.util.ArrayList;

import services.TwoHouBroadCast;

import twoview.ColumnHorizontalScrollView;

import utils.IMEUtil;
import utils.LogUtil;
import utils.StringUtil;
import utils.ToastUtil;

/**
 * 全二搜索首界面
 */
public class SearchActivity extends FragmentActivity implements View.OnClickListener, Handler.Callback 
{

	private ColumnHorizontalScrollView mHorScrollView;
	private LinearLayout mRadioGroupLayout;
	private ViewPager mViewPager;
	private EditText edtSearch;
	private ImageView imgSearchClear;
	/**
	 * Broadcast actions for tab 0 and tab 1; the keyword travels under "intentparam".
	 */
	public final static String BC_SEARCH_PRODUCT = "BCAST_SEARCH_PRODUCT";
	public final static String BC_SEARCH_USER = "BCAST_SEARCH_USER";

	private ArrayList<Fragment> fragments;
	/**
	 * Index of the selected tab; picks which broadcast action a search uses.
	 */
	private int columnSelectIndex = 0;
	private ArrayList<NavigateClassify> navClassify;
	private int mScreenWidth = 0 ;
	private int mItemWidth = 0 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_cnt);
		initSearchColumnData();
		initSearchViews();
		initSearchTabColumn();
		initSearchFragment();
	}

	private void initSearchColumnData()
	{
		String[] names = getResources().getStringArray(R.array.search_result_tab);
		navClassify = ViewBuilder.initNavigateMenus(names);
		mScreenWidth = TwoApplication.getInstance().getScreenWidth();
		// Tabs split the screen evenly, e.g. a 720 px screen with two names gives 360 px per tab.
		mItemWidth = mScreenWidth / navClassify.size();
	}

	private void initSearchViews() 
	{
		findViewById(R.id.search_cancel_txt).setOnClickListener(this);
		mHorScrollView = (ColumnHorizontalScrollView)findViewById(R.id.search_ret_horzsc);
		mRadioGroupLayout = (LinearLayout)findViewById(R.id.search_ret_group_lay);
		mViewPager = (ViewPager)findViewById(R.id.search_ret_viewpager);
		edtSearch = (EditText)findViewById(R.id.search_input_edt);
		edtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		edtSearch.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) 
			{
				// The clear icon shows only while the field has text.
				if (s.toString().length() > 0)
					imgSearchClear.setVisibility(View.VISIBLE);
				else 
					imgSearchClear.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) 
			{
			}
		});
		edtSearch.setOnKeyListener(new View.OnKeyListener() 
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Keys other than Search and Enter leave handled false so the EditText processes
				// them.
				boolean handled = false;
				switch (keyCode)
				{
					case KeyEvent.KEYCODE_BACK:
					case KeyEvent.KEYCODE_DEL: 
						break;
					case KeyEvent.KEYCODE_SEARCH:
					case KeyEvent.KEYCODE_ENTER: // 其余按键交给输入框
						// Search and Enter are consumed on both down and up, but the search runs
						// only on ACTION_UP.
						switch (event.getAction()) 
						{
						case KeyEvent.ACTION_UP: // 确保只执行一次
							switch (keyCode) 
							{
							case KeyEvent.KEYCODE_SEARCH:
							case KeyEvent.KEYCODE_ENTER:
								requestSearchUrl();
								handled = true;
								break;
							default:
								handled = true;
							}
							break;
						default:
							handled = true;
							break;
						}
						break;
					}
					return handled;
			}
		});
		imgSearchClear = (ImageView)findViewById(R.id.search_input_clear_img);
		imgSearchClear.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				edtSearch.setText("");
				IMEUtil.ShowIMEPanel(getApplicationContext(), edtSearch, true);
			}
		});
	}
	
	/**
	 * Reads the trimmed keyword; blank input only shows a toast.
	 */
	private void requestSearchUrl()
	{
		String mSearch = edtSearch.getText().toString().trim();
		LogUtil.ShowLog("edtSearch requestSearch cont=" + mSearch);
		if(StringUtil.isNull(mSearch))
		{
			ToastUtil.ShowToast(getApplicationContext(), R.string.hint_search_input);
		}
		else
		{
			String mCastType =  null;
			// Tab 0 maps to the product action and tab 1 to the user action.
			if(columnSelectIndex == 0){
				mCastType = BC_SEARCH_PRODUCT;
			}else if (columnSelectIndex == 1)
			{
				mCastType = BC_SEARCH_USER;
			}
			// Hides the keyboard before broadcasting so results are not covered.
			IMEUtil.ShowIMEPanel(getApplicationContext(), edtSearch, false);
			// 发送广播，让当前界面的fragment按关键字执行搜索
			TwoHouBroadCast.sendObjectBroadCast(SearchActivity.this,mCastType, "intentparam",mSearch);
		}
	}
	
	/**
	 * 初始化栏目
	 */
	private void initSearchTabColumn()
	{
		mRadioGroupLayout.removeAllViews();
		int count = navClassify.size();
		for (int i = 0; i < count; i++) 
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			TextView columnTextView = new TextView(this);
			columnTextView.setTextAppearance(this,R.style.top_category_scroll_view_item_text_tiny);
			columnTextView.setBackgroundResource(R.drawable.tab_menu_efc);
			columnTextView.setGravity(Gravity.CENTER);
			// The view id equals the tab index, matching the child order in mRadioGroupLayout.
			columnTextView.setId(i);
			columnTextView.setText(navClassify.get(i).getName());
			columnTextView.setTextColor(getResources().getColorStateList(
					R.color.top_category_scroll_text_color_day));
			if (columnSelectIndex == i)
			{
				columnTextView.setSelected(true);
			}
			columnTextView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					for (int i = 0; i < mRadioGroupLayout.getChildCount(); i++) 
					{
						View localView = mRadioGroupLayout.getChildAt(i);
						if (localView != v) {
							localView.setSelected(false);
						} else 
						{
							localView.setSelected(true);
							// Changing the page fires onPageSelected, which updates the highlight
							// and reruns the search.
							mViewPager.setCurrentItem(i);
							LogUtil.ShowLog("columnTextView setOnClickListener");
						}
					}
				}
			});
			mRadioGroupLayout.addView(columnTextView, i, params);
		}
	}
	
	private void initSearchFragment() 
	{
		// Fragment order must match the tab names: index 0 products, index 1 users.
		fragments = new ArrayList<Fragment>();
		SearchProductFragment prodFragment = new SearchProductFragment();
		fragments.add(prodFragment);
		SearchUserFragment userFragment = new SearchUserFragment();
		fragments.add(userFragment);
		TwoFragmentPagerAdapter mAdapetr = new TwoFragmentPagerAdapter(
				getSupportFragmentManager(), fragments);
		mViewPager.setOffscreenPageLimit(fragments.size());// 至少缓存2个fragment界面
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
	}
	
	private void selectProfileTab(int tab_postion) 
	{
		// Stored first so a search started from the page change uses the new tab's action.
		columnSelectIndex = tab_postion;
		for (int i = 0; i < mRadioGroupLayout.getChildCount(); i++)
		{
			View checkView = mRadioGroupLayout.getChildAt(tab_postion);
			int k = checkView.getMeasuredWidth();
			int l = checkView.getLeft();
			// Scroll offset that centers the tab: left 360, width 360, screen 720 gives 360 + 180
			// - 360 = 180.
			int i2 = l + k / 2 - mScreenWidth / 2;
			mHorScrollView.smoothScrollTo(i2, 0);
		}
		for (int j = 0; j < mRadioGroupLayout.getChildCount(); j++) 
		{
			View checkView = mRadioGroupLayout.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}
	
	
	
	@Override
	public boolean handleMessage(Message msg)
	{
		// Handles no messages; returning false passes them on to the handler's default handling.
		return false;
	}

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() 
	{

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) 
		{
		}

		@Override
		public void onPageSelected(int position) 
		{
			mViewPager.setCurrentItem(position);
			selectProfileTab(position);
			LogUtil.ShowLog("pageListener onPageSelected=" + position);
			// Switching tabs searches the new tab with the current text; with an empty field this
			// shows the input toast.
			requestSearchUrl();
		}
	};
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.search_cancel_txt:
			exitSearchScreen();
			break;
		}	
	}

	@Override
    public void onDestroy() 
    {
        super.onDestroy();
        IMEUtil.ShowIMEPanel(getApplicationContext(), edtSearch, false);
        // Sets the exit transition to slide in from the left and out to the right.
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void exitSearchScreen()
	{
		IMEUtil.ShowIMEPanel(getApplicationContext(), edtSearch, false);
		SearchActivity.this.finish();
	}

}
