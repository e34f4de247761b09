/*
 * Builds request parameters for tag-based show lists and for as-you-type searches over brands,
 * categories and products. Each method serializes its arguments into a JSONObject and hands the
 * string to bindParams with the matching action constant. The three dynamic-search methods differ
 * only in the action they send.
 */
package httpapi;

import httpbase.BindParam;
import httpbase.RequestParameter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签列表
 * 
 */
public class TagApi extends BindParam {

	public static final String GET_TAG_SHOW_LIST = "getTagShowList";
	//搜索
	public static final String DYNAMIC_SEARCH_BRAND = "getInputtingBrand";

	/**
	 * 动态搜索出来的大分类 + 商品字符串列表
	 */
	public static final String DYNAMIC_SEARCH_PRODUCT = "getInputtingCategoryAndProduct";
	
	public static final String DYNAMIC_SEARCH_CATEGORY = "getInputtingCategory";

	/**
	 * 获取同一标签列表
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> getTagsShowList(int uid,
			int lastId, String province, String device, int length, int tagid)
			throws JSONException {
		// "tagid" is added to the usual uid/device/province/lastid/length paging body. The same
		// paging works for any tag.
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("tagid", tagid);
		obj.put("device", device);
		obj.put("province", province);
		obj.put("lastid", lastId);
		obj.put("length", length);
		return bindParams(GET_TAG_SHOW_LIST, obj.toString());
	}
	
	/**
	 * 品牌
	 * @param uid
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> getDynamicBrandList(int uid,
			String device, String tag)
			throws JSONException {
		// The typed fragment goes under "tag". getDynamicCategoryList and getDynamicProductList
		// build this exact uid/tag/device body, so the action name alone chooses brands,
		// categories, or categories plus products.
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("tag", tag);
		obj.put("device", device);
		return bindParams(DYNAMIC_SEARCH_BRAND, obj.toString());
	}
	
	/**
	 * 大分类
	 * @param uid
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> getDynamicCategoryList(int uid,
			String device, String tag)
			throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("tag", tag);
		obj.put("device", device);
		return bindParams(DYNAMIC_SEARCH_CATEGORY, obj.toString());
	}
	
	/**
	 * 获取商品列表
	 * @param uid
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<RequestParameter> getDynamicProductList(int uid,
			String device, String tag)
			throws JSONException {
		// The fragment is the same, but this action returns category and product strings together.
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("tag", tag);
		obj.put("device", device);
		return bindParams(DYNAMIC_SEARCH_PRODUCT, obj.toString());
	}
}
