/*
 * Shows the user's profile home. A row of tab labels is built from a string array and sits above a
 * ViewPager of four fragments, and selectProfileTab keeps the two in step whether the user taps a
 * label or swipes a page. onCreate must set up the nav data first, because the tab width and the
 * UserControl depend on it, then the views, the tabs and the fragments. Profile counts are
 * requested only when logged in, and the reply arrives in handleMessage, which merges it into the
 * application-wide UserInfoBean and redraws. A receiver watches two broadcast actions from
 * onCreate until onDestroy.
 */
package android.twohou.com;

import adapter.TwoFragmentPagerAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.umeng.fb.FeedbackAgent;

import fragment.ProfileFollowFragment;
import fragment.ProfileReviewedFragment;
import fragment.ProfileShowFragment;
import fragment.ProfileZanedFragment;

import httpcontrol.ErrorMsg;
import httpcontrol.MsgCode;
import httpcontrol.UserControl;

import java.io.File;
import java.util.ArrayList;

import twoview.ColumnHorizontalScrollView;

import utils.AppUtil;
import utils.LogUtil;
import utils.SystemUtil;
import utils.ToastUtil;

/**
 * 我的中心的主页<br>
 */
public class ProfileHomeActivity extends FragmentActivity implements View.OnClickListener, Handler.Callback {
	private ColumnHorizontalScrollView mHorScrollView;
	private LinearLayout mRadioGroupLayout;
	private ViewPager mViewPager;
	private TextView txtFans, txtFollow, txtLoginHint;

	/**
	 * Tab entries built from R.array.profile_home_navs; its size fixes both the number of labels
	 * and each label's width.
	 */
	private ArrayList<NavigateClassify> navClassify;
	private SignOffReceiveBroadCast signOffBroadCast;
	/** 当前选中的导航分类及每个分类的宽度 **/
	private int columnSelectIndex = 0;
	private int mScreenWidth = 0;
	/**
	 * Screen width split evenly across tabs, e.g. 1080 px over 4 tabs gives 270 px each; the array
	 * must not be empty, or the division throws.
	 */
	private int mItemWidth = 0;
	private ImageView imgAvatar;

	private ArrayList<Fragment> fragments; // 存放我的中心各分类的Fragment
	/**
	 * Handed to UserControl so that request results come back to handleMessage on the main thread.
	 */
	private Handler mHandler;
	private UserControl userControl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_cnt);

		initProfileColumnData();
		initProfileViews();
		initProfileTabColumn();
		initProfileFragment();
		// Only a logged-in user triggers the network request; otherwise the offline mask stays
		// visible and a tap on it opens login.
		if (TwoApplication.getInstance().isLoggedIn()) {
			requestMyInfo();
			txtLoginHint.setVisibility(View.GONE);
		} else {
			txtLoginHint.setVisibility(View.VISIBLE);
		}
		// Registered here and unregistered in onDestroy, so the two calls stay paired for the
		// activity's lifetime.
		watchSignOffEvents();
	}

	private void initProfileViews() {
		findViewById(R.id.profile_btn_back).setOnClickListener(this);
		findViewById(R.id.profile_btn_settings).setOnClickListener(this);
		findViewById(R.id.profile_btn_message).setOnClickListener(this);
		imgAvatar = (ImageView) findViewById(R.id.profile_avatar_img);
		mHorScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mProfileColHorScrollView);
		mRadioGroupLayout = (LinearLayout) findViewById(R.id.mProfileRadioGroup_lay);
		mViewPager = (ViewPager) findViewById(R.id.mProfileViewPager);
		txtFans = (TextView) findViewById(R.id.profile_txt_fans);
		txtFollow = (TextView) findViewById(R.id.profile_txt_follow);
		txtFans.setOnClickListener(this);
		txtFollow.setOnClickListener(this);
		txtLoginHint = (TextView) findViewById(R.id.profile_offline_mask);
		txtLoginHint.setOnClickListener(this);
	}

	private void initProfileColumnData() {
		String[] names = this.getResources().getStringArray(R.array.profile_home_navs);
		navClassify = ViewBuilder.initNavigateMenus(names);

		mScreenWidth = TwoApplication.getInstance().getScreenWidth();
		mItemWidth = mScreenWidth / navClassify.size();// 屏幕宽度按分类数平分

		mHandler = new Handler(this);
		userControl = new UserControl(getApplicationContext(), mHandler);
	}

	/** 初始化资源顶部頻道条 */
	private void initProfileTabColumn() {
		// Cleared first so that building the strip again does not stack duplicate labels.
		mRadioGroupLayout.removeAllViews();
		int count = navClassify.size();
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			TextView columnTextView = new TextView(this);
			columnTextView.setTextAppearance(this, R.style.top_category_scroll_view_item_text_tiny);
			columnTextView.setBackgroundResource(R.drawable.tab_menu_efc);
			columnTextView.setGravity(Gravity.CENTER);
			// The tab index doubles as the view id; these labels use their own listener, so the id
			// never reaches the activity's onClick switch.
			columnTextView.setId(i);
			columnTextView.setText(navClassify.get(i).getName());
			columnTextView.setTextColor(this.getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
			// Only the label at columnSelectIndex, which is 0 on the first build, starts selected.
			if (columnSelectIndex == i) {
				columnTextView.setSelected(true);
			}
			columnTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Clears selection on every other label and selects the tapped one; the loop
					// index of the match is the page to show, and changing the page then fires
					// onPageSelected.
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
			// Inserting at index i keeps child position equal to tab index, which both the tap
			// handler and selectProfileTab rely on.
			mRadioGroupLayout.addView(columnTextView, i, params);
		}
	}

	/**
	 * Scrolls the chosen label to the centre of the strip and marks only that label selected. For
	 * example, a 270 px label at left 540 on a 1080 px screen gives scrollX = 540 + 135 - 540 =
	 * 135.
	 */
	private void selectProfileTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		for (int i = 0; i < mRadioGroupLayout.getChildCount(); i++) {
			View checkView = mRadioGroupLayout.getChildAt(tab_postion);
			int measuredWidth = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			int scrollX = left + measuredWidth / 2 - mScreenWidth / 2;
			// 滚动到中间位置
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

	/**
	 * 初始化Fragment <br>
	 */
	private void initProfileFragment() {
		// The order of the adds sets each page index, and it must match the label order in the
		// string array, since tapping tab i shows page i.
		fragments = new ArrayList<Fragment>();
		ProfileShowFragment myShowFragment = new ProfileShowFragment();
		fragments.add(myShowFragment);
		ProfileReviewedFragment revFragment = new ProfileReviewedFragment();
		fragments.add(revFragment);
		ProfileZanedFragment zanedFragment = new ProfileZanedFragment();
		fragments.add(zanedFragment);
		ProfileFollowFragment followFragment = new ProfileFollowFragment();
		fragments.add(followFragment);
		TwoFragmentPagerAdapter mAdapetr = new TwoFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		// A limit equal to the fragment count keeps all four pages alive once they are created,
		// instead of rebuilding them on each swipe.
		mViewPager.setOffscreenPageLimit(fragments.size());
		mViewPager.setAdapter(mAdapetr);
		// Swipes reach pageListener, which moves the tab strip to match.
		mViewPager.setOnPageChangeListener(pageListener);
	}

	/**
	 * ViewPager切换监听方法
	 * */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			mViewPager.setCurrentItem(position);
			selectProfileTab(position);
		}
	};

	@Override
	public void onClick(View v) {
		// The fans and follow counts need a logged-in user; without one they lead to
		// LoginActivity, as the offline mask always does.
		switch (v.getId()) {
		case R.id.profile_btn_settings:
			openSettingScreen();
			break;
		case R.id.profile_btn_back:
			exitProfileScreen();
			break;
		case R.id.profile_btn_message:
			openUmengFeedback();
			break;
		case R.id.profile_txt_fans:
			if (TwoApplication.getInstance().isLoggedIn()) {
				openFansScreen();
			} else {
				openLoginScreen();
			}
			break;
		case R.id.profile_txt_follow:
			if (TwoApplication.getInstance().isLoggedIn()) {
				openFollowScreen();
			} else {
				openLoginScreen();
			}
			break;
		case R.id.profile_offline_mask:
			openLoginScreen();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the feedback screen provided by the FeedbackAgent library.
	 */
	private void openUmengFeedback() {
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.startFeedbackActivity();
	}

	private void openLoginScreen() {
		startActivity(new Intent(this, LoginActivity.class));
	}

	/**
	 * Reads the cached profile. A follow count of zero or less only shows a toast; otherwise the
	 * uid and nickname are sent in a UserSimpleBean under the "intentparam" key to
	 * UserFollowActivity.
	 */
	private void openFollowScreen() {
		UserInfoBean infoBean = TwoApplication.getInstance().getUserInfo();
		if (infoBean.getDataBean().getFollowNum() <= 0) {
			ToastUtil.ShowToast(getApplicationContext(), R.string.hint_no_follow);
		} else {
			Intent intent = new Intent();
			UserSimpleBean mNode = new UserSimpleBean();
			mNode.setUid(infoBean.getUid());
			mNode.setNickname(infoBean.getNickname());

			intent.putExtra("intentparam", mNode);
			intent.setClass(getApplicationContext(), UserFollowActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Same flow as openFollowScreen, but it checks the fans count and opens UserFansActivity.
	 */
	private void openFansScreen() {
		UserInfoBean infoBean = TwoApplication.getInstance().getUserInfo();
		if (infoBean.getDataBean().getFansNum() <= 0) {
			ToastUtil.ShowToast(getApplicationContext(), R.string.hint_no_fans);
		} else {
			Intent intent = new Intent();
			UserSimpleBean mNode = new UserSimpleBean();
			mNode.setUid(infoBean.getUid());
			mNode.setNickname(infoBean.getNickname());

			intent.putExtra("intentparam", mNode);
			intent.setClass(getApplicationContext(), UserFansActivity.class);
			startActivity(intent);
		}
	}

	private void exitProfileScreen() {
		finish();
		// Called after finish() so this screen leaves with the slide animation.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void openSettingScreen() {
		startActivity(new Intent(this, SettingsHomeActivity.class));
	}

	/**
	 * Fills the nickname and the fans and follow labels from the application's cached
	 * UserInfoBean. It runs from onResume and again after a profile reply, so it shows whatever
	 * the cache holds, even when offline.
	 */
	private void showMasterValues() {
		UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();

		LogUtil.ShowLog(myInfo.toString());

		TextView txtNickname = (TextView) findViewById(R.id.profile_nickname);

		txtNickname.setText(myInfo.getNickname());
		txtFans.setText(getString(R.string.ui_fans, myInfo.getDataBean().getFansNum()));
		txtFollow.setText(getString(R.string.ui_follow, myInfo.getDataBean().getFollowNum()));
	}

	/**
	 * Sends the uid and device of the current install; the result is handled in handleMessage.
	 */
	private void requestMyInfo() {
		TwoApplication inst = TwoApplication.getInstance();
		userControl.getUserSelfInfo(inst.getUid(), inst.getDevice());
	}

	/**
	 * These two actions are the only ones SignOffReceiveBroadCast tells apart.
	 */
	private void watchSignOffEvents() {
		signOffBroadCast = new SignOffReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("14121232");
		filter.addAction("14121221");
		registerReceiver(signOffBroadCast, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(signOffBroadCast);
		super.onDestroy();
	}

	/**
	 * Clears the previous bitmap. For a logged-in user it prefers the avatar file stored locally
	 * for the uid and falls back to the server URL, with both loads using round options sized from
	 * obj_avatar_size. A logged-out user gets only the default round background.
	 */
	private void showMasterAvatar() {
		imgAvatar.setImageBitmap(null);
		TwoApplication inst = TwoApplication.getInstance();

		if (inst.isLoggedIn()) {
			String mLocalPath, mServerPath;
			int mRadius = SystemUtil.DipToPixels(this, (int) getResources().getDimension(R.dimen.obj_avatar_size));

			imgAvatar.setBackgroundResource(R.drawable.default_round_head);
			mLocalPath = SystemUtil.getAvatarFile(inst.getUid());
			if ((new File(mLocalPath)).exists()) {
				ImageLoader.getInstance().displayImage("file://" + mLocalPath, imgAvatar, inst.getRoundAvatarOpts(mRadius));
			} else {
				mServerPath = AppUtil.getUserAvatarUrl(inst.getUid());
				LogUtil.ShowLog("mServerPath=" + mServerPath);
				ImageLoader.getInstance().displayImage(mServerPath, imgAvatar, inst.getRoundAvatarOpts(mRadius));
			}
		} else {
			imgAvatar.setBackgroundResource(R.drawable.default_round_head);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		showMasterAvatar();
		showMasterValues();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MsgCode.GET_MY_PROFILE_OK:
			UserInfoBean newNode = (UserInfoBean) msg.obj;
			TwoApplication inst = TwoApplication.getInstance();
			UserInfoBean oldNode = inst.getUserInfo();

			oldNode.getDataBean().setFollowNum(newNode.getDataBean().getFollowNum());
			oldNode.getDataBean().setFansNum(newNode.getDataBean().getFansNum());
			oldNode.setBirthday(newNode.getBirthday());
			oldNode.setHomeTown(newNode.getHomeTown());
			oldNode.setToken(newNode.getToken());
			oldNode.setScore(newNode.getScore());
			oldNode.setRealName(newNode.getRealName());
			inst.setUserInfo(oldNode);
			showMasterValues();
			break;
		case MsgCode.GET_MY_PROFILE_FAIL:
			ToastUtil.ShowToast(this, (String) msg.obj);
			break;
		case MsgCode.GET_MY_PROFILE_ERROR:
			// Here the message carries an error code string that ErrorMsg turns into display text,
			// while the FAIL case shows its text as is.
			ToastUtil.ShowToast(this, ErrorMsg.getErrorMessage((String) msg.obj));
			break;
		}
		return false;
	}

	/*
	 * 监听用户登陆情况
	 */
	private class SignOffReceiveBroadCast extends BroadcastReceiver {

		/**
		 * Action "14121232" closes this screen. Action "14121221" hides the offline mask;
		 * RegisterActivity sends it after a successful registration.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			if ("14121232".equals(mAction)) {
				exitProfileScreen();
			} else if ("14121221".equals(mAction)) {
				txtLoginHint.setVisibility(View.GONE);
			}
		}
	}
}
