// Stand-in for the AMap search SDK: the places found by geocoding, best match first.
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {
	private List<GeocodeAddress> addresses;

	GeocodeResult(List<GeocodeAddress> addresses) {
		this.addresses = addresses;
	}

	public List<GeocodeAddress> getGeocodeAddressList() {
		return addresses;
	}
}
