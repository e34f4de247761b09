package support;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.Shadows;

/**
 * The emulated device's position: the app may read the location, and GPS has a fix in Shanghai.
 */
public final class Device {
	private Device() {
	}

	public static void locateInShanghai(Application app) {
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2317);
		fix.setLongitude(121.4726);
		Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}
}
