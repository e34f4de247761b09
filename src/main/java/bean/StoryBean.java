/*
 * Serializable holder for one story item of a show: links to the show and its stored content, a
 * layout code, a display position, local and server photo paths, the text, an isReady flag and a
 * reference to the input field used while editing. The constructor sets isReady to false, and
 * after that only setReady changes it. No method checks the flag against the content or the file
 * paths.
 */
package bean;

import android.widget.EditText;

import java.io.Serializable;

public class StoryBean implements Serializable {

    /**
     * Fixed at 1L so streams written earlier still match this class; changing it breaks their
     * deserialization.
     */
    private static final long serialVersionUID = 1L;

    // 此故事关联的秀ID
    private int showID;
    // 此故事在数据库的ID
    private int storyID;
    // 此故事的在数据库的内容ID，如果是图片，则通过此ID查找文件名
    private int storyContID;

    // 此故事的版式
    // 1-图片+文字
    // 2-图片
    // 3-小图片+文字
    private int typeset;

    // 如果大于0，此故事的展示位置为列表里面的第N个（后台用）
    // 如果小于0，展示位置为倒数第N个
    // 0=第一个图片故事
    private int position;

    /**
     * Kept as a long here, while ShowBean stores its savetime as an int.
     */
    private long savetime; // 此故事保存的时间（后台用）

    private String localFile; // 此故事对应的照片在你手机上的地址
    private String webFile;   // 此故事刚才对应的照片在服务器上的地址
    private String content;  // 故事的text内容

    private boolean isReady;       // 这个故事图片和描述都不能为空
    /**
     * Transient, so serialization skips the EditText; a deserialized story has null here until
     * setEdtContent is called again.
     */
    private transient EditText edtContent;   // 故事描述的输入框

    /**
     * Sets isReady to false explicitly, the same value a boolean field gets by default.
     */
    public StoryBean() {
        isReady = false;
    }

    public int getShowID() {
        return showID;
    }

    public void setShowID(int showID) {
        this.showID = showID;
    }

    public int getStoryID() {
        return storyID;
    }

    public void setStoryID(int storyID) {
        this.storyID = storyID;
    }

    public int getTypeset() {
        return typeset;
    }

    public void setTypeset(int typeset) {
        this.typeset = typeset;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getSavetime() {
        return savetime;
    }

    public void setSavetime(long savetime) {
        this.savetime = savetime;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public String getWebFile() {
        return webFile;
    }

    public void setWebFile(String webFile) {
        this.webFile = webFile;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStoryContID() {
        return storyContID;
    }

    public void setStoryContID(int storyContID) {
        this.storyContID = storyContID;
    }

    public EditText getEdtContent() {
        return edtContent;
    }

    public void setEdtContent(EditText edtContent) {
        this.edtContent = edtContent;
    }

    public boolean isReady() {
        return isReady;
    }

    public void setReady(boolean isReady) {
        this.isReady = isReady;
    }

    @Override
    public String toString() {
        // Includes edtContent's own toString, which prints "null" when no field is set, and after
        // deserialization.
        return "StoryBean [showID=" + showID 
                + ", storyID=" + storyID 
                + ", storyContID=" + storyContID 
                + ", typeset=" + typeset
                + ", position=" + position
                + ", savetime=" + savetime 
                + ", localFile=" + localFile 
                + ", webFile=" + webFile 
                + ", content=" + content
                + ", isReady=" + isReady 
                + ", edtContent=" + edtContent 
                + "]";
    }
}
