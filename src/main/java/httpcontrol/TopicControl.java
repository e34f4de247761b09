/*
 * Turns topic requests into background HTTP posts and reports each outcome through callMessageBack
 * with a message code. Every public method follows the same path. A TopicApi builder produces the
 * parameter list, and an AsyncHttpPost is created with an anonymous RequestResultCallback. The
 * post then runs on the shared DefaultThreadPool and is appended to baseRequestList. Successful
 * replies are parsed here into TopicBean objects, with their show lists handed to
 * ShowControl.parseShowObject.
 */
package httpcontrol;

import android.content.Context;
import android.os.Handler;

import bean.ShowBean;
import bean.TopicBean;

import httpapi.TopicApi;

import httpbase.AsyncHttpPost;
import httpbase.DefaultThreadPool;
import httpbase.RequestParameter;
import httpbase.RequestResultCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicControl extends BaseControl
{
	public TopicControl(Context ctx, Handler mHandler)
	{
		super(ctx, mHandler);
		// Each instance starts with its own empty list, which every request method below appends
		// its post to.
		baseRequestList = new ArrayList<>();
	}

	/**
	 * 拉取时尚圈中最新一期的Topic列表数据
	 * 
	 * @param lastTopicID
	 *            当前界面最后一个Topic的ID，用于翻页
	 * @param device
	 *            设备终端代号
	 * @param length
	 *            一次性拉取数量
	 */
	public void getLatestTopicList(int uid, int lastTopicID, String device, int length)
	{
		// Stays null only if the builder throws, and in that case the method returns before any
		// post is created or tracked.
		ArrayList<RequestParameter> params = null;
		try
		{
			params = TopicApi.getTopicDataList(uid, lastTopicID, device, length);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// A parameter-building failure is reported with the shared ERR_BUILDING_JSON code, not
			// one of the GET_TOPIC_LIST codes, and carries no payload.
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}
		AsyncHttpPost post = new AsyncHttpPost("http://api.showapp.example/api/two.php?do=getTopicList", params, new RequestResultCallback()
		{
			@Override
			public void onSuccess(String response)
			{
				// parseTopicList never returns null: malformed JSON or a missing "return" array
				// yields an empty list, so GET_TOPIC_LIST_OK can arrive with zero topics.
				ArrayList<TopicBean> mNode = parseTopicList(response);
				callMessageBack(MsgCode.GET_TOPIC_LIST_OK, mNode);
			}

			@Override
			public void onNetFail(Exception ex)
			{
				callMessageBack(MsgCode.GET_TOPIC_LIST_FAIL, ex.getMessage());
			}

			@Override
			public void onError(String error)
			{
				// Server errors whose text begins with "ST" go to sendSystemMaintance instead of
				// the request's own ERROR code; all four topic requests make the same split.
				if (error.startsWith("ST"))
				{
					sendSystemMaintance(error);
				}
				else
				{
					callMessageBack(MsgCode.GET_TOPIC_LIST_ERROR, error);
				}
			}
		});
		// The post is submitted before it is added to the list, so on the pool thread its callback
		// may already have run when add executes.
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);
	}

	/**
	 * 拉取某一个Topic中所有的晒图（老版本接口）
	 * 
	 * @param topicID
	 *            　Topic的ID
	 * @param mLastID
	 *            当前界面最后一个晒图的ID，用于翻页
	 * @param device
	 *            设备标志位
	 * @param length
	 *            拉取长度
	 */
	public void getTopicShowList(int uid, int topicID, int mLastID, String device, int length)
	{
		ArrayList<RequestParameter> params = null;
		try
		{
			// Same flow as getLatestTopicList, but the reply is a single topic object with its
			// shows, sent as GET_TOPIC_SHOW_OK.
			params = TopicApi.getTopicShowDataList(uid, topicID, mLastID, device, length);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}
		AsyncHttpPost post = new AsyncHttpPost("http://api.showapp.example/api/two.php?do=getTopicShowList", params, new RequestResultCallback()
		{
			@Override
			public void onSuccess(String response)
			{
				TopicBean mTopic = parseTopicNode(response, "topsid");
				callMessageBack(MsgCode.GET_TOPIC_SHOW_OK, mTopic);
			}

			@Override
			public void onNetFail(Exception ex)
			{
				callMessageBack(MsgCode.GET_TOPIC_SHOW_FAIL, ex.getMessage());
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
					callMessageBack(MsgCode.GET_TOPIC_SHOW_ERROR, error);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);
	}

	/**
	 * 拉取某一个Topic中的所有晒图（新接口），这里采用分开单独的接口调用，避免混淆
	 * 
	 * @param topicID
	 *            　Topic的ID
	 * @param mLastID
	 *            当前界面最后一个晒图的ID，用于翻页
	 * @param device
	 *            设备标志位
	 * @param length
	 *            拉取长度
	 */
	public void getTopicNewShowList(int uid, int topicID, int mLastID, String device, int length)
	{
		ArrayList<RequestParameter> params = null;
		try
		{
			// Differs from getTopicShowList only in the builder, the endpoint action and the
			// GET_NEW_TOPIC_SHOW message codes; parsing is the same.
			params = TopicApi.getTopicNewShowDataList(uid, topicID, mLastID, device, length);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}
		AsyncHttpPost post = new AsyncHttpPost("http://api.showapp.example/api/two.php?do=getTopicNewShowList", params, new RequestResultCallback()
		{
			@Override
			public void onSuccess(String response)
			{
				TopicBean mTopic = parseTopicNode(response, "topsid");
				callMessageBack(MsgCode.GET_NEW_TOPIC_SHOW_OK, mTopic);
			}

			@Override
			public void onNetFail(Exception ex)
			{
				callMessageBack(MsgCode.GET_NEW_TOPIC_SHOW_FAIL, ex.getMessage());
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
					callMessageBack(MsgCode.GET_NEW_TOPIC_SHOW_ERROR, error);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);
	}

	/**
	 * Sends a zan for one topic and reports the integer that parseIntegerStringOnly extracts from
	 * the reply, boxed into the ZAN_TOPIC_OK message.
	 */
	public void doZanTheTopic(int uid, int topicID, String nickname, String device)
	{
		ArrayList<RequestParameter> params = null;
		try
		{
			params = TopicApi.doZanTopic(uid, topicID, nickname, device);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}
		AsyncHttpPost post = new AsyncHttpPost("http://api.showapp.example/api/two.php?do=zanThisTopic", params, new RequestResultCallback()
		{
			@Override
			public void onSuccess(String response)
			{
				int mID = parseIntegerStringOnly(response);
				callMessageBack(MsgCode.ZAN_TOPIC_OK, mID);
			}

			@Override
			public void onNetFail(Exception ex)
			{
				callMessageBack(MsgCode.ZAN_TOPIC_FAIL, ex.getMessage());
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
					callMessageBack(MsgCode.ZAN_TOPIC_ERROR, error);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);
	}

	/**
	 * 解析下载的Topic列表
	 * 
	 * @param response
	 * @return
	 */
	private ArrayList<TopicBean> parseTopicList(String response)
	{
		// Created before parsing so every exit returns a non-null list; if an exception hits
		// mid-loop, the topics added before it are kept.
		ArrayList<TopicBean> mList = new ArrayList<TopicBean>();
		try
		{
			JSONObject jObject = new JSONObject(response);
			// isNull is true both when "return" is absent and when it is JSON null; a "return"
			// that is an object passes this test but makes optJSONArray return null.
			if (jObject.isNull("return") == false)
			{
				JSONArray jsonArray = jObject.optJSONArray("return");
				if (jsonArray != null)
				{
					int num = jsonArray.length();
					for (int i = 0; i < num; i++)
					{
						// An element that is not a JSON object throws ClassCastException here,
						// which the catch below turns into returning the topics parsed so far.
						JSONObject object = (JSONObject) jsonArray.get(i);
						if (object != null)
						{
							TopicBean temp = new TopicBean();
							// Missing keys fall back to org.json defaults:
							// {"topicid":5,"title":"a"} gives topicID 5, title "a", zanNum 0 and
							// describe "".
							temp.setTopicID(object.optInt("topicid"));
							temp.setTitle(object.optString("title"));
							temp.setCover(object.optString("cover"));
							temp.setType(object.optInt("type"));
							temp.setZanNum(object.optInt("zaned"));
							temp.setSavetime(object.optLong("savetime"));
							temp.setShowNum(object.optInt("shownum"));
							temp.setViewNum(object.optInt("viewnum"));
							temp.setDescribe(object.optString("describe"));
							// A missing or non-array showList passes null to
							// ShowControl.parseShowObject.
							ArrayList<ShowBean> shows = ShowControl.parseShowObject(object.optJSONArray("showList"), "topsid", "!img9");
							temp.setShowList(shows);
							mList.add(temp);
						}
					}
					return mList;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return mList;
	}

	/**
	 * Parses one topic from the "return" object. The zan count is read from "zanednum", while the
	 * list parser reads "zaned", and type and view count are not read here.
	 */
	private TopicBean parseTopicNode(String response, String mField)
	{
		TopicBean mNode = new TopicBean();
		try
		{
			JSONObject jObject = new JSONObject(response);
			if (jObject.isNull("return") == false)
			{
				JSONObject jsonData = jObject.optJSONObject("return");
				if (jsonData != null)
				{
					mNode.setTitle(jsonData.optString("title"));
					mNode.setTopicID(jsonData.optInt("topicid"));
					mNode.setSavetime(jsonData.optLong("savetime"));
					mNode.setCover(jsonData.optString("cover"));
					mNode.setZanNum(jsonData.optInt("zanednum"));
					mNode.setShowNum(jsonData.optInt("shownum"));
					mNode.setDescribe(jsonData.optString("describe"));
					JSONArray showObj = jsonData.optJSONArray("showList");
					// The show list is set only when "showList" is an array; otherwise the bean
					// keeps whatever show list it was constructed with.
					if (showObj != null)
					{
						ArrayList<ShowBean> shows = ShowControl.parseShowObject(showObj, "topsid", "!img9");
						mNode.setShowList(shows);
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

}
