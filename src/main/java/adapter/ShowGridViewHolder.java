/*
 * Caches the single image view of one grid cell.
 */
package adapter;

import android.widget.ImageView;

public class ShowGridViewHolder {
	public ImageView imgPhoto;
}
