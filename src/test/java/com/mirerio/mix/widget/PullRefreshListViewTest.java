/*
 * Drives a PullRefreshListView inside a Robolectric activity through a manual refresh, footer
 * clicks, auto load when scrolling comes to rest, and load-more switched off, and it counts how
 * often each listener fires. The counters are fields so that the lambdas in setUp can increment
 * them. One test runs the whole sequence in order, because each step depends on the refresh or
 * load state that the step before it left open or closed.
 */
package com.mirerio.mix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanraTro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** The list's refresh and load-more states: which of them reach the screen's listeners, and its footers. */
@RunWith(RobolectricTestRunner.class)
public class PullRefreshListViewTest {

    private Activity activity;
    private PullRefreshListView list;
    private int refreshes, loads;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new PullRefreshListView(activity);
        // Three items, so the wrapped adapter has five rows once the header and footer are added.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        list.setOnRefreshListener(() -> refreshes++);
        list.setOnLoadListener(() -> loads++);
    }

    @Test
    public void refreshAndLoadMoreReachTheListenersOnceAtATime() {
        list.setCanRefresh(true);
        list.setCanLoadMore(true);
        // With auto load off, a load can only start from a footer click until auto load is
        // switched on further down.
        list.setAutoLoadMore(false);

        // the header is row 0 and the footer the last row; neither is an item a click can pick
        assertEquals(5, list.getCount());
        assertFalse(list.getAdapter().isEnabled(0));
        assertTrue(list.getAdapter().isEnabled(1));
        assertFalse(list.getAdapter().isEnabled(4));
        TextView tips = (TextView) list.mEndRootView.findViewById(R.id.load_more);
        assertEquals(activity.getString(R.string.p2refresh_end_click_load_more), tips.getText().toString());

        // The manual pull must reach the refresh listener at once, which makes refreshes 1. While
        // that refresh is still open, a footer click is ignored.
        list.pull2RefreshManually();
        assertEquals(1, refreshes);
        list.mEndRootView.performClick();
        assertEquals("no load more while refreshing", 0, loads);
        // Closes the refresh; while it stayed open, the clicks below would be ignored as the one
        // above was.
        list.onRefreshComplete();

        // Two clicks before completion count once, because the second finds a load already
        // running; the footer shows the loading text until onLoadMoreComplete.
        list.mEndRootView.performClick();
        list.mEndRootView.performClick();
        assertEquals("one load until it completes", 1, loads);
        assertEquals(activity.getString(R.string.p2refresh_doing_end_refresh), tips.getText().toString());
        list.onLoadMoreComplete();
        list.mEndRootView.performClick();
        assertEquals(2, loads);
        // The load is closed again so that the scroll-idle step below is not blocked by a load
        // still running.
        list.onLoadMoreComplete();

        // auto load: coming to rest with the footer in sight loads the next page
        list.setAutoLoadMore(true);
        // The list needs a window and a real layout. At 480 by 2000 pixels all five rows fit, so
        // the footer is in sight when scrolling stops.
        activity.setContentView(list);
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Called directly, as the framework would when a fling ends; with the footer visible this
        // is the third load.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(3, loads);

        // no load more: the footer leaves the list and nothing loads
        list.onLoadMoreComplete();
        // Switching load-more off takes the footer out of the list. A click on the detached footer
        // must then reach no listener, so the counts stay at 3 and 1.
        list.setCanLoadMore(false);
        assertEquals(0, list.getFooterViewsCount());
        list.mEndRootView.performClick();
        assertEquals(3, loads);
        assertEquals(1, refreshes);
    }
}
