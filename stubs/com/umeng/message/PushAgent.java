// Stand-in for the Umeng push SDK: there is no push server, so no message ever arrives and
// what the app registers (on/off, the service for messages, its aliases) has nowhere to go.
package com.umeng.message;

import android.app.Service;
import android.content.Context;

import org.json.JSONException;

public class PushAgent {
	private static PushAgent instance;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
	}

	public void onAppStart() {
	}

	public void setPushIntentServiceClass(Class<? extends Service> clazz) {
	}

	// The real agent sends the alias to the push server as JSON, hence the exception.
	public void addAlias(String alias, String type) throws JSONException {
	}

	public void removeAlias(String alias, String type) throws JSONException {
	}
}
