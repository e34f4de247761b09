/*
 * Lists the users that the user passed in the intent follows, fetched page by page through
 * FeedControl, and lets the viewer open any of them or toggle following from a row. FeedControl
 * and the adapter both report back through one Handler whose callback is this activity, so list
 * pages, follow results and row actions all arrive in handleMessage on the main thread. Paging
 * state lives in lastID, the id of the last row received, and isPullHead, which makes the next
 * non-empty page replace the list instead of appending to it. onCreate validates the intent before
 * building views, because the views read mUserNode.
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

public class UserFollowActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener,
		Handler.Callback {

	private XListView mFollowList;
	private TextView txtOffline;
	private TextView txtTitle;
	private FollowUserAdapter followAdapter;
	private Handler mHandler;
	private FeedControl feedControl;
	private ArrayList<UserSimpleBean> userList;
	/**
	 * Set by onCreate and onRefresh and cleared by the first non-empty page after that, so only
	 * that page clears userList.
	 */
	private boolean isPullHead;
	/**
	 * Cursor sent with each request: 0 asks for the first page, otherwise it is the id of the last
	 * user in the previous page.
	 */
	private int lastID;
	private UserSimpleBean mUserNode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_follow_list_cnt);
		initMyFollowParam();
		if (isFinishing()) {
			return;
		}
		initMyFollowViews();
		// The first page is requested right away with lastID 0, and its reply fills the list in
		// handleMessage.
		requestMyFollowList();
	}

	private void initMyFollowParam() {

		if (getIntent() != null) {
			mUserNode = (UserSimpleBean) this.getIntent().getSerializableExtra(
					"intentparam");
		}

		// A missing extra or uid 0 shows a toast and closes the screen, so the handler, controls,
		// list and adapter below stay null.
		if (mUserNode == null || mUserNode.getUid() == 0) {
			ToastUtil.ShowToast(getApplicationContext(), R.string.hint_err_param);
			finish();
			return;
		}

		this.mHandler = new Handler(this);
		this.userList = new ArrayList<UserSimpleBean>();
		this.feedControl = new FeedControl(getApplicationContext(), mHandler);
		// The adapter gets the same list object and the handler; row actions come back through it
		// as ADAPTER_FOLLOW_FANS messages.
		this.followAdapter = new FollowUserAdapter(getApplicationContext(), userList,
				1, mHandler);
		this.isPullHead = true;
		this.lastID = 0;
	}

	private void initMyFollowViews() {
		findViewById(R.id.userfollow_back_btn).setOnClickListener(this);
		txtOffline = (TextView) findViewById(R.id.userfollow_offline_holder);
		txtOffline.setOnClickListener(this);
		mFollowList = (XListView) findViewById(R.id.userfollowed_listview);
		mFollowList.setXListViewListener(this);
		mFollowList.setAdapter(followAdapter);
		mFollowList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's click position runs one ahead of the userList index, so position 1
				// opens userList.get(0).
				openFollowUserHome(position - 1);
			}
		});
		txtTitle = (TextView) findViewById(R.id.userfollow_top_title);
		// The title shows whose follow list this is by comparing the passed uid with the logged-in
		// uid.
		if (mUserNode.getUid() == TwoApplication.getInstance().getUid()) {
			txtTitle.setText(getString(R.string.ui_me_follow));
		} else {
			txtTitle.setText(getString(R.string.ui_them_follow));
		}

		txtOffline.setVisibility(View.GONE);
	}

	private void openFollowUserHome(int pos) {
		Intent intent = new Intent();
		intent.setClass(UserFollowActivity.this, UserHomePageActivity.class);
		// The clicked user goes under the same intentparam key this activity reads, and
		// UserHomePageActivity closes unless its uid is non-zero.
		intent.putExtra("intentparam", userList.get(pos));
		startActivity(intent);
	}

	private void requestMyFollowList() {
		TwoApplication inst = TwoApplication.getInstance();
		// Sends the viewer's uid and device with the uid whose follows are listed; the reply
		// arrives as a GET_FOLLOW_LIST_* message.
		feedControl.getUserFollowList(inst.getUid(), mUserNode.getUid(), lastID, inst.getDevice());
	}

	/**
	 * oldStatus is the current relation: 1 becomes 2, anything else becomes 1. The row is redrawn first,
	 * then the follow request goes out for that user.
	 */
	private void updateFollowViewStatus(int oldStatus, int position) {

		int newStatus = 1;
		UserSimpleBean mCurr = userList.get(position);
		if (oldStatus == 1) {
			newStatus = 2;
		}

		mCurr.setRelation(newStatus);
		userList.set(position, mCurr);
		followAdapter.notifyDataSetChanged();
		UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
		feedControl.doFollow(myInfo.getUid(), mCurr.getUid(), myInfo.getNickname(),
				myInfo.getDevice());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userfollow_back_btn:
			exitUserFollowScreen();
			break;
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRefresh() {

		// A refresh restarts from the first page and marks that page to replace the current rows;
		// the request is posted a second later on the same handler.
		this.lastID = 0;
		this.isPullHead = true;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				requestMyFollowList();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Load-more keeps lastID from the last page, so the next request continues after that row.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				requestMyFollowList();
			}
		}, 1000);
	}

	private void onStopLoadingPull() {
		mFollowList.stopRefresh();
		mFollowList.stopLoadMore();
		mFollowList.setRefreshTime(getString(R.string.push_footer_just));
	}

	private void exitUserFollowScreen() {
		this.feedControl.cancelRequest();
		this.finish();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message, including follow results and adapter row actions, ends any running pull
		// animation.
		onStopLoadingPull();
		switch (msg.what) {
		case MsgCode.FOLLOW_ACTION_ERROR:
			LogUtil.ShowLog("FOLLOW_ACTION_ERROR");
			break;
		case MsgCode.FOLLOW_ACTION_OK:
			LogUtil.ShowLog("FOLLOW_ACTION_OK");
			break;
		case MsgCode.FOLLOW_ACTION_FAIL:
			LogUtil.ShowLog("FOLLOW_ACTION_FAIL");
			break;
		case MsgCode.GET_FOLLOW_LIST_OK:
			@SuppressWarnings("unchecked")
			ArrayList<UserSimpleBean> mList = (ArrayList<UserSimpleBean>) msg.obj;
			if (mList != null && mList.size() > 0) {
				if (isPullHead == true) {
					userList.clear();
					isPullHead = false;
				}
				userList.addAll(mList);
				// Example: a page whose last user has id 431 sets lastID to 431 for the next
				// load-more.
				lastID = mList.get(mList.size() - 1).getId();
				followAdapter.refresh(userList);
				// A short page means there are no more rows: with 20 per full page, a page of 13
				// turns load-more off.
				if (mList.size() < 20) {
					mFollowList.setPullLoadEnable(false);
				}
			} else {
				// An empty page also turns load-more off and leaves the current rows as they are.
				mFollowList.setPullLoadEnable(false);
			}
			break;
		case MsgCode.GET_FOLLOW_LIST_FAIL:
			ToastUtil.ShowToast(this, (String) msg.obj);
			break;
		case MsgCode.GET_FOLLOW_LIST_ERROR:
			ToastUtil.ShowToast(this, ErrorMsg.getErrorMessage((String) msg.obj));
			break;
		case AppConst.ADAPTER_FOLLOW_FANS:
			// The adapter sends an int array holding the current relation and the row index; see
			// updateFollowViewStatus.
			int[] actList = (int[]) msg.obj;
			updateFollowViewStatus(actList[0], actList[1]);
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}
}
