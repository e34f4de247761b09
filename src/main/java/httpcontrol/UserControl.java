/*
 * Wraps account operations as background HTTP posts: login by mobile number or third-party uid,
 * registration, profile update, password reset, and fetching profile data. Each public method
 * builds its parameters through UserApi, posts them with an AsyncHttpPost on the shared
 * DefaultThreadPool and records the post in baseRequestList. On success it parses the JSON reply
 * into a UserInfoBean sent with the request's OK code. Three parsers cover the reply shapes:
 * parseRegisterUserInfo reads only uid and token, parseLoginUserInfo reads the basic, info and
 * data sections, and parseObjectUserInfo reads info, data and the relation value. Errors prefixed
 * "ST" go to sendSystemMaintance; other errors and network failures go to the ERROR and FAIL
 * codes.
 */
package httpcontrol;

import android.content.Context;
import android.os.Handler;

import bean.UserDataBean;
import bean.UserInfoBean;

import httpapi.UserApi;

import httpbase.AsyncHttpPost;
import httpbase.DefaultThreadPool;
import httpbase.RequestParameter;
import httpbase.RequestResultCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类提供用户相关的网络请求接口
 */
public class UserControl extends BaseControl
{
	public UserControl(Context ctx, Handler mHandler)
	{
		super(ctx, mHandler);
		// Every request method appends to this per-instance list.
		baseRequestList = new ArrayList<>();
	}

	/**
	 * 手机号码登录
	 * 
	 * @param mobile
	 *            手机号码
	 * @param passwd
	 *            登录密码
	 * @param device
	 *            唯一的身份标识
	 * @param platform
	 *            平台
	 */
	public void mobileLogin(String mobile, String passwd, String device, int platform)
	{
		// Null only when UserApi throws, and then the method returns after ERR_BUILDING_JSON
		// without posting anything.
		ArrayList<RequestParameter> params = null;
		try
		{
			params = UserApi.mobileLogin(mobile, passwd, device, platform);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}
		AsyncHttpPost post = new AsyncHttpPost("http://api.showapp.example/api/two.php?do=userMobileLogin", params, new RequestResultCallback()
		{
			@Override
			public void onSuccess(String response)
			{
				// Login replies keep the token at the top of "return" and the uid inside "basic",
				// which is why this uses parseLoginUserInfo rather than parseObjectUserInfo.
				UserInfoBean mParsed = parseLoginUserInfo(response);
				callMessageBack(MsgCode.MOBILE_LOGIN_OK, mParsed);
			}

			@Override
			public void onNetFail(Exception ex)
			{
				// getMessage() may be null for exceptions created without a message, so the FAIL
				// payload can be null.
				callMessageBack(MsgCode.MOBILE_LOGIN_FAIL, ex.getMessage());
			}

			@Override
			public void onError(String error)
			{
				// Error text starting with "ST" is sent to sendSystemMaintance instead of
				// MOBILE_LOGIN_ERROR; every request in this class makes the same split.
				if (error.startsWith("ST"))
				{
					sendSystemMaintance(error);
				}
				else
				{
					callMessageBack(MsgCode.MOBILE_LOGIN_ERROR, error);
				}
			}
		});
		// Submitted before it is listed, so the callback can run on the pool thread before add
		// returns.
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);
	}

	/**
	 * 注册手机用户
	 * 
	 * @param mobile
	 *            ,需要注册的手机号码
	 * @param nickname
	 *            ,用户昵称
	 * @param passwd
	 *            ,登录密码
	 * @param device
	 *            , 设备唯一标识
	 * @param type
	 *            ,用户类型
	 */
	public void registerMobileUserNow(String mobile, String nickname, String passwd, String device, int appVersion, String channel,
			int platform, int type, String province, String cityID)
	{
		ArrayList<RequestParameter> params = null;
		try
		{
			params = UserApi.registerMobileUser(mobile, nickname, passwd, device, appVersion, channel, platform, type, province, cityID);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}

		AsyncHttpPost post = new AsyncHttpPost("http://api.showapp.example/api/two.php?do=userRegister", params, new RequestResultCallback()
		{
			@Override
			public void onSuccess(String response)
			{
				// parseRegisterUserInfo reads only uid and token from the reply; other fields of
				// the bean are left unset.
				UserInfoBean mParsed = parseRegisterUserInfo(response);
				callMessageBack(MsgCode.REGISTER_USER_OK, mParsed);
			}

			@Override
			public void onNetFail(Exception ex)
			{
				callMessageBack(MsgCode.REGISTER_USER_FAIL, ex.getMessage());
			}

			@Override
			public void onError(String error)
			{
				if (error.startsWith("ST"))
				{
					sendSystemMaintance(error);
				}
				else
				{
					callMessageBack(MsgCode.REGISTER_USER_ERROR, error);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);
	}

	/**
	 * 更新用户的基本资料,生日
	 * 
	 * @param uid
	 * @param birthday
	 */
	public void updateUserProfile(int uid, int birthday, String device, String hometown, JSONArray addressList, String inviteCode, String provinceID, String cityID)
	{
		// A JSONException from UserApi.updateUserProfileInfo is the only failure reported before
		// sending, as ERR_BUILDING_JSON with no payload.
		ArrayList<RequestParameter> params = null;
		try
		{
			params = UserApi.updateUserProfileInfo(uid, birthday, device, hometown, addressList, inviteCode, provinceID, cityID);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}
		AsyncHttpPost post = new AsyncHttpPost("http://api.showapp.example/api/two.php?do=updateUserInfo", params, new RequestResultCallback()
		{
			@Override
			public void onSuccess(String response)
			{
				// The update reuses the registration parser, so the UPDATE_USER_INFO_OK bean
				// carries only uid and token, not the updated profile fields.
				UserInfoBean mParsed = parseRegisterUserInfo(response);
				callMessageBack(MsgCode.UPDATE_USER_INFO_OK, mParsed);
			}

			@Override
			public void onNetFail(Exception ex)
			{
				callMessageBack(MsgCode.UPDATE_USER_INFO_FAIL, ex.getMessage());
			}

			@Override
			public void onError(String error)
			{
				if (error.startsWith("ST"))
				{
					sendSystemMaintance(error);
				}
				else
				{
					callMessageBack(MsgCode.UPDATE_USER_INFO_ERROR, error);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);
	}

	/**
	 * 重置用户登录密码
	 */
	public void resetUserMobilePasswd(String account, String newPasswd, String device)
	{
		ArrayList<RequestParameter> params = null;
		try
		{
			params = UserApi.resetMobilePasswd(account, newPasswd, device);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}
		AsyncHttpPost post = new AsyncHttpPost("http://api.showapp.example/api/two.php?do=resetMobilePasswd", params, new RequestResultCallback()
		{
			@Override
			public void onSuccess(String response)
			{
				// Same parser as registration: the RESET_MOBILE_PWD_OK bean holds just uid and
				// token from "return".
				UserInfoBean mParsed = parseRegisterUserInfo(response);
				callMessageBack(MsgCode.RESET_MOBILE_PWD_OK, mParsed);
			}

			@Override
			public void onNetFail(Exception ex)
			{
				callMessageBack(MsgCode.RESET_MOBILE_PWD_FAIL, ex.getMessage());
			}

			@Override
			public void onError(String error)
			{
				if (error.startsWith("ST"))
				{
					sendSystemMaintance(error);
				}
				else
				{
					callMessageBack(MsgCode.RESET_MOBILE_PWD_ERROR, error);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);
	}

	/**
	 * 获取用户的个人首页基本信息
	 * 
	 * @param uid
	 * @param objuid
	 * @param device
	 */
	public void getUserHomeInfoData(int uid, int objuid, String device)
	{
		ArrayList<RequestParameter> params = null;
		try
		{
			params = UserApi.getUserHomePageInfo(uid, objuid, device);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}
		AsyncHttpPost post = new AsyncHttpPost("http://api.showapp.example/api/two.php?do=getUserInfo", params, new RequestResultCallback()
		{
			@Override
			public void onSuccess(String response)
			{
				// parseObjectUserInfo also reads the top-level "relation" value, which this home
				// page reply can carry alongside "info" and "data".
				UserInfoBean mParsed = parseObjectUserInfo(response);
				callMessageBack(MsgCode.GET_USER_HOME_INFO_OK, mParsed);
			}

			@Override
			public void onNetFail(Exception ex)
			{
				callMessageBack(MsgCode.GET_USER_HOME_INFO_FAIL, ex.getMessage());
			}

			@Override
			public void onError(String error)
			{
				if (error.startsWith("ST"))
				{
					sendSystemMaintance(error);
				}
				else
				{
					callMessageBack(MsgCode.GET_USER_HOME_INFO_ERROR, error);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);
	}

	/**
	 * 获取自身首页的所有个人资料信息
	 * 
	 * @param uid
	 * @param device
	 */
	public void getUserSelfInfo(int uid, String device)
	{
		ArrayList<RequestParameter> params = null;
		try
		{
			params = UserApi.getMyUserInfo(uid, device);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}
		AsyncHttpPost post = new AsyncHttpPost("http://api.showapp.example/api/two.php?do=getMyProfile", params, new RequestResultCallback()
		{
			@Override
			public void onSuccess(String response)
			{
				// Uses the same parser as the home page request, so the token and uid come from
				// the "info" section.
				UserInfoBean mParsed = parseObjectUserInfo(response);
				callMessageBack(MsgCode.GET_MY_PROFILE_OK, mParsed);
			}

			@Override
			public void onNetFail(Exception ex)
			{
				callMessageBack(MsgCode.GET_MY_PROFILE_FAIL, ex.getMessage());
			}

			@Override
			public void onError(String error)
			{
				if (error.startsWith("ST"))
				{
					sendSystemMaintance(error);
				}
				else
				{
					callMessageBack(MsgCode.GET_MY_PROFILE_ERROR, error);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);
	}

	/**
	 * 授权登录，传递三方信息到伺服端，进行记录并获取返回值
	 * 
	 * @param type
	 * @param nickname
	 * @param openUid
	 * @param device
	 */
	public void openPlatformUidLogin(int type, String nickname, String openUid, int appVersion, String channelStr, int platform, String province, String cityID, String signText, String gender, String device)
	{
		ArrayList<RequestParameter> params = null;
		try
		{
			params = UserApi.openUidLogin(type, nickname, openUid, appVersion, channelStr, platform, province, cityID, signText, gender, device);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}

		AsyncHttpPost post = new AsyncHttpPost("http://api.showapp.example/api/two.php?do=userOpenLogin", params, new RequestResultCallback()
		{
			@Override
			public void onSuccess(String response)
			{
				// Third-party login replies go through the profile parser, so the token is read
				// from "info", unlike mobile login, which reads it from the top of "return".
				UserInfoBean mParsed = parseObjectUserInfo(response);
				callMessageBack(MsgCode.OPEN_UID_LOGIN_OK, mParsed);
			}

			@Override
			public void onNetFail(Exception ex)
			{
				callMessageBack(MsgCode.OPEN_UID_LOGIN_FAIL, ex.getMessage());
			}

			@Override
			public void onError(String error)
			{
				if (error.startsWith("ST"))
				{
					sendSystemMaintance(error);
				}
				else
				{
					callMessageBack(MsgCode.OPEN_UID_LOGIN_ERROR, error);
				}
			}
		});

		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);
	}

	/**
	 * 解析注册用户
	 * 
	 * @param response
	 * @return
	 */
	private UserInfoBean parseRegisterUserInfo(String response)
	{
		// Created before parsing so the caller always gets a bean; invalid JSON, or a "return"
		// that is missing or not an object, leaves it untouched.
		UserInfoBean mNode = new UserInfoBean();
		try
		{
			JSONObject jObject = new JSONObject(response);
			// isNull treats a missing key and JSON null alike, so {"return":null} produces an
			// empty bean rather than an exception.
			if (jObject.isNull("return") == false)
			{
				JSONObject jsonData = jObject.optJSONObject("return");
				if (jsonData != null)
				{
					// For example {"return":{"uid":12,"token":"t"}} yields uid 12 and token "t";
					// absent keys give 0 and "".
					mNode.setUid(jsonData.optInt("uid"));
					mNode.setToken(jsonData.optString("token"));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return mNode;
	}

	/**
	 * 解析登录返回数据
	 * 
	 * @param response
	 * @return
	 */
	private UserInfoBean parseLoginUserInfo(String response)
	{
		// Each of the three sections is optional and read on its own; a missing section leaves its
		// fields unset and, for "data", no UserDataBean attached.
		UserInfoBean mNode = new UserInfoBean();
		try
		{
			JSONObject jObject = new JSONObject(response);
			if (jObject.isNull("return") == false)
			{
				// optJSONObject returns null when "return" is a string or an array, which is also
				// skipped without error.
				JSONObject jsonData = jObject.optJSONObject("return");
				if (jsonData != null)
				{
					mNode.setToken(jsonData.optString("token"));
					JSONObject basObj = jsonData.optJSONObject("basic");
					if (basObj != null)
					{
						mNode.setUid(basObj.optInt("uid"));
						mNode.setType(basObj.optInt("type"));
						mNode.setAccount(basObj.optString("account"));
						mNode.setNickname(basObj.optString("nickname"));
					}
					JSONObject infoObj = jsonData.optJSONObject("info");
					if (infoObj != null)
					{
						mNode.setCityID(infoObj.optString("cityid"));
						mNode.setProvinceID(infoObj.optString("province"));
						mNode.setStatus(infoObj.optInt("status"));
						mNode.setProcess(infoObj.optInt("process"));
						mNode.setHomeTown(infoObj.optString("hometown"));
						mNode.setStyleSign(infoObj.optString("siguature"));
						// optInt converts a numeric string such as "123" to 123 and falls back to
						// 0 for anything else, so only a numeric invite code survives.
						mNode.setInviteCode(infoObj.optInt("investcode"));
					}
					JSONObject dataObj = jsonData.optJSONObject("data");
					if (dataObj != null)
					{
						// The counts go into a separate UserDataBean that is attached only when
						// "data" is an object.
						UserDataBean dataNode = new UserDataBean();
						dataNode.setFansNum(dataObj.optInt("fans"));
						dataNode.setFollowNum(dataObj.optInt("follow"));
						dataNode.setLevel(dataObj.optInt("level"));
						dataNode.setScore(dataObj.optInt("score"));
						dataNode.setMarketNum(dataObj.optInt("marketnum"));
						dataNode.setReviewNum(dataObj.optInt("reviewnum"));
						dataNode.setShowNum(dataObj.optInt("shownum"));
						dataNode.setScore(dataObj.optInt("score"));
						dataNode.setZanNum(dataObj.optInt("zannum"));
						mNode.setDataBean(dataNode);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return mNode;
	}

	/**
	 * 解析成一个UserBean Object
	 * 
	 * @param response
	 * @return
	 */
	private UserInfoBean parseObjectUserInfo(String response)
	{
		// Same fallback rules as the other parsers: the bean is returned even when nothing could
		// be read.
		UserInfoBean mNode = new UserInfoBean();
		try
		{
			JSONObject jObject = new JSONObject(response);
			if (jObject.isNull("return") == false)
			{
				JSONObject jsonData = jObject.optJSONObject("return");
				if (jsonData != null)
				{
					// Token and uid live in "info" for this reply shape, alongside the birthday
					// and gender that the login parser does not read.
					JSONObject infoObj = jsonData.optJSONObject("info");
					if (infoObj != null)
					{
						mNode.setToken(infoObj.optString("token"));
						mNode.setUid(infoObj.optInt("uid"));
						mNode.setNickname(infoObj.optString("nickname"));
						mNode.setBirthday(infoObj.optInt("birthday"));
						mNode.setCityID(infoObj.optString("cityid"));
						mNode.setProvinceID(infoObj.optString("province"));
						mNode.setStatus(infoObj.optInt("status"));
						mNode.setGender(infoObj.optInt("gender"));
						mNode.setHomeTown(infoObj.optString("hometown"));
						mNode.setStyleSign(infoObj.optString("siguature"));
						mNode.setInviteCode(infoObj.optInt("investcode"));
					}
					JSONObject dataObj = jsonData.optJSONObject("data");
					if (dataObj != null)
					{
						UserDataBean dataNode = new UserDataBean();
						// Each count uses optInt, so {"data":{"fans":7}} gives fansNum 7 and
						// followNum 0.
						dataNode.setFansNum(dataObj.optInt("fans"));
						dataNode.setFollowNum(dataObj.optInt("follow"));
						dataNode.setLevel(dataObj.optInt("level"));
						dataNode.setScore(dataObj.optInt("score"));
						dataNode.setMarketNum(dataObj.optInt("marketnum"));
						dataNode.setReviewNum(dataObj.optInt("reviewnum"));
						dataNode.setShowNum(dataObj.optInt("shownum"));
						dataNode.setScore(dataObj.optInt("score"));
						dataNode.setZanNum(dataObj.optInt("zannum"));
						mNode.setDataBean(dataNode);
					}
					// Read even when "info" and "data" are absent; a missing "relation" gives 0.
					mNode.setRelationShip(jsonData.optInt("relation"));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return mNode;
	}
}
