/*
 * Turns in-app links into screen launches and builds query strings for the share site.
 * getUrlTarget adds the user's coordinates to a link, then picks a target Activity from its scheme
 * and the substrings it contains. It puts the link, or a rebuilt site URL, in the "intentparam"
 * extra. The helper methods pull query values through StringUtil.getUrlKvList and return
 * "&key=value" fragments. Each URL constant already holds a "?" query, so these fragments can be
 * appended to it directly. Location, city and host uid come from TwoApplication's cached user
 * info.
 */
package android.twohou.com.base;

import android.app.Activity;
import android.content.Intent;
import android.twohou.com.CategoryShowListActivity;
import android.twohou.com.DiscoveryChannelActivity;
import android.twohou.com.ShowDetailActivity;
import android.twohou.com.TopicDetailActivity;
import android.twohou.com.TwoHouBrowserActivity;
import android.twohou.com.UserHomePageActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import bean.UserInfoBean;
import bean.UserSimpleBean;

import java.util.Locale;
import java.util.Map;

import utils.ApkUtil;
import utils.LogUtil;
import utils.StringUtil;

public class URLRouter {
	public static final String  CATEGORY_URL="http://m.showshare.example/share/showlist.php?type=category";
	
	public static final String NEWEST_URL="http://m.showshare.example/share/showlist.php?type=newest";
	
	public static final String HOME_URL="http://m.showshare.example/share/app_index.php?a=b";

	public static final String ZANED_URL="http://m.showshare.example/share/showlist.php?type=best";
	
	public static final String MUST_BUY_URL="http://m.showshare.example/share/home_1mustbuy.php?a=b";
	
	public static final String EXPERT_URL="http://m.showshare.example/share/home_2guide.php?a=b";

	public static final String SEARCH_URL="http://m.showshare.example/share/showlist.php?type=search";

	public static final String SCENIC_URL="http://m.showshare.example/share/home_3travel.php?a=b";
	
	public static final String NEAR_URL="http://m.showshare.example/share/showlist.php?type=nearby";
	
	public static final String MY_FOLLOW_URL="http://m.showshare.example/share/showlist.php?type=followed";
	
	public static final String TOPIC_LIST_URL="http://m.showshare.example/share/topiclist.php?onlylocal=1";
	
	public static final String TOPIC_DETAIL_URL="http://m.showshare.example/share/topic.php?a=b";
	
	public static final String SHOW_DETAIL_URL="http://m.showshare.example/share/view.php?a=b";
	
	public static final String MY_PROFILE_URL="http://m.showshare.example/share/showlist.php?type=user";
	
	
	/**
	 * Appends " twohou/" plus the version code to the WebView's existing user agent, so pages can
	 * tell they are running inside the app.
	 */
	public static void setTwoHouAgent(WebView webView){
		WebSettings set = webView.getSettings();
		String ua = set.getUserAgentString();
		ua += " twohou/"+ApkUtil.GetVersionCode(TwoApplication.getInstance());
		set.setUserAgentString(ua);
	}	
	
	public static boolean isErrorUrl(String url){
		String s=url.toLowerCase(Locale.getDefault());
		// Needs an http(s) URL with "hint" somewhere after the first character, compared in lower
		// case.
		return (s.startsWith("http")&&s.indexOf("hint")>0);
		
	}
	
	/*
	 * common:twohou://homepage
	 * advertise:twohou://product?topicid=5
	 */
	
	public static void getUrlTarget(String url,Activity mFromActivity){
		// Null or empty links are ignored without starting anything.
		if(!StringUtil.isNull(url)){
			/* http,webview
			 * twohou,shows 
			 * command,do sth!
			 */
			
			Class<?> mTargetActivity=null;
			Intent intent = new Intent();
			intent.putExtra("intentparam", url);
			
						
			UserInfoBean mInfo=TwoApplication.getInstance().getUserInfo();
			// Matching runs on this extended copy, while the "intentparam" extra keeps the
			// original link unless a branch overrides it.
			String s=url+"&lat="+mInfo.getLat()+"&lng="+mInfo.getLng();			
			
			if (s.startsWith("http://")) {
				// The three channel pages map to tab indexes 0, 1 and 2 of
				// DiscoveryChannelActivity; any other http link opens in the in-app browser.
				if(s.indexOf("home_1mustbuy")>0){
					mTargetActivity=DiscoveryChannelActivity.class;
					intent.putExtra("intentvalue", 0);
				}else if(s.indexOf("home_2guide")>0){
					mTargetActivity=DiscoveryChannelActivity.class;
					intent.putExtra("intentvalue", 1);
				}else if(s.indexOf("home_3travel")>0){
					mTargetActivity=DiscoveryChannelActivity.class;
					intent.putExtra("intentvalue", 2);
				}else{
					mTargetActivity=TwoHouBrowserActivity.class;
					intent.putExtra("intentvalue", "");
				}
				intent.setClass(mFromActivity, mTargetActivity);
				mFromActivity.startActivity(intent);
			} else if (s.startsWith("twohou://")) {
				//一级页
				if(s.indexOf("home_1mustbuy")>0){
					mTargetActivity=DiscoveryChannelActivity.class;
					intent.putExtra("intentvalue", 0);
				}else if(s.indexOf("home_2guide")>0){
					mTargetActivity=DiscoveryChannelActivity.class;
					intent.putExtra("intentvalue", 1);
				}else if(s.indexOf("home_3travel")>0){
					mTargetActivity=DiscoveryChannelActivity.class;
					intent.putExtra("intentvalue", 2);
				}else if(s.indexOf("app_index")>0){
				//二级页，最终晒单列表页
				}else if(s.indexOf("showlist")>0){
					if(s.indexOf("product")>0){
						mTargetActivity=CategoryShowListActivity.class;
					}else if(s.indexOf("user")>0||s.indexOf("userzaned")>0||s.indexOf("newest")>0||s.indexOf("best")>0||s.indexOf("nearby")>0){
						
					}else if(s.indexOf("category")>0){
						mTargetActivity=CategoryShowListActivity.class;
						intent.putExtra("intentparam", CATEGORY_URL+getCategoryID(s));
					}
				//三级页，晒单清单
				}else if(s.indexOf("view")>0){
					mTargetActivity=ShowDetailActivity.class;
				}else if(s.indexOf("topiclist")>0){
					
				}else if(s.indexOf("topic")>0&&s.indexOf("tid")>0){
					mTargetActivity=TopicDetailActivity.class;
					intent.putExtra("intentparam", TOPIC_DETAIL_URL+getTopicID(s));
				}else if(s.indexOf("userprofile")>0){					
					mTargetActivity=UserHomePageActivity.class;
					UserSimpleBean mUser=getObjUserNode(s);					
					LogUtil.ShowLog("In router, user="+mUser.toString());
					intent.putExtra("intentparam", mUser);
				}else if(s.indexOf("topicid")>=0){
					mTargetActivity=TopicDetailActivity.class;
					intent.putExtra("intentparam", TOPIC_DETAIL_URL+getTopicIDFromAdv(s));																					
				}
				// links without a matching screen are ignored
				if(mTargetActivity!=null){
					intent.setClass(mFromActivity, mTargetActivity);
					mFromActivity.startActivity(intent);
				}
			} else if (s.startsWith("command://")) {
				// Command links are only logged.
				LogUtil.ShowLog("command://");

			}
		}
		
	}
	
	public static UserSimpleBean getObjUserNode(String url){
		UserSimpleBean mNode=new UserSimpleBean();
		// Without a uid key the node keeps its default values; a missing or non-numeric uid value
		// is caught and leaves uid 0.
		if(url.indexOf("uid")>0){
			String mID="";
			Map<String,String> mapRequest=StringUtil.getUrlKvList(url);
			mID=mapRequest.get("uid");
			int userId=0;
			try{
			 userId=Integer.valueOf(mID);
			}catch(Exception e){
				e.printStackTrace();
			}
			mNode.setUid(userId);
			mNode.setNickname("");
		}
		return mNode;
	}
	
	public static String getCategoryID(String mUrl){
		String mCatID="";
		// Always returns the "&categoryid=" prefix; if the key is absent the value part is empty.
		if(mUrl.indexOf("categoryid")>0){
			Map<String,String> mapRequest=StringUtil.getUrlKvList(mUrl);
			mCatID=mapRequest.get("categoryid");
		}		
		return "&categoryid="+mCatID;
	}
	/*
	 * twohou://showlist?type=category
	 */
	public static String getHttpUrl(String twoHouUrl){
		String twoHouUrl1=twoHouUrl.toLowerCase(Locale.getDefault());
		if(!twoHouUrl1.startsWith("http://")){
			int pos=twoHouUrl1.indexOf("/");
			String mPath=twoHouUrl1.substring(pos+2);
			String httpUrl="http://m.showshare.example/share/"+mPath;
			twoHouUrl1=httpUrl;
		}		
		return twoHouUrl1;
	}
	
	public static int getID(String url,String mKey){
		String mID="";
		if(url.indexOf(mKey)>0){
			Map<String,String> mapRequest=StringUtil.getUrlKvList(url);
			mID=mapRequest.get(mKey);
		}		
		// An absent key or empty value gives 0, while a non-numeric value makes Integer.valueOf
		// throw.
		return StringUtil.isNull(mID)?0:Integer.valueOf(mID);
	}
	
	public static String getTopicID(String mUrl){
		String mTID="";
		if(mUrl.indexOf("tid")>0){
			Map<String,String> mapRequest=StringUtil.getUrlKvList(mUrl);
			mTID=mapRequest.get("tid");
		}		
		return "&tid="+mTID;
	}
	
	/**
	 * Reads the advertisement key "topicid" but emits it as "&tid=", the parameter the topic
	 * detail URL uses.
	 */
	public static String getTopicIDFromAdv(String mUrl){
		String mTID="";
		if(mUrl.indexOf("topicid")>0){
			Map<String,String> mapRequest=StringUtil.getUrlKvList(mUrl);
			mTID=mapRequest.get("topicid");
		}		
		return "&tid="+mTID;
	}
	
	public static String addProvinceAndCityID(){
		UserInfoBean mUser=TwoApplication.getInstance().getUserInfo();
		return "&cityid="+mUser.getCityID()+"&provinceid="+mUser.getProvinceID();
	}
	
	public static String addHostUid(){
		return "&hostuid="+TwoApplication.getInstance().getUid();
	}
	
	public static String addShowID(int showID){
		return "&showid="+showID;
	}
	
}
