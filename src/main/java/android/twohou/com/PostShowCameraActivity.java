/*
 * Shows a live camera preview, then takes a photo or has an album picker crop one, saves it to a
 * timestamped file and opens PostFilterAndMarkActivity with that path in a WaterMarkBean before
 * finishing. The camera is opened by a Runnable posted on mHandler in onCreate; that Runnable then
 * sends an empty message, and handleMessage sets up the surface holder, the parameters and the
 * preview. onPause releases the camera and onResume opens it again once a holder exists, while the
 * surface callbacks restart or release the preview. The camera and cameraPositon fields are shared
 * by the switching, flash and capture code.
 */
package android.twohou.com;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.twohou.com.base.TwoApplication;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import bean.WaterMarkBean;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import utils.BmpUtil;
import utils.CalendarUtil;
import utils.CamParaUtil;
import utils.LogUtil;
import utils.SystemUtil;
import utils.ToastUtil;

public class PostShowCameraActivity extends Activity implements View.OnClickListener, 
		SurfaceHolder.Callback, Handler.Callback {
	
	/**
	 * Request code for the album crop, matched in onActivityResult.
	 */
	private static final int PHOTO_SIZE_CROP = 14121600;
	private Handler mHandler;
	/**
	 * Path of the newest photo file, set both for the album crop target and for each captured
	 * picture.
	 */
	private String mTempFile;
	private Uri mAlbumUri;
	
	private boolean isFlashOn;
	private LinearLayout switchFlash;
	private LinearLayout switchCamera;
	
	private Camera camera;
	private SurfaceHolder holder;
	private SurfaceView preview = null;
	/**
	 * Holds the facing opposite to the camera in use: it starts as FRONT while Camera.open() gives
	 * the back camera, setCameraDirection flips it, and onPictureTaken reads it to choose the
	 * rotation.
	 */
	private int cameraPositon = Camera.CameraInfo.CAMERA_FACING_FRONT; 
	/**
	 * Stays -1 until initShowPostParam sets it from the screen; passed to CamParaUtil when
	 * choosing a preview size.
	 */
	private float screenRatio = -1.0f;
	private int screenWidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mHandler = new Handler(this);
		// Posting the open makes it run after onCreate returns, when setContentView and
		// initShowPostViews have already set preview, which cameraHasOpened reads.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				LogUtil.ShowLog("Runnable...");
				camera = getCamera();
				// handleMessage ignores the message code and always calls cameraHasOpened.
				mHandler.sendEmptyMessage(0);
			}
		});
		
		setContentView(R.layout.post_show_step_camera);
		initShowPostParam();
		initShowPostViews();
		
		checkSDCardReady();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		cameraHasOpened();
		return false;
	}
	
	private void cameraHasOpened() {
		LogUtil.ShowLog("cameraHasOpeneeeeeed");
		holder = preview.getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Registering this activity as callback routes surfaceCreated, surfaceChanged and
		// surfaceDestroyed here.
		holder.addCallback(this);
		 
		if (holder != null) {
			try {
				// getCamera may leave camera null; the try blocks here and in setStartPreview then
				// only print the exception.
				camera.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The same width goes in twice; initCamera only logs these arguments.
		initCamera(screenWidth, screenWidth);
		setStartPreview(camera, holder); 
	}
	
	private void initCamera(int width, int height) {
		LogUtil.ShowLog("inittCamera. width=" + width + ", height=" + height);
		if (camera == null) {
			return;
		}
		Camera.Parameters cp = camera.getParameters();
		cp.setPictureFormat(PixelFormat.JPEG);
	 
		CamParaUtil inst = CamParaUtil.getInstance();
		Camera.Size mSize = inst.getPropPreviewSize(cp.getSupportedPreviewSizes(), screenRatio, screenWidth);
		
		LogUtil.ShowLog("screenRatio=" + screenRatio + ", screenWidth=" + screenWidth
				+ ", camera width=" + width + ", \nsize.width=" + mSize.width
				+ ", size.height=" + mSize.height);

		cp.setJpegQuality(100);
		cp.setJpegThumbnailQuality(80);
		// Changes made on cp take effect only through setParameters, which applies them all at
		// once.
		camera.setParameters(cp);
	}
	
	/**
	 * Attaches the surface, starts the preview, clears any pending focus and asks for one
	 * autofocus, whose callback cancels focus when done. Any failure, such as an IOException from
	 * setPreviewDisplay, is only printed.
	 */
	private void setStartPreview(Camera mCamera, SurfaceHolder mHolder) {
		LogUtil.ShowLog("setStartPreview...");
		try {
			mCamera.setPreviewDisplay(mHolder); 
			mCamera.startPreview();
			mCamera.cancelAutoFocus(); 
			mCamera.autoFocus(new Camera.AutoFocusCallback() {				
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					LogUtil.ShowLog("onAutoFocus=" + success);
					mCamera.cancelAutoFocus();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void checkSDCardReady() {
		(new Handler()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!SystemUtil.isSDCanWrite()) {
					ToastUtil.ShowToast(getApplicationContext(), R.string.hint_sd_yet);
				}
				if (!hasCamera(PostShowCameraActivity.this)) {
					ToastUtil.ShowToast(getApplicationContext(), R.string.hint_no_camera);
				}
			}
		}, 1500);
	}
	
	private void initShowPostParam() {
		isFlashOn = false;
		// Keeps the display awake while this window is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		screenWidth = SystemUtil.getWindowWidth(this);
		screenRatio = SystemUtil.getScreenRate(this);   
		TwoApplication.getInstance().addPushAgent();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initShowPostViews() {
		findViewById(R.id.showpost_close_txt).setOnClickListener(this);
		findViewById(R.id.showpost_from_album_txt).setOnClickListener(this);
		findViewById(R.id.showpost_takeit_img).setOnClickListener(this);
		
		switchCamera = (LinearLayout) findViewById(R.id.showpost_camera_dir_lay);
		switchFlash = (LinearLayout) findViewById(R.id.showpost_camera_flash_lay);
		switchCamera.setOnClickListener(this);
		switchFlash.setOnClickListener(this);
		
		// The preview is 4:3 and pulled up by half the extra third. Example: width 1080 gives
		// height (int)(1080 × 1.333) = 1439 and offset (int)(0.333 × 1080 / 2) = 179, so the top
		// margin is -179.
		RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(screenWidth, (int)(screenWidth * 1.333));
		int mOffsetHalf = (int) (0.333f * screenWidth / 2);
		layParams.setMargins(0, -mOffsetHalf, 0, 0);
		
		LinearLayout switchLayout = (LinearLayout) findViewById(R.id.showpost_switch_lay);
		LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) switchLayout.getLayoutParams();
		// The switch row gets the same negative margin so it moves up with the preview.
		mParams.setMargins(0, -mOffsetHalf, 0, 0);
		switchLayout.setLayoutParams(mParams);
		
		preview = (SurfaceView) findViewById(R.id.showpost_camera_prview);
		preview.setLayoutParams(layParams);
		
		LogUtil.ShowLog("mOffsetHalf=" + mOffsetHalf);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showpost_close_txt:
			exitShowPostScreen();
			break;
		case R.id.showpost_camera_dir_lay:
			setCameraDirection();
			break;
		case R.id.showpost_camera_flash_lay:
			switchFlashLight();
			break;
		case R.id.showpost_takeit_img:
			takeThisPhoto();
			break;
		case R.id.showpost_from_album_txt:
			// The target file is named before the picker starts, so the crop result lands at a
			// known uri.
			mTempFile = SystemUtil.getPhotoPath() + CalendarUtil.getTimestamp() + ".jpg";
			mAlbumUri = Uri.fromFile(new File(mTempFile));
			selectAlbumAndCropPhoto(PHOTO_SIZE_CROP);
			break;
		default:
			break;
		}
	}
	
	private void selectAlbumAndCropPhoto(int mRequestCode) {
		int mWidth = TwoApplication.getInstance().getScreenWidth();
		LogUtil.ShowLog("mWidthmWidthmWidth=" + mWidth);
		// Asks for a square crop of screen width by screen width, written to mAlbumUri rather than
		// returned inside the result intent.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true"); 
		intent.putExtra("aspectX", 1); 
		intent.putExtra("aspectY", 1); 
		intent.putExtra("outputX", mWidth);
		intent.putExtra("outputY", mWidth);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("output", mAlbumUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, mRequestCode);
	}
	
	private void exitShowPostScreen() {
		clearSceneTempFile();
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick is ignored and the screen stays open.
		if (resultCode != Activity.RESULT_OK ) {
			return;
		}
		switch (requestCode) {
		case PHOTO_SIZE_CROP:
			LogUtil.ShowLog("PHOTO_SIZE_CROP");
			Bitmap photo = BmpUtil.decodeUriAsBitmap(getApplicationContext(), mAlbumUri);
			// If the cropped file can't be decoded nothing happens; otherwise it is saved again
			// under a new timestamped name.
			if (photo != null) {
				String mCropedFileName = SystemUtil.getPhotoPath() + CalendarUtil.getTimestamp() + ".jpg";
				
				LogUtil.ShowLog("Saving: " + mCropedFileName);
				BmpUtil.saveBitmapToFile(mCropedFileName, photo);
				// The filter screen is started before this one finishes.
				openFilterScreen(mCropedFileName);
				exitShowPostScreen();
			}
			break;
		default:
			break;
		}
	}
	
	private void openFilterScreen(String imgFile) {
		Intent intent = new Intent();
		intent.setClass(this, PostFilterAndMarkActivity.class);
		// Only the file name is set; the filter screen finishes at once if that file is missing.
		WaterMarkBean markBean = new WaterMarkBean();
		markBean.setFileName(imgFile);
		intent.putExtra("intentparam", markBean);
		startActivity(intent);
	}
	
	private void switchFlashButtonView() {
	}
	/**
	 * Toggles between torch and off, each only if the device lists that mode; a null list of flash
	 * modes means no change. Example: mode "off" with "torch" supported switches to torch and sets
	 * isFlashOn.
	 */
	private void switchFlashLight() {
		if (camera != null) {
			Camera.Parameters param = camera.getParameters();
			if (param != null) {
				List<String> flashes = param.getSupportedFlashModes();
				if (flashes == null) {
					return;
				}
				String flashMode = param.getFlashMode();
				LogUtil.ShowLog("flashMode=" + flashMode);
				
				if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
					if (flashes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
						param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						camera.setParameters(param);
						LogUtil.ShowLog("closed");
						isFlashOn = false;
					}
				} else {
					if (flashes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
						param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						camera.setParameters(param);
						LogUtil.ShowLog("opened");
						isFlashOn = true;
					}
				}
				param = camera.getParameters();
				switchFlashButtonView();
			}
		}
	}
	
	private Camera getCamera() {
		Camera cCamera;
		LogUtil.ShowLog("getCameeeeraaaaaa");
		try {
			// Camera.open() with no argument opens the first back-facing camera and returns null
			// if there is none; a RuntimeException, such as when the camera is busy, is caught and
			// null returned. Rotation of 90 suits a portrait preview.
			cCamera = Camera.open(); 
			cCamera.setDisplayOrientation(90); 
		} catch (Exception e) {
			cCamera = null;
			e.printStackTrace();
		}
		return cCamera;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The camera released in onPause is opened again (the back one, as at the start) once the
		// preview has been set up.
		if (camera == null && holder != null) {
			camera = getCamera();
			cameraPositon = Camera.CameraInfo.CAMERA_FACING_FRONT;
			initCamera(screenWidth, screenWidth);
			setStartPreview(camera, holder);
		}
		MobclickAgent.onResume(this);
	}
	 
	@Override
	public void onPause() {
		super.onPause();
		// Releasing here frees the camera while paused; onResume reopens it because camera is then
		// null.
		releaseCamera(); 
	    MobclickAgent.onPause(this);
	}
	
	private void clearSceneTempFile() {
		
	}

	/**
	 * Opens the first camera whose facing equals cameraPositon, then flips the field. Example:
	 * back at id 0, front at id 1 and cameraPositon FRONT opens id 1 and sets BACK. With no camera
	 * of that facing, nothing changes.
	 */
	private void setCameraDirection() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		int num =  Camera.getNumberOfCameras();
		for (int i = 0; i < num; i++) {
			Camera.getCameraInfo(i, info);
			if (cameraPositon == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					releaseCamera();
					camera = Camera.open(i);
					camera.setDisplayOrientation(90);
					setStartPreview(camera, holder);
					cameraPositon = Camera.CameraInfo.CAMERA_FACING_BACK; 
					return;
				}
			} else {
				if(info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					releaseCamera();
					camera = Camera.open(i);
					camera.setDisplayOrientation(90);
					setStartPreview(camera, holder);
					cameraPositon = Camera.CameraInfo.CAMERA_FACING_FRONT; 
					return;
				}
			}
		}
	}
	
	private void takeThisPhoto() {
		// Without writable storage only a toast appears; with a null camera nothing happens. The
		// saved picture arrives in pictureCallback, with no shutter or raw callback.
		if (!SystemUtil.isSDCanWrite()) {
			ToastUtil.ShowToast(getApplicationContext(), R.string.hint_sd_yet);
		} else if (camera != null) {
			camera.takePicture(null, null, pictureCallback);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}
	
	private void releaseCamera() {
		if (camera != null) {
			// Setting camera to null is what lets onResume tell that it must open a new one.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		LogUtil.ShowLog("surfaceChanged");
		// A size or format change stops and restarts the preview on the new surface.
		if (holder.getSurface() != null) {
			try {
				camera.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
			setStartPreview(camera, holder);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogUtil.ShowLog("surfaceCreated");
		setStartPreview(camera, holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogUtil.ShowLog("surfaceDestroyed");
		// Only preview is cleared; holder keeps its value, so onResume still reopens the camera
		// afterwards.
		releaseCamera();
		preview = null;
	}
	
	/* inner class */
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			LogUtil.ShowLog("onPictureTaken");
			mTempFile = SystemUtil.getPhotoPath() + CalendarUtil.getTimestamp() + ".jpg";
			
			try {
				Matrix matrix = new Matrix();
				if (cameraPositon == Camera.CameraInfo.CAMERA_FACING_BACK) {
					matrix.postRotate(-90);
					matrix.postScale(-1, 1); // 镜像预览
				} else {
					matrix.postRotate(90); 
				}
					
				Bitmap mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				Bitmap rotaBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, false);
				
				FileOutputStream fout = new FileOutputStream(mTempFile);
				BufferedOutputStream bos = new BufferedOutputStream(fout);
				// Written as PNG, for which the quality value of 100 has no effect.
				rotaBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
				bos.close();
				
				if (rotaBitmap != null) {
					// Both bitmaps are recycled after writing to free their pixel memory.
					rotaBitmap.recycle();
				}
				if (mBitmap != null) {
					mBitmap.recycle();
				}
				
				LogUtil.ShowLog("Camera file saved!");
				openFilterScreen(mTempFile);
				exitShowPostScreen();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 判断系统是否存在 摄像头功能。
	 */
	public static boolean hasCamera(Context context){
		// FEATURE_CAMERA means a camera facing away from the screen, so a device with only a front
		// camera reports false.
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
}
