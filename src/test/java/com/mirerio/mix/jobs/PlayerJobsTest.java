/*
 * End-to-end Robolectric tests of the course chapter player, the resource player and course
 * downloads, run against a local TestServer started once per class. Each test first logs in, then
 * drives real activities through the Host helpers: launch, follow to the next activity, and until
 * to poll a condition. The MediaPlayer shadow is told which data sources are playable before a
 * player starts, because only registered sources play. Results are checked in three places: the
 * local database through record(), the server through direct HTTP reads in ask() and progress(),
 * and the app's toasts and views.
 */
package com.mirerio.mix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lanraTro.R;
import com.mirerio.mix.activity.course.CourseInfoActivity_2016_V1;
import com.mirerio.mix.activity.course.VideoView2016;
import com.mirerio.mix.activity.course.VideoView2016_New;
import com.mirerio.mix.activity.course.VideoView2017_For99XB;
import com.mirerio.mix.activity.course.VideoViewPlayer;
import com.mirerio.mix.activity.main.MainActivity_V2;
import com.mirerio.mix.activity.main.SearchActivityV2;
import com.mirerio.mix.dao.CommonDAO;
import com.mirerio.mix.entity.EntityCourseResource;
import com.mirerio.mix.testing.Host;
import com.mirerio.mix.testing.TestServer;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.WebserviceMethodFactory;
import com.mirerio.videoview.VideoView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs C5-C7: the chapter player and its study records, the resource player, the course download. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    /**
     * Both are prefixes that tests complete: COURSE + "2" fills the last GUID group to twelve
     * characters, and SECTION + "201" does the same for a section.
     */
    static final String COURSE = "c0000000-0000-0000-0000-00000000000";
    static final String SECTION = "5ec00000-0000-0000-0000-000000000";

    static String base;
    Application app;

    @BeforeClass
    public static void server() {
        base = TestServer.start();
    }

    @Before
    public void logIn() {
        // Runs before every test, so each test starts from a fresh logged-in Application.
        app = TestServer.logIn("demo", "alice", "alice123");
    }

    /** The host's part: what android.media.MediaPlayer finds at a data source (a 10 min video). */
    void playable(Uri uri) {
        // The duration is 600000 ms (10 minutes) with no preparation delay; the 601-second idle in
        // c5 is chosen to pass this end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    File downloaded() {
        // Same name the app gives the downloaded video: the video prefix followed by the MD5 of
        // "video.mp4".
        return new File(ConfigUtil.GetVideoNamePrefix() + Util.MD5("video.mp4"));
    }

    CourseInfoActivity_2016_V1 detail(String courseID) {
        GlobalData.curCourseID = courseID;
        CourseInfoActivity_2016_V1 info = Host.launch(new Intent(app, CourseInfoActivity_2016_V1.class));
        ListView sections = (ListView) info.findViewById(R.id.list_course_info_section);
        // Waits for three things: the loading view is gone, at least one section is listed, and
        // the download button is enabled, so tests can click play or download at once.
        Host.until("the course's info and sections", () -> info.findViewById(R.id.loading).getVisibility() == View.GONE
                && sections.getAdapter().getCount() > 0 && info.findViewById(R.id.img_course_info_download).isEnabled());
        return info;
    }

    static VideoView video(android.app.Activity player) {
        return (VideoView) player.findViewById(R.id.vv);
    }

    /** How long the player's timer, just started again, takes to count 4 more seconds of play. */
    static long millisFor4Seconds(java.util.function.IntSupplier counted) {
        long begun = System.currentTimeMillis();
        // Returns the wall-clock time until the counter reaches 5. If two timers ran at once, the
        // count would rise about twice as fast, so callers require at least 2500 ms.
        Host.until("4 s more of play counted", () -> counted.getAsInt() >= 5);
        return System.currentTimeMillis() - begun;
    }

    /** Swipes up on the left half of the player, where the brightness is set; the system's setting stays as it was. */
    static <T extends android.app.Activity & android.view.GestureDetector.OnGestureListener> void swipeBrightness(T player) {
        ContentResolver settings = player.getContentResolver();
        // Sets a known mode and value first, so that the last two assertions can show the swipe
        // changed only the window.
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 100);
        // Worked numbers: starting from the brightness of 100, an upward scroll of 51 (y from 200
        // to 149, at x 0 on the left half) gives 151, so the window's brightness is 151/255.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 200, 0);
        player.onDown(down);
        player.onScroll(down, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 149, 0), 0, 51);
        assertEquals(151 / 255f, player.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(100, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    static void confirmExit(android.app.Activity player) {
        // The cancel button opens a confirmation dialog, and its positive button confirms; the
        // main looper is then idled so the finish runs before the check.
        video(player).getMediaController().findViewById(R.id.btnCancel).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(player.isFinishing());
    }

    /** RunStatus and RunTime of a section's local study record. */
    String record(String sectionID) {
        // The DAO is opened for reading and closed in finally, even when the query or cursor
        // throws.
        CommonDAO dao = CommonDAO.getInstance(app);
        dao.openRead();
        try {
            Cursor cs = dao.get("course_chapter_new", new String[] { "RunStatus", "RunTime" }, " SectionID=? ",
                    new String[] { sectionID }, "", "", "");
            // Only the first matching row is read; with no row, getString throws and the test
            // fails.
            cs.moveToNext();
            String out = cs.getString(0) + "/" + cs.getInt(1);
            cs.close();
            return out;
        } finally {
            dao.close();
        }
    }

    @Test
    public void c5_aVideoCoursePlaysItsSectionsRecordsThemAndMainPostsThem() {
        // Both the streaming URL and the downloaded file are registered, so the section plays from
        // whichever source the player picks.
        playable(Uri.parse(base + "files/video.mp4"));
        playable(Uri.fromFile(downloaded()));
        int before = progress(COURSE + "2");
        CourseInfoActivity_2016_V1 info = detail(COURSE + "2");
        info.findViewById(R.id.img_course_info_play).performClick();
        VideoView2016_New player = Host.follow(info, VideoView2016_New.class);
        VideoView vv = video(player);
        Host.until("the first section plays", vv::isPlaying);
        assertEquals(SECTION + "201", vv.getMediaController().curSectionID);
        swipeBrightness(player);
        // an error's stop and the next start within a second: one timer counts the play time, a second a second
        player.stopTimer();
        player.startTimer();
        // Stopping and restarting at once must leave only one running timer, which counts a second
        // per second.
        assertTrue(millisFor4Seconds(() -> player.curPlayTime) >= 2500);

        vv.getMediaController().findViewById(R.id.btn_next).performClick();
        Host.until("the next section plays", vv::isPlaying);
        assertEquals(SECTION + "202", vv.getMediaController().curSectionID);
        vv.getMediaController().findViewById(R.id.btn_last).performClick();
        Host.until("the previous section plays", vv::isPlaying);
        assertEquals(SECTION + "201", vv.getMediaController().curSectionID);
        assertFalse(VideoView.isPlayError);

        // the section plays to its end: it is marked complete and the next one starts
        ShadowLooper.idleMainLooper(601, TimeUnit.SECONDS);
        Host.until("the next section after the end", () -> (SECTION + "202").equals(vv.getMediaController().curSectionID) && vv.isPlaying());
        assertTrue(record(SECTION + "201"), record(SECTION + "201").startsWith("completed/"));
        ListView resources = (ListView) info.findViewById(R.id.list_course_info_resource);
        // Keeps the current item so the refresh can be detected later by a different object at
        // position 0.
        Object shown = resources.getAdapter().getItem(0);
        confirmExit(player);
        // the detail refreshes on the player's exit, its resources last; the records not yet posted stay as played
        Host.until("the detail's refresh", () -> resources.getAdapter().getCount() == 1 && resources.getAdapter().getItem(0) != shown);
        assertTrue(record(SECTION + "201"), record(SECTION + "201").startsWith("completed/"));
        assertFalse(record(SECTION + "202").endsWith("/0"));

        // back on the main screen the records are posted; the server then shows them
        Host.launch(new Intent(app, MainActivity_V2.class));
        String sections = "CourseSection&CourseID=" + COURSE + "2";
        // MainActivity_V2 posts the stored records; the regex waits until section 201's entry on
        // the server reads RunStatus completed.
        Host.until("the posted records", () -> ask(sections).matches(".*\"SectionID\":\"" + SECTION + "201\"[^}]*\"RunStatus\":\"completed\".*"));
        assertFalse(ask("CourseInfo&CourseID=" + COURSE + "2").contains("\"StudyTime\":0.0"));
        // the completed section counts whole, the other by its time played: the course's progress rises
        assertTrue(before + " -> " + progress(COURSE + "2"), progress(COURSE + "2") >= Math.max(50, before + 1));
    }

    /** The course's progress for alice, as the server now computes it. */
    static int progress(String courseID) {
        // Takes the first "Progress": number in the CourseInfo answer; a missing field fails the
        // assertion.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"Progress\":(\\d+)").matcher(ask("CourseInfo&CourseID=" + courseID));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    /** What the server answers alice now (read directly, so that no test read shares the app's database). */
    static String ask(String action) {
        // Sends only the action and MemberID, with no SessionID, and reads the whole body as
        // UTF-8.
        try (java.io.InputStream in = new java.net.URL(base + "study/api/service.ashx?Action=" + action
                + "&MemberID=" + GlobalData.curUser.MemberID).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // An I/O failure becomes an AssertionError, so the calling test fails instead of
            // declaring a checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void c6_aResourceVideoPlaysAndItsPlayTimeReachesTheServer() {
        playable(Uri.parse(base + "files/video.mp4"));
        // played from the search (no course detail open), its play time reaches the server's study record
        SearchActivityV2 search = Host.launch(new Intent(app, SearchActivityV2.class).putExtra("keyword", "Product tour").putExtra("searchtype", "5"));
        ListView found = (ListView) search.findViewById(R.id.list_search);
        // Counts only data rows, leaving out header and footer views, and waits until exactly one
        // resource is found.
        Host.until("the resource found", () -> found.getAdapter().getCount() - found.getHeaderViewsCount() - found.getFooterViewsCount() == 1);
        found.getAdapter().getView(1, null, found).findViewById(R.id.img_resource_item_open_download_file).performClick();
        VideoView2017_For99XB again = Host.follow(search, VideoView2017_For99XB.class);
        Host.until("the resource plays", () -> video(again).isPlaying() && again.curPlayTime >= 4);
        swipeBrightness(again);
        again.stopTimer();
        again.startTimer();
        assertTrue(millisFor4Seconds(() -> again.curPlayTime) >= 2500);
        confirmExit(again);
        // Waits until the server's BrowseCount for the resource reads 51 to 59.
        Host.until("the server's study record", () -> ask("ResourceList&Keyword=Product+tour").matches(".*\"BrowseCount\":5[1-9].*"));

        // played from a course detail, its progress comes back to the detail
        CourseInfoActivity_2016_V1 info = detail(COURSE + "1");
        ListView resources = (ListView) info.findViewById(R.id.list_course_info_resource);
        Host.until("the resources", () -> resources.getAdapter().getCount() == 2);
        EntityCourseResource video = (EntityCourseResource) resources.getAdapter().getItem(1);
        assertEquals(0, video.getProgress());
        resources.getAdapter().getView(1, null, resources).findViewById(R.id.layout_course_resource_openfile).performClick();
        VideoView2017_For99XB player = Host.follow(info, VideoView2017_For99XB.class);
        Host.until("the resource plays for 3 s", () -> video(player).isPlaying() && player.curPlayTime >= 4);
        confirmExit(player);

        // The adapter may be refilling while it is polled, so an IndexOutOfBoundsException counts
        // as "not yet".
        Host.until("the resource's progress comes back from the server", () -> {
            try {
                return ((EntityCourseResource) resources.getAdapter().getItem(1)).getProgress() >= 1;
            } catch (IndexOutOfBoundsException refilling) {
                return false;
            }
        });
    }

    @Test
    public void c7_aCourseDownloadsCanBeStoppedAndPlaysFromItsFiles() throws Exception {
        // a download stopped while it connects (to a host that answers only after the stop) leaves nothing
        CourseInfoActivity_2016_V1 zip = detail(COURSE + "3");
        // Port 0 takes a free local port; the course's zip URL is pointed there, so the download
        // connects to a socket the test controls.
        try (ServerSocket host = new ServerSocket(0)) {
            GlobalData.curCourseInfo.setZipFile("http://127.0.0.1:" + host.getLocalPort() + "/files/course-3.zip");
            zip.findViewById(R.id.img_course_info_download).performClick();
            assertEquals(View.VISIBLE, zip.findViewById(R.id.layout_course_info_download).getVisibility());
            // The AsyncTask started by the click is captured instead of run, and the executor is
            // reset right after, so the test decides when the download thread starts.
            List<Runnable> started = new ArrayList<Runnable>();
            ShadowPausedAsyncTask.overrideExecutor(started::add);
            zip.findViewById(R.id.btn_pause_download).performClick();
            ShadowPausedAsyncTask.overrideExecutor(null);
            // The last captured task is the download, run on a real thread so that it can block on
            // the socket.
            Thread download = new Thread(started.get(started.size() - 1));
            download.start();
            // accept() gives up after 15 s instead of hanging the test if no connection comes.
            host.setSoTimeout(15000);
            try (Socket connection = host.accept()) {
                // Stop is pressed while the connection is open but before any response, so the
                // download is stopped during its connect.
                zip.findViewById(R.id.btn_pause_download).performClick();
                connection.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 3\r\nConnection: close\r\n\r\nzip".getBytes());
            }
            download.join(15000);
        }
        // Runs the posted UI work, so the interrupted-download toast is shown before it is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals("下载已中断", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(ConfigUtil.GetVideoAbsPath() + Util.MD5("course-3.zip") + ".zip").exists());

        // Removes the file left by earlier tests, so the length check below sees a fresh download.
        downloaded().delete();
        CourseInfoActivity_2016_V1 info = detail(COURSE + "2");
        info.findViewById(R.id.img_course_info_download).performClick();
        info.findViewById(R.id.btn_pause_download).performClick();
        Host.until("the course is downloaded", () -> "课程下载完成!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_download_complete).getVisibility());
        // The file must hold exactly the 24 bytes the test server serves for this course.
        assertEquals(24, downloaded().length());

        // only the downloaded file can be played
        playable(Uri.fromFile(downloaded()));
        info.findViewById(R.id.img_course_info_play).performClick();
        VideoView2016_New player = Host.follow(info, VideoView2016_New.class);
        Host.until("the downloaded section plays", video(player)::isPlaying);
        assertFalse(VideoView.isPlayError);

        // a packaged course whose first lesson is already on disk still downloads its second
        File first = new File(ConfigUtil.GetVideoAbsPath() + Util.MD5("course-4-1.zip") + ".zip");
        File second = new File(ConfigUtil.GetVideoAbsPath() + Util.MD5("course-4-2.zip") + ".zip");
        // Writes the first lesson's zip in advance; the test then waits for the second lesson's
        // file and checks it holds 248 bytes.
        java.nio.file.Files.write(first.toPath(), "zip".getBytes());
        CourseInfoActivity_2016_V1 lessons = detail(COURSE + "4");
        lessons.findViewById(R.id.img_course_info_download).performClick();
        lessons.findViewById(R.id.btn_pause_download).performClick();
        Host.until("the second lesson is downloaded", second::exists);
        assertEquals(248, second.length());
    }

    @Test
    public void theOlderChapterPlayersPlayTheCourse() {
        playable(Uri.parse(base + "files/video.mp4"));
        playable(Uri.fromFile(downloaded()));
        detail(COURSE + "1");
        // Each older player is launched straight from an intent carrying sectionID and courseID,
        // and must stay open with the sections loaded by detail().
        for (Class<? extends android.app.Activity> older : List.of(VideoView2016.class, VideoViewPlayer.class)) {
            Intent intent = new Intent(app, older);
            intent.putExtra("sectionID", SECTION + "102");
            intent.putExtra("courseID", COURSE + "1");
            android.app.Activity player = Host.launch(intent);
            assertFalse(player.isFinishing());
        }
        // with no sections to play, each player says so and closes
        GlobalData.listSection.clear();
        for (Class<? extends android.app.Activity> each : List.of(VideoView2016_New.class, VideoView2016.class, VideoViewPlayer.class)) {
            ShadowToast.reset();
            // The empty GUID is passed as the section ID, so no section can match it.
            Intent intent = new Intent(app, each).putExtra("sectionID", WebserviceMethodFactory.UUID_EMPTY).putExtra("courseID", COURSE + "1");
            assertTrue(Host.launch(intent).isFinishing());
            assertEquals("This course has no playable section", ShadowToast.getTextOfLatestToast());
        }
    }
}
