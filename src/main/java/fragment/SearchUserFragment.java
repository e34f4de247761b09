/*
 * Searches users by a nickname that arrives in a BCAST_SEARCH_USER broadcast, and opens a user's
 * home page when a row is tapped. onActivityCreated sets up the Handler, the FeedControl, an empty
 * list and its adapter, registers the receiver on the host activity, and binds the ListView. Each
 * broadcast clears the list and asks FeedControl for matches. handleMessage then swaps in the
 * returned list or shows a toast. setUserVisibleHint issues one request the first time the page
 * becomes visible after setup, and isShownBefore keeps it from repeating.
 */
package fragment;

import adapter.FollowUserAdapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.twohou.com.R;
import android.twohou.com.UserHomePageActivity;
import android.twohou.com.base.TwoApplication;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import bean.UserInfoBean;
import bean.UserSimpleBean;

import com.umeng.analytics.MobclickAgent;

import httpcontrol.ErrorMsg;
import httpcontrol.FeedControl;
import httpcontrol.MsgCode;

import java.util.ArrayList;

import utils.LogUtil;
import utils.StringUtil;
import utils.ToastUtil;

/**
 * 搜索用户
 */
public class SearchUserFragment extends Fragment implements
		android.os.Handler.Callback {

	/* 关注界面 */
	private ListView userListView;
	/**
	 * The adapter also receives mHandler, so any message it sends arrives in handleMessage; codes
	 * that match no case are ignored there.
	 */
	private FollowUserAdapter userAdapter;
	private ArrayList<UserSimpleBean> userData;

	/* 消息变量 */
	private Activity userActivity;
	private FeedControl userControl;
	private Handler mHandler;
	private UpdateUserSearchBroad userCast;

	/* 控制变量 */
	private boolean isPrepared = false;
	/**
	 * This is set on the first visible pass after setup, so later visibility changes, such as
	 * swiping away and back, do not search again.
	 */
	private boolean isShownBefore = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.search_user_frag_cnt, container,
				false);
		return view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userActivity = getActivity();
		initSearchUserParam();
		initSearchUserViews();
	}

	/* 初始化用户参数 */
	private void initSearchUserParam() {
		// setUserVisibleHint reads this flag to decide whether the fragment is ready.
		isPrepared = true;
		// The Handler binds to the main thread's looper, because onActivityCreated runs there.
		mHandler = new Handler(this);
		userControl = new FeedControl(getActivity(), mHandler);
		// The receiver is registered before userData and userAdapter are created, so the steps
		// after this line must finish before any search can use them.
		watchUserSearchUpdate();
		userData = new ArrayList<UserSimpleBean>();
		userAdapter = new FollowUserAdapter(userActivity, userData, 3, mHandler);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#setUserVisibleHint(boolean)
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		LogUtil.ShowLog("setUserVisibleHint=" + isVisibleToUser);
		// setUserVisibleHint may be called before onActivityCreated, which sets up the views, so
		// nothing is done here until initialization has happened.
		if (isVisibleToUser && isShownBefore == false && isPrepared) {
			isShownBefore = true;
			if (isPrepared == false) {
				initSearchUserViews();
			}
			requestSearchUserData("");
		}
	}

	/* 初始化用户列表界面 */
	private void initSearchUserViews() {
		// This falls back to getActivity when the view setup runs before userActivity has been
		// cached.
		if (userActivity == null) {
			userActivity = getActivity();
		}
		// 关注信息
		userListView = (ListView) userActivity.findViewById(R.id.search_user_lv);
		userListView.setAdapter(userAdapter);
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openUserHomePage(position);
			}
		});
	}

	/**
	 * 打开用户主页
	 * 
	 * @param pos
	 */
	private void openUserHomePage(int pos) {
		// Positions past the end are ignored; with 3 users, a tap at pos 3 returns.
		if (pos >= userData.size())
			return;
		UserSimpleBean mNode = userData.get(pos);
		Intent intent = new Intent();
		intent.setClass(userActivity, UserHomePageActivity.class);
		// The bean itself travels as the extra, so UserSimpleBean must be Serializable or
		// Parcelable for putExtra to accept it.
		intent.putExtra("intentparam", mNode);
		getActivity().startActivity(intent);
	}

	/* 监听用户搜索更新 */
	private void watchUserSearchUpdate() {
		userCast = new UpdateUserSearchBroad();
		IntentFilter filter = new IntentFilter();
		filter.addAction("BCAST_SEARCH_USER");
		userActivity.registerReceiver(userCast, filter);
	}

	/**
	 * 查询用户
	 * 
	 * @param mNickname
	 */
	private void requestSearchUserData(String mNickname) {
		// The StringUtil.isNull check stops a search from running with a missing nickname, which
		// can happen because the receiver passes the extra on unchecked.
		if (StringUtil.isNull(mNickname)) {
			return;
		}
		UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
		// The old results are cleared before the request, so the list stays empty until case
		// MsgCode.GET_FOLLOW_LIST_OK delivers new data.
		userData.clear();
		// The adapter is notified at once, so the old rows disappear before the request goes out.
		userAdapter.notifyDataSetChanged();
		userControl.getSearchingNickName(myInfo.getUid(), mNickname,
				myInfo.getDevice(), 2);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unlike the product fragment, this one cancels after super.onDestroy; either order stops
		// pending FeedControl work when the fragment ends.
		userControl.cancelRequest();
	}

	@Override
	public void onDestroyView() {
		// Pairs with watchUserSearchUpdate, which onActivityCreated runs again for a re-created view
		getActivity().unregisterReceiver(userCast);
		super.onDestroyView();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MsgCode.GET_FOLLOW_LIST_OK:
			LogUtil.ShowLog("GET_FOLLOW_LIST_OK");
			@SuppressWarnings("unchecked")
			ArrayList<UserSimpleBean> mList = (ArrayList<UserSimpleBean>) msg.obj;
			// A null or empty result keeps the cleared list, so the screen shows no users rather
			// than the previous search.
			if (mList != null && mList.size() > 0) {
				userData = mList;
				userAdapter.refresh(userData);
			}
			break;
		case MsgCode.GET_FOLLOW_LIST_FAIL:
			LogUtil.ShowLog("GET_FOLLOW_LIST_FAIL");
			// On failure msg.obj is shown directly, and on error it is first turned into display
			// text by ErrorMsg.getErrorMessage.
			ToastUtil.ShowToast(getActivity(), (String) msg.obj);
			break;
		case MsgCode.GET_FOLLOW_LIST_ERROR:
			LogUtil.ShowLog("GET_FOLLOW_LIST_ERROR");
			ToastUtil.ShowToast(getActivity(),
					ErrorMsg.getErrorMessage((String) msg.obj));
			break;
		}
		// Returning false also lets the Handler's own handleMessage run.
		return false;
	}

	/**
	 * 监听用户信息跟新
	 * 
	 */
	private class UpdateUserSearchBroad extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			if ("BCAST_SEARCH_USER".equals(mAction)) {
				// Only the action is checked here; filtering a null or empty nickname is left to
				// requestSearchUserData.
				String mNick = intent.getStringExtra("intentparam");
				requestSearchUserData(mNick);
			}
		}
	}
}
