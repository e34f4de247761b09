/*
 * Sends the advertising and report requests of the system endpoints and turns each reply into a
 * callMessageBack call. Each public method builds its parameters with SystemApi and wraps them in
 * an AsyncHttpPost whose callback picks an MsgCode. It then runs the post on the shared
 * DefaultThreadPool and records it in baseRequestList. The callback maps a parsed reply to the OK
 * code and a network failure to FAIL with the exception message. A server error code goes to
 * sendSystemMaintance when it starts with ST, otherwise to the ERROR code. The private parsers
 * catch every exception and return whatever they built before it.
 */
package httpcontrol;

import android.content.Context;
import android.os.Handler;

import bean.BannerBean;
import bean.CityBean;
import bean.UISettingBean;

import httpapi.SystemApi;

import httpbase.AsyncHttpPost;
import httpbase.DefaultThreadPool;
import httpbase.RequestParameter;
import httpbase.RequestResultCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemController extends BaseControl {

	/**
	 * Gives this controller its own fresh baseRequestList. The list must exist before any request
	 * method runs, since each one adds its post to it.
	 */
	public SystemController(Context ctx, Handler mHandler) {
		super(ctx, mHandler);
		baseRequestList = new ArrayList<>();
	}

	// 获取地点首页的广告列表
	public void getPlaceAdvertisementList(String province, String cityid, int channel, int length, String device) {
		try {
			// SystemApi may throw JSONException while building the parameters. In that case the
			// catch below sends ERR_BUILDING_JSON, and nothing is posted or recorded.
			final ArrayList<RequestParameter> params = SystemApi.getPlaceAdvertList(province, cityid, channel, length,
					device);
			final AsyncHttpPost post = new AsyncHttpPost("http://api.server.example/api/two.php?do=getPlaceAdvertList",
					params, new RequestResultCallback() {

						@Override
						public void onSuccess(String string) {
							// parseAdvertList never returns null, so the OK message carries a list
							// that may be empty.
							ArrayList<BannerBean> mNode = parseAdvertList(string);
							callMessageBack(MsgCode.GET_PLACE_ADVERT_LIST_OK, mNode);
						}

						@Override
						public void onNetFail(Exception e) {
							// getMessage can return null, so a FAIL message may carry a null
							// payload.
							callMessageBack(MsgCode.GET_PLACE_ADVERT_LIST_FAIL, e.getMessage());
						}

						@Override
						public void onError(String errorCode) {
							// A code beginning with ST goes only to sendSystemMaintance, with no
							// ERROR message for this request; any other code is passed on
							// unchanged.
							if (errorCode.startsWith("ST"))
								sendSystemMaintance(errorCode);
							else
								callMessageBack(MsgCode.GET_PLACE_ADVERT_LIST_ERROR, errorCode);
						}
					});
			// The post is started before it is added to baseRequestList, so it may already be
			// running or finished when it is recorded.
			DefaultThreadPool.getInstance().execute(post);
			baseRequestList.add(post);
		} catch (JSONException e) {
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
		}
	}

	// 获取开屏广告数据
	public void getAppStartUpAdvert(int platform, long startTime, int uiVersion, int cityVersion) {
		try {
			final ArrayList<RequestParameter> params = SystemApi.getStartedUpAdv(platform, startTime, uiVersion,
					cityVersion);
			final AsyncHttpPost post = new AsyncHttpPost("http://api.server.example/api/two.php?do=getStartupAdvert",
					params, new RequestResultCallback() {

						@Override
						public void onSuccess(String string) {
							// The receiver must check slots 1 and 2 for null. All three slots are
							// null when the reply has no return object.
							Object[] mParams = parseSimpleAdverNode(string);
							callMessageBack(MsgCode.GET_STATUP_ADVERT_OK, mParams);
						}

						@Override
						public void onNetFail(Exception e) {
							callMessageBack(MsgCode.GET_STATUP_ADVERT_FAIL, e.getMessage());
						}

						@Override
						public void onError(String errorCode) {
							if (errorCode.startsWith("ST"))
								sendSystemMaintance(errorCode);
							else
								callMessageBack(MsgCode.GET_STATUP_ADVERT_ERROR, errorCode);
						}
					});
			DefaultThreadPool.getInstance().execute(post);
			baseRequestList.add(post);
		} catch (JSONException e) {
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
		}
	}

	// 举报不良show
	public void doInformShow(int uid, int showID, String nickname, String objNickname, int objUid) {
		try {
			final ArrayList<RequestParameter> params = SystemApi.doInformBadShow(uid, showID, nickname, objNickname,
					objUid);
			final AsyncHttpPost post = new AsyncHttpPost("http://api.server.example/api/two.php?do=informBadBoy",
					params, new RequestResultCallback() {

						@Override
						public void onSuccess(String string) {
							// The reply body is ignored, and any successful reply is reported as
							// 1.
							callMessageBack(MsgCode.INFORM_SHOW_OK, 1);
						}

						@Override
						public void onNetFail(Exception e) {
							callMessageBack(MsgCode.INFORM_SHOW_FAIL, e.getMessage());
						}

						@Override
						public void onError(String errorCode) {
							if (errorCode.startsWith("ST"))
								sendSystemMaintance(errorCode);
							else
								callMessageBack(MsgCode.INFORM_SHOW_ERROR, errorCode);
						}
					});
			DefaultThreadPool.getInstance().execute(post);
			baseRequestList.add(post);
		} catch (JSONException e) {
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
		}
	}

	// 返回Banner列表json
	private ArrayList<BannerBean> parseAdvertList(String string) {
		// Builds BannerBean items from the return array. A missing, null or non-array return gives
		// an empty list, and a failure part way keeps the items already added.
		ArrayList<BannerBean> mList = new ArrayList<BannerBean>();
		try {
			JSONObject jObject = new JSONObject(string);
			if (!jObject.isNull("return")) {
				JSONArray jsonArray = jObject.optJSONArray("return");
				if (jsonArray == null)
					return mList;
				int num = jsonArray.length();
				for (int i = 0; i < num; i++) {
					// A non-object element makes this cast throw ClassCastException, which the
					// catch below absorbs, ending the loop early.
					JSONObject object = (JSONObject) jsonArray.get(i);
					BannerBean temp = new BannerBean();
					temp.setBannerID(object.optInt("advid"));
					// The suffix is appended to every cover value, so a cover of a.jpg becomes
					// a.jpg!imgad.
					temp.setPhotoUrl(object.optString("cover") + "!imgad");
					temp.setSubID(object.optInt("subid"));
					temp.setTitle(object.optString("title"));
					temp.setType(object.optInt("type"));
					temp.setParsedValue(object.optString("parsing"));
					mList.add(temp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}

	private Object[] parseSimpleAdverNode(String string) {
		// Slot 0 holds the banner, slot 1 the UI settings and slot 2 the city list. A slot stays
		// null when its part is absent or parsing stops before reaching it.
		Object[] mResult = new Object[3];
		try {
			JSONObject jObject = new JSONObject(string);
			if (!jObject.isNull("return")) {
				// 广告部分
				JSONObject jsonObject = jObject.optJSONObject("return");
				if (jsonObject == null)
					return mResult;
				BannerBean mBanner = new BannerBean();
				mBanner.setBannerID(jsonObject.optInt("advid"));
				mBanner.setPhotoUrl(jsonObject.optString("cover") + "!imgad");
				mBanner.setSubID(jsonObject.optInt("subid"));
				mBanner.setTitle(jsonObject.optString("title"));
				mBanner.setType(jsonObject.optInt("type"));
				mBanner.setParsedValue(jsonObject.optString("parsing"));
				mResult[0] = mBanner;

				// 获取可用的全局参数设置部分
				if (jsonObject.optJSONObject("settings") != null) {
					JSONObject mOptObj = jsonObject.optJSONObject("settings");
					UISettingBean mSettings = new UISettingBean();
					mSettings.setBgColorCamera(mOptObj.optString("UI_BgColor_Camera"));
					mSettings.setBgColorCommunite(mOptObj.optString("UI_BgColor_Communite"));
					mSettings.setBgColorDiscover(mOptObj.optString("UI_BgColor_discover"));
					mSettings.setHomeCoverBgImg(mOptObj.optString("UI_HomeCoverBgImg"));
					mSettings.setHomeMustBuyBtnImg(mOptObj.optString("UI_HomeBtnImg_1_Mustbuy"));
					mSettings.setHomeGuideBtnImg(mOptObj.optString("UI_HomeBtnImg_2_Guide"));
					mSettings.setHomeTravelBtnImg(mOptObj.optString("UI_HomeBtnImg_3_Travel"));

					mSettings.setTxtHomeMustBuy(mOptObj.optString("UI_HomeModelTitle_1_Mustbuy"));
					mSettings.setTxtHomeGuide(mOptObj.optString("UI_HomeModelTitle_2_Guide"));
					mSettings.setTxtHomeTravel(mOptObj.optString("UI_HomeModelTitle_3_Travel"));

					// optInt makes both versions 0 when the key is absent or not numeric.
					mSettings.setUiVersion(mOptObj.optInt("UI_Version"));
					mSettings.setCityVersion(mOptObj.optInt("City_Version"));
					mResult[1] = mSettings;
				} else {
					mResult[1] = null;
				}

				// 获取可用的城市名列表
				if (jsonObject.optJSONArray("cityList") != null) {
					JSONArray cityArray = jsonObject.optJSONArray("cityList");
					ArrayList<CityBean> cityList = new ArrayList<CityBean>();
					int num = cityArray.length();
					for (int i = 0; i < num; i++) {
						// A non-object city entry throws here, which ends parsing. Slot 2 stays
						// null while slots 0 and 1 keep their values.
						JSONObject cityObj = (JSONObject) cityArray.get(i);
						CityBean tmpCity = new CityBean();
						tmpCity.setCityID(cityObj.optString("cityid"));
						tmpCity.setCityName(cityObj.optString("cityname"));
						tmpCity.setProvinceID(cityObj.optString("provinceid"));
						cityList.add(tmpCity);
					}
					mResult[2] = cityList;
				} else {
					mResult[2] = null;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mResult;
	}
}
