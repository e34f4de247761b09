/*
 * Lists shows near the user's stored location in a grid and pages through them by pulling the
 * footer. The first request is sent from onCreate. Results arrive as messages in handleMessage,
 * where lastID becomes the cursor for the next page and isPullHead lets only the first non-empty
 * result clear the grid. Tapping a cell opens the show's detail screen.
 */
package android.twohou.com;

import adapter.ShowGridAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.twohou.com.base.AppConst;
import android.twohou.com.base.TwoApplication;
import android.twohou.com.base.URLRouter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import bean.ShowBean;
import bean.UserInfoBean;

import com.umeng.analytics.MobclickAgent;

import httpcontrol.ErrorMsg;
import httpcontrol.MsgCode;
import httpcontrol.ShowControl;

import java.util.ArrayList;

import twoview.MuPullToRefreshView;

import utils.LogUtil;
import utils.MMathUtil;
import utils.StringUtil;
import utils.ToastUtil;

public class SearchResultActivity extends Activity implements Handler.Callback, 
											MuPullToRefreshView.OnHeaderRefreshListener,
											MuPullToRefreshView.OnFooterRefreshListener{

	private MuPullToRefreshView mPullToRefreshView;
	private GridView mGridView;
	
	private ArrayList<ShowBean> showData;
	/**
	 * Id of the last show received, sent as the paging cursor; 0 asks for the first page.
	 */
	private int lastID;
	private Handler mHandler;
	/**
	 * True from creation until the first non-empty result clears it; nothing sets it again.
	 */
	private boolean isPullHead;
	private ShowGridAdapter mAdapter;
	
	private ShowControl showControl;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_cnt);
		
		initSearchRetParam();
		initSearchRetViews();
	}

	private void initSearchRetParam(){
		
		mHandler = new Handler(this);
		showControl = new ShowControl(getApplicationContext(), mHandler);
		
		//enable push-activity
		TwoApplication.getInstance().addPushAgent();
		
		lastID = 0;
		isPullHead = true;
		showData = new ArrayList<ShowBean>();
		mAdapter = new ShowGridAdapter(SearchResultActivity.this, showData);
		
		// The first request goes out here, before the grid is bound to mAdapter.
		startRequestSearch();
	}
	
	private void initSearchRetViews(){
		
		mPullToRefreshView = (MuPullToRefreshView) findViewById(R.id.ret_search_listview);
		mGridView = (GridView) findViewById(R.id.ret_search_gridview);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				viewSearchedShowNode(arg2);
			}
		});
		
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		findViewById(R.id.ret_search_back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				exitSearchScreen();
			}
		});
	}
	
	private void viewSearchedShowNode(int pos){
		
		Intent intent = new Intent();
		intent.setClass(this, ShowDetailActivity.class);
		// The detail screen receives a URL string built from the tapped show's id under the
		// intentparam key; pos indexes showData directly.
		intent.putExtra("intentparam", URLRouter.SHOW_DETAIL_URL + URLRouter.addShowID(showData.get(pos).getShowID()));
		startActivity(intent);
	}
	
	private void exitSearchScreen(){
		
		showControl.cancelRequest();
		finish();
	}
	
	private void startRequestSearch(){
		
		UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
		LogUtil.ShowLog("myInfo="+myInfo.toString());
		
		// A missing longitude or "0" means no stored location, so only a hint is shown and no
		// request is sent; a non-numeric value below makes Double.valueOf throw
		// NumberFormatException.
		if(StringUtil.isNull(myInfo.getLng())
				|| myInfo.getLng().equals("0")){
			
			ToastUtil.ShowToast(getApplicationContext(), R.string.hint_no_prov);
		}else{
			
			Double gLng = Double.valueOf(myInfo.getLng());
			Double gLat = Double.valueOf(myInfo.getLat());
			
			// Bounds of a box around the position with the default search radius, passed on as
			// strings in index order 3, 2, 0, 1, with a page size of 21.
			Double[] mPos = MMathUtil.getGeoRect(gLng, gLat, AppConst.DEFAULT_SEARCH_RADIUS);
			showControl.getUserNearByShowList(myInfo.getUid(), lastID, "" + mPos[3],
					"" + mPos[2], "" + mPos[0], "" + mPos[1], 
					21, myInfo.getDevice());
		}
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
	
	@Override
	public void onHeaderRefresh(MuPullToRefreshView view) {
		// Pulling the header sends no request; it only closes the header after one second, so the
		// grid keeps its data.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onFooterRefresh(MuPullToRefreshView view) {
		
		// Requests the page after lastID; the footer closes after one second whether or not the
		// result has arrived.
		startRequestSearch();
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		
		switch (msg.what) {
		
		case MsgCode.SYSTEM_MAINTAINING:
			
			ToastUtil.ShowToast(this, ErrorMsg.getErrorMessage((String) msg.obj));
			break;
			
		// nearby show list loaded
		case MsgCode.SEARCH_NEAR_BY_SHOW_OK:
			
			@SuppressWarnings("unchecked")
			ArrayList<ShowBean> mList = (ArrayList<ShowBean>)msg.obj;
			if(mList != null && mList.size() > 0){
				
				if(isPullHead){
					
					showData.clear();
					isPullHead = false;
				}
				
				// The next footer pull continues after this show's getId().
				lastID = mList.get(mList.size()-1).getId();
				showData.addAll(mList);
				mAdapter.notifyDataSetChanged();
			}else{
				// An empty page leaves the grid unchanged and shows a hint.
				ToastUtil.ShowToast(this, R.string.search_empty_shake);
			}
			break;
			
		case MsgCode.SEARCH_NEAR_BY_SHOW_FAIL:
			// A failure message carries text shown as is, while an error message carries a string
			// that ErrorMsg turns into the text shown.
			ToastUtil.ShowToast(getApplicationContext(), (String) msg.obj);
			break;
			
		case MsgCode.SEARCH_NEAR_BY_SHOW_ERROR:
			ToastUtil.ShowToast(getApplicationContext(), ErrorMsg.getErrorMessage((String) msg.obj));
			break;
		}
		return false;
	}
}
