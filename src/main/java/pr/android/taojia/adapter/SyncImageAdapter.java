/*
 * Shows a gallery of product images that download in the background after construction. The
 * constructor starts a thread that fetches each URL in order, stores the decoded bitmap in the
 * slot with the same index and posts MSG_REQ_PIC_OK. The handler runs on the thread that built the
 * adapter and calls notifyDataSetChanged, so getView swaps the placeholder for each bitmap as it
 * arrives. Optional names add a caption under each image.
 */
package pr.android.taojia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;

import pr.android.taojia.R;
import pr.android.taojia.constant.MsgConstant;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.util.AndroidUtil;
import pr.android.taojia.util.IOStreamUtil;
import pr.android.taojia.util.ImageUtil;

public class SyncImageAdapter extends BaseAdapter implements MsgConstant{
	private LayoutInflater mInflater;
	private String[] mUrlStrings;
	/**
	 * Same length and indexing as mUrlStrings. A null slot means the image has not loaded yet or
	 * its download failed.
	 */
	private Bitmap[] mBitmaps;
	private String[] mNames;
	
	/** 
	 * 消息处理Handler 
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			handleMsg(msg);
			super.handleMessage(msg);
		}
	};

	/**
	 * The Context must be an Activity because of the cast below. mHandler is already set by its
	 * field initializer by the time the download thread starts here.
	 */
	public SyncImageAdapter(Context c, String[] args) {
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mUrlStrings = args;
		mBitmaps = new Bitmap[mUrlStrings.length];

		int scaledWidth = 150;
		int scaledHeight = ((Activity) c).getWindowManager().getDefaultDisplay().getWidth();
		syncDownLoadPic(scaledWidth, scaledHeight);
	}
	
	public SyncImageAdapter(Context c, String[] args, String[] names) {
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mUrlStrings = args;
		mNames = names;
		mBitmaps = new Bitmap[mUrlStrings.length];

		int scaledWidth = 150;
		int scaledHeight = ((Activity) c).getWindowManager().getDefaultDisplay().getWidth();
		syncDownLoadPic(scaledWidth, scaledHeight);
	}

	public int getCount() {
		return mUrlStrings.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.gallery_item, null);
		} else {
			view = convertView;
		}
		ImageView imageView = (ImageView) view.findViewById(R.id.product_iv);
		TextView textView = (TextView) view.findViewById(R.id.product_name);
		// Without names the caption is hidden. With names, mNames needs at least as many entries
		// as there are URLs.
		if (mNames != null) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(mNames[position]);
		} else {
			textView.setVisibility(View.GONE);
		}
		
		if (mBitmaps[position] != null) {
			imageView.setImageBitmap(mBitmaps[position]);
		} else {
			imageView.setImageResource(R.drawable.production);
		}
		view.setLayoutParams(new Gallery.LayoutParams(130, Gallery.LayoutParams.FILL_PARENT));
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		return view;
	}

	private void syncDownLoadPic(final int scaledWidth, final int scaledHeight) {
		new Thread(new Runnable() {
			public void run() {
				for (int i = 0; i < getCount(); i++) {
					try {
						InputStream is = HttpFactory.getInstance().httpGetUrlPicture(mUrlStrings[i]);
						mBitmaps[i] = ImageUtil.parse2Bitmap(IOStreamUtil.readInputStream(is));
						AndroidUtil.sendMessage(mHandler, MSG_REQ_PIC_OK);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	protected void handleMsg(Message msg) {

		switch (msg.what) {
		case MSG_REQ_PIC_OK:
			notifyDataSetChanged();
			break;
		default:
			break;
		}

	}
}
