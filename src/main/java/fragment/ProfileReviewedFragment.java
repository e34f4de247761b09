/*
 * Lists the shows the signed-in user has reviewed, in a list that supports pull-to-refresh and
 * load-more. Pages hold 20 items, and each next page is keyed by the id of the last review already
 * loaded. Requests go through FeedControl with this fragment's Handler. handleMessage ends the
 * refresh and load-more animations on every message, then appends rows or replaces the list. The
 * first load happens on the first visible hint after onActivityCreated has built the list; refresh
 * and load-more wait one second on the Handler before requesting, and onDestroy removes any such
 * pending run.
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
import android.widget.Button;

import bean.ShowBean;

import com.umeng.analytics.MobclickAgent;

import httpcontrol.ErrorMsg;
import httpcontrol.FeedControl;
import httpcontrol.MsgCode;

import java.util.ArrayList;

import twoview.XListView;

import utils.CalendarUtil;
import utils.LogUtil;
import utils.ToastUtil;

public class ProfileReviewedFragment extends Fragment implements View.OnClickListener, Handler.Callback,
        XListView.IXListViewListener, AbsListView.OnScrollListener {
    private XListView mRevListView;
    private UserHomeReviewAdapter mRevAdapter;
    private FeedControl mControl;
    private Activity activity;
    private ArrayList<ShowBean> reviewShowData;
    private Handler mHandler;
    // 上一条评论的id，用于拉取下一页使用
    private int lastReviewID;
    // 置顶
    private Button btnToTop;

    private boolean isShownBefore = false;
    /**
     * Set by a pull-to-refresh so that the next successful reply clears the old rows before adding
     * new ones.
     */
    private boolean isPullHead;
    private int lastVisibleItemPosition = 0;
    /**
     * True only while the list is flinging, as set in onScrollStateChanged.
     */
    private boolean scrollFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fragment显示在屏幕上为TRUE
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mRevListView is null until onActivityCreated, so an earlier hint is ignored here and
        // replayed from onActivityCreated.
        if (isVisibleToUser && mRevListView != null) { // 列表建好之后
            if (!isShownBefore) {
                requestProfileReviewData(); // 请求我评论过的秀数据
                isShownBefore = true;
            }
            mRevListView.requestFocus();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_review_page_cnt, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // Must run before setAdapter, because it creates the adapter, its data list and the
        // Handler.
        initProfileReviewParam();
        mRevListView = (XListView) activity.findViewById(R.id.pro_review_listview);
        // 填充至个人主页的listview
        mRevListView.setAdapter(mRevAdapter);
        mRevListView.setXListViewListener(this);
        mRevListView.setOnScrollListener(this);
        mRevListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                String url = "http://m.showhub.example/share/view.php?a=b"
                        + URLRouter.addShowID(reviewShowData.get(position - 1).getShowID());
                intent.putExtra("intentparam", url);
                LogUtil.ShowLog("我的主页，评论过的URL=" + position + ", url=" + url);
                intent.setClass(getActivity(), ShowDetailActivity.class);
                startActivity(intent);
            }
        });
        // 点击回至顶部
        btnToTop = (Button) activity.findViewById(R.id.pro_review_totop_btn);
        btnToTop.setOnClickListener(this);
        btnToTop.setVisibility(View.GONE);
        isShownBefore = false; // 视图重建后新的列表也要加载
        if (getUserVisibleHint()) { // 创建前已被设为可见，在此补做首次加载
            setUserVisibleHint(true);
        }
    }

    // 初始化参数
    private void initProfileReviewParam() {
        // The adapter is given reviewShowData, which handleMessage fills before calling
        // notifyDataSetChanged.
        lastReviewID = 0;
        mHandler = new Handler(this);
        reviewShowData = new ArrayList<ShowBean>();
        mControl = new FeedControl(activity, mHandler);
        mRevAdapter = new UserHomeReviewAdapter(activity, reviewShowData, mHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pro_review_totop_btn:
                scrollToReviewedHead();
                break;
            default:
                break;
        }
    }

    // 点击回至顶部
    private void scrollToReviewedHead() {
        // Resets the list view's scroll offset to the top and hides the button.
        mRevListView.scrollTo(0, 0);
        btnToTop.setVisibility(View.GONE);
    }

    // 请求数据
    private void requestProfileReviewData() {
        TwoApplication inst = TwoApplication.getInstance();
        // Asks for 20 items starting after lastReviewID; handleMessage treats a shorter page as
        // the last one.
        mControl.getMyReviewShowList(inst.getUid(), lastReviewID, 20, inst.getDevice());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // 停在最后一行时经列表的加载：正在加载或已无更多时不再请求
            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                mRevListView.startLoadMore();
            }
        }
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            scrollFlag = true;
        } else {
            scrollFlag = false;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollFlag) {
            if (firstVisibleItem >= lastVisibleItemPosition) {
            }
            lastVisibleItemPosition = firstVisibleItem;
        }
    }

    // 用户下拉刷新
    @Override
    public void onRefresh() {
        // Restarts from the first page; the request is delayed by 1000 ms on the Handler.
        lastReviewID = 0;
        isPullHead = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestProfileReviewData();
            }
        }, 1000);
    }

    // 滚动加载下一页
    @Override
    public void onLoadMore() {
        // Continues from the current lastReviewID after the same one-second delay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestProfileReviewData();
            }
        }, 1000);
    }

    private void onStopLoadingPull() {
        mRevListView.stopRefresh();
        mRevListView.stopLoadMore();
        mRevListView.setRefreshTime(CalendarUtil.getFormatedTime(CalendarUtil.getTimestamp(), "HH:mm"));
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {
        // Runs for every message, so any reply, including an error, ends the refresh and load-more
        // indicators.
        onStopLoadingPull();
        switch (msg.what) {
            case MsgCode.GET_MY_REVIEWED_SHOW_OK: // 获取数据OK
                ArrayList<ShowBean> newList = (ArrayList<ShowBean>) msg.obj;
                // An empty page turns off load-more and returns early. lastReviewID and isPullHead
                // are left unchanged, so an empty refresh keeps the old rows.
                if (newList == null || newList.size() <= 0) {
                    mRevListView.setPullLoadEnable(false);
                    ToastUtil.ShowToast(activity, R.string.hint_nomore);
                    return false;
                }
                LogUtil.ShowLog("newList size=" + newList.size());
                if (isPullHead) {
                    reviewShowData.clear();
                    isPullHead = false;
                }
                // For example, if the last item of a page has id 345, the next load-more asks for
                // items after 345.
                lastReviewID = newList.get(newList.size() - 1).getId();
                reviewShowData.addAll(newList);
                mRevAdapter.notifyDataSetChanged();
                // A short page, for example 12 items, means no more data, so load-more is turned
                // off.
                if (newList.size() < 20) {
                    mRevListView.setPullLoadEnable(false);
                }
                break;
            case MsgCode.GET_MY_REVIEWED_SHOW_FAIL: // 获取数据Fail
                ToastUtil.ShowToast(getActivity(), (String) msg.obj);
                break;
            case MsgCode.GET_MY_REVIEWED_SHOW_ERROR:
                ToastUtil.ShowToast(getActivity(), ErrorMsg.getErrorMessage((String) msg.obj));
                break;
            case MsgCode.SYSTEM_MAINTAINING:
                ToastUtil.ShowToast(getActivity(), ErrorMsg.getErrorMessage((String) msg.obj));
                break;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null); // 下拉或加载后1秒内离开：不再发出请求
        mControl.cancelRequest();
        super.onDestroy();
    }
}
