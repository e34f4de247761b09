/*
 * Shows the fixed qing_huai_view_cnt layout, and its only behavior is that tapping the
 * qinghuai_back_btn view finishes the activity.
 */
package android.twohou.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class QingHuaiViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qing_huai_view_cnt);
		
		findViewById(R.id.qinghuai_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
