package com.mirerio.videoview;

/**
 * What the chapter player's view and its MediaController ask of the screen that shows them: the same
 * six calls as io.vov.vitamio.widget.OnChapterChangeListener.
 */
public interface OnChapterChangeListener
{
    /**
     * Called when a chapter finishes; carries both the ending and the following chapter's index
     * and encrypt id.
     */
    public void OnChapterEnd(int preChapterIndex,int nextChapterIndex,String preEncryptId,String nextEncryptId,boolean isPlayNextImmediately);
    /** The chapter menu was opened: its rows' progress bars are to be brought up to date. */
    public void OnUpdateChapterProgress();
    /** 0 = the previous chapter, 1 = the next one, -1 = the one MediaController.curChapterIndex names. */
    public void OnPlayChapter(int chapterIndex);
    /** The user asked to leave the player. */
    public void OnCancelConfirm();
    /** Playing has started: the study time counts from here. */
    public void OnStartTimer();
    /** Playing has failed: the study time stops counting. */
    public void OnStopTimer();
}
