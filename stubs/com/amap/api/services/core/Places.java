// Stand-in for the AMap search service: the table of places (com/amap/api/places.json on the
// class path) that geocoding and POI search answer from, and the main-thread delivery of their
// results.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Places {
	private static List<Place> table;
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	public static final class Place {
		public final String name;
		public final String province;
		public final String city;
		public final String cityCode;
		public final String district;
		public final String address;
		public final LatLonPoint point;

		Place(JSONObject o) {
			name = o.optString("name");
			province = o.optString("province");
			city = o.optString("city");
			cityCode = o.optString("citycode");
			district = o.optString("district");
			address = o.optString("address");
			point = new LatLonPoint(o.optDouble("lat"), o.optDouble("lng"));
		}

		// City as a search gives it: a city code, a city name or a province name.
		public boolean inCity(String c) {
			return c == null || c.length() == 0 || c.equals(cityCode) || c.equals(city)
					|| c.equals(province);
		}
	}

	public static synchronized List<Place> all() {
		if (table == null) {
			try {
				InputStream in = Places.class.getClassLoader().getResourceAsStream(
						"com/amap/api/places.json");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				in.close();
				JSONArray arr = new JSONObject(out.toString("UTF-8")).getJSONArray("places");
				List<Place> list = new ArrayList<Place>();
				for (int i = 0; i < arr.length(); i++) {
					list.add(new Place(arr.getJSONObject(i)));
				}
				table = list;
			} catch (Exception e) {
				throw new RuntimeException("places table missing", e);
			}
		}
		return table;
	}

	// Great-circle distance in metres.
	public static double distance(LatLonPoint a, LatLonPoint b) {
		double la1 = Math.toRadians(a.getLatitude());
		double la2 = Math.toRadians(b.getLatitude());
		double dLa = la2 - la1;
		double dLo = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	// Search results reach the listeners on the main thread, after the call has returned.
	public static void post(Runnable r) {
		mainHandler.post(r);
	}
}
