/*
 * String helpers for zero-padding, array lookup, emptiness tests, pattern checks, character
 * stripping and URL parsing. getUrlKvList builds on getUrlParamsters, and both use isNull.
 * getLocalPathFromWebUrl falls back on SystemUtil.getAppPath when no directory is given.
 */
package utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class StringUtil {
	
    /** 数字补足位数(加“0”) */
	public static String PadZero(int num)
	{
		String str_num = "";
		// Adds a single leading zero, so 7 becomes "07" while 12 stays "12".
		if (num < 10)
		{
			str_num = "0" + String.valueOf(num);
		}
		else
		{
			str_num = String.valueOf(num);
		}
		return str_num;
	}
	
	/** 寻找数组指定项索引 */
	public static int getIndexFromStringList(String[] list, String toFind)
	{
		int pos = -1;
		int num = list.length;
		for (int i = 0; i < num; i++)
		{
			// Returns the first matching index, or -1 if the loop ends without a match.
			if (list[i].equals(toFind))
			{
				pos = i;
				break;
			}
		}
		return pos;
	}
	
	/** 字符串是否为空 */
	public static boolean isNull(String s)
	{
		// Null, the empty string and the literal text "null" all count as empty; a string of
		// spaces does not. "".equals is tested first, so a null argument returns true without
		// throwing.
		return "".equals(s) || s == null || "null".equals(s) || "" == s;
	}
	
	/** 验证邮箱是否正确的格式 */
	public static boolean CheckEmail(String strEmail)
	{

		Pattern p = Pattern.compile("^([a-zA-Z0-9_\\.-])+@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$");

		return p.matcher(strEmail).matches();

	}
	
	public static boolean isNumeric(String str)
	{
		// Because "*" also matches nothing, the empty string counts as numeric. Signs, decimal
		// points and spaces make it fail.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
	
	/** 去除引号、尖括号标签（部分过滤） */
	public static String TrimHTMLChars(String sourceString)
	{
		// Removes single quotes first, then each shortest "<...>" run, so "<b>it's</b>" becomes
		// "its".
		return sourceString.replaceAll("\\'", "").replaceAll("\\<.*?>", "");
	}

	/**
	 * 去除不正常的字符
	 * 
	 * @param mString
	 * @return
	 */
	public static String trimDirtyNickChars(String mString)
	{
		String mNewString = "";
		if (isNull(mString))
			return mNewString;
		else
		{
			mNewString = mString;
			// Every occurrence of each listed character is removed, so "(tom)+1" becomes "tom1".
			String[] mWords =
			{ "+", "-", "*", "/", "%", "$", "&", "@", "^", "(", ")", "[", "]", "{", "}" };
			int num = mWords.length;
			for (int i = 0; i < num; i++)
			{
				mNewString = mNewString.replace(mWords[i], "");
			}
		}
		return mNewString;
	}
	
	/*
	 * 拆分URL字符串中的参数
	 */
	public static String getUrlParamsters(String strURL)
	{
		String strAllParam = null;
		if (isNull(strURL))
		{
			return null;
		}
		else
		{
			String[] arrSplit = strURL.trim().toLowerCase(Locale.getDefault()).split("[?]");
			if (arrSplit.length > 1)
			{
				if (arrSplit[1] != null)
					strAllParam = arrSplit[1];
			}
		}
		return strAllParam;
	}
	
	/*
	 * 将URL后面的参数和值，拆分为列表 如：
	 * http://www.site.example/test.html?user=user&pass=pass
	 * user=user pass=pass 拆分为列表:
	 * list.get(user)=user;list.get(pass)=pass;
	 */
	public static Map<String, String> getUrlKvList(String URL)
	{
		Map<String, String> mapRequest = new HashMap<String, String>();
		String[] arrSplit = null;
		String strUrlParam = getUrlParamsters(URL);
		if (strUrlParam == null)
		{
			return mapRequest;
		}
		// For example, "a=1&b" maps a to "1" and b to ""; for "a=1=2" only "1" is kept, and a
		// repeated key keeps its last value.
		arrSplit = strUrlParam.split("[&]");
		for (String strSplit : arrSplit)
		{
			String[] arrSplitEqual = null;
			arrSplitEqual = strSplit.split("[=]");
			
			if (arrSplitEqual.length > 1)
			{
				mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
			}
			else
			{
				if (arrSplitEqual[0] != "")
				{
					mapRequest.put(arrSplitEqual[0], "");
				}
			}
		}
		return mapRequest;
	}
	
	/** 从网络地址生成本地地址 */
	public static String getLocalPathFromWebUrl(String webUrl, String targetPath)
	{
		String path = targetPath;
		if (isNull(targetPath))
			path = SystemUtil.getAppPath();
		
		// Takes the text after the last "/", or the whole URL if there is none. path is joined
		// without a separator, so targetPath must end with "/", as getAppPath's result does.
		int pos = webUrl.lastIndexOf("/") + 1;
		String fileName = webUrl.substring(pos);
		String mLocalFile = path + fileName;
		return mLocalFile;
	}

	/** 判断字符串是否是http开头 */
	public static boolean isHttpUrl(String url)
	{
		String mUrl = url;
		if (mUrl.startsWith("http://") || mUrl.startsWith("https://"))
			return true;
		return false;
	}
}
