/*
 * Lets the user place text tags on a square preview of the photo passed in the intent, then
 * uploads the image and posts it with its tags, address and topic. The user taps the preview to
 * pick a point and types a brand or shuo tag. Tags can be dragged, edited or deleted, and each
 * change redraws every tag view from tagBeans. mCurrentStatus decides how touches, clicks and the
 * Enter key act. Publishing has two steps that meet in handleMessage: first the image upload,
 * then, once the upload succeeds, the server post.
 */
package android.twohou.com;

import adapter.MovingTouchListener;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.twohou.com.base.AppConst;
import android.twohou.com.base.TwoApplication;
import android.twohou.com.base.ViewParams;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.BannerBean;
import bean.GeoBean;
import bean.TagBean;
import bean.UserInfoBean;
import bean.WaterMarkBean;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import httpcontrol.ErrorMsg;
import httpcontrol.MsgCode;
import httpcontrol.ShowControl;
import httpcontrol.UpyunControl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import services.TwoHouBroadCast;

import utils.AppUtil;
import utils.DialogUtil;
import utils.IMEUtil;
import utils.LogUtil;
import utils.StringUtil;
import utils.SystemUtil;
import utils.ToastUtil;

/**
 * 最终发布内容,增加单品标签 Activity
 * 
 */
public class PostTagActivity extends Activity implements View.OnClickListener,Handler.Callback {
	private static final int STATUS_PENDING =20;//idle
	private static final int STATUS_NEW = 21;//new tag
	private static final int STATUS_EDIT =22;//edit tag
	
	/**
	 * One of STATUS_PENDING, STATUS_NEW or STATUS_EDIT; confirmCurrentTag and deleteCurrentTagView
	 * return it to STATUS_PENDING.
	 */
	private int mCurrentStatus;
	/**
	 * Index into tagBeans of the tag last pressed or being edited; -1 until a tag is pressed.
	 */
	private int mIndex;
	private ShowControl mControl;
	private DialogUtil mDialogUtil;
	private TextView txtPublish;
	private ImageView imgPreview;
	private ImageView imgWater;
	private ImageView imgTapPosition;
	/**
	 * Flips on each preview tap while pending, and shows or hides the tap marker and tapLayout
	 * together.
	 */
	private boolean isShowingMark;
	private LinearLayout tapLayout,editLayout;
	private Handler mHandler;
	private WaterMarkBean waterNode;
	private EditText edtInput;
	private RelativeLayout tagContainLayout;
	/**
	 * Tag being typed: a new object in STATUS_NEW, or the same object held in tagBeans in
	 * STATUS_EDIT.
	 */
	private TagBean tmpTag;
	/**
	 * Tags in pixels relative to the preview's top-left corner; the watermark tag of type 6 is
	 * added first and is never drawn as a text view.
	 */
	private List<TagBean> tagBeans;
	/** The tags one publish sends: copies of tagBeans, then the link, address and topic. */
	private List<TagBean> postTags;
	/**
	 * lastX and lastY hold the last tap in activity coordinates, so lastY includes tabbarOffset;
	 * screenWidth is both sides of the square preview.
	 */
	private int lastX,lastY,tabbarOffset,screenWidth;
	/**
	 * Set by the tag-press message and cleared on release or redraw, so a long click opens the
	 * editor only during a real press on a tag.
	 */
	private boolean tagClicked;
	private TextView txtDelete,txtMapAddr,txtCopyUrl,txtClearUrl;
	/**
	 * Link taken from the clipboard, or null when none is pasted or it was cleared.
	 */
	private TagBean mTaobao;
	/**
	 * Location sent with the post; changed in place by the map picker result.
	 */
	private GeoBean mGeoBean;
	private RelativeLayout.LayoutParams subLayParams;
	/**
	 * Request code that matches the map picker's result in onActivityResult.
	 */
	private static final int SELECT_MAP_RESULT = 1501281;
	private Animation fadeAni;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_show_step_tags);
		initTagPostParam();
		// finish() does not stop initTagPostParam, so this check skips building views when the
		// photo parameter was missing.
		if(isFinishing()){
			return;
		}
		initTagPostViews();
		initDefaultGeoViews();
		buildWaterMarkView();
	}
	
	/**
	 * 读取传入的图片参数，初始化页面状态 */
	private void initTagPostParam() {//init all params
		// Leaves waterNode null when the extra is absent; deleteLocalTempFile checks for that null
		// case later in onDestroy.
		if(getIntent()!=null){
			waterNode = (WaterMarkBean) getIntent().getSerializableExtra("intentparam");
		}
		if(waterNode==null || StringUtil.isNull(waterNode.getFileName())){
			ToastUtil.ShowToast(getApplicationContext(), R.string.hint_err_param);
			finish();
		}
		mIndex = -1;
		tagClicked = false;
		isShowingMark = false;
		mCurrentStatus=STATUS_PENDING;
		mHandler = new Handler(this);
		mControl = new ShowControl(this,mHandler);
		mDialogUtil = new DialogUtil(this);
		tagBeans =new ArrayList<TagBean>();
		// Title bar height: the preview sits below it, so vertical positions are shifted by this
		// amount between activity and preview coordinates.
		tabbarOffset = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
		screenWidth =SystemUtil.getWindowWidth(this);
		TwoApplication.getInstance().addPushAgent();
		fadeAni = AnimationUtils.loadAnimation(this, R.anim.scale_fade_ani);
	}

	private void initTagPostViews() {
		tapLayout= (LinearLayout) findViewById(R.id.post_tags_lay);
		imgTapPosition = (ImageView) findViewById(R.id.post_tag_tmp_position);
		txtPublish = (TextView) findViewById(R.id.post_tags_publish_btn);
		txtPublish.setOnClickListener(this);
		findViewById(R.id.post_tags_back_btn).setOnClickListener(this);
		findViewById(R.id.post_tag_brand_txt).setOnClickListener(this);
		findViewById(R.id.post_tag_shuo_txt).setOnClickListener(this);
		
		tagContainLayout = (RelativeLayout) findViewById(R.id.post_tags_inlay);
		txtCopyUrl = (TextView) findViewById(R.id.post_tags_urlcopy_txt);
		txtCopyUrl.setOnClickListener(this);
		txtClearUrl = (TextView) findViewById(R.id.post_tags_deleteurl_txt);
		txtClearUrl.setOnClickListener(this);
		txtMapAddr = (TextView) findViewById(R.id.post_tags_mapselect_txt);
		txtMapAddr.setOnClickListener(this);
		
		
		// Both the tag container and the image get the same screenWidth by screenWidth frame below
		// the title bar, so tag margins in the container match image pixels.
		RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(screenWidth,screenWidth);
		frameParams.setMargins(0, tabbarOffset, 0, 0);
		tagContainLayout.setLayoutParams(frameParams);
		imgPreview = (ImageView) findViewById(R.id.post_img_preview);
		
		ImageLoader.getInstance().displayImage("file://" + waterNode.getFileName(), imgPreview);
		imgPreview.setLayoutParams(frameParams);
		imgPreview.setOnClickListener(this);
		// Returns false so the click listener still runs after this, and checkFocusPosition sees
		// the coordinates just recorded here.
		imgPreview.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mCurrentStatus==STATUS_PENDING){//可以显示+
					lastX = (int) event.getX();
					// Adds the title bar height so the marker, placed in activity coordinates,
					// sits under the finger. Example: y 200 with offset 96 gives 296; createNewTag
					// subtracts it back to 200.
					lastY = (int) event.getY()+tabbarOffset;
				}else if(mCurrentStatus == STATUS_NEW){
					// A touch on the photo while a new tag is open saves it, just like Enter.
					confirmCurrentTag();
					buildDraggableTagsViews();
				}
				
				return false;
			}
		});
		
	
		
		txtDelete=(TextView) findViewById(R.id.post_tags_delete_btn);//delete current tag
		txtDelete.setOnClickListener(this);
		editLayout =(LinearLayout) findViewById(R.id.post_tags_edit_lay);
		edtInput =(EditText) findViewById(R.id.post_tags_input_edt);
		
		int max = getResources().getInteger(R.integer.tag_max_words);
		edtInput.setHint(getString(R.string.post_tag_limit,max));
		
		ViewParams.showView(editLayout, false);
		edtInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on ACTION_DOWN, so one Enter press saves once; returning false lets
				// the EditText still handle the key.
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
					confirmCurrentTag();
					buildDraggableTagsViews();
				}
				return false;
			}});
		
		ViewParams.showView(tapLayout, false);
		ViewParams.showView(imgTapPosition, false);
	}
	/**检测是否显示选择位置的提示*/
	private void checkFocusPosition(){
		// Only the pending state toggles the marker, at lastX and lastY; in STATUS_NEW it is
		// forced hidden, and in STATUS_EDIT the flag is left as it is.
		if(mCurrentStatus==STATUS_PENDING){
			isShowingMark = !isShowingMark;
			if(isShowingMark){
				RelativeLayout.LayoutParams wParam = new RelativeLayout.LayoutParams(15,15);
				wParam.leftMargin=lastX;
				wParam.topMargin=lastY;
				imgTapPosition.setLayoutParams(wParam);
			}
		}else if(mCurrentStatus==STATUS_NEW ){
			isShowingMark = false;
		}
	

		ViewParams.showView(tapLayout, isShowingMark);
		ViewParams.showView(imgTapPosition, isShowingMark);
		
		if(isShowingMark){
			tapLayout.startAnimation(fadeAni);
		}
		
	}
	
	
	private void initDefaultGeoViews() {
		mGeoBean = MapSetPositionActivity.getDefaultGeo(this);
		// A province ID of "0" shows the nationwide hint instead of an address.
		if(!mGeoBean.getProvID().equals("0") && mGeoBean.getProvID()!="0"){
			txtMapAddr.setText(mGeoBean.getAddress());
		}else{
			txtMapAddr.setText(getString(R.string.hint_all_country));
		}
		LogUtil.ShowLog("initDefaultGeoViews====="+mGeoBean);
	}
	/**水印加在上面*/
	private void buildWaterMarkView() {
		if(waterNode==null){
			LogUtil.ShowLog("No watermark");
			return;
		}else{
			LogUtil.ShowLog(waterNode.toString());
		}
		// The watermark goes in as an ordinary tag of type 6 so it is sent with the user tags;
		// publishThisPost converts its position like any other tag.
		TagBean mWaterTag = new TagBean();
		mWaterTag.setPosx(waterNode.getPosx());
		mWaterTag.setPosy(waterNode.getPosy());
		mWaterTag.setType(6);
		mWaterTag.setTagID(waterNode.getWaterMarkID());
		tagBeans.add(mWaterTag);
		
		imgWater = (ImageView) findViewById(R.id.post_save_watermark_img);
		imgWater.setImageResource(waterNode.getResID());
		int dw = waterNode.getWidth();
		int dh = waterNode.getHeight();
		
		// Size as a percentage of screenWidth. Example: dw 216 on a 1080 screen gives 20, and the
		// tag string then carries 10 and 10 after the name.
		mWaterTag.setWidth(dw*100/screenWidth);
		mWaterTag.setHeight(dh*100/screenWidth);
		mWaterTag.setTag(waterNode.getWaterNameByID(waterNode.getWaterMarkID())+"|"+mWaterTag.getWidth()/2+"|"+mWaterTag.getHeight()/2);
		// The view is drawn at half the stored width and height, placed at the stored position
		// plus the title bar height.
		RelativeLayout.LayoutParams wParam = new RelativeLayout.LayoutParams(dw/2,dh/2);
		imgWater.setLayoutParams(wParam);
		wParam.leftMargin = waterNode.getPosx();
		wParam.topMargin = waterNode.getPosy() + tabbarOffset;
		imgWater.setLayoutParams(wParam);
		
		imgWater.setOnTouchListener(null);
		imgWater.setClickable(false);
		imgWater.setTag(0);
		ViewParams.showView(imgWater, true);
	}
	/**检测系统版本，配置剪切板操作*/
	private void checkSDKVersionClipBoard(){
		// Once a link is shown, tapping the button again previews it in the in-app browser instead
		// of pasting again.
		if(txtCopyUrl.getText().toString().trim().startsWith("http")){
			webPreviewUrl();
		}else{
			if(Build.VERSION.SDK_INT>=11){
				   pasteUrlFromClipboardHoney();
			}else{
			      pasteFromOldVersionClipboard();
			}
	     }
	}
	
	@TargetApi(11)@SuppressWarnings("deprecation")
	private void pasteUrlFromClipboardHoney() {
				ClipboardManager cmb = (ClipboardManager)this.getSystemService(CLIPBOARD_SERVICE);
			 if(cmb.hasPrimaryClip()){
				 // coerceToText turns any clip item, such as a URI or intent, into text before the
				 // check.
				 String mPaste = cmb.getPrimaryClip().getItemAt(0).coerceToText(this).toString();
				 judgeUrlFormat(mPaste);
			 }else{
				 txtCopyUrl.setText(getString(R.string.hint_empty_clipbd));
			 }
	}
	//below API level 11
	private void pasteFromOldVersionClipboard() {
		       String mPaste = null;
			try {
				android.text.ClipboardManager c = (android.text.ClipboardManager)getSystemService(PostTagActivity.CLIPBOARD_SERVICE);   
				  mPaste=c.getText().toString().trim();//将ClipBoard中的字符传递给paste   
				  judgeUrlFormat(mPaste);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.ShowToast(this, R.string.hint_low_sys_ver);
			}  
	}
	private void judgeUrlFormat(String mPaste){
		ViewParams.showView(txtClearUrl, false);
		if(StringUtil.isNull(mPaste)){
			txtCopyUrl.setText(getString(R.string.hint_empty_clipbd));
		}else if(mPaste.indexOf("http")>=0){
			int pos = mPaste.indexOf("http");
			String s = mPaste.substring(pos);
			mTaobao = new TagBean();
			// Type 7 marks the pasted link. It stays outside tagBeans; requestServerSaving adds it to
			// postTags.
			mTaobao.setType(AppConst.TAG_TAO_BAO);
			mTaobao.setTag(s);
			txtCopyUrl.setText(s);
			ViewParams.showView(txtClearUrl, true);
		}else{
			 txtCopyUrl.setText(getString(R.string.hint_http_url));
		}
	
	}
	private void  clearUrlTag(){
		// Dropping mTaobao keeps the link out of postTags at the next save, and restores the paste
		// prompt.
		mTaobao=null;
		txtCopyUrl.setText(getString(R.string.ui_paste));
		ViewParams.showView(txtClearUrl, false);
	}
	
	
	private void openMapSelectScreen() {
		Intent intent = new Intent();
		intent.setClass(this, MapSetPositionActivity.class);
		// The current location goes to the picker; the answer comes back through onActivityResult
		// with SELECT_MAP_RESULT.
		intent.putExtra("intentparam", mGeoBean);
		 startActivityForResult(intent, SELECT_MAP_RESULT);
	}
	

	
	private void webPreviewUrl(){
		Intent intent = new Intent();
		BannerBean banner = new BannerBean();
		banner.setTitle(getString(R.string.preview_bangk_url));
		// mTaobao is not null here, because the button text starts with "http" only after
		// judgeUrlFormat has set it.
		banner.setParsedValue(mTaobao.getTag());
		banner.setBannerID(12);
		intent.setClass(this, TwoWebBrowserActivity.class);
		intent.putExtra("intentparam", banner);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode ==RESULT_OK && requestCode==SELECT_MAP_RESULT ){
			if(data==null) return;
			// Fields are copied into the existing mGeoBean rather than replacing it, so any fields
			// the picker does not return are kept.
			GeoBean geo = (GeoBean) data.getSerializableExtra("intentparam");
			txtMapAddr.setText(geo.getAddress());
			mGeoBean.setLat(geo.getLat());
			mGeoBean.setLng(geo.getLng());
			mGeoBean.setAddress(geo.getAddress());
			mGeoBean.setProvID(geo.getProvID());
			mGeoBean.setProvName(geo.getProvName());
			LogUtil.ShowLog("onActivityResult="+mGeoBean.toString());
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post_tags_back_btn:
			backPriorTagPostScreen();
			break;
		case R.id.post_tags_publish_btn:
			publishThisPost();//the only entrance for upload
			break;
		case R.id.post_img_preview:
			checkFocusPosition();
			break;
		case R.id.post_tags_mapselect_txt:
			openMapSelectScreen();
			break;
		case R.id.post_tags_urlcopy_txt:
			checkSDKVersionClipBoard();
			break;
		case R.id.post_tags_deleteurl_txt:
			clearUrlTag();
			break;
		case R.id.post_tag_brand_txt:
			checkFocusPosition();
			// checkFocusPosition runs first while still pending, so the tap marker is toggled
			// before the tag editor opens at lastX and lastY.
			createNewTag(AppConst.TAG_BRAND);
			break;
		case R.id.post_tag_shuo_txt:
			checkFocusPosition();
			createNewTag(AppConst.TAG_SHUO_SHUO);
			break;
		case R.id.post_tags_delete_btn:
			deleteCurrentTagView();
			break;
		default:
			break;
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
	public void onDestroy() {
		// Also clears the shared topic tag so the next post screen starts without it.
		deleteLocalTempFile();
		TwoApplication.getInstance().setTopicTag(null);
		super.onDestroy();
	}
	
	private void backPriorTagPostScreen() {
		Intent intent = new Intent();
		intent.setClass(this, PostFilterAndMarkActivity.class);
		intent.putExtra("intentparam", waterNode);
		startActivity(intent);
		finish();
	}
	private void exitCurrentPostScreen() {
		// A topic broadcast is sent only when a topic tag with a positive ID was attached; the
		// location broadcast is always sent.
		TagBean mTopicTag = TwoApplication.getInstance().getTopicTag();
		if(mTopicTag!=null&& mTopicTag.getTagID()>0){
			TwoHouBroadCast.sendObjectBroadCast(this, "15012605", null, null);
		}
		TwoHouBroadCast.sendObjectBroadCast(this, "15012604", "intentoptio", mGeoBean);
		TwoApplication.getInstance().setTopicTag(null);
		imgPreview=null;
		imgWater = null;
		// Stops any ShowControl request still running for this screen.
		mControl.cancelRequest();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	backPriorTagPostScreen();
        }
		// Returns true for every key, so the activity consumes all key-down events and Back only
		// returns to the filter screen.
		return true;
	}
	/**
	 * Builds postTags from tagBeans and checks that at least one brand or shuo tag exists, then
	 * starts the upload. The result arrives in handleMessage, which calls requestServerSaving.
	 */
	public void publishThisPost() {
		if(tagBeans!=null && tagBeans.size()>0){
			int num = tagBeans.size();
			int sum=0;
			postTags = new ArrayList<TagBean>();
			for(int i=0;i<num;i++){
				TagBean tmp = tagBeans.get(i);
				LogUtil.ShowLog(tmp.toString());
				// The watermark of type 6 does not count, so a post with only the watermark is
				// refused.
				if(tmp.getType()==AppConst.TAG_BRAND || tmp.getType()==AppConst.TAG_SHUO_SHUO){
					sum++;
				}
				// Pixel positions become a percentage of screenWidth in copies kept in postTags, so
				// tagBeans keeps the pixels and a second publish converts them afresh.
				// Example: screenWidth 1080, posx 540 gives 50. The y value is also divided by
				// width because the preview is square, screenWidth by screenWidth.
				int sx = tmp.getPosx()*100/screenWidth;
				int sy = tmp.getPosy()*100/screenWidth;
				TagBean mPost = new TagBean(tmp.getType());
				mPost.setTagID(tmp.getTagID());
				mPost.setTag(tmp.getTag());
				mPost.setWidth(tmp.getWidth());
				mPost.setHeight(tmp.getHeight());
				mPost.setPosx(sx);
				mPost.setPosy(sy);
				postTags.add(mPost);
				LogUtil.ShowLog(mPost.toString());
			}
			if(sum<1){
				ToastUtil.ShowToast(this, R.string.hint_less_tags);
				return;
			}
		}else{
			ToastUtil.ShowToast(this, R.string.hint_less_tags);
			return;
		}
		// Publish stays disabled until a failure or post-result message enables it again, so a
		// second tap cannot start a second upload.
		txtPublish.setEnabled(false);
		mDialogUtil.showDialog(getString(R.string.hint_show_posting), false);
		// Takes the last four characters as the extension. Example: "/sdcard/a.jpg" gives ".jpg".
		String mExt = waterNode.getFileName().substring(waterNode.getFileName().length()-4);
		String webFile = AppUtil.getShowAttachmentServerName(TwoApplication.getInstance().getUid(), mExt);
		// The remote name is stored on waterNode so requestServerSaving can send it as the image
		// URL after the upload.
		waterNode.setWebUrl(webFile);
		UpyunControl upyun = new UpyunControl(this, mHandler);
		upyun.uploadAttachment(waterNode.getFileName(), webFile);
	}
	/**delete files */
	private void deleteLocalTempFile() {// delete the local image file
		LogUtil.ShowLog("deleteLocalTempFil=="+waterNode);
		if(waterNode==null || StringUtil.isNull(waterNode.getFileName())){
			return ;
		}
		File f = new File(waterNode.getFileName());
		// File.deleteOnExit only marks the file to be removed when the Java runtime ends.
		f.deleteOnExit();
	}
	private void requestServerSaving() {
		mDialogUtil.showDialog(getString(R.string.hint_show_posting), false);
		// The pasted link, the address and the topic tag are appended only here, after the upload,
		// to the postTags this publish built. The array order is watermark, user tags, link,
		// address, topic.
		if(mTaobao!=null && !StringUtil.isNull(mTaobao.getTag())){
			// A new list is needed only if publishThisPost produced none.
			if(postTags==null || postTags.size()==0){
				postTags = new ArrayList<TagBean>();
			}
			postTags.add(mTaobao);
		}
		
		if(postTags==null || postTags.size()==0){
			postTags =new ArrayList<TagBean>();
		}
		// A zero latitude or a province ID of "0" both replace the location with the fixed
		// default: province 15, fixed coordinates and the map_dft_city address.
		if(mGeoBean!=null && mGeoBean.getLat()==0){
			setDefaultShanghai();
		}
		if(mGeoBean.getProvID()=="0" || mGeoBean.getProvID().equals("0")){
			setDefaultShanghai();
		}
		//add address
		TagBean addr = new TagBean();
		addr.setTag(mGeoBean.getAddress());
		addr.setType(AppConst.TAG_PLACE);
		addr.setTagID(1);
		postTags.add(addr);
		
		// The shared topic tag is added only when its ID is positive.
		TagBean mTopicTag = TwoApplication.getInstance().getTopicTag();
		if(mTopicTag!=null && mTopicTag.getTagID()>0){
			postTags.add(mTopicTag);
		}
		
		 JSONArray tagArray  = ShowControl.parseTagArrayToJSON(postTags);
		 LogUtil.ShowLog(tagArray.toString());
		 final UserInfoBean mInfo = TwoApplication.getInstance().getUserInfo();
		 // Also writes the chosen province and address into the shared user info object, so they
		 // stay after this screen closes.
		 mInfo.setProvinceID(mGeoBean.getProvID());
		 mInfo.setProvinceName(mGeoBean.getProvName());
		 mInfo.setAddress(mGeoBean.getAddress());
		 // The reply comes back as SHOW_POST_NEW_OK, FAIL or ERROR in handleMessage.
		 mControl.postNewShowTopic(
				 mInfo.getUid(), 
				 mInfo.getNickname(), 
				 0, 
				 mGeoBean.getProvID(),
				 "",
				 mInfo.getDevice(), 
				 tagArray, 
				 waterNode.getWebUrl() , 
				 0,
				 waterNode.getWaterMarkID(), 
				 waterNode.getFilterID(), 
				 mGeoBean.getLng() +"", 
				 mGeoBean.getLat()+""); 
	}
	private void setDefaultShanghai() {
		// Province name is not changed, so whatever mGeoBean held is still sent with the post.
		mGeoBean.setProvID("15");
		mGeoBean.setLat(31.238068);
		mGeoBean.setLng(121.501654);
		mGeoBean.setAddress(getString(R.string.map_dft_city));
	}
	private void deleteCurrentTagView() {
		// Reached from the delete button, which is shown only in edit mode after a long click has
		// set mIndex.
		if(tagBeans==null || tagBeans.size()==0 || mIndex>=tagBeans.size()) return;
		ViewParams.showView(editLayout, false);
		IMEUtil.ShowIMEPanel(getApplicationContext(), edtInput, false);
		// Removing shifts later indices, which is safe only because the redraw below gives every
		// view its new index.
		tagBeans.remove(mIndex);
		mCurrentStatus = STATUS_PENDING;
		buildDraggableTagsViews();
	}
	private void createNewTag(int type) {// use the last tap point
		// Uses the last tap point. createNewTag removes the title bar offset so the position is
		// relative to the preview, like dragged tags.
		tmpTag = new TagBean();
		tmpTag.setType(type);
		tmpTag.setPosx(lastX);
		tmpTag.setPosy(lastY-tabbarOffset);
		ViewParams.showView(editLayout, true);
		ViewParams.showView(txtDelete, false);
		mCurrentStatus =STATUS_NEW;
		edtInput.setText("");
		edtInput.requestFocus();
		IMEUtil.ShowIMEPanel(getApplicationContext(), edtInput, true);
		tagClicked = false;
	}

	private void confirmCurrentTag() {
		// Does nothing while pending. Empty input drops a new tag and leaves an edited one
		// unchanged, and both paths return to pending.
		if(mCurrentStatus!=STATUS_PENDING){
			ViewParams.showView(tapLayout, false);
			ViewParams.showView(editLayout, false);
			IMEUtil.ShowIMEPanel(getApplicationContext(), edtInput, false);
			final String mCont = edtInput.getText().toString().trim();
			if(tmpTag!=null && !StringUtil.isNull(mCont)){
				tmpTag.setTag(mCont);
				edtInput.setText("");
				if(mCurrentStatus==STATUS_NEW){
					tagBeans.add(tmpTag);
				}else if(mCurrentStatus==STATUS_EDIT){
					// In edit mode tmpTag is the object already at mIndex, so this puts the same
					// object back after its text was changed.
					tagBeans.set(mIndex, tmpTag);
				}
				tmpTag=null;
				mCurrentStatus = STATUS_PENDING;
				IMEUtil.ShowIMEPanel(getApplicationContext(), edtInput, false);
				edtInput.clearFocus();
			}else{
				mCurrentStatus = STATUS_PENDING;
				IMEUtil.ShowIMEPanel(getApplicationContext(), edtInput, false);
				edtInput.clearFocus();
			}
		}
	}
	
	private void buildDraggableTagsViews() {
		// Redraws every tag from scratch: clears tagClicked, removes all views, then adds one
		// draggable view per visible tag.
		tagClicked =false;
		if(tagBeans==null || tagBeans.size()==0){
			tagContainLayout.removeAllViews();
			return;
		}
		
		int num = tagBeans.size();
		tagContainLayout.removeAllViews();
		for(int i=0;i<num;i++){
			TagBean mTag = tagBeans.get(i);
			
			int mType = mTag.getType();
			// Place, watermark and topic tags are kept in the list but skipped, so the TAG_PLACE
			// icon branch below never runs for tags in this list.
			if(mType ==AppConst.TAG_PLACE || mType == 6 || mType == AppConst.TAG_TOPIC ) continue;
			
			TextView textView= new TextView(this);
			textView.setText(mTag.getTag());
			textView.setBackgroundResource(R.drawable.tag_mask);
			textView.setTextColor(getResources().getColor(R.color.white));
			textView.setTextSize(14);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setPadding(20, 0, 20, 0);
			// The view tag holds the index in tagBeans, not the view's own position, so it stays
			// correct even though the watermark at index 0 has no view.
			textView.setTag(i);
			subLayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			subLayParams.leftMargin = mTag.getPosx();
			subLayParams.topMargin = mTag.getPosy();
			textView.setLayoutParams(subLayParams);
			
			if(mType==AppConst.TAG_BRAND){
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_icn_brand, 0, 0, 0);
			}else if(mType==AppConst.TAG_PLACE){
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_icn_place, 0, 0, 0);
			}else if(mType==AppConst.TAG_SHUO_SHUO){
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_icn_shuo, 0, 0, 0);
			}
			
			textView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					boolean ret = false;
					if(tagClicked){//only after a touch-down on the tag, enter edit status
						mIndex = (Integer) v.getTag();
						tmpTag = tagBeans.get(mIndex);
						enterTagEditMode();
						ret = true;
					}
					return ret;
				}
			});
			// Press, drag end and release are reported to handleMessage through mHandler as
			// messages 1312201, 1312202 and 1312203.
			MovingTouchListener movingEventListener = new  MovingTouchListener(mHandler, screenWidth,screenWidth,30,0,0,null);
			textView.setOnTouchListener(movingEventListener);
			tagContainLayout.addView(textView);
        }
	}
	private void enterTagEditMode() {
		// Shows the delete button, which createNewTag hides, and fills the input with the tag's
		// current text.
		mCurrentStatus=STATUS_EDIT;
		ViewParams.showView(editLayout, true);
		ViewParams.showView(txtDelete, true);
		IMEUtil.ShowIMEPanel(getApplicationContext(), edtInput, true);
		edtInput.setText(tmpTag.getTag());
		edtInput.requestFocus();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Hides the progress dialog for every message, including the tag touch messages that never
		// showed it.
		mDialogUtil.hideDialog();
		switch (msg.what) {
		case MsgCode.SYSTEM_MAINTAINING:
			ToastUtil.ShowToast(getApplicationContext(), ErrorMsg.getErrorMessage((String) msg.obj));
			break;
		case MsgCode.UPYUN_ATTACHMENT_OK:// upload success
			requestServerSaving();
			break;
		case MsgCode.UPYUN_ATTACHMENT_FAIL:// upload error
			txtPublish.setEnabled(true);
			ToastUtil.ShowToast(getApplicationContext(), (String) msg.obj);
			break;
		case MsgCode.UPYUN_ATTACHMENT_ERROR:// upload failure
			txtPublish.setEnabled(true);
			ToastUtil.ShowToast(getApplicationContext(), ErrorMsg.getErrorMessage((String) msg.obj));
			break;
	case MsgCode.SHOW_POST_NEW_OK:
		txtPublish.setEnabled(true);
		int mShowID = (Integer) msg.obj;
		// Leaves the screen in every case, but sends the broadcasts and clears state only when the
		// server returned a positive ID.
		if(mShowID>0){
			ToastUtil.ShowToast(getApplicationContext(), R.string.hint_show_succeed);
			exitCurrentPostScreen();
		}
		finish();
		
		break;
	case MsgCode.SHOW_POST_NEW_FAIL:
		txtPublish.setEnabled(true);
		ToastUtil.ShowToast(getApplicationContext(), (String) msg.obj);
		break;
	case MsgCode.SHOW_POST_NEW_ERROR:
		txtPublish.setEnabled(true);
		ToastUtil.ShowToast(getApplicationContext(), ErrorMsg.getErrorMessage((String) msg.obj));
		break;
		case 1312201://tag pressed
			tagClicked = true;
			// Saves the pressed tag's index, which the drag-end case below and the long-click
			// handler both use.
			mIndex = (Integer) msg.obj;
			break;
		case 1312202://move tag finished
			View v = (View) msg.obj;
			// getLeft and getTop are relative to tagContainLayout, which already sits below the
			// title bar, so they are preview pixels like createNewTag's positions.
			TagBean mCurr = tagBeans.get(mIndex);
			
			lastX =v.getLeft();
			lastY = v.getTop();
			
			mCurr.setPosx(v.getLeft());
			mCurr.setPosy(v.getTop());
			
			tagBeans.set(mIndex, mCurr);
			buildDraggableTagsViews();
			break;
		case 1312203://tag released
			LogUtil.ShowLog("mmmmmmmmmmmmm");
			// Closing the press means a long click that fires after release opens no editor.
			tagClicked = false;
			break;
		}
		return false;
	}
	
}
