/*
 * Starts the camera, a gallery picker or a crop screen, each told to write its image to the given
 * uri. The caller reads that uri when onActivityResult arrives with the same requestCode.
 */
package utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 拍照, 从相册选图并裁剪; 结果图片写到 uri, 在 onActivityResult(requestCode) 里读取.
 */
public class IntentUtil {

	// 裁剪后的边长(正方形)
	private static final int CROP_SIZE = 640;

	public static void takeFromCamera(Activity activity, Uri uri, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT asks the camera app to save the full picture at uri instead of returning a
		// thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void selectAlbumAndCropPhoto(Activity activity, Uri uri, int requestCode) {
		// The user picks any image type; the crop extras take effect only if the picking app
		// honours them.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		putCropExtras(intent, uri);
		activity.startActivityForResult(intent, requestCode);
	}

	// 裁剪 uri 上的图片, 结果写回 uri
	public static void startPhotoZoom(Activity activity, Uri uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// The same uri is both input and output, so the cropped image replaces the source.
		putCropExtras(intent, uri);
		activity.startActivityForResult(intent, requestCode);
	}

	private static void putCropExtras(Intent intent, Uri output) {
		// Requests a 1:1 crop scaled to CROP_SIZE on each side and saved as JPEG to the output uri
		// rather than returned in the result.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_SIZE);
		intent.putExtra("outputY", CROP_SIZE);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
	}
}
