/*
 * Shows a paged list of the followers of the user passed as "intentparam", fetched through
 * FeedControl with the viewer's uid and the cursor lastID. Pull-to-refresh resets the cursor and
 * marks the next page to replace the list; load-more reuses the ID of the last item received.
 * Network replies and follow-button taps from the adapter all arrive in handleMessage on one
 * Handler, which first stops the pull indicators. A follow tap changes the row's relation on
 * screen at once and then sends the follow request.
 */
package android.twohou.com;

import adapter.FollowUserAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.twohou.com.base.AppConst;
import android.twohou.com.base.TwoApplication;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import bean.UserInfoBean;
import bean.UserSimpleBean;

import com.umeng.analytics.MobclickAgent;

import httpcontrol.ErrorMsg;
import httpcontrol.FeedControl;
import httpcontrol.MsgCode;

import java.util.ArrayList;

import twoview.XListView;

import utils.LogUtil;
import utils.ToastUtil;

public class UserFansActivity extends Activity implements View.OnClickListener,
		Handler.Callback, XListView.IXListViewListener {

	private XListView mFansList;
	private FollowUserAdapter fansAdapter;
	private ArrayList<UserSimpleBean> fansList;
	private TextView txtTitle;
	private TextView txtOffline;

	private UserSimpleBean mUserNode;// 被查看的用户对象
	private Handler mHandler;
	private FeedControl mControl;

	/**
	 * ID of the last fan received, used as the paging cursor; 0 asks for the first page.
	 */
	private int lastID;
	/**
	 * True when the next non-empty page should replace the list instead of being appended to it.
	 */
	private boolean isPullHead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_fans_list_cnt);
		initMyFansParam();
		// initMyFansParam finishes the activity on a missing or zero-uid user; returning here
		// skips the view setup that reads mUserNode.
		if (isFinishing()) {
			return;
		}
		initMyFansViews();
		requestMyFansList();
	}

	private void initMyFansParam() {
		if (getIntent() != null) {
			mUserNode = (UserSimpleBean) getIntent().getSerializableExtra(
					"intentparam");
		}
		if (mUserNode == null || mUserNode.getUid() == 0) {
			ToastUtil.ShowToast(getApplicationContext(),
					R.string.hint_err_param);
			finish();
		} else {
			lastID = 0;
			isPullHead = true;
			mHandler = new Handler(this);
			fansList = new ArrayList<UserSimpleBean>();
			mControl = new FeedControl(getApplicationContext(), mHandler);
			// handleMessage expects ADAPTER_FOLLOW_FANS messages on this handler that carry an
			// int[] of {old relation, row position}.
			fansAdapter = new FollowUserAdapter(getApplicationContext(),
					fansList, 2, mHandler);
		}
	}

	private void initMyFansViews() {
		findViewById(R.id.user_fans_back_btn).setOnClickListener(this);

		txtOffline = (TextView) findViewById(R.id.user_fans_offline_holder);
		txtOffline.setOnClickListener(this);
		mFansList = (XListView) findViewById(R.id.user_fans_listview);
		mFansList.setXListViewListener(this);
		mFansList.setAdapter(fansAdapter);
		mFansList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position counts one row before the first fan, so tapping position 3
				// opens fansList.get(2).
				openFollowUserHome(position - 1);
			}
		});

		txtTitle = (TextView) findViewById(R.id.user_fans_top_title);
		// The own-fans title appears when the viewed uid equals the logged-in uid; otherwise the
		// title includes the viewed user's nickname.
		if (mUserNode.getUid() == TwoApplication.getInstance().getUid()) {
			txtTitle.setText(getString(R.string.ui_me_fans));
		} else {
			txtTitle.setText(getString(R.string.ui_them_fans,
					mUserNode.getNickname()));
		}
		txtOffline.setVisibility(View.GONE);
	}

	private void openFollowUserHome(int pos) {
		Intent mPro = new Intent();
		mPro.setClass(this, UserHomePageActivity.class);
		mPro.putExtra("intentparam", fansList.get(pos));
		startActivity(mPro);
	}

	private void requestMyFansList() {
		TwoApplication inst = TwoApplication.getInstance();
		mControl.getUserFansList(inst.getUid(), mUserNode.getUid(), lastID,
				inst.getDevice());
	}

	private void updateFansViewStatus(int oldStatus, int position) {
		UserSimpleBean mCurr = fansList.get(position);
		// Relation 1 becomes 2 and any other value becomes 1, so 2 becomes 1 and 0 becomes 1.
		int newStatus = 1;
		if (oldStatus == 1) {
			newStatus = 2;
		}
		mCurr.setRelation(newStatus);
		fansList.set(position, mCurr);
		fansAdapter.notifyDataSetChanged();

		UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
		// Sent after the on-screen change; the three follow replies are only logged, so the row
		// keeps its new state whatever the server answers.
		mControl.doFollow(myInfo.getUid(), mCurr.getUid(),
				myInfo.getNickname(), myInfo.getDevice());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_fans_back_btn:
			exitUserFansScreen();
			break;
		}
	}

	/**
	 * 统计访客
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 关闭访客
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRefresh() {
		// Restarts from the first page and marks it to replace the list; the request runs one
		// second later on the handler.
		lastID = 0;
		isPullHead = true;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				requestMyFansList();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Keeps lastID and isPullHead as they are, so the next page is appended after the last fan
		// received.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				requestMyFansList();
			}
		}, 1000);
	}

	private void onStopLoadingPull() {
		mFansList.stopRefresh();
		mFansList.stopLoadMore();
		mFansList.setRefreshTime(getString(R.string.push_footer_just));
	}

	private void exitUserFansScreen() {
		mControl.cancelRequest();
		finish();
	}

	/**
	 * 接收到消息
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {

		// Every message, including follow replies and adapter taps, stops the refresh and
		// load-more indicators.
		onStopLoadingPull();

		switch (msg.what) {

		case MsgCode.FOLLOW_ACTION_OK:
			LogUtil.ShowLog("FOLLOW_ACTION_OK");
			break;

		case MsgCode.FOLLOW_ACTION_FAIL:
			LogUtil.ShowLog("FOLLOW_ACTION_FAIL");
			break;

		case MsgCode.FOLLOW_ACTION_ERROR:
			LogUtil.ShowLog("FOLLOW_ACTION_ERROR");
			break;

		case MsgCode.GET_FANS_LIST_OK:
			ArrayList<UserSimpleBean> mList = (ArrayList<UserSimpleBean>) msg.obj;
			if (mList != null && mList.size() > 0) {
				// Only a non-empty first page clears the old list, so an empty refresh result
				// leaves the current fans on screen.
				if (isPullHead) {
					fansList.clear();
					isPullHead = false;
				}
				fansList.addAll(mList);
				lastID = mList.get(mList.size() - 1).getId();
				fansAdapter.notifyDataSetChanged();
				// A page shorter than 20 is taken as the last one: 20 items keeps load-more
				// enabled, while 13 disables it.
				if (mList.size() < 20) {
					mFansList.setPullLoadEnable(false);
				}
			} else {
				mFansList.setPullLoadEnable(false);
			}
			break;

		case MsgCode.GET_FANS_LIST_FAIL:
			ToastUtil.ShowToast(this, (String) msg.obj);
			break;

		case MsgCode.GET_FANS_LIST_ERROR:
			ToastUtil.ShowToast(this, ErrorMsg.getErrorMessage((String) msg.obj));
			break;

		case AppConst.ADAPTER_FOLLOW_FANS:
			// Index 0 holds the row's current relation and index 1 the position in fansList.
			int[] actList = (int[]) msg.obj;
			updateFansViewStatus(actList[0], actList[1]);
			break;

		}

		return false;
	}
}
