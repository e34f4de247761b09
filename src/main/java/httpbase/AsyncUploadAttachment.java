/*
 * Uses the same PUT upload as the avatar one, only to the "attachments" bucket.
 */
package httpbase;

/**
 * 把本地文件上传到又拍云的附件空间(秀的图片).
 */
public class AsyncUploadAttachment extends AsyncUploadAvatar {

	public AsyncUploadAttachment(String localFile, String webFile, RequestResultCallback callback) {
		super("attachments", localFile, webFile, callback);
	}
}
