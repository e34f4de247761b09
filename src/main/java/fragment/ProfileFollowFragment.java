/*
 * Shows a web feed of posts by people the signed-in user follows in a WebView, and acts as the
 * native side of that page's script. Script calls arrive through the "androidjs" bridge as Handler
 * messages. handleMessage turns them into like, follow, share, review and more-options actions.
 * The request controllers reply through the same Handler, after which a script callback URL is
 * loaded into the WebView so the page updates itself. The pending like, follow and review targets
 * are held in fields between a request and its reply. The feed loads on the first visible hint
 * after onActivityCreated has built the views, and a broadcast receiver registered there brings
 * back the text typed in the review popup.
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
import android.webkit.WebSettings;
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

public class ProfileFollowFragment extends Fragment implements Handler.Callback {
    /**
     * Written to the application-wide flag before the review popup opens; the receiver only acts
     * on a review broadcast while the flag still equals this value.
     */
    private static final String FOLLOW_PRO_FLAG = "ProfileFollowFragment";

    private WebView followWebView;
    private ProgressBar followProgressBar;
    private ImageView followRefresh;

    private Activity followFeedActivity;
    private ShowControl showControl;
    private FeedControl feedControl;
    private Handler mHandler;
    private String followedFeedUrl;
    private UpdateFollowedUser followCast;

    /**
     * Set once the feed URL has been loaded for the current view, so later visible hints do not
     * reload the page.
     */
    private boolean isShownBefore = false;
    /**
     * Becomes true only after the views and controllers exist, so a visible hint that arrives
     * earlier loads nothing.
     */
    private boolean isPrepared = false;
    private ShowBean tmpShowNode; // 记录点赞的内容
    /**
     * Review target passed in from the page; the popup result writes its text into this same
     * object, and the success reply reads it back to build the page callback.
     */
    private ReviewBean tmpReview;
    /**
     * Text of the last submitted review, kept until the post succeeds so that reopening the popup
     * after a failed post pre-fills it; reset to "" on success.
     */
    private String mLastReview;
    /**
     * Pending follow target; the follow reply reads its uid for the page callback before clearing
     * it.
     */
    private UserSimpleBean focusUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // 我的主页,关注的人的Webview
        View view = inflater.inflate(R.layout.profile_show_follow_cnt, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        followFeedActivity = getActivity();
        // Both controllers and the script bridge share this Handler, so network replies and page
        // calls all end up in handleMessage.
        mHandler = new Handler(this);
        // 初始化异步请求控制类型对象
        showControl = new ShowControl(followFeedActivity, mHandler);
        feedControl = new FeedControl(followFeedActivity, mHandler);
        // Must be set before the visible-hint replay below, or that replay would load nothing.
        isPrepared = true;
        // Needs mHandler to be created first, because the bridge object is given it.
        initProfileFeedViews();
        // One receiver is registered for each view creation and released in onDestroyView.
        watchFollowedShowUpdate();
        isShownBefore = false; // 视图重建后新的网页也要加载
        if (getUserVisibleHint()) { // 创建前已被设为可见，在此补做首次加载
            setUserVisibleHint(true);
        }
        super.onActivityCreated(savedInstanceState);
    }

    // 初始化页面内容
    @SuppressLint("SetJavaScriptEnabled")
    private void initProfileFeedViews() {
        if (followFeedActivity == null) {
            followFeedActivity = getActivity();
            LogUtil.ShowLog("initProfileFedViews null");
        }
        // Views are looked up through the activity rather than the inflated fragment view, so
        // these IDs must be unique in the activity's whole layout.
        followWebView = (WebView) followFeedActivity.findViewById(R.id.profile_followed_webv);
        followWebView.getSettings().setJavaScriptEnabled(true);
        followWebView.getSettings().setSupportZoom(true);
        followWebView.requestFocus();
        // 添加js交互接口类，并起别名 androidjs
        followWebView.addJavascriptInterface(new AndroidJsCommand(mHandler), "androidjs");
        // On older systems images are held back while the page loads and are switched on in
        // onPageFinished, so text appears first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            followWebView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            followWebView.getSettings().setLoadsImagesAutomatically(false);
        }
        // 设置自己的userAgent
        URLRouter.setTwoHouAgent(followWebView);
        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // followProgressBar is only assigned further down this method; this works because
                // page callbacks fire only after loadUrl, which runs later.
                super.onPageStarted(view, url, favicon);
                followProgressBar.setProgress(0);
                followProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                followProgressBar.setVisibility(View.GONE);
                WebSettings mSettings = followWebView.getSettings();
                if (mSettings.getLoadsImagesAutomatically() == false) {
                    mSettings.setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A load error shows the refresh image; tapping it reloads the page and hides the
                // image again.
                followRefresh.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.ShowLog("我的主页，关注人的动态URL=" + url);
                URLRouter.getUrlTarget(url, followFeedActivity);
                return true;
            }
        };
        followWebView.setWebViewClient(client);
        followWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                followProgressBar.setProgress(progress);
                // Only a progress of exactly 100 hides the bar; any other value shows it.
                if (progress == 100) {
                    followProgressBar.setVisibility(View.GONE);
                } else {
                    followProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        followProgressBar = (ProgressBar) followFeedActivity.findViewById(R.id.profile_followed_progbar);
        followRefresh = (ImageView) followFeedActivity.findViewById(R.id.profile_followed_refresh);
        followRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followWebView.reload();
                followRefresh.setVisibility(View.GONE);
            }
        });
    }

    // 页面初始化参数
    private void initFollowedFeedParam() {
        // Rebuilt on each request, so the uid read at that moment is used, for example after a new
        // login.
        followedFeedUrl = "http://m.showhub.example/share/showlist.php?type=followed&uid="
                + TwoApplication.getInstance().getUid() + URLRouter.addHostUid();
        LogUtil.ShowLog("initFollowedFedParam=" + followedFeedUrl);
    }

    /**
     * Fragment显示在屏幕上为TRUE
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only when the fragment is visible, has not loaded for this view yet, and has its
        // views ready; the flag is set before loading so a repeated hint does nothing.
        if (isVisibleToUser && !isShownBefore && isPrepared) {
            isShownBefore = true;
            if (!isPrepared) {
                initProfileFeedViews();
            }
            requestFollowedFeedUrl();
        }
    }

    private void requestFollowedFeedUrl() {
        initFollowedFeedParam();
        followWebView.loadUrl(followedFeedUrl);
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
        followFeedActivity.unregisterReceiver(followCast); // 取消监听关注人信息更新的广播
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Stops any page still loading and cancels the outstanding requests of both controllers.
        followWebView.stopLoading();
        feedControl.cancelRequest();
        showControl.cancelRequest();
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false for every message, so the Handler's own handleMessage also runs.
        switch (msg.what) {
            case AndroidJsCommand.JS_MSG_DO_ZAN: // js调用向native请求点赞
                // For a like, the page sends the show ID as a string, which is parsed here; for
                // example "57" becomes 57.
                int mZanShowID = Integer.valueOf((String) msg.obj);
                // A bean that holds only the ID is enough, because the like request and its
                // callback read nothing else from it.
                tmpShowNode = new ShowBean();
                tmpShowNode.setShowID(mZanShowID);
                LogUtil.ShowLog("JS_MSG_DO_ZAN mZanShowID=" + mZanShowID);
                doZanAction();
                break;
            case AndroidJsCommand.JS_MSG_DOSHARE: // js调用向native请求分享
                // The page sends the share fields as a string array; jsOpenSharePanel accepts it
                // only with exactly four entries.
                String[] shares = (String[]) msg.obj;
                LogUtil.ShowLog("JS_MSG_DOSHARE  ");
                jsOpenSharePanel(shares);
                break;
            case MsgCode.ZAN_STATUS_OK: // 点赞ok
                if (tmpShowNode == null) { // 连点两次时，前一次的返回已把它清空
                    break;
                }
                // msg.obj holds the new like status. The callback is built from the show ID, this
                // status, the user's own uid and avatar URL, and is then loaded into the WebView.
                int mNewStatus = (Integer) msg.obj;
                LogUtil.ShowLog("ZAN_STATUS_OK=" + mNewStatus);
                UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
                String avatarUrl = AppUtil.getUserAvatarUrl(myInfo.getUid());
                String zanCallBackUrl = AndroidJsCommand.callBackZanUpdate(tmpShowNode.getShowID(), mNewStatus,
                        myInfo.getUid(), avatarUrl);
                LogUtil.ShowLog("ZAN_STATUS_OK zanCallBackUrl=" + zanCallBackUrl);
                followWebView.loadUrl(zanCallBackUrl);
                // Cleared so that the null check above drops a second reply for the same tap.
                tmpShowNode = null;
                break;
            case MsgCode.ZAN_STATUS_ERROR: // 点赞exception
                tmpShowNode = null;
                LogUtil.ShowLog("ZAN_STATUS_ERROR");
                break;
            case MsgCode.ZAN_STATUS_FAIL: // 点赞msg fail
                LogUtil.ShowLog("ZAN_STATUS_FAIL");
                tmpShowNode = null;
                break;
            case AndroidJsCommand.JS_MSG_FOLLOW: // js关注用户消息
                // Stored before doJsFollowAction runs, because that method reads the target uid
                // from this field.
                focusUser = (UserSimpleBean) msg.obj;
                LogUtil.ShowLog("JS_MSG_FOLLOW=" + focusUser);
                doJsFollowAction();
                break;
            case MsgCode.POST_NEW_SHOW_REVIEW_FAIL: // 提交一条评论msg fail
                // A FAIL message carries text that is shown as it is, while ERROR messages pass
                // through ErrorMsg.getErrorMessage first.
                ToastUtil.ShowToast(getActivity(), (String) msg.obj);
                break;
            case MsgCode.POST_NEW_SHOW_REVIEW_ERROR: // 提交一条评论exception
                ToastUtil.ShowToast(getActivity(), ErrorMsg.getErrorMessage((String) msg.obj));
                break;
            case AndroidJsCommand.JS_MSG_OPEN_REVIEW:
                // Stored before the popup opens; the receiver later fills in the typed text on
                // this same object.
                tmpReview = (ReviewBean) msg.obj;
                openReviewViews();
                break;
            case MsgCode.POST_NEW_SHOW_REVIEW_OK:
                UserInfoBean myReviewInfo = TwoApplication.getInstance().getUserInfo();
                String revAvatarUrl = AppUtil.getUserAvatarUrl(myReviewInfo.getUid());
                // The success callback combines the review's show id, reply name and text with the
                // user's own uid, nickname and avatar, so the page can add the new review without
                // reloading.
                String mCallReviewJs = AndroidJsCommand.callBackJsReviewSuccess(tmpReview.getShowid(),
                        myReviewInfo.getUid(), myReviewInfo.getNickname(), revAvatarUrl, tmpReview.getReplyName(),
                        tmpReview.getReview());
                LogUtil.ShowLog("POST_NEW_SHOW_REVIEW_OK=" + mCallReviewJs);
                followWebView.loadUrl(mCallReviewJs);
                tmpReview = null;
                mLastReview = "";
                break;
            case MsgCode.FOLLOW_ACTION_OK:
                if (focusUser == null) { // 连点两次时，前一次的返回已把它清空
                    break;
                }
                // A status of 1 means the follow succeeded: a toast is shown and the page gets 1.
                // Any other value sends 0.
                if ((Integer) msg.obj == 1) {
                    ToastUtil.ShowToast(getActivity(), R.string.ui_follow_ok);
                    followCallBackJSCommand(1); // 执行回调js
                } else {
                    followCallBackJSCommand(0);
                }
                // Cleared only after the callback, because followCallBackJSCommand reads
                // focusUser's uid.
                focusUser = null;
                break;
            case MsgCode.FOLLOW_ACTION_FAIL:
                ToastUtil.ShowToast(getActivity(), (String) msg.obj);
                break;
            case MsgCode.FOLLOW_ACTION_ERROR:
                ToastUtil.ShowToast(getActivity(), ErrorMsg.getErrorMessage((String) msg.obj));
                break;
            case AndroidJsCommand.JS_MSG_SHOW_MORE: // js调用打开更多操作面板
                ShowBean mObj = (ShowBean) msg.obj;
                openShowMorePanel(mObj);
                break;
        }
        return false;
    }

    /**
     * 监听评论提交及关注人信息更新的广播
     */
    private void watchFollowedShowUpdate() {
        // Listens for two actions, but only the first one is acted on in onReceive.
        followCast = new UpdateFollowedUser();
        IntentFilter filter = new IntentFilter();
        filter.addAction("15012602");
        filter.addAction("14121221");
        followFeedActivity.registerReceiver(followCast, filter);
    }

    // 关注人广播监听
    private class UpdateFollowedUser extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.ShowLog("UpdateFollowedUseUpdateFollowedUs...");
            String mAction = intent.getAction();
            if ("15012602".equals(mAction)) {
                // Ignores review results unless this fragment was the one that opened the popup,
                // as recorded in the shared flag.
                if (FOLLOW_PRO_FLAG.equals(TwoApplication.getInstance().getFlag())) {
                    // 评论框返回了新的评论内容
                    ReviewBean tmpBackReview = (ReviewBean) intent.getSerializableExtra("intentparam");
                    LogUtil.ShowLog("UpdateFollowedUsr received=" + tmpBackReview);
                    // A null result or empty text does nothing; otherwise the text is copied into
                    // the pending review and posted right away.
                    if (tmpBackReview != null && !StringUtil.isNull(tmpBackReview.getReview())) {
                        tmpReview.setReview(tmpBackReview.getReview());
                        startPostReview();
                    }
                }
            } else if ("14121221".equals(mAction)) {
                // 暂不处理
            }
        }
    }

    // 执行点赞动作
    private void doZanAction() {
        UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
        // A uid above 0 counts as logged in here; otherwise the login screen opens and tmpShowNode
        // stays set with no request sent.
        if (myInfo.getUid() > 0) {
            showControl.zanAction(myInfo.getUid(), tmpShowNode.getShowID(), 1, myInfo.getNickname(),
                    myInfo.getDevice(), 0);
        } else {
            needLoginFirst();
        }
    }

    // 未登录，需要先登录
    private void needLoginFirst() {
        Intent intent = new Intent();
        intent.setClass(followFeedActivity, LoginActivity.class);
        followFeedActivity.startActivity(intent);
    }

    // 打开评论layout
    private void openReviewViews() {
        if (TwoApplication.getInstance().isLoggedIn()) {
            // Pre-fills the popup with text from a post that has not succeeded yet.
            if (!StringUtil.isNull(mLastReview)) {
                tmpReview.setReview(mLastReview);
            }
            Intent intent = new Intent(getActivity(), ReviewPopActivity.class);
            intent.putExtra("intentparam", tmpReview);
            // The flag must be set before the popup starts, or the receiver would ignore its
            // result.
            TwoApplication.getInstance().setFlag(FOLLOW_PRO_FLAG);
            getActivity().startActivity(intent); // 弹出评论框
        } else {
            needLoginFirst();
        }
    }

    // 评论信息提交
    private void startPostReview() {
        // Saved before posting so that, if the post fails, the next popup opens with the same
        // text.
        mLastReview = tmpReview.getReview();
        UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
        int replyUid = tmpReview.getReplyUid();
        String replyNick = tmpReview.getReplyName();
        showControl.postShowReview(myInfo.getUid(), myInfo.getNickname(), tmpReview.getShowid(), mLastReview, replyUid,
                replyNick, myInfo.getDevice());
    }

    // 打开分享页面
    private void jsOpenSharePanel(String[] shares) {
        // Only an array of exactly four entries opens the share panel; null or any other length
        // shows a parameter-error toast.
        if (shares != null && shares.length == 4) {
            ShareContentBase mShare = new ShareContentBase(getActivity());
            mShare.openShowSharePanel(shares);
        } else {
            ToastUtil.ShowToast(getActivity(), R.string.hint_err_param);
        }
    }

    // 执行处理js的关注事件
    private void doJsFollowAction() {
        if (!TwoApplication.getInstance().isLoggedIn()) {
            needLoginFirst();
        } else {
            UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
            // Following yourself is rejected with a toast and sends no request; focusUser stays
            // set.
            if (myInfo.getUid() == focusUser.getUid()) {
                ToastUtil.ShowToast(getActivity(), R.string.hint_self);
            } else {
                feedControl.doFollow(myInfo.getUid(), focusUser.getUid(), myInfo.getNickname(), myInfo.getDevice());
            }
        }
    }

    // 执行回调关注时的js
    private void followCallBackJSCommand(int status) {
        LogUtil.ShowLog("followCallBackJSCommnd=" + status);
        // The page callback is built from the target uid and the status 1 or 0.
        followWebView.loadUrl(AndroidJsCommand.callBackFollowDone(focusUser.getUid(), status));
    }

    // 打开列表的更多选项MoreActionActivity
    private void openShowMorePanel(ShowBean mObj) {
        // The tapped show is passed whole to the more-options screen under "intentparam".
        Intent intent = new Intent();
        intent.setClass(followFeedActivity, MoreActionActivity.class);
        intent.putExtra("intentparam", mObj);
        startActivity(intent);
    }
}
