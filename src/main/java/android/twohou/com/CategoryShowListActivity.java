/*
 * Shows a web page of shows in a WebView and connects it to native actions. The URL comes from the
 * "intentparam" extra, is rewritten through URLRouter and then loaded. Page scripts call an
 * AndroidJsCommand that shares one Handler with FeedControl and ShowControl, so handleMessage
 * receives both page requests (review, like, share, more, follow) and network results. Results go
 * back to the page as strings built by AndroidJsCommand and loaded into the WebView. The fields
 * tmpReview, tmpParamShow and simpleBean carry each pending target from the page request to its
 * network reply, and once stopAndExist sets isExited, every later message is ignored.
 */
package android.twohou.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import utils.IMEUtil;
import utils.LogUtil;
import utils.StringUtil;
import utils.ToastUtil;

/********************************************************************
 * @function 展示list页面
 ********************************************************************/
 @SuppressLint("SetJavaScriptEnabled")
public class CategoryShowListActivity extends Activity implements Handler.Callback, View.OnClickListener{	
	private ProgressBar progressBar;
	private TextView txtTitle;
	private WebView webView;
    /**
     * The review panel and its input views, visible only while a review is being written.
     */
    private RelativeLayout replyViews;
    private EditText edtReview;
    private TextView txtSend;

	private Handler mHandler;
	/**
	 * The show being liked; set on JS_MSG_DO_ZAN and cleared by every zan reply, so null means no
	 * like is pending.
	 */
	private ShowBean tmpParamShow;
	/**
	 * Share data for the whole page: the avatar field holds the full page URL and the nickname
	 * field holds the latest page title.
	 */
	private ShowBean shareNode;
	/**
	 * Review target sent by the page; its show id and reply name are used both when posting and
	 * when reporting success back, and it is cleared after success.
	 */
	private ReviewBean tmpReview;
	/**
	 * User the page asked to follow; followCallBackJSCommand reads its uid when the reply arrives.
	 */
	private UserSimpleBean simpleBean;
	
	private FeedControl feedControl;
	private ShowControl showControl;
	private String mUrl;
	/**
	 * Text of the last attempted review; it survives a failed post so that reopening the panel
	 * restores it, and it is reset only on success.
	 */
	private String mLastReview;
	/**
	 * Set by stopAndExist; handleMessage drops every message once it is true.
	 */
	private boolean isExited;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_showlist_cnt);
		initCategoryParam();
		// initCategoryParam calls finish() when the URL is missing, and then the Handler, controls
		// and share node are never created, so the views must not be bound and nothing loaded.
		if(isFinishing()){
			return;
		}
		initCategoryViews();
        startCategoryWebLoading();
	}
	
	private void initCategoryParam(){
		if(getIntent() != null){
			mUrl = getIntent().getStringExtra("intentparam");
		}
		if(StringUtil.isNull(mUrl)){
        	ToastUtil.ShowToast(getApplicationContext(), R.string.hint_err_param);
        	finish();
        }else{
			mLastReview = "";	
			isExited = false;
			LogUtil.ShowLog("CategoryShowListActivity mUrl="+mUrl);			
			// The Handler is built on the main thread with this activity as its callback, so
			// replies from both controls and the JS bridge all run in handleMessage on that
			// thread.
			mHandler = new Handler(this);
			feedControl = new FeedControl(getApplicationContext(), mHandler);
			showControl = new ShowControl(getApplicationContext(), mHandler);
	        // The raw extra is replaced by the routed http URL with the host uid suffix appended;
	        // the share node stores this full URL.
	        mUrl = URLRouter.getHttpUrl(mUrl) + URLRouter.addHostUid();
	        shareNode = new ShowBean();
	        shareNode.setAvatarUrl(mUrl);
        }
	}

	/********************************************************************
	 * @function 初始化视图
	 ********************************************************************/
	private void initCategoryViews() {
		findViewById(R.id.category_back_btn).setOnClickListener(this);
		findViewById(R.id.category_share_img).setOnClickListener(this);	
		progressBar = (ProgressBar) findViewById(R.id.category_progressbar);
		txtTitle = (TextView) findViewById(R.id.category_top_title);			
		webView = (WebView) findViewById(R.id.category_webview);	
		webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setSupportZoom(true);
	    webView.requestFocus();
	    // Page scripts reach native code under the name "androidjs"; the bridge posts to mHandler,
	    // so every page request lands in handleMessage.
	    webView.addJavascriptInterface(new AndroidJsCommand(mHandler), "androidjs");
		
		URLRouter.setTwoHouAgent(webView);
		WebViewClient client = new WebViewClient() {
        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		super.onPageStarted(view, url, favicon);
        		progressBar.setProgress(0);
        		progressBar.setVisibility(View.VISIBLE);
        	}
        	@Override
			public void onPageFinished(WebView view, String url) {
        		super.onPageFinished(view, url);     
        		progressBar.setVisibility(View.GONE);
        	}

            @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 
                // Only URLs that URLRouter reports as error URLs load in this WebView; every other
                // link goes to URLRouter.getUrlTarget with this activity, and returning true keeps
                // the WebView from navigating on its own.
                if(URLRouter.isErrorUrl(url)){
                	view.loadUrl(url);
                }else{                    	
                	URLRouter.getUrlTarget(url, CategoryShowListActivity.this);
                }
                return true;
            }
        };          
		webView.setWebViewClient(client);			
		webView.setWebChromeClient(new WebChromeClient(){
		    @Override  
		    public void onProgressChanged(WebView view, int progress) { 
		    	progressBar.setProgress(progress);
		    	// Progress 100 hides the bar, as onPageFinished also does, so the bar is hidden by
		    	// whichever fires first.
		    	if (progress == 100) {  
		    		progressBar.setVisibility(View.GONE);  
		    	} else {  
		    		progressBar.setVisibility(View.VISIBLE);  
		    	}  
		    }
		    @Override  
		    public void onReceivedTitle(WebView view, String title) {  
		      super.onReceivedTitle(view, title);
		      txtTitle.setText(title);
		      // Saving the title here means a share always uses the most recent page title.
		      shareNode.setNickname(title);
		    }					    
		});
		
		//评论相关view
		findViewById(R.id.post_review_mask).setOnClickListener(this);
		replyViews = (RelativeLayout) findViewById(R.id.category_review_lay);
		edtReview = (EditText) findViewById(R.id.post_review_input_edt);
		txtSend = (TextView) findViewById(R.id.post_review_send_txt);
		txtSend.setOnClickListener(this);
	}
	
    /********************************************************************
     * @function webView加载
     ********************************************************************/
    private void startCategoryWebLoading() {
		LogUtil.ShowLog("startCategoryWebLoading, mUrl="+mUrl);
		webView.loadUrl(mUrl);
	}
    
	/********************************************************************
     * @function JS回调，打开分享面板
     ********************************************************************/
	private void callBackOpenJSSharePanel(String[] mList){
		// Only a four-item array is forwarded; null or any other length is dropped without
		// feedback.
		if(mList != null && mList.length==4){
			ShareContentBase mShare = new ShareContentBase(this);
			mShare.openShowSharePanel(mList);
		}
	}
	
	/********************************************************************
     * @function 需要登录
     ********************************************************************/
    private void needLoginFirst(){
    	ToastUtil.ShowToast(getApplicationContext(), R.string.hint_login_need);
    	startActivity(new Intent(this, LoginActivity.class));
    }
    
    /********************************************************************
     * @function 回复相关
     ********************************************************************/
    //显示回复界面
    private void showReviewViews(){
    	// A logged-out user is sent to the login screen and the panel stays hidden.
    	if(!TwoApplication.getInstance().isLoggedIn()){
			needLoginFirst();
		}else{
			replyViews.setVisibility(View.VISIBLE);
			edtReview.requestFocus();
			// Restores a draft kept after a failed post; after a success it is empty.
			edtReview.setText(mLastReview);
			if(tmpReview !=null){
				String ReviewHint = getString(R.string.post_rev_reply,tmpReview.getReplyName());
				edtReview.setHint(ReviewHint);
			}
			IMEUtil.ShowIMEPanel(getApplicationContext(), edtReview, true);
		}
    }
        
    //隐藏评论界面
    private void hideReviewViews(){
    	edtReview.clearFocus();
    	replyViews.setVisibility(View.GONE);
    	// The keyboard is shown with the application context but hidden with the activity.
    	IMEUtil.ShowIMEPanel(this, edtReview, false);
    }
    
    //回复其他人
    private void startPostReview(){
    	// The text is trimmed first, so input made only of spaces counts as empty and gets the
    	// no-input toast.
    	mLastReview = edtReview.getText().toString().trim();
		if(StringUtil.isNull(mLastReview)){
			ToastUtil.ShowToast(this, R.string.hint_no_input);	
		}else{
			UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
			// Without a reply target, uid 0 and an empty nickname are sent.
			int replyUid = 0;
			String replyNick = "";
			if(tmpReview != null){
				replyUid = tmpReview.getReplyUid();
				replyNick = tmpReview.getReplyName();
			}
	    	// A uid above zero counts as logged in; otherwise the login screen opens and the text
	    	// stays in mLastReview.
	    	if(myInfo.getUid() > 0){
	    		showControl.postShowReview(myInfo.getUid(), myInfo.getNickname(), tmpReview.getShowid(), mLastReview, replyUid, replyNick, myInfo.getDevice());
	    	}else{
	    		needLoginFirst();
	    	}
		}
    }
    
    /********************************************************************
     * @function 节点相关
     ********************************************************************/
	//退出
	private void exitShowListScreen(){
		// Setting isExited before finish() means replies that are already queued are ignored;
		// onDestroy calls stopAndExist again.
		stopAndExist();
		this.finish();
    }
	
    //赞一下
    private void doZanAction(){
    	UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
    	if(myInfo.getUid() > 0){        			
    		showControl.zanAction(myInfo.getUid() ,tmpParamShow.getShowID(), 1, myInfo.getNickname(),myInfo.getDevice(),0);
        }else{
        	needLoginFirst();
        }
    }
    
    /********************************************************************
     * @function 关注者相关
     ********************************************************************/
    //处理关注
    private void doFollowAction(){
    	if(!TwoApplication.getInstance().isLoggedIn()){
			needLoginFirst();
		}else{
			// A null target or a uid of zero or less is ignored; following yourself shows a toast
			// and sends no request.
			if(simpleBean != null && simpleBean.getUid() > 0){
				UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
				if(myInfo.getUid() == simpleBean.getUid()){
					ToastUtil.ShowToast(getApplicationContext(), R.string.hint_self);	
				}else{
					feedControl.doFollow(myInfo.getUid(), simpleBean.getUid(), myInfo.getNickname(), myInfo.getDevice());
				}
			}
		}
    }
    
    //关注状态回调
    private void followCallBackJSCommand(int status){
    	LogUtil.ShowLog("followCallBackJSCommand="+status);
    	// Status comes from FOLLOW_ACTION_OK: 1 when the reply value is 1, otherwise 0.
    	webView.loadUrl(AndroidJsCommand.callBackFollowDone(simpleBean.getUid(), status));
    }
    
    /********************************************************************
     * @function 打开“更多”视图
     ********************************************************************/
    private void openShowMorePanel(ShowBean mObj){
    	Intent intent = new Intent();
		intent.setClass(this, MoreActionActivity.class);
		// The show chosen in the page goes to MoreActionActivity under the same "intentparam" key
		// this activity reads.
		intent.putExtra("intentparam", mObj);
		startActivity(intent);
    }
    
    /********************************************************************
     * @function 打开分享
     ********************************************************************/
    private void openCategorySharePanel(){
    	// parseCategoryBean turns the node's URL, title and this fixed cover into the array that
    	// openShowSharePanel takes.
    	shareNode.setCover("http://img.share-host.example/msc/common/120.png");
    	ShareContentBase mShare = new ShareContentBase(this);
    	String[] mList = mShare.parseCategoryBean(shareNode);
		mShare.openShowSharePanel(mList);
    }
    
    /********************************************************************
     * @function 友盟统计
     ********************************************************************/
    @Override
    public void onResume() {
       super.onResume();
       // Umeng session analytics; onResume and onPause must stay paired.
       MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
       super.onPause();
       MobclickAgent.onPause(this);
    }
    
	/********************************************************************
     * @function Control 处理返回
     ********************************************************************/
    @Override
	public boolean handleMessage(Message msg) {
		// After stopAndExist, replies and page requests that are already queued are dropped here.
		if(!isExited){
			switch (msg.what) {			
				//评论入口
				case MsgCode.POST_NEW_SHOW_REVIEW_OK://发布评论成功
					hideReviewViews();
					UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
					String myAvatar = AppUtil.getUserAvatarUrl(myInfo.getUid());
					String replyNick = "";
					// The page hears of the new review only when a target exists; the panel still
					// closes and the draft is cleared either way.
					if(tmpReview !=null){
						replyNick = tmpReview.getReplyName();
						String callBackReviewString = AndroidJsCommand.callBackJsReviewSuccess(tmpReview.getShowid(), myInfo.getUid(), myInfo.getNickname(), myAvatar, replyNick, mLastReview);
						webView.loadUrl(callBackReviewString);
					}					
					// Both are reset so the next panel opens empty and without a reply hint.
					mLastReview = "";
					tmpReview = null;
					break;
					
				case MsgCode.POST_NEW_SHOW_REVIEW_FAIL://发布评论失败
					String mFailReason = (String)msg.obj;
					ToastUtil.ShowToast(this, mFailReason);
					break;
					
				case MsgCode.POST_NEW_SHOW_REVIEW_ERROR://发布评论异常
					String mExcep = (String)msg.obj;
					// The raw error value is mapped to a user message by ErrorMsg before the
					// toast.
					mExcep = ErrorMsg.getErrorMessage(mExcep);
					ToastUtil.ShowToast(this, mExcep);
					break;
					
				case MsgCode.ZAN_STATUS_OK://点赞状态改变，更新JS接口
					if(tmpParamShow == null){//a second tap's reply: the first reply already cleared it
						break;
					}
					// The reply carries the new like status as an Integer; the page gets it
					// together with the show id and the user's uid and avatar.
					int mNewStatus = (Integer)msg.obj;
					UserInfoBean mInfo = TwoApplication.getInstance().getUserInfo();
					String avatarUrl = AppUtil.getUserAvatarUrl(mInfo.getUid());
					String param = AndroidJsCommand.callBackZanUpdate(tmpParamShow.getShowID(), mNewStatus, mInfo.getUid(), avatarUrl);
					webView.loadUrl(param);
					// Clearing here makes a duplicate reply stop at the null check above.
					tmpParamShow = null;
					break;
					
				case MsgCode.ZAN_STATUS_FAIL://点赞失败
					// Clearing here keeps a later reply from using this show.
					tmpParamShow = null;
					break;
					
				case MsgCode.ZAN_STATUS_ERROR://取消
					tmpParamShow = null;
					break;
				
				//节点点击回调
				case AndroidJsCommand.JS_MSG_OPEN_REVIEW://打开评论
					// The target is stored before showReviewViews, which reads it for the reply
					// hint.
					tmpReview = (ReviewBean)msg.obj;
					showReviewViews();
					break;
					
				case AndroidJsCommand.JS_MSG_DO_ZAN://赞一下				
					String mZanShowID = (String)msg.obj;
					tmpParamShow = new ShowBean();
					// The page sends the id as a string; a non-numeric value makes Integer.valueOf
					// throw NumberFormatException.
					tmpParamShow.setShowID(Integer.valueOf(mZanShowID));
					doZanAction();
					break;
					
				case AndroidJsCommand.JS_MSG_DOSHARE://展示分享界面
					String[] mList = (String[])msg.obj;
					callBackOpenJSSharePanel(mList);
					break;
					
				case AndroidJsCommand.JS_MSG_SHOW_MORE://点击更多
					ShowBean mObj = (ShowBean)msg.obj;
					openShowMorePanel(mObj);
					break;
					
				case AndroidJsCommand.JS_MSG_FOLLOW://关注他
					simpleBean =  (UserSimpleBean)msg.obj;
					doFollowAction();
					break;
					
				//关注者操作返回	
				case MsgCode.FOLLOW_ACTION_OK://保存用户关注成功				
					// A value of 1 gives a toast and status 1; any other value reports status 0 to
					// the page with no toast.
					if((Integer)msg.obj == 1){
						ToastUtil.ShowToast(this, R.string.ui_follow_ok);
						followCallBackJSCommand(1);
					}else{
		    			followCallBackJSCommand(0);
					}
					break;
					
				case MsgCode.FOLLOW_ACTION_FAIL://关注失败
					String mFailCause = (String)msg.obj;
					ToastUtil.ShowToast(this, mFailCause);
					break;
					
				case MsgCode.FOLLOW_ACTION_ERROR://关注异常
					String mExcep2 = (String)msg.obj;
					mExcep2 = ErrorMsg.getErrorMessage(mExcep2);
					ToastUtil.ShowToast(this, mExcep2);
					break;
				default:
					break;
			}
		}
		// Returning false passes the message on to the Handler's own handleMessage, which does
		// nothing for a plain Handler.
		return false;
	}

	@Override
	public void onDestroy(){
		// webView is null only when onCreate stopped early, and then the controls were never
		// created either.
		if(webView != null){
			stopAndExist();
		}
		super.onDestroy();
	}
	
	private void stopAndExist(){
		// The flag is set before cancelling so that messages already posted are ignored.
		isExited = true;
        webView.stopLoading();
        feedControl.cancelRequest();
        showControl.cancelRequest();
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.category_back_btn:
			exitShowListScreen();
			break;
			
		case R.id.category_share_img:
			openCategorySharePanel();
			break;
		
		case R.id.post_review_mask:
			hideReviewViews();
			break;
			
		case R.id.post_review_send_txt:
			startPostReview();
			break;
		default:
			break;
		}		
	}
}
