package adapter;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Drags the touched view inside an area of maxWidth x maxHeight whose top-left corner is at
 * (leftOffset, topOffset) in the parent; a close icon of dragSize, if given, follows the view's
 * top-right corner. Reports to the handler: 1312201 pressed (obj the view's Integer tag),
 * 1312202 moved and dropped (obj the view, now at its new left/top), 1312203 released.
 * Returns false so the view's own click and long-click still work.
 */
public class MovingTouchListener implements View.OnTouchListener {

	private Handler mHandler;
	private int maxWidth;
	private int maxHeight;
	private int topOffset;
	private int leftOffset;
	private int dragSize;
	private ImageView imgClose;

	private int lastX;
	private int lastY;
	private boolean isMoved;

	public MovingTouchListener(Handler handler, int maxWidth, int maxHeight, int topOffset,
			int leftOffset, int dragSize, ImageView closeImg) {
		this.mHandler = handler;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.topOffset = topOffset;
		this.leftOffset = leftOffset;
		this.dragSize = dragSize;
		this.imgClose = closeImg;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			isMoved = false;
			Message.obtain(mHandler, 1312201, v.getTag()).sendToTarget();
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) event.getRawX() - lastX;
			int dy = (int) event.getRawY() - lastY;
			if (dx == 0 && dy == 0) {
				break;
			}
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			int left = Math.max(leftOffset, Math.min(v.getLeft() + dx, leftOffset + maxWidth - v.getWidth()));
			int top = Math.max(topOffset, Math.min(v.getTop() + dy, topOffset + maxHeight - v.getHeight()));
			v.layout(left, top, left + v.getWidth(), top + v.getHeight());
			if (imgClose != null) {
				imgClose.layout(v.getRight(), top, v.getRight() + dragSize, top + dragSize);
			}
			isMoved = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isMoved) {
				Message.obtain(mHandler, 1312202, v).sendToTarget();
			}
			Message.obtain(mHandler, 1312203).sendToTarget();
			break;
		}
		return false;
	}
}
