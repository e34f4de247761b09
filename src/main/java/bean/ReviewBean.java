/*
 * Serializable review of one show. The adapters read a positive replyUid as a reply and show
 * replyName before the text. avatarUrl can only be set, since ReviewShowAdapter builds the avatar
 * URL from uid instead.
 */
package bean;

import java.io.Serializable;

/**
 * 对一条秀的评论; replyUid/replyName 为被回复的人.
 */
public class ReviewBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int reviewID;    // 评论ID
    private int showid;    // 秀ID
    private int uid;    // 评论人
    private String nickname;
    private String avatarUrl;
    private String review;    // 评论内容
    /**
     * Passed unchanged to CalendarUtil.getHumanTime by both adapters.
     */
    private long savetime;    // 发布时间(秒)
    /**
     * The default 0 fails the adapters' greater-than-zero check, so a review with no replyUid set
     * shows as a plain review.
     */
    private int replyUid;    // 被回复人
    private String replyName;

    public int getReviewID() {
        return reviewID;
    }

    public void setReviewID(int reviewID) {
        this.reviewID = reviewID;
    }

    public int getShowid() {
        return showid;
    }

    public void setShowid(int showid) {
        this.showid = showid;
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

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public long getSavetime() {
        return savetime;
    }

    public void setSavetime(long savetime) {
        this.savetime = savetime;
    }

    public int getReplyUid() {
        return replyUid;
    }

    public void setReplyUid(int replyUid) {
        this.replyUid = replyUid;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }
}
