/*
 * Plain holder of one user's account, profile, location and relation to the viewer, with no checks
 * on any value. type, avatarUrl, gender, styleSign and rongYunToken can be set but not read
 * through this class. Counters sit in a separate UserDataBean reference, which is null until
 * setDataBean is called.
 */
package bean;

/**
 * 登录用户或被查看用户的资料; 统计数字在 UserDataBean 里. 经纬度为字符串.
 */
public class UserInfoBean {

    private int uid;    // 用户ID
    private int type;    // 账号类型
    /**
     * Kept as text, so a phone number keeps leading zeros or a plus sign and cannot overflow an
     * int.
     */
    private String account;    // 账号(手机号)
    private String nickname;    // 昵称
    private String token;
    private String device;    // 客户端唯一标识
    private String avatarUrl;    // 头像地址
    private int gender;    // 0/1/2
    /**
     * Read as a number, e.g. 19900215: birthday / 10000 gives 1990, birthday / 100 % 100 gives 2
     * and birthday % 100 gives 15; 0 means not set.
     */
    private int birthday;    // yyyyMMdd
    private String homeTown;    // 家乡
    private String styleSign;    // 个性签名
    private String realName;    // 真实姓名
    private int score;    // 积分
    /**
     * Only stored and returned here; no value is interpreted in this class.
     */
    private int status;
    private int process;    // 注册进度
    /**
     * An int that stays 0 when no inviter is set.
     */
    private int inviteCode;    // 邀请人的uid
    /**
     * Compare with 1; this class gives no other value a meaning.
     */
    private int relationShip;    // 1=已关注此用户
    private String rongYunToken;    // 融云token
    private String provinceID;    // 省ID
    private String provinceName;
    private String cityID;    // 城市ID
    private String cityName;
    private String address;    // 当前地址
    /**
     * Strings, so arithmetic needs Double.parseDouble, which throws on null or non-numeric text.
     */
    private String lat;    // 纬度
    private String lng;    // 经度
    /**
     * getDataBean returns this same object, not a copy, so a change through it is seen by every
     * holder of this bean.
     */
    private UserDataBean dataBean;    // 统计数字

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getBirthday() {
        return birthday;
    }

    public void setBirthday(int birthday) {
        this.birthday = birthday;
    }

    public String getHomeTown() {
        return homeTown;
    }

    public void setHomeTown(String homeTown) {
        this.homeTown = homeTown;
    }

    public void setStyleSign(String styleSign) {
        this.styleSign = styleSign;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProcess() {
        return process;
    }

    public void setProcess(int process) {
        this.process = process;
    }

    public int getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(int inviteCode) {
        this.inviteCode = inviteCode;
    }

    public int getRelationShip() {
        return relationShip;
    }

    public void setRelationShip(int relationShip) {
        this.relationShip = relationShip;
    }

    public void setRongYunToken(String rongYunToken) {
        this.rongYunToken = rongYunToken;
    }

    public String getProvinceID() {
        return provinceID;
    }

    public void setProvinceID(String provinceID) {
        this.provinceID = provinceID;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public UserDataBean getDataBean() {
        return dataBean;
    }

    public void setDataBean(UserDataBean dataBean) {
        this.dataBean = dataBean;
    }
}
