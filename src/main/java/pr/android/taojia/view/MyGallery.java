/*
 * Turns each fling on a guide-page gallery into a single one-item step left or right, and tracks
 * whether the user has reached, and then flung again at, the first or last page. The page count
 * comes from mFirstLoadHelpInfoPicId and the current position from the ImageAdapter, so the
 * adapter must be an ImageAdapter. is_over becomes true on reaching the last page and is read or
 * reset by callers through its accessors.
 */
package pr.android.taojia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.Toast;

import pr.android.taojia.adapter.ImageAdapter;
import pr.android.taojia.constant.ActivityGroupConstant;

public class MyGallery extends Gallery implements ActivityGroupConstant{

	/** 
	 * 记录是否已在第一页
	 */  
	boolean is_first = false;  
	public Context mContext;
	/** 
	 * 是否是最后一页 
	 */  
	public boolean is_last = false;
	public boolean is_over = false;
	
	public MyGallery(Context context, AttributeSet paramAttributeSet)  
	{  
		super(context, paramAttributeSet);
	}  
	public MyGallery(Context context) {
		super(context);
	}
  
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2)  
	{  
		// True when the finger moved right, which brings the previous page in.
		return e2.getX() > e1.getX();
	}  
	
	@Override  
	public boolean onFling(MotionEvent e1,  
						MotionEvent e2, float velocityX,  
						float velocityY)  
	{  
		int keyCode;  
		Object adapter = this.getAdapter();  
		// Throws ClassCastException if the gallery holds any other adapter type.
		ImageAdapter myImageAdapter = (ImageAdapter)adapter;  
		int position = myImageAdapter.getOwnposition();  
		Log.d("GalleryExt", "position:" + position);
		
		myImageAdapter.getCount();
		int loadGuideSum = mFirstLoadHelpInfoPicId.length;
		
		if (this.isScrollingLeft(e1, e2))  
		{  
			if (position == 0 && is_first)  
			{  
				// 已在第一页，不做处理
			}   
			else if (position == 0)  
			{ 
				is_first = true;
			}
			else
			{
				is_last = false;
				is_over = false;
			}
			// 21 and 22 are KeyEvent's DPAD left and right codes; feeding them to onKeyDown moves
			// the selection by exactly one item instead of a free fling scroll.
			keyCode = 21;  
		}  
		else
		{  
			// E.g. with 4 guide pictures the last position is 3: the first forward fling there
			// sets is_last and is_over, a second one shows the toast.
			if (position == loadGuideSum - 1  && is_last)  
			{  
				Toast.makeText(getContext(), "已到最后一页", Toast.LENGTH_SHORT).show();
			}   
			else if (position == loadGuideSum - 1)  {
				is_last = true;  
				is_over = true;
				Log.d("is_over",is_over+"");
			} 
			else
			{
				is_first = false;
			}
			keyCode = 22;  
		}  
		onKeyDown(keyCode, null);  
		// Returning true marks the fling as handled, and the superclass fling handling is never
		// run.
		return true;  
	}  
	public boolean isIs_over() {
		return is_over;
	}
	public void setIs_over(boolean is_over) {
		this.is_over = is_over;
	} 
}
