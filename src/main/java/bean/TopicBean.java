/*
 * Serializable holder for one topic: its id, publish time, title, cover, description, view, like
 * and show counters, a type code, the users who liked it and the ShowBean entries it contains. All
 * fields go through plain accessors with no checks. showNum is stored on its own and not derived
 * from showList's size, so the two can differ.
 */
package bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicBean implements Serializable {

    /**
     * Fixed at 1L; changing it makes earlier serialized topics unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int topicID;   // 专题的全网唯一ID
    private long savetime; // 专题的发布时间
    private String title; // 专题标题
    private String cover; // 专题封面
    private String describe; // 专题描述
    private int viewNum; // 专题浏览或点击量
    private int zanNum;  // 专题的赞数量
    private int showNum; // 专题里面的秀数量
    private int type;    // 不同类型的专题

    /**
     * Both lists are null until set; serializing a topic also serializes every ShowBean in
     * showList, with all of their nested tag, story, user and review lists.
     */
    private ArrayList<UserSimpleBean> zanedUsers; // 赞过这个专题的人
    private ArrayList<ShowBean> showList;         // 具体的秀

    public int getTopicID() {
        return topicID;
    }

    public void setTopicID(int topicID) {
        this.topicID = topicID;
    }

    public long getSavetime() {
        return savetime;
    }

    public void setSavetime(long savetime) {
        this.savetime = savetime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public int getViewNum() {
        return viewNum;
    }

    public void setViewNum(int viewNum) {
        this.viewNum = viewNum;
    }

    public int getZanNum() {
        return zanNum;
    }

    public void setZanNum(int zanNum) {
        this.zanNum = zanNum;
    }

    public int getShowNum() {
        return showNum;
    }

    public void setShowNum(int showNum) {
        this.showNum = showNum;
    }

    public ArrayList<UserSimpleBean> getZanedUsers() {
        return zanedUsers;
    }

    /**
     * Keeps the given list reference, not a copy, so later changes to the caller's list show
     * through this topic.
     */
    public void setZanedUsers(ArrayList<UserSimpleBean> zanedUsers) {
        this.zanedUsers = zanedUsers;
    }

    public ArrayList<ShowBean> getShowList() {
        return showList;
    }

    public void setShowList(ArrayList<ShowBean> showList) {
        this.showList = showList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints showList through each ShowBean's toString, so the output contains every field of
        // every show and grows with the list.
        return "TopicBean [topicID=" + topicID 
                + ", savetime=" + savetime 
                + ", title=" + title 
                + ", cover=" + cover 
                + ", describe=" + describe
                + ", viewNum=" + viewNum 
                + ", zanNum=" + zanNum 
                + ", showNum=" + showNum 
                + ", type=" + type
                + ", zanedUsers=" + zanedUsers 
                + ", showList=" + showList 
                + "]";
    }
}
