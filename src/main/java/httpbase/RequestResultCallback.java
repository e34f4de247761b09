package httpbase;

/**
 * 请求结果回调, 在请求线程里调用.
 */
public interface RequestResultCallback {

	// 成功: 整个返回的 JSON 文本
	void onSuccess(String response);

	// 网络异常
	void onNetFail(Exception e);

	// 错误码, 见 httpcontrol.ErrorMsg
	void onError(String errorCode);
}
