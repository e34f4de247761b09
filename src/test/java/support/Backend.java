package support;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import stubserver.ApiServer;

/**
 * Starts the replacement server (stubs/stubserver) once per test JVM and points the app's HTTP
 * proxy setting at it, as a run of the app does. Each call also mounts the emulated SD card, where
 * the app keeps its downloads and photos (Robolectric resets it for every test).
 */
public final class Backend {
	private static ApiServer server;

	private Backend() {
	}

	public static synchronized ApiServer start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (server == null) {
			server = ApiServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
		return server;
	}
}
