/*
 * Loads an image from a content URI and writes bitmaps as quality-100 JPEG files. I/O errors are
 * printed and swallowed, so callers get null or no file instead of an exception.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BmpUtil {

	// 读出 uri 指向的图片; 读不到时返回 null
	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			// decodeStream also yields null for data it cannot decode; the stream is closed either
			// way.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 把图片存为 JPEG 文件
	public static void saveBitmapToFile(String fileName, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		// An existing file at that path is overwritten.
		try (OutputStream out = new FileOutputStream(fileName)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 同上, 文件以 "file://..." 形式给出
	public static void saveBitmapToSD(Bitmap bitmap, String fileUri) {
		// Takes its arguments in the reverse order of saveBitmapToFile; getPath drops the scheme.
		saveBitmapToFile(Uri.parse(fileUri).getPath(), bitmap);
	}
}
