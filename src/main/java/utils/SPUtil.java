/*
 * Stores and reads app settings in one private SharedPreferences file. getDefaultSP opens that
 * file, and callers pass the returned object to the typed save and get methods along with one of
 * the key constants declared here. Each save method writes with apply on API 9 and later and with
 * commit below that. The get methods fall back to a default when a key is absent: 0 for getInt,
 * null for getString, and a caller-supplied value for getBoolean and getLong.
 */
package utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * SharedPreferences 配置文件存取助手类 
 */
@SuppressLint("NewApi")
public class SPUtil
{

	/** 配置文件名 */
	private static final String SP_FILE = "twohou_dorid";
	
	/**
	 * Unlike the string constants around it, this is a numeric value of zero and not a preference
	 * key.
	 */
	public static final long ACCOUNT_EXPIRE = 0;
	
	/**
	 * Each string is the name a value is stored under in the file, so renaming one leaves values
	 * saved under the old name unreachable.
	 */
	public static  final String UID = "uid" ;
	public static  final String ACCOUNT_TYPE = "accttype";
	public static  final String ACCOUNT = "account";
	public static  final String ACCOUNT_NAME = "openname";
	public static  final String ACCOUNT_TOKEN = "opentoken";
	public static  final String ACCOUNT_OPEN_ID = "openuid";
	public static  final String NICKNAME = "nickname";
	
	public static  final String TOKEN = "token";
	public static  final String BIRTHDAY = "birthday";
    public static  final String FULL_ADDRESS = "myaddress" ;
	public static  final String GEO_LAT = "geolat";
	public static  final String GEO_LNG = "geolng";
	public static  final String DEVICE = "device" ;
	public static  final String FOLLOW_NUM = "follownum";
	public static  final String FANS_NUM = "fansnum";
	public static  final String CITY_ID = "cityid";
	public static  final String CITY_NAME = "cityname";
	public static  final String PROVINCE_ID = "provinceid";
	public static  final String PROVINCE_NAME = "provincename";
	public static  final String  PLATFORM_NAME = "platname";
	//ui parameters
	public static  final String OPTS_UI_VER = "uiversion";
	public static  final String OPTS_CITY_VER = "cityversion";
	public static  final String UI_CITY_LIST = "ui_citylist";
	public static  final String UI_BTN_MUST= "uibtn_must";
	public static  final String UI_BTN_GUIDE = "uibtn_guide";
	public static  final String UI_BTN_TRAVEL= "uibtn_travel";
	public static  final String UI_TXT_MUSTBUY = "uitxt_must";
	public static  final String UI_TXT_GUIDE = "uitxt_guide";
	public static  final String UI_TXT_TRAVEL= "uitxt_travel";
	public static  final String UI_COLOR_DISCOVER = "uicolor_disc";
	public static  final String UI_COLOR_CAMERA = "uicolor_camera";
	public static  final String UI_COLOR_COMMUNITE = "uicolor_comm";
	public static  final String UI_BG_COVER_IMG = "uibg_coverimg";

	
	public static  final String TAG_LAST_ADVERT_URL = "adv_start_url";
	public static  final String TAG_FIRST_START = "first_start";

	/** 获取 SharedPreferences */
	public static SharedPreferences getDefaultSP(Context context)
	{
		// MODE_PRIVATE limits the file to this app; every call with the same name opens the same
		// file.
		SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
		return sp;
	}

	/** 数据保存为int类型 */
	public static boolean saveInt(SharedPreferences s, String key, int value)
	{
		boolean res = false;
		SharedPreferences.Editor editor;
		// apply is only available from API 9. It updates the in-memory copy at once and writes to
		// disk in the background without reporting whether the write succeeded.
		if (Build.VERSION.SDK_INT >= 9)
		{
			// 9以上版本
			editor = s.edit();
			editor.putInt(key, value);
			editor.apply();
			// Because apply has already updated the in-memory map, this only confirms that the key
			// is present; a later failed disk write does not change it.
			res = s.contains(key);
		}
		else
		{
			// 9以下版本
			editor = s.edit();
			editor.putInt(key, value);
			// commit writes synchronously and returns whether the write to storage succeeded.
			res = editor.commit();
		}
		return res;
	}

	/** 获取int类型数据 */
	public static int getInt(SharedPreferences s, String key)
	{
		// A missing key yields 0, which cannot be told apart from a stored 0. A key stored as
		// another type makes SharedPreferences throw ClassCastException.
		int value = s.getInt(key, 0);
		return value;
	}

	/** 数据保存为String类型 */
	public static boolean saveString(SharedPreferences s, String key, String value)
	{
		boolean res = false;

		SharedPreferences.Editor editor;
		if (Build.VERSION.SDK_INT >= 9)
		{
			// 9以上版本
			editor = s.edit();
			editor.putString(key, value);
			editor.apply();
			res = s.contains(key);
		}
		else
		{
			// 9以下版本
			editor = s.edit();
			editor.putString(key, value);
			res = editor.commit();
		}
		return res;
	}

	/** 获取String类型数据 */
	public static String getString(SharedPreferences s, String key)
	{
		// Returns null when the key was never saved, so callers must handle null before using the
		// value.
		String value = s.getString(key, null);
		return value;
	}

	/** 数据保存为Boolean类型 */
	public static boolean saveBoolean(SharedPreferences s, String key, boolean value)
	{
		boolean res = false;
		SharedPreferences.Editor editor;
		if (Build.VERSION.SDK_INT >= 9)
		{
			// 9以上版本
			editor = s.edit();
			editor.putBoolean(key, value);
			editor.apply();
			res = s.contains(key);
		}
		else
		{
			// 9以下版本
			editor = s.edit();
			editor.putBoolean(key, value);
			res = editor.commit();
		}
		return res;
	}
	
	/** 获取Boolean类型数据 */
	public static boolean getBoolean(SharedPreferences s, String key, boolean initValue)
	{
		// initValue is returned only when the key is absent, so one call can supply a different
		// default for each use.
		boolean value = s.getBoolean(key, initValue);
		return value;
	}
	
	/**
	 * Follows the same apply-or-commit pattern as saveInt, for values read back with getLong.
	 */
	public static boolean saveLong(SharedPreferences s, String key, long value)
	{
		boolean res = false;
		SharedPreferences.Editor editor;
		if (Build.VERSION.SDK_INT >= 9)
		{
			// 9以上版本
			editor = s.edit();
			editor.putLong(key, value);
			editor.apply();
			res = s.contains(key);
		}
		else
		{
			// 9以下版本
			editor = s.edit();
			editor.putLong(key, value);
			res = editor.commit();
		}
		return res;
	}
	
	public static long getLong(SharedPreferences s, String key, long defaultValue)
	{
		// defaultValue is returned when nothing is stored under the key.
		return s.getLong(key, defaultValue);  
		
	}
}
