/*
 * Shows the nearby list as a web page in a WebView and handles the page's JavaScript actions in
 * native code. The page URL carries the region, the host uid and a bounding rectangle around the
 * user's stored position. It loads once per view, the first time the fragment is both prepared and
 * visible. Page actions and the replies from ShowControl and FeedControl all arrive on mHandler,
 * so likes, reviews and follows run through one switch in handleMessage. Results go back to the
 * page as script URLs built by AndroidJsCommand, and review text comes back from ReviewPopActivity
 * by broadcast.
 */
package fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.twohou.com.LoginActivity;
import android.twohou.com.MoreActionActivity;
import android.twohou.com.R;
import android.twohou.com.ReviewPopActivity;
import android.twohou.com.base.AndroidJsCommand;
import android.twohou.com.base.AppConst;
import android.twohou.com.base.TwoApplication;
import android.twohou.com.base.URLRouter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import bean.ReviewBean;
import bean.ShowBean;
import bean.UserInfoBean;
import bean.UserSimpleBean;

import com.umeng.analytics.MobclickAgent;

import httpcontrol.ErrorMsg;
import httpcontrol.FeedControl;
import httpcontrol.MsgCode;
import httpcontrol.ShowControl;

import services.ShareContentBase;

import utils.AppUtil;
import utils.LogUtil;
import utils.MMathUtil;
import utils.StringUtil;
import utils.ToastUtil;

public class ShowNearFragment extends Fragment implements Handler.Callback {
	/**
	 * Marker written to the application flag before the review panel opens; the receiver acts only
	 * while the flag still holds it, so only the fragment that opened the panel posts the review.
	 */
	private static final String NEAR_SHOW_FLAG = "ShowNearFragment";

	private WebView nearWebView;
	private String nearShowUrl;
	private ProgressBar nearProgress;
	private ImageView nearRefresh;

	private Activity nearActivity;

	private Handler mHandler;
	private ShowControl showControl;
	private FeedControl feedControl;

	private UpdateShowNearRadio showNearRadio;

	/**
	 * Show being liked: set from a page message and cleared by any like reply, whether OK, FAIL or
	 * ERROR.
	 */
	private ShowBean tmpShowNode;
	/**
	 * Review draft sent by the page; the broadcast fills in its text, and it is set to null after
	 * a successful post.
	 */
	private ReviewBean tmpReview;
	/**
	 * Text of the last posted review: emptied on success, but kept after a failed or erroring post
	 * so that reopening the panel refills it.
	 */
	private String mLastReview;
	/**
	 * Target user of a pending follow; it is cleared only when FOLLOW_ACTION_OK arrives.
	 */
	private UserSimpleBean focusUser;

	/**
	 * isShownBefore allows one load per view, and isPrepared marks that the views can be looked
	 * up.
	 */
	private boolean isShownBefore = false;
	private boolean isPrepared = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.show_near_frag_cnt, container, false);
		return v;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		nearActivity = getActivity();

		// isPrepared must be true before the visibility replay below, or that replay would skip
		// the load; parameters come before views because the JavaScript bridge there is built
		// around mHandler.
		isPrepared = true;
		initShowNearParam();
		initShowNearViews();
		watchNearShowReviewUpdate();
		isShownBefore = false; // 视图重建后新的网页也要加载
		if (getUserVisibleHint()) { // 创建前已被设为可见，在此补做首次加载
			setUserVisibleHint(true);
		}
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 初始化参数
	 */
	private void initShowNearParam() {
		mHandler = new Handler(this);
		mLastReview = "";
		showControl = new ShowControl(nearActivity, mHandler);
		feedControl = new FeedControl(nearActivity, mHandler);

		// The region and host uid parameters come from URLRouter, then the four bounds of the
		// rectangle getGeoRect computes from the user's longitude, latitude and
		// DEFAULT_SEARCH_RADIUS are added, in index order 0, 1, 3, 2.
		nearShowUrl = "http://m.showapp.example/share/showlist.php?type=nearby"
				+ URLRouter.addProvinceAndCityID() + URLRouter.addHostUid();
		final UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
		Double gLng = Double.valueOf(myInfo.getLng());
		Double gLat = Double.valueOf(myInfo.getLat());

		Double[] mPos = MMathUtil.getGeoRect(gLng, gLat,
				AppConst.DEFAULT_SEARCH_RADIUS);

		nearShowUrl += "&x1=" + mPos[0] + "&x2=" + mPos[1] + "&y1=" + mPos[3]
				+ "&y2=" + mPos[2];
		LogUtil.ShowLog("initShowNearPara=" + nearShowUrl);

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loads only when the fragment is visible, not yet loaded for this view, and prepared; a
		// hint that arrives before onActivityCreated is replayed from there.
		if (isVisibleToUser && !isShownBefore && isPrepared) { // 满足条件，执行网络加载
			isShownBefore = true;
			if (!isPrepared) {
				initShowNearViews();

			}
			requestNearShowUrl();

		}
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initShowNearViews() {

		if (nearActivity == null) {
			nearActivity = getActivity();
		}
		nearWebView = (WebView) nearActivity
				.findViewById(R.id.shaishai_near_webv);

		nearWebView.getSettings().setJavaScriptEnabled(true);
		nearWebView.getSettings().setSupportZoom(true);
		nearWebView.requestFocus();
		// Before KitKat, images stay off during loading and onPageFinished switches them on, so
		// the page text appears first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			nearWebView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			nearWebView.getSettings().setLoadsImagesAutomatically(false);
		}
		// Page scripts reach native code through the object named androidjs; AndroidJsCommand
		// posts their calls as messages to mHandler.
		nearWebView.addJavascriptInterface(new AndroidJsCommand(mHandler),
				"androidjs");
		URLRouter.setTwoHouAgent(nearWebView);

		WebViewClient client = new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				nearProgress.setProgress(0);
				nearProgress.setVisibility(View.VISIBLE);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				nearProgress.setVisibility(View.GONE);
				if (!nearWebView.getSettings().getLoadsImagesAutomatically()) {
					nearWebView.getSettings().setLoadsImagesAutomatically(true);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// A failed load shows the refresh icon; tapping it reloads the page and hides the
				// icon again.
				nearRefresh.setVisibility(View.VISIBLE);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.ShowLog("附近=" + url);
				if (URLRouter.isErrorUrl(url)) {
					view.loadUrl(url);
				} else {
					URLRouter.getUrlTarget(url, nearActivity);

				}
				return true;
			}
		};
		nearWebView.setWebViewClient(client);
		nearWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {

				nearProgress.setProgress(progress);

				if (progress == 100) {
					nearProgress.setVisibility(View.GONE);
				} else {
					nearProgress.setVisibility(View.VISIBLE);
				}

			}

		});

		// The clients above use these views only once a load starts, and requestNearShowUrl runs
		// only after this method has finished.
		nearProgress = (ProgressBar) nearActivity
				.findViewById(R.id.shaishai_near_progbar);
		nearRefresh = (ImageView) nearActivity
				.findViewById(R.id.shaishai_near_refresh);
		nearRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nearWebView.reload();
				nearRefresh.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * 请求url
	 */
	private void requestNearShowUrl() {
		LogUtil.ShowLog("requestNearShoUrl=" + nearShowUrl);
		nearWebView.loadUrl(nearShowUrl);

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
	public void onDestroyView() {
		// 与 onActivityCreated 的注册成对：视图重建时会再注册一个
		getActivity().unregisterReceiver(showNearRadio);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Stops the page and cancels pending requests of both controls before the fragment is
		// destroyed.
		nearWebView.stopLoading();
		showControl.cancelRequest();
		feedControl.cancelRequest();
		super.onDestroy();
	}

	/**
	 * 监听评论事件
	 */
	private void watchNearShowReviewUpdate() {
		showNearRadio = new UpdateShowNearRadio();
		IntentFilter filter = new IntentFilter();
		filter.addAction("15012602");
		nearActivity.registerReceiver(showNearRadio, filter);
	}

	private class UpdateShowNearRadio extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.ShowLog("附近全局刷新。。。");
			String mAction = intent.getAction();
			// tmpReview was set by JS_MSG_OPEN_REVIEW; the new text is copied into it, and a
			// missing bean or empty text posts nothing.
			if ("15012602".equals(mAction)
					&& TwoApplication.getInstance().getFlag() == NEAR_SHOW_FLAG) {
				ReviewBean tmpBackReview = (ReviewBean) intent
						.getSerializableExtra("intentparam");
				LogUtil.ShowLog("UpdateShowNearRadio received="
						+ tmpBackReview);
				if (tmpBackReview != null
						&& !StringUtil.isNull(tmpBackReview.getReview())) {
					tmpReview.setReview(tmpBackReview.getReview());
					startPostReview();
				}

			}
		}

	}

	/**
	 * 赞操作
	 */
	private void doZanAction() {
		final UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
		// A uid above zero counts as logged in; zero or below opens the login screen instead of
		// sending the like.
		if (myInfo.getUid() > 0) {
			showControl.zanAction(myInfo.getUid(), tmpShowNode.getShowID(), 1,
					myInfo.getNickname(), myInfo.getDevice(), 0);
		} else {
			needLoginFirst();

		}

	}

	/**
	 * 需要先登陆
	 */
	private void needLoginFirst() {
		Intent intent = new Intent();
		intent.setClass(nearActivity, LoginActivity.class);
		nearActivity.startActivity(intent);
	}

	/**
	 * 打开评论面板
	 */
	private void openReviewViews() {
		if (TwoApplication.getInstance().isLoggedIn()) {
			// A draft kept from a failed post replaces the text the page sent, so the user does
			// not retype it.
			if (!StringUtil.isNull(mLastReview)) {
				tmpReview.setReview(mLastReview);
			}
			Intent intent = new Intent(getActivity(), ReviewPopActivity.class);
			intent.putExtra("intentparam", tmpReview);
			TwoApplication.getInstance().setFlag(NEAR_SHOW_FLAG);
			getActivity().startActivity(intent);
		} else {
			needLoginFirst();

		}

	}

	/**
	 * 开始发送评论
	 */
	private void startPostReview() {
		// Saved before the request so that a failed post leaves it for the next openReviewViews.
		mLastReview = tmpReview.getReview();
		final UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();

		int replyUid = tmpReview.getReplyUid();
		String replyNick = tmpReview.getReplyName();
		showControl.postShowReview(myInfo.getUid(), myInfo.getNickname(),
				tmpReview.getShowid(), mLastReview, replyUid, replyNick,
				myInfo.getDevice());

	}

	/**
	 * 触发分享操作
	 */
	private void jsOpenSharePanel(String[] shares) {
		// The share panel needs exactly four strings; null or any other length shows a parameter
		// error toast.
		if (shares != null && shares.length == 4) {
			ShareContentBase mShare = new ShareContentBase(getActivity());
			mShare.openShowSharePanel(shares);
		} else {
			ToastUtil.ShowToast(getActivity(), R.string.hint_err_param);

		}
	}

	/**
	 * 关注操作
	 */
	private void doJsFollowAction() {
		if (!TwoApplication.getInstance().isLoggedIn()) {
			needLoginFirst();
		} else {
			UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
			if (myInfo.getUid() == focusUser.getUid()) { // 不能关注自己
				ToastUtil.ShowToast(getActivity(), R.string.hint_self);
			} else {
				feedControl.doFollow(myInfo.getUid(), focusUser.getUid(),
						myInfo.getNickname(), myInfo.getDevice());
			}
		}
	}

	/**
	 * 反馈给后续给js调用
	 */
	private void followCallBackJSCommand(int status) {
		LogUtil.ShowLog("followCallBackJSCommnd=" + status);
		nearWebView.loadUrl(AndroidJsCommand.callBackFollowDone(focusUser.getUid(), status));
	}

	/**
	 * 更多面板
	 * 
	 * @param mObj
	 *            更多面板所需的内容
	 */
	private void openShowMorePanel(ShowBean mObj) {

		Intent m = new Intent();
		m.setClass(nearActivity, MoreActionActivity.class);
		m.putExtra("intentparam", mObj);
		startActivity(m);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Handles replies from ShowControl and FeedControl and messages from the page bridge;
		// returning false also lets the Handler's own handleMessage run, and that method does
		// nothing for a plain new Handler(this).
		switch (msg.what) {
		case MsgCode.POST_NEW_SHOW_REVIEW_OK:
			UserInfoBean myReviewInfo = TwoApplication.getInstance()
					.getUserInfo();
			String revAvatarUrl = AppUtil.getUserAvatarUrl(myReviewInfo
					.getUid());

			// Builds the script that reports a successful review to the page: the show id, the
			// poster's uid, nickname and avatar URL, the reply name and the text.
			String mCallReviewJs = AndroidJsCommand.callBackJsReviewSuccess(
					tmpReview.getShowid(), myReviewInfo.getUid(),
					myReviewInfo.getNickname(), revAvatarUrl,
					tmpReview.getReplyName(), tmpReview.getReview());
			LogUtil.ShowLog("POST_NEW_SHOW_REVIEW_OK=" + mCallReviewJs);
			nearWebView.loadUrl(mCallReviewJs);
			tmpReview = null;
			mLastReview = "";
			break;

		// FAIL shows the server text as it is, while ERROR maps the code through ErrorMsg; both
		// keep tmpReview and mLastReview, so the draft survives.
		case MsgCode.POST_NEW_SHOW_REVIEW_FAIL:
			ToastUtil.ShowToast(getActivity(), (String) msg.obj);
			break;

		case MsgCode.POST_NEW_SHOW_REVIEW_ERROR:
			ToastUtil.ShowToast(getActivity(),
					ErrorMsg.getErrorMessage((String) msg.obj));
			break;

		case MsgCode.ZAN_STATUS_OK:
			if (tmpShowNode == null) { // 连点两次时，前一次的返回已把它清空
				break;
			}
			// The new like status from the reply is passed to the page unchanged, together with
			// the user's uid and avatar URL.
			int mNewStatus = (Integer) msg.obj;
			LogUtil.ShowLog("ZAN_STATUS_OK=" + mNewStatus);
			final UserInfoBean myInfo = TwoApplication.getInstance()
					.getUserInfo();
			String avatarUrl = AppUtil.getUserAvatarUrl(myInfo.getUid());

			String zanCallBackUrl = AndroidJsCommand.callBackZanUpdate(
					tmpShowNode.getShowID(), mNewStatus, myInfo.getUid(),
					avatarUrl);
			LogUtil.ShowLog("ZAN_STATUS_OK zanCallBackUrl=" + zanCallBackUrl);
			nearWebView.loadUrl(zanCallBackUrl);
			tmpShowNode = null;
			break;

		// Failure and error only clear the pending show, so the page is not told anything.
		case MsgCode.ZAN_STATUS_FAIL:
			LogUtil.ShowLog("ZAN_STATUS_FAIL");
			tmpShowNode = null;

			break;

		case MsgCode.ZAN_STATUS_ERROR:
			tmpShowNode = null;
			LogUtil.ShowLog("ZAN_STATUS_ERROR");
			break;

		case MsgCode.FOLLOW_ACTION_OK:
			if (focusUser == null) { // 连点两次时，前一次的返回已把它清空
				break;
			}
			int mFollowStatus = (Integer) msg.obj;
			// Status 1 means followed: a toast appears and the page gets 1; any other value sends
			// 0.
			if (mFollowStatus == 1) {
				ToastUtil.ShowToast(getActivity(), R.string.ui_follow_ok);
				followCallBackJSCommand(1);
			} else {
				followCallBackJSCommand(0);
			}
			focusUser = null;
			break;

		// focusUser is kept after FAIL or ERROR; the next JS_MSG_FOLLOW overwrites it.
		case MsgCode.FOLLOW_ACTION_FAIL:
			ToastUtil.ShowToast(getActivity(), (String) msg.obj);
			break;

		case MsgCode.FOLLOW_ACTION_ERROR:
			ToastUtil.ShowToast(getActivity(),
					ErrorMsg.getErrorMessage((String) msg.obj));
			break;

		/********* JS 出发事件 *********************/

		case AndroidJsCommand.JS_MSG_OPEN_REVIEW:

			tmpReview = (ReviewBean) msg.obj;
			openReviewViews();

			break;

		case AndroidJsCommand.JS_MSG_DO_ZAN:
			// The show id arrives as a decimal string; Integer.valueOf throws
			// NumberFormatException for any other text.
			int mZanShowID = Integer.valueOf((String) msg.obj);
			tmpShowNode = new ShowBean();
			tmpShowNode.setShowID(mZanShowID);
			LogUtil.ShowLog("JS_MSG_DO_ZAN mZanShowID=" + mZanShowID);
			doZanAction();

			break;

		case AndroidJsCommand.JS_MSG_DOSHARE:
			String[] shares = (String[]) msg.obj;
			LogUtil.ShowLog("JS_MSG_DOSHARE  ");
			jsOpenSharePanel(shares);

			break;

		case AndroidJsCommand.JS_MSG_FOLLOW:
			focusUser = (UserSimpleBean) msg.obj;
			LogUtil.ShowLog("JS_MSG_FOLLOW focusUser=" + focusUser);
			doJsFollowAction();
			break;

		case AndroidJsCommand.JS_MSG_SCROLL_TO:
			// The y position is parsed and logged only.
			int locY = Integer.valueOf((String) msg.obj);
			LogUtil.ShowLog("JS_MSG_SCROLL_TO locY=" + locY);
			break;

		case AndroidJsCommand.JS_MSG_SHOW_MORE:
			ShowBean mShow = (ShowBean) msg.obj;
			openShowMorePanel(mShow);

			break;

		}
		return false;
	}

}
