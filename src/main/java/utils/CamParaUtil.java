/*
 * Picks a camera preview size: the narrowest one matching the requested shape, or the widest as a
 * fallback.
 */
package utils;

import android.hardware.Camera;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择相机预览尺寸.
 */
public class CamParaUtil {

	/**
	 * Created on first use inside synchronized getInstance.
	 */
	private static CamParaUtil instance = null;

	// 按宽度从小到大
	private Comparator<Camera.Size> sizeComparator = new Comparator<Camera.Size>() {
		@Override
		public int compare(Camera.Size lhs, Camera.Size rhs) {
			return lhs.width - rhs.width;
		}
	};

	public static synchronized CamParaUtil getInstance() {
		if (instance == null) {
			instance = new CamParaUtil();
		}
		return instance;
	}

	/**
	 * 宽度不小于 minWidth 且宽高比接近 rate(屏幕高/宽) 的最小尺寸; 没有时用最大的尺寸.
	 */
	public Camera.Size getPropPreviewSize(List<Camera.Size> list, float rate, int minWidth) {
		// Sorts the caller's list in place. Example: with rate 1.78 and minWidth 1000, 640x480
		// (1.33) is skipped and 1280x720 (1.778) is returned. The list must not be empty.
		Collections.sort(list, sizeComparator);
		for (Camera.Size size : list) {
			if (size.width >= minWidth && Math.abs((float) size.width / size.height - rate) <= 0.03f) {
				return size;
			}
		}
		return list.get(list.size() - 1);
	}
}
