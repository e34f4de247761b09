// Stand-in for the AMap search SDK: a geocoding request (place name, within a city).
package com.amap.api.services.geocoder;

public class GeocodeQuery {
	String locationName;
	String city;

	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
		this.city = city;
	}
}
