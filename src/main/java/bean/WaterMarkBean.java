/*
 * Serializable watermark sticker: the drawable to show, the local photo file and its name on the
 * server after upload, and the sticker's rectangle on the photo. filterID can be read but has no
 * setter, so from this class it stays 0.
 */
package bean;

import java.io.Serializable;

/**
 * 水印贴纸: 资源, 照片文件, 在照片上的位置和大小.
 */
public class WaterMarkBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int waterMarkID;    // 水印ID
    /**
     * An Android drawable id; HorizontalScrollViewAdapter passes it straight to
     * ImageView.setImageResource.
     */
    private int resID;    // 水印图片资源
    private int filterID;    // 滤镜ID
    private String fileName;    // 照片本地文件
    private String webUrl;    // 上传后的服务器文件名
    private int posx;
    private int posy;
    private int width;
    private int height;

    public int getWaterMarkID() {
        return waterMarkID;
    }

    public void setWaterMarkID(int waterMarkID) {
        this.waterMarkID = waterMarkID;
    }

    public int getResID() {
        return resID;
    }

    public void setResID(int resID) {
        this.resID = resID;
    }

    public int getFilterID() {
        return filterID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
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

    // 水印的文件名, 与 drawable wm_N 同名
    public String getWaterNameByID(int id) {
        // Uses the argument, not waterMarkID: 3 gives "wm_3.png" and -3 gives "wm_-3.png".
        return "wm_" + id + ".png";
    }

}
