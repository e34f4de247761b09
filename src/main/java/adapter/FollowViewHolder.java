/*
 * Caches the three views of a follow or fans row between getView calls.
 */
package adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class FollowViewHolder {
	public TextView txtNickname;
	public TextView txtAtion;
	public ImageView imgAvatar;
}
