/*
 * Builds request parameters for shared system calls: place adverts, the startup advert, and
 * reporting a show. Each method serializes a JSONObject and passes the string to bindParams with
 * its action constant. None of the methods keeps state.
 */
package httpapi;

import httpbase.BindParam;
import httpbase.RequestParameter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统公共api
 * 
 */
public class SystemApi extends BindParam {

	public static final String GET_PLACE_ADVERT_LIST = "getPlaceAdvertList";

	public static final String GET_STARTUP_ADVERT = "getStartupAdvert";
	public static final String DO_INFORM_SHOW = "informBadBoy";

	/**
	 * 获取广告列表
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> getPlaceAdvertList(
			String province, String cityid, int position, int length,
			String device) throws JSONException {
		// No "uid" is sent, so the request depends only on the place, the ad position, the count
		// and the device.
		JSONObject obj = new JSONObject();
		obj.put("province", province);
		obj.put("cityid", cityid);
		obj.put("position", position);
		obj.put("length", length);
		obj.put("device", device);
		return bindParams(GET_PLACE_ADVERT_LIST, obj.toString());
	}

	/**
	 * 获取开机页面广告
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> getStartedUpAdv(int position,
			long starttime, int uiversion, int cityversion)
			throws JSONException {
		// starttime is a long, so values beyond int range are kept whole in the JSON number. The
		// UI and city version numbers are sent alongside it.
		JSONObject obj = new JSONObject();
		obj.put("position", position);
		obj.put("starttime", starttime);
		obj.put("uiversion", uiversion);
		obj.put("cityversion", cityversion);
		return bindParams(GET_STARTUP_ADVERT, obj.toString());
	}

	/**
	 * 举报违规晒单
	 * 
	 * @param objuid
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> doInformBadShow(int uid,
			int showid, String nickname, String objNickname, int objuid)
			throws JSONException {
		// The body carries the reporter (uid, nickname), the reported user (objuid, objnickname)
		// and the show id. Unlike most calls here, it has no "device" key.
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("showid", showid);
		obj.put("nickname", nickname);
		obj.put("objnickname", objNickname);
		obj.put("objuid", objuid);
		return bindParams(DO_INFORM_SHOW, obj.toString());
	}

}
