/*
 * Shows the signed-in user's list of shows as a web page in a WebView and connects that page to
 * native actions. The page calls the `androidjs` bridge, which posts messages to this fragment's
 * Handler. `handleMessage` sends each one to the zan, review, share, delete or more-actions flow.
 * Each flow stores its target in a field (`tmpShowNode`, `tmpReview`, `deletedShowID`) before
 * `ShowControl` or `FeedControl` sends a request. Replies come back on the same Handler, and
 * success branches run a JavaScript callback in the page and clear that field. A broadcast
 * receiver reloads the list or accepts review text written in a separate activity, which is then
 * posted.
 */
package fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
 * The lint warning for enabling JavaScript is suppressed because the page's script and the
 * `androidjs` bridge depend on it.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ProfileShowFragment extends Fragment implements Handler.Callback {

	/**
	 * Written to the application flag before the review dialog opens. The receiver acts on
	 * returned review text only while the flag holds this value.
	 */
	private final static String PROFILE_SHOW_FLAG = "ProfileShowFragment";

	private Activity proShowActivity;
	private WebView proShowWebView;
	private Handler mHandler;
	private ProgressBar proShowProgress;
	private ImageView proShowRefresh;

	private ShowControl showControl;
	private FeedControl feedControl;

	private UpdateProfileShowRadio userProfileShowRadio;
	private String profileShowUrl;

	/**
	 * Set when the page asks to zan a show and cleared by every zan reply, so `ZAN_STATUS_OK`
	 * knows which show to update in the page.
	 */
	private ShowBean tmpShowNode;
	private ReviewBean tmpReview; // loading mLastReview string;
	/**
	 * Filled from `tmpReview` just before posting, so text from an unsuccessful post is copied
	 * back in when the dialog reopens. A successful post resets it to empty.
	 */
	private String mLastReview; // store last passed review;
	/**
	 * A value of zero means no deletion is pending, and `doDeleteMyShowAction` does nothing unless
	 * the id is positive.
	 */
	private int deletedShowID; // current selected ID to delete;

	/**
	 * Set in `onDestroy` so that messages still queued from requests or the page are dropped.
	 */
	private boolean isExited;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.profile_show_page_cnt, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		proShowActivity = getActivity();
		isExited = false;
		// One Handler with this fragment as its callback is shared by the bridge and both
		// controls, so page requests and request replies all reach `handleMessage`.
		mHandler = new Handler(this);
		showControl = new ShowControl(proShowActivity, mHandler);
		feedControl = new FeedControl(proShowActivity, mHandler);
		proShowWebView = (WebView) proShowActivity
				.findViewById(R.id.pro_my_show_webv);
		proShowWebView.getSettings().setJavaScriptEnabled(true);
		proShowWebView.getSettings().setSupportZoom(true);
		proShowWebView.requestFocus();
		// Before KitKat, images are off during loading and turned on in `onPageFinished`. On
		// KitKat and later they load at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			proShowWebView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			proShowWebView.getSettings().setLoadsImagesAutomatically(false);
		}
		// Page script reaches this bridge as `androidjs`. Its requests come back as `JS_MSG_*`
		// messages through `mHandler`.
		proShowWebView.addJavascriptInterface(new AndroidJsCommand(mHandler),
				"androidjs");
		URLRouter.setTwoHouAgent(proShowWebView);
		WebViewClient client = new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// `proShowProgress` is assigned further down, but these callbacks only run after
				// `requestProfileShowUrl` starts a load, by which point the field is set.
				proShowProgress.setProgress(0);
				proShowProgress.setVisibility(View.VISIBLE);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				proShowProgress.setVisibility(View.GONE);
				// Turns image loading back on after a pre-KitKat load finishes. On newer devices
				// it is already true, so nothing changes.
				if (!proShowWebView.getSettings()
						.getLoadsImagesAutomatically()) {
					proShowWebView.getSettings().setLoadsImagesAutomatically(
							true);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// A load error shows the refresh button. Tapping it reloads the page and hides the
				// button again.
				proShowRefresh.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.ShowLog("我的主页，晒晒列表URL=" + url);
				// URLs `URLRouter` marks as errors load in this WebView. Every other URL goes to
				// `URLRouter.getUrlTarget`, and returning true keeps the WebView from navigating
				// on its own.
				if (URLRouter.isErrorUrl(url)) {
					view.loadUrl(url);
				} else {
					URLRouter.getUrlTarget(url, proShowActivity);
				}
				return true;
			}
		};
		proShowWebView.setWebViewClient(client);
		proShowWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				proShowProgress.setProgress(progress);
				// The bar hides at 100 and shows at any lower value, so a later reload makes it
				// visible again.
				if (progress == 100) {
					proShowProgress.setVisibility(View.GONE);
				} else {
					proShowProgress.setVisibility(View.VISIBLE);
				}
			}
		});

		proShowProgress = (ProgressBar) proShowActivity
				.findViewById(R.id.pro_show_progress);
		proShowRefresh = (ImageView) proShowActivity
				.findViewById(R.id.pro_my_show_refresh);
		proShowRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				proShowWebView.reload();
				proShowRefresh.setVisibility(View.GONE);
			}
		});
		// The list loads first. The receiver registered next can later rebuild the URL and load it
		// again.
		requestProfileShowUrl();
		watchLoginUpdateBroadCast();
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Registers on the host activity, so `onDestroyView` must unregister it. Each call creates a
	 * new receiver and replaces the field.
	 */
	private void watchLoginUpdateBroadCast() {
		userProfileShowRadio = new UpdateProfileShowRadio();
		IntentFilter filter = new IntentFilter();
		filter.addAction("14121221"); // reload the show list
		filter.addAction("15012602"); // review text returned from the review dialog
		proShowActivity.registerReceiver(userProfileShowRadio, filter);
	}

	private void requestProfileShowUrl() {
		// The URL is rebuilt from the current uid on every call, so a reload broadcast after the
		// user changes shows the new user's list.
		profileShowUrl = "http://m.sharesite.example/share/showlist.php?type=user&uid="
				+ TwoApplication.getInstance().getUid()
				+ URLRouter.addHostUid();
		LogUtil.ShowLog("requestProfileShowUl=" + profileShowUrl);
		proShowWebView.loadUrl(profileShowUrl);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onDestroyView() {
		// paired with the register in onActivityCreated, which runs again for a re-created view
		getActivity().unregisterReceiver(userProfileShowRadio);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Set before the requests are cancelled so that any reply already queued is ignored by
		// `handleMessage`.
		isExited = true;
		showControl.cancelRequest();
		feedControl.cancelRequest();
		super.onDestroy();
	}

	private void needLoginFirst() {
		Intent intent = new Intent();
		intent.setClass(proShowActivity, LoginActivity.class);
		proShowActivity.startActivity(intent);
	}

	/**
	 * A uid above zero counts as logged in, and the zan for `tmpShowNode` is sent with fixed
	 * arguments 1 and 0. Otherwise the login screen opens and no request is made.
	 */
	private void doZanAction() {
		UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
		if (myInfo.getUid() > 0) {
			showControl.zanAction(myInfo.getUid(), tmpShowNode.getShowID(), 1,
					myInfo.getNickname(), myInfo.getDevice(), 0);
		} else {
			needLoginFirst();
		}
	}

	/**
	 * Copies any unsent text from `mLastReview` into `tmpReview` so the user sees it again. It
	 * then sets the flag that lets the result broadcast reach this fragment.
	 */
	private void openReviewViews() {
		if (TwoApplication.getInstance().isLoggedIn()) {
			if (!StringUtil.isNull(mLastReview)) {
				tmpReview.setReview(mLastReview);
			}
			Intent intent = new Intent(getActivity(), ReviewPopActivity.class);
			intent.putExtra("intentparam", tmpReview);
			TwoApplication.getInstance().setFlag(PROFILE_SHOW_FLAG);
			getActivity().startActivity(intent);
		} else {
			needLoginFirst();
		}
	}

	/**
	 * The reply target is passed only when `tmpReview` has a positive reply uid. Otherwise 0 and
	 * an empty name are sent.
	 */
	private void startPostReview() {
		mLastReview = tmpReview.getReview();
		UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
		int replyUid = 0;
		String replyNick = "";
		if (tmpReview.getReplyUid() > 0) {
			replyUid = tmpReview.getReplyUid();
			replyNick = tmpReview.getReplyName();
		}
		showControl.postShowReview(myInfo.getUid(), myInfo.getNickname(),
				tmpReview.getShowid(), mLastReview, replyUid, replyNick,
				myInfo.getDevice());
	}

	private void jsOpenSharePanel(String[] shares) {
		// The share panel needs exactly four strings. Null or any other count shows a
		// parameter-error toast instead.
		if (shares != null && shares.length == 4) {
			ShareContentBase mShare = new ShareContentBase(getActivity());
			mShare.openShowSharePanel(shares);
		} else {
			ToastUtil.ShowToast(getActivity(), R.string.hint_err_param);
		}
	}

	/**
	 * The delete request goes out only when the user taps OK. Cancel leaves `deletedShowID` set
	 * until the page asks for the next deletion.
	 */
	private void doDeleteMyShowAction() {
		if (deletedShowID > 0) {
			new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.del_title))
					.setMessage(getString(R.string.del_confirm))
					.setPositiveButton(getString(R.string.ui_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									UserInfoBean myInfo = TwoApplication
											.getInstance().getUserInfo();
									feedControl.deleteSelfShow(
											myInfo.getUid(), deletedShowID, 0,
											myInfo.getDevice());
								}
							})
					.setNegativeButton(getString(R.string.ui_cancel), null)
					.show();
		}
	}

	private void openShowMorePanel(ShowBean mObj) {
		Intent intent = new Intent();
		intent.setClass(proShowActivity, MoreActionActivity.class);
		intent.putExtra("intentparam", mObj);
		startActivity(intent);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Once destroyed, every message is dropped, whether a page request or a request reply.
		if (!isExited) {
			switch (msg.what) {
			case MsgCode.POST_NEW_SHOW_REVIEW_OK: // review posted
				UserInfoBean myReviewInfo = TwoApplication.getInstance()
						.getUserInfo();
				String revAvatarUrl = AppUtil.getUserAvatarUrl(myReviewInfo
						.getUid());
				// Builds a JavaScript call carrying the new review, author, avatar and reply name
				// so the page can add it without reloading. `loadUrl` runs it in the page.
				String mCallReviewJs = AndroidJsCommand.callBackJsReviewSuccess(
						tmpReview.getShowid(), myReviewInfo.getUid(),
						myReviewInfo.getNickname(), revAvatarUrl,
						tmpReview.getReplyName(), tmpReview.getReview());
				LogUtil.ShowLog("POST_NEW_SHOW_REVIEW_OK=" + mCallReviewJs);
				proShowWebView.loadUrl(mCallReviewJs);
				// Clearing both ends the review cycle, so the next dialog opens with the page's
				// own `ReviewBean` and no leftover text.
				tmpReview = null;
				mLastReview = "";
				break;
			case MsgCode.POST_NEW_SHOW_REVIEW_FAIL: // review post failed
				// Failure shows the server's message as is. The error branch below maps it through
				// `ErrorMsg` first.
				ToastUtil.ShowToast(getActivity(), (String) msg.obj);
				break;
			case MsgCode.POST_NEW_SHOW_REVIEW_ERROR: // review post error
				ToastUtil.ShowToast(getActivity(), ErrorMsg
						.getErrorMessage((String) msg.obj));
				break;
			case MsgCode.ZAN_STATUS_OK: // zan status updated
				if (tmpShowNode == null) { // a second tap's reply: the first reply already cleared it
					break;
				}
				// The new zan status from the reply goes to the page with the user's uid and
				// avatar so that show's entry can update.
				int mNewStatus = (Integer) msg.obj;
				LogUtil.ShowLog("ZAN_STATUS_OK=" + mNewStatus);
				UserInfoBean myInfo = TwoApplication.getInstance()
						.getUserInfo();
				String avatarUrl = AppUtil
						.getUserAvatarUrl(myInfo.getUid());
				String zanCallBackUrl = AndroidJsCommand.callBackZanUpdate(
						tmpShowNode.getShowID(), mNewStatus, myInfo.getUid(),
						avatarUrl);
				LogUtil.ShowLog("ZAN_STATUS_OK zanCallBackUrl=" + zanCallBackUrl);
				proShowWebView.loadUrl(zanCallBackUrl);
				tmpShowNode = null;
				break;
			case MsgCode.ZAN_STATUS_FAIL: // zan failed
				LogUtil.ShowLog("ZAN_STATUS_FAIL");
				// Failure and error also clear the target, so only a new page request sets another
				// one.
				tmpShowNode = null;
				break;
			case MsgCode.ZAN_STATUS_ERROR: // zan error
				tmpShowNode = null;
				LogUtil.ShowLog("ZAN_STATUS_ERROR");
				break;
			case MsgCode.DELETE_MY_SHOW_OK: // show deleted
				ToastUtil.ShowToast(getActivity(), R.string.hint_success);
				LogUtil.ShowLog("DELETE_MY_SHOW_OK");
				String callDeleteBack = AndroidJsCommand
						.callBackDeleteDone(deletedShowID);
				// Tells the page which show to remove. The id is then reset to zero.
				proShowWebView.loadUrl(callDeleteBack);
				deletedShowID = 0;
				break;
			case MsgCode.DELETE_MY_SHOW_FAIL: // delete failed
				ToastUtil.ShowToast(getActivity(), (String) msg.obj);
				break;
			case MsgCode.DELETE_MY_SHOW_ERROR: // delete error
				ToastUtil.ShowToast(getActivity(), ErrorMsg
						.getErrorMessage((String) msg.obj));
				break;
			case AndroidJsCommand.JS_MSG_OPEN_REVIEW: // page asks to write a review
				tmpReview = (ReviewBean) msg.obj;
				openReviewViews();
				break;
			case AndroidJsCommand.JS_MSG_DO_ZAN: // page asks to zan a show
				// The page sends ids as strings. A non-numeric value makes `Integer.valueOf` throw
				// a `NumberFormatException` here.
				int mZanShowID = Integer.valueOf((String) msg.obj);
				tmpShowNode = new ShowBean();
				tmpShowNode.setShowID(mZanShowID);
				doZanAction();
				break;
			case AndroidJsCommand.JS_MSG_DOSHARE: // page asks to share
				String[] shares = (String[]) msg.obj;
				LogUtil.ShowLog("JS_MSG_DOSHARE  ");
				jsOpenSharePanel(shares);
				break;
			case AndroidJsCommand.JS_MSG_DELETE_MINE: // page asks to delete a show
				// Kept until deletion succeeds, because the confirmation dialog and the success
				// callback both read it.
				deletedShowID = Integer.valueOf((String) msg.obj);
				doDeleteMyShowAction();
				break;
			case AndroidJsCommand.JS_MSG_SHOW_MORE: // page asks for the more-actions panel
				ShowBean mShow = (ShowBean) msg.obj;
				openShowMorePanel(mShow);
				break;
			default:
				break;
			}
		}
		return false;
	}

	private class UpdateProfileShowRadio extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			LogUtil.ShowLog("UpdateProfileShowRadio=" + mAction);
			// The reload action rebuilds and loads the list URL. The review action is handled only
			// when this fragment opened the dialog.
			if ("14121221".equals(mAction)) {
				requestProfileShowUrl();
			} else if ("15012602".equals(mAction)) {
				if (TwoApplication.getInstance().getFlag() == PROFILE_SHOW_FLAG) {
					ReviewBean tmpBackReview = (ReviewBean) intent
							.getSerializableExtra("intentparam");
					LogUtil.ShowLog("UpdateProfileShowRadio received="
							+ tmpBackReview);
					// Missing or empty text is ignored. Otherwise the returned text replaces the
					// draft in `tmpReview` and is posted.
					if (tmpBackReview != null
							&& !StringUtil.isNull(tmpBackReview.getReview())) {
						tmpReview.setReview(tmpBackReview.getReview());
						startPostReview();
					}
				}
			}
		}
	}
}
