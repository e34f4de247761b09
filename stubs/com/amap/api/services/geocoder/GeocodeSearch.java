// Stand-in for the AMap search SDK's geocoding. It answers from the stand-in's table of places
// (services.core.Places) instead of the AMap servers: a name gives the places whose name or
// address matches it, a point gives the address of the nearest place. rCode 0 is success.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
	// Coordinate type of a query: AMap's own coordinates, the only kind the table holds.
	public static final String AMAP = "amap";
	private OnGeocodeSearchListener listener;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationNameAsyn(GeocodeQuery query) {
		String name = query.locationName;
		List<GeocodeAddress> exact = new ArrayList<GeocodeAddress>();
		List<GeocodeAddress> partial = new ArrayList<GeocodeAddress>();
		for (Places.Place p : Places.all()) {
			if (!p.inCity(query.city)) {
				continue;
			}
			GeocodeAddress a = new GeocodeAddress(p.address, p.point);
			if (name.equals(p.address) || name.equals(p.name)) {
				exact.add(a);
			} else if (p.address.contains(name) || name.contains(p.name)) {
				partial.add(a);
			}
		}
		exact.addAll(partial);
		final GeocodeResult result = new GeocodeResult(exact);
		Places.post(new Runnable() {
			@Override
			public void run() {
				listener.onGeocodeSearched(result, 0);
			}
		});
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		Places.Place nearest = null;
		double best = Double.MAX_VALUE;
		for (Places.Place p : Places.all()) {
			double d = Places.distance(query.point, p.point);
			if (d < best) {
				best = d;
				nearest = p;
			}
		}
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(nearest.address,
				nearest.province, nearest.district, nearest.cityCode));
		Places.post(new Runnable() {
			@Override
			public void run() {
				listener.onRegeocodeSearched(result, 0);
			}
		});
	}
}
