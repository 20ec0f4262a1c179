package com.mirerio.videoview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;

/** A chapter that was downloaded plays from its file (SDCARD_VIDEO_DIR + Md5FileName), any other from its URL. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void aDownloadedChapterPlaysFromItsFile() throws Exception {
        File downloaded = dir.newFile("0cc175b9c0f1b6a831c399e269772661");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        VideoView view = new VideoView(activity, null);
        frame.addView(view);
        activity.setContentView(frame);
        // Only the local file can be played here: the URLs name no server.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(downloaded)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));

        ArrayList<JSONObject> chapters = new ArrayList<JSONObject>();
        chapters.add(new JSONObject().put("SectionID", "s1").put("Md5FileName", downloaded.getName()));
        chapters.add(new JSONObject().put("SectionID", "s2").put("Md5FileName", "92eb5ffee6ae2fec3ad71c777531578f"));
        view.SDCARD_VIDEO_DIR = dir.getRoot().getPath() + "/";
        view.setChapterArrayList(chapters);
        view.setMediaController(new MediaController(activity));
        boolean[] failed = {false};
        view.setOnErrorListener((mp, what, extra) -> failed[0] = true);

        view.getMediaController().curSectionID = "s1";
        view.setVideoURI(Uri.parse("http://127.0.0.1:9/video/one.mp4"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isPlaying());
        assertFalse(failed[0]);

        view.stopPlayback();
        view.getMediaController().curSectionID = "s2";
        view.setVideoURI(Uri.parse("http://127.0.0.1:9/video/two.mp4"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(failed[0]);
        assertTrue(VideoView.isPlayError);
    }
}
