/*
 * A ScrollView subclass whose three constructors pass straight to ScrollView and add no behaviour
 * of their own, so it scrolls exactly as ScrollView does.
 */
package com.mirerio.mix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A vertical ScrollView for text panels inside pages that also scroll. */
public class MirerioVerticalScrollView extends ScrollView {

	public MirerioVerticalScrollView(Context context) {
		super(context);
	}

	public MirerioVerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MirerioVerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
