/*
 * Shows adapter item views in one horizontal LinearLayout, the single child a HorizontalScrollView
 * allows. Views are not recycled: every adapter change clears the row and calls getView with a
 * null convertView for each position. The registered observer keeps the row in step with the
 * adapter.
 */
package twoview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row of the adapter's item views; a tap on an item goes to the
 * OnItemClickListener with its position.
 */
public class HorizontalListView extends HorizontalScrollView {

	private LinearLayout mRow;
	private ListAdapter mAdapter;
	private AdapterView.OnItemClickListener mItemClickListener;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRow();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRow = new LinearLayout(context);
		mRow.setOrientation(LinearLayout.HORIZONTAL);
		addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregisters from the old adapter so its later changes no longer rebuild this row.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		fillRow();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	private void fillRow() {
		mRow.removeAllViews();
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// A final copy per item, so each click listener reports its own position.
			final int position = i;
			View item = mAdapter.getView(i, null, mRow);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item id is read at tap time, so it reflects the adapter's data at that
					// moment.
					if (mItemClickListener != null) {
						// there is no AdapterView parent here
						mItemClickListener.onItemClick(null, v, position, mAdapter.getItemId(position));
					}
				}
			});
			mRow.addView(item);
		}
	}
}
