/*
 * Draws a column of 27 index labels, A to Z and then "#", each centred in an equal slice of the
 * view's height, and turns touches into label picks. A touch or slide reports the label under the
 * finger only when it differs from the last one reported. Lifting the finger or cancelling the
 * gesture clears that memory, so touching the same label again reports it anew.
 */
package cityselect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A-Z index bar (with "#" last) beside the city list; touching or sliding over a letter reports
 * it to the listener.
 */
public class MyLetterAlistView extends View {

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener mListener;
	/**
	 * Index of the last label reported, or -1 while no finger is down.
	 */
	private int choose = -1;
	private Paint paint = new Paint();

	public MyLetterAlistView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.GRAY);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float singleHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			// Baseline at the bottom of slice i: on a 540 px view each slice is 20 px, so "A" sits
			// at 20 and "#" at 540.
			float y = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Maps the touch to a slice: y=95 on height 540 gives 95/540*27 = 4.75, truncated to 4
		// ("E"); the cast truncates toward zero, so y=-10 still gives 0 ("A").
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			break;
		default:
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[index]);
				}
			}
			break;
		}
		// Claims every event so the view keeps receiving the rest of the gesture.
		return true;
	}
}
