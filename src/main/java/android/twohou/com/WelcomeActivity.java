/*
 * Splash screen that shows the app version, works out whether this is the first launch of a newer
 * version, and asks the server for the startup advert, UI settings and city list. onCreate must
 * call checkFreshStartFlag before requestStartupAdvert, because the first loads the stored city
 * and UI versions that the second sends. The reply comes back through handleMessage. There, one
 * AsyncTask fetches the advert image and sets isAdvertReady, and four AsyncTasks fetch UI images.
 * Shared counters let the last of these four persist the new versions. A delayed runnable then
 * opens the next screens, using whatever flags are set at that moment.
 */
package android.twohou.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.twohou.com.base.AppConst;
import android.twohou.com.base.TwoApplication;
import android.view.View;
import android.widget.TextView;

import bean.BannerBean;
import bean.CityBean;
import bean.UISettingBean;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import httpbase.AsyncHttpPost;

import httpcontrol.MsgCode;
import httpcontrol.SystemController;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import utils.ApkUtil;
import utils.CalendarUtil;
import utils.LogUtil;
import utils.SPUtil;
import utils.StringUtil;
import utils.SystemUtil;

/**
 * 应用程序启动时的画面。下载广告图片及更新城市列表等
 */
@SuppressLint("HandlerLeak")
public class WelcomeActivity extends Activity implements Handler.Callback
{
    /**
     * Sizes uiLocalArray and both download counters, and sets how many UI image tasks
     * updateAppUISettings starts; indexes 0 to 3 map to the must-buy, guide, travel and cover
     * images.
     */
    private static final int UI_RES_COUNT = 4;      //预先下载的图片资源个数
	/**
	 * Passed as the first argument of getAppStartUpAdvert.
	 */
	private static final int MODEL_STARTUP = 11;

	/**
	 * Set only by checkFreshStartFlag; when true, the feature screen is opened instead of the
	 * advert.
	 */
	private boolean isNewVersion; 	// 是否新版本第一次启动
    private Handler mHandler;
    private SystemController sysController;

	/**
	 * Read once by the delayed runnable, so an advert image that finishes downloading after 1800
	 * ms is not shown on this launch.
	 */
	private boolean isAdvertReady; // 是否广告已经准备就绪
	private BannerBean startupAdv; 	// 开机广告
	private String newLocalFile; 	// 新需要更新的广告地点
	private View view;

    private UISettingBean uiSettings;          //启动配置数据
    private String[] uiLocalArray;              //实际下载下来的图片地址
    private ArrayList<CityBean> cityList;       //城市列表
    private int cityVersion;                    //当前城市列表版本
    private int optsVersion;                    //当前app的配置版本号
    /**
     * Counts down once per successful UI image download; together with settingStarted reaching 0
     * it means all four succeeded.
     */
    private int settingReady = UI_RES_COUNT;    //图片下载准备
    /**
     * Counts down once per finished UI image task, success or failure.
     */
    private int settingStarted = UI_RES_COUNT;  //已经发出请求的图片异步请求

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.welcome_cnt, null);
		setContentView(view);	
		isNewVersion = false;
		isAdvertReady = false;
		// Messages sent to this handler are delivered to handleMessage on the main thread.
		mHandler = new Handler(this);
        uiLocalArray = new String[UI_RES_COUNT];

        // The controller reports request results to mHandler, which is how handleMessage receives
        // the advert reply.
        sysController = new SystemController(getApplicationContext(), mHandler);
		
		// 保存屏幕的宽。后面的所有图片，都对应这个来处理显示方式
		int mWidth = SystemUtil.getWindowWidth(this);
		// Stored app-wide so later image layout can be scaled to this width.
		TwoApplication.getInstance().setScreenWidth(mWidth);
		
		// 是否禁止从友盟获取版本
		UmengUpdateAgent.setUpdateCheckConfig(false);
		
		// 检查是否需要新手指导
		checkFreshStartFlag();
		// 请求启动页的广告并解析下载
		requestStartupAdvert();

		// Scheduled last, so the 1800 ms wait starts after the request has been sent.
		doMultiActions();
	}
	
	// =============================================================================================
	// Method  : 请求启动页的广告及UI配置
	// Remark  :
	// ----------------------------
	private void requestStartupAdvert() {
		// Sends the versions loaded by checkFreshStartFlag, presumably so the server can tell what
		// the device already has.
		int mLastStart = optsVersion;
		LogUtil.ShowLog("requestStartupAdvert");
		sysController.getAppStartUpAdvert(MODEL_STARTUP, CalendarUtil.getTimestamp(), mLastStart, cityVersion);
	}

	// =============================================================================================
	// Method : 检查当前升级情况，如果是新版本，则跳到新版本fresh pages.
	// Remark : 安装更新程序以后，第一次安装升级后，记录。
	// ----------------------------
	private void checkFreshStartFlag() {
		String mVerName = ApkUtil.GetVersionName(this);
		// 显示文字版本号
		TextView txtVer = (TextView) findViewById(R.id.welcome_main_ver_txt);
		txtVer.setText(getString(R.string.app_version, mVerName));

		// 获取本地Application版本 Code号并进行初步比较以判断是否新版本。否则直接进入下一界面
		int mCurr = ApkUtil.GetVersionCode(this);
		SharedPreferences sp = SPUtil.getDefaultSP(getApplicationContext());
        // The versions saved by saveUIVersionsAfterDownloadedAll on the last fully successful UI
        // download.
        cityVersion = SPUtil.getInt(sp, "cityversion");
        optsVersion = SPUtil.getInt(sp, "uiversion");
        int mLastAppVersion = SPUtil.getInt(sp, "first_start");

            LogUtil.ShowLog("cityVersion=" + cityVersion + ", optsVersion=" + optsVersion
                    + ", mLastAppVersion=" + mLastAppVersion);
		// 新版本第一次启动。 则设置此flag 到系统，并跳转到新版本特性提示界面
		if (mCurr > mLastAppVersion)
		{
			// Example: stored 5 and installed 6 gives 6 > 5, so 6 is saved and the flag is set; on
			// the next launch 6 > 6 is false. Saving here means only the first launch of a version
			// counts as new.
			SPUtil.saveInt(sp, "first_start", mCurr);
			isNewVersion = true;
		}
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

	// =============================================================================================
	// Method : 下载广告需要的图片文件，若已经下载了，则无需重复下载
    //          若无须更新，则随便。
	// Remark :
	// ----------------------------
	private void checkAndDownloadAdvertImageFile() {
		// Without an advert URL or writable storage nothing is downloaded and isAdvertReady stays
		// false, so no advert screen opens.
		if (startupAdv == null || StringUtil.isNull(startupAdv.getPhotoUrl()) || 
				!SystemUtil.isSDCanWrite()) return;
		
		//检查是否之前已经收到了该图片
		String mLast = SPUtil.getString(SPUtil.getDefaultSP(this), "adv_start_url");
		// The key is written only after a successful download, so an unchanged URL means the local
		// file is already there.
		if (!startupAdv.getPhotoUrl().equals(mLast)) {
			newLocalFile = StringUtil.getLocalPathFromWebUrl(startupAdv.getPhotoUrl(), null);
			// Cuts the local name at the first '!'; an index of 0 or no '!' leaves the path as it
			// is.
			int tmpIndex = newLocalFile.indexOf("!");
			if (tmpIndex > 0) {
				newLocalFile = newLocalFile.substring(0, tmpIndex);
			}
			
			String webName = startupAdv.getPhotoUrl();
			int mIndex = webName.indexOf("!");
			if (mIndex > 0) {
				// Swaps the server size suffix for the startup one, e.g. "a.jpg!imgad" becomes
				// "a.jpg!advst"; a URL with no '!' is fetched unchanged.
				webName = webName.substring(0, mIndex) + AppConst.IMG_STARTUP_AD;
			}
			LogUtil.ShowLog("开始下载更新本次广告图文件");
			// Parameters are the web URL and then the local path, in the order doInBackground
			// reads them.
			new AsyncTaskDownloadingAdvertImg().execute(webName, newLocalFile);
		} else {
			LogUtil.ShowLog("无需更新广告图片");
			isAdvertReady = true;
		}
	}

    // =============================================================================================
    // Method : 延迟1800ms后再跳转下个界面
    // Remark : 先打开主界面；新版本则打开新特性界面，否则若广告准备就绪，则打开广告界面.
    // ----------------------------
    private void doMultiActions() {
        // Posted on the main-thread handler, so the flags are read after any finished
        // onPostExecute has run.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                LogUtil.ShowLog("条件都具备后开启下个界面......");
                // The main home screen always opens first; a feature or advert screen is then
                // started above it.
                Intent i = new Intent(WelcomeActivity.this, MainHomeActivity.class);
                startActivity(i);

                // A new version takes precedence, so the advert is skipped on the first launch
                // after an upgrade.
                if(isNewVersion) {
                    startActivity(new Intent(WelcomeActivity.this, StartUpFeatureActivity.class));
                } else if(isAdvertReady){
                    openStartUpAdvScreen();
                }
                // Finishing removes the splash from the back stack.
                finish();
            }
        }, 1800);
    }
	
	// =============================================================================================
	// Method : 跳转入广告画面
	// Remark :
	// ----------------------------
	private void openStartUpAdvScreen() {
		// A missing banner or a banner ID of 0 or below opens nothing.
		if (startupAdv != null && startupAdv.getBannerID() > 0) {
			Intent intent = new Intent();
			intent.putExtra(AppConst.INTENT_PARAM, startupAdv);
			intent.setClass(WelcomeActivity.this, StartUpAdvertActivity.class);
			startActivity(intent);
		}
	}

    // =============================================================================================
    // Method : 转换城市列表为JSON字符串，并保存
    // Remark :
    // ----------------------------
    public void saveCityArrayToJSON() {
        // Builds the JSON array by hand. JSONObject.quote wraps and escapes each value, giving
        // entries like {"cityid":"1", "cityname":"x", "provinceid":"2"} separated by commas.
        StringBuilder sbBuilder = new StringBuilder();
        for(CityBean city : cityList) {
            if(sbBuilder.length() > 0) sbBuilder.append(",");
            sbBuilder.append("{")
                    .append("\"cityid\":").append(JSONObject.quote(city.getCityID()))
                    .append(", ")
                    .append("\"cityname\":").append(JSONObject.quote(city.getCityName()))
                    .append(", ")
                    .append("\"provinceid\":").append(JSONObject.quote(city.getProvinceID()))
                    .append("}");
        }
        // Wraps the joined entries as "[" + entries + "]".
        String mCityString = "[" + sbBuilder.append("]").toString();
        SPUtil.saveString(SPUtil.getDefaultSP(this), "ui_citylist", mCityString);
        LogUtil.ShowLog("保存城市列表到本地");
    }

    // =============================================================================================
    // Method : 保存更新其他UI相关设置参数。包括城市列表等
    // Remark :
    // ----------------------------
    private void updateAppUISettings() {
        // Without settings, no images are downloaded and no text, colours or cities are saved.
        if(uiSettings == null) return;
        for(int i=0; i<UI_RES_COUNT; i++) {
            // Each task receives its own index, so tasks write to separate slots of uiLocalArray.
            new AsyncDownloadingUIResource().execute(i);
        }

        SharedPreferences sp = SPUtil.getDefaultSP(this);
        // Texts and colours are saved right away, unlike the image paths and versions, which wait
        // for all downloads.
        SPUtil.saveString(sp, "uitxt_must", uiSettings.getTxtHomeMustBuy());
        SPUtil.saveString(sp, "uitxt_guide", uiSettings.getTxtHomeGuide());
        SPUtil.saveString(sp, "uitxt_travel", uiSettings.getTxtHomeTravel());

        SPUtil.saveString(sp, "uicolor_camera", uiSettings.getBgColorCamera());
        SPUtil.saveString(sp, "uicolor_disc", uiSettings.getBgColorDiscover());
        SPUtil.saveString(sp, "uicolor_comm", uiSettings.getBgColorCommunite());

        // An empty or missing list leaves the previously saved city list in place.
        if(cityList != null && cityList.size() != 0)
            saveCityArrayToJSON();
    }

    private void saveUIVersionsAfterDownloadedAll() {
        // If any image fails, versions are not saved, so the next launch sends the old versions
        // and the server can send the settings again.
        if(settingReady == 0 && settingStarted == 0) {
            SharedPreferences sp = SPUtil.getDefaultSP(this);

            cityVersion = uiSettings.getCityVersion();
            optsVersion = uiSettings.getUiVersion();
            SPUtil.saveInt(sp, "cityversion", cityVersion);
            SPUtil.saveInt(sp, "uiversion", optsVersion);
            String mImgMust = uiLocalArray[0];
            String mImgGuide = uiLocalArray[1];
            String mImgTravel = uiLocalArray[2];
            String mImgCover = uiLocalArray[3];

            SPUtil.saveString(sp, "uibtn_must", mImgMust);
            SPUtil.saveString(sp, "uibtn_guide", mImgGuide);
            SPUtil.saveString(sp, "uibtn_travel", mImgTravel);
            SPUtil.saveString(sp, "uibg_coverimg", mImgCover);
        }
    }

    /**
     * Indexes 0 to 3 are valid; any higher index is ignored.
     */
    private void deleteTempDownloadedImage(int resIndex) {
        if(resIndex < UI_RES_COUNT) {
            LogUtil.ShowLog("下载失败则删除该文件");
            String locFile = StringUtil.getLocalPathFromWebUrl(uiSettings.getWebResList()[resIndex], null);
            File deleteFile = new File(locFile);
            // File.deleteOnExit only marks the file for removal when the VM ends, not now.
            deleteFile.deleteOnExit();
        }
    }
	
	// =============================================================================================
	// Method : 处理启动广告及配置数据的请求结果
	// Remark : 根据收到的结果，更新广告、UI配置及城市列表。
	// ----------------------------
	@Override
	public boolean handleMessage(Message msg) {
		Object[] mList;

		switch (msg.what) {
		case MsgCode.GET_STATUP_ADVERT_OK:
			// A valid reply is an Object[3] holding the banner, the UI settings and the city list.
			mList = (Object[]) msg.obj;
			BannerBean mBanner = null;
			if (mList != null && mList.length == 3) {
				// The banner is assigned inside the test; a null banner or an ID of 0 or below
				// keeps any earlier advert.
				if ((mBanner = (BannerBean) mList[0]) != null && mBanner.getBannerID() > 0) {
					startupAdv = mBanner;
					checkAndDownloadAdvertImageFile();	//异步启动
				}
                uiSettings = (UISettingBean) mList[1];
                cityList = (ArrayList<CityBean>)(mList[2]);
                updateAppUISettings();
			}
			break;

		}
		// Returning false lets the handler apply its own handling as well.
		return false;
	}

    private class AsyncDownloadingUIResource extends AsyncTask<Integer, Void, Boolean> {
        private int resIndex;
        @Override
        protected Boolean doInBackground(Integer... params) {
            // Kept in a field so onPostExecute knows which slot to clear on failure.
            resIndex = params[0];
            if(resIndex >= UI_RES_COUNT) return false;
            String webFile = uiSettings.getWebResList()[resIndex];
            String locFile = StringUtil.getLocalPathFromWebUrl(webFile, null);
            // The path is recorded before downloading so saveUIVersionsAfterDownloadedAll can read
            // it.
            uiLocalArray[resIndex] = locFile;
            return AsyncHttpPost.downloadFile(webFile, locFile);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the main thread, so the counters are only changed there.
            settingStarted--;
            if(result) settingReady--;
            else {
                // An empty path marks the failed slot.
                uiLocalArray[resIndex] = "";
                deleteTempDownloadedImage(resIndex);
            }
            saveUIVersionsAfterDownloadedAll();
        }
    }
	
	// =============================================================================================
	// Method : 异步下载广告图文件
	// Remark : 
	// ----------------------------
	private class AsyncTaskDownloadingAdvertImg extends AsyncTask<String, Void, Boolean> {
		
		protected void onPreExecute() {
		}

		protected Boolean doInBackground(String... params) {
			final String webFile = params[0];	//网络图片地址
			final String locFile = params[1];

			// Returns the download result, which onPostExecute uses to decide whether the image is
			// usable.
			return AsyncHttpPost.downloadFile(webFile, locFile);
		}

		protected void onPostExecute(Boolean result) {
			if (result) {
				// Stored only on success, so a failed download is tried again on the next launch.
				SPUtil.saveString(SPUtil.getDefaultSP(WelcomeActivity.this), 
						"adv_start_url", startupAdv.getPhotoUrl());
				isAdvertReady = true;
			}
		}
	}
}
