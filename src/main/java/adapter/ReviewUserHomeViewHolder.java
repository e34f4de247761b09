/*
 * Holds the photo, review container and more-reviews text of one user-home row.
 */
package adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ReviewUserHomeViewHolder {
	public TextView txtMore;
	public LinearLayout subLayout;
	public ImageView imgPhoto;
}
