/*
 * Binds ReviewBean rows into item_review_in_show views: nickname, relative time from CalendarUtil,
 * review text, and an avatar loaded by Universal Image Loader from a URL that AppUtil builds from
 * the uid. Each inflated row keeps a holder in its tag, so findViewById runs once per row, not
 * once per bind. refresh swaps in a new list and redraws.
 */
package adapter;

import android.content.Context;
import android.os.Handler;
import android.twohou.com.R;
import android.twohou.com.base.TwoApplication;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.ReviewBean;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import utils.AppUtil;
import utils.CalendarUtil;

/**
 * Review rows of one show: avatar, nickname, time and text ("回复 name：" before a reply).
 * Taps are handled by the list's item click, so the type and handler are not needed here.
 */
public class ReviewShowAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ReviewBean> data;
	private LayoutInflater mInflater;
	private ImageLoader imgLoader = ImageLoader.getInstance();
	private DisplayImageOptions avatarOpts;

	public ReviewShowAdapter(Context ctx, ArrayList<ReviewBean> reviews, int type, Handler tHandler) {
		context = ctx;
		data = reviews;
		mInflater = LayoutInflater.from(ctx);
		// Options come from the application object, so this list uses the same avatar display
		// options as the others that read them there.
		avatarOpts = TwoApplication.getInstance().getAvatarOpts();
	}

	/**
	 * Replaces the list reference, with no merging; notifyDataSetChanged makes the ListView call
	 * getCount and getView again on the new list. A null list fails at data.size() in getCount.
	 */
	public void refresh(ArrayList<ReviewBean> newData) {
		data = newData;
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReviewViewHolder holder;
		if (convertView == null) {
			holder = new ReviewViewHolder();
			convertView = mInflater.inflate(R.layout.item_review_in_show, parent, false);
			holder.imgAvatar = (ImageView) convertView.findViewById(R.id.item_inshow_avatar_img);
			holder.txtNickname = (TextView) convertView.findViewById(R.id.item_inshow_nickname);
			holder.txtTime = (TextView) convertView.findViewById(R.id.item_inshow_time);
			holder.txtContent = (TextView) convertView.findViewById(R.id.item_inshow_content);
			convertView.setTag(holder);
		} else {
			// Recycled row: its views were found once at inflation and stored in the tag.
			holder = (ReviewViewHolder) convertView.getTag();
		}

		ReviewBean mReview = data.get(position);
		holder.txtNickname.setText(mReview.getNickname());
		holder.txtTime.setText(CalendarUtil.getHumanTime(mReview.getSavetime(), context));
		// A positive replyUid marks a reply; the default 0 shows the plain review. Example:
		// replyName "A" and review "ok" give the ui_replyto string, a space, then "A：ok".
		if (mReview.getReplyUid() > 0) {
			holder.txtContent.setText(context.getString(R.string.ui_replyto) + " "
					+ mReview.getReplyName() + "：" + mReview.getReview());
		} else {
			holder.txtContent.setText(mReview.getReview());
		}
		// The avatar URL is built from the reviewer's uid; the bean's avatarUrl field is not read
		// here.
		imgLoader.displayImage(AppUtil.getUserAvatarUrl(mReview.getUid()), holder.imgAvatar, avatarOpts);
		return convertView;
	}
}
