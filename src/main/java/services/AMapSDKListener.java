package services;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CityUtil;
import utils.LogUtil;
import utils.SPUtil;
import utils.StringUtil;

/**
 * Finds the device's place once: a fix from LocationManager, reverse geocoded by AMap search,
 * then the province and city ids from the app's own tables. The handler gets
 * 1413241 (city found), 1413242 (province only) or 1413243 (network error).
 * obj of 1413241/1413242 is String[8]: province id, province name, address, lat, lng, city id,
 * city name, label "province city".
 */
public class AMapSDKListener implements LocationListener, GeocodeSearch.OnGeocodeSearchListener {

	private Context context;
	private Handler mHandler;
	private LocationManager locManager;
	private double lat;
	private double lng;

	// Used when no fix can be had or the place is not in the province table.
	private static final String DEFAULT_PROV_ID = "15";

	public AMapSDKListener(Context ctx) {
		context = ctx;
	}

	/**
	 * Sets the result handler and starts locating.
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
		startLocation();
	}

	private void startLocation() {
		locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			List<String> providers = locManager.getProviders(true);
			for (String provider : providers) {
				Location loc = locManager.getLastKnownLocation(provider);
				if (loc != null) {
					onLocationChanged(loc);
					return;
				}
			}
			if (providers.isEmpty()) {
				sendDefaultProvince();
				return;
			}
			// No stored fix: wait for the first one.
			for (String provider : providers) {
				locManager.requestLocationUpdates(provider, 0, 0, this);
			}
		} catch (SecurityException e) {
			// location permission not granted
			LogUtil.ShowLog("AMapSDKListener: " + e.getMessage());
			sendDefaultProvince();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		locManager.removeUpdates(this);
		lat = location.getLatitude();
		lng = location.getLongitude();
		LogUtil.ShowLog("AMapSDKListener fix lat=" + lat + ", lng=" + lng);
		GeocodeSearch search = new GeocodeSearch(context);
		search.setOnGeocodeSearchListener(this);
		search.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(lat, lng), 200f, GeocodeSearch.AMAP));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// AMap codes: 0 ok, 27 network error
		if (rCode == 27) {
			mHandler.sendEmptyMessage(1413243);
			return;
		}
		RegeocodeAddress address = (rCode == 0 && result != null) ? result.getRegeocodeAddress() : null;
		if (address == null || StringUtil.isNull(address.getProvince())) {
			sendDefaultProvince();
			return;
		}
		String mAddress = address.getFormatAddress();
		String provName = CityUtil.getProvinceFromAddress(context, address.getProvince());
		if (StringUtil.isNull(provName)) {
			sendDefaultProvince();
			return;
		}
		String provID = CityUtil.getProvinceByType(provName, context, 1);
		String[] city = findCity(provID, mAddress);
		if (city == null) {
			sendPlace(1413242, provID, provName, mAddress, "", "");
		} else {
			sendPlace(1413241, provID, provName, mAddress, city[0], city[1]);
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	/**
	 * Looks the address up in the city list saved by the welcome screen ("ui_citylist"):
	 * the first city of the province whose name is in the address. Returns {id, name} or null.
	 */
	private String[] findCity(String provID, String mAddress) {
		String cityString = SPUtil.getString(SPUtil.getDefaultSP(context), SPUtil.UI_CITY_LIST);
		if (StringUtil.isNull(cityString) || StringUtil.isNull(mAddress)) {
			return null;
		}
		try {
			JSONArray cityArray = new JSONArray(cityString);
			for (int i = 0; i < cityArray.length(); i++) {
				JSONObject city = cityArray.optJSONObject(i);
				if (city == null) {
					continue;
				}
				String name = city.optString("cityname");
				if (provID.equals(city.optString("provinceid")) && !StringUtil.isNull(name)
						&& mAddress.indexOf(name) >= 0) {
					return new String[] { city.optString("cityid"), name };
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Province only, from the province table ("name,id,lat,lng").
	 */
	private void sendDefaultProvince() {
		String[] node = CityUtil.getProvinceNode(DEFAULT_PROV_ID, context);
		lat = Double.parseDouble(node[2]);
		lng = Double.parseDouble(node[3]);
		sendPlace(1413242, node[1], node[0], node[0], "", "");
	}

	private void sendPlace(int what, String provID, String provName, String mAddress,
			String cityID, String cityName) {
		String label = StringUtil.isNull(cityName) ? provName : provName + " " + cityName;
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = new String[] { provID, provName, mAddress, String.valueOf(lat), String.valueOf(lng),
				cityID, cityName, label };
		mHandler.sendMessage(msg);
	}
}
