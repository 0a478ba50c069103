/*
 * Draws adapter items as rows centred on mCurrentItem and shifted by mScrollingOffset pixels.
 * Drags feed doScroll straight from the GestureDetector; flings and scroll() start the Scroller,
 * which mAnimationHandler polls every frame, passing the pixels moved to doScroll. When that ends,
 * justify runs a short second scroll to the nearest whole item, and finishScrolling then tells the
 * scroll listeners. doScroll keeps the offset within one item height by changing mCurrentItem each
 * time a whole item passes.
 */
package pr.android.taojia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import pr.android.taojia.adapter.WheelAdapter;

/**
 * A vertical wheel of text items: the current item sits in the highlighted middle band, the
 * wheel follows drags and flings and always settles on a whole item.
 */
public class WheelView extends View {
	/** Item text size in pixels; read on every measure and draw, so it may be set at any time. */
	public static int TEXT_SIZE = 24;

	/**
	 * Sets the measured height: 5 rows of 48 px give 240 px plus padding at the default text size.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int JUSTIFY_DURATION = 400;
	private static final int FRAME_DELAY = 16;
	private static final int MSG_SCROLL = 0;
	private static final int MSG_JUSTIFY = 1;

	private static final int COLOR_BG = 0xFFF2F2F2;
	private static final int COLOR_BAND = 0xFFFFE0B2;
	private static final int COLOR_BAND_LINE = 0xFFE65100;
	private static final int COLOR_ITEM = 0xFF757575;
	private static final int COLOR_CURRENT = Color.BLACK;

	private WheelAdapter mAdapter;
	private int mCurrentItem = 0;
	private boolean mCyclic = false;
	/** Pixels the items are moved down from their resting place (negative: moved up). */
	private int mScrollingOffset = 0;
	/**
	 * True from startScrolling to finishScrolling, which keeps the started and finished callbacks
	 * paired and lets onDown stop a running animation.
	 */
	private boolean mScrollingPerformed = false;
	/**
	 * The Scroller's y at the last poll; every scroll starts the Scroller at 0 and resets this to
	 * 0, so each poll yields only the pixels moved since the poll before.
	 */
	private int mLastScrollY;

	private Scroller mScroller;
	private GestureDetector mGestureDetector;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	private Handler mAnimationHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			mScroller.computeScrollOffset();
			int y = mScroller.getCurrY();
			int delta = y - mLastScrollY;
			mLastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (!mScroller.isFinished()) {
				sendEmptyMessageDelayed(msg.what, FRAME_DELAY);
			} else if (msg.what == MSG_SCROLL) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch during an animation freezes the wheel where it is so the finger can take
			// over; pending frames are removed so they cannot move it further.
			if (mScrollingPerformed) {
				mScroller.forceFinished(true);
				clearMessages();
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the old position minus the new one, so its negation moves the items
			// with the finger: dragging down 10 px gives a delta of +10.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			int h = getItemHeight();
			// Fling bounds in pixels from where the wheel stands: with 10 items, current item 3
			// and h 48 they run from -336 to 192; a cyclic wheel gets half the int range, which in
			// practice is unlimited.
			int minY = mCyclic ? -Integer.MAX_VALUE / 2 : -(mAdapter.getItemsCount() - mCurrentItem) * h;
			int maxY = mCyclic ? Integer.MAX_VALUE / 2 : (mCurrentItem + 1) * h;
			mLastScrollY = 0;
			mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, minY, maxY);
			setNextMessage(MSG_SCROLL);
			return true;
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, mGestureListener);
		// With long press on, a finger held still would stop later moves from reaching onScroll;
		// turning it off keeps slow drags working.
		mGestureDetector.setIsLongpressEnabled(false);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		// The offset is reset so the new items are drawn at rest; mCurrentItem keeps its value,
		// and requestLayout lets onMeasure size the view to the new widest item.
		mScrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setInterpolator(Interpolator interpolator) {
		mScroller.forceFinished(true);
		mScroller = new Scroller(getContext(), interpolator);
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Makes index the current item (wrapped round when cyclic, ignored when out of range
	 * otherwise) and tells the changing listeners.
	 */
	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		int count = mAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!mCyclic) {
				return;
			}
			// Wraps any index into 0..count-1, negatives included: with 7 items, -1 gives 6 and 15
			// gives 1.
			index = ((index % count) + count) % count;
		}
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			// The offset belonged to the old item, so it is cleared; doScroll writes its own
			// remainder right after calling this.
			mScrollingOffset = 0;
			for (OnWheelChangedListener listener : mChangingListeners) {
				// Listeners run at once, inside the change, so during a drag they hear of every
				// change of current item, which may jump several items in one call.
				listener.onChanged(this, old, mCurrentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	/**
	 * Turns the wheel by itemsToScroll items (positive: towards later items) over time ms, then
	 * settles it on the item it reaches.
	 */
	public void scroll(int itemsToScroll, int time) {
		mScroller.forceFinished(true);
		clearMessages();
		mLastScrollY = 0;
		// A negative Scroller y moves the items up and brings later items to the middle: scroll(2,
		// 300) with h 48 runs y from 0 to -96.
		mScroller.startScroll(0, 0, 0, -itemsToScroll * getItemHeight(), time);
		startScrolling();
		setNextMessage(MSG_SCROLL);
	}

	private int getItemHeight() {
		// Twice the text size, 48 px at the default 24; layout, drawing and scrolling all use it,
		// so changing TEXT_SIZE changes all three.
		return TEXT_SIZE * 2;
	}

	private void setNextMessage(int what) {
		// At most one animation message is ever queued, because both kinds are removed before a
		// new one is sent.
		clearMessages();
		mAnimationHandler.sendEmptyMessageDelayed(what, FRAME_DELAY);
	}

	private void clearMessages() {
		mAnimationHandler.removeMessages(MSG_SCROLL);
		mAnimationHandler.removeMessages(MSG_JUSTIFY);
	}

	private void startScrolling() {
		if (!mScrollingPerformed) {
			mScrollingPerformed = true;
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (mScrollingPerformed) {
			mScrollingPerformed = false;
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/**
	 * Moves the items by delta pixels, making whole items passed through the middle current.
	 */
	private void doScroll(int delta) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		int h = getItemHeight();
		int count = mAdapter.getItemsCount();
		int offset = mScrollingOffset + delta;
		// Integer division truncates toward zero, so only whole items count, in either direction:
		// with h 48, an offset of 100 passes 2 items and leaves 4 px, and -100 passes -2 and
		// leaves -4 px.
		int passed = offset / h;
		int pos = mCurrentItem - passed;
		if (mCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// At a non-cyclic end, passed is cut to what the index really moved, so the leftover
			// pixels stay in the offset and are clamped below: current 1 and offset 200 give item
			// 0 with 152 px, clamped to 48.
			passed = mCurrentItem;
			pos = 0;
		} else if (pos >= count) {
			passed = mCurrentItem - count + 1;
			pos = count - 1;
		}
		setCurrentItem(pos);
		mScrollingOffset = offset - passed * h;
		if (!mCyclic) {
			// at either end the wheel gives at most one item's height
			mScrollingOffset = Math.max(-h, Math.min(h, mScrollingOffset));
		}
		invalidate();
	}

	/**
	 * Scrolls the rest of the way to the nearest whole item.
	 */
	private void justify() {
		if (mAdapter == null) {
			return;
		}
		int h = getItemHeight();
		int offset = mScrollingOffset;
		int delta = -offset;
		// Past half an item the wheel completes the move to the neighbour instead of springing
		// back: with h 48, an offset of 30 gives delta 18 and 20 gives delta -20; at the first or
		// last item of a non-cyclic wheel it always springs back.
		if (offset > h / 2 && (mCyclic || mCurrentItem > 0)) {
			delta = h - offset;
		} else if (offset < -h / 2 && (mCyclic || mCurrentItem < mAdapter.getItemsCount() - 1)) {
			delta = -h - offset;
		}
		// A zero delta means the wheel already rests on an item, so scrolling ends at once with no
		// settling animation.
		if (delta != 0) {
			mLastScrollY = 0;
			mScroller.startScroll(0, 0, 0, delta, JUSTIFY_DURATION);
			setNextMessage(MSG_JUSTIFY);
		} else {
			finishScrolling();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null) {
			return true;
		}
		// The detector returns false for the UP that ends a drag without a fling, or a tap that
		// stopped an animation in onDown, so these settle here; a fling's UP returns true and
		// settles through the handler.
		if (!mGestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP
				&& mScroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mPaint.setTextSize(TEXT_SIZE);
		int width = 0;
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getItemsCount(); i++) {
				width = Math.max(width, (int) mPaint.measureText(mAdapter.getItem(i)));
			}
		}
		// Adds one text size of margin on each side of the widest item: items 60 px wide at size
		// 24 give 108 px plus padding.
		width += TEXT_SIZE * 2 + getPaddingLeft() + getPaddingRight();
		int height = VISIBLE_ITEMS * getItemHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		int width = getWidth();
		int centre = getHeight() / 2;
		canvas.drawColor(COLOR_BG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(COLOR_BAND);
		canvas.drawRect(0, centre - h / 2, width, centre + h / 2, mPaint);
		mPaint.setColor(COLOR_BAND_LINE);
		canvas.drawLine(0, centre - h / 2, width, centre - h / 2, mPaint);
		canvas.drawLine(0, centre + h / 2, width, centre + h / 2, mPaint);
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		int count = mAdapter.getItemsCount();
		mPaint.setTextSize(TEXT_SIZE);
		// ascent is negative, so subtracting (ascent + descent) / 2 moves the baseline down by
		// half the text height and centres the text on the row; the offset shifts every row
		// together.
		float baseline = centre + mScrollingOffset - (mPaint.ascent() + mPaint.descent()) / 2;
		// Rows drawn on each side of the middle, one more than fits so a row sliding in at the
		// edge is drawn too: 240 px at h 48 gives 3.
		int half = getHeight() / h / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String item = mAdapter.getItem(index);
			boolean current = i == 0;
			mPaint.setColor(current ? COLOR_CURRENT : COLOR_ITEM);
			mPaint.setTypeface(current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			canvas.drawText(item, width / 2f, baseline + i * h, mPaint);
		}
	}
}
