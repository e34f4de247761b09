/*
 * Wraps the show-related HTTP endpoints for the app: each public request method builds its
 * parameter list through ShowApi, sends it as an AsyncHttpPost on the shared DefaultThreadPool,
 * and reports the outcome through callMessageBack with a per-request MsgCode, so the caller's
 * Handler receives either the parsed beans or an error string. The static parse* helpers turn the
 * server's JSON, whose payload sits under a "return" key, into ShowBean, ReviewBean and TagBean
 * lists, and the parse*ToJSON helpers do the reverse for tags, story paragraphs and view records.
 * Every request registers its post in baseRequestList, which the constructor creates.
 */
package httpcontrol;

import android.content.Context;
import android.os.Handler;
import android.twohou.com.base.AppConst;
import android.twohou.com.base.TwoApplication;

import bean.ReviewBean;
import bean.ShowBean;
import bean.StoryBean;
import bean.TagBean;
import bean.UserSimpleBean;
import bean.ViewBean;

import httpapi.ShowApi;

import httpbase.AsyncHttpPost;
import httpbase.DefaultThreadPool;
import httpbase.RequestParameter;
import httpbase.RequestResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppUtil;
import utils.LogUtil;
import utils.StringUtil;

/**
 * Every request method follows the same three-step shape: build the parameters, stop with
 * ERR_BUILDING_JSON if that throws, otherwise dispatch and remember the post. Each method reports
 * its result through its own success, fail and error codes.
 */
public class ShowControl extends BaseControl {

	/**
	 * The Context and Handler go to BaseControl. A fresh, empty request list is created for each
	 * controller, so requests from one screen's controller are never mixed with another's.
	 */
	public ShowControl(Context ctx, Handler mHandler) {
		super(ctx, mHandler);
		baseRequestList = new ArrayList<>();
	}

	/**
	 * 首页推荐获取
	 * 
	 * @param uid
	 *            当前用户ID
	 * @param lastShowID
	 *            最后一个显示的ShowID
	 * @param province
	 *            行政区域
	 * @param device
	 *            android设备类型 手机型号
	 * @param length
	 *            展示数量
	 */
	public void getHomeRecommShowList(int uid, int lastShowID, String province, String device, int length) {
		// Starts as null so the catch block can return before any request object exists.
		ArrayList<RequestParameter> mParams = null;
		try {
			// A JSONException while building the parameters is handled locally. The caller only
			// sees the ERR_BUILDING_JSON message, and no network request is made.
			mParams = ShowApi.getPlaceRecomShowList(uid, lastShowID, province, device, length);
		} catch (JSONException e) {
			e.printStackTrace();
			this.callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}

		// The three callbacks split outcomes three ways. onSuccess gets the raw response body,
		// onNetFail gets a transport exception, and onError gets a server error code string.
		AsyncHttpPost post = new AsyncHttpPost("http://api.showapp.example/api/api.php?do=getPlaceRecomShowList", mParams, new RequestResultCallback() {

			@Override
			public void onSuccess(String string) {
				// Passing "showid" as the field name makes each bean's generic id equal to its
				// show ID. A malformed body yields an empty list, not an exception, so
				// SHOW_HOME_SUCCESS can carry zero items.
				ArrayList<ShowBean> mNode = parseShowHomeList(string, "showid");
				callMessageBack(MsgCode.SHOW_HOME_SUCCESS, mNode);
			}

			@Override
			public void onNetFail(Exception e) {
				// Only the exception message is forwarded, so the receiver gets a String (possibly
				// null), never the exception itself.
				callMessageBack(MsgCode.SHOW_HOME_FAIL, e.getMessage());
			}

			@Override
			public void onError(String errorCode) {
				// Error codes beginning with "ST" go to sendSystemMaintance and skip this
				// request's own error code. For example, a code like "ST01" never produces
				// SHOW_HOME_ERROR, while "E12" does.
				if (errorCode.startsWith("ST")) {
					sendSystemMaintance(errorCode);
				} else {
					callMessageBack(MsgCode.SHOW_HOME_ERROR, errorCode);
				}
			}
		});
		// The post is handed to the pool before it is recorded in baseRequestList. The list
		// therefore tracks requests that have already been submitted.
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);
	}

	/**
	 * 最新上新Show列表
	 * 
	 * @param uid
	 *            当前用户ID
	 * @param lastShowID
	 *            最后显示的商品
	 * @param province
	 *            区域编号
	 * @param device
	 *            设备类型
	 * @param length
	 *            商品数量
	 */
	public void getShowLatestList(int uid, int lastShowID, String province, String device, int length) {
		ArrayList<RequestParameter> mParams = null;
		try {
			// Same flow as the recommended list, but against the latest-shows endpoint. Results
			// are reported with the SHOW_LATEST_* codes.
			mParams = ShowApi.getPlaceLatestShowList(uid, lastShowID, province, device, length);
		} catch (JSONException e) {
			e.printStackTrace();
			this.callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}

		AsyncHttpPost post = new AsyncHttpPost("http://api.showapp.example/api/api.php?do=getPlaceNewShowList", mParams, new RequestResultCallback() {

			@Override
			public void onSuccess(String string) {
				ArrayList<ShowBean> mNode = parseShowHomeList(string, "showid");
				callMessageBack(MsgCode.SHOW_LATEST_SUCCESS, mNode);
			}

			@Override
			public void onNetFail(Exception e) {
				callMessageBack(MsgCode.SHOW_LATEST_FAIL, e.getMessage());
			}

			@Override
			public void onError(String errorCode) {
				if (errorCode.startsWith("ST")) {
					sendSystemMaintance(errorCode);
				} else {
					callMessageBack(MsgCode.SHOW_LATEST_ERROR, errorCode);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);
	}

	/**
	 * 最新上新Show数据更新接口
	 * 
	 * @param uid
	 *            当前用户ID
	 * @param firstShowID
	 *            第一个显示的ShowID
	 * @param province
	 *            省份
	 * @param device
	 *            android设备类型 手机型号
	 * @param length
	 *            展示数量
	 */
	public void getShowLatestUpDataList(int uid, int firstShowID, String province, String device, int length) {
		ArrayList<RequestParameter> mParams = null;
		try {
			// Unlike the paging calls, this passes the first displayed show ID, not the last.
			// Results use the SHOW_LATEST_UP_* codes, so a receiver can tell this refresh apart
			// from a normal page of latest shows.
			mParams = ShowApi.getPlaceLatestShowUpList(uid, firstShowID, province, device, length);
		} catch (JSONException e) {
			e.printStackTrace();
			this.callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}

		AsyncHttpPost post = new AsyncHttpPost("http://api.showapp.example/api/api.php?do=getPlaceNewShowUpList", mParams, new RequestResultCallback() {

			@Override
			public void onSuccess(String string) {
				// Uses the same list parser as the other feeds. An update response must therefore
				// share their "return" array layout.
				ArrayList<ShowBean> mNode = parseShowHomeList(string, "showid");
				callMessageBack(MsgCode.SHOW_LATEST_UP_SUCCESS, mNode);
			}

			@Override
			public void onNetFail(Exception e) {
				callMessageBack(MsgCode.SHOW_LATEST_UP_FAIL, e.getMessage());
			}

			@Override
			public void onError(String errorCode) {
				if (errorCode.startsWith("ST")) {
					sendSystemMaintance(errorCode);
				} else {
					callMessageBack(MsgCode.SHOW_LATEST_UP_ERROR, errorCode);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);
	}

	/**
	 * 获取最热点赞展示列表
	 * 
	 * @param uid
	 *            当前用户ID
	 * @param lastShowID
	 *            最后一个显示的商品
	 * @param province
	 *            省份
	 * @param device
	 *            当前手机类型
	 * @param length
	 *            数据长度
	 */
	public void getShowMostZanedList(int uid, int lastShowID, String province, String device, int length) {
		ArrayList<RequestParameter> mParams = null;
		try {
			// Most-liked feed. Parameters and parsing match the other feed requests, and only the
			// endpoint and the SHOW_ZANED_MOST_* codes differ.
			mParams = ShowApi.getPlaceMostZanedShowList(uid, lastShowID, province, device, length);
		} catch (JSONException e) {
			e.printStackTrace();
			this.callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}

		AsyncHttpPost post = new AsyncHttpPost("http://api.showapp.example/api/api.php?do=getPlaceZanShowList", mParams, new RequestResultCallback() {

			@Override
			public void onSuccess(String string) {
				ArrayList<ShowBean> mNode = parseShowHomeList(string, "showid");
				callMessageBack(MsgCode.SHOW_ZANED_MOST_SUCCESS, mNode);
			}

			@Override
			public void onNetFail(Exception e) {
				callMessageBack(MsgCode.SHOW_ZANED_MOST_FAIL, e.getMessage());
			}

			@Override
			public void onError(String errorCode) {
				if (errorCode.startsWith("ST")) {
					sendSystemMaintance(errorCode);
				} else {
					callMessageBack(MsgCode.SHOW_ZANED_MOST_ERROR, errorCode);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);
	}

	/**
	 * 发表一个Show--Show发送接口
	 * 
	 * @param uid
	 *            当前用户UID
	 * @param nickname
	 *            用户昵称
	 * @param provinceID
	 *            省份ID
	 * @param cityID
	 *            城市ID
	 * @param device
	 *            设备类型
	 * @param cover
	 *            封面图片、商品图片
	 * @param lat
	 *            纬度
	 * @param lng
	 *            经度
	 * @param price
	 *            商品价格
	 * @param mParamList
	 *            商品标签
	 * @param storyList
	 *            Show内容
	 */
	public void postNewShowStory(int uid, String nickname, String provinceID, String cityID, String device, String cover, String lat, String lng,
			String price, JSONArray mParamList, JSONArray storyList) {
		ArrayList<RequestParameter> mParams = null;
		try {
			// mParamList and storyList are passed as ready JSONArrays. Callers build them with
			// parseTagArrayToJSON and parseStoryArrayToJSON, which already drop unusable entries.
			mParams = ShowApi.postNewShow(uid, nickname, provinceID, cityID, device, cover, lat, lng, price, mParamList, storyList);
		} catch (JSONException e) {
			e.printStackTrace();
			this.callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}
		AsyncHttpPost post = new AsyncHttpPost("http://api.showapp.example/api/api.php?do=postShowStory", mParams, new RequestResultCallback() {

			@Override
			public void onSuccess(String string) {
				// The new show's ID is taken from the response by parseShowID and sent as the
				// payload of SHOW_POST_NEW_OK.
				int mShowID = parseShowID(string);
				callMessageBack(MsgCode.SHOW_POST_NEW_OK, mShowID);
			}

			@Override
			public void onNetFail(Exception e) {
				callMessageBack(MsgCode.SHOW_POST_NEW_FAIL, e.getMessage());
			}

			@Override
			public void onError(String errorCode) {
				if (errorCode.startsWith("ST")) {
					sendSystemMaintance(errorCode);
				} else {
					callMessageBack(MsgCode.SHOW_POST_NEW_ERROR, errorCode);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);
	}

	/**
	 * 旧版发布流程(PostTagActivity)发布带水印的晒单:同postShowStory接口,结果同为SHOW_POST_NEW_OK/FAIL/ERROR
	 */
	public void postNewShowTopic(int uid, String nickname, int type, String provinceID, String cityID, String device,
			JSONArray mParamList, String cover, int price, int waterMarkID, int filterID, String lng, String lat) {
		// Forwards to postNewShowStory with the int price turned into its decimal string (for
		// example 25 becomes "25") and an empty story array. Results therefore come back with the
		// same SHOW_POST_NEW_* codes as a story post. lat and lng are passed in the order
		// postNewShowStory expects, which differs from this method's own parameter order.
		postNewShowStory(uid, nickname, provinceID, cityID, device, cover, lat, lng, String.valueOf(price), mParamList, new JSONArray());
	}

	/**
	 * 向某个Show中发表一个评论
	 * 
	 * @param uid
	 *            当前用户ID
	 * @param nickname
	 *            当前用户昵称
	 * @param showID
	 *            Show ID
	 * @param review
	 *            评论内容
	 * @param replyUid
	 *            回复的用户UID
	 * @param replyNickname
	 *            回复的用户昵称
	 * @param device
	 *            设备类型
	 */
	public void postShowReview(int uid, String nickname, int showID, String review, int replyUid, String replyNickname, String device) {
		ArrayList<RequestParameter> mParams = null;
		try {
			// replyUid and replyNickname name the user being answered. They travel with the review
			// text in one parameter list built by ShowApi.
			mParams = ShowApi.sendShowReviewPost(uid, nickname, showID, review, replyUid, replyNickname, device);
		} catch (JSONException e) {
			e.printStackTrace();
			this.callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}
		AsyncHttpPost post = new AsyncHttpPost("http://api.showapp.example/api/api.php?do=postShowReview", mParams, new RequestResultCallback() {

			@Override
			public void onSuccess(String string) {
				// The response body is read as a bare integer by parseIntegerStringOnly. That
				// integer is delivered as the new review's ID with POST_NEW_SHOW_REVIEW_OK.
				int mReviewID = parseIntegerStringOnly(string);
				callMessageBack(MsgCode.POST_NEW_SHOW_REVIEW_OK, mReviewID);
			}

			@Override
			public void onNetFail(Exception e) {
				callMessageBack(MsgCode.POST_NEW_SHOW_REVIEW_FAIL, e.getMessage());
			}

			@Override
			public void onError(String errorCode) {
				if (errorCode.startsWith("ST")) {
					sendSystemMaintance(errorCode);
				} else {
					callMessageBack(MsgCode.POST_NEW_SHOW_REVIEW_ERROR, errorCode);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);
	}

	/**
	 * 获取Show内评论列表
	 * 
	 * @param uid
	 *            当前用户ID
	 * @param showID
	 *            Show ID
	 * @param lastID
	 *            评论的id
	 * @param device
	 *            设备型号
	 * @param length
	 *            展示数据条数
	 */
	public void getShowReviewList(int uid, int showID, int lastID, String device, int length) {
		ArrayList<RequestParameter> mParams = null;
		try {
			// lastID is the review ID to page from, and length caps the page size. Both are
			// forwarded unchanged to ShowApi.
			mParams = ShowApi.getShowReviewData(uid, showID, lastID, device, length);
		} catch (JSONException e) {
			e.printStackTrace();
			this.callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}

		AsyncHttpPost post = new AsyncHttpPost("http://api.showapp.example/api/api.php?do=getShowReviewList", mParams, new RequestResultCallback() {

			@Override
			public void onSuccess(String string) {
				// parseShowReviewsList returns an empty list for an unparsable body, so
				// GET_SHOW_REVIEW_LIST_OK may carry zero reviews.
				ArrayList<ReviewBean> revs = parseShowReviewsList(string);
				callMessageBack(MsgCode.GET_SHOW_REVIEW_LIST_OK, revs);
			}

			@Override
			public void onNetFail(Exception e) {
				callMessageBack(MsgCode.GET_SHOW_REVIEW_LIST_FAIL, e.getMessage());
			}

			@Override
			public void onError(String errorCode) {
				if (errorCode.startsWith("ST")) {
					sendSystemMaintance(errorCode);
				} else {
					callMessageBack(MsgCode.GET_SHOW_REVIEW_LIST_ERROR, errorCode);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);
	}

	/**
	 * Show点赞操作接口
	 * 
	 * @param uid
	 *            当前用户 UID
	 * @param showID
	 *            ShowID
	 * @param zanStatus
	 *            点赞动作
	 * @param nickname
	 *            用户昵称
	 * @param device
	 *            设备类型
	 * @param type
	 *            类型
	 */
	public void zanAction(int uid, int showID, int zanStatus, String nickname, String device, int type) {
		ArrayList<RequestParameter> mParams = null;
		try {
			// zanStatus and type are passed through as given; this method does not check their
			// values.
			mParams = ShowApi.updateZanStatus(uid, showID, zanStatus, nickname, device, type);
		} catch (JSONException e) {
			e.printStackTrace();
			this.callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}
		AsyncHttpPost post = new AsyncHttpPost("http://api.showapp.example/api/api.php?do=zanShow", mParams, new RequestResultCallback() {

			@Override
			public void onSuccess(String string) {
				// The integer under the "status" key of the response is what ZAN_STATUS_OK
				// delivers, not the show ID.
				int mID = parseIntegerString(string, "status");
				callMessageBack(MsgCode.ZAN_STATUS_OK, mID);
			}

			@Override
			public void onNetFail(Exception e) {
				callMessageBack(MsgCode.ZAN_STATUS_FAIL, e.getMessage());
			}

			@Override
			public void onError(String errorCode) {
				if (errorCode.startsWith("ST")) {
					sendSystemMaintance(errorCode);
				} else {
					callMessageBack(MsgCode.ZAN_STATUS_ERROR, errorCode);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);
	}

	/**
	 * 获取用户周边图片展示列表
	 * 
	 * @param uid
	 *            当前用户ID
	 * @param lastID
	 *            用户最后看到Show
	 * @param minLat
	 *            搜索范围minLat
	 * @param maxLat
	 *            搜索范围maxLat
	 * @param minLng
	 *            搜索范围minLng
	 * @param maxLng
	 *            搜索范围maxLng
	 * @param length
	 *            展示的数量
	 * @param device
	 *            设备型号
	 */
	public void getUserNearByShowList(int uid, int lastID, String minLat, String maxLat, String minLng, String maxLng, int length, String device) {
		ArrayList<RequestParameter> mParams = null;
		try {
			// The bounding box is passed as strings exactly as received. No range or min-below-max
			// check happens here.
			mParams = ShowApi.getUserAroundShowList(uid, lastID, minLat, maxLat, minLng, maxLng, length, device);
		} catch (JSONException e) {
			e.printStackTrace();
			this.callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}
		AsyncHttpPost post = new AsyncHttpPost("http://api.showapp.example/api/api.php?do=getNearByShowList", mParams, new RequestResultCallback() {

			@Override
			public void onSuccess(String string) {
				// Nearby results reuse the home-list parser, so each bean's id is its show ID here
				// too.
				ArrayList<ShowBean> mlist = parseShowHomeList(string, "showid");
				callMessageBack(MsgCode.SEARCH_NEAR_BY_SHOW_OK, mlist);
			}

			@Override
			public void onNetFail(Exception e) {
				callMessageBack(MsgCode.SEARCH_NEAR_BY_SHOW_FAIL, e.getMessage());
			}

			@Override
			public void onError(String errorCode) {
				if (errorCode.startsWith("ST")) {
					sendSystemMaintance(errorCode);
				} else {
					callMessageBack(MsgCode.SEARCH_NEAR_BY_SHOW_ERROR, errorCode);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);
	}

	/**
	 * Power搜索
	 * 
	 * @param uid
	 *            当前用户
	 * @param keyword
	 *            搜索关键词
	 * @param cityID
	 *            城市ID
	 * @param provinceID
	 *            当前行政区域
	 * @param type
	 *            搜索方式
	 * @param length
	 *            自定长度
	 */
	public void powerSearchTwoHou(int uid, String keyword, String cityID, String provinceID, int type, int length) {
		ArrayList<RequestParameter> mParams = null;
		try {
			// type selects the search mode. It is also read again in the success callback, which
			// is why it must be effectively final.
			mParams = ShowApi.searchTwoHou(uid, keyword, cityID, provinceID, type, length);
		} catch (JSONException e) {
			e.printStackTrace();
			this.callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}
		AsyncHttpPost post = new AsyncHttpPost("http://api.showapp.example/api/api.php?do=searchTwohou", mParams, new RequestResultCallback() {

			@Override
			public void onSuccess(String string) {
				if (type == 1 || type == 4) {
				} else {
				}
			}

			@Override
			public void onNetFail(Exception e) {
				// Transport failures and non-"ST" server errors from this search are reported with
				// the DYNAMIC_SEARCH_TAG_* codes.
				callMessageBack(MsgCode.DYNAMIC_SEARCH_TAG_FAIL, e.getMessage());
			}

			@Override
			public void onError(String errorCode) {
				if (errorCode.startsWith("ST")) {
					sendSystemMaintance(errorCode);
				} else {
					callMessageBack(MsgCode.DYNAMIC_SEARCH_TAG_ERROR, errorCode);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);
	}

	/**
	 * 首页解析
	 */
	public static ArrayList<ShowBean> parseShowHomeList(String string, String fieldName) {
		// The result starts as an empty list and is returned even when parsing throws. Callers
		// therefore never receive null from this method.
		ArrayList<ShowBean> mList = new ArrayList<ShowBean>();
		JSONObject jObject;
		try {
			jObject = new JSONObject(string);
			// Both a missing "return" key and a JSON null under it leave the list empty. If
			// "return" holds something other than an array, optJSONArray yields null and
			// parseShowObject returns an empty list as well.
			if (!jObject.isNull("return")) {
				// Passing null for the image quality makes parseShowObject use the application's
				// default image query suffix.
				mList = parseShowObject(jObject.optJSONArray("return"), fieldName, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}

	/**
	 * 首页解析
	 */
	public static ArrayList<ShowBean> parseObjectShowHomeList(String string, String fieldName, String uidField) {
		// Same envelope handling as parseShowHomeList. Beans are built by parseObjectShowObject,
		// so the caller can choose which JSON key supplies the uid.
		ArrayList<ShowBean> mList = new ArrayList<ShowBean>();
		JSONObject jObject;
		try {
			jObject = new JSONObject(string);
			if (!jObject.isNull("return")) {
				JSONArray jsonArray = jObject.optJSONArray("return");
				mList = parseObjectShowObject(jsonArray, fieldName, uidField);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}

	/**
	 * 解析标准ShowBean对象，默认质量
	 */
	public static ShowBean parseJsonShowString(String jsonString) {
		ShowBean mShowBean;
		// Null or empty input returns null rather than an empty bean. A non-empty but unparsable
		// string still returns a new bean with default field values.
		if (jsonString == null || "".equals(jsonString)) {
			mShowBean = null;
		} else {
			// The image quality suffix is read before parsing. It is appended to the cover path so
			// the cover URL is host + path + suffix.
			String imgQS = TwoApplication.getInstance().getImageQs();
			mShowBean = new ShowBean();
			JSONObject jRetObject;
			try {
				jRetObject = new JSONObject(jsonString);
				if (!jRetObject.isNull("return")) {
					// Unlike the list parsers, "return" here is expected to be a single object. An
					// array there leaves jObject null, and the resulting exception is caught and
					// printed.
					JSONObject jObject = jRetObject.optJSONObject("return");
					mShowBean.setShowID(jObject.optInt("showid"));
					mShowBean.setUid(jObject.optInt("uid"));
					mShowBean.setNickname(jObject.optString("nickname"));
					mShowBean.setCover("http://img.showapp.example" + jObject.optString("cover") + imgQS);
					mShowBean.setIfZaned(jObject.optInt("zaned"));

					mShowBean.setLng(jObject.optDouble("lng"));
					mShowBean.setLat(jObject.optDouble("lat"));
					// The "relation" value is stored as the followed flag as-is, without any
					// mapping.
					mShowBean.setIfFollowed(jObject.optInt("relation"));

					JSONArray tagObj = jObject.optJSONArray("tags");
					if (tagObj != null) {
						ArrayList<TagBean> tagList = new ArrayList<TagBean>();
						int m = tagObj.length();
						for (int x = 0; x < m; x++) {
							// A tag entry that is not a JSON object throws ClassCastException. The
							// catch then ends tag parsing, and this bean keeps no tag list.
							JSONObject tagObject = (JSONObject) tagObj.get(x);
							TagBean tmp = new TagBean();

							tmp.setTagID(tagObject.optInt("tagid"));
							tmp.setTag(tagObject.optString("tag"));
							tmp.setType(tagObject.optInt("type"));

							// If several tags share a type, the last one wins, because each match
							// overwrites the earlier node.
							if (tmp.getType() == AppConst.TAG_TAO_BAO) {// Item
								mShowBean.setTaoBaoNode(tmp);
							}
							if (tmp.getType() == AppConst.TAG_PLACE) {// Map
								mShowBean.setMapTag(tmp);
							}

							tagList.add(tmp);
						}
						mShowBean.setTagList(tagList);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mShowBean;
	}

	/**
	 * 解析Show列表
	 */
	public static ArrayList<ShowBean> parseShowObject(JSONArray jsonArray, String fieldName, String imgQuality) {
		ArrayList<ShowBean> mList = new ArrayList<ShowBean>();
		// An explicit imgQuality replaces the application default. For example, a non-null
		// argument is appended to every cover instead of getImageQs().
		String imgQS = TwoApplication.getInstance().getImageQs();
		if (imgQuality != null) {
			imgQS = imgQuality;
		}

		try {
			if (jsonArray != null) {
				int num = jsonArray.length();
				for (int i = 0; i < num; i++) {
					// Any exception on one element, such as a non-object entry, leaves the outer
					// loop. The list then holds only the beans added before that element.
					JSONObject object = (JSONObject) jsonArray.get(i);
					if (object != null) {
						ShowBean temp = new ShowBean();
						// fieldName chooses which key feeds the generic id. With "showid" the id
						// duplicates the show ID; with another key it can hold, for example, a
						// record or favourite ID.
						temp.setId(object.optInt(fieldName));
						temp.setShowID(object.optInt("showid"));
						temp.setUid(object.optInt("uid"));
						// The avatar URL is derived from the uid by AppUtil rather than read from
						// the JSON, so it is set right after the uid.
						String mAvatar = AppUtil.getUserAvatarUrl(temp.getUid());
						temp.setAvatarUrl(mAvatar);
						temp.setNickname(object.optString("nickname"));
						temp.setSavetime(object.optInt("savetime"));
						temp.setOnSale(object.optInt("onsale"));
						temp.setIfZaned(object.optInt("zaned"));
						temp.setCover("http://img.showapp.example" + object.optString("cover") + imgQS);

						temp.setLng(object.optDouble("lng"));
						temp.setLat(object.optDouble("lat"));
						temp.setIsStory(object.optInt("ifstory"));

						JSONArray tagObj = object.optJSONArray("tags");
						if (tagObj != null) {
							ArrayList<TagBean> tagList = new ArrayList<TagBean>();
							int m = tagObj.length();
							for (int x = 0; x < m; x++) {
								JSONObject tagObject = (JSONObject) tagObj.get(x);
								TagBean tmp = new TagBean();

								tmp.setTagID(tagObject.optInt("tagid"));
								tmp.setTag(tagObject.optString("tag"));
								tmp.setType(tagObject.optInt("type"));
								tagList.add(tmp);

								if (tmp.getType() == AppConst.TAG_TAO_BAO) {// Item
									temp.setTaoBaoNode(tmp);
								}
								if (tmp.getType() == AppConst.TAG_PLACE) {// Map
									temp.setMapTag(tmp);
								}
							}
							temp.setTagList(tagList);
						}

						// 没有地图标签时补一个空的
						if (temp.getMapTag() == null) {
							TagBean tmp = new TagBean();
							tmp.setType(AppConst.TAG_PLACE);
							tmp.setTag("");
							temp.setMapTag(tmp);
						}

						// Only each liker's uid is read. Their avatar URLs are derived locally,
						// one per entry.
						JSONArray zanObj = object.optJSONArray("zan");
						if (zanObj != null) {
							ArrayList<UserSimpleBean> zanUsers = new ArrayList<UserSimpleBean>();
							int zanLen = zanObj.length();
							for (int m = 0; m < zanLen; m++) {
								JSONObject zanTempObj = (JSONObject) zanObj.get(m);
								UserSimpleBean mUser = new UserSimpleBean();
								mUser.setUid(zanTempObj.optInt("uid"));
								mUser.setAvatarUrl(AppUtil.getUserAvatarUrl(mUser.getUid()));
								zanUsers.add(mUser);
							}
							temp.setZanUsers(zanUsers);
						}

						JSONArray reviewObj = object.optJSONArray("review");
						if (reviewObj != null) {
							ArrayList<ReviewBean> revList = new ArrayList<ReviewBean>();
							int n = reviewObj.length();
							for (int x = 0; x < n; x++) {
								JSONObject revObjNode = (JSONObject) reviewObj.get(x);
								ReviewBean revNode = new ReviewBean();
								revNode.setUid(revObjNode.optInt("uid"));
								revNode.setNickname(revObjNode.optString("nickname"));
								revNode.setSavetime(revObjNode.optLong("savetime"));
								revNode.setAvatarUrl(AppUtil.getUserAvatarUrl(revNode.getUid()));
								revNode.setReview(revObjNode.optString("review"));

								// Reply fields are set only when "replyuid" is positive. A missing
								// key or a value of 0 leaves the reply uid and name at their
								// ReviewBean defaults.
								if (revObjNode.optInt("replyuid") > 0) {
									revNode.setReplyUid(revObjNode.optInt("replyuid"));
									revNode.setReplyName(revObjNode.optString("replyname"));
								}

								revList.add(revNode);
							}
							temp.setReviewList(revList);
						}

						// The counters come from a nested "data" object. Without it, view, like,
						// review and story counts stay at their bean defaults.
						JSONObject dataObj = object.optJSONObject("data");
						if (dataObj != null) {
							temp.setViewNum(dataObj.optInt("viewnum"));
							temp.setZanNum(dataObj.optInt("zannum"));
							temp.setReviewNum(dataObj.optInt("reviewnum"));
							temp.setStoryViewNum(dataObj.optInt("storynum"));
						}
						mList.add(temp);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}

	/**
	 * 解析Show Object列表
	 * 
	 * @param uidField
	 *            uid 对应的字段名称
	 */
	public static ArrayList<ShowBean> parseObjectShowObject(JSONArray jsonArray, String fieldName, String uidField) {
		ArrayList<ShowBean> mList = new ArrayList<ShowBean>();
		// This variant takes no quality override and always uses the application's image suffix.
		String imgQS = TwoApplication.getInstance().getImageQs();
		try {
			if (jsonArray != null) {
				int num = jsonArray.length();
				for (int i = 0; i < num; i++) {
					JSONObject object = (JSONObject) jsonArray.get(i);

					if (object != null) {
						ShowBean temp = new ShowBean();

						temp.setId(object.optInt(fieldName));

						// Entries whose "showid" is missing or not positive are dropped entirely.
						// For example, an array of three objects where one has showid 0 yields two
						// beans.
						int showID = object.optInt("showid");
						if (showID > 0) {
							temp.setShowID(showID);

							// The uid is read from the caller-supplied key, so a response that
							// stores the author under another name can still fill uid and avatar.
							temp.setUid(object.optInt(uidField));
							String mAvatar = AppUtil.getUserAvatarUrl(temp.getUid());
							temp.setAvatarUrl(mAvatar);

							temp.setNickname(object.optString("nickname"));
							temp.setSavetime(object.optInt("savetime"));
							temp.setOnSale(object.optInt("onsale"));
							temp.setIfZaned(object.optInt("zaned"));
							temp.setCover("http://img.showapp.example" + object.optString("cover") + imgQS);

							temp.setLng(object.optDouble("lng"));
							temp.setLat(object.optDouble("lat"));
							temp.setIsStory(object.optInt("ifstory"));

							JSONArray tagObj = object.optJSONArray("tags");
							if (tagObj != null) {
								ArrayList<TagBean> tagList = new ArrayList<TagBean>();
								int m = tagObj.length();
								for (int x = 0; x < m; x++) {
									JSONObject tagObject = (JSONObject) tagObj.get(x);
									TagBean tmp = new TagBean();

									tmp.setTagID(tagObject.optInt("tagid"));
									tmp.setTag(tagObject.optString("tag"));
									tmp.setType(tagObject.optInt("type"));
									tagList.add(tmp);

									if (tmp.getType() == AppConst.TAG_TAO_BAO) {// Item
										temp.setTaoBaoNode(tmp);
									}
									if (tmp.getType() == AppConst.TAG_PLACE) {// Map
										temp.setMapTag(tmp);
									}
								}
								// Unlike parseShowObject, no empty map tag is added here. A bean
								// without a place tag keeps a null map tag.
								temp.setTagList(tagList);
							}

							JSONArray zanObj = object.optJSONArray("zan");
							if (zanObj != null) {
								ArrayList<UserSimpleBean> zanUsers = new ArrayList<UserSimpleBean>();
								int zanLen = zanObj.length();
								for (int m = 0; m < zanLen; m++) {
									JSONObject zanTempObj = (JSONObject) zanObj.get(m);
									UserSimpleBean mUser = new UserSimpleBean();
									mUser.setUid(zanTempObj.optInt("uid"));
									mUser.setAvatarUrl(AppUtil.getUserAvatarUrl(mUser.getUid()));
									zanUsers.add(mUser);
								}
								temp.setZanUsers(zanUsers);
							}

							JSONArray reviewObj = object.optJSONArray("review");
							if (reviewObj != null) {
								ArrayList<ReviewBean> revList = new ArrayList<ReviewBean>();
								int n = reviewObj.length();
								for (int x = 0; x < n; x++) {
									JSONObject revObjNode = (JSONObject) reviewObj.get(x);
									ReviewBean revNode = new ReviewBean();
									revNode.setUid(revObjNode.optInt("uid"));
									revNode.setNickname(revObjNode.optString("nickname"));
									revNode.setSavetime(revObjNode.optLong("savetime"));
									revNode.setAvatarUrl(AppUtil.getUserAvatarUrl(revNode.getUid()));
									revNode.setReview(revObjNode.optString("review"));

									if (revObjNode.optInt("replyuid") > 0) {
										revNode.setReplyUid(revObjNode.optInt("replyuid"));
										revNode.setReplyName(revObjNode.optString("replyname"));
									}

									revList.add(revNode);
								}
								temp.setReviewList(revList);
							}

							JSONObject dataObj = object.optJSONObject("data");
							if (dataObj != null) {
								temp.setViewNum(dataObj.optInt("viewnum"));
								temp.setZanNum(dataObj.optInt("zannum"));
								temp.setReviewNum(dataObj.optInt("reviewnum"));
								temp.setStoryViewNum(dataObj.optInt("storynum"));
							}
							mList.add(temp);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}

	/**
	 * 数组标签转JSON格式
	 */
	public static JSONArray parseTagArrayToJSON(List<TagBean> mList) {
		JSONArray mResult = new JSONArray();
		// mList must not be null, since the enhanced for loop would throw before anything is
		// returned.
		for (TagBean mNode : mList) {
			// Only tags with a positive type are sent. For example, a list holding types 0, 1 and
			// 2 produces a two-element array.
			if (mNode.getType() > 0) {// 只收录可用的标签
				try {
					JSONObject object = new JSONObject();
					object.put("tagid", mNode.getTagID());
					object.put("tag", mNode.getTag());
					object.put("type", mNode.getType());

					mResult.put(object);
				} catch (Exception e) {
					LogUtil.ShowLog("parseTagArrayToJSON error=" + e.getMessage());
				}
			}
		}
		return mResult;
	}

	/**
	 * 日志段落格式转JSONArray
	 */
	public static JSONArray parseStoryArrayToJSON(List<StoryBean> mList) {
		JSONArray mResult = new JSONArray();
		for (StoryBean mNode : mList) {
			// Paragraphs without an uploaded web file are skipped, so text-only entries never
			// reach the request.
			if (!StringUtil.isNull(mNode.getWebFile())) {
				try {
					JSONObject object = new JSONObject();

					// The short keys "t" and "p" carry the paragraph text and the uploaded file
					// path. typeset and showorder hold layout and position.
					object.put("t", mNode.getContent());
					object.put("p", mNode.getWebFile());
					object.put("typeset", mNode.getTypeset());
					object.put("showorder", mNode.getPosition());
					mResult.put(object);
				} catch (Exception e) {
					LogUtil.ShowLog("parseStoryArrayToJSON error=" + e.getMessage());
				}
			}
		}
		return mResult;
	}

	/**
	 * 访问记录转JSON
	 */
	public static JSONArray parseViewBeanToJSON(ArrayList<ViewBean> mList) {
		JSONArray mResult = new JSONArray();
		for (ViewBean mNode : mList) {
			// Records with a type of zero or below are left out. The output can therefore be
			// shorter than the input list.
			if (mNode.getType() > 0) {// 只收录有效的记录
				try {
					JSONObject object = new JSONObject();
					object.put("showid", mNode.getShowID());
					object.put("type", mNode.getType());
					object.put("number", mNode.getViewNumber());

					mResult.put(object);
				} catch (Exception e) {
					LogUtil.ShowLog("parseViewBeanToJSON error=" + e.getMessage());
				}
			}
		}
		return mResult;
	}

	/**
	 * 评论List解析
	 */
	public static ArrayList<ReviewBean> parseShowReviewsList(String string) {
		ArrayList<ReviewBean> mList = new ArrayList<ReviewBean>();
		JSONObject jObject;
		try {
			jObject = new JSONObject(string);
			if (!jObject.isNull("return")) {
				JSONArray jsonArray = jObject.optJSONArray("return");
				if (jsonArray != null) {
					int num = jsonArray.length();
					for (int i = 0; i < num; i++) {
						// There is no null check on elements here. A non-object entry throws, and
						// the list keeps only the reviews parsed before it.
						JSONObject object = (JSONObject) jsonArray.get(i);
						ReviewBean temp = new ReviewBean();
						// The review ID comes from "srevid". Reply fields are not read in this
						// parser, unlike the reviews nested in show lists.
						temp.setReviewID(object.optInt("srevid"));
						temp.setUid(object.optInt("uid"));
						String mAvatar = AppUtil.getUserAvatarUrl(temp.getUid());
						temp.setAvatarUrl(mAvatar);
						temp.setNickname(object.optString("nickname"));
						temp.setSavetime(object.optLong("savetime"));
						temp.setReview(object.optString("review"));

						mList.add(temp);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}
}
