/*
 * Serializable tag on a show, with text, a type code, and the rectangle it was dropped at (posx,
 * posy, width, height). Every field has a getter and setter.
 */
package bean;

import java.io.Serializable;

/**
 * 秀上的标签(品牌, 地点, 商品, 链接...), 带拖放的位置和大小.
 */
public class TagBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int tagID;    // 标签ID
    private String tag;    // 标签文字
    private int type;    // 标签类型, 2=地点 7=购买链接 8=话题
    private int posx;
    private int posy;
    private int width;
    private int height;

    public TagBean() {
    }

    /**
     * Sets only the type; id, text and the rectangle keep their defaults of 0 or null until set.
     */
    public TagBean(int type) {
        this.type = type;
    }

    public int getTagID() {
        return tagID;
    }

    public void setTagID(int tagID) {
        this.tagID = tagID;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPosx() {
        return posx;
    }

    public void setPosx(int posx) {
        this.posx = posx;
    }

    public int getPosy() {
        return posy;
    }

    public void setPosy(int posy) {
        this.posy = posy;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
