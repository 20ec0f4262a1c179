/*
 * Drives the main screen and the pages it opens under Robolectric against a test server started
 * once per class. Each test logs in, launches MainActivity_V2 or a screen directly, and checks
 * either which activity the main screen hosts or which intent a tap starts. App-wide state lives
 * in GlobalData statics, so setup clears the lists the today page would otherwise reuse, and tests
 * read GlobalData after taps to see what a screen picked. Server loads are asynchronous, so tests
 * wait with Host.until on something visible. todayHeader digs the header with the ads and grids
 * out of the today list so tests can tap into it.
 */
package com.mirerio.mix.jobs;

import static com.mirerio.mix.testing.Host.hosted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.mirerio.mix.activity.course.CourseActivityV2;
import com.mirerio.mix.activity.course.CourseInfoActivity_2016_V1;
import com.mirerio.mix.activity.exam.ExamDetailActivity;
import com.mirerio.mix.activity.main.SearchActivityV2;
import com.mirerio.mix.activity.study.StudyMapActivity;
import com.mirerio.mix.activity.zxts.ZxtsActivity;
import com.mirerio.mix.activity.zxts.ZxtsInfoActivity;
import com.mirerio.mix.entity.EntityAD;
import com.mirerio.mix.entity.EntityCourseCatalog;
import com.mirerio.mix.entity.EntityZxts;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.webservice.ManagerMain;
import com.mirerio.mix.widget.RollingCycle;
import java.io.File;

import com.lanraTro.R;
import com.mirerio.mix.activity.exam.ExamActivity;
import com.mirerio.mix.activity.main.MainActivity_V2;
import com.mirerio.mix.activity.main.MyInfoActivity2016;
import com.mirerio.mix.activity.main.TodayActivityV20190708;
import com.mirerio.mix.activity.main.TodayActivityV3;
import com.mirerio.mix.activity.main.WebviewActivity;
import com.mirerio.mix.activity.resource.ResourceCatalogActivity;
import com.mirerio.mix.dao.CommonDAO;
import com.mirerio.mix.testing.Host;
import com.mirerio.mix.testing.TestServer;
import com.mirerio.mix.util.GlobalData;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs B1, B2, B3, B8: the main screen, the today page, special improvement, the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * Course id from the server's data: b1 writes a study record for it, and b2 and b3 expect
     * opening a course to set GlobalData.curCourseID to it.
     */
    static final String COURSE1 = "c0000000-0000-0000-0000-000000000001";

    /**
     * Set by logIn before every test; every launch and DAO call in a test goes through it.
     */
    Application app;

    @BeforeClass
    public static void server() {
        // Started once for the class; each test then logs in again against the same server.
        TestServer.start();
    }

    /**
     * Runs before each test: the two GlobalData lists are emptied before logging in so that no
     * test sees grid data a previous test left behind.
     */
    @Before
    public void logIn() {
        // as on a fresh start: the today page loads its grids itself
        GlobalData.listTjzt.clear();
        GlobalData.listZxtsIndex.clear();
        // The password is the account name followed by 123, matching the server's account data.
        app = TestServer.logIn("demo", "alice", "alice123");
    }

    /** The today page's list header, which holds the ads and the grids. */
    static View todayHeader(Activity today) {
        ListView list = (ListView) today.findViewById(R.id.list_today);
        // A ListView's header views take the first getHeaderViewsCount adapter positions, so
        // asking the adapter for those positions returns the headers themselves; the one holding
        // roll_ad is the header with the ads and grids.
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (v.findViewById(R.id.roll_ad) != null) {
                return v;
            }
        }
        // Throwing an AssertionError makes a missing header fail the test here, instead of causing
        // a NullPointerException later in the caller.
        throw new AssertionError("no today header");
    }

    @Test
    public void b1_mainOpensOnTodayEachTabOpensItsScreenRecordsAreUploadedAndBackTwiceLeaves() {
        // a player left a section study record that is not uploaded yet
        CommonDAO dao = CommonDAO.getInstance(app);
        // The row is written straight into the local database with an incomplete status, so the
        // main screen has something unsent to upload when it starts.
        dao.openWrite();
        dao.insert("course_chapter_new", new String[] { "CourseID", "SectionID", "RunTime", "Progress", "RunStatus", "Location" },
                new String[] { COURSE1, "5ec00000-0000-0000-0000-000000000101", "120", "40", "incomplete", "30" });
        dao.close();

        MainActivity_V2 main = Host.launch(new Intent(app, MainActivity_V2.class));
        // On opening, the main screen must host the newer today page.
        assertEquals(TodayActivityV20190708.class, hosted(main).getClass());
        Host.until("the unread-message dot (alice has 2 unread)",
                () -> main.findViewById(R.id.iv_msg_remind).getVisibility() == View.VISIBLE);
        // The DAO is opened and closed inside each check so that every check reads the database
        // afresh and no handle stays open between checks. An empty set means the record was posted
        // and then removed.
        Host.until("the cached record is posted and cleared", () -> {
            dao.openRead();
            try {
                return dao.GetUnuploadCourseIDSet().isEmpty();
            } finally {
                dao.close();
            }
        });

        // Each tab button swaps the hosted screen. The course tab hosts a web page whose back
        // extra is "0" and whose URL logs alice in by token.
        main.findViewById(R.id.btn_main_course).performClick();
        WebviewActivity library = (WebviewActivity) hosted(main);
        assertEquals("0", library.getIntent().getStringExtra("back"));
        String url = shadowOf((WebView) library.findViewById(R.id.wv_common)).getLastLoadedUrl();
        assertTrue(url, url.contains("loginByToken?uname=alice&enc="));
        main.findViewById(R.id.btn_main_exam).performClick();
        assertEquals(ExamActivity.class, hosted(main).getClass());
        main.findViewById(R.id.btn_main_shop).performClick();
        assertEquals(ResourceCatalogActivity.class, hosted(main).getClass());
        main.findViewById(R.id.btn_main_my).performClick();
        assertEquals(MyInfoActivity2016.class, hosted(main).getClass());

        // The first back press only shows the press-again toast and keeps the screen open; the
        // second press finishes it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.common_exit_repeat_press), ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void b2_todayShowsTheServersAdsTopicsAndItemsAndEachOpensItsTarget() throws Exception {
        MainActivity_V2 main = Host.launch(new Intent(app, MainActivity_V2.class));
        TodayActivityV20190708 today = (TodayActivityV20190708) hosted(main);
        View header = todayHeader(today);
        RollingCycle ads = (RollingCycle) header.findViewById(R.id.roll_ad);
        GridView topics = (GridView) header.findViewById(R.id.gv_tjzt);
        GridView items = (GridView) header.findViewById(R.id.gv_zxtj);
        // The ad widget gets one child per ad, so three children means the server's three ads for
        // demo are laid out. The grids are checked through their adapter counts.
        Host.until("demo's 3 ads", () -> ads.getChildCount() == 3);
        Host.until("4 topics and 2 home items", () -> topics.getAdapter().getCount() == 4 && items.getAdapter().getCount() == 2);
        // Loading the today page also leaves BulletinInfo.htm in
        // ConfigUtil.SDCARD_GONGGAO_PAGE_DIR.
        assertTrue(new File(ConfigUtil.SDCARD_GONGGAO_PAGE_DIR, "BulletinInfo.htm").exists());

        // a bulletin (3), a course (1) and a study map (5), each opening its target
        assertEquals("3 1 5", GlobalData.listAd.get(0).Type + " " + GlobalData.listAd.get(1).Type + " " + GlobalData.listAd.get(2).Type);
        // Each ad is tapped in turn, and the next started intent is compared with the screen its
        // Type selects.
        for (int i = 0; i < 3; i++) {
            EntityAD ad = GlobalData.listAd.get(i);
            ads.getChildAt(i).performClick();
            Intent started = Host.nextStarted(today);
            // The expected screen follows the ad's Type: 1 gives the course page, 2 the exam
            // detail, 5 the study map, and anything else the web page. For the shown order 3, 1, 5
            // that is the web page, then the course page, then the study map.
            Class<?> target = ad.Type == 1 ? CourseInfoActivity_2016_V1.class : ad.Type == 2 ? ExamDetailActivity.class
                    : ad.Type == 5 ? StudyMapActivity.class : WebviewActivity.class;
            assertEquals(target.getName(), started.getComponent().getClassName());
            // Each target is also checked for what it was handed: type 1 sets curCourseID, type 2
            // sets curExamID from Content, type 5 passes a batchID extra, and the web page gets a
            // URL ending in id=ADID for a bulletin (type 3) or in Content otherwise.
            if (ad.Type == 1) {
                assertEquals(COURSE1, GlobalData.curCourseID);
            } else if (ad.Type == 2) {
                assertEquals(ad.Content, GlobalData.curExamID);
            } else if (ad.Type == 5) {
                assertEquals(ad.BatchID, started.getStringExtra("batchID"));
            } else {
                assertTrue(started.getStringExtra("url").endsWith(ad.Type == 3 ? "id=" + ad.ADID : ad.Content));
            }
        }
        // performItemClick with a null view still reaches the grid's item listener. Tapping topic
        // 0 must open the course list with that topic's CatalogID.
        topics.performItemClick(null, 0, 0);
        Intent list = Host.nextStarted(today);
        assertEquals(CourseActivityV2.class.getName(), list.getComponent().getClassName());
        assertEquals(((EntityCourseCatalog) topics.getAdapter().getItem(0)).CatalogID, list.getStringExtra("catalogID"));
        GlobalData.listZxtsIndex.clear(); // as a refresh does in the background: the tap takes the shown item
        // With listZxtsIndex emptied, the opened item can only come from the grid's adapter, so
        // its SpecialID is compared with the adapter's item at position 1.
        items.performItemClick(null, 1, 1);
        assertEquals(ZxtsInfoActivity.class.getName(), Host.nextStarted(today).getComponent().getClassName());
        assertEquals(((EntityZxts) items.getAdapter().getItem(1)).SpecialID, GlobalData.curZxts.SpecialID);
        today.findViewById(R.id.et_keyword).performClick();
        Intent search = Host.nextStarted(today);
        assertEquals(SearchActivityV2.class.getName(), search.getComponent().getClassName());
        assertEquals("1", search.getStringExtra("searchtype"));
        // The more-topics arrow starts no activity. It switches the main screen to the resources
        // tab, so the test waits on what main hosts.
        header.findViewById(R.id.iv_more_tjzt).performClick();
        Host.until("the resources tab", () -> hosted(main) instanceof ResourceCatalogActivity);

        // the older today page opens and lays out its home items (its ads' item_ad is the newer page's layout now)
        GlobalData.listZxtsIndex.clear();
        // todayHeader also finds the older page's header because that header holds roll_ad too.
        // layout_zxts gets one child per home item.
        LinearLayout older = (LinearLayout) todayHeader(Host.launch(new Intent(app, TodayActivityV3.class))).findViewById(R.id.layout_zxts);
        Host.until("the older page's 2 home items", () -> older.getChildCount() == 2);
    }

    @Test
    public void b3_specialImprovementListOpensItsDetailWithItsCourses() {
        MainActivity_V2 main = Host.launch(new Intent(app, MainActivity_V2.class));
        TodayActivityV20190708 today = (TodayActivityV20190708) hosted(main);
        todayHeader(today).findViewById(R.id.iv_more_zxtj).performClick();
        // follow hands back the ZxtsActivity that the tap on the more-items arrow started, ready
        // for the test to drive.
        ZxtsActivity list = Host.follow(today, ZxtsActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.list_zxts);
        // The adapter counts header and footer rows too, so they are subtracted to count only
        // items. For example, three items with one header and one footer give 5 − 1 − 1 = 3.
        Host.until("the 3 items", () -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 3);
        int at = -1;
        // Every position is scanned, headers included, and the last match is kept; the instanceof
        // check skips rows whose item is not an EntityZxts.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object o = rows.getAdapter().getItem(i);
            if (o instanceof EntityZxts && ((EntityZxts) o).SpecialTitle.equals("Better meetings")) {
                at = i;
            }
        }
        rows.performItemClick(null, at, at);
        ZxtsInfoActivity info = Host.follow(list, ZxtsInfoActivity.class);
        LinearLayout courses = (LinearLayout) info.findViewById(R.id.layout_course);
        // layout_course gets one child per course of the item. Tapping the first child opens the
        // course page with curCourseID set to COURSE1.
        Host.until("its 2 courses", () -> courses.getChildCount() == 2);
        assertEquals("Better meetings", ((TextView) info.findViewById(R.id.txt_title)).getText().toString());
        courses.getChildAt(0).performClick();
        assertEquals(CourseInfoActivity_2016_V1.class.getName(), Host.nextStarted(info).getComponent().getClassName());
        assertEquals(COURSE1, GlobalData.curCourseID);
    }

    @Test
    public void b8_webPageShowsTheBulletinThatAnAdOpensAndBackSendsItsRefresh() throws Exception {
        // GetAdList is called directly to fill GlobalData.listAd without any screen, so the first
        // ad's ADID and Title are known before the page opens.
        assertEquals("success", ManagerMain.GetAdList(app, 0));
        EntityAD ad = GlobalData.listAd.get(0);
        Intent intent = new Intent(app, WebviewActivity.class);
        // The extras are what the web page reads: the URL to load, the title shown on its back
        // button, a forced orientation, and the action of the broadcast it sends on back.
        intent.putExtra("url", "file:///android_asset/gonggao/BulletinInfo.htm?client=android&id=" + ad.ADID);
        intent.putExtra("title", "公告");
        intent.putExtra("orientation", "portrait");
        intent.putExtra("refresh", "refresh_exam_detail");
        WebviewActivity page = Host.launch(intent);
        WebView wv = (WebView) page.findViewById(R.id.wv_common);
        assertEquals(intent.getStringExtra("url"), shadowOf(wv).getLastLoadedUrl());
        assertEquals("公告", ((TextView) page.findViewById(R.id.txt_widget_btn_back)).getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        // Opening the asset checks that the bulletin page ships in the app's assets. It is closed
        // at once because only its presence matters.
        app.getAssets().open("gonggao/BulletinInfo.htm").close();
        // The page registers a JavaScript bridge named Android. Calling getbulletin on it directly
        // must return markup that holds the ad's title in a Title element.
        WebviewActivity.WebAppInterface bridge = (WebviewActivity.WebAppInterface) shadowOf(wv).getJavascriptInterface("Android");
        assertTrue(bridge.getbulletin(ad.ADID).contains("<Title>" + ad.Title + "</Title>"));

        // A one-element array lets the anonymous receiver set a flag that the wait below can read.
        boolean[] refreshed = new boolean[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                refreshed[0] = true;
            }
        }, new IntentFilter("refresh_exam_detail"));
        // Back goes through onKeyDown so the page's own handling runs: it must send the refresh
        // broadcast and finish the page.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.until("the refresh broadcast", () -> refreshed[0]);
        assertTrue(page.isFinishing());
    }
}
