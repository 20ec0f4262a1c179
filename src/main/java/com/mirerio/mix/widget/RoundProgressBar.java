/*
 * Draws a progress circle sized from the view's width. It draws a background ring first, then for
 * STROKE the percentage text and an arc that starts at the top, or for FILL a pie slice from the
 * centre. setProgress stores the value under the instance lock and asks for a redraw with
 * postInvalidate, so it can be called off the UI thread while onDraw reads the field.
 */
package com.mirerio.mix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanraTro.R;

/**
 * A round progress bar: a ring (style STROKE, an arc grows along it) or a disc (style FILL, a sector
 * grows), with the percentage in the middle when textIsDisplayable. Attributes: R.styleable.RoundProgressBar.
 */
public class RoundProgressBar extends View {

	public static final int STROKE = 0;
	public static final int FILL = 1;

	/**
	 * One Paint is reused for every shape, so each step sets style, width and colour before it
	 * draws.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private boolean textIsDisplayable;
	private int style;
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 4 * density);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 14 * density);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only the width is used, so a view taller than wide draws the circle at the top, and a
		// wider one cuts off its bottom.
		float centre = getWidth() / 2f;
		// The radius is inset by half the stroke, so the ring's outer edge touches the view's
		// edge.
		float radius = centre - roundWidth / 2;

		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centre, centre, radius, paint);

		// Text is drawn only in STROKE style, and the max > 0 check avoids dividing by zero.
		if (textIsDisplayable && style == STROKE && max > 0) {
			// Example: progress 37 of max 50 gives 74. The value is not clamped, so progress above
			// max shows more than 100%.
			int percent = (int) (100f * progress / max);
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			String text = percent + "%";
			// Centred across by the measured text width; the baseline sits half the text size
			// below the centre.
			canvas.drawText(text, centre - paint.measureText(text) / 2, centre + textSize / 2, paint);
		}

		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundProgressColor);
		oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
		// Example: 25 of 100 sweeps 90 degrees. A start of -90 means the arc begins at the top and
		// runs clockwise.
		float sweep = max > 0 ? 360f * progress / max : 0;
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// No slice is drawn at zero progress. useCenter true joins the arc to the centre,
			// which makes a pie slice.
			if (progress != 0) {
				canvas.drawArc(oval, -90, sweep, true, paint);
			}
		} else {
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(oval, -90, sweep, false, paint);
		}
	}

	public synchronized int getProgress() {
		return progress;
	}

	/** May be called from any thread. */
	public synchronized void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}
}
