/*
 * Maps watermark ids to drawable resources and turns them into single lookups or a list of beans.
 * getWatermark and getWaterList both rebuild the same map on every call, so the map is the only
 * source of valid ids. getIndexFromName reads the number out of a file name such as "wm_13.png".
 */
package android.twohou.com.base;

import android.annotation.SuppressLint;
import android.twohou.com.R;

import bean.WaterMarkBean;

import java.util.ArrayList;
import java.util.HashMap;

import utils.LogUtil;

public class ResourceLib {

	@SuppressLint("UseSparseArrays")
	public static HashMap<Integer, Integer> getWaterResource() {
		// Ids are sparse (5, 12 and 15 are absent, for example). getWaterList only scans ids below
		// 50, so a key of 50 or higher would never be listed.
		HashMap<Integer, Integer> res = new HashMap<Integer, Integer>();
		res.put(1, R.drawable.wm_1);
		res.put(2, R.drawable.wm_2);
		res.put(3, R.drawable.wm_3);
		res.put(4, R.drawable.wm_4);
		res.put(6, R.drawable.wm_6);
		res.put(7, R.drawable.wm_7);
		res.put(8, R.drawable.wm_8);
		res.put(9, R.drawable.wm_9);
		res.put(10, R.drawable.wm_10);
		res.put(11, R.drawable.wm_11);
		res.put(13, R.drawable.wm_13);
		res.put(14, R.drawable.wm_14);
		res.put(17, R.drawable.wm_17);
		res.put(27, R.drawable.wm_27);
		res.put(43, R.drawable.wm_43);
		res.put(44, R.drawable.wm_44);
		res.put(45, R.drawable.wm_45);
		res.put(49, R.drawable.wm_49);
		return res;
	}
	
	public static int getWatermark(int idValue) {
		// Stays 0 for an id that has no entry, so getWatermark(5) returns 0.
		int mResult = 0;
		HashMap<Integer, Integer> res = getWaterResource();
		if (res.containsKey(idValue)) {
			mResult = res.get(idValue);
		}
		return mResult;
	}
	
	// 从 "前缀_序号.扩展名" 形式的文件名中取出序号，失败时返回 0
	public static int getIndexFromName(String name) {
		int index = 0;
		int mStart = name.indexOf("_");
		int mEnd = name.indexOf(".");
		// For "wm_13.png", mStart is 2 and mEnd is 6, so the substring is "13" and the result is
		// 13. If "." comes before "_", substring throws. A non-numeric middle throws
		// NumberFormatException. Both are caught and leave 0, while a null name throws before the
		// try.
		if (mStart >= 0 && mEnd > 0) {
			try {
				String mIndex = name.substring(mStart + 1, mEnd);
				index = Integer.valueOf(mIndex);
			} catch (Exception e) {
			}
		}
		
		return index;
	}
	
	public static ArrayList<WaterMarkBean> getWaterList() {
		ArrayList<WaterMarkBean> data = new ArrayList<WaterMarkBean>();
		HashMap<Integer, Integer> res = getWaterResource();
		
		// Scanning ids in ascending order yields beans sorted by id, holding only ids present in
		// the map.
		int num = 50;
		for (int i = 0; i < num; i++) {
			WaterMarkBean mNode = new WaterMarkBean();
			if (res.containsKey(i)) {
				LogUtil.ShowLog("iiiiiiiiiiiiiii=" + i);
				mNode.setWaterMarkID(i);
				mNode.setResID(res.get(i));
				data.add(mNode);
			}
		}
		
		return data;
	}
}
