// Stand-in for the AMap search SDK: the address found for a point by reverse geocoding.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
	private String formatAddress;
	private String province;
	private String district;
	private String cityCode;

	RegeocodeAddress(String formatAddress, String province, String district, String cityCode) {
		this.formatAddress = formatAddress;
		this.province = province;
		this.district = district;
		this.cityCode = cityCode;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getProvince() {
		return province;
	}

	public String getDistrict() {
		return district;
	}

	public String getCityCode() {
		return cityCode;
	}
}
