/*
 * Draws a two-state switch from three bitmaps and flips its state on each click. A finished touch
 * goes through performClick, which toggles nowStatus, redraws and notifies the listener.
 * setChecked changes the state silently, so a state set from code never reaches the listener.
 */
package com.mirerio.mix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanraTro.R;

/** An on/off switch: a tap flips it and tells the OnChangedListener. */
public class WiperSwitch extends View {

	public interface OnChangedListener {
		public void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap bgOn, bgOff, slipper;
	private boolean nowStatus = false;
	private OnChangedListener listener;

	public WiperSwitch(Context context) {
		this(context, null);
	}

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		bgOn = BitmapFactory.decodeResource(getResources(), R.drawable.switch_on);
		bgOff = BitmapFactory.decodeResource(getResources(), R.drawable.switch_off);
		slipper = BitmapFactory.decodeResource(getResources(), R.drawable.switch_point);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both sizes come from bgOn alone, and the off background and the slider are drawn into
		// that same box; resolveSize lets an exact or smaller parent spec win.
		setMeasuredDimension(resolveSize(bgOn.getWidth(), widthMeasureSpec),
				resolveSize(bgOn.getHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(nowStatus ? bgOn : bgOff, 0, 0, paint);
		// The slider sits at the left edge when off and flush right when on, centred vertically;
		// e.g. a 100 px background with a 40 px slider puts it at x = 60.
		float left = nowStatus ? bgOn.getWidth() - slipper.getWidth() : 0;
		canvas.drawBitmap(slipper, left, (bgOn.getHeight() - slipper.getHeight()) / 2f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		// Every touch is consumed so the later ACTION_UP arrives here; the switch flips on
		// release, not on press.
		return true;
	}

	@Override
	public boolean performClick() {
		// super.performClick runs any OnClickListener set on the view before the state flips.
		super.performClick();
		nowStatus = !nowStatus;
		invalidate();
		if (listener != null) {
			listener.OnChanged(this, nowStatus);
		}
		return true;
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	/** Sets the state without telling the listener. */
	public void setChecked(boolean checked) {
		nowStatus = checked;
		invalidate();
	}
}
