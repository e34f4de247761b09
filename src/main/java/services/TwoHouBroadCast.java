package services;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Sends the app's own broadcasts. Every receiver is registered with Context.registerReceiver, so
 * these go out with Context.sendBroadcast.
 */
public class TwoHouBroadCast {

	/**
	 * Sends the action alone; callers pass null for the key and value.
	 */
	public static void sendContextBroadCast(Context context, String action, String extraKey, Serializable value) {
		sendObjectBroadCast(context, action, extraKey, value);
	}

	/**
	 * Sends the action with value under extraKey (receivers read it with getSerializableExtra or
	 * getStringExtra). A null key sends the action alone.
	 */
	public static void sendObjectBroadCast(Context context, String action, String extraKey, Serializable value) {
		Intent intent = new Intent(action);
		if (extraKey != null) {
			intent.putExtra(extraKey, value);
		}
		context.sendBroadcast(intent);
	}
}
