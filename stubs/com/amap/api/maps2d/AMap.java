// Stand-in for the AMap 2D map SDK's map object. It keeps the camera (centre and zoom) and the
// markers; camera moves, animated or dragged, are told to the camera listener on the main thread.
package com.amap.api.maps2d;

import android.graphics.Canvas;
import android.graphics.Paint;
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
	private MapView view;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	AMap(MapView view) {
		this.view = view;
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
		view.invalidate();
	}

	// The move ends after the call returns, as an animation would.
	public void animateCamera(CameraUpdate update) {
		final CameraPosition to = update.position;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				camera = to;
				view.invalidate();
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

	// MapView: each marker as a round pin where its point falls on a w x h view (the inverse of pointAt).
	void drawMarkers(Canvas canvas, int w, int h, float radius, Paint paint) {
		double deg = 360.0 / (256 * Math.pow(2, camera.zoom));
		LatLng c = camera.target;
		for (MarkerOptions m : markers) {
			float x = (float) (w / 2f + (m.getPosition().longitude - c.longitude) / deg);
			float y = (float) (h / 2f + (c.latitude - m.getPosition().latitude) / (deg * Math.cos(Math.toRadians(c.latitude))));
			canvas.drawCircle(x, y, radius, paint);
		}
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
