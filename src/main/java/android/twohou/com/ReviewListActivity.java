/*
 * Shows the reviews of one show as a paged list and lets the user post a review or reply to a
 * tapped one. The show arrives as a serializable extra in the launching intent; if it is absent or
 * its id is 0, the screen closes before any view is set up. Requests go through ShowControl, built
 * on the same Handler whose handleMessage receives the results, and that Handler also runs the
 * one-second delayed request Runnables. lastReviewID is the paging cursor, and isPullHead marks
 * that the next non-empty result replaces the list instead of extending it. replyUser carries the
 * reply target from a row tap to the next post.
 */
package android.twohou.com;

import adapter.ReviewShowAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.twohou.com.base.TwoApplication;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import bean.ReviewBean;
import bean.ShowBean;
import bean.UserInfoBean;

import com.umeng.analytics.MobclickAgent;

import httpcontrol.ErrorMsg;
import httpcontrol.MsgCode;
import httpcontrol.ShowControl;

import java.util.ArrayList;

import twoview.XListView;

import utils.IMEUtil;
import utils.LogUtil;
import utils.StringUtil;
import utils.ToastUtil;

public class ReviewListActivity extends Activity implements View.OnClickListener, 
				Handler.Callback, XListView.IXListViewListener{

	private XListView mRevListView;
	private ReviewShowAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter; it is cleared and appended in place rather than replaced.
	 */
	private ArrayList<ReviewBean> reviewData;
	
	private ShowBean mShowBean;
	private EditText edtInput;
	private TextView txtSend;
	private TextView txtOffline;
	/**
	 * Id of the last review received, sent as the paging cursor; onRefresh resets it to 0 to ask
	 * for the first page.
	 */
	private int lastReviewID;
	private ShowControl mControl;
	private Handler mHandler;
	private boolean isPullHead;
	/**
	 * Index into reviewData of the last tapped row, -1 until a row is tapped.
	 */
	private int eventIndex;
	/**
	 * Author of the tapped review, or null when the next post is not a reply.
	 */
	private UserInfoBean replyUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_list_cnt);
		
		initAllReviewParam();
		// initAllReviewParam calls finish() for a missing show; returning here skips view setup
		// and the refresh, which would use the handler and adapter it never created.
		if(isFinishing()){
			return;
		}
		initAllReviewViews();
		
		//request preload data
		onRefresh();
	}
	
	private void initAllReviewParam(){
		
		if(getIntent() != null){
			mShowBean = (ShowBean)getIntent().getSerializableExtra("intentparam");
		}
		
		// The handler, control, list and adapter are created only when the show is present and has
		// a non-zero id; otherwise the screen closes.
		if(mShowBean == null || (mShowBean.getId() == 0)){
			
			ToastUtil.ShowToast(getApplicationContext(), R.string.hint_err_param);
			finish();
		}else{
			
			mHandler = new Handler(this);
			mControl = new ShowControl(getApplicationContext(), mHandler);
			
			reviewData = new ArrayList<ReviewBean>();
			mAdapter = new ReviewShowAdapter(getApplicationContext(), reviewData, 0, mHandler);
			eventIndex = -1;
			
			//enable push-activity
			TwoApplication.getInstance().addPushAgent();
		}
	}
	
	private void initAllReviewViews(){
		
		findViewById(R.id.review_list_back_btn).setOnClickListener(this);
		edtInput = (EditText)findViewById(R.id.post_review_input_edt);
		txtSend = (TextView)findViewById(R.id.post_review_send_txt);
		txtSend.setOnClickListener(this);
		
		txtOffline = (TextView)findViewById(R.id.review_list_all_offline_holder);
		txtOffline.setOnClickListener(this);
		
		mRevListView = (XListView)findViewById(R.id.review_list_all_listview);
		mRevListView.setXListViewListener(this);
		mRevListView.setAdapter(mAdapter);
		mRevListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == SCROLL_STATE_IDLE){
					
					// Loads the next page only once scrolling stops with the last row visible, through
					// the list, which skips it while a page is loading or after the last page.
					if(view.getLastVisiblePosition() == (view.getCount() -1)){
						mRevListView.startLoadMore();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		
		mRevListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// List positions run one ahead of reviewData indexes, so position 1 selects
				// reviewData[0].
				eventIndex = arg2 - 1;
				openReviewInputPanel();
			}
		});
	}
	
	protected void initFirstReviews(){
		
		ArrayList<ReviewBean> mList = mShowBean.getReviewList();
		if(mList != null && mList.size() > 0){
			
			reviewData.addAll(mList);
			// Later pages continue after the last seeded review.
			lastReviewID = mList.get(mList.size()-1).getReviewID();
			mAdapter.notifyDataSetChanged();
		}else{
			// get preload data
			onRefresh();
		}
	}

	private void exitReviewListScreen(){
		
		hideReviewPanel();
		// Cancels the control's pending request before the screen closes.
		mControl.cancelRequest();
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * The tapped row becomes the reply target until a review is posted. Its nickname is shown as
	 * the input hint.
	 */
	private void openReviewInputPanel(){
		
		replyUser = new UserInfoBean();
		replyUser.setUid(reviewData.get(eventIndex).getUid());
		replyUser.setNickname(reviewData.get(eventIndex).getNickname());
		
		String mHintNick = replyUser.getNickname();
		IMEUtil.ShowIMEPanel(getApplicationContext(), edtInput, true);
		edtInput.requestFocus();
		edtInput.setHint(getString(R.string.post_rev_reply, mHintNick));
	}
	
	private void hideReviewPanel(){
		
		IMEUtil.ShowIMEPanel(getApplicationContext(), edtInput, false);
		edtInput.setText("");
	}
	
	private void postThisNewReview(){
		
		String mCont = edtInput.getText().toString().trim();
		
		if(StringUtil.isNull(mCont)){
			
			ToastUtil.ShowToast(getApplicationContext(), R.string.post_rev_empty);
			edtInput.requestFocus();
		}else{
			
			// Defaults sent when no row has been tapped since the last successful post.
			int uid = 0;
			String nick = "";
			
			if(replyUser != null){
				
				uid = replyUser.getUid();
				nick = replyUser.getNickname();
			}
			
			UserInfoBean mUser = TwoApplication.getInstance().getUserInfo();
			// The author is the application's current user, and the show is identified by
			// getShowID(), not the getId() checked at startup.
			mControl.postShowReview(mUser.getUid(), mUser.getNickname(), 
					mShowBean.getShowID(), mCont, uid, nick, mUser.getDevice());
		}
	}
	
	private void requestShowReviewData(){
		
		TwoApplication ins = TwoApplication.getInstance();
		// Asks for at most 20 reviews after lastReviewID; handleMessage treats a shorter page as
		// the last one.
		mControl.getShowReviewList(ins.getUid(), mShowBean.getShowID(), lastReviewID, 
				ins.getDevice(), 20);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.post_review_send_txt:
			
			postThisNewReview();
			break;
		
		case R.id.review_list_back_btn:
			
			exitReviewListScreen();
			break;
		
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		
		// Starting over from cursor 0 with isPullHead set makes the first non-empty result replace
		// the list.
		lastReviewID = 0;
		isPullHead = true;
		
		// The Runnable goes to the same Handler but runs directly, not through handleMessage, so
		// the request starts one second later.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				requestShowReviewData();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Leaves lastReviewID and isPullHead as they are, so the result is appended after the
		// current last review.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				requestShowReviewData();
			}
		}, 1000);
	}
	
	private void onStopLoadingPull(){
		
		//stop pull
		mRevListView.stopRefresh();
		mRevListView.stopLoadMore();
		mRevListView.resetFooter();
		mRevListView.setRefreshTime(getString(R.string.xlistview_header_normal));
	}

	@Override
	public boolean handleMessage(Message msg) {
		
		// Runs for every message, including post results, so any open pull indicator is closed
		// whatever arrives.
		onStopLoadingPull();
		
		switch (msg.what) {
		
		case MsgCode.SYSTEM_MAINTAINING:
			
			ToastUtil.ShowToast(this, ErrorMsg.getErrorMessage((String) msg.obj));
			break;
			
		// review posted
		case MsgCode.POST_NEW_SHOW_REVIEW_OK:
			
			hideReviewPanel();
			// Clearing the target makes the next post go out without a reply user again.
			replyUser = null;
			break;
			
		case MsgCode.POST_NEW_SHOW_REVIEW_FAIL:
			
			ToastUtil.ShowToast(this, (String)msg.obj);
			break;
			
		case MsgCode.POST_NEW_SHOW_REVIEW_ERROR:
			
			ToastUtil.ShowToast(this, ErrorMsg.getErrorMessage((String) msg.obj));
			break;
			
		// review list loaded
		case MsgCode.GET_SHOW_REVIEW_LIST_OK:
			
			@SuppressWarnings("unchecked")
			ArrayList<ReviewBean> mList = (ArrayList<ReviewBean>)msg.obj;
			if(mList != null && mList.size() > 0){
				
				LogUtil.ShowLog("GET_SHOW_REVIEW_LIST_OK");
				
				if(isPullHead){
					reviewData.clear();
					isPullHead = false;
				}
				
				// With 45 reviews, a refresh fetches 20 and sets the cursor to the 20th id, the
				// next load fetches 20 more, and the third returns 5, which is under 20 and
				// disables further loading.
				lastReviewID = mList.get(mList.size()-1).getReviewID();
				reviewData.addAll(mList);
				mAdapter.refresh(reviewData);
				
				if(mList.size() < 20){
					mRevListView.setPullLoadEnable(false);
				}
			}else{
				// An empty page also ends paging.
				mRevListView.setPullLoadEnable(false);
			}
			break;
			
		case MsgCode.GET_SHOW_REVIEW_LIST_FAIL:
			
			ToastUtil.ShowToast(this, (String)msg.obj);
			break;
			
		case MsgCode.GET_SHOW_REVIEW_LIST_ERROR:
			
			ToastUtil.ShowToast(this, ErrorMsg.getErrorMessage((String) msg.obj));
			break;
		}
		return false;
	}
	

}
