/*
 * Shows, in a pull-to-refresh grid, the shows the current user has zanned, fetched in pages of 21
 * through `FeedControl`. The first request goes out only when the fragment is both set up
 * (`onActivityCreated`) and visible, whichever happens last. Replies arrive on the Handler. The
 * first non-empty page replaces the list and later pages append, and the last item's id becomes
 * the cursor for the next request. Tapping a cell opens that show's detail page.
 */
package fragment;

import adapter.ShowGridAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.twohou.com.R;
import android.twohou.com.ShowDetailActivity;
import android.twohou.com.base.TwoApplication;
import android.twohou.com.base.URLRouter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import bean.ShowBean;

import com.umeng.analytics.MobclickAgent;

import httpcontrol.ErrorMsg;
import httpcontrol.FeedControl;
import httpcontrol.MsgCode;

import java.util.ArrayList;

import twoview.MuPullToRefreshView;

import utils.LogUtil;
import utils.ToastUtil;

/**
 * 晒晒
 */

public class ProfileZanedFragment extends Fragment implements Handler.Callback,
		MuPullToRefreshView.OnHeaderRefreshListener,
		MuPullToRefreshView.OnFooterRefreshListener,
		AdapterView.OnItemClickListener {
	private Activity activity;
	private GridView mGridView;
	private MuPullToRefreshView mZanRefreshView;
	private Handler mHandler;
	private FeedControl mControl;
	private ArrayList<ShowBean> showZanedData;
	private ShowGridAdapter mAdapter;
	/**
	 * True until the first non-empty page arrives. That page clears any old items before adding
	 * its own.
	 */
	private boolean isPullHead;
	/**
	 * Paging cursor. Zero asks for the start of the list, and it is then set to the id of the last
	 * item received.
	 */
	private int lastZanedID;

	/**
	 * `isShownBefore` stops repeated first loads. `isPrepared` becomes true once
	 * `onActivityCreated` has run.
	 */
	private boolean isShownBefore = false;
	private boolean isPrepared = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loads only on the first visible call after setup. Example: if the fragment is made
		// visible before `onActivityCreated`, `isPrepared` is false and nothing happens;
		// `onActivityCreated` then sees the hint and calls this again.
		if (isVisibleToUser && !isShownBefore && isPrepared) {
			isShownBefore = true;
			if (!isPrepared) {
				initProfileZanedViews();
			}
			requestProfileZanedData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.profile_zaned_page_cnt, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		isPrepared = true;
		initProfileZanedParam();
		initProfileZanedViews();
		isShownBefore = false; // 视图重建后新的列表也要加载
		if (getUserVisibleHint()) { // 创建前已被设为可见，在此补做首次加载
			setUserVisibleHint(true);
		}
	}

	/**
	 * Runs on every `onActivityCreated`, so a re-created view starts with an empty list, cursor 0
	 * and a new Handler, control and adapter.
	 */
	private void initProfileZanedParam() {
		lastZanedID = 0;
		mHandler = new Handler(this);
		showZanedData = new ArrayList<ShowBean>();
		isPullHead = true;
		mControl = new FeedControl(activity, mHandler);
		mAdapter = new ShowGridAdapter(activity, showZanedData);

	}

	private void initProfileZanedViews() {
		if (activity == null) {
			activity = getActivity();
		}
		mZanRefreshView = (MuPullToRefreshView) activity
				.findViewById(R.id.pro_zaned_listview);
		mGridView = (GridView) activity.findViewById(R.id.pro_gridview_zaned);
		// The adapter was built on `showZanedData`, so `onItemClick` positions index the same
		// list.
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mZanRefreshView.setOnHeaderRefreshListener(this);
		mZanRefreshView.setOnFooterRefreshListener(this);

	}

	@Override
	public void onDestroy() {
		mControl.cancelRequest();
		super.onDestroy();
	}

	private void requestProfileZanedData() {
		TwoApplication inst = TwoApplication.getInstance();
		// Requests 21 items after `lastZanedID` for the app's current uid and device.
		mControl.getMyZanedShowList(inst.getUid(), lastZanedID,
				21, inst.getDevice());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(activity, ShowDetailActivity.class);
		// The detail URL is built from the tapped item's show id, not from its paging id.
		String url = "http://m.sharesite.example/share/view.php?a=b"
				+ URLRouter.addShowID(showZanedData.get(position)
						.getShowID());
		intent.putExtra("intentparam", url);
		startActivity(intent);
		LogUtil.ShowLog("viewMy Zaned ShowDetailNode=" + url);
	}

	@Override
	public void onFooterRefresh(MuPullToRefreshView view) {
		// Only ends the footer animation after one second. No data is requested here.
		mZanRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mZanRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(MuPullToRefreshView view) {
		// Only ends the header animation after one second. No data is requested here.
		mZanRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mZanRefreshView.onHeaderRefreshComplete(mZanRefreshView.getContext().getString(R.string.push_footer_just));
				mZanRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MsgCode.GET_MY_ZANED_SHOW_LIST_OK: // zaned list loaded
			ArrayList<ShowBean> newList = (ArrayList<ShowBean>) msg.obj;
			// A null or empty page leaves the list and cursor unchanged.
			if (newList != null && newList.size() > 0) {
				LogUtil.ShowLog("newList size=" + newList.size());
				if (isPullHead) {
					showZanedData.clear();
					isPullHead = false;
				}
				// The cursor uses `getId`, not `getShowID`. For example, if the page's last item
				// has id 57, the next request passes 57.
				lastZanedID = newList.get(newList.size() - 1)
						.getId();
				showZanedData.addAll(newList);
				mAdapter.refresh(showZanedData);
			} else {
				mZanRefreshView.setOnFocusChangeListener(null);
			}
			break;
		case MsgCode.GET_MY_ZANED_SHOW_LIST_FAIL: // list request failed
			ToastUtil.ShowToast(getActivity(), (String) msg.obj);
			break;
		case MsgCode.GET_MY_ZANED_SHOW_LIST_ERROR: // list request error
			ToastUtil.ShowToast(getActivity(), ErrorMsg
					.getErrorMessage((String) msg.obj));
			break;
		// A maintenance notice is mapped through `ErrorMsg` like the error branch.
		case MsgCode.SYSTEM_MAINTAINING:
			ToastUtil.ShowToast(getActivity(), ErrorMsg
					.getErrorMessage((String) msg.obj));
			break;
		default:
			break;
		}
		return false;
	}
}
