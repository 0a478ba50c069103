/*
 * Shows the help images in a custom gallery on first launch and leaves for the search screen once
 * the user has reached the end and flings. Every touch goes through a GestureDetector whose
 * listener accepts only flings that do not move right. When such a fling coincides with the
 * gallery reporting isIs_over, the first-load flag is saved, SearchActivity is started and this
 * screen finishes.
 */
package pr.android.taojia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import pr.android.taojia.R;
import pr.android.taojia.adapter.ImageAdapter;
import pr.android.taojia.app.AppSession;
import pr.android.taojia.util.TjSharePreferences;
import pr.android.taojia.view.MyGallery;

public class FirstLoadHelpInfoActivity extends BaseActivity {
	private DisplayMetrics mDisplayMetrics;
	private static String TAG = FirstLoadHelpInfoActivity.class.getSimpleName();
	GestureDetector mGestureDetector;
	MyGallery mMyGallery;
	/**
	 * Gallery index shown first.
	 */
	public int i_position = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_first_load_help_info);
		init();
	}

	private void init() {
		mContext = this;
		mGestureDetector = new GestureDetector(mContext, new MyGestureDetector());
		mDisplayMetrics = new DisplayMetrics();
		/* 取得窗口属性 */
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

		/* 取得自定义Gallery */
		mMyGallery = (MyGallery) findViewById(R.id.gallery_first_load_help_info);
		ImageAdapter ia = new ImageAdapter(this);
		/* 设置Gallery组件的图片来源 */
		mMyGallery.setAdapter(ia);

		/* 设置默认的位置 */
		mMyGallery.setSelection(i_position);
		mMyGallery.setLongClickable(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("ontouchevent", "ontouchevent");
		if (mGestureDetector.onTouchEvent(event)) {
			Log.d("ontouchevent", "true");
			return true;
		} else {
			Log.d("ontouchevent", "flase");
			return false;
		}

	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The detector can report a fling without the initial down event, so both events are
			// checked.
			if (e1 == null || e2 == null) {
				return false;
			}
			Log.d("GalleryActivity", "e2:" + e2.getX() + "e1:" + e1.getX() + "velocityX:" + velocityX);
			// A rightward fling is refused; a leftward or purely vertical one counts as accepted.
			if (e2.getX() > e1.getX()) {
				Log.d("onFling", "false");
				return false;
			}
			int kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
			Log.d("onFling", "true" + kEvent);
			return true;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector runs first in the condition, so it is fed every event here, before the
		// gallery gets it; when the test fails, super passes the event on, so the gallery's own
		// scrolling still works.
		if (mGestureDetector.onTouchEvent(ev) && this.mMyGallery.isIs_over()) {
			Log.d("dispatchTouchEvent", "true");
			Intent intent = new Intent();
			intent.setClass(mContext, SearchActivity.class);
			// The flag is cleared before leaving.
			this.mMyGallery.setIs_over(false);
			// 现在是第一次使用版本
			TjSharePreferences.saveIsSysFirstLoad(mContext);
			startActivity(intent);
			this.finish();
			return true;
		} else {

			Log.d("dispatchTouchEvent", "false");
			return super.dispatchTouchEvent(ev);
		}

	}
}
