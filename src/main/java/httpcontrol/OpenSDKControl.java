package httpcontrol;

import android.content.Context;
import android.os.Handler;
import android.twohou.com.R;

import utils.ToastUtil;

/**
 * Third-party open services. The RongYun chat SDK is not part of this build, so opening the chat
 * only tells the user that chat is not available.
 */
public class OpenSDKControl extends BaseControl {

	public OpenSDKControl(Context ctx, Handler mHandler) {
		super(ctx, mHandler);
	}

	public void openRongYunChatScreen() {
		ToastUtil.ShowToast(mContext, R.string.hint_no_chat);
	}
}
