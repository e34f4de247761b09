/*
 * Fills a grid with one square photo per ShowBean, sized to a third of the screen width. Each
 * cell's cover URL is cut at its first "!" and given the "!img9" suffix before the shared
 * ImageLoader fetches it. refresh swaps the list and redraws.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.twohou.com.R;
import android.twohou.com.base.TwoApplication;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import bean.ShowBean;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShowGridAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private ImageLoader imgLoader;
	private List<ShowBean> data;
	
	private RelativeLayout.LayoutParams photoParams;
	
	public ShowGridAdapter(Context ctx, List<ShowBean> items){
		data = items;
		mInflater = LayoutInflater.from(ctx);
		imgLoader = ImageLoader.getInstance();
		// Integer division splits the width into thirds, so a 1080-pixel screen gives 360-pixel
		// cells, and a 1081-pixel screen still gives 360.
		int mSize = TwoApplication.getInstance().getScreenWidth() / 3;
		// A single LayoutParams object is set on every cell's image, so all cells share the same
		// width and height.
		photoParams = new RelativeLayout.LayoutParams(mSize, mSize);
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
	
	public void refresh(List<ShowBean> newData){
		data = newData;
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ShowGridViewHolder holder;
		if(convertView == null){
			holder = new ShowGridViewHolder();
			convertView = mInflater.inflate(R.layout.item_show_grid, null);
			holder.imgPhoto = (ImageView) convertView.findViewById(R.id.showgrid_item_img);		
			convertView.setTag(holder);
		}
		else{
			holder = (ShowGridViewHolder) convertView.getTag();
		}
		
		ShowBean mNode = data.get(position);
		String mUrl = mNode.getCover();
		// replace the image style suffix with the square thumbnail style
		int pos = mUrl.indexOf("!");
		// Example: "a.jpg!big" becomes "a.jpg!img9", and "a.jpg" with no "!" becomes "a.jpg!img9".
		// Only the first "!" counts, so everything after it is dropped.
		if(pos >= 0)
			mUrl = mUrl.substring(0, pos);
		mUrl += "!img9";
		imgLoader.displayImage(mUrl, holder.imgPhoto);
		// The size is reapplied on each bind, so the image is held at a third of the screen width
		// whatever size the XML sets.
		holder.imgPhoto.setLayoutParams(photoParams);
		return convertView;
	}

}
