/*
 * Posts the parameters to the url as a UTF-8 form and turns the outcome into exactly one callback
 * call. Checks run in order: the static offline flag set by changeNetStatus, transport errors, the
 * HTTP status, and finally the JSON "error" field. The flag is shared by every instance.
 * downloadFile is a separate static helper that GETs a url straight into a file.
 */
package httpbase;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST 表单请求: 返回 {"return": ...} 为成功, {"error": "CODE"} 为错误.
 */
public class AsyncHttpPost extends BaseRequest {

	// 由网络变化广播更新; 没有网络时不发请求, 直接报 APP001
	private static volatile boolean isNetAvailable = true;

	private String url;
	private ArrayList<RequestParameter> parameters;
	private RequestResultCallback callback;

	public AsyncHttpPost(String url, ArrayList<RequestParameter> parameters, RequestResultCallback callback) {
		this.url = url;
		this.parameters = parameters;
		this.callback = callback;
	}

	@Override
	public void run() {
		if (!isNetAvailable) {
			callback.onError("APP001");
			return;
		}
		int status;
		String body = null;
		try (CloseableHttpClient client = createHttpClient()) {
			HttpPost post = new HttpPost(url);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (RequestParameter param : parameters) {
				pairs.add(new BasicNameValuePair(param.getName(), param.getValue()));
			}
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			// Kept in the base field so another thread can reach it through getRequest while the
			// call runs.
			request = post;
			try (CloseableHttpResponse response = client.execute(post)) {
				status = response.getStatusLine().getStatusCode();
				if (status == 200) {
					// The body is read only on 200, and inside the response block, before the
					// response closes.
					body = EntityUtils.toString(response.getEntity(), "UTF-8");
				}
			}
		} catch (IOException e) {
			// Any IOException from building, sending or reading ends up here, and no error code is
			// sent.
			callback.onNetFail(e);
			return;
		}

		// 404 passes through as "404"; any other status except 200 becomes "NET002".
		if (status == 404) {
			callback.onError("404");
			return;
		}
		if (status != 200) {
			callback.onError("NET002");
			return;
		}
		String errorCode;
		try {
			// optString gives "" when there is no "error" key. {"return":1} reaches onSuccess with
			// the whole text, while {"error":"E1"} reaches onError("E1"). A body that is not a
			// JSON object gives "NET010".
			errorCode = new JSONObject(body).optString("error");
		} catch (JSONException e) {
			callback.onError("NET010");
			return;
		}
		if (errorCode.length() > 0) {
			callback.onError(errorCode);
		} else {
			callback.onSuccess(body);
		}
	}

	/**
	 * 下载文件(GET)保存到本地; 成功返回 true.
	 */
	public static boolean downloadFile(String webUrl, String localPath) {
		try (CloseableHttpClient client = createHttpClient();
				CloseableHttpResponse response = client.execute(new HttpGet(webUrl))) {
			// On a non-200 status nothing is written to localPath.
			if (response.getStatusLine().getStatusCode() != 200) {
				return false;
			}
			try (OutputStream out = new FileOutputStream(localPath)) {
				response.getEntity().writeTo(out);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 网络状态变化时调用, 记下当前是否有网络.
	 */
	public static void changeNetStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, for example in airplane mode, later posts fail at once with
		// "APP001".
		isNetAvailable = info != null && info.isConnected();
	}
}
