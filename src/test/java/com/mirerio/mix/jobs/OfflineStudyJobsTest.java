/*
 * Robolectric tests that drive the app's offline mode, its study-plan screens, the old SOAP-style
 * calls and the download and change services against a local test server. The server starts once
 * per class, and each test logs in again, so every test starts from a fresh Application and
 * current user. Most offline tests first call downloadCourseAndDocument, which fills the database
 * through the online managers and writes files where a finished download would put them. They then
 * cut the network and walk the screens, waiting on list contents through Host.until. Static state
 * in GlobalData and DownloadTools lives across tests, so the service test clears the download
 * queues before it uses them.
 */
package com.mirerio.mix.jobs;

import static com.mirerio.mix.testing.Host.hosted;
import static com.mirerio.mix.testing.Host.network;
import static com.mirerio.mix.testing.Host.row;
import static com.mirerio.mix.testing.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.activity.course.CourseInfoActivity_2016_V1;
import com.mirerio.mix.activity.course.VideoView2016_New;
import com.mirerio.mix.activity.login.WelcomeActivity;
import com.mirerio.mix.activity.main.MainActivity;
import com.mirerio.mix.activity.main.MainActivity_V2;
import com.mirerio.mix.activity.main.StudyActivity;
import com.mirerio.mix.activity.main.WebviewOfflineActivity;
import com.mirerio.mix.activity.offline.OfflineCourseActivity;
import com.mirerio.mix.activity.offline.OfflineCourseInfoActivity;
import com.mirerio.mix.activity.offline.OfflineMainActivity;
import com.mirerio.mix.activity.study.GrantActivity;
import com.mirerio.mix.activity.study.StudyMapActivity;
import com.mirerio.mix.activity.study.TrainPlanActivity;
import com.mirerio.mix.dao.CommonDAO;
import com.mirerio.mix.entity.EntityMapStepDeatilInfo;
import com.mirerio.mix.entity.MobileCourse_Info;
import com.mirerio.mix.service.ChangeService;
import com.mirerio.mix.service.DownloadDocumentService;
import com.mirerio.mix.service.DownloadTools;
import com.mirerio.mix.service.DownloadVideoService;
import com.mirerio.mix.testing.Host;
import com.mirerio.mix.testing.TestServer;
import com.mirerio.mix.util.AppUtil;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.Function;
import com.mirerio.mix.webservice.ManagerCourse;
import com.mirerio.mix.webservice.ManagerDocument;
import com.mirerio.videoview.VideoView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs H1 (offline mode), I1 (study plans), K1 (the legacy SOAP calls), K2 (the services). */
@RunWith(RobolectricTestRunner.class)
public class OfflineStudyJobsTest {

    /**
     * Course IDs as the test server's data defines them; tests compare them against intent extras,
     * GlobalData.curCourseID and the offline player's URL.
     */
    static final String COURSE1 = "c0000000-0000-0000-0000-000000000001"; // type 2, two videos
    static final String COURSE3 = "c0000000-0000-0000-0000-000000000003"; // type 1, one zip

    /**
     * Base URL returned by TestServer.start; the service test appends file paths to it to build
     * download URLs.
     */
    static String server;
    Application app;

    @BeforeClass
    public static void server() {
        // Runs once for the class, so all tests in it share one server and its data.
        server = TestServer.start();
    }

    @Before
    public void logIn() {
        // Replaces app before every test; a test that needs another account logs in again itself,
        // and the later helpers then use that login.
        app = TestServer.logIn("demo", "alice", "alice123");
    }

    /**
     * Creates the parent directories but not the file, so a later Files.write or Files.copy does
     * not fail on a missing directory.
     */
    static File file(String path) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        return f;
    }

    /** What browsing and downloading leave: course, section and document rows from the online managers, the files on disk. */
    String downloadCourseAndDocument() throws Exception {
        // Each manager call fetches from the test server and stores rows in the app's database; a
        // result other than "success" stops the test here, before any offline screen opens.
        assertEquals("success", ManagerCourse.GetCourseList(app, 0, 0, "", true, ""));
        for (String id : new String[] { COURSE1, COURSE3 }) {
            assertEquals("success", ManagerCourse.GetCourseInfo(app, id));
            assertEquals("success", ManagerCourse.GetCourseSection(app, id, new ArrayList<>()));
        }
        assertEquals("success", ManagerDocument.GetDocumentList(app, 0, 0, "", true, ""));
        // The video file is named by the configured prefix plus the MD5 of the URL's file name, as
        // the download and play code look it up. One byte is enough because ShadowMediaPlayer, not
        // the file, supplies the media info.
        Files.write(file(ConfigUtil.GetVideoNamePrefix() + Util.MD5("video.mp4")).toPath(), new byte[] { 1 });
        // A real zip is copied because the offline detail unpacks it; the test later checks that
        // its sco1.htm exists. REPLACE_EXISTING keeps a second run from failing with
        // FileAlreadyExistsException.
        Files.copy(new File("stubs/server/data/files/course-3.zip").toPath(),
                file(ConfigUtil.GetVideoNamePrefix() + Util.MD5("course-3.zip") + ".zip").toPath(), StandardCopyOption.REPLACE_EXISTING);
        CommonDAO dao = CommonDAO.getInstance(app);
        dao.openRead();
        // Reads the first course_document row; moveToFirst is asserted so that an empty table
        // fails here and not as a cursor error.
        Cursor c = dao.getAll("course_document", null, null, null, null, null, null);
        assertTrue(c.moveToFirst());
        String subject = c.getString(c.getColumnIndex("Subject"));
        String name = c.getString(c.getColumnIndex("FileUrl"));
        c.close();
        dao.close();
        // The saved document is named by the last segment of FileUrl, for example
        // ".../files/document.pdf" gives "document.pdf"; with no slash, lastIndexOf returns -1 and
        // the whole name is kept.
        Files.write(file(ConfigUtil.GetDocumentAbsPath() + name.substring(name.lastIndexOf('/') + 1)).toPath(), new byte[] { 1 });
        // The Subject is returned because the offline document list shows it as the row title the
        // test looks for.
        return subject;
    }

    /**
     * The row's adapter position is kept as an Integer tag under R.id.tv_title; performItemClick
     * with that position and the adapter's item id fires the list's OnItemClickListener as a tap
     * would.
     */
    static void click(ListView list, View row) {
        int p = (Integer) row.getTag(R.id.tv_title);
        list.performItemClick(row, p, list.getItemIdAtPosition(p));
    }

    @Test
    public void h1_withoutNetworkTheStartReachesOfflineModeWhichListsAndPlaysAndGoesBackOnline() throws Exception {
        // Seeds courses, documents and files while online, and saves the current user's
        // preferences before the network goes off.
        downloadCourseAndDocument();
        AppUtil.updateCurUserPref(app);
        network(false);

        WelcomeActivity welcome = Host.launch(new Intent(app, WelcomeActivity.class));
        // The privacy layout shows only when the policy has not been accepted yet, so agreeing is
        // conditional.
        if (welcome.findViewById(R.id.layout_private_policy).isShown()) {
            welcome.findViewById(R.id.tv_agree).performClick();
        }
        Intent next = Host.nextStarted(welcome);
        // Started intents without a component are the permission request; they are skipped until
        // the first explicit activity intent, which must be the offline main screen.
        while (next.getComponent() == null) { // the phone-state permission request
            next = Host.nextStarted(welcome);
        }
        assertEquals(OfflineMainActivity.class.getName(), next.getComponent().getClassName());
        OfflineMainActivity main = Host.launch(next);
        // hosted returns the activity shown inside the main screen; its list is where the offline
        // courses appear.
        OfflineCourseActivity offline = (OfflineCourseActivity) hosted(main);
        ListView courses = offline.findViewById(R.id.list_offline_course);
        // Two rows, one per seeded course: the video course and the zip course.
        Host.until("both downloaded courses", () -> courses.getAdapter().getCount() == 2);
        main.findViewById(R.id.btn_offline_main_today).performClick();
        assertEquals("Switched to offline mode", ShadowToast.getTextOfLatestToast());

        // the zip course: offline detail, then the offline player
        offline.findViewById(R.id.layout_offline_menu_course).performClick();
        // The list reloads after the menu click, so the test waits for the row before clicking it.
        Host.until("the zip course", () -> row(courses, R.id.txt_course_item_title, "Java Basics") != null);
        click(courses, row(courses, R.id.txt_course_item_title, "Java Basics"));
        OfflineCourseInfoActivity info = Host.follow(main, OfflineCourseInfoActivity.class);
        Host.until("the course detail", () -> text(info, R.id.txt_offline_course_info_coursename).equals("Java Basics"));
        String prefix = ConfigUtil.GetVideoNamePrefix();
        // After the detail loads, the player page and the zip's unpacked contents, in a folder
        // named by the zip's MD5, must exist under the video prefix.
        assertTrue(new File(prefix + "mixplayer/Course/MobilePlay/courseOfflineV2.htm").isFile());
        assertTrue(new File(prefix + Util.MD5("course-3.zip") + "/sco1.htm").isFile());
        info.findViewById(R.id.img_offline_course_info_play).performClick();
        WebviewOfflineActivity player = Host.follow(info, WebviewOfflineActivity.class);
        WebView wv = player.findViewById(R.id.wv_common);
        // The player loads the local page with the course ID as a query parameter, for example
        // "...courseOfflineV2.htm?courseid=" followed by COURSE3.
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("file:" + prefix + "mixplayer/Course/MobilePlay/courseOfflineV2.htm?courseid=" + COURSE3));
        // the page asks the app for the sections: every section comes whole, with its length
        Object bridge = shadowOf(wv).getJavascriptInterface("Android");
        // The page's JavaScript bridge is registered under the name "Android". Its method is found
        // and called by reflection because the test cannot name its class; setAccessible allows
        // the call even if that class is not public.
        Method sections = bridge.getClass().getMethod("getcoursesection", String.class, String.class);
        sections.setAccessible(true);
        String xml = (String) sections.invoke(bridge, COURSE3, GlobalData.curUser.MemberID);
        // The reply must close both the last Section and the CourseSection root, so no section is
        // cut off; SecLength 0.0 shows the length field is present.
        assertTrue(xml, xml.endsWith("</Section></CourseSection>"));
        assertTrue(xml, xml.contains("<ScoHref>sco2.htm</ScoHref>") && xml.contains("<SecLength>0.0</SecLength>"));
        // a course never studied (the list calls leave its LastStudySectionID empty) lists its sections too
        CommonDAO dao = CommonDAO.getInstance(app);
        dao.openWrite();
        // Clearing LastStudySectionID to null mimics a course the user never opened; the same call
        // must still return every section.
        assertTrue(dao.update("course", new String[] { "LastStudySectionID" }, new String[] { null }, " CourseID=? ", new String[] { COURSE3 }));
        dao.close();
        xml = (String) sections.invoke(bridge, COURSE3, GlobalData.curUser.MemberID);
        assertTrue(xml, xml.endsWith("</Section></CourseSection>") && xml.contains("<ScoHref>sco2.htm</ScoHref>"));

        // back online: logs in again and opens the main screen
        network(true);
        // Only works with the network back on: it logs in again, starts the online main screen and
        // finishes the offline one.
        main.findViewById(R.id.btn_online).performClick();
        assertEquals(MainActivity_V2.class.getName(), Host.nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void h1_videoCoursesPlayInThePlayerAndDelete() throws Exception {
        // Logs in as the account with no study record for the video course, so its last study
        // section is the first one.
        app = TestServer.logIn("demo", "bob", "bob123"); // bob never studied Leading Teams
        downloadCourseAndDocument();
        network(false);
        OfflineMainActivity main = Host.launch(new Intent(app, OfflineMainActivity.class));
        OfflineCourseActivity offline = (OfflineCourseActivity) hosted(main);
        ListView courses = offline.findViewById(R.id.list_offline_course);
        Host.until("the video course", () -> row(courses, R.id.txt_course_item_title, "Leading Teams") != null);
        click(courses, row(courses, R.id.txt_course_item_title, "Leading Teams"));
        OfflineCourseInfoActivity info = Host.follow(main, OfflineCourseInfoActivity.class);
        Host.until("the course detail", () -> text(info, R.id.txt_offline_course_info_coursename).equals("Leading Teams"));
        info.findViewById(R.id.img_offline_course_info_play).performClick();
        Intent play = Host.nextStarted(info);
        assertEquals(VideoView2016_New.class.getName(), play.getComponent().getClassName());
        assertEquals(COURSE1, play.getStringExtra("courseID"));
        // The player gets the section stored in the offline course info, not a fixed one.
        assertEquals(GlobalData.curCourseInfoOffline.getLastStudySectionID(), play.getStringExtra("sectionID"));
        // a course never studied plays from its first section
        File video = new File(ConfigUtil.GetVideoNamePrefix() + Util.MD5("video.mp4"));
        // Registers a 600000 ms, that is 10 minute, duration with no preparation delay for the
        // local file, so VideoView can prepare and start playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(video)), new ShadowMediaPlayer.MediaInfo(600000, 0));
        VideoView2016_New player = Host.launch(play);
        Host.until("the section plays offline", ((VideoView) player.findViewById(R.id.vv))::isPlaying);

        // The search button toggles the rows' delete controls, which the delete clicks below need.
        offline.findViewById(R.id.btn_widget_search).performClick();
        row(courses, R.id.txt_course_item_title, "Leading Teams").findViewById(R.id.layout_item_course_delete_download).performClick();
        // Deleting removes the file from disk at once, before the list reloads to one row.
        assertFalse(video.exists());
        Host.until("only the zip course left", () -> courses.getAdapter().getCount() == 1);
        row(courses, R.id.txt_course_item_title, "Java Basics").findViewById(R.id.layout_item_course_delete_download).performClick();
        // The zip course's delete removes its .zip file, leaving the list empty.
        assertFalse(new File(ConfigUtil.GetVideoNamePrefix() + Util.MD5("course-3.zip") + ".zip").exists());
        Host.until("no course left", () -> courses.getAdapter().getCount() == 0);
        // the way back online needs the network
        main.findViewById(R.id.btn_online).performClick();
        // The network is still off, so the switch back online fails and shows the failure string
        // resource.
        assertEquals(app.getString(R.string.common_online_change_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void h1_documentsOpenAndDelete() throws Exception {
        // Keeps the document's Subject to find its row in the offline document list.
        String document = downloadCourseAndDocument();
        network(false);
        OfflineMainActivity main = Host.launch(new Intent(app, OfflineMainActivity.class));
        OfflineCourseActivity offline = (OfflineCourseActivity) hosted(main);
        ListView courses = offline.findViewById(R.id.list_offline_course);
        // The course list loads first; the test waits for it so the menu switch does not race that
        // load.
        Host.until("the downloaded courses first", () -> courses.getAdapter().getCount() == 2);
        // open, then delete (the delete toggle)
        offline.findViewById(R.id.layout_offline_menu_document).performClick();
        // Switches to the document tab; rows are found by the Subject returned by the seeding
        // step.
        ListView documents = offline.findViewById(R.id.list_offline_document);
        Host.until("the downloaded document", () -> row(documents, R.id.txt_document_item_title, document) != null);
        row(documents, R.id.txt_document_item_title, document).findViewById(R.id.img_document_item_open_download_file).performClick();
        Intent open = Host.nextStarted(offline);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The open action is an ACTION_VIEW intent whose data points into the document directory.
        assertTrue(open.getData().getPath().startsWith(ConfigUtil.GetDocumentAbsPath()));
        offline.findViewById(R.id.btn_widget_search).performClick();
        row(documents, R.id.txt_document_item_title, document).findViewById(R.id.layout_item_document_delete_download).performClick();
        assertFalse(new File(open.getData().getPath()).exists());
        // After the delete the empty-result layout shows instead of the list.
        Host.until("no document left", () -> offline.findViewById(R.id.layout_no_result).isShown());
    }

    @Test
    public void i1_studyPlansOpenTheirMapWhoseTasksOpenTheirTargetsGrantsAndTrainingPlanList() {
        // Uses the older MainActivity, whose study tab hosts StudyActivity and its plan list.
        MainActivity old = Host.launch(new Intent(app, MainActivity.class));
        old.findViewById(R.id.btn_main_study).performClick();
        StudyActivity study = (StudyActivity) hosted(old);
        ListView plans = study.findViewById(R.id.listview_study_map);
        // Plans and grants share one list, so the test waits until all three titles are present.
        Host.until("alice's plans and grants", () -> row(plans, R.id.tv_study_map_title, "Safety training plan") != null
                && row(plans, R.id.tv_study_map_title, "New manager path") != null && row(plans, R.id.tv_study_map_title, "Authorised study") != null);

        click(plans, row(plans, R.id.tv_study_map_title, "New manager path"));
        StudyMapActivity map = Host.follow(old, StudyMapActivity.class);
        LinearLayout steps = map.findViewById(R.id.layout_step);
        // The map builds one child view per step; two steps are expected.
        Host.until("the map's steps", () -> steps.getChildCount() == 2);
        assertEquals("New manager path", text(map, R.id.tv_title));
        ViewGroup first = steps.getChildAt(0).findViewById(R.id.layout_map_detail);
        // each task's icon follows its kind (DetailType), the small badge its study type
        boolean kindDiffersFromStudyType = false;
        for (int k = 0; k < 2; k++) {
            ViewGroup tasks = steps.getChildAt(k).findViewById(R.id.layout_map_detail);
            for (int m = 0; m < tasks.getChildCount(); m++) {
                EntityMapStepDeatilInfo task = GlobalData.listStudyMapStepInfo.get(k).listDetail.get(m);
                int[] icons = task.Status == 0 || task.Status == 3 ? AppUtil.arrImgDisabled : AppUtil.arrImg;
                ImageView icon = tasks.getChildAt(m).findViewById(R.id.iv_img);
                assertEquals(task.TaskName, icons[task.DetailType - 1], shadowOf(icon.getDrawable()).getCreatedFromResId());
                kindDiffersFromStudyType |= task.DetailType != task.StudyType;
            }
        }
        assertTrue(kindDiffersFromStudyType);
        // the second step is not open yet: its tasks do not open
        assertFalse(((ViewGroup) steps.getChildAt(1).findViewById(R.id.layout_map_detail)).getChildAt(0).hasOnClickListeners());
        // A task in the open first step sets GlobalData.curCourseID to its course and starts the
        // course detail.
        first.getChildAt(0).performClick();
        assertEquals(COURSE1, GlobalData.curCourseID);
        Host.follow(map, CourseInfoActivity_2016_V1.class);

        // Back on the plan list, which the older main activity still hosts, the training plan
        // opens TrainPlanActivity with three tasks.
        click(plans, row(plans, R.id.tv_study_map_title, "Safety training plan"));
        TrainPlanActivity train = Host.follow(old, TrainPlanActivity.class);
        LinearLayout tasks = train.findViewById(R.id.layout_step);
        Host.until("the plan's tasks", () -> tasks.getChildCount() == 3);
        assertEquals("Safety training plan", text(train, R.id.tv_title));
        assertEquals("Fire Safety", ((TextView) tasks.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        click(plans, row(plans, R.id.tv_study_map_title, "Authorised study"));
        GrantActivity grants = Host.follow(old, GrantActivity.class);
        // With the choreographer paused no frame runs, so the list gets no measure pass between
        // loading its rows and the layout call.
        ShadowChoreographer.setPaused(true); // no frame (so no measure) between the load and the layout below
        // The grants screen is started with plantype "1" in its intent.
        assertEquals("1", grants.getIntent().getStringExtra("plantype"));
        ListView list = grants.findViewById(R.id.list_study_map);
        // Then the list is shifted down one pixel at the same height: a layout without a new
        // measure. That layout keeps the rows only if the adapter told the list of the loaded
        // rows, which the row click that follows relies on.
        Host.until("the granted course", () -> row(list, R.id.tv_title, "Java Basics") != null);
        // the list moves without a new size (a layout pass with no measure): it was told of the loaded rows
        list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
        // Frames resume before the click so that the next activity can start normally.
        ShadowChoreographer.setPaused(false);
        click(list, row(list, R.id.tv_title, "Java Basics"));
        Host.follow(grants, CourseInfoActivity_2016_V1.class);
        // The granted row sets the current course to the zip course before the detail opens.
        assertEquals(COURSE3, GlobalData.curCourseID);
    }

    @Test
    public void k1_theLegacySoapCallsReturnTheServersCoursesAndVersion() {
        // The first page of four courses, the search for "Java", the top-ten list and the version
        // all come from the test server's data.
        List<MobileCourse_Info> page = Function.GetResultData(1, 4);
        assertEquals(4, page.size());
        assertEquals("Leading Teams", page.get(0).MobileCourseName);
        List<MobileCourse_Info> found = Function.GetSearchData("Java", 1);
        assertEquals(1, found.size());
        assertEquals(COURSE3, found.get(0).CourseID.toString());
        List<MobileCourse_Info> top = Function.GetTopMobileCourseData();
        assertEquals(10, top.size());
        assertEquals("Java Basics", top.get(0).MobileCourseName); // the most learners
        assertEquals("1", Function.GetVersion());
        // Only the presence of "true" in the reply is checked, not its exact format.
        assertEquals(true, ManagerDocument.AddDocDownloadCount(app, "d0c00000-0000-0000-0000-000000000003").contains("true"));
        // The wrong password comes last because it changes the shared current user; the calls then
        // return an empty list, and the next test's login replaces that user.
        GlobalData.curUser.Password = "wrong";
        assertTrue(Function.GetResultData(1, 4).isEmpty());
    }

    @Test
    public void k2_theServicesStartAsTheHostStartsThemAndDoTheirWork() throws Exception {
        // The download managers, queues and tools are static, so earlier tests may have filled
        // them; they are cleared first.
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadTools.downloadmanager = null;
        DownloadTools.listDownload.clear();
        DownloadTools.listDownloadMultiTask.clear();
        // as BindDownloadObserve starts them (CourseInfoActivity_2016_V1, DocumentActivity)
        DownloadTools video = DownloadVideoService.tools = new DownloadTools(dm, app);
        // The services read these static tools fields, so they are set before each service is
        // created and started, with flags 0 and start ID 1.
        DownloadTools docs = DownloadDocumentService.toolsDownloadDoc = new DownloadTools(dm, app);
        Robolectric.buildService(DownloadVideoService.class).create().startCommand(0, 1);
        Robolectric.buildService(DownloadDocumentService.class).create().startCommand(0, 1);
        app.getContentResolver().registerContentObserver(DownloadTools.CONTENT_URI, true, video.new DownloadChangeObserver(null));
        // entries as the course screen (a video) and the document screen build them
        DownloadTools.EntityDownloadInfo v = video.GetEntityDownloadInfoInstance(), d = docs.GetEntityDownloadInfoInstance();
        // The video entry is type 1 and goes through the single-task queue, started with
        // startDownload(false).
        v.setType(1);
        v.setUrl(server + "files/video.mp4");
        v.setSaveDirPath(ConfigUtil.GetVideoDirName());
        v.setSaveName(Util.MD5("video.mp4"));
        DownloadTools.listDownload.add(v);
        video.startDownload(false);
        // The document entry is type 2, marked multi-task and put in the multi-task queue, started
        // with startDownload(true).
        d.setType(2);
        d.setUrl(server + "files/document.pdf");
        d.setSaveDirPath(ConfigUtil.GetDocumentDirName());
        d.setSaveName("document.pdf");
        d.setMultiTask(true);
        DownloadTools.listDownloadMultiTask.add(d);
        docs.startDownload(true);
        // Each entry should now have one request queued in the shadow DownloadManager.
        Host.until("both downloads are queued", () -> shadowOf(dm).getRequestCount() == 2);
        // the host's download manager finishes each: the file where the request asked, its status, the broadcast
        for (DownloadTools.EntityDownloadInfo e : new DownloadTools.EntityDownloadInfo[] { v, d }) {
            // The request is found by the entry's download ID; extracting its shadow gives the
            // destination the code asked for and lets the test set its status.
            ShadowDownloadManager.ShadowRequest r = Shadow.extract(shadowOf(dm).getRequest(e.getDownloadID()));
            // Writes one byte at the requested destination, as the platform manager would on
            // success.
            Files.write(new File(r.getDestination().getPath()).toPath(), new byte[] { 1 });
            r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // Both signals are sent, a change on DownloadTools.CONTENT_URI for the registered
            // observer and the completion broadcast with the download ID, so either path can
            // finish the entry.
            app.getContentResolver().notifyChange(DownloadTools.CONTENT_URI, null);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, e.getDownloadID()));
        }
        // Both queues must empty once each entry has finished, and the files must be where the
        // player and the document list look.
        Host.until("both queues done", () -> DownloadTools.listDownload.isEmpty() && DownloadTools.listDownloadMultiTask.isEmpty());
        assertTrue(new File(ConfigUtil.GetVideoNamePrefix() + Util.MD5("video.mp4")).isFile());
        assertTrue(new File(ConfigUtil.GetDocumentAbsPath() + "document.pdf").isFile());

        Robolectric.buildService(ChangeService.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification under this ID must carry the app's icon drawable.
        assertEquals(R.drawable.icon, shadowOf(nm).getNotification(65670).icon);
    }
}
