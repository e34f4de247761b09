/*
 * Supplies an AdapterView with one row per WaterMarkBean, each row an ImageView from
 * item_gallery_horz_scroll that shows the item's drawable resource. Rows are recycled: a non-null
 * convertView is reused and only its image is set again.
 */
package adapter;

import android.content.Context;
import android.twohou.com.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import bean.WaterMarkBean;

import java.util.List;

/**
 * Watermark thumbnails for the horizontal strip of the watermark step.
 */
public class HorizontalScrollViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Kept as the caller passed it, not copied, so the caller's list is what getCount and getView
	 * read.
	 */
	private List<WaterMarkBean> data;

	public HorizontalScrollViewAdapter(Context ctx, List<WaterMarkBean> items) {
		mInflater = LayoutInflater.from(ctx);
		data = items;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot, not the watermark, when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With attachToRoot false the parent only supplies layout params; the AdapterView adds
			// the row itself.
			convertView = mInflater.inflate(R.layout.item_gallery_horz_scroll, parent, false);
		}
		ImageView imgWater = (ImageView) convertView.findViewById(R.id.item_hscroll_img);
		// Set on every call, recycled rows included, so a reused row never keeps the previous
		// item's image.
		imgWater.setImageResource(data.get(position).getResID());
		return convertView;
	}
}
