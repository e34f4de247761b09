/*
 * Serializable record of one view count for a show. It holds the show's id, the number of views
 * and a type code that separates picture views from story views, and has plain accessors and a
 * toString.
 */
package bean;

import java.io.Serializable;

public class ViewBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int showID;
    /**
     * Not bounded here; any int, zero or negative included, is stored as given.
     */
    private int viewNumber;  // 浏览图片的次数
    private int type;        // 1-图片的浏览，0-故事的浏览

    public int getShowID() {
        return showID;
    }

    public void setShowID(int showID) {
        this.showID = showID;
    }

    public int getViewNumber() {
        return viewNumber;
    }

    public void setViewNumber(int viewNumber) {
        this.viewNumber = viewNumber;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ViewBean [showID=" + showID 
                + ", viewNumber=" + viewNumber 
                + ", type=" + type + "]";
    }
}
