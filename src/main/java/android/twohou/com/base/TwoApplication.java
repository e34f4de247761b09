/*
 * Keeps one process-wide Application object that sets up shared services and holds the signed-in
 * user's state. onCreate records the static instance, configures the image loader and its display
 * options, and initialises the cloud SDK, so getInstance and the option getters only return usable
 * values after it has run. User data lives in one cached UserInfoBean: getUserInfo fills it from
 * SharedPreferences on first use, and setUserInfo replaces it and writes every field back under
 * the same keys. Other screens read login state, uid, device id and location from here, and can
 * also share a topic tag, a simple user node, an image query suffix and the screen width.
 */
package android.twohou.com.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.twohou.com.R;

import bean.TagBean;
import bean.UserDataBean;
import bean.UserInfoBean;
import bean.UserSimpleBean;

import com.avos.avoscloud.AVOSCloud;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.message.PushAgent;

import java.io.File;

import services.TwoHouPushService;

import utils.SPUtil;
import utils.StringUtil;
import utils.SystemUtil;

public class TwoApplication extends Application {
	/**
	 * Static because initImageLoader is static and fills it; getDefaultOptions returns null until
	 * onCreate has run.
	 */
	private static DisplayImageOptions defaultOptions;
	private DisplayImageOptions avatarOptions;
	/**
	 * Assigned first in onCreate; getUserInfo and setUserInfo pass it to SPUtil as the Context.
	 */
	private static TwoApplication instance;	
	public static final String APP_ALIAS="twohou";
	private String UI_FLAG;
	/**
	 * Left null so the first getUserInfo call loads it from preferences.
	 */
	private UserInfoBean userInfo=null;
	private String imageQs="!imgfv";
	private int screenWidth;
	private TagBean topicTag=null;

	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initImageLoader(getApplicationContext());
		// Avatar options cache on disc only and fall back to profile_c for empty or failed URIs,
		// with default_round_head shown while loading.
		avatarOptions = new DisplayImageOptions.Builder()
        .cacheOnDisc(true)
        .showImageForEmptyUri(R.drawable.profile_c)
        .showImageOnLoading(R.drawable.default_round_head)
        .showImageOnFail(R.drawable.profile_c)
        .build();
		
		AVOSCloud.initialize(this,"YOUR_AVOS_APP_ID", "YOUR_AVOS_APP_KEY");

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public static TwoApplication getInstance() {
		return instance;
	}

	public void setFlag(String mFlag){
		this.UI_FLAG=mFlag;
	}
	
	public String getFlag(){
		return this.UI_FLAG;
	}
	
	public DisplayImageOptions getAvatarOpts(){
		return this.avatarOptions;
	}
	
	/**
	 * Builds new options on every call; num goes to RoundedBitmapDisplayer as the corner radius in
	 * pixels.
	 */
	public DisplayImageOptions getRoundAvatarOpts(int num){
		return new DisplayImageOptions.Builder()
    	.cacheOnDisc(true)
    	.displayer(new RoundedBitmapDisplayer(num))
    	.imageScaleType(ImageScaleType.EXACTLY)
    	.showImageForEmptyUri(R.drawable.default_round_head)
    	.showImageOnFail(R.drawable.default_round_head)
    	.build();
	}

	
	public TagBean getTopicTag() {
		return topicTag;
	}

	public void setTopicTag(TagBean topicTag) {
		this.topicTag = topicTag;
	}

	private static void initImageLoader(Context context) {
		 defaultOptions = new DisplayImageOptions.Builder()
         .bitmapConfig(Bitmap.Config.RGB_565)
         .cacheInMemory(true) // 默认是false
         .showImageForEmptyUri(R.drawable.placeholder) // 当url为空时显示的图片
         .showImageOnLoading(R.drawable.placeholder) // 默认显示效果(showStubImage)
         .showImageOnFail(R.drawable.placeholder) // 显示错误信息的图片
         .build();
		
		
		
		// Images are cached in the app-owned "twohou/cache" folder; UnlimitedDiscCache applies no
		// size limit of its own there.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"twohou/cache");

		L.disableLogging();		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.discCacheFileCount(500)
				.memoryCache(new WeakMemoryCache())
				.discCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(defaultOptions)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.build();		
		
		ImageLoader.getInstance().init(config);
	}

	public DisplayImageOptions getDefaultOptions() {
		return defaultOptions;
	}
	
	/**
	 * Any uid above 0 counts as logged in, and calling this triggers the lazy preference load if
	 * it has not happened yet.
	 */
	public boolean isLoggedIn() {
		return (getUserInfo().getUid()>0);
	}

	public int getUid(){
		return getUserInfo().getUid();
	}
	
	
	/**
	 * Writes the field directly rather than through getUserInfo, so the user object must already
	 * be loaded or set; the change stays in memory and is not saved to preferences.
	 */
	public void setUid(int uid){
		this.userInfo.setUid(uid);
	}
	
	private UserSimpleBean simpleUserNode;
	public UserSimpleBean getSimpleUserNode() {
		return simpleUserNode;
	}
	public void setSimpleUserNode(UserSimpleBean simpleUserNode) {
		this.simpleUserNode = simpleUserNode;
	}
	public String getDevice(){
		return getUserInfo().getDevice();
	}	
	
	public String getImageQs() {
		return imageQs;
	}
	public void setImageQs(String imageQs) {
		this.imageQs = imageQs;
	}
	
	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public UserInfoBean getUserInfo(){
		// Runs once per process; after that the cached object is returned and later preference
		// changes are not re-read.
		if(this.userInfo==null){
			this.userInfo=new UserInfoBean();
			SharedPreferences sp=SPUtil.getDefaultSP(instance);
			this.userInfo.setUid(SPUtil.getInt(sp, "uid"));
			this.userInfo.setNickname(SPUtil.getString(sp, "nickname"));
			this.userInfo.setToken(SPUtil.getString(sp, "token"));
			this.userInfo.setAccount(SPUtil.getString(sp, "account"));
			this.userInfo.setBirthday(SPUtil.getInt(sp, "birthday"));
			this.userInfo.setCityID(SPUtil.getString(sp, "cityid"));
			this.userInfo.setCityName(SPUtil.getString(sp, "cityname"));
			this.userInfo.setProvinceID(SPUtil.getString(sp, "provinceid"));
			this.userInfo.setProvinceName(SPUtil.getString(sp, "provincename"));
			this.userInfo.setAddress(SPUtil.getString(sp, "myaddress"));
			String mLng=SPUtil.getString(sp, "geolng");
			// When no longitude is stored, both coordinates become "0"; otherwise latitude is read
			// as stored, even if empty.
			if(mLng==null||mLng.length()==0){
				this.userInfo.setLng("0");
				this.userInfo.setLat("0"); 
			}else{
				this.userInfo.setLng(SPUtil.getString(sp, "geolng"));
				this.userInfo.setLat(SPUtil.getString(sp, "geolat"));
			}
			
			UserDataBean mData=this.userInfo.getDataBean();
			// Makes sure a data bean exists before the fans and follow counts are copied into it.
			if(mData==null){
				this.userInfo.setDataBean(new UserDataBean());				
			}
			this.userInfo.getDataBean().setFansNum(SPUtil.getInt(sp, "fansnum"));
			this.userInfo.getDataBean().setFollowNum(SPUtil.getInt(sp, "follownum"));
			String device=SPUtil.getString(sp, "device");
			// A device id is generated only when none is stored; it is then saved and read back,
			// so later launches reuse it.
			if(StringUtil.isNull(device)){
				device=SystemUtil.makeSoleClientID(instance);				
			}
			SPUtil.saveString(sp, "device", device);
			this.userInfo.setDevice(SPUtil.getString(sp, "device"));
		}
		
		return this.userInfo;
	}
	/**
	 * Replaces the cached user and saves every field under the keys getUserInfo reads, so a later
	 * process restart sees the same values.
	 */
	public void setUserInfo(UserInfoBean info){
		this.userInfo=info;
		SharedPreferences sp=SPUtil.getDefaultSP(instance);
		SPUtil.saveInt(sp, "uid", this.userInfo.getUid());
		SPUtil.saveString(sp, "nickname", this.userInfo.getNickname());
		SPUtil.saveString(sp, "token", this.userInfo.getToken());
		SPUtil.saveString(sp, "account", this.userInfo.getAccount());
		SPUtil.saveString(sp, "device", this.userInfo.getDevice());
		SPUtil.saveInt(sp, "birthday", this.userInfo.getBirthday());
		SPUtil.saveString(sp, "provinceid", this.userInfo.getProvinceID());
		SPUtil.saveString(sp, "provincename", this.userInfo.getProvinceName());
		SPUtil.saveString(sp, "myaddress", info.getAddress());
		SPUtil.saveString(sp, "cityid", this.userInfo.getCityID());
		SPUtil.saveString(sp, "cityname", this.userInfo.getCityName());
		SPUtil.saveString(sp, "geolat", this.userInfo.getLat());	
		SPUtil.saveString(sp, "geolng", this.userInfo.getLng());
		
		UserDataBean mData=this.userInfo.getDataBean();
		// With no data bean, a fresh one is created, so the saved fans and follow counts are its
		// default values.
		if(mData==null){
			this.userInfo.setDataBean(new UserDataBean());				
		}
		SPUtil.saveInt(sp, "fansnum", this.userInfo.getDataBean().getFansNum());
		SPUtil.saveInt(sp, "follownum", this.userInfo.getDataBean().getFollowNum());
	}
	
	public void addPushAgent(Context context) {
		// Enables push, reports app start, then routes incoming messages to TwoHouPushService.
		PushAgent  pushAgent = PushAgent.getInstance(context);
		pushAgent.enable();	
		PushAgent.getInstance(context).onAppStart();
		pushAgent.setPushIntentServiceClass(TwoHouPushService.class);	
	}	

	public void addPushAgent() {
		addPushAgent(this);
	}
}
