// Stand-in for the AMap 2D map SDK's map view: a plain view (no map tiles) holding the AMap; it
// draws the markers as red pins on a grey ground. A finger drag moves the camera, a tap is a map click.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class MapView extends View {
	private AMap map = new AMap(this);
	private Paint pin = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	// No tiles to load, keep or free: the lifecycle calls have nothing to do.
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(232, 228, 218));
		pin.setColor(Color.RED);
		map.drawMarkers(canvas, getWidth(), getHeight(), 10 * getResources().getDisplayMetrics().density, pin);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(x - downX, y - downY)
					< ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				break;
			}
			dragging = true;
			map.dragBy(x - lastX, y - lastY);
			invalidate();
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				map.dragEnd();
			} else {
				map.click(x - getWidth() / 2f, y - getHeight() / 2f);
			}
			break;
		}
		return true;
	}
}
