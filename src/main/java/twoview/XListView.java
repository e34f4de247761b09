/*
 * ListView that adds a pull-to-refresh header row and a load-more footer row and drives both from
 * its own touch events. The header's visible part is the layout height of an inner box, which
 * grows with a damped drag while the top row is shown. During a pull-up at the last row, the
 * bottom margin of the footer content lifts it. On release or a footer tap, thresholds decide
 * whether to call the listener; mPullRefreshing and mPullLoading hold the busy state until
 * stopRefresh or stopLoadMore. Every event still goes on to ListView for normal scrolling.
 */
package twoview;

import android.content.Context;
import android.twohou.com.R;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with a pull-down refresh header (one header row, so item positions start at 1) and a
 * load-more footer: pulling down at the top past the header height calls onRefresh, pulling up
 * at the bottom or tapping the footer calls onLoadMore. The screen ends them with stopRefresh /
 * stopLoadMore.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		/**
		 * Called once when a pull-down past the full header height is released; the view stays
		 * busy until stopRefresh.
		 */
		public void onRefresh();

		/**
		 * Called from startLoadMore, after a tap or a pull-up release; a second load is blocked
		 * until stopLoadMore.
		 */
		public void onLoadMore();
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	// drag is damped by this factor
	private static final float OFFSET_RADIO = 1.8f;
	// pull-up distance (px) that loads more on release
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListener;
	/**
	 * -1 means no gesture is being tracked; onTouchEvent seeds it from the first event it sees.
	 */
	private float mLastY = -1;

	private View mHeaderBox;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	/**
	 * Full height of the header content; pulling the box taller than this arms a refresh.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	/**
	 * While true, dragging leaves the header hint alone and a release keeps the header fully open.
	 */
	private boolean mPullRefreshing = false;

	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad = true;
	private boolean mPullLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		// The header row keeps its content at the bottom and shows as much of it as the box height.
		LinearLayout headerView = new LinearLayout(context);
		headerView.setGravity(Gravity.BOTTOM);
		mHeaderBox = inflater.inflate(R.layout.header_pull_header, headerView, false);
		// The box starts at height 0, so the header row takes no space until it is pulled.
		headerView.addView(mHeaderBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderBox.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderBox.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderBox.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) mHeaderBox.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		// Passing false makes the row unselectable. It is list position 0, so a first visible
		// position of 0 means the top is in view.
		addHeaderView(headerView, null, false);

		View footerView = inflater.inflate(R.layout.header_pull_footer, this, false);
		mFooterContent = footerView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer is the last position, so a last visible position of getCount() - 1 means the
		// end is in view.
		addFooterView(footerView, null, false);
		setHeaderState(STATE_NORMAL);
		setFooterState(STATE_NORMAL);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE keeps the row's space; the flag alone stops touches from growing the header.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling clears a load left running, so the next pull or tap can start one;
			// disabling with GONE frees the footer's space.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			// The flag is cleared first, so resetHeaderHeight closes the header to 0 instead of
			// holding it open.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * Puts the footer back at rest after a pull-up.
	 */
	public void resetFooter() {
		setFooterBottomMargin(0);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the last position when a move arrives with no recorded down, so the first delta is
		// 0 rather than a jump.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes the move while the top row is shown and the header is either
			// already partly open, so pushing up shrinks it, or the finger moves down.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// Damped by OFFSET_RADIO: a 90 px finger move changes the header by 50 px.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// Example: a 108 px upward drag adds 60 to the margin, which is past
				// PULL_LOAD_MORE_DELTA of 50, so the footer reads ready.
				setFooterBottomMargin(getFooterBottomMargin() + (int) (-deltaY / OFFSET_RADIO));
				if (!mPullLoading) {
					setFooterState(getFooterBottomMargin() > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
				}
			}
			break;
		default:
			// up or cancel
			mLastY = -1;
			// getAction() is compared whole, so every action other than down and move ends here
			// too and clears the sentinel.
			if (getHeaderVisibleHeight() > 0) {
				// Example: with a 100 px header, a box 130 px high starts a refresh and one 80 px
				// high only closes. Only one refresh runs at a time.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				// Closes to 0, or holds the full height if a refresh is running, including one
				// started just now.
				resetHeaderHeight();
			}
			if (getFooterBottomMargin() > 0) {
				if (mEnablePullLoad && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				// The margin always returns to 0 after release, whether or not a load started.
				setFooterBottomMargin(0);
			}
			break;
		}
		// The event always reaches ListView, which may scroll; updateHeaderHeight pins the
		// selection to 0 to keep the top in place.
		return super.onTouchEvent(ev);
	}

	/** Loads the next page unless one is loading or paging has ended, as the footer does. */
	public void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
		}
		// keep the list at the top while the header is pulled
		setSelection(0);
	}

	/**
	 * While refreshing the whole header stays shown, otherwise it is hidden.
	 */
	private void resetHeaderHeight() {
		setHeaderVisibleHeight(mPullRefreshing ? mHeaderHeight : 0);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderBox.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderBox.getLayoutParams();
		// Clamped at 0 so a strong upward drag cannot produce a negative height, which layout
		// params would read as a size constant.
		lp.height = Math.max(height, 0);
		mHeaderBox.setLayoutParams(lp);
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		// Clamped at 0 so pushing back down never moves the footer below its resting place.
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		// Only the loading state shows the spinner; ready and normal differ just in the hint text.
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_READY) {
			mHeaderHint.setText(R.string.xlistview_header_ready);
		} else if (state == STATE_LOADING) {
			mHeaderHint.setText(R.string.xlistview_header_loading);
		} else {
			mHeaderHint.setText(R.string.xlistview_header_normal);
		}
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		if (state == STATE_READY) {
			mFooterHint.setText(R.string.xlistview_footer_ready);
		} else if (state == STATE_LOADING) {
			mFooterHint.setText(R.string.xlistview_header_loading);
		} else {
			mFooterHint.setText(R.string.xlistview_footer_normal);
		}
	}
}
