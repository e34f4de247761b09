/*
 * Serializable record of a picked place: address, coordinates, province, city code, district and a
 * distance. district can only be set and meters can only be read, so from this class meters stays
 * 0 and district cannot be read back.
 */
package bean;

import java.io.Serializable;

/**
 * 地图上选中的地点.
 */
public class GeoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String address;    // 地址
    /**
     * Coordinates are doubles here, while UserInfoBean keeps them as strings, so moving values
     * between the two needs parsing or formatting.
     */
    private double lat;    // 纬度
    private double lng;    // 经度
    private String provID;    // 省ID
    private String provName;    // 省名
    private String cityCode;    // 城市编码
    private String district;    // 区
    /**
     * With no setter in this class this field keeps its default of 0.
     */
    private int meters;    // 距离(米)

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getProvID() {
        return provID;
    }

    public void setProvID(String provID) {
        this.provID = provID;
    }

    public String getProvName() {
        return provName;
    }

    public void setProvName(String provName) {
        this.provName = provName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public int getMeters() {
        return meters;
    }
}
