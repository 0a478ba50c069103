/*
 * Serves one ImageView per id in mFirstLoadHelpInfoPicId, stretched with FIT_XY to fill the
 * gallery. The parent handed to getView is remembered, so getOwnposition can read the page on show
 * from that gallery's selection without the caller passing the gallery in.
 */
package pr.android.taojia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import pr.android.taojia.constant.ActivityGroupConstant;

/**
 * The first-run help pictures, one full-size page each, for the help gallery.
 */
public class ImageAdapter extends BaseAdapter implements ActivityGroupConstant {
	private Context mContext;
	/**
	 * The gallery that asked for the pages; its selection is the page on show.
	 */
	private AdapterView<?> mGallery;

	public ImageAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mFirstLoadHelpInfoPicId.length;
	}

	@Override
	public Object getItem(int position) {
		return mFirstLoadHelpInfoPicId[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only an AdapterView parent is kept; a call with another parent leaves the last gallery
		// in place.
		if (parent instanceof AdapterView) {
			mGallery = (AdapterView<?>) parent;
		}
		// A recycled view is reused as it is, so it must be an ImageView, as the ones made here
		// are.
		ImageView imageView = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
		imageView.setImageResource(mFirstLoadHelpInfoPicId[position]);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,
				Gallery.LayoutParams.FILL_PARENT));
		return imageView;
	}

	/**
	 * The index of the page on show (0 before the gallery has laid out a page).
	 */
	public int getOwnposition() {
		// Math.max turns getSelectedItemPosition's -1 (nothing selected) into page 0.
		return mGallery == null ? 0 : Math.max(mGallery.getSelectedItemPosition(), 0);
	}
}
