/*
 * Builds upload paths and image URLs that spread files over two directory levels taken from the
 * MD5 of a user id, plus small percent and URL-suffix helpers.
 */
package utils;

import java.util.Locale;

public class AppUtil {

	// Builds "/XX/YY/" from the last four characters of the uid's MD5 hash
	public static String getUIDPathNode(String uid) {
		
		String mdString = SecurityUtil.EncryptToMD5(uid);
		int len = mdString.length();
		
		StringBuilder sbBuilder = new StringBuilder();
		sbBuilder.append("/")
		.append( mdString.substring((len - 2), len ))
		.append("/")
		.append( mdString.substring((len - 4), (len -2) ))
		.append("/");
		
		// The last two hex characters come first, so a hash ending in a1b2 gives /B2/A1/.
		return sbBuilder.toString().toUpperCase(Locale.US);
		
	}
	
	public static String getAvatarServerName(int uid) {
		
		String mAvatar = "ata" + getUIDPathNode(uid+"") + uid + ".png";
		
		return mAvatar;
		
	}

	
	public static String getUserAvatarUrl(int uid) {
		String mDomain = "http://img.photos.example";
		String imageStyle = "!icm";
		String userImgPath = mDomain + "/" + "ata" + getUIDPathNode(uid+"") + uid + ".png" + imageStyle;
		
		return userImgPath;
	}


	public static String getShowAttachmentServerName(int uid, String mLastFix) {
		
		// rand lies in 10000..19999, and the timestamp is in seconds.
		int rand = MMathUtil.getRandomInt(10000) + 10000;
		String mAttach = "/sho" + AppUtil.getUIDPathNode(uid+"") + uid + "_" + CalendarUtil.getTimestamp() + "_" + rand + mLastFix;
		
		return mAttach;
		
	}

	/**
	 * Integer division truncates, so pos 1 of size 3 gives 33; size 0 throws ArithmeticException.
	 */
	public static int numberToPercent(int pos, int size) {
		return (pos*100)/size;
	}


	public static String getBigImageUrl(String mUrl) {
		// Everything from the last "!" on is replaced; with no "!", pos is -1 and substring
		// throws.
		int pos =  mUrl.lastIndexOf("!");
		String fileName = mUrl.substring(0, pos);
		return fileName + "!imgfv";
	}

}
