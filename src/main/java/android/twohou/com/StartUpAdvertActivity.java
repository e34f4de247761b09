/*
 * Full-screen startup banner: when the intent holds a banner with a nonzero ID, it shows the
 * banner's image from its local copy and closes itself after 1.2 seconds. Tapping the image opens
 * the banner's parsed link in the in-app browser, with the banner title, and closes this screen.
 */
package android.twohou.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import bean.BannerBean;

import com.nostra13.universalimageloader.core.ImageLoader;

import utils.LogUtil;
import utils.SystemUtil;

/**
 * 启动画面的广告页面Activity界面
 * 
 *
 */
public class StartUpAdvertActivity extends Activity {

	/**广告图片显示的View*/
	private ImageView imgAdvert;
	
	/**广告的广告数据Bean*/
	private BannerBean mBanner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startup_adv_cnt);
		
		if(getIntent() != null)
		{
			mBanner = (BannerBean) getIntent().getSerializableExtra("intentparam");
		}
		
		if(mBanner != null && mBanner.getBannerID() != 0)
		{
			LogUtil.ShowLog(mBanner.toString());
			
			imgAdvert = (ImageView) findViewById(R.id.startup_img);
			
			imgAdvert.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("intentparam", mBanner.getParsedValue());
					intent.putExtra("intentvalue", mBanner.getTitle());
					intent.setClass(StartUpAdvertActivity.this, TwoHouBrowserActivity.class);
					startActivity(intent);
					finish();
				}
			});
			
			// The timer closes the screen whether or not the user has tapped the image.
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					finish();
				}
			}, 1200);
			
			// The local path keeps the file name after the last "/" and is cut at the first "!";
			// ".../ad/b.jpg!w640" becomes the app path followed by "b.jpg".
			String localValue = mBanner.getPhotoUrl();
			int pos = localValue.lastIndexOf("/") + 1;
			String fileName = localValue.substring(pos);
			localValue = SystemUtil.getAppPath() + fileName;
			int tmpIndex = localValue.indexOf("!");
			if(tmpIndex > 0)
			{
				localValue = localValue.substring(0,tmpIndex);
			}
			ImageLoader.getInstance().displayImage("file://"+localValue, imgAdvert);
		}
	}
}
