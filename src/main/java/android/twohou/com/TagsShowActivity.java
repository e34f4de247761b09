/*
 * Shows the posts filed under one tag, passed in the launching intent, as a paged pull-to-refresh
 * list, and lets the user like a post or review and reply to it. All network work goes through
 * three controllers that report back as messages on one Handler whose callback is this activity,
 * so every result and every row-button action ends up in handleMessage. Paging state (lastID,
 * isPullHead) is shared between the request, refresh and load-more paths and the list-result
 * branch. Row actions first set mShowPosition from the message, then run the like or review-panel
 * code that reads it. The review panel builds replyReview when opened, send reads it, and the post
 * result clears it.
 */
package android.twohou.com;

import adapter.ShowListViewAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.twohou.com.base.AppConst;
import android.twohou.com.base.TwoApplication;
import android.twohou.com.base.ViewParams;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.ReviewBean;
import bean.ShowBean;
import bean.TagBean;
import bean.UserInfoBean;

import com.umeng.analytics.MobclickAgent;

import httpcontrol.ErrorMsg;
import httpcontrol.MsgCode;
import httpcontrol.OpenSDKControl;
import httpcontrol.ShowControl;
import httpcontrol.TagController;

import java.util.ArrayList;

import twoview.XListView;

import utils.IMEUtil;
import utils.LogUtil;
import utils.StringUtil;
import utils.ToastUtil;

/**
 * Acting as its own Handler.Callback means controller and adapter messages are handled here on the
 * thread that created mHandler, which is the one running onCreate.
 */
public class TagsShowActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener, Handler.Callback {

	private Handler mHandler;

	private TextView txtTitle;
	private XListView mListView;
	private ShowListViewAdapter mAdapter;
	private RelativeLayout replyLayout;
	private EditText edtReview;
	private TextView txtSend;

	//判断是否是下拉刷新，还是加载更多
	private boolean isPullHead;
	//最后返回数据包的ID值，作为加载更多的判断
	private int lastID;

	private TagBean mTagBean;
	private TagController mControl;
	private ShowControl showControl;
	private OpenSDKControl openControl;

	/**
	 * The adapter is given this same list instance, so the code changes it in place and calls
	 * notifyDataSetChanged; giving the field a new list would leave the adapter showing the old
	 * one.
	 */
	private ArrayList<ShowBean> tagShowList;

	//当前评论的用户内容
	private ReviewBean replyReview;

	//当前操作的晒货在列表中的位置
	private int mShowPosition;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tags_show_cnt);

		initTagsShowParam(savedInstanceState);
		// initTagsShowParam calls finish() on a missing or zero tag, leaving mTagBean and the
		// controllers unusable, so view setup and the first request must be skipped.
		if (isFinishing()) {
			return;
		}
		initTagsShowViews();
		requestTagsShowData();
	}

	/**
	 * 初始化标签晒货参数信息
	 *
	 * @param savedInstanceState
	 */
	private void initTagsShowParam(Bundle savedInstanceState) {
		if (getIntent() != null) {
			mTagBean = (TagBean) getIntent().getSerializableExtra("intentparam");
		}
		// A tag id of 0 is treated the same as a missing tag: the screen closes.
		if (mTagBean == null || mTagBean.getTagID() == 0) {
			ToastUtil.ShowToast(getApplicationContext(), R.string.hint_err_param);
			finish();
		} else {
			mHandler = new Handler(this);
			tagShowList = new ArrayList<>();
			mControl = new TagController(this, mHandler);
			showControl = new ShowControl(this, mHandler);
			openControl = new OpenSDKControl(this, mHandler);
			// The adapter gets mHandler so that taps on a row's like and review buttons come back
			// as messages to handleMessage.
			mAdapter = new ShowListViewAdapter(this, tagShowList, false, mHandler, 1);
			// A lastID of 0 asks for the first page; isPullHead true makes the first non-empty
			// page replace whatever is in the list.
			lastID = 0;
			isPullHead = true;
			TwoApplication.getInstance().addPushAgent();
		}
	}

	/**
	 * 初始化标签晒货显示控件
	 */
	private void initTagsShowViews() {
		txtTitle = (TextView) findViewById(R.id.tagsshow_title_txt);
		txtTitle.setText(getString(R.string.show_in_tags, mTagBean.getTag()));
		if (mTagBean.getType() == AppConst.TAG_BRAND) {
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_icn_brand_fill, 0, 0, 0);
		} else if (mTagBean.getType() == AppConst.TAG_SHUO_SHUO) {
			txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_icn_shuo_fill, 0, 0, 0);
		}

		findViewById(R.id.tagsshow_back_btn).setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.tagsshow_listview);
		// Loading more starts enabled and is turned off in handleMessage once a page comes back
		// empty or short.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Stopping on the last row also triggers loading more through the list, which
				// skips it while a page is loading or after the last page.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1)
					mListView.startLoadMore();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});



		edtReview = (EditText) findViewById(R.id.post_review_input_edt);
		txtSend = (TextView) findViewById(R.id.post_review_send_txt);
		txtSend.setOnClickListener(this);
		replyLayout = (RelativeLayout) findViewById(R.id.tagsshow_review_lay);
		// The reply panel stays hidden until a review message from the adapter opens it.
		ViewParams.showView(replyLayout, false);
	}

	private void hideReviewLayout() {
		edtReview.clearFocus();
		ViewParams.showView(replyLayout, false);
		IMEUtil.ShowIMEPanel(this, edtReview, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tagsshow_back_btn:
			exitTagShowScreen();
			break;

		case R.id.post_review_send_txt:
			sendReviewPostRequest();
			break;
                default:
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

	private void exitTagShowScreen() {
		// Only the tag-list request is cancelled here; like and review posts sent through
		// showControl are left running.
		mControl.cancelRequest();
		finish();
	}


	/**
	 * 查看当前标签下的晒货内容。
	 */
	private void requestTagsShowData() {
		UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
		// The page size of 20 must match the short-page check in handleMessage; lastID is the id
		// of the last post already shown, or 0 for the first page.
		mControl.getTagShowDataList(myInfo.getUid(), lastID, myInfo.getProvinceID(), myInfo.getDevice(), 20, mTagBean.getTagID());
	}

	/**
	 * 打开评论的键盘输入。
	 *
	 * @param rowIndex
	 */
	private void openReviewInputPanel(int rowIndex) {
		String mHintText = "";
		UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
		// A rowIndex of -1 means a review of the post itself, with no reply target; any other
		// value is a position in that post's review list.
		if (rowIndex == -1) {
			//直接对当前晒货进行评论
			replyReview = new ReviewBean();
			replyReview.setShowid(tagShowList.get(mShowPosition).getId());
			replyReview.setReplyUid(0);
			replyReview.setReplyName("");
		} else {
			//对评论内容进行回复
			ReviewBean mOld = getCurrentReview(rowIndex);
			replyReview = new ReviewBean();
			replyReview.setShowid(mOld.getShowid());
			replyReview.setUid(mOld.getUid());
			replyReview.setNickname(mOld.getNickname());
			// Replying to one's own review becomes a plain review with no reply target and no hint
			// text, as for -1.
			if (myInfo.getUid() == replyReview.getUid()) {
				replyReview.setReplyUid(0);
				replyReview.setReplyName("");
			} else {
				replyReview.setReplyUid(replyReview.getUid());
				replyReview.setReplyName(replyReview.getNickname());
				mHintText = getString(R.string.post_rev_reply, replyReview.getReplyName());
			}
		}
		// The reply target was copied from the original author's uid above. Only now are uid and
		// nickname of the new review set to the current user's, so this must stay after that step.
		replyReview.setUid(myInfo.getUid());
		replyReview.setNickname(myInfo.getNickname());

		ViewParams.showView(replyLayout, true);
		edtReview.setHint(mHintText);
		edtReview.requestFocus();
		IMEUtil.ShowIMEPanel(this, edtReview, true);
	}

	/**
	 * 请求晒货回复的接口。
	 */
	private void sendReviewPostRequest() {
		// Because the text is trimmed, input made only of spaces counts as empty and is refused.
		String mContent = edtReview.getText().toString().trim();
		if (StringUtil.isNull(mContent)) {
			ToastUtil.ShowToast(this, R.string.post_rev_empty);
			edtReview.requestFocus();
		} else {
			replyReview.setReview(mContent);
			LogUtil.ShowLog("Final review=" + replyReview.toString());

			// The reply target comes from the replyReview built when the panel was opened, so a
			// send only has something to post after openReviewInputPanel has run.
			int mReplyUID = replyReview.getReplyUid();
			String mReplyNick = replyReview.getReplyName();

			UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
			showControl.postShowReview(myInfo.getUid(), myInfo.getNickname(), tagShowList.get(mShowPosition).getShowID()
				, mContent, mReplyUID, mReplyNick, myInfo.getDevice());
		}
	}

	/**
	 * 将当前新回复的内容增加到对应的Item中，并刷新列表。
	 *
	 * @param reviewID
	 */
	private void addNewReplyReview(int reviewID) {
		edtReview.setText("");
		IMEUtil.ShowIMEPanel(this, edtReview, false);
		ViewParams.showView(replyLayout, false);
		replyReview.setReviewID(reviewID);

		//检测当前是否已有3个或以上，如果是，就删除最后一个，新增的放置最前面。
		ArrayList<ReviewBean> mList = tagShowList.get(mShowPosition).getReviewList();
		if (mList == null) {
			mList = new ArrayList<>();
		}
		// With three reviews [a, b, c], c is dropped and the new one goes first, giving [new, a,
		// b]; lists shorter than three just grow by one.
		if (mList.size() >= 3) {
			mList.remove(mList.size() - 1);
		}
		mList.add(0, replyReview);
		tagShowList.get(mShowPosition).setReviewList(mList);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 根据点击当前ListView列表的Position，获取要回复对象。
	 *
	 * @param rowIndex
	 * @return
	 */
	private ReviewBean getCurrentReview(int rowIndex) {
		// Returns null instead of throwing when either the post position or the row index is past
		// the end of its list.
		return mShowPosition >= tagShowList.size() ? null :
			rowIndex >= tagShowList.get(mShowPosition).getReviewList().size() ? null :
			tagShowList.get(mShowPosition).getReviewList().get(rowIndex);
	}

	/**
	 * 处理点赞的动作。改变为界面显示效果的同时，向服务器发送数据。
	 */
	private void zanThisShowNode() {
		// The flag flips: a post marked 1 becomes 0, and any other value becomes 1.
		int newStatus = 1;
		UserInfoBean mInfo = TwoApplication.getInstance().getUserInfo();
		ShowBean mOld = tagShowList.get(mShowPosition);
		int oldStatus = mOld.getIfZaned();

		if (oldStatus == 1) {
			newStatus = 0;
		}
		// The list is updated before the server call is sent; the like results in handleMessage
		// are only logged, so the shown state is not changed by them.
		mOld.setIfZaned(newStatus);
		tagShowList.set(mShowPosition, mOld);
		mAdapter.notifyDataSetChanged();
		LogUtil.ShowLog("newStatus=" + newStatus + ", oldStatus=" + oldStatus);
		LogUtil.ShowLog("After status=" + tagShowList.get(mShowPosition).getIfZaned());

		showControl.zanAction(mInfo.getUid(), tagShowList.get(mShowPosition).getShowID(),
			newStatus, mInfo.getNickname(), mInfo.getDevice(), 0);
	}

	@Override
	public void onRefresh() {
		// Starting again from lastID 0 with isPullHead set means the first page that comes back
		// replaces the old list.
		lastID = 0;
		isPullHead = true;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				requestTagsShowData();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// lastID is kept as it is, so the request continues after the last post already shown.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				requestTagsShowData();
			}
		}, 1000);
	}

	private void onStopLoadingPull() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(getString(R.string.push_footer_just));
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Both pull indicators are stopped on every message, including row actions and like
		// results.
		onStopLoadingPull();

		switch (msg.what) {
		case MsgCode.GET_TAG_SHOW_LIST_OK:
			//更新列表内容
			ArrayList<ShowBean> mList = (ArrayList<ShowBean>) msg.obj;
			// An empty or missing page keeps the current items (even on a refresh, since clearing
			// only happens when data arrives) and stops further load-more.
			if (mList != null && mList.size() > 0) {
				if (isPullHead) {
					tagShowList.clear();
					isPullHead = false;
				}
				// For example, a page of 20 posts whose last has id 57 sets lastID to 57 for the
				// next request, while a page of 12 posts also turns off load-more because 12 < 20.
				lastID = mList.get(mList.size() - 1).getId();
				tagShowList.addAll(mList);
				mAdapter.notifyDataSetChanged();
				if (mList.size() < 20)
					mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(false);
			}
			break;

		case MsgCode.GET_TAG_SHOW_LIST_FAIL:
			ToastUtil.ShowToast(this, (String) msg.obj);
			break;

		case MsgCode.GET_TAG_SHOW_LIST_ERROR:
			ToastUtil.ShowToast(this, ErrorMsg.getErrorMessage((String) msg.obj));
			break;

		// Logged as the adapter's like-time refresh: arg1 is the post's position and obj is a Long
		// time, which is stored on that post before the list is redrawn.
		case 1412241:
			long time = (Long) msg.obj;
			mShowPosition = msg.arg1;
			LogUtil.ShowLog("ADAPTER_REFRESH_ZAN_TIME. " + time + ", pos=" + mShowPosition);

			ShowBean mOld = tagShowList.get(mShowPosition);
			mOld.setLastZanTime(time);
			tagShowList.set(mShowPosition, mOld);
			mAdapter.notifyDataSetChanged();
			break;

		case 1412238:
			//打开键盘评论列表
			int[] revList = (int[]) msg.obj;
			LogUtil.ShowLog("ADAPTER_REVIEW_ROW. " + LogUtil.getListString(revList));
			mShowPosition = revList[1];
			openReviewInputPanel(revList[0]);
			break;

		case 1412234:
			//点赞按钮
			int[] zanList = (int[]) msg.obj;
			LogUtil.ShowLog("ADAPTER_ZAN_BUTTON. " + LogUtil.getListString(zanList));
			mShowPosition = zanList[1];
			zanThisShowNode();
			break;

		case MsgCode.POST_NEW_SHOW_REVIEW_OK:
			// obj holds the id the server gave the new review, which is stored on replyReview
			// before it is added to the post.
			int mNewRevID = (Integer) msg.obj;
			addNewReplyReview(mNewRevID);
			hideReviewLayout();
			// Cleared after every post result, so the next panel builds a fresh review. On a failure
			// the panel closes too, as its review is gone; the typed text stays for the next try.
			replyReview = null;
			break;

		case MsgCode.POST_NEW_SHOW_REVIEW_FAIL:
			ToastUtil.ShowToast(this, (String) msg.obj);
			hideReviewLayout();
			replyReview = null;
			break;

		case MsgCode.POST_NEW_SHOW_REVIEW_ERROR:
			ToastUtil.ShowToast(this, ErrorMsg.getErrorMessage((String) msg.obj));
			hideReviewLayout();
			replyReview = null;
			break;

		case MsgCode.ZAN_STATUS_OK:
			LogUtil.ShowLog("ZAN_STATUS_OK");
			break;

		case MsgCode.ZAN_STATUS_FAIL:
			LogUtil.ShowLog("ZAN_STATUS_FAIL");
			break;

		case MsgCode.ZAN_STATUS_ERROR:
			LogUtil.ShowLog("ZAN_STATUS_ERROR");
			break;

		case MsgCode.SYSTEM_MAINTAINING:
			ToastUtil.ShowToast(this, ErrorMsg.getErrorMessage((String) msg.obj));
			break;

		case MsgCode.GET_RONGYUN_TOKEN_OK:
			//注册融云服务成功后，打开聊天界面
			LogUtil.ShowLog("GET_RONGYUN_TOKEN_OK");
			// A token is saved on the shared user info before the chat screen is opened; an empty
			// token opens nothing.
			String mToken = (String) msg.obj;
			if (!StringUtil.isNull(mToken)) {
				UserInfoBean mInfo = TwoApplication.getInstance().getUserInfo();
				mInfo.setRongYunToken(mToken);
				TwoApplication.getInstance().setUserInfo(mInfo);
				openControl.openRongYunChatScreen();
			}
			break;

		case MsgCode.GET_RONGYUN_TOKEN_FAIL:
			LogUtil.ShowLog("GET_RONGYUN_TOKEN_FAIL");
			break;

		case MsgCode.GET_RONGYUN_TOKEN_ERROR:
			LogUtil.ShowLog("GET_RONGYUN_TOKEN_ERROR");
			break;

                default:
                    break;
		}
		// Returning false lets the Handler's own handleMessage run as well, and for a plain
		// Handler that does nothing.
		return false;
	}


}
