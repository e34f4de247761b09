package utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
		/**
		 * 显示Toast提示
		 * 
		 * @param context
		 *            Activity的context
		 * @param stringResourceID
		 *            提示文字内容ID
		 */
		public static void ShowToast(Context context, int stringResourceID) {
			// Both overloads show a short toast and must be called from a thread with a Looper,
			// normally the UI thread.
			Toast.makeText(context, context.getString(stringResourceID),
					Toast.LENGTH_SHORT).show();
		}
		/**
		 * 显示Toast提示
		 * 
		 * @param context
		 *            Activity的context
		 * @param string
		 *            提示文字内容
		 */
		public static void ShowToast(Context context, String string) {
			Toast.makeText(context, string,
					Toast.LENGTH_SHORT).show();
		}
}
