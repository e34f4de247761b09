// Stand-in for the AMap search SDK: one place found by geocoding.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {
	private String formatAddress;
	private LatLonPoint point;

	GeocodeAddress(String formatAddress, LatLonPoint point) {
		this.formatAddress = formatAddress;
		this.point = point;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}
}
