/*
 * Serializable holder for UI settings pushed to the app: three bottom-bar background color
 * strings, four home-screen image references, three app-name texts, and version numbers for the UI
 * and the city list. Everything except resWebList has a plain getter and setter with no parsing or
 * checks. getWebResList collects the four image fields into one array in a fixed order.
 */
package bean;

import java.io.Serializable;

public class UISettingBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Color values are kept as raw strings and are not parsed or checked here, so an invalid value
     * is only found where it is used.
     */
    private String bgColorCamera;     // 底部按钮条，拍照按钮的背景色
    private String bgColorDiscover;   // 底部按钮条，发现按钮的背景色
    private String bgColorCommunite;  // 底部按钮条，社群按钮的背景色

    private String homeCoverBgImg; // 首页开场动画的背景图
    private String homeTravelBtnImg;      // 首页开场动画的出行App图标
    private String homeGuideBtnImg;       // 首页开场动画的导购App图标
    private String homeMustBuyBtnImg;     // 首页开场动画的买手App图标

    private String txtHomeTravel;    // 首页开场动画的出行App的名字
    private String txtHomeGuide;     // 首页开场动画的导购App的名字
    private String txtHomeMustBuy;   // 首页开场动画的买手App的名字

    /**
     * Plain ints with no logic in this class; a change in either value has an effect only where
     * other code compares it with a stored copy.
     */
    private int uiVersion;          // 如果版本号变化，则更新UI
    private int cityVersion;        // 如果版本号变化，则更新城市列表

    /**
     * Has no setter; it is only filled by getWebResList, which replaces it on every call, and
     * because it is not transient it is serialized along with the other fields.
     */
    private String[] resWebList;    // 所有更新的服务器ID

    public String getHomeMustBuyBtnImg() {
        return homeMustBuyBtnImg;
    }

    public void setHomeMustBuyBtnImg(String homeMustBuyBtnImg) {
        this.homeMustBuyBtnImg = homeMustBuyBtnImg;
    }

    public String getHomeGuideBtnImg() {
        return homeGuideBtnImg;
    }

    public void setHomeGuideBtnImg(String homeGuideBtnImg) {
        this.homeGuideBtnImg = homeGuideBtnImg;
    }

    public String getHomeTravelBtnImg() {
        return homeTravelBtnImg;
    }

    public void setHomeTravelBtnImg(String homeTravelBtnImg) {
        this.homeTravelBtnImg = homeTravelBtnImg;
    }

    public String getHomeCoverBgImg() {
        return homeCoverBgImg;
    }

    public void setHomeCoverBgImg(String homeCoverBgImg) {
        this.homeCoverBgImg = homeCoverBgImg;
    }

    public String getTxtHomeMustBuy() {
        return txtHomeMustBuy;
    }

    public void setTxtHomeMustBuy(String txtHomeMustBuy) {
        this.txtHomeMustBuy = txtHomeMustBuy;
    }

    public String getTxtHomeGuide() {
        return txtHomeGuide;
    }

    public void setTxtHomeGuide(String txtHomeGuide) {
        this.txtHomeGuide = txtHomeGuide;
    }

    public String getTxtHomeTravel() {
        return txtHomeTravel;
    }

    public void setTxtHomeTravel(String txtHomeTravel) {
        this.txtHomeTravel = txtHomeTravel;
    }

    public String getBgColorCamera() {
        return bgColorCamera;
    }

    public void setBgColorCamera(String bgColorCamera) {
        this.bgColorCamera = bgColorCamera;
    }

    public String getBgColorDiscover() {
        return bgColorDiscover;
    }

    public void setBgColorDiscover(String bgColorDiscover) {
        this.bgColorDiscover = bgColorDiscover;
    }

    public String getBgColorCommunite() {
        return bgColorCommunite;
    }

    public void setBgColorCommunite(String bgColorCommunite) {
        this.bgColorCommunite = bgColorCommunite;
    }

    public int getUiVersion() {
        return uiVersion;
    }

    public void setUiVersion(int uiVersion) {
        this.uiVersion = uiVersion;
    }

    public int getCityVersion() {
        return cityVersion;
    }

    public void setCityVersion(int cityVersion) {
        this.cityVersion = cityVersion;
    }
    
    /**
     * @return 所有UI界面的图片需要更新的ID
     */
    public String[] getWebResList(){
        // A new 4-slot array on each call, so changing a returned array does not alter the next
        // result, though the field keeps pointing at the newest array.
        resWebList = new String[4];
        // Order is fixed: 0 must-buy button, 1 guide button, 2 travel button, 3 cover background.
        // Unset fields give null entries; with only homeCoverBgImg set, the result is [null, null,
        // null, cover].
        resWebList[0] = homeMustBuyBtnImg;
        resWebList[1] = homeGuideBtnImg;
        resWebList[2] = homeTravelBtnImg;
        resWebList[3] = homeCoverBgImg;
        return resWebList;
    }
}
