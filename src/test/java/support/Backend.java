package support;

import stubserver.ApiServer;

/**
 * Starts the replacement server (stubs/stubserver) once per test JVM and points the app's HTTP
 * proxy setting at it, as a run of the app does.
 */
public final class Backend {
	private static ApiServer server;

	private Backend() {
	}

	public static synchronized ApiServer start() {
		if (server == null) {
			server = ApiServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
		return server;
	}
}
