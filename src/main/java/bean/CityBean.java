/*
 * Plain holder of one city, its ids kept as strings; it does not implement Serializable.
 */
package bean;

/**
 * 服务器城市列表的一行.
 */
public class CityBean {

    private String cityID;
    private String cityName;
    /**
     * Ties the city to its province by the same kind of string id.
     */
    private String provinceID;

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getProvinceID() {
        return provinceID;
    }

    public void setProvinceID(String provinceID) {
        this.provinceID = provinceID;
    }
}
