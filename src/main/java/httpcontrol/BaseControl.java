/*
 * Base class for request controllers. It holds a context and a handler that receives results as
 * messages, plus a list of requests that starts null and is only read here. cancelRequest aborts
 * and clears that list. The callback helpers post results to the handler, and the static helpers
 * pull integers out of JSON responses, falling back to 0.
 */
package httpcontrol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import httpbase.BaseRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseControl {

	protected ArrayList<BaseRequest> baseRequestList = null;
	protected Context mContext = null;
	protected Handler handler;

	public BaseControl(Context ctx, Handler mHandler) {
		mContext = ctx;
		handler = mHandler;
	}

	/**
	 * Aborts the underlying request of each tracked entry that has one, ignoring
	 * UnsupportedOperationException, then empties the list; a null list is skipped.
	 */
	public void cancelRequest() {
		if (baseRequestList != null && baseRequestList.size() > 0) {
			for (BaseRequest request : baseRequestList) {
				if (request.getRequest() != null) {
					try {
						request.getRequest().abort();
						baseRequestList.remove(request.getRequest());
					} catch (UnsupportedOperationException e) {

					}
				}
			}
		}

		if (baseRequestList != null) {
			baseRequestList.clear();
		}
	}

	/**
	 * Every send in these helpers is silently dropped when the control was built without a
	 * handler.
	 */
	protected void callEmptyMessageBack(int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	protected void callMessageBack(int code, Object obj) {
		if (handler != null) {
			Message msg = Message.obtain();
			msg.obj = obj;
			msg.what = code;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Sends the error code as the message object under the SYSTEM_MAINTAINING code, so the handler
	 * can look up its text.
	 */
	protected void sendSystemMaintance(String errorCode) {
		if (handler != null) {
			Message message = Message.obtain();
			message.what = MsgCode.SYSTEM_MAINTAINING;
			message.obj = errorCode;
			handler.sendMessage(message);
		}
	}

	/**
	 * Expects a top-level object whose "return" member is itself an object; for
	 * {"return":{"id":7}} and field "id" it yields 7. Malformed JSON, a missing "return", or a
	 * missing or non-numeric field all give 0, so 0 cannot be told apart from failure.
	 */
	protected int parseIntegerString(String string, String mFieldName) {
		JSONObject jsonData;
		int mID = 0;
		try {
			jsonData = new JSONObject(string).optJSONObject("return");
			if (jsonData != null) {
				mID = jsonData.optInt(mFieldName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mID;
	}
	
	public static int parseIntegerStringOnly(String string){
		JSONObject jsonData;
		int mID = 0;
		try {
			jsonData = new JSONObject(string);
			// Here "return" itself holds the number, as in {"return":5} giving 5.
			mID = jsonData.optInt("return");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mID;
	}
	
	public static int parseShowID(String string) {
		JSONObject jsonData;
		int mID = 0;
		try {
			jsonData = new JSONObject(string);
			jsonData = jsonData.optJSONObject("return");
			if (jsonData != null) {
				mID = jsonData.optInt("showid");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mID;
	}

}
