/*
 * Serializable holder of one banner's id, type, sub id, title, image URL and click target, with no
 * logic. type and subID can be set but have no getter here, so only the other four fields can be
 * read back.
 */
package bean;

import java.io.Serializable;

/**
 * 广告(启动广告, 横幅).
 */
public class BannerBean implements Serializable {

    /**
     * A fixed serial id keeps Java serialization from rejecting copies written before fields
     * changed.
     */
    private static final long serialVersionUID = 1L;

    private int bannerID;    // 广告ID
    private int type;
    private int subID;
    private String title;    // 标题
    private String photoUrl;    // 图片地址
    private String parsedValue;    // 点击后打开的内容(网址等)

    public int getBannerID() {
        return bannerID;
    }

    public void setBannerID(int bannerID) {
        this.bannerID = bannerID;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSubID(int subID) {
        this.subID = subID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getParsedValue() {
        return parsedValue;
    }

    public void setParsedValue(String parsedValue) {
        this.parsedValue = parsedValue;
    }
}
