/*
 * Arranges child views in rows that wrap, with the same gap between items and between rows.
 * onMeasure walks the visible children to find the height the rows need, and onLayout repeats the
 * same walk to place them. Both passes skip GONE children and use the same row-break test, so the
 * rows that get laid out match the measured height only while the two loops stay alike.
 */
package com.mirerio.mix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children out in rows, left to right, starting a new row where one would not fit (tag lists). */
public class AutoWrapView extends ViewGroup {

	private static final int SPACING_DP = 8;
	private final int mSpacing;

	public AutoWrapView(Context context) {
		this(context, null);
	}

	public AutoWrapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The 8 dp gap is turned into pixels once; at density 2.0 it is 16 px.
		mSpacing = (int) (SPACING_DP * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// With an UNSPECIFIED width there is no limit, so every child stays on one row.
		boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int x = 0, rowHeight = 0, height = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// The x > 0 check puts a child wider than maxWidth alone on a row instead of leaving
			// an empty row before it. Example: maxWidth 200, gap 16, widths 100 then 90: after the
			// first child x is 116, and 116 + 90 = 206 > 200, so the second child starts row two.
			if (bounded && x > 0 && x + w > maxWidth) {
				height += rowHeight + mSpacing;
				x = 0;
				rowHeight = 0;
			}
			x += w + mSpacing;
			// x already includes a gap after the last child, so the row's width is x minus one
			// gap.
			width = Math.max(width, x - mSpacing);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		height += rowHeight + getPaddingTop() + getPaddingBottom();
		width += getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// This is the same break test as onMeasure, with the left padding folded into x and
			// the right padding into maxRight.
			if (x > getPaddingLeft() && x + w > maxRight) {
				y += rowHeight + mSpacing;
				x = getPaddingLeft();
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + mSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
