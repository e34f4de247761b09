/*
 * Wraps one inflated list or grid with a pull-down header and a pull-up footer, and moves all
 * three with a single value: the header's top margin. onFinishInflate adds the header above the
 * content with a margin of minus its height and appends the footer after it, so at rest only the
 * content shows. onInterceptTouchEvent claims a vertical drag once it passes the touch slop at an
 * edge of the content. onTouchEvent then shifts the margin by a third of each movement. On release
 * the view either starts a refresh, holding the margin until the matching complete call, or snaps
 * back; header and footer share one refreshing flag.
 */
package twoview;

import android.content.Context;
import android.twohou.com.R;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Vertical container around one list or grid (its child in the layout). A header sits above it
 * and a footer below it, both out of sight; pulling the content down at its top shows the header
 * and, released past the header height, calls onHeaderRefresh; pulling up at its bottom past the
 * footer height calls onFooterRefresh. The screen ends them with onHeaderRefreshComplete /
 * onFooterRefreshComplete.
 */
public class MuPullToRefreshView extends LinearLayout {

	/**
	 * Called once per pull-down refresh, after the header has been fixed fully open;
	 * onHeaderRefreshComplete must follow to close it and accept touches again.
	 */
	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(MuPullToRefreshView view);
	}

	/**
	 * Called once per pull-up load, after the footer has been fixed fully in view;
	 * onFooterRefreshComplete must follow.
	 */
	public interface OnFooterRefreshListener {
		public void onFooterRefresh(MuPullToRefreshView view);
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View mHeaderView;
	private View mFooterView;
	private AdapterView<?> mAdapterView;
	private TextView mHeaderText;
	private TextView mHeaderUpdated;
	private ProgressBar mHeaderProgress;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;
	/**
	 * Pixel heights read from the inflated layout params, so both layouts need an exact height;
	 * they set every margin threshold below.
	 */
	private int mHeaderHeight;
	private int mFooterHeight;

	/**
	 * Drags shorter than this stay with the child, so taps and ordinary list scrolls are not taken
	 * over.
	 */
	private int mTouchSlop;
	private float mLastY;
	/**
	 * Edge at which the current drag was claimed, set by onInterceptTouchEvent and cleared on
	 * release; it decides whether a move drives the header or the footer.
	 */
	private int mPullState = PULL_NONE;
	/**
	 * True from the start of a header or footer refresh until either complete call; while set, no
	 * drag is claimed and every touch is swallowed.
	 */
	private boolean mRefreshing = false;

	private OnHeaderRefreshListener mHeaderListener;
	private OnFooterRefreshListener mFooterListener;

	public MuPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read before the header is added, so the layout's first child must be an AdapterView;
		// isContentAtTop and isContentAtBottom inspect it.
		mAdapterView = (AdapterView<?>) getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());

		mHeaderView = inflater.inflate(R.layout.mu_refresh_header, this, false);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdated = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderHeight = mHeaderView.getLayoutParams().height;
		LayoutParams headerParams = (LayoutParams) mHeaderView.getLayoutParams();
		// A margin of minus the height hides the header above the view and lifts everything below
		// it by the same amount. Example: a 100 px header rests at -100, and 0 shows it whole.
		headerParams.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, headerParams);

		mFooterView = inflater.inflate(R.layout.mu_refresh_footer, this, false);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterHeight = mFooterView.getLayoutParams().height;
		// Appended after the content with no margin, it comes into view only when the header
		// margin drops below minus the header height.
		addView(mFooterView);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mHeaderListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mFooterListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			if (!mRefreshing && Math.abs(deltaY) > mTouchSlop) {
				if (deltaY > 0 && isContentAtTop()) {
					mPullState = PULL_DOWN;
					// Restarting from here makes onTouchEvent count the pull from where it was
					// claimed, so the slop distance is not added to the margin.
					mLastY = ev.getRawY();
					return true;
				}
				if (deltaY < 0 && isContentAtBottom()) {
					mPullState = PULL_UP;
					mLastY = ev.getRawY();
					return true;
				}
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return true;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// drag is damped to a third
			float deltaY = (ev.getRawY() - mLastY) / 3;
			mLastY = ev.getRawY();
			// Example: with a 100 px header at -100, a 60 px drag down adds 20 and gives -80.
			int margin = getHeaderTopMargin() + (int) deltaY;
			if (mPullState == PULL_DOWN) {
				setHeaderTopMargin(Math.max(margin, -mHeaderHeight));
				// The label is chosen from the unclamped margin and reads release once the header
				// is fully shown, at 0 or above.
				mHeaderText.setText(margin >= 0 ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
			} else if (mPullState == PULL_UP) {
				// The cap keeps the header hidden during a pull-up. The footer is fully shown at
				// minus header plus footer height, e.g. -160 for heights 100 and 60, which takes
				// 180 px of drag from rest.
				setHeaderTopMargin(Math.min(margin, -mHeaderHeight));
				mFooterText.setText(Math.abs(margin) >= mHeaderHeight + mFooterHeight
						? R.string.push_footer_ready : R.string.push_footer_normal);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN && topMargin >= 0) {
				headerRefreshing();
			} else if (mPullState == PULL_UP && Math.abs(topMargin) >= mHeaderHeight + mFooterHeight) {
				footerRefreshing();
			} else {
				setHeaderTopMargin(-mHeaderHeight);
			}
			mPullState = PULL_NONE;
			break;
		}
		return true;
	}

	private boolean isContentAtTop() {
		// An empty list counts as being at both edges, so a pull either way can still refresh.
		if (mAdapterView.getChildCount() == 0) {
			return true;
		}
		// At the top only if the first item is shown and its top has not scrolled above the top
		// padding.
		return mAdapterView.getFirstVisiblePosition() == 0
				&& mAdapterView.getChildAt(0).getTop() >= mAdapterView.getPaddingTop();
	}

	private boolean isContentAtBottom() {
		int count = mAdapterView.getChildCount();
		if (count == 0) {
			return true;
		}
		// At the bottom only if the last item is shown and its bottom lies within the height minus
		// the bottom padding.
		return mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& mAdapterView.getChildAt(count - 1).getBottom()
				<= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
	}

	private void headerRefreshing() {
		// The flag is set before the listener runs, so a listener that completes at once leaves
		// the view at rest.
		mRefreshing = true;
		setHeaderTopMargin(0);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
		if (mHeaderListener != null) {
			mHeaderListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mRefreshing = true;
		// Holds the content lifted by exactly the footer height, keeping the footer fully in view.
		setHeaderTopMargin(-(mHeaderHeight + mFooterHeight));
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText(R.string.pull_to_refresh_refreshing_label);
		if (mFooterListener != null) {
			mFooterListener.onFooterRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		setHeaderTopMargin(-mHeaderHeight);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		mRefreshing = false;
	}

	/**
	 * Also shows when the content was last updated, e.g. "just now".
	 */
	public void onHeaderRefreshComplete(String lastUpdated) {
		mHeaderUpdated.setText(getContext().getString(R.string.push_header_last_time, lastUpdated));
		mHeaderUpdated.setVisibility(View.VISIBLE);
		onHeaderRefreshComplete();
	}

	public void onFooterRefreshComplete() {
		// This also clears the shared flag, so it ends any refresh in progress, not only a footer
		// one.
		setHeaderTopMargin(-mHeaderHeight);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(R.string.push_footer_normal);
		mRefreshing = false;
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// Writing the params back makes the view lay itself out again, which is what actually
		// moves the header, content and footer.
		mHeaderView.setLayoutParams(params);
	}
}
