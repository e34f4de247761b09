package cityselect;

import android.content.Context;
import android.twohou.com.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * City rows sorted by letter; the first row of each letter shows the letter above the name.
 */
public class SortAdapter extends BaseAdapter {

	private List<SortModel> list;
	private LayoutInflater mInflater;

	public SortAdapter(Context ctx, List<SortModel> models) {
		list = models;
		mInflater = LayoutInflater.from(ctx);
	}

	/**
	 * Shows a new (filtered) list.
	 */
	public void updateListView(List<SortModel> models) {
		list = models;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.city_item, parent, false);
		}
		TextView txtLetter = (TextView) convertView.findViewById(R.id.catalog);
		TextView txtName = (TextView) convertView.findViewById(R.id.title);
		SortModel mModel = list.get(position);
		String letter = mModel.getSortLetters();
		if (position == getPositionForSection(letter.charAt(0))) {
			txtLetter.setVisibility(View.VISIBLE);
			txtLetter.setText(letter);
		} else {
			txtLetter.setVisibility(View.GONE);
		}
		txtName.setText(mModel.getName());
		return convertView;
	}

	/**
	 * Position of the first row under the letter, or -1 when there is none.
	 */
	public int getPositionForSection(char section) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
