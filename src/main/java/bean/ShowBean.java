/*
 * Serializable data holder for one show: its identifiers, review and sale flags, author display
 * data, location, counters and the lists of tags, stories, liking users and reviews attached to
 * it. Each field is read and written through a plain getter and setter with no validation. The
 * only derived value is getBuyUrl, which scans tagList for the first tag whose type equals
 * AppConst.TAG_TAO_BAO and returns that tag's text. toString prints every field, and each list
 * through its elements' own toString.
 */
package bean;

import android.twohou.com.base.AppConst;

import java.io.Serializable;
import java.util.ArrayList;

public class ShowBean implements Serializable {

    /**
     * Fixed at 1L; if this value changes, streams written with the old value fail to deserialize
     * with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private int id;     // 此条秀在数据库的ID
    private int uid;    // 用户的ID
    private int showID; // 此条秀的全网唯一ID
    private int type; // 秀的类型，投票？征集？ 默认0
    private int status; // 这条秀待审核或已审核
    private int onSale; // 此条秀有没有在售
    private int isStory; // 是否包含商家故事
    private int cityID;   // 来自哪个地方，如果有的话
    private int province; // 省
    private int savetime; // 发布时间
    private int ifFollowed;
    private String cover;  // 秀的封面
    private String nickname;   // 用户昵称
    private String avatarUrl;  // 用户头像地址
    /**
     * Boxed Double rather than double, so lng and lat stay null until set, while the int fields
     * below default to 0.
     */
    private Double lng;
    private Double lat;
    private int sortID; // 算法排序id
    private int zanNum;    // 此条秀的赞数量
    private int viewNum;   // 此条秀的浏览次数
    private int reviewNum; // 此条秀的评论数量
    private int storyViewNum; // 故事浏览次数
    /**
     * Starts at 0 like lastZanTime; both change only through their setters, and nothing in this
     * class updates them when zanNum or zanUsers change.
     */
    private int ifZaned = 0;
    private long lastZanTime = 0;

    /**
     * None of these lists is created here, so each stays null until its setter runs; callers must
     * null-check before iterating, as getBuyUrl does for tagList.
     */
    private ArrayList<TagBean> tagList;     // 此条秀的标签，如地点，国家等
    private ArrayList<StoryBean> storyList; // 此条秀的故事
    private ArrayList<UserSimpleBean> zanUsers; // 点赞用户
    private ArrayList<ReviewBean> reviewList; // 点评用户
    
    /**
     * Held apart from tagList; getBuyUrl does not read taoBaoNode and searches tagList instead, so
     * setting only this field leaves getBuyUrl returning null.
     */
    private TagBean taoBaoNode = null;
    private TagBean mapTag = null;

    /**
     * Setters below store values as given with no range checks, and the list setters keep the
     * caller's list reference, so later changes to that list show through this bean.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getSavetime() {
        return savetime;
    }

    public void setSavetime(int savetime) {
        this.savetime = savetime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOnSale() {
        return onSale;
    }

    public void setOnSale(int onSale) {
        this.onSale = onSale;
    }

    public int getIsStory() {
        return isStory;
    }

    public void setIsStory(int isStory) {
        this.isStory = isStory;
    }

    public int getProvince() {
        return province;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public int getCityID() {
        return cityID;
    }

    public void setCityID(int cityID) {
        this.cityID = cityID;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getSortID() {
        return sortID;
    }

    public void setSortID(int sortID) {
        this.sortID = sortID;
    }

    public int getReviewNum() {
        return reviewNum;
    }

    public void setReviewNum(int reviewNum) {
        this.reviewNum = reviewNum;
    }

    public int getZanNum() {
        return zanNum;
    }

    public void setZanNum(int zanNum) {
        this.zanNum = zanNum;
    }

    public int getViewNum() {
        return viewNum;
    }

    public void setViewNum(int viewNum) {
        this.viewNum = viewNum;
    }

    public int getStoryViewNum() {
        return storyViewNum;
    }

    public void setStoryViewNum(int storyViewNum) {
        this.storyViewNum = storyViewNum;
    }

    public ArrayList<TagBean> getTagList() {
        return tagList;
    }

    public void setTagList(ArrayList<TagBean> tagList) {
        this.tagList = tagList;
    }

    public ArrayList<StoryBean> getStoryList() {
        return storyList;
    }

    public void setStoryList(ArrayList<StoryBean> storyList) {
        this.storyList = storyList;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public ArrayList<UserSimpleBean> getZanUsers() {
        return zanUsers;
    }

    public void setZanUsers(ArrayList<UserSimpleBean> zanUsers) {
        this.zanUsers = zanUsers;
    }

    public ArrayList<ReviewBean> getReviewList() {
        return reviewList;
    }

    public void setReviewList(ArrayList<ReviewBean> reviewList) {
        this.reviewList = reviewList;
    }

    public int getIfZaned() {
        return ifZaned;
    }

    public void setIfZaned(int ifZaned) {
        this.ifZaned = ifZaned;
    }

    public long getLastZanTime() {
        return lastZanTime;
    }

    public void setLastZanTime(long lastZanTime) {
        this.lastZanTime = lastZanTime;
    }

    public TagBean getTaoBaoNode() {
        return taoBaoNode;
    }

    public void setTaoBaoNode(TagBean taoBaoNode) {
        this.taoBaoNode = taoBaoNode;
    }

    public int getShowID() {
        return showID;
    }

    public void setShowID(int showID) {
        this.showID = showID;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public TagBean getMapTag() {
        return mapTag;
    }

    public void setMapTag(TagBean mapTag) {
        this.mapTag = mapTag;
    }
    
    public int getIfFollowed() {
		return ifFollowed;
	}

	public void setIfFollowed(int ifFollowed) {
		this.ifFollowed = ifFollowed;
	}

	/**
     * @return 这条秀的购买连接（类型为7的标签）
     */
    public String getBuyUrl(){
        // A null or empty tag list means no buy link, and the method returns null instead of
        // throwing.
        if (tagList == null || tagList.size() == 0){
            return null;
        }
        int num = tagList.size();
        // Linear scan that returns on the first match, so later tags of the same type are ignored;
        // elements must be non-null, since getType is called on each one. Example: types [1,
        // TAG_TAO_BAO, TAG_TAO_BAO] return the text of the tag at index 1.
        for (int i=0;i<num;i++){
            TagBean mTag = tagList.get(i);
            if (mTag.getType() == AppConst.TAG_TAO_BAO){
                return mTag.getTag();
            }
        }
        // Reached when no tag has type AppConst.TAG_TAO_BAO; callers get null, not an empty
        // string.
        return null;
    }

    @Override
    public String toString() {
        // Prints all fields, including the full contents of the four lists and the two single
        // tags, so the text grows with the number of tags, stories, liking users and reviews.
        return "ShowBean [id=" + id 
        		+ ", uid=" + uid 
        		+ ", showID=" + showID
        		+ ", type=" + type 
        		+ ", status=" + status 
        		+ ", onSale=" + onSale 
        		+ ", isStory=" + isStory
                + ", cityID=" + cityID 
                + ", province=" + province 
                + ", savetime=" + savetime 
                + ", ifFollowed=" + ifFollowed 
                + ", cover=" + cover
                + ", nickname=" + nickname 
                + ", avatarUrl=" + avatarUrl 
                + ", lng=" + lng 
                + ", lat=" + lat 
                + ", sortID=" + sortID
                + ", zanNum=" + zanNum 
                + ", viewNum=" + viewNum 
                + ", reviewNum=" + reviewNum 
                + ", storyViewNum=" + storyViewNum 
                + ", ifZaned=" + ifZaned
                + ", lastZanTime=" + lastZanTime 
                + ", tagList=" + tagList 
                + ", storyList=" + storyList 
                + ", zanUsers=" + zanUsers
                + ", reviewList=" + reviewList 
                + ", taoBaoNode=" + taoBaoNode
                + ", mapTag=" + mapTag 
                + "]";
    }
}
