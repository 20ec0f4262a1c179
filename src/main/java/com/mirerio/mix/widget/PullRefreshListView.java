/*
 * Runs two small state machines over one ListView. The header state (DONE, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH, REFRESHING) changes through drags that start at position 0 and through
 * pull2RefreshManually. The footer state (ENDINT_DONE, ENDINT_LOADING) changes through
 * startLoadMore. Each change is shown on screen by changeHeaderViewByState or
 * changeEndViewByState. The screen does its work in onRefresh or onLoadMore and must finish with
 * onRefreshComplete or onLoadMoreComplete, because until then pulls and further loads are refused.
 * onScroll also turns row positions into a pixel offset for an optional ScrollViewListener.
 */
package com.mirerio.mix.widget;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanraTro.R;

/**
 * A ListView with a pull-to-refresh header at position 0 (not selectable, so item clicks use position-1)
 * and a load-more footer (mEndRootView) that loads the next page when tapped or, with auto load, when the
 * list comes to rest at its end. A screen may put its own footer in place with setUserFooterView; the list
 * then leaves that footer to the screen.
 */
public class PullRefreshListView extends ListView implements OnScrollListener {

	/** Header states */
	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	/** Footer states */
	private static final int ENDINT_LOADING = 1;
	private static final int ENDINT_DONE = 2;

	/** Finger travel over header travel */
	private static final int RATIO = 3;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	private LayoutInflater mInflater;
	private LinearLayout mHeadView;
	private TextView mTipsTextView, mLastUpdatedTextView;
	private ImageView mArrowImageView;
	private ProgressBar mHeadProgressBar;
	/**
	 * The header's measured height. A top padding of minus this hides the header fully, and a
	 * padding of zero shows it fully.
	 */
	private int mHeadViewHeight;

	/** The footer: the list's own load-more view, or the screen's one when isUserEndView */
	public View mEndRootView;
	/**
	 * Once true, the list no longer adds, removes or updates its own footer.
	 */
	public boolean isUserEndView = false;
	private ProgressBar mEndLoadProgressBar;
	private TextView mEndLoadTipsTextView;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;
	private ScrollViewListener mScrollViewListener;

	private boolean mCanRefresh = true;
	/**
	 * Off by default, so no footer is added until setCanLoadMore(true) is called.
	 */
	private boolean mCanLoadMore = false;
	private boolean mIsAutoLoadMore = true;
	private boolean mIsMoveToFirstItemAfterRefresh = false;
	private boolean mIsDoRefreshOnUIChanged = false;

	private int mHeadState = DONE;
	private int mEndState = ENDINT_DONE;

	/**
	 * True while a drag that reached the top is being tracked; mStartY holds the y where tracking
	 * began.
	 */
	private boolean mIsRecord = false;
	private int mStartY;
	/**
	 * Set when the window is hidden, so that the next change back to visible can start a refresh.
	 */
	private boolean mWasHidden = false;

	/**
	 * Row heights by list position, header included. They are kept as rows are seen, so rows
	 * scrolled out of view still count toward the offset.
	 */
	private final SparseIntArray mItemHeights = new SparseIntArray();
	private int mLastScrollY = 0;

	public PullRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mInflater = LayoutInflater.from(context);
		mHeadView = (LinearLayout) mInflater.inflate(R.layout.pull_to_refresh_head, this, false);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mHeadProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);

		// The header is not attached yet, so it is measured by hand to learn its height before it
		// is hidden.
		measureView(mHeadView);
		mHeadViewHeight = mHeadView.getMeasuredHeight();
		mHeadView.setPadding(0, -mHeadViewHeight, 0, 0);
		addHeaderView(mHeadView, null, false);

		setOnScrollListener(this);
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A size-0 spec has mode UNSPECIFIED, so the width is not limited unless the layout width
		// is a fixed size.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		// A fixed layout height is used exactly; otherwise the height is unbounded, so the header
		// reports its natural height.
		int childHeightSpec = p.height > 0 ? MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(childWidthSpec, childHeightSpec);
	}

	private void addEndView() {
		mEndRootView = mInflater.inflate(R.layout.pull_to_refresh_load_more, this, false);
		mEndLoadProgressBar = (ProgressBar) mEndRootView.findViewById(R.id.pull_to_refresh_progress);
		mEndLoadTipsTextView = (TextView) mEndRootView.findViewById(R.id.load_more);
		mEndRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mEndRootView, null, false);
		// Sets the tip text to match the current state and the auto-load setting.
		changeEndViewByState();
	}

	/** A footer of the screen's own in place of the load-more view; the screen handles its taps. */
	public void setUserFooterView(View v) {
		// Takes out the previous footer so that only the screen's footer stays in the list.
		if (mEndRootView != null) {
			removeFooterView(mEndRootView);
		}
		mEndRootView = v;
		isUserEndView = true;
		addFooterView(v, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mRefreshListener = l;
	}

	public void setOnLoadListener(OnLoadMoreListener l) {
		mLoadMoreListener = l;
	}

	public void setScrollViewListener(ScrollViewListener l) {
		mScrollViewListener = l;
	}

	public void setCanRefresh(boolean canRefresh) {
		mCanRefresh = canRefresh;
	}

	/** With load more the footer is in the list; without it the list's own footer is taken out. */
	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		// A screen's footer is never added or removed here. Only the flag changes, and
		// startLoadMore still checks it.
		if (isUserEndView) {
			return;
		}
		if (canLoadMore) {
			if (mEndRootView == null) {
				addEndView();
			} else if (getFooterViewsCount() == 0) {
				addFooterView(mEndRootView, null, false);
			}
		} else if (mEndRootView != null && getFooterViewsCount() > 0) {
			removeFooterView(mEndRootView);
		}
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		mIsAutoLoadMore = autoLoadMore;
		changeEndViewByState();
	}

	public void setMoveToFirstItemAfterRefresh(boolean b) {
		mIsMoveToFirstItemAfterRefresh = b;
	}

	/** Refresh again when the list is shown again after its window was hidden (back from another screen). */
	public void setDoRefreshOnUIChanged(boolean b) {
		mIsDoRefreshOnUIChanged = b;
	}

	/** Visibility of the header's last-updated line. */
	public void setTvHeadVisible(int visibility) {
		mLastUpdatedTextView.setVisibility(visibility);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility != VISIBLE) {
			mWasHidden = true;
		} else if (mWasHidden) {
			mWasHidden = false;
			// Skipped while a refresh or a load is already running, so the screen's listeners are
			// not started twice.
			if (mIsDoRefreshOnUIChanged && mCanRefresh && mHeadState != REFRESHING && mEndState != ENDINT_LOADING) {
				pull2RefreshManually();
			}
		}
	}

	/** Shows the header as refreshing and runs the refresh listener, as a pull would. */
	public void pull2RefreshManually() {
		// This method does no state check of its own. The touch release and
		// onWindowVisibilityChanged only reach it when no refresh or load is running.
		mHeadState = REFRESHING;
		changeHeaderViewByState();
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		if (mIsMoveToFirstItemAfterRefresh) {
			// Position 0 is the header, so this goes to the very top of the list.
			setSelection(0);
		}
		// DONE also resets the header padding to hidden when changeHeaderViewByState runs.
		mHeadState = DONE;
		mLastUpdatedTextView.setText(getResources().getString(R.string.p2refresh_refresh_lasttime,
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		changeHeaderViewByState();
	}

	public void onLoadMoreComplete() {
		mEndState = ENDINT_DONE;
		changeEndViewByState();
	}

	private void startLoadMore() {
		// Refused while a load or refresh is running, so a second tap or idle stop during a load
		// does nothing. Also refused when load more is off, even with a screen's footer.
		if (!mCanLoadMore || mEndState == ENDINT_LOADING || mHeadState == REFRESHING) {
			return;
		}
		mEndState = ENDINT_LOADING;
		changeEndViewByState();
		if (mLoadMoreListener != null) {
			mLoadMoreListener.onLoadMore();
		}
	}

	/** Shows the list's own footer as the load-more state and the auto-load setting say. */
	public void changeEndViewByState() {
		// mEndLoadTipsTextView is set only by addEndView, so a list with no footer of its own yet
		// is left alone.
		if (isUserEndView || mEndRootView == null || mEndLoadTipsTextView == null) {
			return;
		}
		mEndRootView.setVisibility(View.VISIBLE);
		if (mEndState == ENDINT_LOADING) {
			mEndLoadProgressBar.setVisibility(View.VISIBLE);
			mEndLoadTipsTextView.setText(R.string.p2refresh_doing_end_refresh);
		} else {
			mEndLoadProgressBar.setVisibility(View.GONE);
			mEndLoadTipsTextView.setText(mIsAutoLoadMore ? R.string.p2refresh_end_load_more
					: R.string.p2refresh_end_click_load_more);
		}
	}

	private void changeHeaderViewByState() {
		switch (mHeadState) {
		case RELEASE_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			// A 180-degree rotation flips the arrow to show that letting go will refresh.
			mArrowImageView.setRotation(180);
			mHeadProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.p2refresh_release_refresh);
			break;
		case PULL_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mArrowImageView.setRotation(0);
			mHeadProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			break;
		case REFRESHING:
			// A padding of 0 shows the whole header and keeps it open for the whole refresh.
			mHeadView.setPadding(0, 0, 0, 0);
			mArrowImageView.setVisibility(View.GONE);
			mHeadProgressBar.setVisibility(View.VISIBLE);
			mTipsTextView.setText(R.string.p2refresh_doing_head_refresh);
			break;
		case DONE:
		default:
			// A negative padding of the full height slides the header out of view again.
			mHeadView.setPadding(0, -mHeadViewHeight, 0, 0);
			mArrowImageView.setVisibility(View.VISIBLE);
			mArrowImageView.setRotation(0);
			mHeadProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pull tracking stops while a refresh or load is running; the list still scrolls through
		// super.
		if (mCanRefresh && mHeadState != REFRESHING && mEndState != ENDINT_LOADING) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull is tracked only if the finger comes down while position 0, the header, is
				// shown.
				if (getFirstVisiblePosition() == 0) {
					mIsRecord = true;
					mStartY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that brings the list back to the top starts tracking from that point.
				if (!mIsRecord && getFirstVisiblePosition() == 0) {
					mIsRecord = true;
					mStartY = y;
				}
				if (mIsRecord) {
					// Example: header 150 px, finger 300 px below mStartY: offset 100 gives
					// PULL_TO_REFRESH and a top padding of -50. At 450 px the offset is 150, which
					// gives RELEASE_TO_REFRESH.
					int offset = (y - mStartY) / RATIO;
					int state = offset <= 0 ? DONE : offset >= mHeadViewHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					if (state != DONE) {
						// Keeps the header as the first shown row while it is pulled open.
						setSelection(0);
						mHeadView.setPadding(0, offset - mHeadViewHeight, 0, 0);
					}
					// The header views are redrawn only when the state changes, not on every move.
					if (state != mHeadState) {
						mHeadState = state;
						changeHeaderViewByState();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsRecord = false;
				// A cancel never refreshes, even past the threshold. Any other pulled state goes
				// back to DONE, which hides the header again.
				if (mHeadState == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
					pull2RefreshManually();
				} else if (mHeadState != DONE) {
					mHeadState = DONE;
					changeHeaderViewByState();
				}
				break;
			}
		}
		// The event always goes on to ListView as well, so normal scrolling and clicks keep
		// working.
		return super.onTouchEvent(event);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollViewListener == null || getChildCount() == 0) {
			return;
		}
		// The list has no scroll offset of its own: add up the heights of the rows above the first shown one.
		for (int i = 0; i < getChildCount(); i++) {
			// Records every shown row, header and footer included, under its list position.
			mItemHeights.put(firstVisibleItem + i, getChildAt(i).getHeight());
		}
		// The first shown row's top is zero or negative, so this is how far that row is scrolled
		// off.
		int y = -getChildAt(0).getTop();
		for (int i = 0; i < firstVisibleItem; i++) {
			// Positions never recorded count as 0, the SparseIntArray default.
			y += mItemHeights.get(i);
		}
		if (y != mLastScrollY) {
			// Reports the new and old y. The x values are always 0.
			mScrollViewListener.onScrollChanged(this, 0, y, 0, mLastScrollY);
			mLastScrollY = y;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Auto load starts only when scrolling stops with the last row, the footer, in view, and
		// only for the list's own footer.
		if (scrollState == SCROLL_STATE_IDLE && mIsAutoLoadMore && !isUserEndView && mEndRootView != null
				&& getFooterViewsCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}
}
