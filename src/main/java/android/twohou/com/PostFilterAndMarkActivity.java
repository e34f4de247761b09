/*
 * Lets the user place a watermark over the photo from the camera screen before moving on to
 * tagging. The WaterMarkBean received under "intentparam" carries the photo path and is changed in
 * place: a pick in the horizontal list sets its watermark id, resource and size, drags reported
 * through mHandler set its position, and the close button marks it removed. The next button passes
 * that same bean on to PostTagActivity, while back finishes and marks the photo file for deletion
 * at VM exit. lastX and lastY keep the last drop point, so a newly picked watermark appears where
 * the previous one was left.
 */
package android.twohou.com;

import adapter.HorizontalScrollViewAdapter;
import adapter.MovingTouchListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.twohou.com.base.ResourceLib;
import android.twohou.com.base.TwoApplication;
import android.twohou.com.base.ViewParams;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import bean.WaterMarkBean;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import twoview.HorizontalListView;

import utils.LogUtil;
import utils.StringUtil;
import utils.SystemUtil;
import utils.ToastUtil;

public class PostFilterAndMarkActivity extends Activity implements View.OnClickListener, Handler.Callback {
	
	private ImageView imgClose;
	private ImageView mWaterImage;
	private ImageView mPreviewImg;
	private HorizontalListView mScrollView;
	private Handler mHandler;
	
	private WaterMarkBean mBeanWater;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private List<WaterMarkBean> watersDatas;
	private HorizontalScrollViewAdapter waterAdapter;
	
	/**
	 * Watermark position measured from the top of the preview, with the title bar height already
	 * taken off; both start at 0.
	 */
	private int lastX;
	private int lastY;
	private int screenWidth; 
	/**
	 * Title bar height in pixels; the preview sits this far down, so y values are stored without
	 * it and it is added back when setting margins.
	 */
	private int tabbarOffset;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.post_show_step_filter);
		
		initFilterParam();
		// initFilterParam may already have called finish() for a missing bean or file; returning
		// here keeps initFilterViews from reading a null bean.
		if (isFinishing()) {
			return;
		}
		initFilterViews();
	}

	private void initFilterParam() {
		if (getIntent() != null) {
			mBeanWater = (WaterMarkBean) getIntent().getSerializableExtra("intentparam");
		} 
		// Any of a missing bean, an empty file name or a path with no file on disk ends the screen
		// with a toast.
		if (mBeanWater == null || StringUtil.isNull(mBeanWater.getFileName()) || !(new File(mBeanWater.getFileName()).exists())){
			ToastUtil.ShowToast(getApplicationContext(), R.string.hint_no_file);
			finish();
		}
		
		lastX = 0;
		lastY = 0;
		tabbarOffset = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
		screenWidth = SystemUtil.getWindowWidth(this);
		mHandler = new Handler(this);
		TwoApplication.getInstance().addPushAgent();
	}

	private void initFilterViews() {
		findViewById(R.id.post_filter_back_btn).setOnClickListener(this);
		findViewById(R.id.post_filter_next_btn).setOnClickListener(this);
		imgClose = (ImageView) findViewById(R.id.post_filter_close_img);
		imgClose.setOnClickListener(this);
		
		// The preview is a square, screenWidth on each side, pushed down below the title bar.
		RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
		layParams.setMargins(0, tabbarOffset, 0, 0);
		mPreviewImg = (ImageView) findViewById(R.id.post_filter_preview);
		mPreviewImg.setLayoutParams(layParams);
		
		imageLoader.displayImage("file://" + mBeanWater.getFileName(), mPreviewImg);
		
		mWaterImage = (ImageView) findViewById(R.id.post_filter_watermark_img);
		ViewParams.showView(mWaterImage, true);
		
		// The listener gets the handler plus the screen width twice, the title bar offset, a zero,
		// the drag size and the close image; drops come back through handleMessage.
		int mOffset = getResources().getDimensionPixelSize(R.dimen.watermark_draging_size);
		MovingTouchListener movingEventListener = new MovingTouchListener(mHandler, 
				screenWidth, screenWidth, tabbarOffset, 0, mOffset, imgClose);
		mWaterImage.setTag(10);
		mWaterImage.setClickable(true);
		mWaterImage.setOnTouchListener(movingEventListener);
		
		watersDatas = ResourceLib.getWaterList();
		waterAdapter = new HorizontalScrollViewAdapter(this, watersDatas);
		mScrollView = (HorizontalListView) findViewById(R.id.post_filter_horzscroll);
		mScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A pick shows the chosen watermark at half the size of its drawable bounds,
				// placed at the last drop point. Example: bounds of 200 by 160 give a 100 by 80
				// view with margins (lastX, lastY + tabbarOffset).
				WaterMarkBean mNode = watersDatas.get(position);
				mWaterImage.setImageResource(mNode.getResID());
				int dw = mWaterImage.getDrawable().getBounds().width();
				int dh = mWaterImage.getDrawable().getBounds().height();
				
				RelativeLayout.LayoutParams mNewParam = new RelativeLayout.LayoutParams(dw/2, dh/2);
				mNewParam.setMargins(lastX, lastY + tabbarOffset, 0, 0);
				mWaterImage.setLayoutParams(mNewParam);
				
				// getLeft and getTop still reflect the last layout pass, since the new params take
				// effect only on the next layout.
				lastX = mWaterImage.getLeft();
				lastY = mWaterImage.getTop() - tabbarOffset;
				
				// The bean records the full drawable size, twice the view size set above.
				mBeanWater.setWidth(dw);
				mBeanWater.setHeight(dh);
				mBeanWater.setWaterMarkID(mNode.getWaterMarkID());
				mBeanWater.setResID(mNode.getResID());
				ViewParams.showView(imgClose, true);
				ViewParams.showView(mWaterImage, true);
				LogUtil.ShowLog("Selected water=" + mBeanWater.toString());
			}
		});
		mScrollView.setAdapter(waterAdapter);
		
		ViewParams.showView(imgClose, false);
		// When the incoming bean already has a watermark id, both views stay hidden and get fixed
		// pixel boxes: the watermark at 0..125 and the close image to its right at 125..175 by
		// 0..50.
		if (mBeanWater.getWaterMarkID() > 0) {
			ViewParams.showView(mWaterImage, false);
			ViewParams.showView(imgClose, false);
			
			mWaterImage.layout(0, 0, 125, 125);
			imgClose.layout(125, 0, 175, 50);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post_filter_back_btn:
			backPriorCameraScreen();
			break;
		case R.id.post_filter_next_btn:
			openTagPostScreen();
			break;
		case R.id.post_filter_close_img:
			deleteWaterMark();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// deleteOnExit only schedules deletion for when the VM exits; the file stays while the
		// process runs.
		if (mBeanWater != null && !StringUtil.isNull(mBeanWater.getFileName())) {
			(new File(mBeanWater.getFileName())).deleteOnExit();
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	 
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	private void backPriorCameraScreen() {
		if (mBeanWater != null && !StringUtil.isNull(mBeanWater.getFileName())) {
			(new File(mBeanWater.getFileName())).deleteOnExit();
		}
		finish();
	}
	
	private void openTagPostScreen() {
		// -1 is the marker set by deleteWaterMark. The photo then goes on with no watermark (id 0),
		// as when none was picked.
		if (mBeanWater != null && mBeanWater.getWaterMarkID() == -1) {
			mBeanWater.setWaterMarkID(0);
		}
		
		Intent intent = new Intent();
		intent.putExtra("intentparam", mBeanWater);
		intent.setClass(this, PostTagActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * The hidden view keeps its layout and lastX/lastY are unchanged, so a later pick appears at
	 * the same spot.
	 */
	private void deleteWaterMark() {
		ViewParams.showView(imgClose, false);
		ViewParams.showView(mWaterImage, false);
		mBeanWater.setWaterMarkID(-1);
		mBeanWater.setResID(0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for every key code means Activity's default key handling is never reached
		// here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPriorCameraScreen();
		}
		return true;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// the watermark view was dragged to a new position
		case 1312202:
			View v = (View) msg.obj;
			// Stored relative to the preview top. Example: a view top of 250 with a 96 px title
			// bar gives posy 154.
			mBeanWater.setPosx(v.getLeft());
			mBeanWater.setPosy(v.getTop() - tabbarOffset);
			// Another watermark picked from the list is then placed where this one was dropped.
			lastX = mBeanWater.getPosx();
			lastY = mBeanWater.getPosy();
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
}
