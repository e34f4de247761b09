/*
 * Shows followed users or fans as rows with an avatar, a nickname and a relation button, and
 * reports button taps to the owning screen through a Handler. The type given at construction picks
 * the button captions from a string array. TYPE_HIDDEN loads no captions and hides the button.
 * getView stores the row position and its UserSimpleBean on the button as a two-item list. The
 * shared click listener reads them back, and sendFollowMessageBack posts the bean's relation and
 * the position as an int pair, with what set to AppConst.ADAPTER_FOLLOW_FANS.
 */
package adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.twohou.com.R;
import android.twohou.com.base.AppConst;
import android.twohou.com.base.TwoApplication;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.UserSimpleBean;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import utils.LogUtil;

public class FollowUserAdapter extends BaseAdapter{
	
	private ArrayList<UserSimpleBean> data;
	private int viewType;
	private Context context;
	private LayoutInflater mInflater;
	private ImageLoader imgLoader = ImageLoader.getInstance();
	private DisplayImageOptions avatarOpts;
	
	/**
	 * Index 0 is the caption for relation 1 and index 1 for any other relation. The array stays
	 * null for TYPE_HIDDEN, whose rows never read it.
	 */
	private String[] actionTitle;
	private Handler mHandler;

	public static final int TYPE_FOLLOW = 1;
	public static final int TYPE_FANS = 2;
	public static final int TYPE_HIDDEN = 3;
	
	public FollowUserAdapter(Context ctx, ArrayList<UserSimpleBean> users,
			int type, Handler tHandler){
		data = users;
		viewType = type;
		context = ctx;
		mHandler = tHandler;
		mInflater = LayoutInflater.from(ctx);
		if(viewType == TYPE_FOLLOW){
			actionTitle = ctx.getResources().getStringArray(R.array.feed_follow_list);
		}
		else if(viewType == TYPE_FANS){
			actionTitle = ctx.getResources().getStringArray(R.array.feed_fans_list);
		}
		
		avatarOpts = TwoApplication.getInstance().getAvatarOpts();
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
	
	public void refresh(ArrayList<UserSimpleBean> newData){
		data = newData;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		FollowViewHolder holder;
		if(convertView == null){
			holder = new FollowViewHolder();
			// Passing the parent with attachToRoot false applies the row's XML layout params while
			// leaving attachment to the list.
			convertView = mInflater.inflate(R.layout.item_follow_fans, parent, false);
			
			holder.imgAvatar = (ImageView) convertView.findViewById(R.id.item_followfan_img);
			holder.txtNickname = (TextView) convertView.findViewById(R.id.item_followfan_name_txt);
			holder.txtAtion = (TextView) convertView.findViewById(R.id.item_follow_action_txt);
			
			convertView.setTag(holder);
		}
		else{
			holder = (FollowViewHolder) convertView.getTag();
		}
		
		UserSimpleBean mUser = data.get(position);
		LogUtil.ShowLog(mUser.toString());
		holder.txtNickname.setText(mUser.getNickname());
		
		// Position and user travel on the button's tag so the single shared listener can tell
		// which row was tapped. The tag is set on each bind because a recycled button still holds
		// the previous row's tag.
		List<Object> list = new ArrayList<Object>();
		list.add(position);
		list.add(mUser);
		
		if(viewType == TYPE_HIDDEN){
			holder.txtAtion.setVisibility(View.GONE);
		}
		else{
			holder.txtAtion.setTag(list);
			holder.txtAtion.setOnClickListener(followAction);
			// Relation 1 gets the btn_tiny_b background with white text. Any other value gets
			// btn_tiny_a with dark gray text.
			if(mUser.getRelation() == 1){
				holder.txtAtion.setText(actionTitle[0]);
				holder.txtAtion.setBackgroundResource(R.drawable.btn_tiny_b);
				holder.txtAtion.setTextColor(context.getResources().getColor(R.color.white));
			}
			else{
				holder.txtAtion.setText(actionTitle[1]);
				holder.txtAtion.setBackgroundResource(R.drawable.btn_tiny_a);
				holder.txtAtion.setTextColor(context.getResources().getColor(R.color.gray_dark));
			}
		}
		
		imgLoader.displayImage(mUser.getAvatarUrl(), holder.imgAvatar, avatarOpts);
		return convertView;
	}
	
	private View.OnClickListener followAction = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			@SuppressWarnings("unchecked")
			List<Object> list = (List<Object>) v.getTag();
			// Ignores views whose tag is missing or is not the two-item list built in getView.
			if(list == null || list.size() != 2)
				return;
			
			int nodePosition = (Integer) list.get(0);
			UserSimpleBean mUser = (UserSimpleBean) list.get(1);
			// The relation is read at tap time from the bean held in the tag, so any change made
			// to that bean after binding is what gets reported.
			sendFollowMessageBack(mUser.getRelation(), nodePosition);
		}
	};
	
	private void sendFollowMessageBack(int status, int posIndex){
		Message msg = new Message();
		msg.what = AppConst.ADAPTER_FOLLOW_FANS;
		// Example: tapping row 4 whose user has relation 1 sends obj int[]{1, 4}.
		msg.obj = new int[]{status, posIndex};
		mHandler.sendMessage(msg);
	}

}
