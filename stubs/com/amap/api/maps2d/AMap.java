// Stand-in for the AMap 2D map SDK's map object. It keeps the camera (centre and zoom) and the
// markers; camera moves, animated or dragged, are told to the camera listener on the main thread.
package com.amap.api.maps2d;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
	private OnCameraChangeListener cameraListener;
	private OnMapClickListener clickListener;
	private List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private UiSettings uiSettings = new UiSettings();
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	AMap() {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	// The move ends after the call returns, as an animation would.
	public void animateCamera(CameraUpdate update) {
		final CameraPosition to = update.position;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				camera = to;
				if (cameraListener != null) {
					cameraListener.onCameraChange(to);
					cameraListener.onCameraChangeFinish(to);
				}
			}
		});
	}

	// The point dx, dy pixels from the centre; the whole world is 256 * 2^zoom pixels wide.
	private LatLng pointAt(float dx, float dy) {
		double deg = 360.0 / (256 * Math.pow(2, camera.zoom));
		LatLng c = camera.target;
		return new LatLng(c.latitude - dy * deg * Math.cos(Math.toRadians(c.latitude)),
				c.longitude + dx * deg);
	}

	// MapView: the finger moved the map by dx, dy pixels.
	void dragBy(float dx, float dy) {
		camera = new CameraPosition(pointAt(-dx, -dy), camera.zoom);
		if (cameraListener != null) {
			cameraListener.onCameraChange(camera);
		}
	}

	// MapView: the finger left the map after a drag.
	void dragEnd() {
		if (cameraListener != null) {
			cameraListener.onCameraChangeFinish(camera);
		}
	}

	// MapView: a tap dx, dy pixels from the centre.
	void click(float dx, float dy) {
		if (clickListener != null) {
			clickListener.onMapClick(pointAt(dx, dy));
		}
	}
}
