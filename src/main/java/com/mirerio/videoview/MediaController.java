/*
 * Builds the player's overlay from a layout and wires its buttons to the attached VideoView
 * (mPlayer) and to that view's OnChapterChangeListener. setVideoView must be called before the
 * buttons are used, since their handlers call mPlayer directly; it also attaches the controller to
 * the video's parent and fills the chapter rows. show starts a once-a-second progress refresh and
 * an auto-hide timer, and hide cancels both. Chapter choice is shared through curChapterIndex,
 * which a menu row sets before asking the screen to play chapter -1.
 */
package com.mirerio.videoview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.util.DateTools;

import org.json.JSONObject;

/**
 * The chapter player's control bar: it lies over its VideoView (added to the view's parent) with play/pause, seek bar and times,
 * exit, previous/next chapter and the chapter menu. Each menu row is a LinearLayout whose tag is the
 * chapter's JSONObject, with the ids imgProgress, imgProgressBlock1 and imgProgressComplete whose
 * progress the screen draws (OnUpdateChapterProgress). A touch on the video shows or hides the bars.
 */
public class MediaController extends FrameLayout {

    /**
     * Milliseconds the bars stay up after show before mFadeOut hides them; passing 0 to show keeps
     * them up until hide.
     */
    static final int sDefaultTimeout = 3000;

    /** index in VideoView.curChapterList of the chapter playing */
    public int curChapterIndex = 0;
    /** SectionID of the chapter playing */
    public String curSectionID = "";
    /** the chapter menu rows */
    public ViewGroup layoutScroll;
    /** the chapter menu */
    public View layout_scroll_out;

    VideoView mPlayer;
    private final View mBars;
    private final TextView mPauseButton;
    private final SeekBar mProgress;
    private final TextView mCurrentTime;
    private final TextView mEndTime;
    private final TextView mFileName;
    private boolean mShowing;
    private boolean mDragging;

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Refreshes the seek bar and times, then reposts itself every second while the bars show; hide
     * removes the pending post and show restarts it at once.
     */
    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            setProgress();
            if (mShowing) {
                postDelayed(this, 1000);
            }
        }
    };

    public MediaController(Context context) {
        this(context, R.layout.newvideo_mediacontroller);
    }

    protected MediaController(Context context, int layoutId) {
        super(context);
        // Inflates into this FrameLayout itself, so the lookups below search the inflated layout;
        // an id the layout lacks yields null, and the chapter views are checked for that.
        LayoutInflater.from(context).inflate(layoutId, this);
        mBars = findViewById(R.id.layoutPlay);
        mPauseButton = (TextView) findViewById(R.id.mediacontroller_play_pause);
        mProgress = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
        mCurrentTime = (TextView) findViewById(R.id.mediacontroller_time_current);
        mEndTime = (TextView) findViewById(R.id.mediacontroller_time_total);
        mFileName = (TextView) findViewById(R.id.mediacontroller_file_name);
        layoutScroll = (ViewGroup) findViewById(R.id.layout_scroll);
        layout_scroll_out = findViewById(R.id.layout_scroll_out);

        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
                // Restarts the auto-hide countdown and refreshes the play/pause look after the
                // toggle.
                show(sDefaultTimeout);
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer.mOnChapterChangeListener != null) {
                    mPlayer.mOnChapterChangeListener.OnCancelConfirm();
                }
            }
        });
        // Previous (0) and next (1) go straight to OnPlayChapter; the screen decides which chapter
        // that means.
        bindChapterButton(R.id.btn_last, 0);
        bindChapterButton(R.id.btn_next, 1);
        View btnChapter = findViewById(R.id.btnChapter);
        if (btnChapter != null) {
            btnChapter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the menu when it is GONE or INVISIBLE and closes it when it is
                    // VISIBLE.
                    showChapterMenu(layout_scroll_out.getVisibility() != View.VISIBLE);
                }
            });
        }
        // The bar's range is 0..1000, a per-mille of the duration; setProgress and the seek
        // listener convert on that scale.
        mProgress.setMax(1000);
        mProgress.setOnSeekBarChangeListener(mSeekListener);

        // Clickable so that the screen's own touch listener (the gesture players) sees the whole gesture.
        setClickable(true);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a press toggles, and only once the video is prepared, so taps while loading
                // or after an error leave the bars as they are.
                if (event.getAction() == MotionEvent.ACTION_DOWN && mPlayer != null && mPlayer.isInPlaybackState()) {
                    mPlayer.toggleMediaControlsVisiblity();
                }
                return true;
            }
        });
        // Starts hidden until onPrepared or a tap shows it.
        hide();
    }

    /**
     * A layout without this id is skipped, so no handler is set.
     */
    private void bindChapterButton(int id, final int type) {
        View button = findViewById(id);
        if (button != null) {
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPlayer.mOnChapterChangeListener != null) {
                        mPlayer.mOnChapterChangeListener.OnPlayChapter(type);
                    }
                }
            });
        }
    }

    /** Lays the controller over the video and fills the chapter menu from VideoView.curChapterList. */
    void setVideoView(VideoView player) {
        mPlayer = player;
        ViewParent parent = player.getParent();
        // Adds itself only once: a controller that already has a parent is not added again, and a
        // video whose parent is not a ViewGroup leaves the controller unattached.
        if (getParent() == null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Layouts without the chapter list stop here, after the player is linked.
        if (layoutScroll == null) {
            return;
        }
        // Rows are rebuilt from scratch so a second call does not duplicate them.
        layoutScroll.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < VideoView.curChapterList.size(); i++) {
            // Copied to a final so each row's click handler keeps its own position.
            final int index = i;
            JSONObject chapter = VideoView.curChapterList.get(i);
            // Inflated against the list but not attached, so the row gets the list's layout
            // params; addView below attaches it.
            View row = inflater.inflate(R.layout.newvideo_item_chapterlist, layoutScroll, false);
            // SecLength is cut to whole seconds before formatting, e.g. 125.7 is passed as 125; a
            // missing value gives 0.
            row.setTag(chapter);
            ((TextView) row.findViewById(R.id.txtChapterName)).setText(chapter.optString("ScoTitle", ""));
            ((TextView) row.findViewById(R.id.txtChapterLength))
                    .setText(DateTools.getTimeStr((int) chapter.optDouble("SecLength", 0)));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPlayer.mOnChapterChangeListener != null) {
                        // The index is recorded only when a listener exists, so without one a tap
                        // changes nothing; -1 asks the screen to play the chapter at
                        // curChapterIndex.
                        curChapterIndex = index;
                        mPlayer.mOnChapterChangeListener.OnPlayChapter(-1);
                    }
                }
            });
            layoutScroll.addView(row);
        }
    }

    void setFileName(String name) {
        mFileName.setText(name);
    }

    /** The video is ready: the bars show, the chapter's name and row too, the menu as it was. */
    void onPrepared() {
        if (layoutScroll != null) {
            // Guards against an index outside the current list, such as after a shorter list was
            // set.
            if (curChapterIndex >= 0 && curChapterIndex < VideoView.curChapterList.size()) {
                mFileName.setText(VideoView.curChapterList.get(curChapterIndex).optString("ScoTitle", ""));
            }
            showChapterMenu(VideoView.isShowChapterMenu);
        }
        show(sDefaultTimeout);
    }

    /**
     * Reached from the btnChapter handler and from onPrepared once layoutScroll is known to exist.
     * Opening marks only the row at curChapterIndex as selected and then asks the screen to redraw
     * the rows' progress; closing does neither.
     */
    private void showChapterMenu(boolean open) {
        layout_scroll_out.setVisibility(open ? View.VISIBLE : View.GONE);
        if (open) {
            for (int i = 0; i < layoutScroll.getChildCount(); i++) {
                layoutScroll.getChildAt(i).setSelected(i == curChapterIndex);
            }
            if (mPlayer.mOnChapterChangeListener != null) {
                mPlayer.mOnChapterChangeListener.OnUpdateChapterProgress();
            }
        }
    }

    /**
     * Pending refresh and fade runnables are removed before reposting, so repeated calls never
     * stack timers; the refresh runs at once through post.
     */
    public void show(int timeout) {
        mShowing = true;
        mBars.setVisibility(View.VISIBLE);
        updatePausePlay();
        removeCallbacks(mShowProgress);
        post(mShowProgress);
        removeCallbacks(mFadeOut);
        if (timeout != 0) {
            postDelayed(mFadeOut, timeout);
        }
    }

    /**
     * Removing both runnables stops refreshes and any late fade while hidden.
     */
    public void hide() {
        mShowing = false;
        mBars.setVisibility(View.GONE);
        removeCallbacks(mShowProgress);
        removeCallbacks(mFadeOut);
    }

    public boolean isShowing() {
        return mShowing;
    }

    void updatePausePlay() {
        // The selected state drives the button's play/pause look; with no player it shows as not
        // playing.
        mPauseButton.setSelected(mPlayer != null && mPlayer.isPlaying());
    }

    private void setProgress() {
        // Skipped while the user drags, so the thumb is not pulled back to the playing position.
        if (mPlayer == null || mDragging) {
            return;
        }
        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        // Duration is -1 until the video is in a playback state, and the bar is then left as it
        // is; e.g. 30 000 ms of 120 000 ms gives 250 of 1000.
        if (duration > 0) {
            mProgress.setProgress((int) (1000L * position / duration));
        }
        mCurrentTime.setText(DateTools.getTimeStr((int) (position / 1000)));
        // A negative duration shows as 0.
        mEndTime.setText(DateTools.getTimeStr((int) (Math.max(duration, 0) / 1000)));
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            // show(0) keeps the bars up for the whole drag; the stop handler brings the timeout
            // back.
            show(0);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser && mPlayer != null) {
                // Seeks on every user move, not only on release, mapping per-mille back to ms: 250
                // of a 120 000 ms video seeks to 30 000 ms.
                long position = mPlayer.getDuration() * progress / 1000L;
                mPlayer.seekTo(position);
                mCurrentTime.setText(DateTools.getTimeStr((int) (position / 1000)));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            show(sDefaultTimeout);
        }
    };
}
