/*
 * Shows a paged list of reviewed shows for the uid from TwoApplication's user node. It fetches
 * pages of 20 through FeedControl. Requests start from the visibility hint, the refresh and
 * load-more callbacks, and the idle-at-bottom scroll check. Each reply comes back as a Message to
 * handleMessage on the same Handler, which replaces or extends showReviewedData and moves lastID
 * to the last item's id. lastID and isPullHead form the paging state: a refresh resets them, and
 * the next non-empty reply clears the old rows before appending.
 */
package fragment;

import adapter.UserHomeReviewAdapter;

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
import android.widget.AbsListView;
import android.widget.AdapterView;

import bean.ShowBean;

import com.umeng.analytics.MobclickAgent;

import httpcontrol.ErrorMsg;
import httpcontrol.FeedControl;
import httpcontrol.MsgCode;

import java.util.ArrayList;

import twoview.XListView;

import utils.LogUtil;
import utils.ToastUtil;

public class UserReviewedFragment extends Fragment implements Handler.Callback,
		XListView.IXListViewListener, AbsListView.OnScrollListener {

	/**
	 * Set in onActivityCreated, and the control and adapter are built from it, so all of them are
	 * null until then.
	 */
	private Activity activity;

	private XListView mReviewedListView;
	private Handler mRevHandler;
	private FeedControl mRevControl;

	/**
	 * Paging cursor sent with each request: 0 asks for the first page, otherwise it holds the
	 * getId() of the last row received.
	 */
	private int lastID;
	/**
	 * True while the next non-empty reply should replace the list instead of appending to it; init
	 * and onRefresh set it, and the first such reply clears it.
	 */
	private boolean isPullHead;
	private ArrayList<ShowBean> showReviewedData;
	private UserHomeReviewAdapter mReviewedAdapter;

	private boolean isShownBefore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Must run before the list is wired in onActivityCreated. It builds the handler, the control
	 * that posts replies to that handler, and the adapter over the same showReviewedData list that
	 * handleMessage changes; the adapter is given the handler as well.
	 */
	private void initUserMarketParam() {
		lastID = 0;
		isPullHead = true;
		this.mRevHandler = new Handler(this);
		this.mRevControl = new FeedControl(activity, mRevHandler);
		this.showReviewedData = new ArrayList<ShowBean>();
		this.mReviewedAdapter = new UserHomeReviewAdapter(activity,
				showReviewedData, mRevHandler);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loads only on the first visible call once onActivityCreated has built the control (it
		// loads for a page shown before that), so swiping back does not fetch or append the first
		// page again.
		if (isVisibleToUser && !isShownBefore && mRevControl != null) {
			isShownBefore = true;
			requestUserHomeReviewedData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.user_home_reviewed_cnt,
				container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		this.activity = getActivity();
		initUserMarketParam();

		mReviewedListView = (XListView) activity
				.findViewById(R.id.user_reved_listview);
		mReviewedListView.setAdapter(mReviewedAdapter);
		mReviewedListView.setXListViewListener(this);
		mReviewedListView.setOnScrollListener(this);
		mReviewedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// position 0 is the list header
				viewMarketDetailNode(arg2 - 1);
			}
		});
		isShownBefore = false; // a re-created list loads its first page again
		// Re-runs the visibility check now that mRevControl exists, covering a page that became
		// visible before the control was built.
		if (getUserVisibleHint()) {
			setUserVisibleHint(true);
		}

		super.onActivityCreated(savedInstanceState);
	}

	private void viewMarketDetailNode(int pos) {
		// Rejects the header row (pos -1 after the shift) and any position past the data.
		if (pos < 0 || pos >= showReviewedData.size()) {
			ToastUtil.ShowToast(activity, R.string.hint_err_param);
		} else {
			int showID = showReviewedData.get(pos).getShowID();
			String url = "http://m.app.example/share/view.php?a=b"
					+ URLRouter.addShowID(showID) + URLRouter.addHostUid();
			Intent intent = new Intent();
			intent.setClass(activity, ShowDetailActivity.class);
			intent.putExtra("intentparam", url);
			startActivity(intent);
		}
	}

	private void requestUserHomeReviewedData() {
		TwoApplication ins = TwoApplication.getInstance();
		// Asks for up to 20 items with the current lastID; the reply arrives later as a Message,
		// not as a return value.
		this.mRevControl.getUserReviewShowList(ins.getSimpleUserNode().getUid(),
				lastID, 20, ins.getDevice());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Stopping with the last row visible loads more through the list, which skips it while a
		// page is loading or after the last page.
		if (scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			mReviewedListView.startLoadMore();
		}
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			scrollFlag = true;
		} else {
			scrollFlag = false;
		}
	}

	private boolean scrollFlag = false;// 标记是否滑动

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (!scrollFlag) {
		}
	}

	@Override
	public void onRefresh() {
		lastID = 0;
		isPullHead = true;
		// lastID and isPullHead are reset before the delayed fetch, so its reply replaces the list
		// from the first page.
		mRevHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				requestUserHomeReviewedData();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Fetches with whatever lastID the last reply left, also after a one-second delay.
		mRevHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				requestUserHomeReviewedData();
			}
		}, 1000);
	}

	/**
	 * Ends both the pull-down and the load-more indicator, whichever was active, and updates the
	 * refresh-time label.
	 */
	private void onStopLoadingPull() {
		mReviewedListView.stopRefresh();
		mReviewedListView.stopLoadMore();
		mReviewedListView.setRefreshTime(getString(R.string.push_footer_just));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onDestroy() {
		// Drops a request still waiting out its delay and cancels the pending one, so no reply
		// reaches the handler after the fragment is gone.
		mRevHandler.removeCallbacksAndMessages(null);
		mRevControl.cancelRequest();
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Runs for every message, including codes that fall to default, so both indicators stop
		// after a failure as well as after a success.
		onStopLoadingPull();
		switch (msg.what) {
		case MsgCode.GET_USER_REVIEWED_SHOW_OK:
			@SuppressWarnings("unchecked")
			ArrayList<ShowBean> newList = (ArrayList<ShowBean>) msg.obj;
			if (newList != null && newList.size() > 0) {
				LogUtil.ShowLog("newList size=" + newList.size());
				if (isPullHead) {
					isPullHead = false;
					showReviewedData.clear();
				}
				showReviewedData.addAll(newList);
				mReviewedAdapter.notifyDataSetChanged();
				// Example: a full page of 20 sets lastID to the 20th item's id and keeps load-more
				// on, while a page of 13 also sets lastID but turns load-more off, because a short
				// page is taken as the last one.
				lastID = newList.get(newList.size() - 1).getId();
				if (newList.size() < 20) {
					mReviewedListView.setPullLoadEnable(false);
				}
			} else {
				// A null or empty reply leaves the rows and isPullHead as they are and turns
				// load-more off.
				ToastUtil.ShowToast(activity, R.string.hint_nomore);
				mReviewedListView.setPullLoadEnable(false);
			}
			break;
		case MsgCode.GET_USER_REVIEWED_SHOW_FAIL:
			String msgno = (String) msg.obj;
			ToastUtil.ShowToast(getActivity(), msgno);
			break;
		case MsgCode.GET_USER_REVIEWED_SHOW_ERROR:
			String msgerr = (String) msg.obj;
			ToastUtil.ShowToast(getActivity(),
					ErrorMsg.getErrorMessage(msgerr));
			break;
		case MsgCode.SYSTEM_MAINTAINING:
			String errMsgCode = (String) msg.obj;
			ToastUtil.ShowToast(getActivity(),
					ErrorMsg.getErrorMessage(errMsgCode));
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run too, which does nothing for a
		// plain Handler.
		return false;
	}

}
