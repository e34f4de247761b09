/*
 * Shows another user's profile, with avatar, nickname, fan and follow counts, home town and a
 * follow button, above three tab fragments in a ViewPager with a horizontal tab strip. onCreate
 * validates the passed UserSimpleBean, builds views, tabs and fragments, then asks UserControl for
 * the profile; the reply lands in handleMessage, which fills objNode and the header. The follow
 * button goes through FeedControl on the same handler and only after objNode is loaded, because
 * the success reply edits objNode's fan count. The page's user is also shared app-wide through
 * TwoApplication, set in onCreate and onResume and cleared in onDestroy.
 */
package android.twohou.com;

import adapter.TwoFragmentPagerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.twohou.com.base.TwoApplication;
import android.twohou.com.base.ViewBuilder;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.NavigateClassify;
import bean.UserInfoBean;
import bean.UserSimpleBean;

import com.nostra13.universalimageloader.core.ImageLoader;

import fragment.UserReviewedFragment;
import fragment.UserShowFragment;
import fragment.UserZanedFragment;

import httpcontrol.ErrorMsg;
import httpcontrol.FeedControl;
import httpcontrol.MsgCode;
import httpcontrol.UserControl;

import java.util.ArrayList;

import twoview.ColumnHorizontalScrollView;

import utils.AppUtil;
import utils.StringUtil;
import utils.ToastUtil;

public class UserHomePageActivity extends FragmentActivity implements View.OnClickListener,
		Handler.Callback {
	
	private Handler mHandler;
	private UserControl userControl;
	private TextView txtAddFollow;
	private TextView txtFans;
	private TextView txtFollow;
	private TextView txtCity;
	private ImageView imgAvatar;
	private TextView txtTitle;
	/**
	 * Profile from the server; null until a GET_USER_HOME_INFO_OK reply for this uid arrives, and
	 * set back to null when a reply names another uid.
	 */
	private UserInfoBean objNode;
    /**
     * The user from the intent; updateObjectUserInfo overwrites its nickname with the server's, so
     * the fans and follow screens opened later receive that name.
     */
    private UserSimpleBean simpleUser;
    private FeedControl feedControl;
    
    private ViewPager mViewPager;
	private ColumnHorizontalScrollView mHorScrollView;
	private LinearLayout mRadioGroupLayout;
	private ArrayList<NavigateClassify> navClassify;
	/**
	 * Index of the selected tab; tab 0 is marked selected when the strip is first built, and
	 * selectTab updates it.
	 */
	private int columnSelectIndex = 0;
	private int mScreenWidth = 0;
	/**
	 * Every tab gets this width, the screen width split evenly among the nav names.
	 */
	private int mItemWidth = 0;
	private ArrayList<Fragment> fragments;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.user_homepage_cnt);
		initHerParam();
		if (isFinishing()) {
			return;
		}
		initHerViews();
		initUserHomeTabColumn();
		initUserHomeFragments();
		requestUserHomeData();
	}
	
	private void initHerParam() {
		 
        if (this.getIntent() != null) {
            this.simpleUser = (UserSimpleBean) this.getIntent().getSerializableExtra(
                    "intentparam");
        }

        // A missing extra or uid 0 closes the screen, leaving navClassify, the handler and both
        // controls unset.
        if (simpleUser == null || simpleUser.getUid() == 0) {
            ToastUtil.ShowToast(this.getApplicationContext(), R.string.hint_err_param);
            finish();
            return;
        }
        
        String[] names = getResources().getStringArray(R.array.user_home_navs);
		this.navClassify = ViewBuilder.initNavigateMenus(names);
		this.mScreenWidth = TwoApplication.getInstance().getScreenWidth();
		// Example: a 1080-pixel screen and three nav names give 360-pixel tabs, so the strip
		// exactly fills the screen.
		this.mItemWidth = mScreenWidth / navClassify.size();
        
        this.mHandler = new Handler(this);
        this.userControl = new UserControl(this, mHandler);
        this.feedControl = new FeedControl(this, mHandler);
        // The page's user is stored app-wide for followThisUser and the tab fragments. A user page
        // opened from this one replaces it; onResume puts this one back.
        TwoApplication.getInstance().setSimpleUserNode(simpleUser);
    }
	
	private void initHerViews() {
	   findViewById(R.id.user_home_back_btn).setOnClickListener(this);
	   imgAvatar = (ImageView) findViewById(R.id.userhome_avatar_img);
	   txtCity = (TextView) findViewById(R.id.userhome_city_txt);
	   txtFans = (TextView) findViewById(R.id.userhome_fansnum_txt);
	   txtFollow = (TextView) findViewById(R.id.userhome_follownum_txt);
	   txtAddFollow = (TextView) findViewById(R.id.userhome_add_follow_txt);
	   txtAddFollow.setOnClickListener(this);
	   findViewById(R.id.userhome_lay_left).setOnClickListener(this);
	   findViewById(R.id.userhome_lay_right).setOnClickListener(this);
	   
	   txtTitle = (TextView) findViewById(R.id.user_home_title);
	   // The title starts with the nickname from the intent and is replaced by the server's when
	   // the profile arrives.
	   txtTitle.setText(simpleUser.getNickname());
	   
		mHorScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mUserHomeHorScrollView);
		mRadioGroupLayout = (LinearLayout) findViewById(R.id.mUserHomeRadioGroup_lay);
		mViewPager = (ViewPager) findViewById(R.id.mUserHomeViewPager);
	   
		//更新用户头像数据
	   String iconUrl = AppUtil.getUserAvatarUrl(simpleUser.getUid());
	   ImageLoader.getInstance().displayImage(iconUrl, imgAvatar,
					TwoApplication.getInstance().getAvatarOpts());
	}
	
	/*
	 * 初始化顶部类目选择导航菜单数据
	 */
	private void initUserHomeTabColumn() {
		// Cleared first so that building the strip again does not stack a second set of tabs.
		this.mRadioGroupLayout.removeAllViews();
		int count = this.navClassify.size();
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth,
					LinearLayout.LayoutParams.MATCH_PARENT);
			TextView columnTextView = new TextView(this);
			columnTextView.setTextAppearance(this, R.style.top_scroll_view);
			columnTextView.setBackgroundResource(R.drawable.tab_menu_efc);
			columnTextView.setGravity(Gravity.CENTER);
			// Tab view ids are their indexes 0 to count-1; each tab has its own click listener, so
			// the activity's onClick never receives tab taps.
			columnTextView.setId(i);
			NavigateClassify bean = this.navClassify.get(i);
			columnTextView.setText(bean.getName());
			columnTextView.setTextColor(getResources().getColorStateList(
					R.color.top_category_scroll_text_color_day));
			if (columnSelectIndex == i) {
				columnTextView.setSelected(true);
			}
			columnTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a tab marks only that tab selected and moves the pager to its index;
					// the pager's onPageSelected then scrolls the strip through selectTab.
					for (int i = 0; i < mRadioGroupLayout.getChildCount(); i++) {
						View localView = mRadioGroupLayout.getChildAt(i);
						if (localView != v)
							localView.setSelected(false);
						else {
							localView.setSelected(true);
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			mRadioGroupLayout.addView(columnTextView, i, params);
		}
	}
	
	/**
	 * Records the chosen tab, scrolls the strip so that tab is centred and makes it the only
	 * selected tab.
	 */
	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		for (int i = 0; i < mRadioGroupLayout.getChildCount(); i++) {
			View checkView = mRadioGroupLayout.getChildAt(tab_postion);
			int measuredWidth = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			// Centres the chosen tab on the screen: with a 1080-pixel screen, a tab at left 720
			// and 360 wide gives 720 + 180 - 540 = 360.
			int scrollX = left + measuredWidth / 2 - mScreenWidth / 2;
			mHorScrollView.smoothScrollTo(scrollX, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroupLayout.getChildCount(); j++) {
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
	
	private void initUserHomeFragments() {
		fragments = new ArrayList<Fragment>();
		UserShowFragment showFragment = new UserShowFragment();
		fragments.add(showFragment);
		UserReviewedFragment reviewedFragment = new UserReviewedFragment();
		fragments.add(reviewedFragment);
		UserZanedFragment zanedFragment = new UserZanedFragment();
		fragments.add(zanedFragment);
		// The fragment order here fixes which page index each tab selects.
		TwoFragmentPagerAdapter mAdapetr = new TwoFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		// ViewPager raises a limit below 1 to 1, so the neighbouring page is still kept alive.
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_home_back_btn:
			exitUserHomeScreen();
			break;
		case R.id.userhome_lay_left:
			openFansScreen();
			break;
		case R.id.userhome_lay_right:
			openFollowingScreen();
			break;
		case R.id.userhome_add_follow_txt:
			followThisUser();
			break;
		}
	}

    private void openFansScreen() {
    	Intent intent = new Intent();
		intent.putExtra("intentparam", this.simpleUser);
		intent.setClass(getApplicationContext(), UserFansActivity.class);
		startActivity(intent);
	}
    
    private void openFollowingScreen() {
    	Intent intent = new Intent();
		// The follow screen receives the same simpleUser, which by then carries the server
		// nickname if the profile has arrived.
		intent.putExtra("intentparam", this.simpleUser);
		intent.setClass(getApplicationContext(), UserFollowActivity.class);
		startActivity(intent);
	}
    
    private void followThisUser() {
    	TwoApplication inst = TwoApplication.getInstance();
    	// A viewer uid of 0 is sent to the login screen instead of following.
    	if (inst.getUid() == 0) {
			needLoginScreen();
		} else {

			// The target is read from the app-wide node, which onResume has set back to this
			// page's user.
			if (inst.getSimpleUserNode().getUid() == 0) {
				ToastUtil.ShowToast(inst, R.string.hint_err_param);
			} else if (inst.getUid() == inst.getSimpleUserNode().getUid()) {
				ToastUtil.ShowToast(getApplicationContext(), R.string.hint_self);
			} else if (objNode != null) { // her profile is shown: the reply updates its fan count
				this.feedControl.doFollow(inst.getUid(), inst.getSimpleUserNode().getUid(),
						inst.getUserInfo().getNickname(), inst.getDevice());
			}
		}
    }
    
    private void exitUserHomeScreen() {
    	// Only UserControl is cancelled here; onDestroy, which finish leads to, cancels both
    	// controls.
    	this.userControl.cancelRequest();
		this.finish();
	}
    
    private void needLoginScreen() {
		ToastUtil.ShowToast(getApplicationContext(), R.string.hint_login_need);
		startActivity(new Intent(this, LoginActivity.class));
	}
    
    private void requestUserHomeData() {
    	UserInfoBean myNode = TwoApplication.getInstance().getUserInfo();
    	// Sends the viewer's uid and device with the profile uid; handleMessage checks the reply
    	// against simpleUser's uid.
    	this.userControl.getUserHomeInfoData(myNode.getUid(), simpleUser.getUid(), myNode.getDevice());
	}
    
	private void updateObjectUserInfo() {
		this.simpleUser.setNickname(objNode.getNickname());
		// Both counts come from the profile's data bean; only the fan count changes later, after a
		// follow or unfollow.
		txtFans.setText(String.valueOf(objNode.getDataBean().getFansNum()));
		txtFollow.setText(String.valueOf(objNode.getDataBean().getFollowNum()));
		if (StringUtil.isNull(objNode.getHomeTown())) {
			txtCity.setText(getString(R.string.pro_unknown_place));
		} else {
			txtCity.setText(objNode.getHomeTown());
		}
		// Relationship 1 shows the followed label; any other value offers to follow.
		if (objNode.getRelationShip() == 1) {
			txtAddFollow.setText(getString(R.string.ui_followed));
		} else {
			txtAddFollow.setText(getString(R.string.pro_follow_add));
		}

		txtTitle.setText(objNode.getNickname());
	}
	
	private void updateFansNumberOnly() {
		txtFans.setText(String.valueOf(this.objNode.getDataBean().getFansNum()));
	}
    
    @Override
	protected void onDestroy() {
    	// userControl is null only when initHerParam finished the screen early; feedControl is
    	// created with it, so one check covers both.
    	if (this.userControl != null) {
    		this.userControl.cancelRequest();
    		this.feedControl.cancelRequest();
    	}
    	// Cancel pending requests before clearing the shared node they target, unless the page
    	// now in front has put its own there.
    	if (TwoApplication.getInstance().getSimpleUserNode() == simpleUser)
    		TwoApplication.getInstance().setSimpleUserNode(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the user returns from a user page opened from this one, which had replaced the
		// shared node, this page's user is put back.
		TwoApplication.getInstance().setSimpleUserNode(simpleUser);
	}

    @Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case MsgCode.GET_USER_HOME_INFO_OK:
			objNode = (UserInfoBean) msg.obj;
			// A response for a different uid than requested is rejected and not shown or kept.
			if (objNode == null || objNode.getUid() != simpleUser.getUid()) {
				objNode = null;
				ToastUtil.ShowToast(getApplicationContext(), R.string.hint_err_param);
			} else {
				updateObjectUserInfo();
			}
			break;
		case MsgCode.GET_USER_HOME_INFO_FAIL:
			ToastUtil.ShowToast(this, (String) msg.obj);
			break;
		case MsgCode.GET_USER_HOME_INFO_ERROR:
			ToastUtil.ShowToast(this, ErrorMsg.getErrorMessage((String) msg.obj));
			break;
		case MsgCode.SYSTEM_MAINTAINING:
			ToastUtil.ShowToast(this, ErrorMsg.getErrorMessage((String) msg.obj));
			break;
		case MsgCode.FOLLOW_ACTION_OK:
			// msg.obj is an Integer: 1 after a follow, anything else after an unfollow. The fan
			// count changes by one locally in objNode, which followThisUser made sure of.
			int state = (Integer) msg.obj;
			// Example: 10 fans become 11 after a follow and 9 after an unfollow, shown without
			// fetching the profile again.
			if (state == 1) {
				ToastUtil.ShowToast(this.getApplicationContext(), R.string.ui_follow_ok);
				txtAddFollow.setText(getString(R.string.ui_followed));
				objNode.getDataBean().setFansNum(objNode.getDataBean().getFansNum() + 1);
			} else {
				objNode.getDataBean().setFansNum(objNode.getDataBean().getFansNum() - 1);
				txtAddFollow.setText(getString(R.string.pro_follow_add));
			}
			updateFansNumberOnly();
			break;
		case MsgCode.FOLLOW_ACTION_FAIL:
			ToastUtil.ShowToast(this, (String)msg.obj);
			break;
		case MsgCode.FOLLOW_ACTION_ERROR:
			ToastUtil.ShowToast(this, ErrorMsg.getErrorMessage((String) msg.obj));
			break;
		}

		return false;
	}
    
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Runs for swipes as well as tab taps; selectTab keeps the strip's selection and
			// scroll position in step with the page.
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}
	};

}
