/*
 * Pages between children laid side by side, each as wide as the view, by moving the view's own
 * scroll x. A drag scrolls the content directly. On release, snapToScreen picks the target from
 * fling speed or drag distance and animates there with a Scroller, which computeScroll moves
 * forward frame by frame. The index wraps modulo the child count, but the scroll goes to the
 * wrapped screen's real position, so moving past the last screen slides back across all of them to
 * the first. onInterceptTouchEvent takes a gesture away from the children once it moves beyond the
 * touch slop.
 */
package com.mirerio.mix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A horizontal pager of full-width screens (its children) that rolls round: past the last screen comes the
 * first, before the first the last. The listener hears the screen asked for, which may be -1 or the screen
 * count at the wrap point. While isCanRolling is false it neither snaps nor follows swipes.
 */
public class RollingCycle extends ViewGroup {

	public interface OnScreenChangedListener {
		public void OnScreenChanged(int curScreen, int screenCount);
	}

	/**
	 * In pixels per second. A release faster than this changes the screen whatever the drag
	 * distance.
	 */
	private static final int SNAP_VELOCITY = 600;

	public boolean isCanRolling = true;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen = 0;
	private float mLastMotionX, mDownX;
	private boolean mIsBeingDragged = false;
	private OnScreenChangedListener mListener;

	public RollingCycle(Context context) {
		this(context, null);
	}

	public RollingCycle(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScreenChangedListener(OnScreenChangedListener l) {
		mListener = l;
	}

	public int getCurrentScreen() {
		return mCurScreen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Every child gets exactly the pager's width; the pager's height is that of its
			// tallest child.
			child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i starts i widths from the left, so screen i is shown at scroll x = i * width.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// After a size change the scroll is reset to the current screen at the new width.
		if (changed) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	/** Rolls to screen whichScreen; -1 means the last and the screen count the first. */
	public void snapToScreen(int whichScreen) {
		int count = getChildCount();
		if (!isCanRolling || count == 0) {
			return;
		}
		if (mListener != null) {
			// The listener gets the raw request before wrapping, so it can receive -1 or count.
			mListener.OnScreenChanged(whichScreen, count);
		}
		// Example with 3 screens: -1 gives (-1 % 3 + 3) % 3 = 2, 3 gives 0, and 1 stays 1.
		mCurScreen = (whichScreen % count + count) % count;
		int delta = mCurScreen * getWidth() - getScrollX();
		// The duration in ms equals the pixel distance, capped at 800 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta), 800));
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = mDownX = ev.getX();
			// A touch that lands while a snap is still animating is taken at once, so the user can
			// catch the page.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (isCanRolling && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mIsBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged && isCanRolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets go of the gesture when rolling is off or there are no screens.
		if (!isCanRolling || getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = mDownX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves the content with the finger, with no limit at either end.
			scrollBy((int) (mLastMotionX - x), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second; it is positive when the finger moves right.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			int width = getWidth();
			// A fast fling right, or a drag right of more than half the width, goes to the
			// previous screen. The same to the left goes to the next screen; anything else springs
			// back to the current one.
			if (velocityX > SNAP_VELOCITY || (width > 0 && x - mDownX > width / 2)) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY || (width > 0 && mDownX - x > width / 2)) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToScreen(mCurScreen);
			}
			// Released at the end of every gesture; a new tracker is obtained on the next one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mIsBeingDragged = false;
			break;
		}
		return true;
	}
}
