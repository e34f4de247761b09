/*
 * Serializable holder for one user's counters: content and interaction totals, follow and fan
 * counts, score, level, login count, trade totals and friend count. All fifteen are ints read and
 * written through plain accessors with no range checks. resetData is the only method that changes
 * several at once, and it clears only part of them.
 */
package bean;

import java.io.Serializable;

public class UserDataBean implements Serializable {

    /**
     * Fixed at 1L; changing it breaks the deserialization of data written earlier.
     */
    private static final long serialVersionUID = 1L;

    private int zanNum;       // 赞我的总数量
    private int showNum;      // 我的秀的总数量
    private int reviewNum;    // 评论我的秀的总数量
    private int shareNum;     // 分享我的秀的总数量
    private int marketNum;    // 售卖我的秀的总数量

    private int followNum;    // 我关注的人
    private int fansNum;      // 我的粉丝

    private int score;        // 我的积分
    private int level;        // 我的等级
    private int loginNum;     // 登录的总次数

    /**
     * A separate counter from zanNum; resetData clears zanNum but leaves this one unchanged, so
     * the two must not be swapped.
     */
    private int zanedNum;     // 我赞别人的总数量
    private int boughtNum;    // 我买买买了总数量
    private int onSaleNum;    // 我正在售卖的总数量
    private int soldNum;      // 卖掉了XX件总数量

    private int friendNum;    // 我的好友数量

    /**
     * Zeroes six counters: fansNum, followNum, level, shareNum, reviewNum and zanNum. showNum,
     * marketNum, score, loginNum, zanedNum, boughtNum, onSaleNum, soldNum and friendNum keep their
     * values. For example, showNum 5 and zanNum 12 become showNum 5 and zanNum 0, so a full reset
     * needs the other setters as well.
     */
    public void resetData(){
        fansNum = 0;
        followNum = 0;
        level = 0;
        shareNum = 0;
        reviewNum = 0;
        zanNum = 0;
    }
    
    public int getZanNum() {
        return zanNum;
    }

    public void setZanNum(int zanNum) {
        this.zanNum = zanNum;
    }

    public int getReviewNum() {
        return reviewNum;
    }

    public void setReviewNum(int reviewNum) {
        this.reviewNum = reviewNum;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public int getMarketNum() {
        return marketNum;
    }

    public void setMarketNum(int marketNum) {
        this.marketNum = marketNum;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLoginNum() {
        return loginNum;
    }

    public void setLoginNum(int loginNum) {
        this.loginNum = loginNum;
    }

    public int getFollowNum() {
        return followNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public int getShowNum() {
        return showNum;
    }

    public void setShowNum(int showNum) {
        this.showNum = showNum;
    }

    public int getZanedNum() {
        return zanedNum;
    }

    public void setZanedNum(int zanedNum) {
        this.zanedNum = zanedNum;
    }

    public int getBoughtNum() {
        return boughtNum;
    }

    public void setBoughtNum(int boughtNum) {
        this.boughtNum = boughtNum;
    }

    public int getOnSaleNum() {
        return onSaleNum;
    }

    public void setOnSaleNum(int onSaleNum) {
        this.onSaleNum = onSaleNum;
    }

    public int getSoldNum() {
        return soldNum;
    }

    public void setSoldNum(int soldNum) {
        this.soldNum = soldNum;
    }

    public int getFriendNum() {
        return friendNum;
    }

    public void setFriendNum(int friendNum) {
        this.friendNum = friendNum;
    }

    @Override
    public String toString() {
        // Lists all fifteen counters, including those that resetData leaves unchanged.
        return "UserDataBean [zanNum=" + zanNum 
                + ", showNum=" + showNum 
                + ", reviewNum=" + reviewNum 
                + ", shareNum=" + shareNum
                + ", marketNum=" + marketNum 
                + ", followNum=" + followNum 
                + ", fansNum=" + fansNum 
                + ", score=" + score 
                + ", level=" + level
                + ", loginNum=" + loginNum 
                + ", zanedNum=" + zanedNum 
                + ", boughtNum=" + boughtNum 
                + ", onSaleNum=" + onSaleNum 
                + ", soldNum="+ soldNum 
                + ", friendNum=" + friendNum + "]";
    }
}
