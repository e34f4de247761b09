/*
 * Holds layout parameters sized from the screen width, kept by one instance and replaceable
 * through setters. It also offers static helpers used while rendering. The helpers parse a double
 * with a 0.0 fallback, turn two coordinates into a distance label, toggle view visibility, and
 * build a coloured "name reply name: text" line.
 */
package android.twohou.com.base;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import utils.LogUtil;
import utils.StringUtil;

public class ViewParams {
	
	private int screenSize;
	private RelativeLayout.LayoutParams photoParams;	//图片
	private RelativeLayout.LayoutParams revUserParam;	//回复参数
	private LinearLayout.LayoutParams zanUserParams;		//赞信息

	
	public ViewParams(Context ctx) {
		// The screen width comes from the application singleton. It is used for both sides of the
		// photo, making the photo a full-width square.
		screenSize = TwoApplication.getInstance().getScreenWidth();
		
		LogUtil.ShowLog("ViewParams=======" + screenSize);
		photoParams = new RelativeLayout.LayoutParams(screenSize, screenSize);
		// LayoutParams sizes and margins are in pixels, so these 60x60 avatars do not scale with
		// screen density.
		revUserParam = new RelativeLayout.LayoutParams(60, 60);
		revUserParam.setMargins(0, 0, 5, 10);
		
		// The LinearLayout params copy width and height from the 60x60 RelativeLayout params.
		// Margins are then set separately.
		zanUserParams = new LinearLayout.LayoutParams(new RelativeLayout.LayoutParams(60, 60));
		zanUserParams.setMargins(0, 5, 5, 5);
	}
	
	public int getScreenSize() {
		return screenSize;
	}

	public void setScreenSize(int screenSize) {
		this.screenSize = screenSize;
	}

	public RelativeLayout.LayoutParams getPhotoParams() {
		return photoParams;
	}

	public void setPhotoParams(RelativeLayout.LayoutParams photoParams) {
		this.photoParams = photoParams;
	}

	public RelativeLayout.LayoutParams getRevUserParam() {
		return revUserParam;
	}

	public void setRevUserParam(RelativeLayout.LayoutParams revUserParam) {
		this.revUserParam = revUserParam;
	}

	public LinearLayout.LayoutParams getZanUserParams() {
		return zanUserParams;
	}

	public void setZanUserParams(LinearLayout.LayoutParams zanUserParams) {
		this.zanUserParams = zanUserParams;
	}

	public static Double getDoubleValue(String mValue){
		// Returns 0.0 for null or unparsable text, for example "abc" gives 0.0, because every
		// exception is caught.
		Double result = 0.0;
		try {
			result = Double.valueOf(mValue);
		} catch (Exception e) {
		}
		return result;
	}
	
	// 求两点间的距离
	 public static String getLngLatDist(double long1,double lat1,double long2,
	         double lat2){
		LogUtil.ShowLog("getLngLatDist from long1=" + long1 + ", lat1=" + lat1 + ", long2=" + long2 + ", lat2=" + lat2);
		double earthRadius = 6378137.0;
		double radLat1 = (lat1 * Math.PI / 180.0);
		double radLat2 = (lat2 * Math.PI / 180.0);
		double a = radLat1 - radLat2;
		double b = (long1 - long2) * Math.PI / 180.0;
		// Haversine great-circle distance on a sphere of radius 6378137, so s is in metres.
		double s = 2 * earthRadius * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		int mDistance = (int) s;
		String mResult = "";
		// Integer division truncates: 1999 m gives "1公里", while exactly 1000 m stays "1000米".
		if (mDistance > 1000) {
			mResult = (mDistance / 1000) + "公里";
		} else {
			mResult = mDistance + "米";
		}
		return mResult;
	}

	 /**
	  * GONE removes the view from layout, unlike switchView's INVISIBLE, which keeps its space.
	  */
	 public static void showView(View view, boolean bShowing) {
		if(bShowing) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}
	 
	 public static void switchView(View view,boolean isVisable){
		 if(isVisable){
			 view.setVisibility(View.VISIBLE);
		 }else{
			 view.setVisibility(View.INVISIBLE);
		 }
	 }
	
		public static Spanned getColorString(String mMaster, String mSlave, String mReplyPrefix, String mContent) {
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("<font color=\"#00B283\">")
			.append(mMaster)
			.append("</font>");
			// With master "A", slave "B", prefix "回复" and content "hi", this yields "A 回复 B：hi"
			// with both names green. An empty slave gives "A：hi".
			if (!StringUtil.isNull(mSlave)) {
				sBuffer.append(" ")
				.append(mReplyPrefix)	//回复
				.append(" ")
				.append("<font color=\"#00B283\">")
				.append(mSlave)
				.append("</font>");
			}
			
			
			sBuffer.append("：")
			.append(mContent);
		
			// fromHtml turns the font colour tags into coloured spans.
			return Html.fromHtml(sBuffer.toString());
		}

}
