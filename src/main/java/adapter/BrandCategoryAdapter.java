/*
 * Feeds a list view with one black text row per TagBean. Row 0 is special: it shows the cancel
 * text when its tag is empty per StringUtil.isNull, and otherwise the prefix joined to the tag.
 * Every later row shows its tag alone. refresh swaps the backing list and redraws.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.twohou.com.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.TagBean;

import java.util.ArrayList;

import utils.StringUtil;

public class BrandCategoryAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private ArrayList<TagBean> data;
	
	private int blackColor;
	private String mPrefix;
	private String mCancelTag;
	
	public BrandCategoryAdapter(Context ctx, ArrayList<TagBean> tags, String prefix, String cancelTag){
		mInflater = LayoutInflater.from(ctx);
		data = tags;
		mPrefix = prefix;
		mCancelTag = cancelTag;
		blackColor = ctx.getResources().getColor(R.color.black);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return (data.size() > 0 ? data.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Keeps the caller's list by reference, so later edits to that list also appear after the next
	 * redraw.
	 */
	public void refresh(ArrayList<TagBean> newData){
		data = newData;
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		BrandViewHolder holder;
		if(convertView == null){
			holder = new BrandViewHolder();
			// With no parent passed, the layout_ attributes on the root of item_tag_search are not
			// applied to the row.
			convertView = mInflater.inflate(R.layout.item_tag_search, null);
			
			holder.txtTitle = (TextView) convertView.findViewById(R.id.item_tag_search_txt);
			convertView.setTag(holder);
		}
		else{
			holder = (BrandViewHolder) convertView.getTag();			
		}
		
		TagBean mNode = data.get(position);
		// The color is set on every bind, not only at inflation, so a recycled row always comes
		// back black.
		holder.txtTitle.setTextColor(blackColor);
		// Example: with prefix "In: " and tags ["shoes", "bags"], row 0 reads "In: shoes" and row
		// 1 reads "bags". If row 0's tag were empty, it would read the cancel text instead.
		if(position == 0){
			if(StringUtil.isNull(mNode.getTag())){
				holder.txtTitle.setText(mCancelTag);
			}
			else{
				holder.txtTitle.setText(mPrefix + mNode.getTag());
			}
		}
		else{
			holder.txtTitle.setText(mNode.getTag());
		}		
		
		return convertView;
	}
	
	private class BrandViewHolder {
		public TextView txtTitle;
	}

}
