/*
 * Holds the profile that a third-party login returns, with no logic. Most fields have a getter and
 * setter, but token, accessKey, accessSecret and expireTime can only be set and sign can only be
 * read, so the credentials cannot be read back through this class. It does not implement
 * Serializable.
 */
package bean;

/**
 * 第三方平台(微博/QQ/微信)登录取得的账号资料.
 */
public class OpenAccount {

    private int type;    // 平台
    /**
     * An int, unlike openUid, which keeps the platform's id as text; it stays 0 until set.
     */
    private int uid;
    private String openUid;    // 平台的用户ID
    private String nickname;
    private String headImgUrl;    // 头像地址
    private String gender;
    private String province;
    private String city;
    private String sign;    // 签名
    private String token;
    private String accessKey;
    private String accessSecret;
    /**
     * Kept as the raw string, with no parsing or expiry check here.
     */
    private String expireTime;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getOpenUid() {
        return openUid;
    }

    public void setOpenUid(String openUid) {
        this.openUid = openUid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSign() {
        return sign;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public void setAccessSecret(String accessSecret) {
        this.accessSecret = accessSecret;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }
}
