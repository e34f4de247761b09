/*
 * Builds a user's home list where each row shows one ShowBean cover with a stack of that show's
 * reviews under it. getView clears and refills the row's sub-layout on every bind. It creates one
 * view per listed review through buildReviewNode, which sets the review text and a human-readable
 * time from CalendarUtil. The show-all text, carrying the show's review count, stays visible only
 * when the review list reaches LIMIT_MORE_SIZE.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.twohou.com.R;
import android.twohou.com.base.TwoApplication;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.ReviewBean;
import bean.ShowBean;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import utils.CalendarUtil;

public class UserHomeReviewAdapter extends BaseAdapter{
	
	//Show最多显示评论数量，超过则显示N条评论
	private static final int LIMIT_MORE_SIZE = 6;
		
	private ArrayList<ShowBean> data;
	private LayoutInflater mInflater;
	private Context context;
	private ImageLoader imgLoader = ImageLoader.getInstance();
	private DisplayImageOptions dftOpts;
		
	public UserHomeReviewAdapter(Context ctx, ArrayList<ShowBean> items,
			Handler pHandler){
		
		context = ctx;
		data = items;
		mInflater = LayoutInflater.from(ctx);
		dftOpts = TwoApplication.getInstance().getDefaultOptions();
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
	
	public void refresh(ArrayList<ShowBean> newData){
		data = newData;
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ReviewUserHomeViewHolder holder;
		if(convertView == null){
			holder = new ReviewUserHomeViewHolder();
			convertView = mInflater.inflate(R.layout.item_review_user_home, null);
			
			holder.imgPhoto = (ImageView) convertView.findViewById(R.id.item_photo_rev_usrhome);
			holder.subLayout = (LinearLayout) convertView.findViewById(R.id.item_rev_sub_lay_usrhome);
			holder.txtMore = (TextView) convertView.findViewById(R.id.item_rev_more_revs_usrhome);
			
			convertView.setTag(holder);
		}
		else{
			holder = (ReviewUserHomeViewHolder) convertView.getTag();
		}
		
		ShowBean mNode = data.get(position);
		imgLoader.displayImage(mNode.getCover(), holder.imgPhoto, dftOpts);
		// Recycled rows still hold the previous show's review views, so those views are removed
		// before new ones are added. The more text is reset to visible for the same reason, since
		// an earlier bind may have hidden it.
		holder.subLayout.removeAllViews();
		holder.txtMore.setVisibility(View.VISIBLE);
		
		//包含评论列表
		if(mNode.getReviewList() != null && mNode.getReviewList().size() > 0){
		
			// With 6 or more reviews, 5 rows are listed and the link is shown; with 3, all 3 are
			// listed and the link is hidden.
			int num = mNode.getReviewList().size();
			if(num < LIMIT_MORE_SIZE)
				holder.txtMore.setVisibility(View.GONE);
			
			// The number shown comes from getReviewNum, not the list size, so it reports the
			// show's own count rather than how many reviews the list holds.
			holder.txtMore.setText(context.getString(R.string.show_all_review, mNode.getReviewNum()));
			
			//达到限制条数时，只列出前 LIMIT_MORE_SIZE - 1 条评论
			if(num >= LIMIT_MORE_SIZE)
				num = LIMIT_MORE_SIZE - 1;			
			
			// Reviews are taken in list order starting from index 0, so the first entries of the
			// list are the ones displayed.
			for(int i = 0; i < num; i++){
				View mView = buildReviewNode(mNode.getReviewList().get(i), i);
				holder.subLayout.addView(mView);
			}
		}
		//不包含评论列表
		else{
			// Shows with a null or empty review list get no review rows and no more text.
			holder.txtMore.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	@SuppressLint("InflateParams")
	private View buildReviewNode(ReviewBean mReview, int pos){
		// A fresh review view is inflated for every listed review on every bind; none are reused
		// across rows or binds.
		View viewItem = mInflater.inflate(R.layout.item_review_in_sub_show, null);
		
		TextView txtCont = (TextView) viewItem.findViewById(R.id.item_sub_inshow_cont);
		TextView txtTime = (TextView) viewItem.findViewById(R.id.item_sub_inshow_time);
		
		txtCont.setText(mReview.getReview());
		txtTime.setText(CalendarUtil.getHumanTime(mReview.getSavetime(), context));
		
		return viewItem;
	}
	

}
