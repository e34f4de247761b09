/*
 * Info-level logging gated by a constant debug flag, plus an int-array formatter.
 */
package utils;

import android.util.Log;

public class LogUtil {

	public static final boolean isDebugMode = true;
	
	public static void ShowLog(String msg) {
		
	}
	
	public static void ShowLog(String tag, String msg) {
		
		if(isDebugMode) {
			Log.i(tag, msg == null ? "null..." : msg);
		}
		
	}
	
	public static String getListString(int[] intArray) {
		
		String result = "";
		
		int num = intArray.length;
		for(int i=0; i<num; i++) {
			// Each value gets a trailing ", ", so {1, 2} gives "1, 2, " and an empty array gives
			// "".
			result += intArray[i] + ", ";
		}
		
		return result;
	}
}
