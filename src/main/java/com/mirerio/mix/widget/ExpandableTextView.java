/*
 * Shows long text cut to a few lines until it is toggled. The first measure that has a layout
 * reads the full line count, reports it, and limits maxLines to mMinLines if the text is longer
 * and not expanded. After that, toggle switches maxLines between mMinLines and Integer.MAX_VALUE
 * and calls the matching listener. Nothing here sets mInitialized back to false, so text set later
 * is not counted again unless a caller clears the flag.
 */
package com.mirerio.mix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanraTro.R;

/**
 * A TextView that shows minLines lines while collapsed and all of them while expanded. On the first measure
 * after the text is set (mInitialized false) it counts the text's full lines, tells the OnLineListener and
 * then collapses unless mExpanded. Attributes: R.styleable.ExpandableTextView (expanded, minLines).
 */
public class ExpandableTextView extends TextView {

	public interface OnLineListener {
		public void OnLineGet(int lines);
	}

	public interface OnExpandListener {
		public void onExpand(ExpandableTextView view);
	}

	public interface OnCollapseListener {
		public void onCollapse(ExpandableTextView view);
	}

	/**
	 * Set to true by the first counting measure and never cleared in this class.
	 */
	public boolean mInitialized = false;
	public boolean mExpanded = false;
	private int mMinLines = 2;

	private OnLineListener mOnLineListener;
	private OnExpandListener mOnExpandListener;
	private OnCollapseListener mOnCollapseListener;

	public ExpandableTextView(Context context) {
		this(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
		mExpanded = a.getBoolean(R.styleable.ExpandableTextView_expanded, false);
		mMinLines = a.getInt(R.styleable.ExpandableTextView_minLines, 2);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// getLayout() is null until the text has been laid out, so the count waits for a measure
		// that produced a layout.
		if (!mInitialized && getLayout() != null) {
			mInitialized = true;
			// The count is read before this method clamps maxLines, so it covers all lines of the
			// text.
			int lines = getLineCount();
			if (mOnLineListener != null) {
				mOnLineListener.OnLineGet(lines);
			}
			if (!mExpanded && lines > mMinLines) {
				setMaxLines(mMinLines);
				// Measures again so this same pass reports the height of the clamped line count
				// rather than the full text.
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	public void SetOnLineListener(OnLineListener l) {
		mOnLineListener = l;
	}

	public ExpandableTextView setOnExpandListener(OnExpandListener l) {
		mOnExpandListener = l;
		return this;
	}

	public ExpandableTextView setOnCollapseListener(OnCollapseListener l) {
		mOnCollapseListener = l;
		return this;
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	/** Expands a collapsed text or collapses an expanded one; the change is immediate, animate or not. */
	public void toggle(boolean animate) {
		// The flag flips first, so listeners calling isExpanded see the new state.
		mExpanded = !mExpanded;
		if (mExpanded) {
			setMaxLines(Integer.MAX_VALUE);
			if (mOnExpandListener != null) {
				mOnExpandListener.onExpand(this);
			}
		} else {
			setMaxLines(mMinLines);
			if (mOnCollapseListener != null) {
				mOnCollapseListener.onCollapse(this);
			}
		}
	}
}
