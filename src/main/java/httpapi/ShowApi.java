/*
 * Builds request parameters for show (post) listing, posting, replying, liking, nearby search,
 * keyword search and a push test. Each method fills a JSONObject with its arguments, serializes
 * it, and hands the string to bindParams together with one of the action constants. The methods
 * keep no state and have no required call order.
 */
package httpapi;

import httpbase.BindParam;
import httpbase.RequestParameter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 晒单相关的api
 * 
 */
public class ShowApi extends BindParam {

	/**
	 * Action strings, each passed to bindParams by the method that makes that server call.
	 */
	public static final String GET_PLACE_RECOM_SHOW_LIST = "getPlaceRecomShowList";
	public static final String GET_PLACE_NEW_SHOW_LIST = "getPlaceNewShowList";
	public static final String GET_PLACE_FRIEND_SHOW_LIST = "getPlaceFriendShowList";
	public static final String GET_SHOW_REVIEW_LIST = "getShowReviewList";
	public static final String GET_PLACE_ZANED_SHOW_LIST = "getPlaceZanShowList";
	public static final String GET_PLACE_NEW_SHOW_UP_LIST = "getPlaceNewShowUpList";
	public static final String GET_PLACE_NEW_MARKET_LIST = "getUserZanMarketList";
	public static final String GET_PLACE_ZANED_MARKET_LIST = "getUserZanMarketList";
	public static final String GET_PLACE_RECOM_MARKET_LIST = "getUserMarketList";
	public static final String SEARCH_TWOHOU = "searchTwohou";

	/**
	 * postNewShow sends this action.
	 */
	public static final String POST_SHOW_STORY_LIST = "postShowStory";

	/**
	 * 赞或者取消赞晒单
	 */
	public static final String DO_ZAN_SHOW = "zanShow";

	public static final String POST_SHOW_REVIEW = "postShowReview";

	/**
	 * getUserAroundShowList sends SEARCH_NEAR_BY_SHOW, and testPush sends TEST_PUSH_UMENG.
	 */
	public static final String SEARCH_NEAR_BY_SHOW = "getNearByShowList";
	public static final String TEST_PUSH_UMENG = "testAndroidPushService";

	/**
	 * 获取地区推荐晒单列表
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> getPlaceRecomShowList(int uid,
			int lastID, String province, String device, int length)
			throws JSONException {
		// The place lists send "province" as a string, plus the "lastid"/"length" paging pair.
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("device", device);
		obj.put("province", province);
		obj.put("lastid", lastID);
		obj.put("length", length);
		return bindParams(GET_PLACE_RECOM_SHOW_LIST, obj.toString());
	}

	/**
	 * The body is the same as getPlaceRecomShowList; only GET_PLACE_NEW_SHOW_LIST selects a
	 * different list.
	 */
	public static ArrayList<RequestParameter> getPlaceLatestShowList(int uid,
			int lastID, String province, String device, int length)
			throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("device", device);
		obj.put("province", province);
		obj.put("lastid", lastID);
		obj.put("length", length);
		return bindParams(GET_PLACE_NEW_SHOW_LIST, obj.toString());
	}

	/**
	 * firstID is also sent under the "lastid" key. The body therefore matches
	 * getPlaceLatestShowList exactly, and only the action name tells the two requests apart.
	 */
	public static ArrayList<RequestParameter> getPlaceLatestShowUpList(int uid,
			int firstID, String province, String device, int length)
			throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("device", device);
		obj.put("province", province);
		obj.put("lastid", firstID);
		obj.put("length", length);
		return bindParams(GET_PLACE_NEW_SHOW_UP_LIST, obj.toString());
	}

	public static ArrayList<RequestParameter> getPlaceMostZanedShowList(
			int uid, int lastID, String province, String device, int length)
			throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("device", device);
		obj.put("province", province);
		obj.put("lastid", lastID);
		obj.put("length", length);
		return bindParams(GET_PLACE_ZANED_SHOW_LIST, obj.toString());
	}

	/**
	 * 社区好物 晒单列表
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> getPlaceFriendShowList(int uid,
			int lastID, int province, String device, int length)
			throws JSONException {
		// Here province is an int, so it becomes a JSON number (11). The other place lists pass a
		// String, which becomes a JSON string ("11").
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("device", device);
		obj.put("province", province);
		obj.put("lastid", lastID);
		obj.put("length", length);
		return bindParams(GET_PLACE_FRIEND_SHOW_LIST, obj.toString());
	}

	/**
	 * 发布新的帖子
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> postNewShow(int uid,
			String nickname, String province, String cityID, String device,
			String cover, String lat, String lon, String price,
			JSONArray mParamList, JSONArray storylist) throws JSONException {
		// lat, lon and price are strings, so they are sent exactly as the caller formatted them.
		// Note that lon is stored under "lng".
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("nickname", nickname);
		obj.put("province", province);
		obj.put("cityid", cityID);
		obj.put("cover", cover);
		obj.put("device", device);
		obj.put("lat", lat);
		obj.put("lng", lon);
		obj.put("price", price);
		// Tags and the story list are added only when they are non-null and non-empty. An empty
		// array leaves the key out entirely instead of sending [].
		if (null != mParamList && mParamList.length() > 0) {
			obj.put("tags", mParamList);
		}

		if (null != storylist && storylist.length() > 0) {
			obj.put("storyList", storylist);
		}

		return bindParams(POST_SHOW_STORY_LIST, obj.toString());
	}

	public static ArrayList<RequestParameter> sendShowReviewPost(int uid,
			String nickname, int showid, String review, int replyUid,
			String replyName, String device) throws JSONException {
		// "replyuid" and "replyname" are always present. The caller decides which values mean a
		// reply to the show itself rather than to a user.
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("nickname", nickname);
		obj.put("showid", showid);
		obj.put("review", review);
		obj.put("device", device);
		obj.put("replyuid", replyUid);
		obj.put("replyname", replyName);
		return bindParams(POST_SHOW_REVIEW, obj.toString());
	}

	/**
	 * 获取回复列表
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> getShowReviewData(int uid,
			int showid, int lastID, String device, int length)
			throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("showid", showid);
		obj.put("device", device);
		obj.put("lastid", lastID);
		obj.put("length", length);
		return bindParams(GET_SHOW_REVIEW_LIST, obj.toString());
	}

	/**
	 * 更新赞的状态
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> updateZanStatus(int uid,
			int showid, int zanStatus, String nickname, String device, int type)
			throws JSONException {
		// zanStatus is sent under "status" and type under "type", both as JSON numbers. The same
		// DO_ZAN_SHOW action carries every status value.
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("showid", showid);
		obj.put("nickname", nickname);
		obj.put("device", device);
		obj.put("type", type);
		obj.put("status", zanStatus);
		return bindParams(DO_ZAN_SHOW, obj.toString());
	}

	/**
	 * 周围晒单列表
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> getUserAroundShowList(int uid,
			int lastId, String minLat, String maxLat, String minLon,
			String maxLon, int length, String device) throws JSONException {
		// Longitude bounds map to x1/x2 and latitude bounds to y1/y2. For example, minLon goes to
		// "x1" and maxLat goes to "y2". The coordinates stay strings, so their precision is
		// whatever the caller formatted.
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("device", device);
		obj.put("x1", minLon);
		obj.put("x2", maxLon);
		obj.put("y1", minLat);
		obj.put("y2", maxLat);
		obj.put("lastid", lastId);
		obj.put("length", length);
		return bindParams(SEARCH_NEAR_BY_SHOW, obj.toString());
	}

	/**
	 * 测试推送
	 * 
	 * @param uid
	 * @param device
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> testPush(int uid, String device)
			throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		return bindParams(TEST_PUSH_UMENG, obj.toString());
	}

	public static ArrayList<RequestParameter> searchTwoHou(int uid,
			String query, String cityID, String provinceID, int type, int length)
			throws JSONException {
		// No "lastid" is sent, so this search asks only for the first length results. The query
		// goes under "keyword" and provinceID under "province".
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("keyword", query);
		obj.put("cityid", cityID);
		obj.put("province", provinceID);
		obj.put("type", type);
		obj.put("length", length);
		return bindParams(SEARCH_TWOHOU, obj.toString());
	}

}
