/*
 * Keeps one progress dialog shown over an Activity and dismisses it on request.
 */
package utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

@SuppressLint("InflateParams")
public class DialogUtil {

	private ProgressDialog waitingDialog;
	private Activity activity;

	public DialogUtil(Activity mActivity) {
		activity = mActivity;
	}

	/**
	 * This constructor leaves activity null.
	 */
	public DialogUtil(Context mContx) {

	}
	
	public void showDialog(String message, boolean isCancelable) {
		waitingDialog = ProgressDialog.show(activity, null, message);

		waitingDialog.setCancelable(isCancelable);
		waitingDialog.show();
		
	}

	public void hideDialog() {
		if(waitingDialog != null)
			waitingDialog.dismiss();

		// Cleared after dismissing, so repeated hideDialog calls do nothing.
		waitingDialog = null;
	}
	
}
