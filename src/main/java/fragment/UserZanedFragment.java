/*
 * Shows the user's zaned show list in a grid with pull-to-refresh, fetching 21 items through
 * FeedControl the first time the page is visible. The control, handler, adapter and data list are
 * built in onCreate from the activity captured in onAttach. The inflated root view is kept in a
 * field, so the loaded grid outlives a re-created view. Replies come back as Messages to
 * handleMessage, which replaces or appends to zanedData and moves lastID. The pull callbacks only
 * close their indicators after one second.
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
import android.widget.TextView;

import bean.ShowBean;

import com.umeng.analytics.MobclickAgent;

import httpcontrol.ErrorMsg;
import httpcontrol.FeedControl;
import httpcontrol.MsgCode;

import java.util.ArrayList;

import twoview.MuPullToRefreshView;

import utils.LogUtil;
import utils.ToastUtil;

public class UserZanedFragment extends Fragment implements Handler.Callback,
		View.OnClickListener, MuPullToRefreshView.OnHeaderRefreshListener,
		MuPullToRefreshView.OnFooterRefreshListener {

	private Activity activity;

	private MuPullToRefreshView mZanRefreshView;
	private GridView mGridView;
	private Handler mZanHandler;
	private FeedControl mZanControl;

	/**
	 * Cursor sent with each request: 0 at first, then the getId() of the last item received.
	 */
	private int lastID;
	/**
	 * Set true once at init; the first non-empty reply clears zanedData and sets it false, and
	 * every later reply appends.
	 */
	private boolean isPullHead;

	private ArrayList<ShowBean> zanedData;
	private ShowGridAdapter mZanAdapter;

	/**
	 * Root view kept across onCreateView calls; it is inflated and wired only while it is null.
	 */
	private View view;
	private TextView txtOffline;

	/**
	 * Set once the first request has gone out and never reset, so that request runs only once per
	 * fragment instance.
	 */
	private boolean isShownBefore = false;

	@Override
	public void onAttach(Activity act) {
		LogUtil.ShowLog("User home zaned onAttach");
		// Must be set before onCreate, which passes it to FeedControl and the adapter.
		this.activity = act;
		super.onAttach(act);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Builds the data objects before any view exists, so both the visibility hint and
		// onCreateView can use them.
		initUserZanedParam();
	}

	private void initUserZanedParam() {
		this.mZanHandler = new Handler(this);
		this.mZanControl = new FeedControl(activity, mZanHandler);
		this.zanedData = new ArrayList<ShowBean>();
		this.mZanAdapter = new ShowGridAdapter(activity, zanedData);
		isPullHead = true;
		lastID = 0;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Requests only on the first visible call once onCreate has built the control
		// (onActivityCreated requests for a page shown before that), so returning to this page
		// keeps the loaded grid.
		if (isVisibleToUser && !isShownBefore && mZanControl != null) {
			requestUserHomeZanedData();
			isShownBefore = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (view == null) {
			view = inflater.inflate(R.layout.user_home_zaned_cnt, container,
					false);
			mZanRefreshView = (MuPullToRefreshView) view
					.findViewById(R.id.user_zaned_listview);
			mGridView = (GridView) view.findViewById(R.id.gridview_user_zaned);
			mGridView.setAdapter(mZanAdapter);
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					viewMarketDetailNode(arg2);
				}
			});
			mZanRefreshView.setOnHeaderRefreshListener(this);
			mZanRefreshView.setOnFooterRefreshListener(this);

			txtOffline = (TextView) view.findViewById(R.id.user_zaned_offline_txt);
			txtOffline.setOnClickListener(this);
			txtOffline.setVisibility(View.GONE);

		}
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误。
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Repeats the visibility check for a page that was visible before it could request.
		// isShownBefore stays set here, so a re-created view shows the cached grid without a new
		// request.
		if (getUserVisibleHint()) {
			setUserVisibleHint(true);
		}
	}

	private void viewMarketDetailNode(int pos) {
		if (pos >= zanedData.size()) {
			ToastUtil.ShowToast(activity, R.string.hint_err_param);
		} else {
			int showID = zanedData.get(pos).getShowID();
			String url = "http://m.app.example/share/view.php?a=b"
					+ URLRouter.addShowID(showID) + URLRouter.addHostUid();
			Intent intent = new Intent();
			intent.setClass(activity, ShowDetailActivity.class);
			intent.putExtra("intentparam", url);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Cancels the control's pending request before the fragment goes.
		mZanControl.cancelRequest();
		super.onDestroy();
	}

	private void requestUserHomeZanedData() {
		TwoApplication ins = TwoApplication.getInstance();
		// Uses the current lastID, which only handleMessage moves; the page size is 21.
		this.mZanControl.getUserZanedShowList(ins.getSimpleUserNode().getUid(),
				lastID, 21, ins.getDevice());
	}

	@Override
	public void onFooterRefresh(MuPullToRefreshView view) {
		// Only closes the footer after one second; no request is made, so lastID and the grid stay
		// as they are.
		mZanRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mZanRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(MuPullToRefreshView view) {
		mZanRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Closes the header after one second, first with the push_footer_just text and
				// then through the no-argument form; no request is made.
				mZanRefreshView.onHeaderRefreshComplete(mZanRefreshView.getContext().getString(R.string.push_footer_just));
				mZanRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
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

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MsgCode.GET_USER_ZANED_SHOW_OK:
			ArrayList<ShowBean> newList = (ArrayList<ShowBean>) msg.obj;
			if (newList != null && newList.size() > 0) {
				LogUtil.ShowLog("newList size=" + newList.size());
				if (this.isPullHead) {
					zanedData.clear();
					isPullHead = false;
				}
				// Example: a reply of 21 items whose last item has id 900 sets lastID to 900 and
				// grows the grid by 21.
				lastID = newList.get(newList.size() - 1).getId();
				zanedData.addAll(newList);
				mZanAdapter.notifyDataSetChanged();
			} else {
				// A null or empty reply only shows the no-more hint; lastID and isPullHead keep
				// their values.
				ToastUtil.ShowToast(getActivity(), R.string.hint_nomore);
			}
			break;
		case MsgCode.GET_USER_ZANED_SHOW_FAIL:
			String msgno = (String) msg.obj;
			ToastUtil.ShowToast(getActivity(), msgno);
			break;
		case MsgCode.GET_USER_ZANED_SHOW_ERROR:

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
		// Returning false passes the message on to the Handler's own handleMessage, which does
		// nothing for a plain Handler.
		return false;
	}

}
