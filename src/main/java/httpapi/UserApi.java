package httpapi;

import httpbase.BindParam;
import httpbase.RequestParameter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 和用户相关的api
 * 
 */
public class UserApi extends BindParam {
	
	/**
	 * GET_USER_HOME_INFO and GET_USER_INFO hold the same value, so both send the method name
	 * "getUserInfo".
	 */
	public static final String MOBILE_REGISTER_USER = "userRegister";
	public static final String RESET_MOBILE_PASSWD = "resetMobilePasswd";
	public static final String MOBILE_LOGIN = "userMobileLogin";
	public static final String UPDATE_USER_INFO = "updateUserInfo";
	public static final String GET_USER_HOME_INFO = "getUserInfo";
	public static final String GET_MY_PROFILE = "getMyProfile";
	public static final String OPEN_UID_LOGIN = "userOpenLogin";
	public static final String SEND_EMAIL_PASSWD = "sendEmailPasswd";
	public static final String EMAIL_LOGIN = "userEmailLogin";
	public static final String GET_USER_INFO = "getUserInfo";
	
	public static final String BANGKE_APPLY = "bangkeApply";

	/**
	 * 通过手机号注册新用户
	 * 
	 * @param mobile
	 * @param nickname
	 * @param password
	 * @param channel
	 * @param appversion
	 * @param type
	 *            注册类型
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> registerMobileUser(String mobile, String nickname, String password, String device,
			int appversion, String channel, int platform, int type, String province, String cityid)
			throws JSONException {
		// The mobile number is sent under "account", the same key that mobileLogin and
		// resetMobilePasswd use.
		JSONObject obj = new JSONObject();
		obj.put("account", mobile);
		obj.put("nickname", nickname);
		obj.put("passwd", password);
		obj.put("type", type);
		obj.put("device", device);
		// Registration sends the app version under "appver", while openUidLogin uses "appversion".
		// Each method keeps its own key.
		obj.put("appver", appversion);
		obj.put("channel", channel);
		obj.put("platform", platform);
		obj.put("province", province);
		obj.put("cityid", cityid);
		return bindParams(MOBILE_REGISTER_USER, obj.toString());
	}

	/**
	 * 通过手机号登陆，并且接受json数据
	 * 
	 * @param mobile
	 * @param password
	 * @param device
	 * @param platform
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> mobileLogin(String mobile, String password, String device, int platform)
			throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("account", mobile);
		obj.put("passwd", password);
		obj.put("device", device);
		obj.put("platform", platform);
		return bindParams(MOBILE_LOGIN, obj.toString());
	}

	/**
	 * 修改首次登陆时候填写的个人资料
	 * 
	 * @param device
	 * @param birthday
	 *            生日年月
	 * @param address
	 *            详细地址列表
	 * @param province
	 *            省份id
	 * @param cityId
	 *            所在城市id
	 * @param hometown
	 *            家乡
	 * @param uid
	 *            用户id
	 * @param investcode
	 *            邀请码
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> updateUserProfileInfo(int uid, int birthday, String device, String hometown,
			JSONArray address, String investcode, String province, String cityId) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("device", device);
		// birthday is an int (year and month, per its doc), so it goes out as a JSON number.
		obj.put("birthday", birthday);
		obj.put("hometown", hometown);
		obj.put("province", province);
		obj.put("cityid", cityId);
		obj.put("investcode", investcode);
		// A null or empty address array is omitted rather than sent as [].
		if (null != address && address.length() > 0) {
			obj.put("address", address);
		}

		return bindParams(UPDATE_USER_INFO, obj.toString());
	}

	/**
	 * 获取用户首页资料
	 * 
	 * @param uid
	 * @param objuid
	 * @param device
	 * 
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> getUserHomePageInfo(int uid, int objuid, String device) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("objuid", objuid);
		obj.put("device", device);
		return bindParams(GET_USER_HOME_INFO, obj.toString());
	}

	/**
	 * 获取个人资料
	 * 
	 * @param uid
	 * @param device
	 * 
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> getMyUserInfo(int uid, String device) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("device", device);
		return bindParams(GET_MY_PROFILE, obj.toString());
	}

	/**
	 * 第三方登陆接口
	 * 
	 * @param type
	 *            第三方平台类型
	 * @param nickname
	 * @param openuid
	 * @param appversion
	 * @param channel
	 * @param platform
	 * @param province
	 * @param cityid
	 * @param sign
	 * @param gender
	 * @param device
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> openUidLogin(int type, String nickname, String openuid, int appversion, String channel,
			int platform, String province, String cityid, String sign, String gender, String device) throws JSONException {
		// Every String argument is written as a JSON string. Any null among them drops that key
		// from the body.
		JSONObject obj = new JSONObject();
		obj.put("type", type);
		obj.put("nickname", nickname);
		obj.put("openuid", openuid);
		obj.put("appversion", appversion);
		obj.put("channel", channel);
		obj.put("platform", platform);
		obj.put("province", province);
		obj.put("cityid", cityid);
		obj.put("gender", gender);
		obj.put("sign", sign);
		obj.put("device", device);
		return bindParams(OPEN_UID_LOGIN, obj.toString());
	}

	/**
	 * 手机重置密码
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> resetMobilePasswd(String mobile, String password, String device)
			throws JSONException {
		// This uses the same account, passwd and device shape as mobileLogin, under a different
		// method name.
		JSONObject obj = new JSONObject();
		obj.put("account", mobile);
		obj.put("passwd", password);
		obj.put("device", device);
		return bindParams(RESET_MOBILE_PASSWD, obj.toString());
	}
}
