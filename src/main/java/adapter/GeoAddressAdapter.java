/*
 * Lists GeoBean entries as rows showing each address and its meter count. Row views are reused
 * through a private holder stored in each view's tag. refresh replaces the list reference and
 * triggers a redraw.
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

import bean.GeoBean;

import java.util.ArrayList;

public class GeoAddressAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private ArrayList<GeoBean> data;
	
	public GeoAddressAdapter(Context ctx, ArrayList<GeoBean> items){
		mInflater = LayoutInflater.from(ctx);
		data = items;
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
	
	public void refresh(ArrayList<GeoBean> newData){
		data = newData;
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		GeoViewHolder holder;
		if(convertView == null){
			holder = new GeoViewHolder();
			// With no parent passed, the layout_ attributes on the root of item_map_addrs are not
			// applied to the row.
			convertView = mInflater.inflate(R.layout.item_map_addrs, null);
			
			holder.txtAddress = (TextView) convertView.findViewById(R.id.item_mapgeo_addr_txt);
			holder.txtDistance = (TextView) convertView.findViewById(R.id.item_mapgeo_meters_txt);
			convertView.setTag(holder);
		}
		else{
			holder = (GeoViewHolder) convertView.getTag();
		}
		
		GeoBean mNode = data.get(position);
		holder.txtAddress.setText(mNode.getAddress());
		// String.valueOf prints the number as is, so 350 shows as "350"; no unit or rounding is
		// added here.
		holder.txtDistance.setText(String.valueOf(mNode.getMeters()));
		return convertView;
	}
	
	private class GeoViewHolder {
		public TextView txtAddress;
		public TextView txtDistance;
	}

}
