/*
 * Hosts a WebView showing the newest-shows page and links it to native actions. The page calls the
 * app through the object registered as "androidjs", and those calls arrive as messages on
 * mHandler; handleMessage turns them into like, follow, review, share and more-action requests.
 * ShowControl and FeedControl are built on the same handler, so their results also reach
 * handleMessage, which passes them back to the page through loadUrl. The pending targets
 * tmpShowNode, focusUser and tmpReview link each request to its result and are cleared once a
 * success result is applied. A broadcast receiver reloads the page or posts a review.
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
import utils.StringUtil;
import utils.ToastUtil;

/**
 * @function：最新页面
 */
public class ShowLatestFragment extends Fragment implements Handler.Callback {

	/**
	 * Stored in TwoApplication when the review popup opens from here; the review broadcast is
	 * acted on only while the application flag is this value.
	 */
	private static final String LATEST_SHOW_FLAG = "ShowLatestFragment";

	private WebView latestWebView;
	private Activity latestActivity;
	private ProgressBar latestProgress;
	private ImageView latestRefresh;

	// 初始化最新网址
	private String latestShowUrl;
	/**
	 * Registered in onActivityCreated and unregistered in onDestroyView, so each view lifetime has
	 * exactly one registration.
	 */
	private UpdateNewestShowBroad newestUpdateCast;
	private Handler mHandler;
	private ShowControl showControl;
	private FeedControl feedControl;

	/**
	 * Review being composed: set from the page's open-review message, given its text from the
	 * popup broadcast, and set to null after a successful post.
	 */
	private ReviewBean tmpReview;
	/**
	 * Show being liked, carrying only its ID; null means no like result is awaited, so a late
	 * ZAN_STATUS_OK is ignored.
	 */
	private ShowBean tmpShowNode;
	/**
	 * Text of the last attempted review; it survives a failed post so reopening the popup prefills
	 * it, and is emptied only after a successful post.
	 */
	private String mLastReview;
	/**
	 * User the page asked to follow; cleared by FOLLOW_ACTION_OK but kept on fail or error.
	 */
	private UserSimpleBean focusUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.show_latest_frag_cnt, container,
				false);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		latestActivity = getActivity();
		// The fragment is the handler's callback, so messages from the JS bridge and from both
		// controls all go to handleMessage on the thread that created it.
		mHandler = new Handler(this);
		mLastReview = "";
		showControl = new ShowControl(latestActivity, mHandler);
		feedControl = new FeedControl(latestActivity, mHandler);
		latestWebView = (WebView) latestActivity
				.findViewById(R.id.shaishai_latest_webv);
		latestWebView.getSettings().setJavaScriptEnabled(true);
		latestWebView.getSettings().setSupportZoom(true); // 支持缩放
		latestWebView.requestFocus();
		
		// From KitKat on, images load with the page; below it they are held back until
		// onPageFinished turns loading on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
			latestWebView.getSettings().setLoadsImagesAutomatically(true);
		}else{
			latestWebView.getSettings().setLoadsImagesAutomatically(false);
		}

		// 绑定接口以供JS调用原生代码作为回调
		latestWebView.addJavascriptInterface(new AndroidJsCommand(mHandler),
				"androidjs");

		URLRouter.setTwoHouAgent(latestWebView);
		WebViewClient client = new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each new page starts the bar from zero and shows it; onProgressChanged and
				// onPageFinished hide it again.
				latestProgress.setProgress(0);
				latestProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// For the pre-KitKat path, image loading is enabled after the first page finishes
				// and then stays on for later loads.
				latestProgress.setVisibility(View.GONE);
				// GONE该组件是不显示的，跟INVISIBLE很像，但是它不占用空间
				
				if(!latestWebView.getSettings().getLoadsImagesAutomatically()) 
					latestWebView.getSettings().setLoadsImagesAutomatically(true);  
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// A load error reveals the refresh button; clicking it reloads the page and hides
				// the button again.
				latestRefresh.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.ShowLog("最新URL=" + url);
				URLRouter.getUrlTarget(url, latestActivity);
				// Returning true stops the WebView from navigating itself; every link is handed to
				// URLRouter instead.
				return true;
			}
		};

		latestWebView.setWebViewClient(client);

		latestWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				latestProgress.setProgress(progress);
				// At 100 the load is done and the bar is hidden; any lower value keeps it visible.
				if (progress == 100) {
					latestProgress.setVisibility(View.GONE);
				} else {
					latestProgress.setVisibility(View.VISIBLE);
				}
			}

		});

		latestProgress = (ProgressBar) latestActivity
				.findViewById(R.id.shaishai_latest_progbar);
		latestRefresh = (ImageView) latestActivity
				.findViewById(R.id.shaishai_latest_refresh);
		latestRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				latestWebView.reload();
				latestRefresh.setVisibility(View.GONE);
			}
		});

		// Must run after the progress bar and refresh views are looked up, because the clients
		// attached above use them as soon as loading starts.
		requestLatestShowUrl();
		watchShowLatestUpdate();
		super.onActivityCreated(savedInstanceState);
	}

	private void initShowLatestParam() {
		// Rebuilt on each request, appending whatever location and host-user query parts URLRouter
		// returns at that moment.
		latestShowUrl = "http://m.showlist.example/share/showlist.php"
				+ "?type=newest"
				+ URLRouter.addProvinceAndCityID()
				+ URLRouter.addHostUid();
		LogUtil.ShowLog("initShowLatestParam=" + latestShowUrl);
	}

	private void requestLatestShowUrl() {
		initShowLatestParam();
		LogUtil.ShowLog("requestLatestShowUr=" + latestShowUrl);
		latestWebView.loadUrl(latestShowUrl);
	}

	private void watchShowLatestUpdate() {
		newestUpdateCast = new UpdateNewestShowBroad();
		IntentFilter filter = new IntentFilter();
		// UpdateNewestShowBroad handles all three actions: the first two reload the page, the
		// third posts a review.
		filter.addAction("14121233");
		filter.addAction("15012604");
		filter.addAction("15012602");
		latestActivity.registerReceiver(newestUpdateCast, filter);
	}

	private class UpdateNewestShowBroad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			LogUtil.ShowLog("最新全局刷新。。。" + mAction);
			if ("14121233".equals(mAction)) {
				requestLatestShowUrl();
			} else if ("15012604".equals(mAction)) {
				requestLatestShowUrl();
			} else if ("15012602".equals(mAction)
					&& TwoApplication.getInstance().getFlag() == LATEST_SHOW_FLAG) {
				// Acts only when the popup was opened from this fragment and the returned text is
				// non-empty; the text goes into the pending tmpReview, which keeps the show ID and
				// reply target the page supplied.
				ReviewBean tmpBackReview = (ReviewBean) intent
						.getSerializableExtra("intentparam");
				LogUtil.ShowLog("UpdateNewestShowBroad received="
						+ tmpBackReview);
				if (tmpBackReview != null
						&& !StringUtil.isNull(tmpBackReview.getReview())) {
					tmpReview.setReview(tmpBackReview.getReview());
					startPostReview();
				}
			}
		}

	}

	private void doZanAction() {
		UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
		// A uid above zero counts as logged in; otherwise the login screen opens and no request is
		// sent.
		if (myInfo.getUid() > 0) {
			showControl.zanAction(myInfo.getUid(), tmpShowNode.getShowID(),
					1, myInfo.getNickname(),
					myInfo.getDevice(), 0);
		} else {
			needLoginFirst();
		}
	}

	private void needLoginFirst() {
		Intent intent = new Intent();
		intent.setClass(latestActivity, LoginActivity.class);
		latestActivity.startActivity(intent);
	}

	private void openReviewViews() {
		if (TwoApplication.getInstance().isLoggedIn()) {
			// 回显上次评论记录
			if (!StringUtil.isNull(mLastReview)) {
				// Prefills the popup with text from a post that did not succeed.
				tmpReview.setReview(mLastReview);
			}
			// 弹出评论界面
			Intent intent = new Intent(getActivity(), ReviewPopActivity.class);
			intent.putExtra("intentparam", tmpReview);
			// 标识本次操作来源于该模块
			TwoApplication.getInstance().setFlag(LATEST_SHOW_FLAG);
			getActivity().startActivity(intent);
		} else {
			needLoginFirst();
		}
	}

	private void startPostReview() {
		// Saved before sending so the text can be restored if the post fails; the result comes
		// back to handleMessage.
		mLastReview = tmpReview.getReview();
		UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
		int replyUid = tmpReview.getReplyUid();
		String replyNick = tmpReview.getReplyName();
		showControl.postShowReview(myInfo.getUid(), myInfo.getNickname(),
				tmpReview.getShowid(), mLastReview, replyUid, replyNick,
				myInfo.getDevice());
	}

	private void jsOpenSharePanel(String[] shares) {
		// The share payload must have exactly four entries; null or any other length only shows an
		// error toast.
		if (shares != null && shares.length == 4) {
			ShareContentBase mShare = new ShareContentBase(getActivity());
			mShare.openShowSharePanel(shares);
		} else {
			ToastUtil.ShowToast(getActivity(), R.string.hint_err_param);
		}
	}

	private void doJsFollowAction() {
		if (!TwoApplication.getInstance().isLoggedIn()) {
			needLoginFirst();
		} else {
			UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
			// Following oneself is refused locally with a hint, and no request is made.
			if (myInfo.getUid() == focusUser.getUid()) {
				ToastUtil.ShowToast(getActivity(), R.string.hint_self);
			} else {
				feedControl.doFollow(myInfo.getUid(), focusUser.getUid(),
						myInfo.getNickname(), myInfo.getDevice());
			}
		}

	}

	/**
	 * 关注操作后回调js端
	 * 
	 * @param status
	 *            :1-关注成功，0-失败
	 */
	private void followCallBackJSCommand(int status) {
		LogUtil.ShowLog("followCallBackJSCommnd status=" + status);
		// The command built from the target uid and status is passed to loadUrl so the page learns
		// the follow result.
		String mOrder = AndroidJsCommand.callBackFollowDone(
				focusUser.getUid(), status);
		latestWebView.loadUrl(mOrder);
	}

	private void openShowMorePanel(ShowBean mShowBean) {
		Intent intent = new Intent();
		intent.setClass(latestActivity, MoreActionActivity.class);
		intent.putExtra("intentparam", mShowBean);
		// Started from the fragment itself, whereas the login screen is started from the host
		// activity.
		startActivity(intent);
	}

	/** 友盟数据统计 **/
	@Override
	public void onResume() {
		super.onResume();
		// The host activity's resume and pause are reported to the analytics agent.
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
		latestActivity.unregisterReceiver(newestUpdateCast);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Stops any page load still running before the fragment goes away.
		latestWebView.stopLoading();
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// 评论发布成功后回调js端
		case MsgCode.POST_NEW_SHOW_REVIEW_OK:
			// The page callback combines the poster's uid, nickname and avatar with the show ID,
			// reply name and text; the draft and saved text are then cleared so the next popup
			// opens empty.
			UserInfoBean myReviewInfo = TwoApplication.getInstance()
					.getUserInfo();
			String revAvatarUrl = AppUtil.getUserAvatarUrl(myReviewInfo
					.getUid());
			String mCallReviewJs = AndroidJsCommand.callBackJsReviewSuccess(
					tmpReview.getShowid(), myReviewInfo.getUid(),
					myReviewInfo.getNickname(), revAvatarUrl,
					tmpReview.getReplyName(), tmpReview.getReview());
			LogUtil.ShowLog("POST_NEW_SHOW_REVIEW_OK=" + mCallReviewJs);
			latestWebView.loadUrl(mCallReviewJs);
			tmpReview = null;
			mLastReview = "";
			break;

		// Fail and error only show a toast and keep tmpReview and mLastReview, so reopening the
		// popup shows the unsent text.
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
			// The new like state arrives as an Integer and is passed to the page together with the
			// user's uid and avatar.
			int mNewStatus = (Integer) msg.obj;
			LogUtil.ShowLog("ZAN_STATUS_OK=" + mNewStatus);
			UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
			String avatarUrl = AppUtil.getUserAvatarUrl(myInfo.getUid());
			String zanCallBackUrl = AndroidJsCommand.callBackZanUpdate(
					tmpShowNode.getShowID(), mNewStatus, myInfo.getUid(),
					avatarUrl);
			LogUtil.ShowLog("ZAN_STATUS_OK zanCallBackUrl=" + zanCallBackUrl);
			latestWebView.loadUrl(zanCallBackUrl);
			tmpShowNode = null;
			ToastUtil.ShowToast(latestActivity, R.string.hint_success);
			break;

		// Failure and error drop the pending like without updating the page.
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
			// Status 1 means followed: toast plus callback 1; any other value sends callback 0.
			int status = (Integer) msg.obj;
			if (status == 1) {
				ToastUtil.ShowToast(getActivity(), R.string.ui_follow_ok);
				followCallBackJSCommand(1);
			} else {
				followCallBackJSCommand(0);
			}
			focusUser = null;
			break;

		case MsgCode.FOLLOW_ACTION_FAIL:
			// Unlike the OK case, failure and error leave focusUser set.
			ToastUtil.ShowToast(getActivity(), (String) msg.obj);
			break;

		case MsgCode.FOLLOW_ACTION_ERROR:
			ToastUtil.ShowToast(getActivity(),
					ErrorMsg.getErrorMessage((String) msg.obj));
			break;

		case AndroidJsCommand.JS_MSG_DOSHARE:
			// The payload must be a String array; jsOpenSharePanel checks its length.
			String[] shares = (String[]) msg.obj;
			jsOpenSharePanel(shares);
			break;

		case AndroidJsCommand.JS_MSG_FOLLOW:
			focusUser = (UserSimpleBean) msg.obj;
			doJsFollowAction();
			break;

		case AndroidJsCommand.JS_MSG_DO_ZAN:
			// The page sends the show ID as a decimal string; a fresh ShowBean carries only that
			// ID into doZanAction.
			int mZanShowID = Integer.valueOf((String) msg.obj);
			tmpShowNode = new ShowBean();
			tmpShowNode.setShowID(mZanShowID);
			doZanAction();
			break;

		case AndroidJsCommand.JS_MSG_OPEN_REVIEW:
			// The page supplies the show ID and reply target; the text is added later from the
			// popup.
			tmpReview = (ReviewBean) msg.obj;
			openReviewViews();
			break;

		case AndroidJsCommand.JS_MSG_SHOW_MORE:
			ShowBean mShow = (ShowBean) msg.obj;
			openShowMorePanel(mShow);
			break;

		default:
			break;
		}

		// Returning false lets Handler also run its own handleMessage after this one.
		return false;
	}

}
