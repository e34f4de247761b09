/*
 * Caches the avatar, nickname, time and content views for one review row.
 */
package adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class ReviewViewHolder {
	public TextView txtNickname;
	public TextView txtTime;
	public TextView txtContent;
	public ImageView imgAvatar;
}
