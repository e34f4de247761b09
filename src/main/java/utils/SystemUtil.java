/*
 * Device and environment helpers: a debug summary of build fields, client identifiers hashed with
 * SecurityUtil.EncryptToMD5, storage directory resolution, file checks, and screen size and
 * density conversions. The path helpers form a chain: GetDeviceSDCardRoot gives the external
 * storage root, getAppPath adds "twohou/" under it or under the app files directory, and the photo
 * and avatar helpers add subdirectories below that. Each path helper creates its directory when it
 * is missing.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.twohou.com.base.TwoApplication;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

/**
 * 系统工具类，关于系统及环境部分
 */
public class SystemUtil
{
    /** 返回设备硬件的综合信息，用于调试跟踪 */
	public static String GetDeviceInfo()
	{
		// Builds plain text from android.os.Build fields, one "Name: value" line each, for logs or
		// reports.
		StringBuffer sb = new StringBuffer();
		sb.append("\n\n\n-----------------------------------------\n");
		sb.append("Model: " + android.os.Build.MODEL + "\n");
		sb.append("Device: " + android.os.Build.DEVICE + "\n");
		sb.append("Brand: " + android.os.Build.BRAND + "\n");
		sb.append("Display: " + android.os.Build.DISPLAY + "\n");
		sb.append("Board: " + android.os.Build.BOARD + "\n");
		sb.append("Build.ID: " + android.os.Build.ID + "\n");
		sb.append("SDK: " + android.os.Build.VERSION.SDK_INT + "\n");
		sb.append("Release: " + android.os.Build.VERSION.RELEASE + "\n");
		sb.append("--- PRIVATED NOT PUBLIC ---\n");
		return sb.toString();
	}
    
    /**
     * 返回应用程序唯一授权ID
     */
	public static String GetSoleClientID(Context context)
	{
		// Reading the phone number and device ID requires the READ_PHONE_STATE permission; without
		// it these calls throw SecurityException. Any null value is appended as the text "null".
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		final StringBuilder sb = new StringBuilder();
		sb.append(android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.ANDROID_ID));
		sb.append(tm.getLine1Number()); // 手机号码
		sb.append(tm.getDeviceId());//IMEI
		// Upper-casing with Locale.US keeps the hex digest the same whatever the device language.
		return SecurityUtil.EncryptToMD5(sb.toString()).toUpperCase(Locale.US);
	}
	
    /**
     * 判断当前设备的SD卡的可读写状态
     */
	public static boolean isSDCanWrite()
	{
		boolean canWrite = false;
		String stage = Environment.getExternalStorageState();
		// Only a mounted volume that exists and is both readable and writable counts.
		if (Environment.MEDIA_MOUNTED.equals(stage))
		{
			File sdFile = Environment.getExternalStorageDirectory();
			if (sdFile.exists() && sdFile.canRead() && sdFile.canWrite())
			{
				canWrite = true;
			}
		}
		return canWrite;
	}
	
    /**
     * 获取设备SD卡根目录
     */
    public static String GetDeviceSDCardRoot()
	{
		String sdcard_head = null;
		String stage = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(stage))
		{
			if (Environment.getExternalStorageDirectory().canWrite())
			{
				// The trailing "/" lets callers append names directly.
				sdcard_head = Environment.getExternalStorageDirectory().getPath() + "/";
			}
		}
		return sdcard_head;
	}
	
    /**
     * 获取程序数据目录（SD卡根目录下的twohou目录）
     */
    public static String getAppPath()
	{
		// The returned path ends with "/", so callers can append sub-directories or file names
		// directly. Without a writable SD card it lies in the app's own files directory.
		String sdRoot = GetDeviceSDCardRoot();
		if (sdRoot == null)
			sdRoot = TwoApplication.getInstance().getFilesDir().getPath() + "/";
		String appPath = sdRoot + "twohou" + "/";
		File mFile = new File(appPath);
		// mkdirs also creates any missing parent directories.
		if (!mFile.exists())
			mFile.mkdirs();
		return appPath;
	}
    
    /**
     * 获取图片存放的路径
     */
    public static String getPhotoPath()
	{
		// getAppPath already ends with "/", so the result is ".../twohou/photo/".
		String photoPath = getAppPath() + "photo/";
		File mFile = new File(photoPath);
		if (!mFile.exists())
			mFile.mkdirs();
		return photoPath;
	}
    public static String getAvatarPath()
  	{
  		// getAvatarPathBase only builds the string; this method also makes sure the directory
  		// exists.
  		String photoPath = getAvatarPathBase();
  		File mFile = new File(photoPath);
  		if (!mFile.exists())
  			mFile.mkdirs();
  		return photoPath;
  	}
    private static String getAvatarPathBase()
    {
    	return getAppPath() + "avatar/";
    }
    public static String getAvatarFile(int uid){
    	 String photoPath = getAvatarPath();
    	 // For uid 42 this gives ".../twohou/avatar/42.jpg". Only the path is built; no file is
    	 // created.
    	 String photoName = photoPath + uid + ".jpg";
    	 File mFile = new File(photoPath);
    	 if (!mFile.exists())
				mFile.mkdirs();
		return photoName;
    }
    
    /**
     * 根据ANDROID_ID、手机号码及设备ID生成客户端唯一标识，
     * 取不到时以UUID替代，再经 SecurityUtil.EncryptToMD5 处理
     */
    public static String makeSoleClientID(Context context)
	{
		// 这里有权限设定，需要增加"android.permission.READ_PHONE_STATE"
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final StringBuilder sb = new StringBuilder();
		sb.append(android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.ANDROID_ID));
		sb.append(tm.getLine1Number()); // 手机号码
		sb.append(tm.getDeviceId());
		String sole;
		sole = sb.toString();
		// When the joined text equals one of these literals, a random UUID is used instead, so the
		// result differs on each such call. Unlike GetSoleClientID, the digest here is not
		// upper-cased.
		if (sole == null || sole.equals("000000000000000") || sole.equals("0"))
		{
			// UUID替代方案
			sole = UUID.randomUUID().toString();
		}
		// 使用MD5加密
		sole = SecurityUtil.EncryptToMD5(sole);
		return sole;
	}
    
	/**
	 * 判断一个文件的存在
	 */
	public static boolean isExisted(String mFile)
	{
		// Also true for a directory, since File.exists does not tell files and directories apart.
		return (new File(mFile)).exists();
	}
	/**
	 * 获取视图的宽度
	 */
    public static int getWindowWidth(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();
		// Uses the Activity's default display, measured in physical pixels.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
    /**
     * 获取屏幕宽高比
     * @param context
     * @return
     */
    public static float getScreenRate(Context context) {
        Point P = getScreenMetrics(context);
        float H = P.y;
        float W = P.x;
        // Float division gives height over width, so 1920 by 1080 returns about 1.78.
        return (H / W);
    }
    

    /**
     * 获取屏幕的宽度和高度
     */
    public static Point getScreenMetrics(Context context) {
        DisplayMetrics dm =context.getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        return new Point(w_screen, h_screen);
    }

    
    /**  
     * 设置Dip及像素
     * dip转为PX  
     */
    public static int DipToPixels(Context context, int dip) {

        // density is 1.0 at 160 dpi. At 2.0, 10 dip gives 20.5, which truncates to 20; the 0.5
        // rounds positive values to the nearest pixel.
        final float SCALE = context.getResources().getDisplayMetrics().density;

        float valueDips = dip;

        int valuePixels = (int) (valueDips * SCALE + 0.5f);

        return valuePixels;

    }

    /**  
     * 设置Dip及像素
     * pX转为DIP  
     */
    public static float PixelsToDip(Context context, int Pixels) {
        final float SCALE = context.getResources().getDisplayMetrics().density;
        // Float division keeps fractions, so 30 px at density 2.0 gives 15.0.
        float dips = Pixels / SCALE;
        return dips;
    }
}
