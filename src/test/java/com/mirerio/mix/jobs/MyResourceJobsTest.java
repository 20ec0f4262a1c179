/*
 * Drives the resources tab, the My page with its sub-screens, and the settings screen under
 * Robolectric against the shared test server. Each test logs in as one of the server's accounts
 * (alice, bob or carol). Helpers open screens the way a user would: mainOnMyTab taps the My tab,
 * settings taps the setting button on that tab, and downloads goes through the documents screen.
 * Screens load in the background, so checks wait with Host.until. Server-side effects are read
 * back by calling the Manager webservice classes directly, which fill GlobalData lists; the
 * WebserviceMethodFactory page-index statics are set to 1 before such calls.
 */
package com.mirerio.mix.jobs;

import static com.mirerio.mix.testing.Host.hosted;
import static com.mirerio.mix.testing.Host.network;
import static com.mirerio.mix.testing.Host.row;
import static com.mirerio.mix.testing.Host.rows;
import static com.mirerio.mix.testing.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.activity.course.CourseInfoActivity_2016_V1;
import com.mirerio.mix.activity.course.CourseMyActivity;
import com.mirerio.mix.activity.course.VideoView2017_For99XB;
import com.mirerio.mix.activity.document.DocumentActivity;
import com.mirerio.mix.activity.exam.ExamMyActivity;
import com.mirerio.mix.activity.login.LoginActivity;
import com.mirerio.mix.activity.main.MainActivity_V2;
import com.mirerio.mix.activity.main.MyInfoActivity;
import com.mirerio.mix.activity.main.MyInfoActivity2016;
import com.mirerio.mix.activity.main.WebviewActivity;
import com.mirerio.mix.activity.my.DownloadInfoActivity;
import com.mirerio.mix.activity.my.FavouriteActivity;
import com.mirerio.mix.activity.my.MyInfoActivitySetting2016;
import com.mirerio.mix.activity.my.SystemMessageActivity;
import com.mirerio.mix.activity.resource.MyResourceActivity;
import com.mirerio.mix.activity.resource.ResourceActivity;
import com.mirerio.mix.activity.resource.ResourceCatalogActivity;
import com.mirerio.mix.entity.EntityCourseCatalog;
import com.mirerio.mix.entity.EntityCourseNew;
import com.mirerio.mix.entity.EntityCourseSection;
import com.mirerio.mix.entity.EntityDocument;
import com.mirerio.mix.entity.EntityFavouriteObj;
import com.mirerio.mix.entity.EntityFavouriteTag;
import com.mirerio.mix.entity.EntityResource;
import com.mirerio.mix.testing.Host;
import com.mirerio.mix.testing.TestServer;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.FileUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.PrefUtil;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerCourse;
import com.mirerio.mix.webservice.ManagerDocument;
import com.mirerio.mix.webservice.ManagerFavourite;
import com.mirerio.mix.webservice.ManagerMain;
import com.mirerio.mix.webservice.ManagerResource;
import com.mirerio.mix.webservice.WebserviceMethodFactory;
import com.mirerio.mix.widget.PullRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Jobs F1 (resources), G1-G5 (the My pages) and A8, A9 as the settings screen offers them. */
@RunWith(RobolectricTestRunner.class)
public class MyResourceJobsTest {

    /**
     * Resource id of the video in the Product demos catalog. The play intent must carry it, and
     * browseCount looks up its view count by it.
     */
    static final String PRODUCT_TOUR = "4e500000-0000-0000-0000-000000000101";
    /**
     * Course ids from the server's data. COURSE4 is alice's favourite tagged Work and one of
     * carol's downloads; COURSE3 is carol's other download.
     */
    static final String COURSE3 = "c0000000-0000-0000-0000-000000000003";
    static final String COURSE4 = "c0000000-0000-0000-0000-000000000004";

    Application app;

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /**
     * Each test logs in with its own account. The password is the account name followed by 123, as
     * the server's data expects.
     */
    void logIn(String account) {
        app = TestServer.logIn("demo", account, account + "123");
    }

    /** The main screen on its My tab, as the user opens it. */
    MainActivity_V2 mainOnMyTab() {
        // Asserting on the hosted screen makes the test fail here if the My tab did not switch.
        MainActivity_V2 main = Host.launch(new Intent(app, MainActivity_V2.class));
        main.findViewById(R.id.btn_main_my).performClick();
        assertEquals(MyInfoActivity2016.class, hosted(main).getClass());
        return main;
    }

    /**
     * Waits until the latest toast equals text. This is for toasts that appear after a background
     * call rather than directly on the click.
     */
    static void waitToast(String text) {
        Host.until("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static File file(String dir, String name) throws IOException {
        // Missing parent directories are made first. The file gets three bytes, and tests only
        // check afterwards whether a screen deleted or kept it.
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[] { 1, 2, 3 });
        }
        return f;
    }

    @Test
    public void f1_catalogOpensASubCatalogWhoseListFiltersAndPlaysAndMyResourcesOpenADocument() {
        logIn("alice");
        MainActivity_V2 main = Host.launch(new Intent(app, MainActivity_V2.class));
        main.findViewById(R.id.btn_main_shop).performClick();
        ResourceCatalogActivity catalog = (ResourceCatalogActivity) hosted(main);
        ListView catalogList = (ListView) catalog.findViewById(R.id.list_course_catalog);
        // A one-element array holds the menu so that the lambda in the wait below can read a value
        // set inside the loop.
        ViewGroup[] menu = new ViewGroup[1];
        // The catalog list's header rows are searched for the one holding layout_container_menu,
        // which gets one child per top catalog.
        for (int i = 0; i < catalogList.getHeaderViewsCount(); i++) {
            View v = catalogList.getAdapter().getView(i, null, catalogList);
            if (v.findViewById(R.id.layout_container_menu) != null) {
                menu[0] = (ViewGroup) v.findViewById(R.id.layout_container_menu);
            }
        }
        Host.until("the two top catalogs", () -> menu[0].getChildCount() == 2);
        View videos = menu[0].getChildAt(0);
        assertEquals("Videos", ((TextView) videos.findViewById(R.id.tv_course_catalog_name)).getText().toString());
        // Expanding the first top catalog shows its grid of sub-catalogs. Tapping Product demos
        // opens the resource list, titled with that name.
        videos.findViewById(R.id.iv_expand).performClick();
        GridView grid = (GridView) videos.findViewById(R.id.gv_course_catalog);
        assertEquals(View.VISIBLE, grid.getVisibility());
        EntityCourseCatalog demos = (EntityCourseCatalog) grid.getAdapter().getItem(0);
        assertEquals("Product demos", demos.CatalogName);
        grid.performItemClick(null, 0, 0);

        ResourceActivity resources = Host.follow(catalog, ResourceActivity.class);
        assertEquals("Product demos", text(resources, R.id.txt_widget_btn_back));
        ListView list = (ListView) resources.findViewById(R.id.list_resource);
        Host.until("Product tour listed", () -> rows(list).getCount() == 1);
        // the first page is sorted as the panel says (most viewed)
        assertEquals(3, WebserviceMethodFactory.SORT_RESOURCE);
        // The sort label must show the most-viewed item, so the label and the sort requested for
        // the first page agree.
        assertEquals(app.getString(R.string.course_menu_sort_item_viewcount_max), text(resources, R.id.tv_selected_order));
        resources.findViewById(R.id.btn_widget_filter).performClick();
        assertTrue(resources.findViewById(R.id.layout_filter_condition).isShown());
        GridView filter = (GridView) resources.findViewById(R.id.gv_filter_filter);
        // Filter position 2 yields no results in this catalog and position 1 brings the video
        // back. An empty result shows layout_no_result, so the second wait also checks that the
        // list is visible again.
        filter.performItemClick(null, 2, 2);
        resources.findViewById(R.id.btn_confirm).performClick();
        Host.until("no pictures here", () -> resources.findViewById(R.id.layout_no_result).getVisibility() == View.VISIBLE);
        filter.performItemClick(null, 1, 1);
        resources.findViewById(R.id.btn_confirm).performClick();
        Host.until("the video again", () -> rows(list).getCount() == 1 && list.getVisibility() == View.VISIBLE);

        // The open button on a video row starts the player with the resource id and the file URL,
        // not the web page.
        row(list, 0).findViewById(R.id.img_resource_item_open_download_file).performClick();
        Intent play = Host.nextStarted(resources);
        assertEquals(VideoView2017_For99XB.class.getName(), play.getComponent().getClassName());
        assertEquals(PRODUCT_TOUR, play.getStringExtra("resourceID"));
        assertTrue(play.getStringExtra("url").endsWith("files/video.mp4"));
        // the player reports the play time as it closes; the list posts it
        int before = browseCount(demos.CatalogID);
        app.sendBroadcast(new Intent("uploadSection").putExtra("resourceID", PRODUCT_TOUR).putExtra("play_time", 120));
        Host.until("the play time posted", () -> browseCount(demos.CatalogID) == before + 1);
        // Finishing the resource list leaves the catalog on top; its My button opens the user's
        // own resources.
        resources.finish();

        catalog.findViewById(R.id.btn_my_test).performClick();
        MyResourceActivity mine = Host.follow(catalog, MyResourceActivity.class);
        ListView myList = (ListView) mine.findViewById(R.id.list_resource);
        Host.until("alice's two resources", () -> rows(myList).getCount() == 2);
        // The two rows come in no fixed order, so the .png row is located from row 0: index 0 if
        // row 0 is the .png, otherwise 1.
        int png = ".png".equals(((EntityResource) rows(myList).getItem(0)).Extension) ? 0 : 1;
        EntityResource map = (EntityResource) rows(myList).getItem(png);
        // Opening an image resource starts the web page with a URL that names the resource id, not
        // the player.
        row(myList, png).findViewById(R.id.img_resource_item_open_download_file).performClick();
        Intent page = Host.nextStarted(mine);
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains(map.ResourceID));
    }

    int browseCount(String catalogID) {
        // Reads a resource's view count straight from the server. The page index is reset to 1 so
        // the call fetches the first page into GlobalData.listResource, and -1 means PRODUCT_TOUR
        // was not on that page.
        WebserviceMethodFactory.PAGEINDEX_RESOURCE_99XB = 1;
        assertEquals("success", ManagerResource.GetResourceList(app, 0, 3, catalogID, true, "", 0));
        for (EntityResource r : GlobalData.listResource) {
            if (r.ResourceID.equals(PRODUCT_TOUR)) {
                return r.BrowseCount;
            }
        }
        return -1;
    }

    @Test
    public void g1_myPageShowsTheMemberAndTheServersScoresAndOpensEachPage() {
        logIn("alice");
        MainActivity_V2 main = mainOnMyTab();
        MyInfoActivity2016 my = (MyInfoActivity2016) hosted(main);
        assertEquals("Alice", text(my, R.id.txt_my_nickname));
        assertEquals("Sales", text(my, R.id.txt_my_depart));
        // Points and credits come from the server after the page opens, so they are waited for.
        // The name and department are asserted at once.
        Host.until("points 50 and credits 3", () -> text(my, R.id.txt_my_study_time).equals("50") && text(my, R.id.txt_my_study_score).equals("3"));
        // ids and screens are parallel arrays: tapping ids[i] must start screens[i], so
        // layout_my_download starts MyResourceActivity. Starts are looked up on main, which hosts
        // the My page.
        int[] ids = { R.id.layout_my_message, R.id.layout_my_favourite, R.id.layout_my_download, R.id.layout_my_course, R.id.layout_my_exam,
                R.id.btn_widget_setting };
        Class<?>[] screens = { SystemMessageActivity.class, FavouriteActivity.class, MyResourceActivity.class, CourseMyActivity.class,
                ExamMyActivity.class, MyInfoActivitySetting2016.class };
        for (int i = 0; i < ids.length; i++) {
            my.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), Host.nextStarted(main).getComponent().getClassName());
        }

        // the older My page opens and shows the scores too
        MyInfoActivity old = Host.launch(new Intent(app, MyInfoActivity.class));
        // The older My page formats alice's total of 120 into the user_tv_totalscore string.
        Host.until("the total score", () -> text(old, R.id.txt_my_total_score).equals(app.getString(R.string.user_tv_totalscore, "120")));
    }

    @Test
    public void g2_messagesListTheUnreadMarkThemReadHideTheDotThenShowHistory() {
        logIn("bob");
        // The unread count is taken from the server before any screen opens. The list must then
        // hold exactly that many rows, and the server count must drop to 0 once they are shown.
        int unread = Integer.parseInt(ManagerMain.GetMessageCountUnRead(app));
        assertTrue(unread > 0);
        MainActivity_V2 main = mainOnMyTab();
        Host.until("the unread dot", () -> main.findViewById(R.id.iv_msg_remind).getVisibility() == View.VISIBLE);
        // Opening the message list marks the shown messages read: the dot on main disappears and
        // the server reports "0" unread.
        hosted(main).findViewById(R.id.layout_my_message).performClick();
        SystemMessageActivity messages = Host.follow(main, SystemMessageActivity.class);
        PullRefreshListView list = (PullRefreshListView) messages.findViewById(R.id.list_message);
        Host.until("the unread messages", () -> rows(list).getCount() == unread);
        Host.until("the dot goes", () -> main.findViewById(R.id.iv_msg_remind).getVisibility() == View.GONE);
        assertEquals("0", ManagerMain.GetMessageCountUnRead(app));

        // mEndRootView is the list's footer. Its load-history button fetches read messages, and
        // row 0 must then hold bob's welcome.
        list.mEndRootView.findViewById(R.id.layout_message_load_history).performClick();
        Host.until("bob's message among the read ones", () -> rows(list).getCount() > 0
                && text(row(list, 0), R.id.txt_sysmessage_item_content).contains("Welcome, Bob."));
    }

    @Test
    public void g3_favouritesListByTagDeleteOneAndOpenItsCourse() {
        logIn("alice");
        MainActivity_V2 main = mainOnMyTab();
        hosted(main).findViewById(R.id.layout_my_favourite).performClick();
        FavouriteActivity fav = Host.follow(main, FavouriteActivity.class);
        PullRefreshListView list = (PullRefreshListView) fav.findViewById(R.id.list_favourite);
        ListView tags = (ListView) fav.findViewById(R.id.list_favourite_tags);
        // At least three favourites and three tags are expected. all keeps the full count to
        // compare with after one is deleted.
        Host.until("all favourites and the tags", () -> rows(list).getCount() >= 3 && tags.getAdapter().getCount() >= 3);
        int all = rows(list).getCount();
        assertEquals(app.getString(R.string.favourite_tv_all_fav), text(fav, R.id.txt_favourite_filter));

        fav.findViewById(R.id.layout_favourite_filter).performClick();
        assertTrue(fav.findViewById(R.id.layout_favourite_tags).isShown());
        int work = 0;
        // Tag order is not assumed, so the Work tag is found by name. The loop needs that tag to
        // be present.
        while (!((EntityFavouriteTag) tags.getAdapter().getItem(work)).getTagName().equals("Work")) {
            work++;
        }
        // Choosing a tag sets the filter label, closes the tag panel and reloads with only that
        // tag's favourites: the single COURSE4 course.
        tags.performItemClick(null, work, work);
        assertEquals("Work", text(fav, R.id.txt_favourite_filter));
        assertFalse(fav.findViewById(R.id.layout_favourite_tags).isShown());
        Host.until("the one favourite tagged Work", () -> rows(list).getCount() == 1);
        assertEquals(COURSE4, ((EntityFavouriteObj) rows(list).getItem(0)).getKeyID());

        // This button switches the rows to showing their cancel control. Tapping it on the only
        // row deletes that favourite and shows the cancel toast.
        fav.findViewById(R.id.btn_widget_search).performClick();
        View cancel = row(list, 0).findViewById(R.id.layout_item_favourite_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        waitToast(app.getString(R.string.course_fav_cancel));
        assertEquals(0, rows(list).getCount());
        // The page index is reset to 1 before the direct call. GlobalData.listFavouriteObj must
        // then come back empty after the deletion.
        WebserviceMethodFactory.PAGEINDEX_FAVOURITE = 1;
        assertEquals("success", ManagerFavourite.GetFavouriteList(app, "&TagID=", true));
        assertTrue(GlobalData.listFavouriteObj.isEmpty());

        // Tag row 0 brings back the full list, now one shorter than all. Tapping position 1 opens
        // the course of item 0 in rows, so position 1 is taken as the first favourite.
        tags.performItemClick(null, 0, 0);
        Host.until("the others", () -> rows(list).getCount() == all - 1);
        list.performItemClick(null, 1, 1);
        assertEquals(CourseInfoActivity_2016_V1.class.getName(), Host.nextStarted(fav).getComponent().getClassName());
        assertEquals(((EntityFavouriteObj) rows(list).getItem(0)).getKeyID(), GlobalData.curCourseID);
    }

    MyInfoActivitySetting2016 settings(MainActivity_V2 main) {
        // Needs a main screen already on the My tab; returns the settings screen that the setting
        // button started.
        hosted(main).findViewById(R.id.btn_widget_setting).performClick();
        return Host.follow(main, MyInfoActivitySetting2016.class);
    }

    @Test
    public void g4_settingsShowTheVersionAndClearTheCacheKeepingDownloads() throws IOException {
        logIn("alice");
        MyInfoActivitySetting2016 settings = settings(mainOnMyTab());
        // The version label shows the installed version name, 1.0.
        assertEquals(app.getString(R.string.user_tv_version, "1.0"), text(settings, R.id.tv_check_version));
        // One file goes into the image cache and one under the video path; clearing the cache must
        // remove only the first.
        File cached = file(Constant.ROOT_IMG_SRC, "cached.png");
        File video = file(ConfigUtil.GetVideoNamePrefix(), "kept.mp4");
        settings.findViewById(R.id.layout_my_clear_cache).performClick();
        assertTrue(settings.findViewById(R.id.layout_clear_cache).isShown());
        // Confirming shows the toast at once, closes the confirm panel and deletes the cached
        // file.
        settings.findViewById(R.id.btn_submit_clear_cache).performClick();
        assertEquals(app.getString(R.string.user_delete_cache), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.findViewById(R.id.layout_clear_cache).isShown());
        assertFalse(cached.exists());
        assertTrue(video.exists());
    }

    /** Settings of a client older than the server's version (signed with key 0a0b0c); the host reads the download as signed with the given key. */
    MyInfoActivitySetting2016 olderClientSettings(String downloadSignedBy) {
        logIn("alice");
        // The installed package is given version code 0 and signed with 0a0b0c, so the server's
        // version counts as newer. The archive info registered for UPDATE_APKNAME is what the app
        // sees when it inspects the downloaded file, signed with downloadSignedBy.
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.versionCode = 0;
        installed.signatures = new Signature[] { new Signature("0a0b0c") };
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[] { new Signature(downloadSignedBy) };
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(Constant.UPDATE_APKNAME, archive);
        MyInfoActivitySetting2016 settings = settings(mainOnMyTab());
        return settings;
    }

    @Test
    public void a8_settingsOfferTheNewerVersionDownloadItAndHandItToTheInstaller() {
        MyInfoActivitySetting2016 settings = olderClientSettings("0a0b0c");

        // offline the check fails with a toast (the screen is not a tab: it has no parent to recreate)
        network(false);
        settings.findViewById(R.id.layout_my_check_version).performClick();
        waitToast(app.getString(R.string.common_version_check_failed));
        // The network is restored before the real check, so that check can reach the server.
        network(true);

        settings.findViewById(R.id.layout_my_check_version).performClick();
        Host.until("the update offer", () -> settings.findViewById(R.id.layout_update).isShown());
        assertEquals(app.getString(R.string.common_version_find_new, "1.0"), text(settings, R.id.tv_update_title));
        assertEquals("Bug fixes.", text(settings, R.id.tv_update_content));
        // With matching keys, submitting downloads the apk to UPDATE_APKNAME and starts the
        // installer: ACTION_VIEW with the package-archive type.
        settings.findViewById(R.id.btn_update_submit).performClick();
        Intent install = Host.nextStarted(settings);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Equal lengths show that the whole server file was written.
        assertEquals(new File("stubs/server/data/files/app.apk").length(), new File(Constant.UPDATE_APKNAME).length());
    }

    @Test
    public void a8_anUpdateSignedByAnotherKeyIsDeletedNotInstalled() {
        // With a different key on the download, submitting must end in the download-failed toast,
        // the file removed and no activity started.
        MyInfoActivitySetting2016 settings = olderClientSettings("0d0e0f");
        settings.findViewById(R.id.layout_my_check_version).performClick();
        Host.until("the update offer", () -> settings.findViewById(R.id.layout_update).isShown());
        settings.findViewById(R.id.btn_update_submit).performClick();
        waitToast(app.getString(R.string.common_version_download_failed));
        assertFalse(new File(Constant.UPDATE_APKNAME).exists());
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void a9_logOutClearsTheSettingsAndDownloadsAndGoesBackToLogin() throws IOException {
        logIn("alice");
        // useraccount is set so the test can see logout clear it, while customercode must stay
        // demo.
        PrefUtil.setPref(app, "useraccount", "alice");
        File doc = file(ConfigUtil.GetDocumentAbsPath(), "kept.pdf");
        MainActivity_V2 main = mainOnMyTab();
        MyInfoActivitySetting2016 settings = settings(main);
        // Logout asks for confirmation first; checking cb_clear makes it also delete downloads
        // such as kept.pdf.
        settings.findViewById(R.id.tv_my_cancel_login).performClick();
        assertTrue(settings.findViewById(R.id.layout_cancel).isShown());
        ((CheckBox) settings.findViewById(R.id.cb_clear)).setChecked(true);
        settings.findViewById(R.id.btn_cancel_submit).performClick();
        // Logout starts the login screen and finishes settings at once. Main closes later on a
        // broadcast and the member's data is cleared afterwards, so both of these are waited for.
        assertEquals(LoginActivity.class.getName(), Host.nextStarted(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing());
        Host.until("main closes on the finish broadcast", main::isFinishing);
        Host.until("the push is unregistered and the member's data cleared", () -> GlobalData.curUser.MemberID.isEmpty());
        assertFalse(doc.exists());
        assertEquals("", PrefUtil.getPref(app, "useraccount", ""));
        assertEquals("demo", PrefUtil.getPref(app, "customercode", ""));
    }

    /** Downloads opened from the documents screen, as the user opens them. */
    DownloadInfoActivity downloads() {
        // The documents list is waited for before tapping the download button. The helper returns
        // once the downloads screen's loading view is gone.
        DocumentActivity documents = Host.launch(new Intent(app, DocumentActivity.class));
        Host.until("the documents", () -> !GlobalData.listDocument.isEmpty());
        documents.findViewById(R.id.btn_widget_download).performClick();
        DownloadInfoActivity downloads = Host.follow(documents, DownloadInfoActivity.class);
        Host.until("the documents tab loaded", () -> downloads.findViewById(R.id.loading).getVisibility() == View.GONE);
        return downloads;
    }

    @Test
    public void g5_downloadsListTheCoursesOnDiskOpenOneAndDeleteIt() throws IOException {
        logIn("carol");
        // carol had downloaded Java Basics (a zip course) and Fire Safety (a zip a section)
        assertEquals("success", ManagerCourse.GetCourseList(app, 0, 5, WebserviceMethodFactory.UUID_EMPTY, true, ""));
        assertEquals("success", ManagerCourse.GetCourseInfo(app, COURSE4));
        assertEquals("success", ManagerCourse.GetCourseSection(app, COURSE4, new ArrayList<EntityCourseSection>()));
        assertEquals("success", ManagerCourse.GetCourseInfo(app, COURSE3));
        assertEquals("success", ManagerCourse.GetCourseSection(app, COURSE3, new ArrayList<EntityCourseSection>()));
        List<File> files = new ArrayList<File>();
        // Each file is named with the MD5 of its URL's file name plus .zip under the video path.
        // That gives one whole-course zip for COURSE3 and two section zips for COURSE4, and the
        // screen must find both courses from these names.
        for (String name : new String[] { GlobalData.curCourseInfo.getZipFile(), "course-4-1.zip", "course-4-2.zip" }) {
            files.add(file(ConfigUtil.GetVideoNamePrefix(), Util.MD5(FileUtil.getFileNameFromUrl(name)) + ".zip"));
        }
        // offline, Downloads (as My courses opens it) still lists the courses on disk
        network(false);
        // Launched directly while offline, the screen must still list the two courses from disk.
        DownloadInfoActivity offline = Host.launch(new Intent(app, DownloadInfoActivity.class));
        ListView offlineCourses = (ListView) offline.findViewById(R.id.list_download_course);
        Host.until("both courses on disk, offline",
                () -> offline.findViewById(R.id.loading).getVisibility() == View.GONE && rows(offlineCourses).getCount() == 2);
        offline.finish();
        network(true);
        DownloadInfoActivity downloads = downloads();
        downloads.findViewById(R.id.layout_download_menu_course).performClick();
        ListView courses = (ListView) downloads.findViewById(R.id.list_download_course);
        Host.until("both courses on disk", () -> courses.isShown() && rows(courses).getCount() == 2);
        courses.performItemClick(null, 0, 0);
        assertEquals(CourseInfoActivity_2016_V1.class.getName(), Host.nextStarted(downloads).getComponent().getClassName());
        assertEquals(((EntityCourseNew) rows(courses).getItem(0)).getCourseID(), GlobalData.curCourseID);
        // Edit mode shows each row's delete control. The loop deletes the top row twice, waiting
        // each time for the count to reach left: 1 after the first deletion, 0 after the second.
        downloads.findViewById(R.id.btn_widget_search).performClick();
        for (int left = 1; left >= 0; left--) {
            View delete = row(courses, 0).findViewById(R.id.layout_item_course_delete_download);
            assertEquals(View.VISIBLE, delete.getVisibility());
            delete.performClick();
            assertEquals(app.getString(R.string.download_delete_chapter_success), ShadowToast.getTextOfLatestToast());
            // count copies left because the lambda needs an effectively final value.
            int count = left;
            Host.until("a course fewer", () -> downloads.findViewById(R.id.loading).getVisibility() == View.GONE && rows(courses).getCount() == count);
        }
        // Deleting a course must remove all its zip files, the section zips included.
        for (File f : files) {
            assertFalse(f.getName(), f.exists());
        }
        Host.until("the course list empties", () -> downloads.findViewById(R.id.layout_no_result).isShown());
    }

    @Test
    public void g5_downloadsListTheDocumentsOnDiskOpenOneAndDeleteIt() throws IOException {
        logIn("carol");
        // With the page index reset to 1, the first document from the server names the file
        // written into the documents directory, which the downloads screen must then list.
        WebserviceMethodFactory.PAGEINDEX_DOCUMENT = 1;
        assertEquals("success", ManagerDocument.GetDocumentList(app, 0, 3, WebserviceMethodFactory.UUID_EMPTY, true, ""));
        EntityDocument first = GlobalData.listDocument.get(0);
        File docFile = file(ConfigUtil.GetDocumentAbsPath(), FileUtil.getFileNameFromUrl(first.getFileUrl()));
        DownloadInfoActivity downloads = downloads();
        ListView docs = (ListView) downloads.findViewById(R.id.list_download_document);
        Host.until("the document on disk", () -> docs.isShown() && rows(docs).getCount() > 0);
        int at = 0;
        // The row is found by FileID because the list's order is not assumed.
        while (!((EntityDocument) rows(docs).getItem(at)).getFileID().equals(first.getFileID())) {
            at++;
        }
        // Opening a downloaded document starts ACTION_VIEW on the file's own absolute path.
        row(docs, at).findViewById(R.id.img_document_item_open_download_file).performClick();
        Intent open = Host.nextStarted(downloads);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(docFile.getAbsolutePath(), open.getData().getPath());

        downloads.findViewById(R.id.btn_widget_search).performClick();
        // In edit mode, delete shows its toast at once and removes the file from disk.
        row(docs, at).findViewById(R.id.layout_item_document_delete_download).performClick();
        assertEquals(app.getString(R.string.download_delete_document_success), ShadowToast.getTextOfLatestToast());
        assertFalse(docFile.exists());
    }
}
