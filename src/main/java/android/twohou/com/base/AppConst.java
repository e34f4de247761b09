/*
 * App-wide constants: intent extra keys, login type codes, server tag types, nickname lengths, the
 * attachment server address and image size suffixes. Screens and helpers read these instead of
 * repeating literals.
 */
package android.twohou.com.base;

/**
 * 全局的应用系统常用的参数。
 */
public class AppConst {
	/**
	 * Declared as a float, so it can be compared directly with float motion values.
	 */
	public static final float FLING_DISTANCE = 120;
	/**
	 * Folder name used for the app's files on external storage.
	 */
	public static final String APP_SD_PATH = "twohou";
	/**
	 * A boxed Float, so it unboxes automatically where a float is needed.
	 */
	public static final Float DEFAULT_SEARCH_RADIUS = 10000f;

	// openType
	public final static int OPEN_PHONE = 1;
	public final static int OPEN_WEIXIN = 3;
    public final static int OPEN_SINAWB = 4;
    public final static int OPEN_QQ = 5;

    public static final int SNS_DEFAULT_LENGTH = 20;          //普通第三方认证SNS的登陆用户昵称长度
    public static final int SNS_DEFAULT_TRIPLE_LENGTH = 21;  //微信用户昵称长度

    /**
     * Extra key under which WelcomeActivity passes the startup banner to the advert screen.
     */
    public static final String INTENT_PARAM = "intentparam";
    public static final int ADAPTER_FOLLOW_FANS = 1412242;
    public static final String INTENT_OPTIO = "intentoptio";
    public static final String INTENT_VALUE = "intentvalue";

	//=================================================================================================
	// Method  : 服务器角色
	// Remark  :
	// ----------------------------	
	public static final int TAG_USER = 99;				//用户直接关联
	public static final int TAG_BRAND = 1;				//品牌
	public static final int TAG_PLACE = 2;				//场所
	public static final int TAG_SHUO_SHUO = 4;			//晒晒
	public static final int TAG_TAO_BAO = 7;			//淘宝帖子
	public static final int TAG_TOPIC = 8;				//话题
    public static final int TAG_CATEGORY = 9;			//分类
    public static final int TAG_PRODUCT = 10;			//产品

	//=================================================================================================
	// Method  : 加载图片前缀-从服务器上获取图片
	// Remark  :
	// ----------------------------
	public static final String ATTACHMENT_SERVER = "http://img.attachments.example";

    public static final String API_VERSION = "1";
    /**
     * Image size suffixes begin with '!'. WelcomeActivity cuts a URL at its first '!' and appends
     * IMG_STARTUP_AD, so a new suffix must also start with '!'.
     */
    public static final String IMG_BANNER_HORZ = "!imgad";

	public static final String AVATAR_SUFFIX_TINY = "!icm";
	public static final String IMG_IN_LISTVIEW_8 = "!imgrc";
	public static final String IMG_IN_LISTVIEW_5 = "!imgfv";
	public static final String IMG_IN_NINE_GRID = "!img9";		//九宫格
	public static final String IMG_STARTUP_AD = "!advst"; 		//启动界面广告


}
