/*
 * Uploads a local file as raw bytes with an HTTP PUT to the API base plus bucket plus "/" plus the
 * web path. On status 200 the response body goes to onSuccess. Any other status is thrown as
 * UpYunException and reported as "UP002", and IOExceptions go to onNetFail. A subclass picks its
 * bucket through the protected constructor.
 */
package httpbase;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

import upyun.UpYunException;

/**
 * 把本地文件上传到又拍云的头像空间(HTTP PUT 到 /空间名/文件名).
 */
public class AsyncUploadAvatar extends BaseRequest {

	private static final String UPYUN_API = "http://v0.api.upyun.example/";

	private String bucket;
	private String localFile;
	private String webFile;
	private RequestResultCallback callback;

	public AsyncUploadAvatar(String localFile, String webFile, RequestResultCallback callback) {
		this("avatars", localFile, webFile, callback);
	}

	// 附件上传只是空间不同
	protected AsyncUploadAvatar(String bucket, String localFile, String webFile, RequestResultCallback callback) {
		this.bucket = bucket;
		this.localFile = localFile;
		this.webFile = webFile;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			callback.onSuccess(upload());
		} catch (UpYunException e) {
			callback.onError("UP002");
		} catch (IOException e) {
			callback.onNetFail(e);
		}
	}

	private String upload() throws IOException, UpYunException {
		// Drops one leading slash so "/a/b.jpg" becomes ".../avatars/a/b.jpg" and not a double
		// slash.
		String path = webFile.startsWith("/") ? webFile.substring(1) : webFile;
		HttpPut put = new HttpPut(UPYUN_API + bucket + "/" + path);
		put.setEntity(new FileEntity(new File(localFile), ContentType.DEFAULT_BINARY));
		// Stored for getRequest, so another thread can abort the upload.
		request = put;
		try (CloseableHttpClient client = createHttpClient();
				CloseableHttpResponse response = client.execute(put)) {
			int status = response.getStatusLine().getStatusCode();
			// With no entity the body is "", so onSuccess can get an empty string.
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			if (status != 200) {
				throw new UpYunException(status, body);
			}
			return body;
		}
	}
}
