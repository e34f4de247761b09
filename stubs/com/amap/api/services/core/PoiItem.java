// Stand-in for the AMap search SDK: one place found by a POI search.
package com.amap.api.services.core;

public class PoiItem {
	private String title;
	private LatLonPoint point;

	public PoiItem(String title, LatLonPoint point) {
		this.title = title;
		this.point = point;
	}

	public String getTitle() {
		return title;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}
}
