/*
 * Shows one topic's page in a WebView and lets a signed-in user like the topic or join it by
 * posting a photo. The launching intent supplies the page URL, whose "tid" value seeds a TopicBean
 * that sharing, liking and joining all read; the page's title later fills in the bean's title. The
 * page's script calls reach handleMessage through the "androidjs" bridge, which shares one Handler
 * with TopicControl, so page requests and network replies arrive on the same queue. Joining runs
 * camera or album, then crop, then save, then PostNewShowActivity, with the photo path kept in
 * mTempFile across recreation. A broadcast reloads the page.
 */
package android.twohou.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.twohou.com.base.AndroidJsCommand;
import android.twohou.com.base.AppConst;
import android.twohou.com.base.TwoApplication;
import android.twohou.com.base.URLRouter;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.TagBean;
import bean.TopicBean;
import bean.UserInfoBean;

import com.umeng.analytics.MobclickAgent;

import httpcontrol.ErrorMsg;
import httpcontrol.MsgCode;
import httpcontrol.TopicControl;

import services.ShareContentBase;

import utils.BmpUtil;
import utils.CalendarUtil;
import utils.DialogUtil;
import utils.IntentUtil;
import utils.LogUtil;
import utils.SystemUtil;
import utils.ToastUtil;

public class TopicDetailActivity extends Activity implements
		View.OnClickListener, Handler.Callback {

	
	/**
	 * Registered in onCreate and unregistered in onDestroy; when its action arrives it reloads the
	 * topic page.
	 */
	private UpdateNewTopicShowRadio newTopicShowCast;

	private WebView topicWebView;
	private ProgressBar topicProgress;
	private ImageView topicRefresh;
	private TextView txtTitle;
	private RelativeLayout postLayout;

	private DialogUtil mDialogUtil;
	private Handler mHandler;
	private TopicControl topicControl;

	/**
	 * Built from the URL in initTopicHomeParam; joining needs a non-zero topic ID and sharing
	 * needs one above zero.
	 */
	private TopicBean topicBean;
	private String topicDetailUrl;
	/**
	 * Source-screen code from the "intentvalue" extra, 0 when absent; in this class it is only
	 * logged.
	 */
	private int mFrom;

	public static final int FROM_TOPIC_LIST = 7;

	/**
	 * Request codes for the camera and the album/crop screens, matched in onActivityResult; the
	 * album path uses the crop code directly, so its result goes straight to decoding and posting.
	 */
	private static final int TAKE_CAMERA_PHOTO = 103;
	private static final int PHOTO_REQUEST_CUT = 104;
	/**
	 * Path of the JPEG that the camera or crop screen writes; onSaveInstanceState stores it under
	 * "cameraPath" so it survives if this activity is recreated while another app is in front.
	 */
	private String mTempFile;
	private Uri uriTempFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_detail_cnt);
		// The order matters: the parameter step creates mHandler and topicBean, which the JS
		// bridge and title callback use, and the WebView must be set up before requestNewShowUrl
		// loads into it.
		initTopicHomeParam(savedInstanceState);
		initTopicHomeViews();
		watchShowTopicUpdate();
		requestNewShowUrl();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Keeps the pending photo path so that onActivityResult can still find the file after the
		// activity is restored.
		savedInstanceState.putString("cameraPath", mTempFile);
		super.onSaveInstanceState(savedInstanceState);
	}

	private void initTopicHomeParam(Bundle savedInstanceState) {
		mFrom = 0;
		if (getIntent() != null) {
			mFrom = getIntent().getIntExtra("intentvalue", 0);
			topicDetailUrl = getIntent().getStringExtra(
					"intentparam");
		}
		LogUtil.ShowLog("topicDetailUrl=" + topicDetailUrl);
		LogUtil.ShowLog("mFrom=" + mFrom);
		mHandler = new Handler(this);
		topicControl = new TopicControl(this, mHandler);

		if (savedInstanceState != null) {
			mTempFile = savedInstanceState.getString("cameraPath");
		}
		// Rebuilds the URI from the restored path so a result that arrives after recreation points
		// at the same file.
		uriTempFile = Uri.parse("file://" + mTempFile);

		topicBean = new TopicBean();
		// The "tid" value of the page URL becomes the topic ID that share, like and join send.
		int topicID = URLRouter.getID(topicDetailUrl, "tid");
		topicBean.setTopicID(topicID);
		topicBean.setCover("http://img.example/msc/common/120.png");
		LogUtil.ShowLog("TopicDetailActivity=" + topicBean.toString());
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initTopicHomeViews() {
		findViewById(R.id.topichome_back_btn).setOnClickListener(this);
		findViewById(R.id.topichome_share_btn).setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.topichome_top_title_txt);
		postLayout = (RelativeLayout) findViewById(R.id.topicmain_camera_lay);
		postLayout.setOnClickListener(this);
		postLayout.setVisibility(View.GONE);
		findViewById(R.id.topicmain_album_txt).setOnClickListener(this);
		findViewById(R.id.topicmain_camera_txt).setOnClickListener(this);

		topicWebView = (WebView) findViewById(R.id.topic_detail_webv);
		topicProgress = (ProgressBar) findViewById(R.id.topic_detail_progbar);
		topicRefresh = (ImageView) findViewById(R.id.topic_detail_refresh);

		// 支持JavaScript
		topicWebView.getSettings().setJavaScriptEnabled(true);
		topicWebView.getSettings().setSupportZoom(true);
		topicWebView.requestFocus();

		// From API 19 images load at once; on older versions image loading starts off and
		// onPageFinished turns it on, so the text shows before the images.
		if (Build.VERSION.SDK_INT >= 19) {
			topicWebView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			topicWebView.getSettings().setLoadsImagesAutomatically(false);
		}

		// 支持JS接口
		topicWebView.addJavascriptInterface(new AndroidJsCommand(mHandler),
				"androidjs");
		URLRouter.setTwoHouAgent(topicWebView);
		WebViewClient client = new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				topicProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				topicProgress.setVisibility(View.GONE);
				// Turns on the image loading that was deferred for older API levels, once the
				// first page has finished.
				if (!topicWebView.getSettings().getLoadsImagesAutomatically()) {
					topicWebView.getSettings()
							.setLoadsImagesAutomatically(true);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				topicRefresh.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.ShowLog("话题详情页URL=" + url);
				// Every link is consumed by returning true, so the WebView never navigates by
				// itself; URLs that URLRouter accepts are handed to it to open, and the rest are
				// dropped.
				if (!URLRouter.isErrorUrl(url)) {
					URLRouter.getUrlTarget(url, TopicDetailActivity.this);
				}
				return true;
			}
		};
		topicWebView.setWebViewClient(client);

		topicWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				topicProgress.setProgress(progress);
				if (progress == 100) {
					topicProgress.setVisibility(View.GONE);
				} else {
					topicProgress.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				txtTitle.setText(title);
				// The page title becomes the topic title used in the share content.
				topicBean.setTitle(title);
			}
		});
	}

	private void watchShowTopicUpdate() {
		newTopicShowCast = new UpdateNewTopicShowRadio();
		IntentFilter filter = new IntentFilter();
		// The receiver checks this same action string again before reloading.
		filter.addAction("15012605");
		registerReceiver(newTopicShowCast, filter);
	}

	private void requestNewShowUrl() {
		// Resets the bar so a reload, such as one triggered by the broadcast, starts again from
		// zero.
		topicProgress.setProgress(0);
		topicWebView.loadUrl(topicDetailUrl);
	}

	private void openLoginScreen() {
		Intent mLog = new Intent(this, LoginActivity.class);
		startActivity(mLog);
	}

	/**
	 * 统计访客
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 关闭访客
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		// Undoes the registration made in onCreate and clears the application-wide topic tag that
		// joinTheTopic set.
		unregisterReceiver(newTopicShowCast);
		topicWebView.stopLoading();
		TwoApplication.getInstance().setTopicTag(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back with the post panel open only closes the panel; otherwise exitTopicScreen
			// finishes and the default handling also runs.
			if(postLayout.getVisibility()==View.VISIBLE){
				hidePostLayout();
				return true;
			}else{
				exitTopicScreen();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 用户操作
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topichome_back_btn:
			exitTopicScreen();
			break;
		case R.id.topichome_share_btn:
			openShareTopicPanel();
			break;
		case R.id.topicmain_camera_lay:
			hidePostLayout();
			break;
		case R.id.topicmain_album_txt:
			// The album choice goes straight to the crop code; the camera choice takes a photo
			// first and then crops it in onActivityResult.
			startTakePostPhoto(PHOTO_REQUEST_CUT,false);
			break;
		case R.id.topicmain_camera_txt:
			startTakePostPhoto(TAKE_CAMERA_PHOTO,true);
			break;
		}
	}

	private void startTakePostPhoto(int mRequCode,boolean isCamera) {
		if (TwoApplication.getInstance().isLoggedIn()) {
			// Each attempt gets a new timestamped file, so successive posts do not reuse one
			// image.
			mTempFile = SystemUtil.getPhotoPath() + CalendarUtil.getTimestamp() + ".jpg";
			uriTempFile = Uri.parse("file://" + mTempFile);
			if(isCamera){
				IntentUtil.takeFromCamera(this,uriTempFile,mRequCode);
			}else{
				IntentUtil.selectAlbumAndCropPhoto(this,uriTempFile,mRequCode);
			}
			hidePostLayout();
		} else {
			// A user who is not logged in is sent to the login screen and no photo flow starts.
			openLoginScreen();
		}
	}
	
	private void joinTheTopic(){
		// Requires a topic ID; the photo path travels as the tag of a TagBean extra, and the topic
		// tag is stored on the application until onDestroy clears it.
		if(topicBean!=null&&topicBean.getTopicID()!=0){
			Intent mNew = new Intent();
			mNew.setClass(this, PostNewShowActivity.class);
			TagBean tagCoverBean = new TagBean();
			tagCoverBean.setTag(mTempFile);
			mNew.putExtra("intentparam",tagCoverBean);
			TagBean topicTag = new TagBean(AppConst.TAG_TOPIC);
			topicTag.setTagID(topicBean.getTopicID());
			TwoApplication.getInstance().setTopicTag(topicTag);
			startActivity(mNew); 
		}
	}

	private void exitTopicScreen() {
		topicWebView.stopLoading();
		topicControl.cancelRequest();
		finish();
	}

	private void openShareTopicPanel() {
		if (topicBean != null && topicBean.getTopicID() > 0) {
			ShareContentBase mShare = new ShareContentBase(this);
			String[] mList = mShare.parseTopicBean(topicBean);
			mShare.openShowSharePanel(mList);
		}
	}

	private void doZanThisTopic() {
		UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
		// A uid above zero is taken as logged in; otherwise the login screen opens instead of
		// sending the like.
		if (myInfo.getUid() > 0) {
			topicControl.doZanTheTopic(myInfo.getUid(), topicBean.getTopicID(),
					myInfo.getNickname(), myInfo.getDevice());
		} else {
			openLoginScreen();
		}
	}

	private void doCallbackZaned() {
		// Loads the command string built from the topic ID back into the page; this is how the
		// native side answers a like that the page requested.
		String mCall = AndroidJsCommand.callback_zantopic_Done(topicBean
				.getTopicID());
		topicWebView.loadUrl(mCall);
	}
	

	private void showPostTypePanel(){
		postLayout.setVisibility(View.VISIBLE);
		Animation fedeIn = AnimationUtils.loadAnimation(this,
				R.anim.in_fade_only);
		postLayout.startAnimation(fedeIn);
	}

	private void hidePostLayout() {
		postLayout.setVisibility(View.GONE);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case TAKE_CAMERA_PHOTO:
			// A camera result feeds the crop screen with the same URI and PHOTO_REQUEST_CUT, so
			// the cropped image ends up at mTempFile as well.
			if (resultCode != RESULT_OK) break;
			IntentUtil.startPhotoZoom(this,uriTempFile,PHOTO_REQUEST_CUT);
			break;
		case PHOTO_REQUEST_CUT:
			// A cancelled camera, album or crop screen leaves nothing to post.
			if (resultCode != RESULT_OK) break;
			// Decodes the picture and writes it back to the same path, then opens the posting
			// screen with that path.
			if (uriTempFile != null) {
				Bitmap bitmap = BmpUtil.decodeUriAsBitmap(this,uriTempFile);
				BmpUtil.saveBitmapToSD(bitmap, "file://" + mTempFile);
				joinTheTopic();
			} else {
				ToastUtil.ShowToast(getApplicationContext(),R.string.hint_err_device);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 系统通知处理
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Any message first dismisses a pending dialog, if one is set.
		if (mDialogUtil != null) {
			mDialogUtil.hideDialog();
			mDialogUtil = null;
		}

		switch (msg.what) {
		case AndroidJsCommand.JS_MSG_TOPIC_JOIN:
			showPostTypePanel();
			break;

		case AndroidJsCommand.JS_MSG_ZAN_TOPIC:
			doZanThisTopic();
			break;

		case MsgCode.ZAN_TOPIC_OK:
			doCallbackZaned();
			break;

		case MsgCode.ZAN_TOPIC_FAIL:
			ToastUtil.ShowToast(this, (String) msg.obj);
			break;

		case MsgCode.ZAN_TOPIC_ERROR:
			ToastUtil.ShowToast(this, ErrorMsg.getErrorMessage((String) msg.obj));
			break;

		case MsgCode.SYSTEM_MAINTAINING:
			ToastUtil.ShowToast(this, ErrorMsg.getErrorMessage((String) msg.obj));
			break;
		}

		// Returning false lets the Handler's own handleMessage run as well, which does nothing for
		// a plain Handler.
		return false;
	}

	private class UpdateNewTopicShowRadio extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			LogUtil.ShowLog("检测有没有发布新晒晒=" + mAction);
			// Reloads only for the action registered in watchShowTopicUpdate.
			if ("15012605".equals(mAction)) {
				requestNewShowUrl();
			}
		}
	}

}
