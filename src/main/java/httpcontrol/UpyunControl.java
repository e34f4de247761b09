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
				callMessageBack(205100, response);
			}

			@Override
			public void onNetFail(Exception ex)
			{
				callMessageBack(205101, ex.getMessage());
			}

			@Override
			public void onError(String error)
			{
				callMessageBack(205102, error);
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
				callMessageBack(205103, response);
			}

			@Override
			public void onNetFail(Exception ex)
			{
				callMessageBack(205104, ex.getMessage());
			}

			@Override
			public void onError(String error)
			{
				callMessageBack(205105, error);
			}
		});
		DefaultThreadPool.getInstance().execute(attReq);
		baseRequestList.add(attReq);
	}

}
