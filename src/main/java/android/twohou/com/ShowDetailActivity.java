/*
 * Shows one show's detail page in a WebView and ties that page to native controls for replying,
 * liking, following, reporting, sharing, buying and opening a map. The page talks back through the
 * "androidjs" bridge, which posts messages to mHandler; handleMessage also receives the network
 * results from ShowControl, FeedControl and SystemController. Most results are sent back into the
 * page as javascript: URLs built by AndroidJsCommand. The show bean that most actions need
 * (webShowNode) exists only after the page has sent it. The parameters must be set up before the
 * views, because the bridge is built with mHandler, and isExited makes late replies be ignored
 * once the screen is leaving.
 */
package android.twohou.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.twohou.com.base.AndroidJsCommand;
import android.twohou.com.base.TwoApplication;
import android.twohou.com.base.URLRouter;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.ReviewBean;
import bean.ShowBean;
import bean.UserInfoBean;

import com.umeng.analytics.MobclickAgent;

import httpcontrol.ErrorMsg;
import httpcontrol.FeedControl;
import httpcontrol.MsgCode;
import httpcontrol.ShowControl;
import httpcontrol.SystemController;

import services.ShareContentBase;

import utils.AppUtil;
import utils.IMEUtil;
import utils.LogUtil;
import utils.StringUtil;
import utils.ToastUtil;

/**
 * 晒晒详情的WebView浏览
 * 
 *
 */
public class ShowDetailActivity extends Activity implements View.OnClickListener, Handler.Callback {

	/**
	 * 线程间通讯的句柄
	 */
	private Handler mHandler;
	/**封装晒晒网络请求的操作*/
	private ShowControl showControl;
	/**封装关注的操作类*/
	private FeedControl feedControl;
	/**当前WebView加载的晒晒URL*/
	private String url;
	/**当前WebView加载的晒晒Bean*/
	private ShowBean webShowNode;
	/**晒晒详情页面回复的控制view*/
	private RelativeLayout replyViews;
	/**晒晒详情页面的评论输入框*/
	private EditText edtReview;
	/**回复发送按钮*/
	private TextView txtSend;
	/**底部操作面板的容器View*/
	private LinearLayout actionLayout;
	/**用户关注按钮*/
	private TextView txtFollow;
	/**晒晒的作者*/
	private TextView txtAuthor;
	/**晒晒的标题*/
	private TextView txtTitle;
	/**赞按钮*/
	private TextView txtZaned;
	/**顶部导航栏购买按钮*/
	private TextView txtBuy;
	
	/**晒晒的WebView显示*/
	private WebView showWebView;
	/**浏览器加载时的进度变化*/
	private ProgressBar showProgressBar;
	/**网页加载时的出错刷新按钮*/
	private ImageView showRefresh;
	/**底部操作面板的显示状态*/
	private boolean isPanelShown;
		
	/**
	 * 当前Activity存在的状态,true不存在,false为存在
	 */
	private boolean isExited;
	/**用户的上一次回复内容*/
	private String mLastReview;
	/**当前回复的对象Bean*/
	private ReviewBean mReview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_sole_detail_cnt);
		
		// Reads the show URL and creates the handler and controllers; with no URL it calls
		// finish() instead.
		initShowDetailParam();
		// When the intent had no URL, finish() has already been called, so view setup and loading
		// are skipped and mHandler, the controllers and showWebView all stay null.
		if(isFinishing())
		{
			return;
		}
		
		initShowDetailViews();
		
		requestShowDetailUrl();
	}
	
	private void initShowDetailParam()
	{
		if(getIntent() != null)
		{
			url = getIntent().getStringExtra("intentparam");
		}
		LogUtil.ShowLog("initShowDetailParam1="+url);
		if(!StringUtil.isNull(url))
		{
			// The raw parameter is turned into a full HTTP URL and the host uid query is appended,
			// so the page knows the signed-in user.
			url = URLRouter.getHttpUrl(url) + URLRouter.addHostUid();
			LogUtil.ShowLog("initShowDetailParam2="+url);
			// Starts with an empty draft, so the first reply box shows no text.
			mLastReview = "";
			
			isExited = false;
			isPanelShown = false;
			mHandler = new Handler(this);
			showControl = new ShowControl(getApplicationContext(), mHandler);
			feedControl = new FeedControl(getApplicationContext(), mHandler);
		}else {
			finish();
		}
	}
	
	/**
	 * 初始化View的触发事件
	 */
	@SuppressLint("SetJavaScriptEnabled") private void initShowDetailViews()
	{
		findViewById(R.id.showsole_back_btn).setOnClickListener(this);
		findViewById(R.id.showsole_review_txt).setOnClickListener(this);
		findViewById(R.id.showsole_share_txt).setOnClickListener(this);
		
		txtTitle = (TextView) findViewById(R.id.showsole_title);
		txtZaned = (TextView) findViewById(R.id.showsole_zan_txt);
		txtBuy = (TextView) findViewById(R.id.showsole_buy_txt);
		txtZaned.setOnClickListener(this);
		txtBuy.setOnClickListener(this);
		txtAuthor = (TextView) findViewById(R.id.showsole_author);
		
		//初始化WebView浏览器设置	
		showWebView = (WebView) findViewById(R.id.showsole_webv);
		showWebView.getSettings().setSupportZoom(false);
		showWebView.getSettings().setJavaScriptEnabled(true);
		// The bridge is given the handler created in initShowDetailParam, so this must run after
		// it; page calls arrive as Messages in handleMessage.
		showWebView.addJavascriptInterface(new AndroidJsCommand(mHandler), "androidjs");
		showWebView.requestFocus();
		
		// API 19 and up load images at once; older versions hold images back until onPageFinished
		// turns them on, so the text shows first.
		if(Build.VERSION.SDK_INT >= 19)
		{
			showWebView.getSettings().setLoadsImagesAutomatically(true);
		}else {
			showWebView.getSettings().setLoadsImagesAutomatically(false);
		}
		
		URLRouter.setTwoHouAgent(showWebView);
		
		WebViewClient client = new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) 
			{
				super.onPageStarted(view, url, favicon);
				// showProgressBar is assigned further down, after both clients are set; this is
				// fine because these callbacks only run once loading starts in
				// requestShowDetailUrl.
				showProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) 
			{
				super.onPageFinished(view, url);
				showProgressBar.setVisibility(View.GONE);
				//低版本上图片延迟到页面加载完成后再加载
				if(!showWebView.getSettings().getLoadsImagesAutomatically())
				{
					showWebView.getSettings().setLoadsImagesAutomatically(true);
				}
				
				LogUtil.ShowLog("JS_INIT_COMMAND...");
				// Calls the page's own loaded callback after every finished load, including
				// reloads from the refresh button.
				view.loadUrl("javascript:callback_onWebPageLoadedInAPP()");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The refresh icon is shown on error but never hidden again in this class, even
				// after a good reload.
				showRefresh.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				LogUtil.ShowLog("requestShowDetaiUrl shouldOverride="+url);
				// Always returns true, so the WebView never follows a link by itself: URLs the
				// router marks as error pages are loaded in place, and all others go to
				// URLRouter.getUrlTarget to be handled natively.
				if(URLRouter.isErrorUrl(url))
				{
					view.loadUrl(url);
				}else {
					URLRouter.getUrlTarget(url, ShowDetailActivity.this);
				}
				return true;
			}
		};
		showWebView.setWebViewClient(client);
		WebChromeClient wChromeClient = new WebChromeClient()
		{
			//更新加载进度
			@Override
			public void onProgressChanged(WebView view, int newProgress) 
			{
				showProgressBar.setProgress(newProgress);
				// At 100 the bar is reset to 0 and hidden, so the next load starts from an empty
				// bar.
				if(newProgress == 100)
				{
					showProgressBar.setProgress(0);
					showProgressBar.setVisibility(View.GONE);
				}else {
					showProgressBar.setVisibility(View.VISIBLE);
				}
			}

			//更新TitleBar上面的标题
			@Override
			public void onReceivedTitle(WebView view, String title) 
			{
				super.onReceivedTitle(view, title);
				// The title bar shows whatever title the web page declares.
				txtTitle.setText(title);
			}
			 
		};
		showWebView.setWebChromeClient(wChromeClient);
		
		showProgressBar = (ProgressBar) findViewById(R.id.showsole_progbar);
		
		showRefresh = (ImageView) findViewById(R.id.showsole_refresh);
		showRefresh.setOnClickListener(this);
		
		findViewById(R.id.post_review_mask).setOnClickListener(this);
		//回复输入框的触发事件
		replyViews = (RelativeLayout) findViewById(R.id.show_sole_review_lay);
		edtReview = (EditText)findViewById(R.id.post_review_input_edt);
		txtSend = (TextView) findViewById(R.id.post_review_send_txt);
		txtSend.setOnClickListener(this);
	
		//底部面板的操作按钮
		actionLayout = (LinearLayout) findViewById(R.id.showsole_act_lay);
		txtFollow = (TextView) findViewById(R.id.showsole_panel_follow);
		txtFollow.setOnClickListener(this);
		
		findViewById(R.id.showsole_actions).setOnClickListener(this);
		findViewById(R.id.showsole_panel_inform).setOnClickListener(this);
		findViewById(R.id.showsole_panel_tohome).setOnClickListener(this);
		findViewById(R.id.showsole_panel_map).setOnClickListener(this);
	}
	
	/**
	 * 在WebView中加载晒晒详情URL
	 */
	private void requestShowDetailUrl()
	{
		LogUtil.ShowLog("\u6652\u6652\u8be6\u60c5URL="+url);
		// Also used by the refresh button, which reloads the same built URL.
		showWebView.loadUrl(url);
	}
	
	
	/**
	 * Toggles the bottom panel and keeps isPanelShown equal to its visibility; from hidden, one
	 * call shows it and sets the flag to true.
	 */
	private void switchActionPanel() {
		if (isPanelShown) {
			actionLayout.setVisibility(View.GONE);
		} else {
			actionLayout.setVisibility(View.VISIBLE);
		}
		isPanelShown = !isPanelShown;

	}
	
	private void hideActionPanel()
	{
		// Used after each panel action, so the flag stays false even when the panel was already
		// hidden.
		isPanelShown = false;
		actionLayout.setVisibility(View.GONE);
	}
	

	/**
	 * 隐藏掉输入框和软键盘
	 */
	private void hideReviewViews()
	{
		// Clearing mReview makes the next opening of the box a reply to the show's author, not to
		// a comment; mLastReview is kept, so an unsent draft comes back.
		mReview = null;
		edtReview.clearFocus();
		replyViews.setVisibility(View.GONE);
		IMEUtil.ShowIMEPanel(this, edtReview, false);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onDestroy() {
		// showWebView is null only when onCreate returned early, and then the controllers were
		// never created either, so cleanup is skipped.
		if(showWebView != null)
		{
			exitShowDetailScreen();
		}
		super.onDestroy();
	}
	
	/**
	 * 退出晒晒详情后要释放的资源
	 */
	private void exitShowDetailScreen()
	{
		// Set first, so any reply that still reaches handleMessage after the requests are
		// cancelled is ignored.
		isExited = true;
		showWebView.stopLoading();
		showControl.cancelRequest();
		feedControl.cancelRequest();
	}
	
	/**
	 * 显示输入框的,在这里对输入框进行重新赋值了,输入框多次被复用的
	 */
	private void showReviewViews()
	{
		// A user who is not logged in is sent to login and the box stays closed.
		if(!TwoApplication.getInstance().isLoggedIn())
		{
			needLoginFirst();
		}else{
			replyViews.setVisibility(View.VISIBLE);
			edtReview.requestFocus();
			// Puts back the last unsent text, because this single input box is reused for every
			// reply.
			edtReview.setText(mLastReview);
			if(mReview != null)
			{
				// When a comment on the page opened the box (mReview set), the hint names the
				// person being replied to; otherwise the hint is cleared.
				edtReview.setHint(getString(R.string.post_rev_reply,mReview.getReplyName()));
			}else {
				edtReview.setHint("");
			}
			IMEUtil.ShowIMEPanel(getApplicationContext(), edtReview, true);
		}
	}
	
	/** 
	 * 提交晒晒评论
	 */
	private void startPostReview()
	{
		//首先验证评论内容
		mLastReview = edtReview.getText().toString().trim();
		// Trimmed text is kept in mLastReview even when sending fails, so it is shown again the
		// next time the box opens.
		if(StringUtil.isNull(mLastReview))
		{
			ToastUtil.ShowToast(this, R.string.hint_no_input);
		}else if(webShowNode != null && webShowNode.getShowID() != 0){
			LogUtil.ShowLog("Reply to="+webShowNode.toString());
			UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
			//确定回复的对象
			int replyUid = 0;
			String replyNick = "";
			// The reply target is the chosen comment's author, or else the show's author; with no
			// comment chosen and a show by uid 42, replyUid becomes 42.
			if(mReview != null)
			{
				replyUid = mReview.getReplyUid();
				replyNick = mReview.getReplyName();
			}else {
				replyUid = webShowNode.getUid();
				replyNick = webShowNode.getNickname();
			}
			// A uid of 0 or less counts as not logged in, even though the login flag was checked
			// when the box opened.
			if(myInfo.getUid() > 0)
			{
				showControl.postShowReview(myInfo.getUid(),myInfo.getNickname(),webShowNode.getShowID(),
						mLastReview, replyUid, replyNick, myInfo.getDevice());

			}else
			{
				needLoginFirst();
			}
					
		}else {
			ToastUtil.ShowToast(this, R.string.hint_no_show);
		}
	}
	
	/**
	 * 该操作需要用户先登录
	 */
	private void needLoginFirst()
	{
		ToastUtil.ShowToast(getApplicationContext(), R.string.hint_login_need);
		//需要登录
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 打开地图页面
	 * @param mNode
	 */
	private void openMapScreen(ShowBean mNode)
	{
		// Shows without an ID are ignored; the whole bean is passed on as the intent parameter.
		if(mNode != null && mNode.getShowID() != 0)
		{
			Intent intent = new Intent();
			intent.setClass(this, MapAdapterViewActivity.class);
			intent.putExtra("intentparam", mNode);
			startActivity(intent);
		}
	}
	
	/**
	 * 切换晒晒的赞状态
	 */
	private void doZanAction()
	{
		UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
		if(myInfo.getUid() > 0)
		{
			if(webShowNode != null && webShowNode.getShowID() > 0)
			{
				int oldStatus = webShowNode.getIfZaned();
				int newStatus = 0;
				// Only 1 means liked, so 1 becomes 0 and any other value, such as 0, becomes 1.
				if(oldStatus == 1)
				{
					newStatus = 0;
				}else {
					newStatus = 1;
				}
				showControl.zanAction(myInfo.getUid(), webShowNode.getShowID(), newStatus,
						myInfo.getNickname(),myInfo.getDevice(), 0);
				// The local like state is changed right after the request is sent, without waiting
				// for the reply; ZAN_STATUS_OK later reads this value.
				webShowNode.setIfZaned(newStatus);
			}
		}else {
			needLoginFirst();
		}
	}
	
	/**
	 * 由用户进行投诉
	 */
	private void doInformSomeone()
	{
		if(webShowNode == null || webShowNode.getShowID() == 0)
		{
			ToastUtil.ShowToast(this, R.string.hint_no_show);
		}else {
			UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
			if(myInfo.getUid() > 0)
			{
				SystemController sysController = new SystemController(this, mHandler);
				sysController.doInformShow(myInfo.getUid(), webShowNode.getShowID(),
						myInfo.getNickname(), webShowNode.getNickname(), webShowNode.getUid());
			}else {
				needLoginFirst();
			}
		}
	}
	
	/**
	 * 关注晒晒的作者
	 */
	private void doFollowAction()
	{
		if(TwoApplication.getInstance().isLoggedIn())
		{
			if(webShowNode != null && webShowNode.getUid() > 0)
			{
				UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
				// Following yourself is refused on the device with a hint, and no request is sent.
				if(myInfo.getUid() == webShowNode.getUid())
				{
					ToastUtil.ShowToast(getApplicationContext(), R.string.hint_self);
				}else {
					feedControl.doFollow(myInfo.getUid(), webShowNode.getUid(), myInfo.getNickname(),
							myInfo.getDevice());
				}
				
			}else {
				ToastUtil.ShowToast(this, R.string.hint_no_show);
			}
		}else {
			needLoginFirst();
		}
		
	}
	
	/**
	 * 用户关注回调给WEBVIEW
	 * @param status 回调的状态
	 */
	private void followCallBackJSCommand(int status)
	{
		LogUtil.ShowLog("followCallBackJSCommnd="+status);
		showWebView.loadUrl(AndroidJsCommand.callBackFollowDone(webShowNode.getUid(), status));
	}
	
	/**
	 * 触发JS显示地图
	 */
	private void requestCallJsShowMap()
	{
		String mUrl = AndroidJsCommand.requestShowMap();
		LogUtil.ShowLog("requestCallJsShowMp="+mUrl);
		showWebView.loadUrl(mUrl);
	}
	
	/**
	 * 触发淘宝购买的链接
	 */
	private void openBuyScreen()
	{
		if(webShowNode != null)
		{
			// A buy page is only opened when the bean has a buy node; the buy URL and a fixed
			// title go to the in-app browser.
			if(webShowNode.getTaoBaoNode() != null)
			{
				Intent intent = new Intent();
				intent.setClass(this, TwoHouBrowserActivity.class);
				intent.putExtra("intentparam", webShowNode.getBuyUrl());
				intent.putExtra("intentvalue", getString(R.string.show_want_buy));
				startActivity(intent);
			}
		}
	}
	
	private void openNativeSharePanel()
	{
		// Share text is built from the current show bean, so sharing does nothing until the page
		// has sent one with a positive ID.
		if(webShowNode != null && webShowNode.getShowID() > 0)
		{
			ShareContentBase mShare = new ShareContentBase(this);
			String[] mList = mShare.parseShowBean(webShowNode);
			mShare.openShowSharePanel(mList);
		}
	}
	
	/**
	 * 更新底部导航栏的切换
	 * @param mNewStatus 新的状态值
	 */
	private void switchZanTextView(int mNewStatus)
	{
		// 1 shows the liked text with a filled heart; any other value shows the "like" text with
		// an outline heart.
		if(mNewStatus == 1)
		{
			txtZaned.setText(getResources().getString(R.string.pro_zan));
			txtZaned.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_heart_filled, 0,0,0);
		}else {
			txtZaned.setText(getResources().getString(R.string.show_tozan));
			txtZaned.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_heart_outline, 0,0,0);
		}
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.post_review_mask:
			hideReviewViews();
			break;
		case R.id.post_review_send_txt:
			startPostReview();
			break;
		case R.id.showsole_back_btn:
			// Requests are cancelled and isExited is set before finishing, so no reply updates
			// this screen while it closes.
			exitShowDetailScreen();
			finish();
			break;
		case R.id.showsole_actions:
			switchActionPanel();
			break;
		case R.id.showsole_zan_txt:
			doZanAction();
			break;
		case R.id.showsole_review_txt:
			showReviewViews();
			break;
		case R.id.showsole_share_txt:
			openNativeSharePanel();
			break;
		case R.id.showsole_buy_txt:
			openBuyScreen();
			break;
		case R.id.showsole_refresh:
			requestShowDetailUrl();
			break;
		// Each panel action closes the panel after it runs.
		case R.id.showsole_panel_follow:
			doFollowAction();
			hideActionPanel();
			break;
		case R.id.showsole_panel_inform:
			doInformSomeone();
			hideActionPanel();
			break;
		case R.id.showsole_panel_map:
			requestCallJsShowMap();
			hideActionPanel();
			break;
		case R.id.showsole_panel_tohome:
			hideActionPanel();
			exitShowDetailScreen();
			finish();
			break;
		}
		
		
	}

	@Override
	public boolean handleMessage(Message msg) 
	{
		// Every message is dropped once the screen is leaving; false is returned in all cases.
		if(!isExited)
		{
			switch(msg.what)
			{
			case MsgCode.SYSTEM_MAINTAINING:
				ToastUtil.ShowToast(getApplicationContext(), ErrorMsg.getErrorMessage((String)msg.obj));
				break;
			case AndroidJsCommand.JS_MSG_GET_SHOW_BEAN:
				// The page sends the show bean through the bridge; until this arrives, most
				// bottom-bar actions only show a hint.
				webShowNode = (ShowBean) msg.obj;
				LogUtil.ShowLog("\u5f97\u5230\u4e86\u6652\u6652\u8be6\u60c5="+webShowNode);
				if(webShowNode != null)
				{
					txtAuthor.setText(webShowNode.getNickname());
					// With no buy URL, the buy button is disabled, loses its icon and is greyed
					// out.
					if(StringUtil.isNull(webShowNode.getBuyUrl()))
					{
						LogUtil.ShowLog("\u6ca1\u6709\u8d2d\u4e70\u94fe\u63a5");
						txtBuy.setEnabled(false);
						txtBuy.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        txtBuy.setTextColor(getResources().getColor(R.color.gray_lighter));
					}else {
						LogUtil.ShowLog("\u8d2d\u4e70\u94fe\u63a5="+webShowNode.getBuyUrl());
					}
					
					// Only liked and followed states are applied here; other values leave the
					// layout's starting text as it is.
					if(webShowNode.getIfZaned() == 1)
					{
						txtZaned.setText(getResources().getString(R.string.pro_zan));
						txtZaned.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_heart_filled, 0,0,0);
					}
					
					if(webShowNode.getIfFollowed() == 1)
					{
						txtFollow.setText(getResources().getString(R.string.ui_followed));
					}
				}
				break;
			case AndroidJsCommand.JS_MSG_OPEN_REVIEW:
				// A comment tapped in the page opens the reply box aimed at that comment's author.
				mReview = (ReviewBean) msg.obj;
				showReviewViews();
				break;
			case MsgCode.POST_NEW_SHOW_REVIEW_FAIL:
				ToastUtil.ShowToast(this, (String)msg.obj);
				break;
			case MsgCode.POST_NEW_SHOW_REVIEW_ERROR:
				ToastUtil.ShowToast(this, ErrorMsg.getErrorMessage((String)msg.obj));
				break;
			case MsgCode.POST_NEW_SHOW_REVIEW_OK:
				UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
				String myAvatar = AppUtil.getUserAvatarUrl(myInfo.getUid());
				// The reply name is read before hideReviewViews clears mReview; with the opposite
				// order every reply would be reported to the page as having no target.
				String replyNick = "";
				if(mReview != null)
				{
					replyNick = mReview.getReplyName();
				}
				String callBackReviewString = AndroidJsCommand.callBackJsReviewSuccess(webShowNode.getShowID(),
						myInfo.getUid(), myInfo.getNickname(), myAvatar, replyNick, mLastReview);
				// Adds the new comment to the page without reloading it.
				showWebView.loadUrl(callBackReviewString);
				hideReviewViews();

				//加载完成后,将成功发送出去的评论清空
				mLastReview = "";
				mReview = null;
				break;
			case MsgCode.ZAN_STATUS_FAIL:
				LogUtil.ShowLog("ZAN_STATUS_FAIL");
				break;
			case MsgCode.ZAN_STATUS_ERROR:
				LogUtil.ShowLog("ZAN_STATUS_ERROR");
				break;
			case MsgCode.ZAN_STATUS_OK:
                // The message carries the new like state, which drives the button; the page gets
                // the state stored in webShowNode, which doZanAction already changed.
                int mNewStatus = (Integer) msg.obj;
                switchZanTextView(mNewStatus);
                UserInfoBean mInfo = TwoApplication.getInstance().getUserInfo();
                String avatarUrl = AppUtil.getUserAvatarUrl(mInfo.getUid());
				String mParam = AndroidJsCommand.callBackZanUpdate(webShowNode.getShowID(),
						webShowNode.getIfZaned(), mInfo.getUid(), avatarUrl);
				LogUtil.ShowLog("ZAN_STATUS_OK="+mParam);
				showWebView.loadUrl(mParam);
			     
			     ToastUtil.ShowToast(this, R.string.hint_success);
				break;
			case AndroidJsCommand.JS_MSG_SHOW_MAP:
				ShowBean tmpShow = (ShowBean) msg.obj;
				openMapScreen(tmpShow);
				break;
			case MsgCode.FOLLOW_ACTION_FAIL:
				ToastUtil.ShowToast(this, (String)msg.obj);
				break;
			case MsgCode.FOLLOW_ACTION_ERROR:
				ToastUtil.ShowToast(this, ErrorMsg.getErrorMessage((String)msg.obj));
				break;
			case MsgCode.FOLLOW_ACTION_OK:
				// 1 means now following, any other value means unfollowed; both the page and the
				// panel button are updated to match.
				if((Integer)msg.obj == 1)
				{
					followCallBackJSCommand(1);
					txtFollow.setText(getString(R.string.ui_followed));
				}else {
					followCallBackJSCommand(0);
					txtFollow.setText(getString(R.string.pro_follow_add));
				}
				ToastUtil.ShowToast(this, R.string.hint_success);
				break;
			case MsgCode.INFORM_SHOW_FAIL:
				LogUtil.ShowLog("INFORM_SHOW_FAIL");
				ToastUtil.ShowToast(getApplicationContext(), R.string.hint_inform_ok);
				break;
			case MsgCode.INFORM_SHOW_ERROR:
				LogUtil.ShowLog("INFORM_SHOW_ERROR");
				ToastUtil.ShowToast(getApplicationContext(), R.string.hint_inform_ok);
				break;
			case MsgCode.INFORM_SHOW_OK:
				ToastUtil.ShowToast(getApplicationContext(), R.string.hint_inform_ok);
				break;
			}
		}
		return false;
	}


}
