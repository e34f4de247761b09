/*
 * Shows one topic's header (cover, description, like count, title) above a grid of its shows,
 * paging older shows from the bottom and newer ones from the top, and lets a logged-in user take
 * or pick a photo to post into the topic. TopicControl sends each page's result to handleMessage
 * through mHandler. handleMessage adds the shows to topicShowData, the list the grid adapter also
 * holds, and moves the cursors lastID and firstID. A broadcast receiver empties the grid and
 * reloads it from the newest page. A posting goes from the menu through the camera or album and
 * the crop step (onActivityResult) to joinTheTopic, which keeps the photo path in mTempFile.
 */
package android.twohou.com;

import adapter.ShowGridAdapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.twohou.com.base.AppConst;
import android.twohou.com.base.TwoApplication;
import android.twohou.com.base.URLRouter;
import android.twohou.com.base.ViewParams;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.ShowBean;
import bean.TagBean;
import bean.TopicBean;
import bean.WaterMarkBean;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import httpcontrol.ErrorMsg;
import httpcontrol.MsgCode;
import httpcontrol.TopicControl;

import java.util.ArrayList;

import services.ShareContentBase;

import twoview.MuPullToRefreshView;

import utils.BmpUtil;
import utils.CalendarUtil;
import utils.DialogUtil;
import utils.IntentUtil;
import utils.LogUtil;
import utils.StringUtil;
import utils.SystemUtil;
import utils.ToastUtil;

/**
 * 话题详情
 */
public class TopicHomeActivity extends Activity implements View.OnClickListener,MuPullToRefreshView.OnHeaderRefreshListener,MuPullToRefreshView.OnFooterRefreshListener,Handler.Callback {

	/**
	 * When the intent's "intentparam" equals this value, the topic in "intentvalue" already
	 * carries its first page of shows, so the grid starts filled and no first request is sent.
	 */
	public static final int FROM_TOPIC_LIST=7;

	//指定请求码
	private static final int TAKE_CAMERA_PHOTO = 103;
	//指定请求码
	private static final int PHOTO_REQUEST_CUT = 104;

	/**
	 * The "intentparam" value; it is 0 when the intent gives none.
	 */
	private int mFrom;
	/**活动对象*/
	private TopicBean mTopic;
	/**请求控制器*/
	private TopicControl mControl;
	/**主线程*/
	private Handler mHandler;
	private DialogUtil mDialogUtil; 
	private MuPullToRefreshView mTopicRefreshView;
	private GridView mGridView;
	/**适配器*/
	private ShowGridAdapter mAdapter;
	/**数据集合*/
	private ArrayList<ShowBean> topicShowData;

	/**分页参数*/
	private int lastID;
	/**
	 * firstID is the id of the top show in the grid and is sent for newer pages; lastID is the id
	 * of the bottom show and is sent for older pages. Each is 0 while nothing is loaded.
	 */
	private int firstID;

	private RelativeLayout postLayout;
	private ImageView imgPost;
	private TextView txtTitle;
	private ImageView imgCover;
	private TextView txtDesc;
	private TextView txtZanButton;
	private TextView txtZanNum;

	/**监听器*/
	private UpdateNewTopicShowRadio newTopicShowCast;
	private ImageLoader imgLoader=ImageLoader.getInstance();

	//临时文件
	private String mTempFile;
	/**
	 * The file URI that the camera and crop screens write to. It is rebuilt from mTempFile
	 * whenever a new photo path is made.
	 */
	private Uri uriTempFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_main_home_cnt);

		initTopicHomeParam(savedInstanceState);
		initTopicHomeViews();

		//监听器﹕负责监听消息的变化，即更新最新的状态
		watchShowTopicUpdate();
		buildHeadView();
		getDataByParsedValueCondition();
		updateScreenTitle();

	}

	/**
	 * 初始化参数
	 */
	private void initTopicHomeParam(Bundle savedInstanceState){
		mFrom=0;
		firstID=0;

		if(getIntent()!=null){
			mFrom=getIntent().getIntExtra("intentparam", 0);
		}
		// Read without a check; initTopicHomeViews and updateScreenTitle call methods on this
		// bean.
		mTopic=(TopicBean) this.getIntent().getSerializableExtra("intentvalue");

		//判断是从哪里过来的?
		if(mFrom==FROM_TOPIC_LIST){
			// The grid shares the bean's own show list. For shows with ids [90, 85, 70], firstID
			// becomes 90 and lastID becomes 70.
			topicShowData=mTopic.getShowList();
			if(topicShowData.size()>0){
				lastID=topicShowData.get(topicShowData.size()-1).getId(); 
				firstID=topicShowData.get(0).getId();
			}

		}else{
			topicShowData=new ArrayList<ShowBean>();
			lastID=0;
		}

		TwoApplication.getInstance().addPushAgent();
		mHandler=new Handler(this);
		mControl=new TopicControl(this,mHandler);
		mAdapter=new ShowGridAdapter(this,topicShowData);

		if(savedInstanceState !=null){
			//防止内存不足回收，先读取缓存的临时文件
			mTempFile=savedInstanceState.getString("cameraPath");
		}
		// Rebuilt from the restored path, so a crop result that arrives after the activity is
		// recreated still reads the same file.
		uriTempFile=Uri.parse("file://"+mTempFile); 

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The photo path must survive recreation while the camera or crop screen is in front.
		savedInstanceState.putString("cameraPath",mTempFile);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * 初始化相关布局
	 */
	private void initTopicHomeViews(){
		findViewById(R.id.topichome_back_btn).setOnClickListener(this);
		findViewById(R.id.topichome_share_btn).setOnClickListener(this);

		txtTitle=(TextView) findViewById(R.id.topichome_top_title_txt);
		// Topics of type 1 get an award icon to the left of the title.
		if(mTopic.getType()==1){
			txtTitle.setCompoundDrawablesWithIntrinsicBounds
			(R.drawable.icon_award32, 0, 0, 0);
		}

		imgPost=(ImageView) findViewById(R.id.topichome_join_img);
		imgPost.setOnClickListener(this);

		mTopicRefreshView=(MuPullToRefreshView)findViewById(R.id.topichome_listview);
		mGridView=(GridView) findViewById(R.id.topichome_gridview);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				viewShowNodeDetail(position);
			}
		});
		mTopicRefreshView.setOnHeaderRefreshListener(this);
		mTopicRefreshView.setOnFooterRefreshListener(this);

		postLayout=(RelativeLayout)findViewById(R.id.topicmain_camera_lay);
		postLayout.setOnClickListener(this);

		//隐藏菜单
		ViewParams.showView(postLayout, false);
		findViewById(R.id.topicmain_album_txt).setOnClickListener(this);
		findViewById(R.id.topicmain_camera_txt).setOnClickListener(this);
	}

	/**
	 * 创建列表头
	 */
	private void buildHeadView(){
		imgCover=(ImageView)findViewById(R.id.subhead_topic_cover);
		txtDesc=(TextView)findViewById(R.id.subhead_topic_desc_txt);
		//赞按钮
		txtZanButton=(TextView)findViewById(R.id.subhead_topic_zantxt);
		txtZanNum=(TextView)findViewById(R.id.subhead_topic_zanednum_txt);

		if(mTopic !=null){
			//封面
			imgLoader.displayImage(mTopic.getCover(), imgCover);
			txtZanNum.setText(mTopic.getZanNum()+"");
			txtZanButton.setOnClickListener(this);

			txtDesc.setText(mTopic.getDescribe());
			// The cover is a square one third of the screen width; a screen 1080 wide gives 360 ×
			// 360.
			int mSzie=TwoApplication.getInstance().getScreenWidth()/3;
			RelativeLayout.LayoutParams mParams=new RelativeLayout.LayoutParams(mSzie,mSzie);
			imgCover.setLayoutParams(mParams);
		}
	}

	/**
	 * 浏览单个发布活动的详情
	 */
	private void viewShowNodeDetail(int pos){
		Intent intent=new Intent();
		intent.setClass(this, ShowDetailActivity.class);
		// The position indexes topicShowData, the same list the adapter draws, so the tapped cell
		// and the show id match.
		intent.putExtra("intentparam",URLRouter.SHOW_DETAIL_URL+URLRouter.addShowID(topicShowData.get(pos).getShowID()));
		startActivity(intent);
	}

	/**
	 * 监听话题秀的变化
	 */
	private void watchShowTopicUpdate(){
		newTopicShowCast=new UpdateNewTopicShowRadio();
		IntentFilter filter=new IntentFilter();
		filter.addAction("15012605");
		registerReceiver(newTopicShowCast,filter);
	}

	/**
	 * 开始加载数据
	 */
	private void getDataByParsedValueCondition(){
		// A grid already filled from the topic list needs no first page. Otherwise the dialog
		// stays up until handleMessage gets any reply.
		if(topicShowData==null || topicShowData.size()==0){
			if(mDialogUtil==null){
				mDialogUtil=new DialogUtil(this);
			}
			mDialogUtil.showDialog("",false);
			requestTopicShowData();
		}
	}

	/**
	 * 根据类型更新title信息
	 */
	private void updateScreenTitle(){
		//更新title 
		if(StringUtil.isNull(mTopic.getTitle())){
			txtTitle.setText(getString(R.string.main_topic));
		}else{
			txtTitle.setText(mTopic.getTitle());
		}
	}

	/**
	 * 获取话题秀内容(分页加载)
	 */
	private void requestTopicShowData(){
		TwoApplication inst=TwoApplication.getInstance();
		// Asks for 20 shows after lastID; with lastID 0 this is the first page.
		mControl.getTopicShowList(inst.getUid(),mTopic.getTopicID(),
				lastID,inst.getDevice(),20);
	}

	/**
	 * 获取最新话题内容
	 */
	private void requestNewShowData(){
		TwoApplication inst=TwoApplication.getInstance();
		mControl.getTopicNewShowList(inst.getUid(),mTopic.getTopicID(),
				firstID,inst.getDevice(),20);
	}

	@Override
	public void onHeaderRefresh(MuPullToRefreshView view) {
		requestNewShowData();
		// The refresh indicator closes after a fixed second, whether or not the reply has arrived;
		// the grid changes later in handleMessage.
		mTopicRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mTopicRefreshView.onHeaderRefreshComplete(
						getString(R.string.push_footer_just));
				mTopicRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onFooterRefresh(MuPullToRefreshView view) {
		requestTopicShowData();
		mTopicRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mTopicRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * 跳转到登录界面
	 */
	private void openLoginScreen(){
		startActivity(new Intent(this,LoginActivity.class));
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
	public void onDestroy() {
		// Pairs with the registration in watchShowTopicUpdate. Clears the topic tag that
		// joinTheTopic set for the posting screen.
		unregisterReceiver(newTopicShowCast);
		TwoApplication.getInstance().setTopicTag(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			// Back closes an open post menu first. Only a second press cancels the request and
			// finishes the screen.
			if(postLayout.getVisibility()==View.VISIBLE){
				hidePostLayout();
				return true;
			}else{
				exitTopicScreen();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){
		// The like button only logs; nothing is sent.
		case R.id.subhead_topic_zantxt:
			LogUtil.ShowLog("subhead_topic_zantxbutton........");
			break;
		case R.id.topichome_back_btn:
			exitTopicScreen();
			break;

		case R.id.topichome_share_btn:
			openSharePanel();
			break;

		case R.id.topichome_join_img:
			showPostTypePanel();
			break;

			//点击菜单.隐藏
		case R.id.topicmain_camera_lay:
			hidePostLayout();
			break;

		case R.id.topicmain_album_txt:	//相册

			if(TwoApplication.getInstance().isLoggedIn()){
				// Each pick gets a new timestamped file, so a later photo does not write over one
				// still in use. A user who is not logged in is sent to the login screen instead.
				mTempFile=SystemUtil.getPhotoPath()+CalendarUtil.getTimestamp()+".jpg";
				uriTempFile=Uri.parse("file://"+mTempFile);
				IntentUtil.selectAlbumAndCropPhoto(this,uriTempFile,PHOTO_REQUEST_CUT);
				hidePostLayout();
			}else{
				openLoginScreen();
			}

			break;

		case R.id.topicmain_camera_txt: //拍照

			if(TwoApplication.getInstance().isLoggedIn()){
				mTempFile=SystemUtil.getPhotoPath()+CalendarUtil.getTimestamp()+".jpg";
				uriTempFile=Uri.parse("file://"+mTempFile);
				IntentUtil.takeFromCamera(this,uriTempFile,TAKE_CAMERA_PHOTO);
				hidePostLayout();
			}else{
				openLoginScreen();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 发布活动
	 */
	private void joinTheTopic(){

		// With no topic or a topic id of 0, the cropped photo is not posted.
		if(mTopic !=null && mTopic.getTopicID()!=0){
			Intent intent=new Intent();
			intent.setClass(this,PostFilterAndMarkActivity.class);
			//设置水印
			WaterMarkBean markBean=new WaterMarkBean();
			markBean.setFileName(mTempFile);
			intent.putExtra("intentparam",markBean);

			//特殊话题
			TagBean tagBean=new TagBean();
			tagBean.setTagID(mTopic.getTopicID());
			tagBean.setTag(mTopic.getTitle());
			tagBean.setType(AppConst.TAG_TOPIC);

			// The posting screen can read this tag from the application object; onDestroy resets
			// it to null.
			TwoApplication.getInstance().setTopicTag(tagBean);

			startActivity(intent);
		}
	}

	/**
	 * 返回列表页面
	 */
	private void exitTopicScreen(){
		// Cancelling stops a reply from reaching handleMessage after the screen is gone.
		mControl.cancelRequest();
		finish();
	}

	/**
	 * 打开分享面板
	 */
	private void openSharePanel(){
		ShareContentBase mShare=new ShareContentBase(this);
		mShare.openTopicPanel(mTopic);

	}
	/**
	 * 显示菜单
	 */
	private void showPostTypePanel(){
		ViewParams.showView(postLayout,true);
		Animation fedeIn=AnimationUtils.loadAnimation(this,R.anim.in_fade_only);
		postLayout.startAnimation(fedeIn);
	}

	/**
	 * 隐藏菜单
	 */
	private void hidePostLayout(){
		ViewParams.showView(postLayout, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A camera result goes on to the crop step, which reports back under PHOTO_REQUEST_CUT.
		// That result decodes the cropped image, writes it to mTempFile and opens the posting
		// screen. A cancelled camera or crop screen does neither.
		switch(requestCode){
		case TAKE_CAMERA_PHOTO:  //相机
			if(resultCode!=RESULT_OK) break;
			IntentUtil.startPhotoZoom(this,uriTempFile,PHOTO_REQUEST_CUT);
			break;

		case PHOTO_REQUEST_CUT:
			if(resultCode!=RESULT_OK) break;
			if(uriTempFile !=null){
				Bitmap bitmap=BmpUtil.decodeUriAsBitmap(this,uriTempFile);
				// The cropped image is written back to mTempFile, the path that joinTheTopic gives
				// the posting screen.
				BmpUtil.saveBitmapToSD(bitmap, "file://"+mTempFile);
				joinTheTopic();
			}else{
				ToastUtil.ShowToast(this.getApplicationContext(),R.string.hint_err_device);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Whatever the reply, the first message closes the loading dialog and drops it. A later
		// empty grid makes a new dialog.
		if(mDialogUtil !=null){
			mDialogUtil.hideDialog();
			mDialogUtil=null;
		}
		switch(msg.what){

		// Older page: appended to the end. lastID is taken from its end; firstID only from the
		// first page, so newer pages start above the whole grid.
		case MsgCode.GET_TOPIC_SHOW_OK:
			// The reply's bean replaces mTopic, so the header and title below show the server's
			// current values.
			mTopic=(TopicBean) msg.obj;
			ArrayList<ShowBean> mList=null;
			if(mTopic !=null){
				mList=mTopic.getShowList();
			}

			if(mList!=null && mList.size()>0){
				lastID=mList.get(mList.size()-1).getId(); 
				if(topicShowData.size()==0)
					firstID=mList.get(0).getId();
				topicShowData.addAll(mList);
				mAdapter.notifyDataSetChanged();

				//刷新头部
				txtDesc.setText(mTopic.getDescribe());
				imgLoader.displayImage(mTopic.getCover(), imgCover);
				updateScreenTitle();
			}
			break;

		case MsgCode.GET_TOPIC_SHOW_FAIL:
			ToastUtil.ShowToast(this,(String)msg.obj);
			break;

		case MsgCode.GET_TOPIC_SHOW_ERROR:
			ToastUtil.ShowToast(this,
					ErrorMsg.getErrorMessage((String)msg.obj));
			break;

			//最新话题
		case MsgCode.GET_NEW_TOPIC_SHOW_OK:
			mTopic=(TopicBean) msg.obj;
			ArrayList<ShowBean> mLatest=null;
			if(mTopic != null){
				mLatest=mTopic.getShowList();
			}
			if(mLatest !=null && mLatest.size()>0){
				firstID=mLatest.get(0).getId(); 
				// Into an emptied grid (after the update broadcast) older pages go on from this
				// page's end.
				if(topicShowData.size()==0)
					lastID=mLatest.get(mLatest.size()-1).getId();
				// Newer shows go to the front. The adapter is given the list again instead of only
				// being told it changed.
				topicShowData.addAll(0,mLatest);
				mAdapter.refresh(topicShowData);

				//更新头部
				txtDesc.setText(mTopic.getDescribe());
				imgLoader.displayImage(mTopic.getCover(), imgCover);
				updateScreenTitle();
			}

			break;

		case MsgCode.GET_NEW_TOPIC_SHOW_FAIL:
			ToastUtil.ShowToast(this,(String)msg.obj);
			break;

		case MsgCode.GET_NEW_TOPIC_SHOW_ERROR:
			ToastUtil.ShowToast(this,
					ErrorMsg.getErrorMessage((String)msg.obj));
			break;

		case MsgCode.SYSTEM_MAINTAINING:
			ToastUtil.ShowToast(this,
					ErrorMsg.getErrorMessage((String)msg.obj));
			break;

		}
		// Returning false lets the Handler run its own handleMessage too; the plain Handler made
		// in initTopicHomeParam adds nothing there.
		return false;
	}


	/**
	 * 最新话题生成的监听器
	 */
	private class UpdateNewTopicShowRadio
	extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction=intent.getAction();
			LogUtil.ShowLog("UpdateShowRecommendRadipdateShowRecomm="+mAction);
			if("15012605".equals(mAction)
					){
				// Resetting firstID and emptying the grid makes the next newer-page reply rebuild
				// the grid and both cursors from scratch.
				firstID=0;
				topicShowData.clear();
				mAdapter.refresh(topicShowData);
				requestNewShowData();
			}	
		}
	}
}
