/*
 * Sends feed, follow, fan, search and per-user show-list requests to a remote HTTP API and turns
 * each reply into a Handler message for the caller. Each public method builds its parameter list
 * through FeedApi, wraps it in an AsyncHttpPost with an anonymous RequestResultCallback, runs it
 * on the shared DefaultThreadPool and records it in baseRequestList. The callback parses the
 * response string into ShowBean or UserSimpleBean lists (or an int id) and posts the result with a
 * MsgCode that is specific to the request and to the outcome. Network failures post the exception
 * message, and server error codes either go to sendSystemMaintance or are posted as an error
 * message.
 */
package httpcontrol;

import android.content.Context;
import android.os.Handler;

import bean.ShowBean;
import bean.UserSimpleBean;

import httpapi.FeedApi;

import httpbase.AsyncHttpPost;
import httpbase.DefaultThreadPool;
import httpbase.RequestParameter;
import httpbase.RequestResultCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppUtil;

/**
 * Every request method follows the same sequence: build parameters, handle a JSONException by
 * posting ERR_BUILDING_JSON and returning without sending, create the post, execute it, then track
 * it. Results reach the UI only through the callMessageBack and callEmptyMessageBack calls
 * inherited from BaseControl.
 */
public class FeedControl extends BaseControl {
	
	/**
	 * The context and handler go to BaseControl, which delivers the messages; the list is created
	 * here, so it must exist before any request method adds to it.
	 */
	public FeedControl(Context ctx,Handler handler) {
		super(ctx, handler);
		// Every post started by this instance is appended here. Nothing in this class removes
		// entries.
		baseRequestList = new ArrayList<>();
	}
	
	/**
	 * lastShowID and length are passed through to FeedApi unchanged. The reply is parsed with the
	 * "followid" and "objuid" field names and posted as SHOW_FOLLOW_FEED_SUCCESS with the ShowBean
	 * list.
	 */
	public void getShowFollowFeedList(int uid,int lastShowID,String province,String device,int length){
		ArrayList<RequestParameter> list;
		try {
			list = FeedApi.getFollowShowFeedList(uid,lastShowID,province,device,length);
		}catch (JSONException e) {
			// A parameter-building failure ends the call before any network work, so no post is
			// created, executed or tracked.
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}
		// The callback methods run when the post finishes, which can be after this method has
		// returned, so the reply arrives through the Handler and not through a return value.
		AsyncHttpPost post = new AsyncHttpPost("http://api.showfeed.example/api/app.php?do=getFollowShowFeed", list, new RequestResultCallback(){
			
			@Override
			public void onSuccess(String response) {
				ArrayList<ShowBean> mNode = ShowControl.parseObjectShowHomeList(response, "followid", "objuid");
				callMessageBack(MsgCode.SHOW_FOLLOW_FEED_SUCCESS, mNode);
			}
			
			@Override
			public void onNetFail(Exception e) {
				callMessageBack(MsgCode.SHOW_FOLLOW_FEED_FAIL, e.getMessage());
			}
			
			@Override
			public void onError(String errorCode) {
				// Error codes that begin with "ST" go to sendSystemMaintance instead of the
				// request's own error code. Any other code is posted unchanged under
				// SHOW_FOLLOW_FEED_ERROR. The same split appears in every request below.
				if(errorCode.startsWith("ST")){
					sendSystemMaintance(errorCode);
				}else{
					callMessageBack(MsgCode.SHOW_FOLLOW_FEED_ERROR,errorCode);
				}
			}
		});
		// The post is submitted to the pool first and then tracked, so it may already be running
		// or finished by the time it is added to the list.
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);	
	}
	
	/**
	 * The reply is reduced to a single int by parseIntegerStringOnly and posted as
	 * DELETE_MY_SHOW_OK. The parameters showID and recordID are both forwarded to FeedApi.
	 */
	public void deleteSelfShow(int uid,int showID,int recordID,String device){
		ArrayList<RequestParameter> list;
		try {
			list = FeedApi.deleteMyShow(uid, showID, recordID, device);
		}catch (JSONException e) {
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}
		AsyncHttpPost post = new AsyncHttpPost("http://api.showfeed.example/api/app.php?do=deleteShow",list, new RequestResultCallback(){
			
			@Override
			public void onSuccess(String response) {
				int mID = parseIntegerStringOnly(response);
				callMessageBack(MsgCode.DELETE_MY_SHOW_OK, mID);
			}
			
			@Override
			public void onNetFail(Exception e) {
				callMessageBack(MsgCode.DELETE_MY_SHOW_FAIL, e.getMessage());
			}
			
			@Override
			public void onError(String errorCode) {
				if(errorCode.startsWith("ST")){
					sendSystemMaintance(errorCode);
				}else{
					callMessageBack(MsgCode.DELETE_MY_SHOW_ERROR,errorCode);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);	
	}
	
	/**
	 * myNickname is part of the request parameters. On success, the int parsed from the reply is
	 * posted as FOLLOW_ACTION_OK.
	 */
	public void doFollow(int uid,int objuid,String myNickname,String device){
		ArrayList<RequestParameter> list;
		try {
			list = FeedApi.doFollowAction(uid,objuid,myNickname,device);
		}catch (JSONException e) {
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}
		AsyncHttpPost post = new AsyncHttpPost("http://api.showfeed.example/api/app.php?do=followSomeone", list,new RequestResultCallback(){
			
			@Override
			public void onSuccess(String response) {
				int mID = parseIntegerStringOnly(response);
				callMessageBack(MsgCode.FOLLOW_ACTION_OK, mID);
			}
			
			@Override
			public void onNetFail(Exception e) {
				callMessageBack(MsgCode.FOLLOW_ACTION_FAIL, e.getMessage());
			}
			
			@Override
			public void onError(String errorCode) {
				if(errorCode.startsWith("ST")){
					sendSystemMaintance(errorCode);
				}else{
					callMessageBack(MsgCode.FOLLOW_ACTION_ERROR,errorCode);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);	
	}
	
	/**
	 * Pages through the accounts that objUid follows, starting after lastID. Each row's own id is
	 * read from "followid".
	 */
	public void getUserFollowList(int uid,int objUid,int lastID,String device){
		ArrayList<RequestParameter> list;
		try {
			list = FeedApi.getUserFollowData(uid, objUid, lastID, device);
		}catch (JSONException e) {
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}
		AsyncHttpPost post = new AsyncHttpPost("http://api.showfeed.example/api/app.php?do=getFollowList",list, new RequestResultCallback(){
			
			@Override
			public void onSuccess(String response) {
				// Rows are read with parseUserListInfo using "followid", so UserSimpleBean.getId
				// holds the follow record id and getUid holds "objuid".
				ArrayList<UserSimpleBean> mNode = parseUserListInfo(response,"followid");
				callMessageBack(MsgCode.GET_FOLLOW_LIST_OK, mNode);
			}
			
			@Override
			public void onNetFail(Exception e) {
				callMessageBack(MsgCode.GET_FOLLOW_LIST_FAIL, e.getMessage());
			}
			
			@Override
			public void onError(String errorCode) {
				if(errorCode.startsWith("ST")){
					sendSystemMaintance(errorCode);
				}else{
					callMessageBack(MsgCode.GET_FOLLOW_LIST_ERROR,errorCode);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);	
	}
	
	/**
	 * Same request flow as getUserFollowList, but each row's id comes from "fansid" and the
	 * results are reported with the GET_FANS_LIST message codes.
	 */
	public void getUserFansList(int uid,int objUid,int lastID,String device){
		ArrayList<RequestParameter> list;
		try {
			list = FeedApi.getUserFansData(uid, objUid, lastID, device);
		}catch (JSONException e) {
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}
		AsyncHttpPost post = new AsyncHttpPost("http://api.showfeed.example/api/app.php?do=getFansList",list, new RequestResultCallback(){
			
			@Override
			public void onSuccess(String response) {
				// For example, a row {"fansid":12,"objuid":5,"relation":1} becomes a bean with id
				// 12, uid 5 and relation 1. Its avatar URL comes from AppUtil for uid 5.
				ArrayList<UserSimpleBean> mNode = parseUserListInfo(response,"fansid");
				callMessageBack(MsgCode.GET_FANS_LIST_OK, mNode);
			}
			
			@Override
			public void onNetFail(Exception e) {
				callMessageBack(MsgCode.GET_FANS_LIST_FAIL, e.getMessage());
			}
			
			@Override
			public void onError(String errorCode) {
				if(errorCode.startsWith("ST")){
					sendSystemMaintance(errorCode);
				}else{
					callMessageBack(MsgCode.GET_FANS_LIST_ERROR,errorCode);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);	
	}
	
	/**
	 * Fetches another user's reviewed shows and parses them with parseUserReviewedList.
	 * getMyReviewShowList runs the same parsing but calls a different FeedApi method and uses
	 * different message codes.
	 */
	public void getUserReviewShowList(int uid,int lastID,int length,String device){
		ArrayList<RequestParameter> list;
		try {
			list = FeedApi.getUserReviewedShowData(uid, lastID, length, device);
		}catch (JSONException e) {
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}
		AsyncHttpPost post = new AsyncHttpPost("http://api.showfeed.example/api/app.php?do=getUserReviewShowList",list, new RequestResultCallback(){
			
			@Override
			public void onSuccess(String response) {
				ArrayList<ShowBean> mNode = parseUserReviewedList(response);
				callMessageBack(MsgCode.GET_USER_REVIEWED_SHOW_OK, mNode);
			}
			
			@Override
			public void onNetFail(Exception e) {
				callMessageBack(MsgCode.GET_USER_REVIEWED_SHOW_FAIL, e.getMessage());
			}
			
			@Override
			public void onError(String errorCode) {
				if(errorCode.startsWith("ST")){
					sendSystemMaintance(errorCode);
				}else{
					callMessageBack(MsgCode.GET_USER_REVIEWED_SHOW_ERROR,errorCode);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);	
	}
	
	/**
	 * Zaned-show lists go through parseUserZanedList, which differs from the reviewed-list parser
	 * only in the id field it passes, "fszanid" instead of "fsrevid".
	 */
	public void getUserZanedShowList(int uid,int lastID,int length,String device){
		ArrayList<RequestParameter> list;
		try {
			list = FeedApi.getUserZanedShowData(uid, lastID, length, device);
		}catch (JSONException e) {
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}
		AsyncHttpPost post = new AsyncHttpPost("http://api.showfeed.example/api/app.php?do=getUserZanShowList", list,new RequestResultCallback(){
			
			@Override
			public void onSuccess(String response) {
				ArrayList<ShowBean> mNode = parseUserZanedList(response);
				callMessageBack(MsgCode.GET_USER_ZANED_SHOW_OK, mNode);
			}
			
			@Override
			public void onNetFail(Exception e) {
				callMessageBack(MsgCode.GET_USER_ZANED_SHOW_FAIL, e.getMessage());
			}
			
			@Override
			public void onError(String errorCode) {
				if(errorCode.startsWith("ST")){
					sendSystemMaintance(errorCode);
				}else{
					callMessageBack(MsgCode.GET_USER_ZANED_SHOW_ERROR,errorCode);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);	
	}
	
	/**
	 * The user's own show list is parsed by ShowControl.parseShowHomeList with "fshowid" as the id
	 * field, the same as in getMyHomeShowList.
	 */
	public void getUserHomeShowList(int uid,int lastID,int length,String device){
		ArrayList<RequestParameter> list;
		try {
			list = FeedApi.getUserShowDataList(uid, lastID, length, device);
		}catch (JSONException e) {
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}
		AsyncHttpPost post = new AsyncHttpPost("http://api.showfeed.example/api/app.php?do=getUserShowList",list, new RequestResultCallback(){
			
			@Override
			public void onSuccess(String response) {
				ArrayList<ShowBean> mList = ShowControl.parseShowHomeList(response,"fshowid");
				callMessageBack(MsgCode.GET_USER_SHOW_LIST_OK, mList);
			}
			
			@Override
			public void onNetFail(Exception e) {
				callMessageBack(MsgCode.GET_USER_SHOW_LIST_FAIL, e.getMessage());
			}
			
			@Override
			public void onError(String errorCode) {
				if(errorCode.startsWith("ST")){
					sendSystemMaintance(errorCode);
				}else{
					callMessageBack(MsgCode.GET_USER_SHOW_LIST_ERROR,errorCode);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);	
	}
	
	/**
	 * Differs from getUserHomeShowList only in the FeedApi builder it calls and in its
	 * GET_MY_SHOW_LIST message codes.
	 */
	public void getMyHomeShowList(int uid,int lastID,int length,String device){
		ArrayList<RequestParameter> list;
		try {
			list = FeedApi.getMyShowDataList(uid, lastID, length, device);
		}catch (JSONException e) {
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}
		AsyncHttpPost post = new AsyncHttpPost("http://api.showfeed.example/api/app.php?do=getMyShowList",list, new RequestResultCallback(){
			
			@Override
			public void onSuccess(String response) {
				ArrayList<ShowBean> mList = ShowControl.parseShowHomeList(response,"fshowid");
				callMessageBack(MsgCode.GET_MY_SHOW_LIST_OK, mList);
			}
			
			@Override
			public void onNetFail(Exception e) {
				callMessageBack(MsgCode.GET_MY_SHOW_LIST_FAIL, e.getMessage());
			}
			
			@Override
			public void onError(String errorCode) {
				if(errorCode.startsWith("ST")){
					sendSystemMaintance(errorCode);
				}else{
					callMessageBack(MsgCode.GET_MY_SHOW_LIST_ERROR,errorCode);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);	
	}
	
	/**
	 * Its parsing is shared with getUserReviewShowList. Only the FeedApi builder and the
	 * GET_MY_REVIEWED_SHOW codes differ.
	 */
	public void getMyReviewShowList(int uid,int lastID,int length,String device){
		ArrayList<RequestParameter> list;
		try {
			list = FeedApi.getMyReviewDataList(uid, lastID, length, device);
		}catch (JSONException e) {
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}
		AsyncHttpPost post = new AsyncHttpPost("http://api.showfeed.example/api/app.php?do=getMyReviewShowList",list, new RequestResultCallback(){
			
			@Override
			public void onSuccess(String response) {
				ArrayList<ShowBean> mNode = parseUserReviewedList(response);
				callMessageBack(MsgCode.GET_MY_REVIEWED_SHOW_OK, mNode);
			}
			
			@Override
			public void onNetFail(Exception e) {
				callMessageBack(MsgCode.GET_MY_REVIEWED_SHOW_FAIL, e.getMessage());
			}
			
			@Override
			public void onError(String errorCode) {
				if(errorCode.startsWith("ST")){
					sendSystemMaintance(errorCode);
				}else{
					callMessageBack(MsgCode.GET_MY_REVIEWED_SHOW_ERROR,errorCode);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);	
	}
	
	/**
	 * Its parsing is shared with getUserZanedShowList. Only the FeedApi builder and the
	 * GET_MY_ZANED_SHOW_LIST codes differ.
	 */
	public void getMyZanedShowList(int uid,int lastID,int length,String device){
		ArrayList<RequestParameter> list;
		try {
			list = FeedApi.getMyZanedDataList(uid, lastID, length, device);
		}catch (JSONException e) {
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}
		AsyncHttpPost post = new AsyncHttpPost("http://api.showfeed.example/api/app.php?do=getMyZanShowList",list, new RequestResultCallback(){
			
			@Override
			public void onSuccess(String response) {
				ArrayList<ShowBean> mNode = parseUserZanedList(response);
				callMessageBack(MsgCode.GET_MY_ZANED_SHOW_LIST_OK, mNode);
			}
			
			@Override
			public void onNetFail(Exception e) {
				callMessageBack(MsgCode.GET_MY_ZANED_SHOW_LIST_FAIL, e.getMessage());
			}
			
			@Override
			public void onError(String errorCode) {
				if(errorCode.startsWith("ST")){
					sendSystemMaintance(errorCode);
				}else{
					callMessageBack(MsgCode.GET_MY_ZANED_SHOW_LIST_ERROR,errorCode);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);	
	}
	
	/**
	 * The search term and platform go into the parameters. The matching users are parsed by
	 * parseSimpleUserList, which also fills province, city and relation.
	 */
	public void getSearchingNickName(int uid,String searchNick,String device,int platform){
		ArrayList<RequestParameter> list;
		try {
			list = FeedApi.searchUserNickname(uid, searchNick, device, platform);
		}catch (JSONException e) {
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
			return;
		}
		AsyncHttpPost post = new AsyncHttpPost("http://api.showfeed.example/api/app.php?do=searchNickname",list, new RequestResultCallback(){
			
			@Override
			public void onSuccess(String response) {
				ArrayList<UserSimpleBean> mNode = parseSimpleUserList(response);
				// Success, failure and error outcomes are posted with the GET_FOLLOW_LIST message
				// codes, the same codes getUserFollowList uses.
				callMessageBack(MsgCode.GET_FOLLOW_LIST_OK, mNode);
			}
			
			@Override
			public void onNetFail(Exception e) {
				callMessageBack(MsgCode.GET_FOLLOW_LIST_FAIL, e.getMessage());
			}
			
			@Override
			public void onError(String errorCode) {
				if(errorCode.startsWith("ST")){
					sendSystemMaintance(errorCode);
				}else{
					callMessageBack(MsgCode.GET_FOLLOW_LIST_ERROR,errorCode);
				}
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		baseRequestList.add(post);	
	}
	
	
	/**
	 * Reads the "return" array of the reply. Each entry's "uid" is both the bean's uid and the key
	 * for its avatar URL.
	 */
	private ArrayList<UserSimpleBean> parseSimpleUserList(String response){
		ArrayList<UserSimpleBean> mList = new ArrayList<UserSimpleBean>();
		try {
			JSONObject jObject = new JSONObject(response);
			// A missing or JSON-null "return" key skips parsing, and the empty list is returned.
			if (!jObject.isNull("return")) {
				JSONArray jsonArray = jObject.optJSONArray("return");
				// optJSONArray gives null when "return" holds something other than an array, such
				// as an object or a string. In that case the empty list is returned instead of
				// failing.
				if(jsonArray == null){
					return mList;
				}
				int num = jsonArray.length();
				for(int i=0;i<num;i++){
					// The cast fails for any entry that is not a JSON object. The catch below then
					// stops the loop, and the beans added before that entry are kept.
					JSONObject object = (JSONObject) jsonArray.get(i);
					UserSimpleBean temp = new UserSimpleBean();
					// Missing keys take the org.json opt defaults, so a row without "uid" gets uid
					// 0, and its avatar URL is built for 0.
					temp.setUid(object.optInt("uid"));
					temp.setAvatarUrl(AppUtil.getUserAvatarUrl(temp.getUid()));
					temp.setNickname(object.optString("nickname"));
					temp.setProvinceID(object.optString("province"));
					temp.setCityID(object.optString("cityid"));
					temp.setRelation(object.optInt("relation"));
					mList.add(temp);
				}
			}
		}catch (Exception e) {
			// Any parse or cast error is only printed, so callers always receive a list, possibly
			// partial or empty, and never an exception.
			e.printStackTrace();
		}
		return mList;
	}
	
	/**
	 * fieldName selects which JSON key fills the bean's id, "followid" or "fansid". The account
	 * uid always comes from "objuid".
	 */
	private ArrayList<UserSimpleBean> parseUserListInfo(String response,String fieldName){
		ArrayList<UserSimpleBean> mList = new ArrayList<UserSimpleBean>();
		try {
			JSONObject jObject = new JSONObject(response);
			if (!jObject.isNull("return")) {
				JSONArray jsonArray = jObject.optJSONArray("return");
				if(jsonArray == null){
					return mList;
				}
				int num = jsonArray.length();
				for(int i=0;i<num;i++){
					JSONObject object = (JSONObject) jsonArray.get(i);
					UserSimpleBean temp = new UserSimpleBean();
					temp.setId(object.optInt(fieldName));
					temp.setUid(object.optInt("objuid"));
					temp.setRelation(object.optInt("relation"));
					// The avatar URL is set after setUid, so it is derived from the "objuid" value
					// just read.
					temp.setAvatarUrl(AppUtil.getUserAvatarUrl(temp.getUid()));
					temp.setNickname(object.optString("nickname"));
					mList.add(temp);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}
	
	/**
	 * Parses the reply as ShowBean entries by handing the whole "return" array to
	 * ShowControl.parseShowObject with the id key "fsrevid" and the string "!img9".
	 */
	private ArrayList<ShowBean> parseUserReviewedList(String response){
		ArrayList<ShowBean> mList = new ArrayList<ShowBean>();
		try {
			JSONObject jObject = new JSONObject(response);
			if (!jObject.isNull("return")) {
				JSONArray jsonArray = jObject.optJSONArray("return");
				if(jsonArray == null){
					return mList;
				}
				// mList is replaced only when parseShowObject returns normally. If it throws, the
				// empty list created above is returned, not a partial one.
				mList = ShowControl.parseShowObject(jsonArray,"fsrevid","!img9");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}
	
	/**
	 * Uses the same steps as parseUserReviewedList, but takes each entry's id from "fszanid".
	 */
	private ArrayList<ShowBean> parseUserZanedList(String response){
		ArrayList<ShowBean> mList = new ArrayList<ShowBean>();
		try {
			JSONObject jObject = new JSONObject(response);
			if (!jObject.isNull("return")) {
				JSONArray jsonArray = jObject.optJSONArray("return");
				if(jsonArray == null){
					return mList;
				}
				// An exception inside parseShowObject is caught below and leaves the empty
				// starting list as the result.
				mList = ShowControl.parseShowObject(jsonArray,"fszanid","!img9");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}
	
}
