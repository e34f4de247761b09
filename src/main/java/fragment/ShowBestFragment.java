/*
 * Hosts a WebView that shows a remote list of shows and bridges its JavaScript to native actions:
 * liking a show, following a user, writing a review, sharing and opening a more-actions screen.
 * Page scripts reach the shared Handler through the androidjs interface. handleMessage keeps the
 * request target in a field (tmpShowNode, focusUser or tmpReview) and starts a ShowControl or
 * FeedControl request. That request's reply comes back to the same handleMessage and is pushed
 * into the page by loading a JavaScript URL. The page loads only once the view is prepared and the
 * fragment is visible, and a receiver registered for each view reloads the page or posts review
 * text returned from the review popup.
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
 * Implements Handler.Callback so one Handler carries both page JavaScript commands and network
 * replies, and all of them are handled in handleMessage.
 */
public class ShowBestFragment extends Fragment implements Handler.Callback {

	// ui view
	private WebView zanWebView;
	private ProgressBar zanProgressBar;
	private ImageView zanRefresh;
	/**
	 * Created and registered in watchShowZanedUpdate for each view, and unregistered in
	 * onDestroyView.
	 */
	private UpdateToZanedShow zanedBroadCast;
	/**
	 * Host activity, used for view lookups, receiver registration and starting activities.
	 */
	private Activity zanActivity;
	//data
	private String zanedUrl;
	private Handler mHandler;
	//system
	private ShowControl showControl;
	private FeedControl feedControl;
	/**
	 * Show of the pending like request; set for each JS_MSG_DO_ZAN and cleared when any like reply
	 * arrives.
	 */
	private ShowBean tmpShowNode;
	/**
	 * Review being composed: set from a JS_MSG_OPEN_REVIEW message, its text filled from the
	 * popup, and cleared after a successful post.
	 */
	private ReviewBean tmpReview;
	/**
	 * User targeted by the pending follow; cleared only on FOLLOW_ACTION_OK.
	 */
	private UserSimpleBean focusUser;
	/**
	 * Text of the last review sent, put back into the next draft so a failed post can be retried
	 * without retyping; reset to empty on success.
	 */
	private String mLastReview;
	
	/**
	 * True once the page has been requested for the current view.
	 */
	private boolean isShownBefore=false;
	/**
	 * True once onActivityCreated has built the views; setUserVisibleHint loads nothing before
	 * then.
	 */
	private boolean isPrepared=false;
	
	/**
	 * Marks this fragment as the one that opened the review popup, so review broadcasts are taken
	 * only when the application flag holds it.
	 */
	private static final String ZAN_BEST_MY_FLAG="ShowZanFragment";
	

	public ShowBestFragment(){
		
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		zanActivity=activity;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);		
		return inflater.inflate(R.layout.show_zaned_frag_cnt, container,false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Taken again here because initZanedShowViews looks its views up in the activity's layout.
		zanActivity=this.getActivity();
		mLastReview="";
		this.isPrepared=true;
		// The Handler must exist before the controls and the JavaScript interface are built, since
		// they all post into it.
		mHandler=new Handler(this);
		showControl=new ShowControl(zanActivity, mHandler);	
		feedControl=new FeedControl(zanActivity, mHandler);
		this.initZanedShowViews();
		this.watchShowZanedUpdate();
		this.isShownBefore=false; // the re-created view loads its page again
		if(this.getUserVisibleHint()) // shown before it was ready: load the page now
			this.setUserVisibleHint(true);
		super.onActivityCreated(savedInstanceState);
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		// A false hint, when the page is swiped away, is only recorded by the superclass.
		if(isVisibleToUser){
			
			//The first call once the view is ready (onActivityCreated makes it for an earlier one)
			if(!isShownBefore && isPrepared){
				
				isShownBefore=true;
				
				if(!isPrepared)
					this.initZanedShowViews();
				
				this.requestShowZanedUrl();
						
			}			
			
		}		
		
	}
	

	/**
	 * Rebuilt on each request so the province, city and host uid parameters that URLRouter appends
	 * reflect current values.
	 */
	private void initZanedShowURLParam(){

		StringBuilder mUrlPad=new StringBuilder();
		mUrlPad.append("http://m.site.example/share/").append("showlist.php");
		mUrlPad.append("?type=best").append(URLRouter.addProvinceAndCityID());			
		mUrlPad.append(URLRouter.addHostUid());
		
		zanedUrl=mUrlPad.toString();
		
		LogUtil.ShowLog("initZanedShowURLPaam="+zanedUrl);

	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initZanedShowViews(){
		
		if(zanActivity==null){
			zanActivity=this.getActivity();
			LogUtil.ShowLog("initZanedShowVies null");
		}
			
		// Views are found through the activity rather than the inflated view, so the layout must
		// already be attached, which holds from onActivityCreated on.
		zanWebView=(WebView)zanActivity.findViewById(R.id.shaishai_zaned_webv);
		
		zanWebView.getSettings().setJavaScriptEnabled(true);
		
		zanWebView.getSettings().setSupportZoom(true);		
		zanWebView.requestFocus();
		// Page scripts call native code through the object named androidjs; their commands arrive
		// as Messages on mHandler.
		zanWebView.addJavascriptInterface(new AndroidJsCommand(mHandler), "androidjs");
		
		// Below KitKat images are held back until onPageFinished turns automatic loading on, so
		// text shows first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			zanWebView.getSettings().setLoadsImagesAutomatically(true);
		}else{
			zanWebView.getSettings().setLoadsImagesAutomatically(false);
		}	
		
		URLRouter.setTwoHouAgent(zanWebView);
		
		WebViewClient client=new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
								
				zanProgressBar.setProgress(0);
				zanProgressBar.setVisibility(View.VISIBLE);
			
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				zanProgressBar.setVisibility(View.GONE);
				
				if(!zanWebView.getSettings().getLoadsImagesAutomatically()){
					zanWebView.getSettings().setLoadsImagesAutomatically(true);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				zanRefresh.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.ShowLog("最赞URL="+url);
				// Error URLs load in place; any other link goes to URLRouter to open natively, and
				// returning true keeps the WebView from navigating itself.
				if(URLRouter.isErrorUrl(url)){
					view.loadUrl(url);
				}else{					
					URLRouter.getUrlTarget(url, zanActivity);				
				}
				return true;
			}

			
		};
		
		zanWebView.setWebViewClient(client);
		
		WebChromeClient chromeClient=new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {				
				
				zanProgressBar.setProgress(newProgress);
				// Hides the bar at 100 and shows it for any lower value, e.g. 40 keeps it visible.
				if(newProgress==100){
				
					zanProgressBar.setVisibility(View.GONE);
				
				}else{
				
					zanProgressBar.setVisibility(View.VISIBLE);				
				
				}
				
			}		
			
			
		};
		
		zanWebView.setWebChromeClient(chromeClient);	
		zanProgressBar=(ProgressBar)zanActivity.findViewById(R.id.shaishai_zaned_progbar);
		
		zanRefresh=(ImageView)zanActivity.findViewById(R.id.shaishai_zaned_refresh);
		zanRefresh.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
		        
				// Retries the current URL and hides the refresh button that onReceivedError
				// showed.
				zanWebView.reload();
				zanRefresh.setVisibility(View.GONE);
				
			}
			
		});
		
	}
	
	private void requestShowZanedUrl(){
	
		this.initZanedShowURLParam();
		// Each call reloads the whole list, including calls from the like-refresh broadcast.
		zanWebView.loadUrl(zanedUrl);
		
		
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics page session; paired with the call in onPause.
		MobclickAgent.onResume(this.getActivity());
	}


	@Override
	public void onPause() {
		
		super.onPause();
		
		MobclickAgent.onPause(this.getActivity());
	}


	@Override
	public void onDestroyView() {
		// paired with the register in onActivityCreated, which runs again for a re-created view
		this.getActivity().unregisterReceiver(zanedBroadCast);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Stops any load still running before the fragment goes away.
		zanWebView.stopLoading();
		super.onDestroy();

	}

	private void watchShowZanedUpdate(){
		
		zanedBroadCast=new UpdateToZanedShow();
		IntentFilter filter=new IntentFilter();
		// like refresh notification
		filter.addAction("14121233");
		// review text returned from the review popup
		filter.addAction("15012602");
		
		// Registered on the activity, so it must be unregistered in onDestroyView while the
		// activity lives on.
		zanActivity.registerReceiver(zanedBroadCast, filter);
		
	}
	
	private class UpdateToZanedShow extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.ShowLog("最赞通知刷新...");
			String mAction=intent.getAction();
			// A like-refresh broadcast reloads the whole page.
			if("14121233".equals(mAction)){
				requestShowZanedUrl();
			}else if("15012602".equals(mAction)){	
				
				// Review text is taken only when this fragment opened the popup, because other
				// fragments can receive the same action.
				if(TwoApplication.getInstance().getFlag()==ZAN_BEST_MY_FLAG){
					ReviewBean tmpBackReview=(ReviewBean)intent.getSerializableExtra("intentparam");
					LogUtil.ShowLog("UpdateToZanedShw received="+tmpBackReview);
					// A null bean or empty text posts nothing.
					if(tmpBackReview!=null && !StringUtil.isNull(tmpBackReview.getReview())){				
						tmpReview.setReview(tmpBackReview.getReview());
						startPostReview();
					}
				}				
			}
		}		
	}
	
	//call back from js and do command
	
	private void doZanAction(){	
		UserInfoBean myInfo=TwoApplication.getInstance().getUserInfo();
		// A uid of 0 or below means no user is signed in, so the login screen opens and
		// tmpShowNode stays set until the next like request replaces it.
		if(myInfo.getUid()>0){
			showControl.zanAction(myInfo.getUid(),tmpShowNode.getShowID(), 1, myInfo.getNickname(), myInfo.getDevice(),0);
			
		}else{
			needLoginFirst();
		}	
	}
	
	
	private void needLoginFirst(){
		
		Intent intent=new Intent();
		intent.setClass(zanActivity, LoginActivity.class);		
		zanActivity.startActivity(intent);
		
	}
	
	private void openReviewViews(){
		
		if(TwoApplication.getInstance().isLoggedIn()){
			
			// Refills the draft with the text of a post that has not yet succeeded.
			if(!StringUtil.isNull(mLastReview)){
				
				tmpReview.setReview(mLastReview);
				
			}	
		    Intent intent=new Intent(this.getActivity(),ReviewPopActivity.class);		
			intent.putExtra("intentparam", tmpReview);
			// Set before starting the popup so the returned broadcast is recognised in
			// UpdateToZanedShow.
			TwoApplication.getInstance().setFlag(ZAN_BEST_MY_FLAG);
			this.getActivity().startActivity(intent);
			
		}else{
			needLoginFirst();
		}
	}
	
	private void startPostReview(){

		// Kept until POST_NEW_SHOW_REVIEW_OK, so a failed post leaves the text for the next draft.
		mLastReview=tmpReview.getReview();			
		UserInfoBean myInfo=TwoApplication.getInstance().getUserInfo();
		int replyUid=tmpReview.getReplyUid();
		String replyNick=tmpReview.getReplyName();
		showControl.postShowReview(myInfo.getUid(), myInfo.getNickname(), tmpReview.getShowid(), 
				mLastReview, replyUid, replyNick, myInfo.getDevice());			
				
	}
	
	
	private void jsOpenSharePanel(String[] shares){
		
		// The share panel takes exactly four strings; null or any other count shows a parameter
		// error toast.
		if(shares!=null && shares.length==4){				
			
			ShareContentBase mShare=new ShareContentBase(this.getActivity());
			mShare.openShowSharePanel(shares);
			
		}else{
			ToastUtil.ShowToast(this.getActivity(), R.string.hint_err_param);
		}		
		
	}
	
	private void doJsFollowAction(){
		
		if(!TwoApplication.getInstance().isLoggedIn()){
			needLoginFirst();
		}else{
		 
			UserInfoBean myInfo=TwoApplication.getInstance().getUserInfo();
				// Following oneself is refused locally before any request is sent.
				if(myInfo.getUid()==focusUser.getUid()){
					ToastUtil.ShowToast(this.getActivity(), R.string.hint_self);
				}else{
					feedControl.doFollow(myInfo.getUid(), focusUser.getUid(), myInfo.getNickname(), myInfo.getDevice());
			}
		}		
		
	}
	
	private void followCallBackJSCommand(int state){		
		LogUtil.ShowLog("followCallBackJSCommnd="+state);
		// Sends the follow state, 1 or 0, for the user in focusUser, so it must run before
		// focusUser is cleared.
		zanWebView.loadUrl(AndroidJsCommand.callBackFollowDone(focusUser.getUid(), state));			
		
	}

	private void openShowMorePanel(ShowBean mObj){
		
		Intent intent=new Intent();
		intent.setClass(zanActivity, MoreActionActivity.class);		
		intent.putExtra("intentparam", mObj);		
		startActivity(intent);
		
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Page commands and control replies both arrive here; returning false lets the Handler's
		// own handleMessage run too, which does nothing for a plain Handler.
		int mOption=msg.what;
		switch(mOption){

			// review posted
			case MsgCode.POST_NEW_SHOW_REVIEW_OK:
				
				UserInfoBean myReviewInfo=TwoApplication.getInstance().getUserInfo();
				String revAvatarUrl=AppUtil.getUserAvatarUrl(myReviewInfo.getUid());									
			    // Echoes the posted review into the page with the poster's uid, nickname, avatar
			    // and reply target, so it appears without a reload.
			    String mCallReviewJs=AndroidJsCommand.callBackJsReviewSuccess(tmpReview.getShowid(), 
			    		myReviewInfo.getUid(), myReviewInfo.getNickname() , revAvatarUrl, tmpReview.getReplyName(), tmpReview.getReview());						    
			    LogUtil.ShowLog("POST_NEW_SHOW_REVIEW_OK="+mCallReviewJs);									   
			    zanWebView.loadUrl(mCallReviewJs);
			    // Clearing both ends the draft; a later review starts from a new
			    // JS_MSG_OPEN_REVIEW.
			    tmpReview=null;
			    mLastReview="";	
				
				break;
				
			// On failure the text stays in mLastReview for the next attempt.
			case MsgCode.POST_NEW_SHOW_REVIEW_FAIL:
				ToastUtil.ShowToast(this.getActivity(), (String)msg.obj);
				break;
			case MsgCode.POST_NEW_SHOW_REVIEW_ERROR:
				ToastUtil.ShowToast(this.getActivity(), ErrorMsg.getErrorMessage((String)msg.obj));
				break;
			// like status changed
			case MsgCode.ZAN_STATUS_OK:
				if(tmpShowNode==null) // a second tap's reply: the first reply already cleared it
					break;
				// The reply carries the new like state as an Integer.
				int mNewStatus=(Integer)msg.obj;
				LogUtil.ShowLog("ZAN_STATUS_OK="+mNewStatus);
				UserInfoBean myInfo=TwoApplication.getInstance().getUserInfo();
				String avatarUrl=AppUtil.getUserAvatarUrl(myInfo.getUid());
				String zanCallBackUrl=AndroidJsCommand.callBackZanUpdate(tmpShowNode.getShowID(), 
							mNewStatus, myInfo.getUid(), avatarUrl);
				LogUtil.ShowLog("ZAN_STATUS_OK zanCallBackUrl="+zanCallBackUrl);
				zanWebView.loadUrl(zanCallBackUrl);
				// Every like reply clears the pending show, whether or not it succeeded.
				tmpShowNode=null;
				break;
				
			case MsgCode.ZAN_STATUS_FAIL:
				LogUtil.ShowLog("ZAN_STATUS_FAIL");
				tmpShowNode=null;
				break;
			case MsgCode.ZAN_STATUS_ERROR:
				tmpShowNode=null;
				LogUtil.ShowLog("ZAN_STATUS_ERROR");
				break;	
				
			// follow done
			case MsgCode.FOLLOW_ACTION_OK:
				if(focusUser==null) // a second tap's reply: the first reply already cleared it
					break;
				int isFollowed=(Integer)msg.obj;
				// 1 means now followed and also shows a toast; any other value tells the page the
				// user is not followed.
				if(isFollowed==1){
					ToastUtil.ShowToast(this.getActivity(),R.string.ui_follow_ok);					
					followCallBackJSCommand(1);					
				}else{
					followCallBackJSCommand(0);
				}
				focusUser=null;
				break;
				
			// focusUser stays set here; the next follow request replaces it.
			case MsgCode.FOLLOW_ACTION_FAIL:
				ToastUtil.ShowToast(this.getActivity(), (String)msg.obj);
				break;
				
			case MsgCode.FOLLOW_ACTION_ERROR:
				ToastUtil.ShowToast(this.getActivity(),ErrorMsg.getErrorMessage((String)msg.obj));
				break;	
				
			// js asks to write a review
			case AndroidJsCommand.JS_MSG_OPEN_REVIEW:
				
				tmpReview=(ReviewBean)msg.obj;
				openReviewViews();
				break;
				
			// js asks to share
			case AndroidJsCommand.JS_MSG_DOSHARE:
				
				String[] shares=(String[])msg.obj;
				LogUtil.ShowLog("JS_MSG_DOSHARE  ");
				jsOpenSharePanel(shares);
				
				break;
				
			// js asks to like a show
			case AndroidJsCommand.JS_MSG_DO_ZAN:
				
				// The page sends the show id as text, e.g. "25" becomes 25; a non-numeric value
				// throws NumberFormatException.
				int mZanShowID=Integer.valueOf((String)msg.obj);
				tmpShowNode=new ShowBean();
				tmpShowNode.setShowID(mZanShowID);
				LogUtil.ShowLog("JS_MSG_DO_ZAN mZanShowID="+mZanShowID);
				doZanAction();
				
				break;
			
			// js asks for the more panel
			case AndroidJsCommand.JS_MSG_SHOW_MORE:
				
				ShowBean mShow=(ShowBean)msg.obj;
				openShowMorePanel(mShow);
				
				break;
				
			// js asks to follow a user
			case AndroidJsCommand.JS_MSG_FOLLOW:
				// Kept for the reply, which uses its uid to update the page.
				focusUser=(UserSimpleBean)msg.obj;
				LogUtil.ShowLog("JS_MSG_FOLLOW focusUser="+focusUser);
				doJsFollowAction();
				break;
				
		}
		return false;
	}
}
