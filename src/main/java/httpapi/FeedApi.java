/*
 * Builds the request parameters for feed, follow, fan and personal show-list calls. Each static
 * method packs its arguments into a JSONObject and serializes it to a string. It then passes that
 * string, with one of the action-name constants below, to the inherited bindParams and returns the
 * list it produces. No state is shared between calls, and the methods may be called in any order.
 */
package httpapi;

import httpbase.BindParam;
import httpbase.RequestParameter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我和其他用户相关的api
 * 
 */
public class FeedApi extends BindParam {
	
	/**
	 * Action names. What a method sends is the string value, not the constant name; for example,
	 * GET_MY_ZANED_SHOW_LIST sends "getMyZanShowList".
	 */
	public static final String FOLLOW_SOMEONE = "followSomeone";
	public static final String GET_FOLLOW_SHOW_FEED = "getFollowShowFeed";
	public static final String GET_FOLLOW_LIST = "getFollowList";
	public static final String GET_FANS_LIST = "getFansList";
	public static final String GET_MY_ZANED_SHOW_LIST = "getMyZanShowList";
	public static final String GET_MY_REVIEWED_SHOW_LIST = "getMyReviewShowList";
	public static final String DELETE_MY_SHOW = "deleteShow";
	public static final String SEARCH_NICKNAME = "searchNickname";
	public static final String GET_MY_SHOW_LIST = "getMyShowList";
	
	/**
	 * The user-list methods below name the user whose list is read only through "uid". Unlike the
	 * follow and fans calls, they send no separate "objuid".
	 */
	public static final String GET_USER_SHOW_LIST = "getUserShowList";
	public static final String GET_USER_ZANED_SHOW = "getUserZanShowList";
	public static final String GET_USER_REVIEWED_SHOW = "getUserReviewShowList";
	public static final String GET_USER_ZANED_TOPIC_LIST = "getUserZanedTopicList";
	public static final String GET_USER_JOINED_TOPIC_LIST = "getUserTopicList";
	
	
	/**
	 * 获取用户关注的达人提交的晒单宝贝
	 * 
	 * @param length
	 *            本次加载的条数
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> getFollowShowFeedList(int uid, int lastID,
			String province, String device, int length)
			throws JSONException {
		// "lastid" carries the caller's paging position and "length" the number of items asked
		// for. Most list methods in this file send this same pair.
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("device", device);
		obj.put("province", province);
		obj.put("lastid", lastID);
		obj.put("length", length);
		return bindParams(GET_FOLLOW_SHOW_FEED, obj.toString());
	}

	/**
	 * 关注操作
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> doFollowAction(int uid, int objuid,
			String nickname, String device) throws JSONException {
		// The acting user goes under "uid" and the target under "objuid". The nickname string is
		// sent as given, and the caller decides which of the two users it belongs to.
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("objuid", objuid);
		obj.put("nickname", nickname);
		obj.put("device", device);
		return bindParams(FOLLOW_SOMEONE, obj.toString());
	}

	/**
	 * 获取关注数据
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> getUserFollowData(int uid, int objuid,
			int lastID, String device)
			throws JSONException {
		// The body has the same shape as getUserFansData, and only the action name differs. No
		// "length" key is sent, so the page size is left to the server.
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("objuid", objuid);
		obj.put("lastid", lastID);
		obj.put("device", device);
		return bindParams(GET_FOLLOW_LIST, obj.toString());
	}

	/**
	 * 获取粉丝数据
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> getUserFansData(int uid, int objuid,
			int lastID, String device)
			throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("objuid", objuid);
		obj.put("lastid", lastID);
		obj.put("device", device);
		return bindParams(GET_FANS_LIST, obj.toString());
	}

	/**
	 * 获取用户回复过的晒单
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> getUserReviewedShowData(
			int uid, int lastID, int length, String device)
			throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("lastid", lastID);
		obj.put("device", device);
		return bindParams(GET_USER_REVIEWED_SHOW, obj.toString());
	}

	/**
	 * 获取赞过的晒单
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> getUserZanedShowData(int uid,
			int lastID,	int length, String device)
			throws JSONException {
		// The body is uid, lastid, device and length, the same four keys used by the personal show
		// lists below.
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("lastid", lastID);
		obj.put("device", device);
		obj.put("length",length);
		return bindParams(GET_USER_ZANED_SHOW, obj.toString());
	}
	
	
	/**
	 * 获取个人主页的晒单
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> getUserShowDataList(int uid,
			int lastId, int length, String device)
			throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("lastid", lastId);
		obj.put("device", device);
		obj.put("length",length);
		return bindParams(GET_USER_SHOW_LIST, obj.toString());
	}
	
	
	/**
	 * 获取自己发表过的晒单列表
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> getMyShowDataList(int uid,
			int lastId, int length, String device)
			throws JSONException {
		// The body is identical to getUserShowDataList. Only the action name separates one's own
		// show list from another user's.
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("lastid", lastId);
		obj.put("device", device);
		obj.put("length",length);
		return bindParams(GET_MY_SHOW_LIST, obj.toString());
	}
	
	
	/**
	 * 获取自己回复过的晒单列表
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> getMyReviewDataList(int uid,
			int lastId, int length, String device)
			throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("lastid", lastId);
		obj.put("device", device);
		obj.put("length",length);
		return bindParams(GET_MY_REVIEWED_SHOW_LIST, obj.toString());
	}
	
	
	/**
	 * 获取自己赞过的晒单列表
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> getMyZanedDataList(int uid,
			int lastId, int length, String device)
			throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("lastid", lastId);
		obj.put("device", device);
		obj.put("length",length);
		return bindParams(GET_MY_ZANED_SHOW_LIST, obj.toString());
	}
	
	/**
	 * 删除自己的晒单
	 * @param uid
	 * @param showId
	 * @param recordId
	 * @param device
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> deleteMyShow(int uid,
			int showId,int recordId, String device)
			throws JSONException {
		// The show is named by two ids in one request: showId under "showid" and recordId under
		// "fshowid".
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("showid", showId);
		obj.put("device", device);
		obj.put("fshowid", recordId);
		obj.put("device", device);
		return bindParams(DELETE_MY_SHOW, obj.toString());
	}
	
	
	/**
	 * 搜索@用户
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> searchUserNickname(int uid,
			String nickname, String device,int platform)
			throws JSONException {
		// platform is sent as a JSON number. If nickname is null, org.json's put removes the key
		// instead of storing a null value.
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("nickname", nickname);
		obj.put("platform", platform);
		obj.put("device", device);
		return bindParams(SEARCH_NICKNAME, obj.toString());
	}
	
	
}
