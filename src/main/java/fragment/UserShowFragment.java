/*
 * Shows the user's own shows in a grid inside a pull-to-refresh view, fetching pages of 21 through
 * FeedControl as soon as the activity is created. Pulling the header resets the paging state and
 * fetches again, and pulling the footer fetches with the current lastID. Replies arrive as
 * Messages on mHandler. handleMessage either replaces showData on the first non-empty reply after
 * a reset or appends to it, then moves lastID. Each pull indicator closes on a fixed one-second
 * timer, whether or not the reply has arrived.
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

public class UserShowFragment extends Fragment implements Handler.Callback,
		MuPullToRefreshView.OnHeaderRefreshListener,
		MuPullToRefreshView.OnFooterRefreshListener {

	private Activity activity;

	private MuPullToRefreshView mPullToRefreshView;
	private GridView mGridView;
	private ShowGridAdapter mAdapter;

	/**
	 * Paging cursor: 0 for the first page, otherwise the getId() of the last item received.
	 */
	private int lastID;
	/**
	 * When true, the next non-empty reply clears showData before appending.
	 */
	private boolean isPullHead;

	private ArrayList<ShowBean> showData;

	private FeedControl userControl;
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.user_home_show_cnt, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		this.activity = getActivity();
		// Must come before the grid setup below, which hands the adapter created here to the grid.
		initUserShowParam();

		mPullToRefreshView = (MuPullToRefreshView) activity
				.findViewById(R.id.userhome_listview);
		mGridView = (GridView) activity.findViewById(R.id.gridview_userhome);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Grid positions map straight to showData indexes; there is no header row to skip.
				viewShowNode(arg2);
			}
		});
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		// Runs on every onActivityCreated with lastID 0 from init, so each new view starts from
		// the first page.
		requestUserHomeShowData();
		super.onActivityCreated(savedInstanceState);
	}

	private void requestUserHomeShowData() {
		LogUtil.ShowLog("requestUserHomShowData");
		TwoApplication inst = TwoApplication.getInstance();
		userControl.getUserHomeShowList(inst.getSimpleUserNode().getUid(),
				lastID, 21, inst.getDevice());
	}

	private void viewShowNode(int pos) {
		if (pos >= showData.size()) {
			ToastUtil.ShowToast(getActivity(), R.string.hint_err_param);
		} else {
			String url = "http://m.app.example/share/view.php?a=b"
					+ URLRouter.addShowID(showData.get(pos).getShowID())
					+ URLRouter.addHostUid();
			Intent intent = new Intent();
			intent.setClass(activity, ShowDetailActivity.class);
			intent.putExtra("intentparam", url);
			startActivity(intent);
		}
	}

	/**
	 * The adapter and handleMessage share this one showData list, so the changes handleMessage
	 * makes appear after notifyDataSetChanged.
	 */
	private void initUserShowParam() {
		lastID = 0;
		isPullHead = true;
		showData = new ArrayList<ShowBean>();
		mAdapter = new ShowGridAdapter(activity, showData);
		this.mHandler = new Handler(this);
		this.userControl = new FeedControl(activity, mHandler);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MsgCode.GET_USER_SHOW_LIST_OK:
			@SuppressWarnings("unchecked")
			ArrayList<ShowBean> newlist = (ArrayList<ShowBean>) msg.obj;
			// A null or empty reply changes nothing and shows no message, so the grid keeps its
			// rows.
			if (newlist != null && newlist.size() > 0) {
				if (isPullHead) {
					showData.clear();
					isPullHead = false;
				}
				// Example: if a page ends with an item whose id is 500, the next footer pull sends
				// lastID 500.
				lastID = newlist.get(newlist.size() - 1).getId();
				showData.addAll(newlist);
				mAdapter.notifyDataSetChanged();
			}
			break;
		case MsgCode.GET_USER_SHOW_LIST_FAIL:
			String msgno = (String) msg.obj;
			ToastUtil.ShowToast(activity, msgno);
			break;
		case MsgCode.GET_USER_SHOW_LIST_ERROR:
			String msgerr = (String) msg.obj;
			ToastUtil.ShowToast(activity, ErrorMsg.getErrorMessage(msgerr));
			break;
		case MsgCode.SYSTEM_MAINTAINING:
			String errMsgCode = (String) msg.obj;
			ToastUtil.ShowToast(activity, ErrorMsg.getErrorMessage(errMsgCode));
			break;
		}
		return false;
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
	public void onFooterRefresh(MuPullToRefreshView view) {
		// 上拉加载更多
		requestUserHomeShowData();
		// The request above has already gone out; the footer closes after one second regardless of
		// the reply.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				System.out.println("上拉加载");
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(MuPullToRefreshView view) {
		// 下拉刷新
		lastID = 0;
		// Together with lastID = 0, makes the coming reply replace the grid instead of appending
		// to it.
		isPullHead = true;
		requestUserHomeShowData();
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				System.out.println("下拉更新");
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

}
