/*
 * Serializable row of a user list with the list's own id, the user's id, name, avatar, relation
 * and location ids. provinceID and cityID can only be set here.
 */
package bean;

import java.io.Serializable;

/**
 * 用户的简要信息: 赞过的用户, 关注/粉丝列表的一行.
 */
public class UserSimpleBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;    // 列表里的ID(翻页用)
    /**
     * Separate from id: the same user can appear under different list ids.
     */
    private int uid;    // 用户ID
    private String nickname;    // 昵称
    private String avatarUrl;    // 头像地址
    private int relation;    // 1=已关注
    private String provinceID;    // 省ID
    private String cityID;    // 城市ID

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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    /**
     * With no getters, these two ids can be written but not read through this class.
     */
    public void setProvinceID(String provinceID) {
        this.provinceID = provinceID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }
}
