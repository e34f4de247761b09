/*
 * Fetches show lists for a tag, and the category, brand and product lists matched by a typed tag
 * string, reporting each result through callMessageBack. Every request method builds parameters
 * with TagApi, posts them on DefaultThreadPool and records the post in baseRequestList, which the
 * constructor sets to a fresh list. The three search methods parse their replies with the public
 * static parseTagList and all report under the DYNAMIC_SEARCH_TAG codes. Tag show lists are parsed
 * by ShowControl.parseShowHomeList instead. Error codes starting with ST go to sendSystemMaintance
 * instead of the method's ERROR code.
 */
package httpcontrol;

import android.content.Context;
import android.os.Handler;

import bean.ShowBean;
import bean.TagBean;

import httpapi.TagApi;

import httpbase.AsyncHttpPost;
import httpbase.DefaultThreadPool;
import httpbase.RequestParameter;
import httpbase.RequestResultCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagController extends BaseControl {

	/**
	 * baseRequestList gets a fresh list here, and every request method adds its post to it after
	 * starting it.
	 */
	public TagController(Context ctx, Handler mHandler) {
		super(ctx, mHandler);
		baseRequestList = new ArrayList<>();
	}

	// 获取TAG部件的show数据
	public void getTagShowDataList(int uid, int lastTagDataID, String provinceID, String device, int length, int tagID) {
		// A JSONException from TagApi while building parameters skips the post and sends
		// ERR_BUILDING_JSON with no payload.
		try {
			final ArrayList<RequestParameter> params = TagApi.getTagsShowList(uid, lastTagDataID, provinceID, device,
					length, tagID);
			final AsyncHttpPost post = new AsyncHttpPost("http://api.server.example/api/two.php?do=getTagShowList",
					params, new RequestResultCallback() {

						@Override
						public void onSuccess(String string) {
							// Parsing is delegated to ShowControl.parseShowHomeList, given the key
							// tsmid for this kind of list.
							ArrayList<ShowBean> mNode = ShowControl.parseShowHomeList(string, "tsmid");
							callMessageBack(MsgCode.GET_TAG_SHOW_LIST_OK, mNode);
						}

						@Override
						public void onNetFail(Exception e) {
							callMessageBack(MsgCode.GET_TAG_SHOW_LIST_FAIL, e.getMessage());
						}

						@Override
						public void onError(String errorCode) {
							if (errorCode.startsWith("ST"))
								sendSystemMaintance(errorCode);
							else
								callMessageBack(MsgCode.GET_TAG_SHOW_LIST_ERROR, errorCode);
						}
					});
			DefaultThreadPool.getInstance().execute(post);
			baseRequestList.add(post);
		} catch (JSONException e) {
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
		}
	}

	// 发布show时，搜索产品品类列表--下拉选框列表
	public void getDynamicSearchCategoryList(int uid, String device, String tag) {
		try {
			// The category, brand and product searches differ only in their TagApi builder and
			// endpoint. They share parseTagList and the DYNAMIC_SEARCH_TAG codes, so results of
			// overlapping searches cannot be told apart by code.
			final ArrayList<RequestParameter> params = TagApi.getDynamicCategoryList(uid, device, tag);
			final AsyncHttpPost post = new AsyncHttpPost(
					"http://api.server.example/api/two.php?do=getInputtingCategory", params,
					new RequestResultCallback() {

						@Override
						public void onSuccess(String string) {
							ArrayList<TagBean> mNode = parseTagList(string);
							callMessageBack(MsgCode.DYNAMIC_SEARCH_TAG_OK, mNode);
						}

						@Override
						public void onNetFail(Exception e) {
							callMessageBack(MsgCode.DYNAMIC_SEARCH_TAG_FAIL, e.getMessage());
						}

						@Override
						public void onError(String errorCode) {
							if (errorCode.startsWith("ST"))
								sendSystemMaintance(errorCode);
							else
								callMessageBack(MsgCode.DYNAMIC_SEARCH_TAG_ERROR, errorCode);
						}
					});
			DefaultThreadPool.getInstance().execute(post);
			baseRequestList.add(post);
		} catch (JSONException e) {
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
		}
	}

	// 发布show时，搜索产品品牌列表--下拉选框列表
	public void getDynamicSearchBrandList(int uid, String device, String tag) {
		try {
			final ArrayList<RequestParameter> params = TagApi.getDynamicBrandList(uid, device, tag);
			final AsyncHttpPost post = new AsyncHttpPost("http://api.server.example/api/two.php?do=getInputtingBrand",
					params, new RequestResultCallback() {

						@Override
						public void onSuccess(String string) {
							ArrayList<TagBean> mNode = parseTagList(string);
							callMessageBack(MsgCode.DYNAMIC_SEARCH_TAG_OK, mNode);
						}

						@Override
						public void onNetFail(Exception e) {
							callMessageBack(MsgCode.DYNAMIC_SEARCH_TAG_FAIL, e.getMessage());
						}

						@Override
						public void onError(String errorCode) {
							if (errorCode.startsWith("ST"))
								sendSystemMaintance(errorCode);
							else
								callMessageBack(MsgCode.DYNAMIC_SEARCH_TAG_ERROR, errorCode);
						}
					});
			DefaultThreadPool.getInstance().execute(post);
			baseRequestList.add(post);
		} catch (JSONException e) {
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
		}
	}

	// 发布show时，搜索产品产品--下拉选框列表
	public void getDynamicSearchProductList(int uid, String device, String tag) {
		try {
			final ArrayList<RequestParameter> params = TagApi.getDynamicProductList(uid, device, tag);
			// This endpoint name covers both category and product, but the reply goes through the
			// same parseTagList as the other two searches.
			final AsyncHttpPost post = new AsyncHttpPost(
					"http://api.server.example/api/two.php?do=getInputtingCategoryAndProduct", params,
					new RequestResultCallback() {

						@Override
						public void onSuccess(String string) {
							ArrayList<TagBean> mNode = parseTagList(string);
							callMessageBack(MsgCode.DYNAMIC_SEARCH_TAG_OK, mNode);
						}

						@Override
						public void onNetFail(Exception e) {
							callMessageBack(MsgCode.DYNAMIC_SEARCH_TAG_FAIL, e.getMessage());
						}

						@Override
						public void onError(String errorCode) {
							if (errorCode.startsWith("ST"))
								sendSystemMaintance(errorCode);
							else
								callMessageBack(MsgCode.DYNAMIC_SEARCH_TAG_ERROR, errorCode);
						}
					});
			DefaultThreadPool.getInstance().execute(post);
			baseRequestList.add(post);
		} catch (JSONException e) {
			e.printStackTrace();
			callEmptyMessageBack(MsgCode.ERR_BUILDING_JSON);
		}
	}

	/**
	 * Public and static so other code can parse the same return array shape. It never returns
	 * null: it gives an empty list when return is missing, null or not an array, and keeps the
	 * items parsed so far if an exception stops the loop.
	 */
	public static ArrayList<TagBean> parseTagList(String string) {
		ArrayList<TagBean> mList = new ArrayList<TagBean>();
		try {
			JSONObject jObject = new JSONObject(string);
			if (!jObject.isNull("return")) {
				JSONArray jsonArray = jObject.optJSONArray("return");
				if (jsonArray == null)
					return mList;
				int num = jsonArray.length();
				for (int i = 0; i < num; i++) {
					// A non-object element throws ClassCastException here, which is caught below,
					// so every later element is dropped.
					JSONObject object = (JSONObject) jsonArray.get(i);
					TagBean temp = new TagBean();
					temp.setTag(object.optString("tag"));
					// tagid and type default to 0 through optInt when absent or not numeric.
					temp.setTagID(object.optInt("tagid"));
					temp.setType(object.optInt("type"));
					mList.add(temp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}

}
