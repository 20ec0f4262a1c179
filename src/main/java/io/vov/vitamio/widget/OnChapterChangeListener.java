/*
 * Callback contract for chapter playback events: one chapter ending, a progress refresh, playing a
 * chapter, a cancelled confirmation, and a timer starting or stopping.
 */
package io.vov.vitamio.widget;

/**
 * @Title: OnChapterChangeListener.java
 * @Package io.vov.vitamio.widget
 */
public interface OnChapterChangeListener
{
    /**
     * Reports the chapter that ended and the chapter that follows, each as an index paired with
     * its encrypt id.
     */
    public void OnChapterEnd(int preChapterIndex,int nextChapterIndex,String preEncryptId,String nextEncryptId,boolean isPlayNextImmediately);
    public void OnUpdateChapterProgress();
    public void OnPlayChapter(int chapterIndex);
    public void OnCancelConfirm();
    public void OnStartTimer();
    public void OnStopTimer();
}
