/*
 * Runs the app's home screen: a cover panel over two tab fragments, a photo-posting flow, and the
 * link between the location listener and the user's stored place. onCreate wires the views,
 * location listener, broadcast receiver and push alias in a fixed order. Location results arrive
 * as Handler messages; a city-level result sets isLocationReady and rebroadcasts it, and that flag
 * gates tab switching and the cover's swipe gesture. App broadcasts drive sign-out, tab-bar
 * visibility and avatar refresh. Posting goes camera or album, then crop, then decode, then the
 * post screen, with the file path kept across activity recreation.
 */
package android.twohou.com;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.twohou.com.base.AppConst;
import android.twohou.com.base.TwoApplication;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.TagBean;
import bean.UserDataBean;
import bean.UserInfoBean;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;

import fragment.MainDiscoveryFragment;
import fragment.MainShaiShaiFragment;

import httpbase.AsyncHttpPost;

import httpcontrol.ErrorMsg;
import httpcontrol.MsgCode;

import java.io.File;
import java.util.Set;

import org.json.JSONException;

import services.AMapSDKListener;
import services.TwoHouBroadCast;

import utils.AppUtil;
import utils.BmpUtil;
import utils.CalendarUtil;
import utils.CityUtil;
import utils.IntentUtil;
import utils.LogUtil;
import utils.SPUtil;
import utils.StringUtil;
import utils.SystemUtil;
import utils.ToastUtil;

public class MainHomeActivity extends FragmentActivity implements Handler.Callback,View.OnClickListener,
View.OnTouchListener,GestureDetector.OnGestureListener{
	/**
	 * Request codes for startActivityForResult. A camera result is sent on to cropping under
	 * PHOTO_REQUEST_CUT. The album picker also uses PHOTO_REQUEST_CUT, so its result goes straight
	 * to decoding.
	 */
	private final static int TAKE_CAMERA_PHOTO = 101;
	private final static int PHOTO_REQUEST_CUT = 102;
	private RelativeLayout coverLayout;
	private RelativeLayout postLayout;
	/**
	 * Pixel radius handed to the round-avatar display options in updateAvatar.
	 */
	private int avatarRadius;
	private TextView topCityName;
	private TextView txtPlaceInput;
	private TextView txtGoTo;
	private TextView txtHot1;
	private TextView txtHot2;
	private TextView txtHot3;
	private TextView txtMust;
	private TextView txtGuide;
	private TextView txtTravel;
	private TextView txtSlogn;
	private TextView txtTargetHint;
	private ImageView topAvatar;
	private ImageView mainCoverBgImg;

	private Handler mHandler;
	private RadioGroup mainRadioGroup;
	private LinearLayout newShowLay;
	/**
	 * Index 0 is the discovery tab and index 1 the second tab; fragments, tabNorm and tabHilite
	 * use the same indices.
	 */
	private RadioButton [] radios;
	private MainParentBroadcastReceiver mainReceiver;
	private GestureDetector detector;
	private Animation mPushUp;
	private Animation mHideFromDown;
	/**
	 * fragments[0] is MainDiscoveryFragment and fragments[1] is MainShaiShaiFragment, both set in
	 * initMainViews.
	 */
	private Fragment [] fragments = new Fragment[2];
	private int [] tabNorm , tabHilite;
	/**
	 * Server-configured channel labels in switchShowSubScreen order (0, 1, 2), passed whole to
	 * DiscoveryChannelActivity.
	 */
	private String [] channelList;
	/**
	 * isExited makes handleMessage ignore late location messages once the user has quit.
	 * isLocationReady must be true before the tabs or the cover fling can switch screens.
	 */
	private boolean isExited,isLocationReady;
	/**
	 * Path of the photo being captured or cropped. It is saved in onSaveInstanceState and restored
	 * in initMainParam, so onActivityResult can still find the file if the activity was recreated
	 * meanwhile.
	 */
	private String mTempFile;
	private Uri uriTempFile;
	/**
	 * Time of the last back press that showed the quit toast, used for the two-press exit.
	 */
	private long mExitTime;
	private PushAgent pushAgent;	
	private AMapSDKListener amapListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_home_cnt);
		initMainParam(savedInstanceState);
		initMainViews();	
		setServerUIResources();		
		startLocationCheck();
		initBroadcastService();
		delayedFunctions();
		TwoApplication.getInstance().addPushAgent(this);
		addUmengPushAlias();
		addUmengDeviceToken();
	}	

	private void initMainParam(Bundle savedInstanceState){
		isExited = false;
		isLocationReady = false;
		mHandler = new Handler(this);
		avatarRadius = SystemUtil.DipToPixels(this, (int)getResources().getDimension(R.dimen.title_icon_size));
		if(savedInstanceState != null){
			mTempFile = savedInstanceState.getString("cameraPath");
		}		
		// Rebuilds the URI from the restored path so the crop and decode steps use the same file
		// as before recreation.
		uriTempFile = Uri.parse("file://" + mTempFile);		
	}	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("cameraPath", mTempFile);
		super.onSaveInstanceState(savedInstanceState);
	}	
	
	private void initMainViews(){
		// Feeds touches on the cover to onFling; hideCoverView later nulls it so onTouch stops
		// handling gestures.
		detector = new GestureDetector(this);
		coverLayout = (RelativeLayout)findViewById(R.id.main_top_cover_layout);	
		// onDown returns false, so the detector does not claim the down event. Making the view
		// long-clickable and clickable lets the view consume it, and the rest of the gesture still
		// reaches onTouch, so a fling can be detected.
		coverLayout.setLongClickable(true);
		coverLayout.setOnTouchListener(this);
		coverLayout.setOnClickListener(this);
		
		tabNorm = new int[]{R.drawable.tab_discover_em,
				R.drawable.tab_topic_em};
		tabHilite = new int []{R.drawable.tab_discover_red,
				R.drawable.tab_topic_red};

		// Both fragments stay attached to the same container. The tab handlers hide one and show
		// the other rather than replacing them, so each keeps its state.
		getSupportFragmentManager()
		.beginTransaction()
		.add(R.id.main_home_fragment, fragments[1] = new MainShaiShaiFragment())
		.add(R.id.main_home_fragment, fragments[0] = new MainDiscoveryFragment())
		.commit();
		
		mainRadioGroup = (RadioGroup)findViewById(R.id.main_fragment_rgp);
		radios = new RadioButton[2];
		radios[0] = (RadioButton)findViewById(R.id.main_rbn_discovery);
		radios[1] = (RadioButton)findViewById(R.id.main_rbn_shaishai);		
		// Starts with the discovery tab checked, matching fragments[0].
		radios[0].setChecked(true);
		
		mHideFromDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide_from_down_ani);
		
		mPushUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_top_out);

		// The cover is set GONE before this animation plays, so the animation is not told to hold
		// its first or last frame.
		mPushUp.setFillAfter(false);
		mPushUp.setFillBefore(false);
		newShowLay = (LinearLayout)findViewById(R.id.main_lay_new_postlay);
		newShowLay.setOnClickListener(this);
		
		findViewById(R.id.top_img_search).setOnClickListener(this);
		
		topAvatar = (ImageView)findViewById(R.id.top_img_profile);
		topAvatar.setOnClickListener(this);
		mainCoverBgImg = (ImageView)findViewById(R.id.main_cover_bg_img);
		
		topCityName = (TextView)findViewById(R.id.top_head_curr_city);
		topCityName.setOnClickListener(this);
		postLayout = (RelativeLayout)findViewById(R.id.main_home_camera_lay);
		postLayout.setOnClickListener(this);
		// Hidden until a logged-in user opens it through postNewShowClick.
		postLayout.setVisibility(View.GONE);
		
		findViewById(R.id.main_album_txt).setOnClickListener(this);
		findViewById(R.id.main_camera_txt).setOnClickListener(this);
		
		findViewById(R.id.cov_my_search_img).setOnClickListener(this);			
		txtMust = (TextView)findViewById(R.id.cover_must_txt);
		txtMust.setOnClickListener(this);
		txtGuide = (TextView)findViewById(R.id.cover_zhuanjia_txt);
		txtGuide.setOnClickListener(this);
		txtTravel = (TextView)findViewById(R.id.cover_jingqu_txt);
		txtTravel.setOnClickListener(this);
		txtPlaceInput = (TextView)findViewById(R.id.cover_place_txt);
		txtPlaceInput.setOnClickListener(this);
		txtGoTo = (TextView)findViewById(R.id.cover_goto_txt);
		txtGoTo.setOnClickListener(this);
		txtSlogn = (TextView)findViewById(R.id.main_slogn_txt);
		txtTargetHint = (TextView)findViewById(R.id.main_place_hint_txt);
		txtHot1 = (TextView)findViewById(R.id.main_hotspot_txt1);
		txtHot2 = (TextView)findViewById(R.id.main_hotspot_txt2);
		txtHot3 = (TextView)findViewById(R.id.main_hotspot_txt3);
		txtHot1.setOnClickListener(this);
		txtHot2.setOnClickListener(this);
		txtHot3.setOnClickListener(this);
	}

	/**
	 * Reads server-supplied labels, image file paths and colours from the default
	 * SharedPreferences. For each channel button, a label is applied first and an image path then
	 * replaces it. A cover path that does not load returns early, which also skips the tab and
	 * camera colours at the end.
	 */
	private void setServerUIResources(){
		SharedPreferences sp = SPUtil.getDefaultSP(this);
		String mTxtMust = SPUtil.getString(sp, "uitxt_must");
		String mTxtGuide = SPUtil.getString(sp, "uitxt_guide");
		String mTxtTravel = SPUtil.getString(sp, "uitxt_travel");
		channelList = new String[]{mTxtMust , mTxtGuide , mTxtTravel};
		String mImgMust = SPUtil.getString(sp, "uibtn_must");
		String mImgGuide = SPUtil.getString(sp, "uibtn_guide");
		String mImgTravel = SPUtil.getString(sp, "uibtn_travel");
		String mImgCover = SPUtil.getString(sp, "uibg_coverimg");
		//补充底色，支持HEX格式
		String cameraColor = SPUtil.getString(sp, "uicolor_camera");
		String discColor = SPUtil.getString(sp, "uicolor_disc");
		String commColor = SPUtil.getString(sp, "uicolor_comm");
		int mColorCamera = getHexColor(cameraColor);
		int mColorDisc = getHexColor(discColor);
		int mColorCommun = getHexColor(commColor);

		if(!StringUtil.isNull(mTxtMust)){
			txtMust.setText(mTxtMust);
		}
		if(!StringUtil.isNull(mTxtGuide)){
			txtGuide.setText(mTxtGuide);
		}
		if(!StringUtil.isNull(mTxtTravel)){
			txtTravel.setText(mTxtTravel);
		}
		// An image path wins over the label: the text is cleared and the file is drawn as the
		// background.
		if(!StringUtil.isNull(mImgMust)){
			txtMust.setText("");
			txtMust.setBackgroundResource(0);
			txtMust.setBackgroundDrawable(Drawable.createFromPath(mImgMust));
		}
		if(!StringUtil.isNull(mImgGuide)){
			txtGuide.setText("");
			txtGuide.setBackgroundResource(0);
			txtGuide.setBackgroundDrawable(Drawable.createFromPath(mImgGuide));
		}
		if(!StringUtil.isNull(mImgTravel)){
			txtTravel.setText("");
			txtTravel.setBackgroundResource(0);
			txtTravel.setBackgroundDrawable(Drawable.createFromPath(mImgTravel));
		}
		if(!StringUtil.isNull(mImgCover)){
			Drawable mDrawable = Drawable.createFromPath(mImgCover);
			// Keeps the slogan and hint visible when the cover image could not be decoded.
			if(mDrawable == null)return;	
			txtSlogn.setVisibility(View.GONE);
			txtTargetHint.setVisibility(View.GONE);			
			mainCoverBgImg.setBackgroundDrawable(mDrawable);
		}
		
		// Colours that were missing or did not parse arrive here as white, from getHexColor.
		newShowLay.setBackgroundResource(0);
		newShowLay.setBackgroundColor(mColorCamera);
		radios[0].setBackgroundResource(0);
		radios[0].setBackgroundColor(mColorDisc);
		radios[1].setBackgroundResource(0);
		radios[1].setBackgroundColor(mColorCommun);
	}
	
	/**
	 * Parses a colour string such as "#FF0000" with Color.parseColor. Any string it rejects,
	 * including null, falls to the catch and yields white.
	 */
	private static int getHexColor(String mColor){
		int i = Color.WHITE;
		try{
			i = Color.parseColor(mColor);
		}catch(Exception e){
			return Color.WHITE;
		}
		return i;
	}
	
	/**
	 * Resets every radio to its normal icon and dark text, then highlights only pos. pos must be 0
	 * or 1; for example, pos 1 shows tabHilite[1] in red while radio 0 gets tabNorm[0].
	 */
	private void updateRadioTextColor(int pos){
		int num = radios.length;
		int darkColor = getResources().getColor(R.color.gray_darker);
		int redColor = getResources().getColor(R.color.red);
		for(int i=0;i<num;i++){
			radios[i].setTextColor(darkColor);
			radios[i].setChecked(false);
			radios[i].setCompoundDrawablesWithIntrinsicBounds(0, tabNorm[i], 0, 0);
		}
		radios[pos].setTextColor(redColor);
		radios[pos].setChecked(true);
		radios[pos].setCompoundDrawablesWithIntrinsicBounds(0, tabHilite[pos], 0, 0);
	}
	
	/**
	 * Runs the avatar load and the analytics/update/feedback setup 500 ms later on the main
	 * thread, after onCreate has returned.
	 */
	private void delayedFunctions(){
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {	
				updateAvatar();
				addUmengFullServices();
			}		
		}, 500);
	}

	private void popProvinceSelectScreen(){	
		Intent intent = new Intent(this,SelectCityActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_btm_in,R.anim.slide_top_in);		
	}
	
	public void postNewShowClick(View view){		
		if(TwoApplication.getInstance().isLoggedIn()){
			showPostTypePanel();
		}else{
			openLoginScreen();
		}		
	}	
	
	/**
	 * For a positive uid, it prefers the cached avatar file on disk and falls back to the server
	 * URL, both drawn round. For uid 0 or less, it clears the image and shows the default profile
	 * drawable.
	 */
	private void updateAvatar(){
		TwoApplication inst = TwoApplication.getInstance();
		ImageLoader imageLoader = ImageLoader.getInstance();		
		if(inst.getUserInfo().getUid() > 0){
			topAvatar.setBackgroundResource(R.drawable.personal_profile);
			String mLocalPath = SystemUtil.getAvatarFile(inst.getUid());
			if(new File(mLocalPath).exists()){
				imageLoader.displayImage("file://" + mLocalPath, topAvatar, inst.getRoundAvatarOpts(avatarRadius));
			}else{
				String mServerPath = AppUtil.getUserAvatarUrl(inst.getUid());				
				imageLoader.displayImage(mServerPath, topAvatar, inst.getRoundAvatarOpts(avatarRadius));
			}	
		}else{
			topAvatar.setImageDrawable(null);
			topAvatar.setBackgroundResource(R.drawable.personal_profile);
			topAvatar.setImageResource(R.drawable.personal_profile);			
		}		
	}

	/**
	 * Builds the title from the province and city. For example, province "P" and city "C" give "P
	 * C". With no province name, only the city is shown. When the city ID is null, the city part
	 * is blanked.
	 */
	private void updateProvinceName(){
		UserInfoBean mInfo = TwoApplication.getInstance().getUserInfo();
		String mProvName = CityUtil.getProvinceByType(mInfo.getProvinceID(), this, 0);
		if(StringUtil.isNull(mProvName)){
			mProvName = "";
		}else{
			mProvName += " ";
		}
		String mCityName = mInfo.getCityName();
		if(StringUtil.isNull(mInfo.getCityID())){
			mCityName = "";
		}
		String mTitle = mProvName + mCityName;
		topCityName.setText(mTitle);
		txtPlaceInput.setText(mTitle);
	}
	
	//try to remove device from umeng push	
	private void signOffPushServices(){
		LogUtil.ShowLog("signOffPushServices");
		// The uid is read before wipeLocalVariable sets it to 0, so the delayed removeAlias call
		// still removes the old alias.
		final int myUID = TwoApplication.getInstance().getUid();
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				try {
					pushAgent.removeAlias(myUID + "", "twohou");
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}  
				}		
		}, 100);		

		// Runs at once, ahead of the alias removal posted 100 ms later, so the avatar reverts to
		// the logged-out default straight away.
		wipeLocalVariable();
		updateAvatar();		
	}
	
	/**
	 * Clears the identity fields and resets the user data in place, then stores the bean back in
	 * the application.
	 */
	private void wipeLocalVariable(){
		UserInfoBean infoBean = TwoApplication.getInstance().getUserInfo();
		infoBean.setUid(0);
		infoBean.setToken("");
		infoBean.setAccount("");
		infoBean.setAvatarUrl("");
		infoBean.setNickname("");
		UserDataBean mData = infoBean.getDataBean();
		if(mData != null){
			mData.resetData();
			infoBean.setDataBean(mData);			
		}		
		TwoApplication.getInstance().setUserInfo(infoBean);
	}
	
	//Only used in delayedFunctions()
	protected void addUmengFullServices(){		
		// Refreshes online config, checks for updates with the check config turned off, and syncs
		// feedback.
		MobclickAgent.updateOnlineConfig(this);
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateCheckConfig(false);
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.sync();		
	}

	/**
	 * Works only after a location is known; otherwise it asks the user to pick a place.
	 * commitAllowingStateLoss avoids an exception when this runs after state has been saved, for
	 * example from a broadcast.
	 */
	public void discoveryClick(View view){
		if(isLocationReady){
			hideCoverView();
			getSupportFragmentManager()
			.beginTransaction()
			.hide(fragments[1])
			.show(fragments[0])
			.commitAllowingStateLoss();			
			
			// Hiding and showing a fragment does not change its visible hint, so it is set by hand
			// here.
			fragments[0].setUserVisibleHint(true);
			updateRadioTextColor(0);
		}else{
			ToastUtil.ShowToast(getApplicationContext(), R.string.cov_target_place);
		}
	}
	
	/**
	 * Mirror of discoveryClick for fragments[1]; it is also reached from one broadcast action and
	 * a hotspot button.
	 */
	public void shaishaiClick(View view){
		if(isLocationReady){			
			hideCoverView();
			getSupportFragmentManager()
			.beginTransaction()
			.hide(fragments[0])
			.show(fragments[1])
			.commitAllowingStateLoss();			
			
			fragments[1].setUserVisibleHint(true);
			updateRadioTextColor(1);		
		}else{
			ToastUtil.ShowToast(getApplicationContext(), R.string.cov_target_place);
		}
	}
	
	
	//listen for network changes and app broadcasts
	private void initBroadcastService(){	
		// Registered here and unregistered in onDestroy, so it only receives while the activity
		// exists.
		mainReceiver = new MainParentBroadcastReceiver();
		IntentFilter filter = new IntentFilter();			
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");//for check network state
		filter.addAction("14121221");
		filter.addAction("14121232");
		filter.addAction("14121233");
		filter.addAction("14121222");
		filter.addAction("14121223");
		filter.addAction("15012604");
		registerReceiver(mainReceiver,filter);	
	}
	
	public class MainParentBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			// Logged only; none of the cases below read this value.
			String mValue = intent.getStringExtra("intentparam");
			LogUtil.ShowLog("mAction=" + mAction + ", mValue=" + mValue);
			// An intent without an action is ignored.
			if(StringUtil.isNull(mAction))return;
			switch(mAction){
			case "android.net.conn.CONNECTIVITY_CHANGE":
				AsyncHttpPost.changeNetStatus(MainHomeActivity.this);
				break;
			case "14121233":
				// The same action is broadcast by handleMessage after a city-level fix, so the
				// flag and title update arrive through here too.
				isLocationReady = true;
				updateProvinceName();
				break;
			case "14121232":
				signOffPushServices();
				break;
			//hide tab bar
			case "14121222":
				// Plays the hide animation, then removes the bar from layout.
				mainRadioGroup.startAnimation(mHideFromDown);
				mainRadioGroup.setVisibility(View.GONE);
				break;
			//show tab bar
			case "14121223":
				mainRadioGroup.setVisibility(View.VISIBLE);
				break;
			case "15012604":
				// The view argument is not used by shaishaiClick, so null is passed.
				shaishaiClick(null);
				break;
			case "14121221":
				// Re-reads the current uid to refresh the avatar and re-register the push alias.
				updateAvatar();
				addUmengPushAlias();
				break;
			}
		}
	}
	
	/**
	 * Setting coverLayout to null marks the cover as gone, so later tab switches skip the
	 * animation. Nulling detector makes onTouch return false from then on.
	 */
	private void hideCoverView(){
		if(coverLayout != null){
			coverLayout.setVisibility(View.GONE);
			coverLayout.startAnimation(mPushUp);
			coverLayout = null;
		}
		detector = null;
	}
	
	private void openSelectPlaceScreen(){
		Intent intent = new Intent(this, SelectCityActivity.class);
		startActivity(intent);		
	}
	
	private void openProfileScreen(){
		Intent intent = new Intent(this, ProfileHomeActivity.class);
	    startActivity(intent);
	    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	private void openSearchScreen(){
	    Intent intent = new Intent(this, SearchActivity.class);
	    startActivity(intent);
	    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	/**
	 * pos 0, 1 or 2 matches the channel buttons and the channelList order.
	 */
	private void switchShowSubScreen(int pos){		
		Intent intent = new Intent();
		intent.setClass(this, DiscoveryChannelActivity.class);
		intent.putExtra("intentvalue", pos);
		intent.putExtra("intentparam", channelList);
		startActivity(intent);
	}
	
	private void openLoginScreen(){
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
	}
	
	private void showPostTypePanel(){
		postLayout.setVisibility(View.VISIBLE);
		Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.in_fade_only);
		postLayout.startAnimation(fadeIn);
	}
	
	private void hidePostLayout(){
		postLayout.setVisibility(View.GONE);
	}
	
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }
    
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are always consumed. The first one closes an open post panel. Otherwise a
		// press more than 2000 ms after the last toast shows the toast again and records the time.
		// For example, presses at 0 ms and 1500 ms: the second is within 2000 ms, so it sets
		// isExited and finishes.
		boolean returnValue = true;		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(postLayout.getVisibility() == View.VISIBLE){
				hidePostLayout();
			}else{
				if((System.currentTimeMillis()-mExitTime) > 2000){  
					ToastUtil.ShowToast(getApplicationContext(), R.string.tip_quit);
					mExitTime = System.currentTimeMillis(); 
				}else{
					isExited = true;
					MobclickAgent.onKillProcess(this);
					finish();
				} 				
			}	
		}else{
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}
	
	//Logs every extra passed with the launching intent
	protected void printKeyValue(){
		// Bundle.getString returns null for extras that are not strings, so those log as
		// "key:null".
		Bundle bun = getIntent().getExtras();
		if(bun != null){
			Set<String> keySet = bun.keySet();
			for(String key : keySet){
				String value = bun.getString(key);
				LogUtil.ShowLog(key + ":" + value);
			}			
		}
	}

	
	@Override
	protected void onDestroy() {
		// Must balance the registerReceiver call in initBroadcastService.
		unregisterReceiver(mainReceiver);					
		detector = null;
		super.onDestroy();		
	}

	@Override
	public void onClick(View v) {
		// Several views share an action: both search icons open search, two views open the
		// discovery tab, and two open the post panel.
		switch(v.getId()){
		case R.id.top_img_search:
		case R.id.cov_my_search_img:
			openSearchScreen();
			break;
		case R.id.top_img_profile:
			openProfileScreen();
			break;
		case R.id.top_head_curr_city:
			popProvinceSelectScreen();
			break;
		case R.id.cover_place_txt:
			openSelectPlaceScreen();
			break;
		case R.id.cover_goto_txt:
		case R.id.main_hotspot_txt1:
			discoveryClick(null);
			break;
		case R.id.main_lay_new_postlay:
		case R.id.main_hotspot_txt2:
			postNewShowClick(null); 
			break;
		case R.id.main_home_camera_lay:
			hidePostLayout();
			break;
		case R.id.main_hotspot_txt3:
			shaishaiClick(null); 
			break;
			//选择一本万利 or 专家推荐 or 旅游景区
		case R.id.cover_must_txt:
			switchShowSubScreen(0);
			break;
		case R.id.cover_zhuanjia_txt:
			switchShowSubScreen(1);
			break;
		case R.id.cover_jingqu_txt:
			switchShowSubScreen(2);
			break;
		case R.id.main_album_txt:
			startTakePostPhoto(PHOTO_REQUEST_CUT, false);
			break;
		case R.id.main_camera_txt:
			startTakePostPhoto(TAKE_CAMERA_PHOTO, true);
			break;
		}
	}
	
	/**
	 * Logged-out users are sent to login instead. Each capture gets a new timestamped .jpg path,
	 * and the panel is closed once the external screen is launched.
	 */
	private void startTakePostPhoto(int mRequCode, boolean isCamera){
		if(TwoApplication.getInstance().isLoggedIn()){
			mTempFile = SystemUtil.getPhotoPath() + CalendarUtil.getTimestamp() + ".jpg";
			uriTempFile = Uri.parse("file://" + mTempFile);
			if(isCamera){
				IntentUtil.takeFromCamera(this, uriTempFile, mRequCode);
			}else{
				IntentUtil.selectAlbumAndCropPhoto(this, uriTempFile, mRequCode);
			}
			hidePostLayout();
		}else{
			openLoginScreen();
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// A camera result is cropped into the same URI under PHOTO_REQUEST_CUT, so it returns here
		// a second time. That second pass decodes the file and opens the post screen.
		switch(requestCode){
		//From camera
		case TAKE_CAMERA_PHOTO:
			// A cancelled camera screen leaves no photo to crop.
			if(resultCode != RESULT_OK) break;
			IntentUtil.startPhotoZoom(this, uriTempFile, PHOTO_REQUEST_CUT);
			break;
		case PHOTO_REQUEST_CUT:
			// A cancelled camera or crop screen leaves nothing to post.
			if(resultCode != RESULT_OK) break;
			if(uriTempFile != null){
				Bitmap bitmap = BmpUtil.decodeUriAsBitmap(this, uriTempFile);
				// Writes the decoded bitmap back to the same path that openPostMainScreen hands
				// on.
				BmpUtil.saveBitmapToSD(bitmap, "file://" + mTempFile);
				openPostMainScreen();		
			}else{
				ToastUtil.ShowToast(getApplicationContext(), R.string.hint_err_device);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void openPostMainScreen(){
		// The photo path travels to the post screen inside a TagBean's tag under "intentparam".
		Intent intent = new Intent();
		intent.setClass(this, PostNewShowActivity.class);
		TagBean tagBean = new TagBean();
		tagBean.setTag(mTempFile);
		intent.putExtra("intentparam", tagBean);
		startActivity(intent);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Messages come from AMapSDKListener through mHandler. After the user quits with back,
		// they are dropped.
		if(isExited)return false;
		switch(msg.what){
		case MsgCode.UPDATE_USER_INFO_ERROR:
			ToastUtil.ShowToast(this, ErrorMsg.getErrorMessage((String)msg.obj));
			break;
		//定位到省份
		case 1413242:
			// A province-only result still stores what it has, but leaves the tabs locked.
			isLocationReady = false;
			String [] provNotList = (String[])msg.obj;
			updateLBSUserInfo(provNotList);
			break;
		//定位到城市
		case 1413241:
			// A city-level result unlocks the tabs and broadcasts readiness so the receiver
			// refreshes the title.
			isLocationReady = true;
			String [] provOkList = (String[])msg.obj;
			updateLBSUserInfo(provOkList);
			//notify that the location is ready
			TwoHouBroadCast.sendContextBroadCast(this,"14121233", null, null);
			break;
		}
		return false;
	}
	
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false once hideCoverView has nulled the detector.
		return (detector != null) ? detector.onTouchEvent(event) : false;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Before a location is set, any fling only shows the pick-a-place hint.
		if(!isLocationReady){
			ToastUtil.ShowToast(getApplicationContext(), R.string.cov_target_place);
		}else{
			// Positive when the finger moved up. For example, starting at y=800 and ending at
			// y=300 gives 500, which opens discovery if it exceeds AppConst.FLING_DISTANCE and the
			// horizontal speed is above 120.
			float diffY = e1.getY() - e2.getY();
			if(diffY > AppConst.FLING_DISTANCE && Math.abs(velocityX) > 120){
				discoveryClick(null);
			}			
		}
		return false;
	}
	
	private void startLocationCheck(){
		// The listener reports results back through mHandler, which handleMessage receives.
		amapListener = new AMapSDKListener(this);
		amapListener.setHandler(mHandler);
	}
	
	private void updateLBSUserInfo(String [] provList){
		// Expects province ID, province name, address, latitude and longitude at indices 0 to 4,
		// and optionally city ID and name at 5 and 6. Shorter arrays are ignored. An array of
		// length 5 or 6 keeps the previous city.
		if(provList == null || provList.length < 5)return;
		UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
		myInfo.setProvinceID(provList[0]);
		myInfo.setProvinceName(provList[1]);
		myInfo.setAddress(provList[2]);
		myInfo.setLat(provList[3]);
		myInfo.setLng(provList[4]);
		if(provList.length >= 7){
			myInfo.setCityID(provList[5]);
			myInfo.setCityName(provList[6]);
		}
		TwoApplication inst = TwoApplication.getInstance();
		inst.setUserInfo(myInfo);
		// Shows the go-to entry on the cover once any place is stored.
		txtGoTo.setVisibility(View.VISIBLE);
	}
	

	private void addUmengPushAlias(){
		// Stored for later use by signOffPushServices. The alias is the current uid as a string,
		// registered under the type "twohou".
		pushAgent = PushAgent.getInstance(this);
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				try {
					TwoApplication inst = TwoApplication.getInstance();
					LogUtil.ShowLog("Add to alias..." + inst.getUid());
					pushAgent.addAlias(inst.getUid() + "", "twohou");	
				} catch (JSONException e) {
					LogUtil.ShowLog("addAlias JSONException");
					e.printStackTrace();
				} catch (Exception e) {
					LogUtil.ShowLog("addAlias Exception");
					e.printStackTrace();
				}  
			}		
		});		
	}
	
	private void addUmengDeviceToken(){
		// Only logs the registration ID; it is not stored or sent anywhere from here.
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				String device_token = UmengRegistrar.getRegistrationId(MainHomeActivity.this);
				LogUtil.ShowLog("addUmengDeviceTokn=" + device_token);
			}		
		});		
	}
}
