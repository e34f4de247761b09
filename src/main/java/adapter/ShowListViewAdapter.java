/*
 * Renders ShowBean cards from item_show_list_card and passes taps to a Handler as messages, taking
 * no action itself. getView binds author, time, avatar, cover and counts, writes the card's
 * position into the tags of the zan and review buttons, and rebuilds the nested review rows on
 * every bind. Two shared listeners, zanAction and reviewAction, read those tags back on click, so
 * the handler learns which card and which review was tapped. The zan throttle compares against
 * getLastZanTime, which this class reads but never sets.
 */
package adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.twohou.com.R;
import android.twohou.com.base.TwoApplication;
import android.twohou.com.base.ViewParams;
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

/**
 * Show cards in a list: author, time, photo, zan and review buttons and the show's reviews.
 * Taps go to the handler: 1412241 (obj Long zan time, arg1 position) then 1412234
 * (obj {zaned status, position}) for zan, 1412238 (obj {review row or -1, position}) for a
 * review or a reply to one. A second zan tap within ZAN_GAP ms of the last is ignored.
 */
public class ShowListViewAdapter extends BaseAdapter {

	/**
	 * Minimum milliseconds between two accepted zan taps on the same show, measured from that
	 * show's last zan time.
	 */
	private static final long ZAN_GAP = 1000;

	private Context context;
	private ArrayList<ShowBean> data;
	private Handler mHandler;
	private LayoutInflater mInflater;
	private ImageLoader imgLoader = ImageLoader.getInstance();
	private DisplayImageOptions avatarOpts;

	/**
	 * Views of one card, found once at inflation and kept in the card's tag for reuse.
	 */
	private static class ShowListViewHolder {
		ImageView imgAvatar;
		TextView txtNickname;
		TextView txtTime;
		ImageView imgCover;
		TextView txtZan;
		TextView txtReview;
		LinearLayout reviewLayout;
	}

	/**
	 * The flag and type do not change the card here.
	 */
	public ShowListViewAdapter(Context ctx, ArrayList<ShowBean> shows, boolean flag,
			Handler tHandler, int type) {
		context = ctx;
		data = shows;
		mHandler = tHandler;
		mInflater = LayoutInflater.from(ctx);
		avatarOpts = TwoApplication.getInstance().getAvatarOpts();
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
		ShowListViewHolder holder;
		if (convertView == null) {
			holder = new ShowListViewHolder();
			convertView = mInflater.inflate(R.layout.item_show_list_card, parent, false);
			holder.imgAvatar = (ImageView) convertView.findViewById(R.id.item_showlist_avatar_img);
			holder.txtNickname = (TextView) convertView.findViewById(R.id.item_showlist_nick_txt);
			holder.txtTime = (TextView) convertView.findViewById(R.id.item_showlist_time_txt);
			holder.imgCover = (ImageView) convertView.findViewById(R.id.item_showlist_cover_img);
			holder.txtZan = (TextView) convertView.findViewById(R.id.item_showlist_zan_txt);
			holder.txtReview = (TextView) convertView.findViewById(R.id.item_showlist_review_txt);
			holder.reviewLayout = (LinearLayout) convertView.findViewById(R.id.item_showlist_reviews_lay);
			// Both listeners are single shared objects set once per inflated card, so anything
			// card-specific has to come from the tags written in each getView.
			holder.txtZan.setOnClickListener(zanAction);
			holder.txtReview.setOnClickListener(reviewAction);
			convertView.setTag(holder);
		} else {
			holder = (ShowListViewHolder) convertView.getTag();
		}

		ShowBean mShow = data.get(position);
		holder.txtNickname.setText(mShow.getNickname());
		holder.txtTime.setText(CalendarUtil.getHumanTime(mShow.getSavetime(), context));
		imgLoader.displayImage(mShow.getAvatarUrl(), holder.imgAvatar, avatarOpts);
		imgLoader.displayImage(mShow.getCover(), holder.imgCover);

		// getIfZaned 1 picks the already-zaned string and any other value the do-zan string; both
		// take the zan count as a format argument.
		int zanText = (mShow.getIfZaned() == 1) ? R.string.show_yizan : R.string.show_do_zan;
		holder.txtZan.setText(context.getString(zanText, mShow.getZanNum()));
		// The tag must be rewritten on every bind because a recycled card may now stand for
		// another position.
		holder.txtZan.setTag(position);
		holder.txtReview.setText(context.getString(R.string.show_review, mShow.getReviewNum()));
		// A review row of -1 means a new review on the show itself, not a reply to an existing
		// review.
		holder.txtReview.setTag(new int[] { -1, position });

		// A recycled card still holds the previous show's review rows; without clearing them, rows
		// would pile up on every bind.
		holder.reviewLayout.removeAllViews();
		ArrayList<ReviewBean> reviews = mShow.getReviewList();
		// A null review list leaves the section empty.
		if (reviews != null) {
			String replyTo = context.getString(R.string.ui_replyto);
			for (int i = 0; i < reviews.size(); i++) {
				ReviewBean mReview = reviews.get(i);
				View row = mInflater.inflate(R.layout.item_review_in_sub_show, holder.reviewLayout, false);
				TextView txtCont = (TextView) row.findViewById(R.id.item_sub_inshow_cont);
				TextView txtTime = (TextView) row.findViewById(R.id.item_sub_inshow_time);
				txtCont.setText(ViewParams.getColorString(mReview.getNickname(), mReview.getReplyName(),
						replyTo, mReview.getReview()));
				txtTime.setText(CalendarUtil.getHumanTime(mReview.getSavetime(), context));
				// The row index and card position let the handler find the exact review:
				// data.get(position).getReviewList().get(i).
				row.setTag(new int[] { i, position });
				row.setOnClickListener(reviewAction);
				holder.reviewLayout.addView(row);
			}
		}
		return convertView;
	}

	private View.OnClickListener zanAction = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads back the Integer position set in getView; the cast unboxes it.
			int position = (Integer) v.getTag();
			ShowBean mShow = data.get(position);
			long now = System.currentTimeMillis();
			// Example: last zan at 10000 ms and a tap at 10600 gives a gap of 600, under 1000, so
			// the tap is ignored; a tap at 11000 gives exactly 1000 and passes.
			if (now - mShow.getLastZanTime() < ZAN_GAP) {
				return;
			}
			// The time message goes first; both are sent to the same handler at once, so its queue
			// delivers them in this order.
			Message msg = Message.obtain(mHandler, 1412241, Long.valueOf(now));
			msg.arg1 = position;
			msg.sendToTarget();
			// Sends the zaned status read before any change, together with the position.
			Message.obtain(mHandler, 1412234, new int[] { mShow.getIfZaned(), position }).sendToTarget();
		}
	};

	private View.OnClickListener reviewAction = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Forwards the tag as it is: {-1, position} from the review button or {i, position}
			// from a review row.
			Message.obtain(mHandler, 1412238, v.getTag()).sendToTarget();
		}
	};
}
