/*
 * Starts file uploads on the shared DefaultThreadPool and relays the raw response text to
 * callMessageBack. uploadAvatar uses AsyncUploadAvatar with the UPLOAD_UPYUN codes;
 * uploadAttachment uses AsyncUploadAttachment with the UPYUN_ATTACHMENT codes.
 */
package httpcontrol;

import android.content.Context;
import android.os.Handler;

import httpbase.AsyncUploadAttachment;
import httpbase.AsyncUploadAvatar;
import httpbase.DefaultThreadPool;
import httpbase.RequestResultCallback;

import java.util.ArrayList;

/**
 * 又拍的主要作用是提供文件上传相关工作
 */
public class UpyunControl extends BaseControl
{
	public UpyunControl(Context ctx, Handler pHandler)
	{
		super(ctx, pHandler);
		// Each instance keeps its own list of the uploads it started.
		baseRequestList = new ArrayList<>();
	}

	/**
	 * 上传用户的头像
	 * 
	 * @param locFileName
	 */
	public void uploadAvatar(String locFileName, String webFilename)
	{
		AsyncUploadAvatar req = null;
		req = new AsyncUploadAvatar(locFileName, webFilename, new RequestResultCallback()
		{
			@Override
			public void onSuccess(String response)
			{
				// The response is passed through unparsed.
				callMessageBack(MsgCode.UPLOAD_UPYUN_SUCCESS, response);
			}

			@Override
			public void onNetFail(Exception ex)
			{
				callMessageBack(MsgCode.UPLOAD_UPYUN_FAIL, ex.getMessage());
			}

			@Override
			public void onError(String error)
			{
				// Unlike TopicControl and UserControl, errors are not checked for the "ST" prefix;
				// every error goes to the upload's ERROR code.
				callMessageBack(MsgCode.UPLOAD_UPYUN_ERROR, error);
			}
		});
		DefaultThreadPool.getInstance().execute(req);
		baseRequestList.add(req);
	}

	/**
	 * 上传文件
	 * 
	 * @param locFileName
	 */
	public void uploadAttachment(String locFileName, String webFilename)
	{
		AsyncUploadAttachment attReq = null;
		attReq = new AsyncUploadAttachment(locFileName, webFilename, new RequestResultCallback()
		{
			@Override
			public void onSuccess(String response)
			{
				callMessageBack(MsgCode.UPYUN_ATTACHMENT_OK, response);
			}

			@Override
			public void onNetFail(Exception ex)
			{
				callMessageBack(MsgCode.UPYUN_ATTACHMENT_FAIL, ex.getMessage());
			}

			@Override
			public void onError(String error)
			{
				callMessageBack(MsgCode.UPYUN_ATTACHMENT_ERROR, error);
			}
		});
		// Submitted first, then tracked, so the callback may fire on the pool thread before the
		// request is in the list.
		DefaultThreadPool.getInstance().execute(attReq);
		baseRequestList.add(attReq);
	}

}
