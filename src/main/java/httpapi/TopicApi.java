/*
 * Builds request parameters for topic calls: topic lists, shows inside a topic, and liking a
 * topic. Each method puts its arguments into a JSONObject and passes the serialized string to
 * bindParams with an action constant. Two of the methods share one action and differ only in
 * whether a paging key is sent.
 */
package httpapi;

import httpbase.BindParam;
import httpbase.RequestParameter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题相关api
 * 
 * 
 */
public class TopicApi extends BindParam {
	public static final String GET_TOPIC_LIST = "getTopicList";
	public static final String GET_NEW_TOPIC_SHOW_LIST = "getTopicNewShowList";
	public static final String GET_SHOW_IN_TOPIC_LIST = "getTopicShowList";
	public static final String ZAN_THIS_TOPIC = "zanThisTopic";

	/**
	 * 获取话题列表
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> getTopicDataList(int uid,
			int topicId, String device, int length) throws JSONException {
		// No "lastid" is sent here. "topicid" is the only positional value, together with
		// "length".
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("device", device);
		obj.put("length", length);
		obj.put("topicid", topicId);
		return bindParams(GET_TOPIC_LIST, obj.toString());
	}

	/**
	 * 获取最新的话题列表
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> getTopicNewDataList(int uid,
			int topicId, String device, int length) throws JSONException {
		// The body matches getTopicDataList, but the action is GET_NEW_TOPIC_SHOW_LIST, which
		// getTopicNewShowDataList also sends.
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("device", device);
		obj.put("length", length);
		obj.put("topicid", topicId);
		return bindParams(GET_NEW_TOPIC_SHOW_LIST, obj.toString());
	}

	/**
	 * 获取在话题里面最新发布的晒单或者刚刚被更新的晒单
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> getTopicShowDataList(int uid,
			int topicId, int mLastID, String device, int length)
			throws JSONException {
		// In topic show lists the paging id goes under "topsid" rather than the "lastid" key the
		// other API classes use.
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("device", device);
		obj.put("length", length);
		obj.put("topicid", topicId);
		obj.put("topsid", mLastID);
		return bindParams(GET_SHOW_IN_TOPIC_LIST, obj.toString());
	}

	/**
	 * 获取在话题里面最新发布的晒单
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> getTopicNewShowDataList(int uid,
			int topicId, int mLastID, String device, int length)
			throws JSONException {
		// This uses the same action as getTopicNewDataList but adds "topsid", so one endpoint
		// receives requests both with and without a paging id.
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("device", device);
		obj.put("length", length);
		obj.put("topicid", topicId);
		obj.put("topsid", mLastID);
		return bindParams(GET_NEW_TOPIC_SHOW_LIST, obj.toString());
	}

	/**
	 * 赞topic
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> doZanTopic(int uid, int topicId,
			String nickName, String device) throws JSONException {
		// The body carries the liking user's uid and nickname, the topic id and the device. No
		// status key is sent, unlike updateZanStatus for shows.
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("nickname", nickName);
		obj.put("topicid", topicId);
		obj.put("device", device);
		return bindParams(ZAN_THIS_TOPIC, obj.toString());
	}

}
