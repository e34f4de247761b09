/*
 * Bridge between a web page's JavaScript and the app. Each @JavascriptInterface method logs, packs
 * its string arguments (parsed into beans where needed) into a Message tagged with a JS_MSG_*
 * code, and sends it to the handler. The handler's thread then does the real work. The static
 * methods build "javascript:" URLs that call page callback functions, escaping string arguments
 * for single-quoted literals. A handler must be set before the page calls any command.
 */
package android.twohou.com.base;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import bean.ReviewBean;
import bean.ShowBean;
import bean.UserSimpleBean;

import httpcontrol.ShowControl;

import utils.LogUtil;

/**
 * 显示页面中JS回调JAVA的命令定义
 */
public class AndroidJsCommand 
{
	/**
	 * Name intended for the JavaScript object through which the page calls these commands.
	 */
	public static final String DROID_JS_INTERFACE   = "androidjs";
	/**
	 * Calls the page's load hook so the page can detect that it is running inside the app.
	 */
	public static final String JS_INIT_COMMAND      = "javascript:callback_onWebPageLoadedInAPP()";   //前端可以用这个判断页面是否开启
    /**
     * Message what-codes; the receiving handler switches on these to choose the action.
     */
    public static final int     JS_MSG_GET_SHOW_BEAN= 1404101;  //获取所有显示参数，并显示结果
    public static final int     JS_MSG_OPEN_REVIEW  = 1404102;  //发表评论
    public static final int     JS_MSG_DO_ZAN       = 1404103;  //点赞
    public static final int     JS_MSG_DOSHARE      = 1404104;  //分享
    public static final int     JS_MSG_SHOW_MAP     = 1404105;  //打开地图
    public static final int     JS_MSG_FOLLOW       = 1404106;  //关注用户
    public static final int     JS_MSG_SCROLL_TO    = 1404108;  //滚动网页
    public static final int     JS_MSG_DELETE_MINE  = 1404109;  //删除我自己添加的晒晒数据
    public static final int     JS_MSG_SHOW_MORE    = 1404110;  //打开查看更多
    public static final int     JS_MSG_ZAN_TOPIC    = 1404111;  //对话题点赞
    public static final int     JS_MSG_TOPIC_JOIN   = 1404112;  //参加话题晒晒
    /**
     * Every command sends to this field, so a null handler makes them throw NullPointerException.
     */
    private Handler handler;

	public AndroidJsCommand (Handler mHandler) {
	    this.handler = mHandler;
	}

    public Handler getHandler() {
        return handler;
    }

    /**
     * Replacing the handler redirects all later commands; messages already sent stay with the old
     * one.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    //========================================================================================
	// Method : 删除我自己的晒晒
	// Remark : 
	// ----------------------------
	@JavascriptInterface
    public void command_deleteshow(String showID) {
        LogUtil.ShowLog("删除我自己的晒晒=" + showID);

        Message msg = new Message();
        msg.what = JS_MSG_DELETE_MINE;
        // The ID is passed on as the raw string, unparsed.
        msg.obj = showID;
        handler.sendMessage(msg);
    }

	//========================================================================================
	// Method : JS get the Json format java bean string with this method
	// Remark :
	// ----------------------------
	@JavascriptInterface
    public void command_sendPageInfo2App(String showJsonString) {
        LogUtil.ShowLog("获取网页里的晒晒对象="+showJsonString);
        //解析转换成对象后,再发handler
        ShowBean webShowNode = ShowControl.parseJsonShowString(showJsonString);
        Message msg = new Message();
        msg.what = JS_MSG_GET_SHOW_BEAN;
        msg.obj = webShowNode;
        handler.sendMessage(msg);
	}
	
	//========================================================================================
	// Method : 对某个晒晒点击了评论后，返回评论的过程
	// Remark : 
	// ----------------------------
	@JavascriptInterface
    public void command_pinglun(String showid, String authUid, String replyUid, String replyNick) {
        LogUtil.ShowLog("发表评论 showid="+showid+", authUid="+authUid+", replyUid="+replyUid+", replyNick="+replyNick);
        // Integer.valueOf throws NumberFormatException on non-numeric text. The catch then prints
        // it and sends no message; e.g. replyUid "" yields no review.
        try {
            ReviewBean mReview = new ReviewBean();
            mReview.setShowid(Integer.valueOf(showid));
            mReview.setUid(Integer.valueOf(authUid));
            mReview.setReplyUid(Integer.valueOf(replyUid));
            // Unlike the three IDs, the nickname is stored without conversion.
            mReview.setReplyName(replyNick);

            Message msg = new Message();
            msg.what = JS_MSG_OPEN_REVIEW;
            msg.obj = mReview;
            handler.sendMessage(msg);

            LogUtil.ShowLog("JS评论，返回被点击的评论对象简单属性" + mReview.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	//========================================================================================
	// Method : JS 点赞
	// Remark : 
	// ----------------------------
	@JavascriptInterface
    public void command_zan(String showid) {
        LogUtil.ShowLog("想要点赞. command_zan="+showid);
        
        Message msg = new Message();
        msg.what = JS_MSG_DO_ZAN;
        msg.obj = showid;
        handler.sendMessage(msg);
	}
	
	//========================================================================================
	// Method : JS 分享
	// Remark : 
	// ----------------------------
	@JavascriptInterface
    public void command_share(String shareUrl, String shareImg, String title, String content) {
        LogUtil.ShowLog("想要分享此条晒晒. command_share="+shareUrl);

        Message msg = new Message();
        msg.what = JS_MSG_DOSHARE;
        // The receiver reads the array by position: URL, image, title, content.
        msg.obj = new String[]{shareUrl, shareImg, title, content};
        handler.sendMessage(msg);
	}
	
	//========================================================================================
	// Method : JS 查看地图
	// Remark :
	// ----------------------------
	@JavascriptInterface
    public void command_showmap(String showid, String lng, String lat) {
        // The page passes longitude before latitude.
        LogUtil.ShowLog("查看晒晒地理位置="+showid+", lat="+lat+", lng="+lng);
        // No try here: bad coordinate or ID text throws out of this method and no message is sent.
        Double mLat = Double.valueOf(lat);
        Double mLng = Double.valueOf(lng);

        ShowBean temp = new ShowBean();
        temp.setShowID(Integer.valueOf(showid));
        temp.setLat(mLat);
        temp.setLng(mLng);

        Message msg = new Message();
        msg.what = JS_MSG_SHOW_MAP;
        msg.obj = temp;
        handler.sendMessage(msg);
	}

	//========================================================================================
	// Method : JS 关注此用户
	// Remark :
	// ----------------------------
    @JavascriptInterface
    public void command_focususer(String targetUid)
    {
        LogUtil.ShowLog("想要关注某用户. focus targetUid=" + targetUid);
        UserSimpleBean simpleBean = new UserSimpleBean();
        Message msg = new Message();
        msg.what = JS_MSG_FOLLOW;
        // The nickname is set empty because only the user ID comes from the page.
        simpleBean.setUid(Integer.valueOf(targetUid));
        simpleBean.setNickname("");
        msg.obj = simpleBean;
        handler.sendMessage(msg);
    }
	
	
	//========================================================================================
	// Method : JS 滚动页面到某个位置
	// Remark :
	// ----------------------------
	@JavascriptInterface
    public void command_scrollWebPageTo(String locY) {
        LogUtil.ShowLog("滚动网页控件到某个位置. command_scrollWebPageTo="+locY);
        Message msg = new Message();
        msg.what = JS_MSG_SCROLL_TO;
        // The position stays a string; converting it is up to the receiver.
        msg.obj = locY;
        handler.sendMessage(msg);
	}
	
	//========================================================================================
	// Method : JS 页面列表页，更多操作：分享，查看地图，立即购买
	// Remark :
	// ----------------------------
	@JavascriptInterface
    public void command_showmore(String showID, String lng, String lat, String buyUrl) {
        LogUtil.ShowLog("列表页，更多操作. showID=" + showID + ", lng="+lng+", lat="+lat+", buyUrl="+buyUrl);
        Double mLat = Double.valueOf(lat);
        Double mLng = Double.valueOf(lng);

        ShowBean temp = new ShowBean();
        temp.setShowID(Integer.valueOf(showID));
        temp.setLat(mLat);
        temp.setLng(mLng);
        // The buy URL is carried in the avatar URL field, so the receiver must read it from there.
        temp.setAvatarUrl(buyUrl);

        Message msg = new Message();
        msg.what = JS_MSG_SHOW_MORE;
        msg.obj = temp;
        handler.sendMessage(msg);
	}

    //========================================================================================
    // Method : JS 话题点赞
    // Remark :
    // ----------------------------
    @JavascriptInterface
    public void command_zantopic(String topicID) {
        LogUtil.ShowLog("话题点赞 topicID="+topicID);
        Message msg = new Message();
        msg.what = JS_MSG_ZAN_TOPIC;
        msg.obj = topicID;
        handler.sendMessage(msg);
    }

    //========================================================================================
    // Method : JS 参加某个话题
    // Remark :
    // ----------------------------
    @JavascriptInterface
    public void command_capture(String topicID) {
        LogUtil.ShowLog("参加某个话题 topicID="+topicID);
        Message msg = new Message();
        msg.what = JS_MSG_TOPIC_JOIN;
        msg.obj = topicID;
        handler.sendMessage(msg);
    }

    //=================================================================================================
    // Method : JS 请求显示地理地址
    // Remark :
    // ----------------------------
    public static String callJsShowMap(int showID, String lat, String lng) {
        // Example: callJsShowMap(12, "31.2", "121.4") gives javascript:command_showmap(12, '31.2',
        // '121.4', '').
        return "javascript:command_showmap(" + showID + ", '" + escapeJs(lat) + "', '" + escapeJs(lng) + "', '')";
    }

    public static String requestShowMap() {
        return "javascript:apprequest_showMap()";
    }

    // =================================================================================================
    // Method : 评论成功后，要回调JS函数
    // Remark :
    // ----------------------------
    public static String callBackJsReviewSuccess(int showID, int uid, String nickname,
                                                 String avatarUrl, String replyNick, String review) {
        // Numbers go in unquoted and strings in escaped single quotes; e.g. a review of it's
        // becomes 'it\'s'.
        return "javascript:callback_pinglun_Done(" +
                showID + ", "
                + uid + ", '"
                + escapeJs(nickname) + "', '"
                + escapeJs(avatarUrl) + "', '"
                + escapeJs(replyNick) + "', '"
                + escapeJs(review) + "')";
    }

    // 转义字符串，使其可安全放入JS单引号字符串中
    private static String escapeJs(String value) {
        // A null value returns null, which concatenation turns into the text 'null' inside the
        // quotes.
        if (value == null) return null;
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    // =============================================================================================
    // Method : 点赞成功后需要通知JS页面
    // Remark :
    // ----------------------------
    public static String callBackZanUpdate(int showID, int zanedStatus, int actUid, String avatarUrl) {
        // The last two JavaScript arguments both come from avatarUrl.
        return "javascript:callback_shiftZanStatus_Done(" +
                showID + ", "
                + zanedStatus + ", "
                + actUid + ", '"
                + escapeJs(avatarUrl) + "', '"
                + escapeJs(avatarUrl) + "')";
    }

    // =============================================================================================
    // Method : 关注完毕通知网页JS关注结果回调
    // Remark :
    // ----------------------------
    public static String callBackFollowDone(int targetUid, int followStatus) {
        // The status is sent as a quoted string; e.g. (7, 1) gives
        // javascript:callback_focusUser_Done(7, '1').
        return "javascript:callback_focusUser_Done("
                + targetUid + ", '"
                + followStatus + "')";
    }
    // ==================================================================================================
    // Method : 请求分享此页
    // Remark :
    // ----------------------------
    public static String requestShareJSAction() {
        return "javascript:callback_requestShareThisPage2SNS()";
    }

    public static String callBackDeleteDone(int showID) {
        // Takes only the numeric ID, so no escaping is needed.
        return "javascript:callback_deleteshow_Done(" + showID + ")";
    }

    // ==================================================================================================
    // Method : 话题点赞成功后，回调给js
    // Remark :
    // ----------------------------
    public static String callback_zantopic_Done(int topicID) {
        // Named after the JavaScript callback it calls.
        return "javascript:callback_zantopic_Done(" + topicID + ")";
    }

    // ==================================================================================================
    // Method : 请求分享此页
    // Remark :
    // ----------------------------
    public static String apprequest_share() {
        // Asks the page to start sharing, unlike requestShareJSAction, which calls a differently
        // named function.
        return "javascript:apprequest_share()";
    }
}
