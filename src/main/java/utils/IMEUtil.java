/*
 * Shows or hides the soft keyboard for an EditText through the InputMethodManager, printing and
 * swallowing any exception.
 */
package utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class IMEUtil {

	public static void ShowIMEPanel(Context ctxContext, EditText edtText, boolean bShow) {
		
		InputMethodManager imm = (InputMethodManager)ctxContext.getSystemService( Context.INPUT_METHOD_SERVICE );
		try {
			if (bShow) {
				imm.showSoftInput(edtText, 0);
			} else {
				// HIDE_NOT_ALWAYS hides the keyboard unless it was shown forced.
				imm.hideSoftInputFromWindow(edtText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
