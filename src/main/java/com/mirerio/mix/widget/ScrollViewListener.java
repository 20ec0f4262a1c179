/*
 * Callbacks that report a scroll change with new and old offsets, one for a plain ScrollView and
 * one for a PullRefreshListView.
 */
package com.mirerio.mix.widget;

import android.widget.ScrollView;

/** Scroll position changes of a scrolling view, for screens that follow them (e.g. a title bar fading in). */
public interface ScrollViewListener {

	void onScrollChangedForScrollView(ScrollView scrollView, int x, int y, int oldx, int oldy);

	/** y is the list's scroll offset from its top in pixels. */
	void onScrollChanged(PullRefreshListView listView, int x, int y, int oldx, int oldy);
}
