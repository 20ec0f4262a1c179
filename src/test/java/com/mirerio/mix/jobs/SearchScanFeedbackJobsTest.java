/*
 * Drives the app's search, QR-scan, circle and training web pages and feedback screens under
 * Robolectric against a local test server that is started once for the class, with a fresh login
 * before each test. Host launches screens, follows the activity a click starts, and polls with
 * Host.until while asynchronous loads fill a list or show a view. A scan feeds a generated QR
 * bitmap to CaptureActivity as the camera's result, and the web pages are driven by calling their
 * JavaScript bridge through reflection. Many assertions read GlobalData statics that the opened
 * screens set, so the order of steps within each test matters.
 */
package com.mirerio.mix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanraTro.R;
import com.mirerio.mix.activity.course.CourseInfoActivity_2016_V1;
import com.mirerio.mix.activity.exam.ExamDetailActivity;
import com.mirerio.mix.activity.live.LiveDetailActivity;
import com.mirerio.mix.activity.main.BackupSearchActivityV2;
import com.mirerio.mix.activity.main.FeedbackActivity;
import com.mirerio.mix.activity.main.MainActivity;
import com.mirerio.mix.activity.main.MainActivity_V2;
import com.mirerio.mix.activity.main.QRListActivity;
import com.mirerio.mix.activity.main.QuanziActivity_V2;
import com.mirerio.mix.activity.main.QuanziActivity_V3;
import com.mirerio.mix.activity.main.Train;
import com.mirerio.mix.activity.study.StudyMapActivity;
import com.mirerio.mix.activity.study.TrainPlanActivity;
import com.mirerio.mix.activity.course.CourseMyActivity;
import com.mirerio.mix.activity.main.SearchActivity;
import com.mirerio.mix.activity.main.SearchActivityV2;
import com.mirerio.mix.activity.main.TodayActivityV20190708;
import com.mirerio.mix.activity.main.WebviewActivity;
import com.mirerio.mix.activity.qr.CaptureActivity;
import com.mirerio.mix.testing.Host;
import com.mirerio.mix.testing.TestServer;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.webservice.WebserviceMethodFactory;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Jobs B4, B5, B6, B7: search, QR scan, the study circle and training pages, feedback. */
@RunWith(RobolectricTestRunner.class)
public class SearchScanFeedbackJobsTest {

    /**
     * These are ids the test server is expected to know. Opening a search match or a scanned item
     * must leave GlobalData holding exactly these values.
     */
    static final String COURSE1 = "c0000000-0000-0000-0000-000000000001";
    static final String EXAM1 = "e0000000-0000-0000-0000-000000000001";

    /**
     * This is the base address returned by TestServer.start. Scanned codes and expected page
     * addresses are built by appending paths to it, so it is expected to end with a slash.
     */
    static String server;
    Application app;

    /**
     * The server is started once, and every test shares it and its data.
     */
    @BeforeClass
    public static void server() {
        server = TestServer.start();
    }

    /**
     * Every test starts from a new login, and the Application it returns carries the session that
     * the screens use.
     */
    @Before
    public void logIn() {
        app = TestServer.logIn("demo", "alice", "alice123");
    }

    /**
     * Launches the newer main screen and returns its current embedded tab. The cast requires that
     * tab to be the today page, so a ClassCastException here means another tab opened first.
     */
    static TodayActivityV20190708 today(Application app) {
        MainActivity_V2 main = Host.launch(new Intent(app, MainActivity_V2.class));
        return (TodayActivityV20190708) main.getLocalActivityManager().getCurrentActivity();
    }

    /**
     * Counts data rows only, because the adapter's count includes headers and footers. For
     * example, a list with one header and one match has a count of 2, which gives 1.
     */
    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Returns the class name of the next activity the screen started. The intent must name a
     * component, or getComponent returns null and the call throws.
     */
    static String opened(Activity from) {
        return Host.nextStarted(from).getComponent().getClassName();
    }

    @Test
    public void b4_searchOfEachTypeListsTheServersMatchesOpensOneAndShowsNoResult() {
        TodayActivityV20190708 today = today(app);
        today.findViewById(R.id.et_keyword).performClick();
        SearchActivityV2 search = Host.follow(today, SearchActivityV2.class);
        EditText keyword = (EditText) search.findViewById(R.id.et_search_keyword);
        ListView list = (ListView) search.findViewById(R.id.list_search);

        // Typing text is enough to show the confirm bar, and a per-type button then starts the
        // search.
        keyword.setText("Leading");
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_search_confirm).getVisibility());
        search.findViewById(R.id.tv_search_course).performClick();
        // The search runs asynchronously, so the test waits for exactly one data row before
        // clicking.
        Host.until("the course match", () -> rows(list) == 1);
        // Position 1 is the first data row after the list's header. The click must also record the
        // course id in GlobalData.
        list.performItemClick(null, 1, 1);
        assertEquals(CourseInfoActivity_2016_V1.class.getName(), opened(search));
        assertEquals(COURSE1, GlobalData.curCourseID);

        keyword.setText("final exam");
        search.findViewById(R.id.tv_search_exam).performClick();
        // Waits for both the row and the shared exam list, since the two can be filled at
        // different moments.
        Host.until("the exam match", () -> rows(list) == 1 && GlobalData.listExamDoing.size() == 1);
        list.performItemClick(null, 1, 1);
        assertEquals(ExamDetailActivity.class.getName(), opened(search));
        assertEquals(EXAM1, GlobalData.curExamID);

        keyword.setText("Product tour");
        search.findViewById(R.id.tv_search_resource).performClick();
        Host.until("the resource match", () -> rows(list) == 1 && GlobalData.listResource.size() == 1);
        // A resource match is checked through the shared list and is not opened.
        assertEquals("Product tour", GlobalData.listResource.get(0).getResourceName());

        // A keyword with no match must end with the no-result layout visible.
        keyword.setText("no such thing");
        search.findViewById(R.id.tv_search_course).performClick();
        Host.until("the no-result view", () -> search.findViewById(R.id.layout_no_result).getVisibility() == View.VISIBLE);
    }

    /** What the camera stand-in hands back: a picture of a QR code with the text, drawn with the mask pattern. */
    static Intent picture(String text, int mask) throws Exception {
        // Encodes the text at 240x240 with a fixed mask pattern, so a rescan can try another
        // drawing of the same text. QR_MASK_PATTERN takes values 0 to 7.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240, Map.of(EncodeHintType.QR_MASK_PATTERN, mask));
        // Copies the matrix pixel by pixel into an ARGB bitmap, drawing set modules black and the
        // rest white.
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                bitmap.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The "data" extra is where ACTION_IMAGE_CAPTURE returns its thumbnail bitmap when no
        // output URI is given, so the capture screen reads the picture from there.
        return new Intent().putExtra("data", bitmap);
    }

    /** Scans a code from the today page and returns the result screen. */
    static QRListActivity scan(TodayActivityV20190708 today, String text) throws Exception {
        today.findViewById(R.id.btn_main_qr).performClick();
        CaptureActivity capture = Host.follow(today, CaptureActivity.class);
        // the decoder misses a few drawings in a thousand: then the user scans again, as the screen asks
        for (int mask = 0; !capture.isFinishing(); mask++) {
            // Every try after the first presses restart, which must launch the camera intent
            // again.
            if (mask > 0) {
                capture.findViewById(R.id.capture_restart_scan).performClick();
            }
            // Each try must start an image-capture intent. It is answered with a picture drawn
            // with the next mask (mask % 8 cycles 0 to 7) until the capture screen finishes.
            Intent camera = Host.nextStarted(capture);
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, picture(text, mask % 8));
        }
        // A successful decode finishes CaptureActivity and starts the result list.
        QRListActivity result = Host.follow(capture, QRListActivity.class);
        assertTrue(capture.isFinishing());
        return result;
    }

    @Test
    public void theOlderSearchScreenOpensFromMyCourses() {
        CourseMyActivity mine = Host.launch(new Intent(app, CourseMyActivity.class));
        mine.findViewById(R.id.btn_widget_search).performClick();
        SearchActivity older = Host.follow(mine, SearchActivity.class);
        assertFalse(older.isFinishing());
    }

    @Test
    public void theBackupSearchScreenFindsExamsAndDocuments() {
        // Document filter, sort and type are static fields. They are set before launch so that
        // values left by earlier tests in the same JVM cannot change what the document search
        // returns.
        WebserviceMethodFactory.FILTER_DOCUMENT = 0;
        WebserviceMethodFactory.SORT_DOCUMENT = 0;
        WebserviceMethodFactory.DOCUMENT_MENU_CUR_TYPE_ID = WebserviceMethodFactory.UUID_EMPTY;
        // Launched with an empty keyword extra, then searched through the same type buttons as the
        // newer screen.
        BackupSearchActivityV2 backup = Host.launch(new Intent(app, BackupSearchActivityV2.class).putExtra("keyword", ""));
        EditText keyword = (EditText) backup.findViewById(R.id.et_search_keyword);
        ListView list = (ListView) backup.findViewById(R.id.list_search);
        keyword.setText("final exam");
        backup.findViewById(R.id.tv_search_exam).performClick();
        Host.until("the exam match", () -> rows(list) == 1 && GlobalData.listExamDoing.size() == 1);
        keyword.setText("Budget");
        backup.findViewById(R.id.tv_search_document).performClick();
        Host.until("the document match", () -> rows(list) == 1 && GlobalData.listDocument.size() == 1);
        assertEquals("Budget sheet", GlobalData.listDocument.get(0).getSubject());
    }

    @Test
    public void b5_aScannedCodeOfEachTypeListsItsItemAndOpensItAndALinkOpensTheWebPage() throws Exception {
        // Each row holds the scanned id, the rtype the code carries, and the screen that clicking
        // its item should open. Null marks the document row, which is downloaded and opened
        // instead.
        String[][] codes = {
                { COURSE1, "1", CourseInfoActivity_2016_V1.class.getName() },
                { EXAM1, "2", ExamDetailActivity.class.getName() },
                { "d0c00000-0000-0000-0000-000000000001", "3", null },
                { "11fe0000-0000-0000-0000-000000000001", "4", LiveDetailActivity.class.getName() } };
        TodayActivityV20190708 today = today(app);
        for (String[] code : codes) {
            // The code's text is the server address with rid and rtype query parameters, built the
            // same way for every type.
            QRListActivity result = scan(today, server + "qr?rid=" + code[0] + "&rtype=" + code[1]);
            ListView list = (ListView) result.findViewById(R.id.list_qr);
            Host.until("the granted item of type " + code[1], () -> rows(list) == 1);
            if (code[2] != null) {
                list.performItemClick(null, 1, 1);
                assertEquals(code[2], opened(result));
            } else {
                // a document downloads on a fresh install, then opens
                ShadowToast.reset();
                result.findViewById(R.id.img_document_item_open_download_file).performClick();
                Host.until("the document's download", () -> ShadowToast.getTextOfLatestToast() != null);
                assertEquals("document.pdf下载完成!", ShadowToast.getTextOfLatestToast());
                // The button's tag becomes 1 once the file is present, and the next click must
                // then open the file with an ACTION_VIEW intent.
                Host.until("the open button", () -> Integer.valueOf(1).equals(result.findViewById(R.id.img_document_item_open_download_file).getTag()));
                result.findViewById(R.id.img_document_item_open_download_file).performClick();
                assertEquals(Intent.ACTION_VIEW, Host.nextStarted(result).getAction());

                // downloaded again, and stopped with the row's pause button
                new File(ConfigUtil.GetDocumentAbsPath() + "document.pdf").delete();
                QRListActivity again = scan(today, server + "qr?rid=" + code[0] + "&rtype=" + code[1]);
                Host.until("the document again", () -> rows((ListView) again.findViewById(R.id.list_qr)) == 1);
                again.findViewById(R.id.img_document_item_open_download_file).performClick();
                // Pausing right after the start must bring back the open/download button.
                again.findViewById(R.id.img_document_item_download_pause).performClick();
                assertEquals(View.VISIBLE, again.findViewById(R.id.img_document_item_open_download_file).getVisibility());
            }
        }
        // After the loop, GlobalData still holds the last course and exam that were opened.
        assertEquals(COURSE1, GlobalData.curCourseID);
        assertEquals(EXAM1, GlobalData.curExamID);

        // Text that is not a server code shows the outside-link layout. Its button passes the
        // unchanged text to WebviewActivity as "url".
        QRListActivity link = scan(today, "https://example.org/page");
        assertEquals(View.VISIBLE, link.findViewById(R.id.layout_out_link).getVisibility());
        link.findViewById(R.id.btn_view_link).performClick();
        Intent web = Host.nextStarted(link);
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/page", web.getStringExtra("url"));

        // a screen closed while its list loads: the load's end shows nothing
        Bundle code = new Bundle();
        code.putString("rid", COURSE1);
        code.putString("rtype", "1");
        // Holds the AsyncTasks the screen starts during setup instead of running them, so the
        // screen can be destroyed before any load finishes.
        List<Runnable> started = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(started::add);
        ActivityController<QRListActivity> closed = Robolectric.buildActivity(QRListActivity.class, new Intent(app, QRListActivity.class).putExtras(code)).setup();
        // Passing null restores the default executor for everything after this step.
        ShadowPausedAsyncTask.overrideExecutor(null);
        closed.pause().stop().destroy();
        // Runs the held loads after destroy, and idling the main looper delivers their results.
        // The step passes only if nothing throws.
        started.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
    }

    /** Calls the page's JavaScript bridge "Android" as the page's script would. */
    static void js(Activity page, String name, String... args) throws Exception {
        // ShadowWebView keeps the objects registered through addJavascriptInterface by name, and
        // this line fetches the one named "Android".
        Object bridge = shadowOf((WebView) page.findViewById(R.id.wv_common)).getJavascriptInterface("Android");
        // Picks the first declared method with a matching name and argument count. Every argument
        // is passed as a String, so a method with other parameter types fails at invoke.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, (Object[]) args);
                return;
            }
        }
        throw new AssertionError("no bridge call " + name);
    }

    /** Creates a web page screen and returns the address it loads first, then resumes it. */
    static <T extends Activity> T page(Class<T> cls, String expectedStart) {
        // Only create runs at first, so the address checked is the one loaded during onCreate,
        // before later lifecycle steps can load another.
        ActivityController<T> c = Robolectric.buildActivity(cls);
        c.create();
        String url = shadowOf((WebView) c.get().findViewById(R.id.wv_common)).getLastLoadedUrl();
        // Uses startsWith because the address may continue after the given prefix.
        assertTrue(url, url.startsWith(expectedStart));
        return c.start().resume().visible().get();
    }

    @Test
    public void b6_circleAndTrainingPagesLoadAtTheServerAndTheirBridgeOpensTheScreensTheyName() throws Exception {
        // The circle page must open at the server's login route for the demo code and the
        // logged-in account.
        QuanziActivity_V3 circle = page(QuanziActivity_V3.class, server + "Pages/Index.html#/Login/demo/alice/");
        js(circle, "gocourse", COURSE1);
        assertEquals(CourseInfoActivity_2016_V1.class.getName(), opened(circle));
        assertEquals(COURSE1, GlobalData.curCourseID);
        js(circle, "goexam", EXAM1);
        assertEquals(ExamDetailActivity.class.getName(), opened(circle));
        // Takes two ids, and the second one is passed on as the batchID extra.
        js(circle, "gostudy", "91a00000-0000-0000-0000-000000000001", "ba000000-0000-0000-0000-000000000001");
        Intent study = Host.nextStarted(circle);
        assertEquals(StudyMapActivity.class.getName(), study.getComponent().getClassName());
        assertEquals("ba000000-0000-0000-0000-000000000001", study.getStringExtra("batchID"));
        js(circle, "goqr");
        assertEquals(CaptureActivity.class.getName(), opened(circle));
        // This call only has to run without throwing, and its effect is not checked.
        js(circle, "showshare", server + "Pages/share", "Circle", "");
        // The exit call must finish the page.
        js(circle, "exit");
        assertTrue(circle.isFinishing());

        Train train = page(Train.class, server + "Pages/Index.html#/Login/demo/alice/");
        // Here the first id reaches TrainPlanActivity as the planID extra.
        js(train, "gotrain", "91a00000-0000-0000-0000-000000000002", "ba000000-0000-0000-0000-000000000002");
        Intent plan = Host.nextStarted(train);
        assertEquals(TrainPlanActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals("91a00000-0000-0000-0000-000000000002", plan.getStringExtra("planID"));

        // the older circle page goes back to the address stack it saved
        GlobalData.stackUrlQzBack.clear();
        GlobalData.stackUrlQzBack.push(server + "Pages/cycle/Index.html#/HomePage");
        GlobalData.stackUrlQzBack.push(server + "Pages/cycle/Index.html#/Topic/1");
        page(QuanziActivity_V2.class, server + "Pages/cycle/Index.html#/Login/demo/alice/");
        assertEquals(2, GlobalData.stackUrlQz.size());
        assertEquals(0, GlobalData.stackUrlQzBack.size());
    }

    @Test
    public void b7_feedbackIsSentAndAnEmptyTextIsRefused() {
        // the older main screen's menu opens it; its today tab is the today page
        MainActivity old = Host.launch(new Intent(app, MainActivity.class));
        // The older main screen's current tab must be exactly the today page class.
        assertEquals(TodayActivityV20190708.class, old.getLocalActivityManager().getCurrentActivity().getClass());
        old.findViewById(R.id.layout_main_othermenu).performClick();
        old.findViewById(R.id.layout_main_menu_suggest).performClick();
        FeedbackActivity feedback = Host.follow(old, FeedbackActivity.class);
        View send = feedback.findViewById(R.id.txt_widget_title_sendmsg);
        // Sending with an empty text must show the refusal toast.
        send.performClick();
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        EditText text = (EditText) feedback.findViewById(R.id.et_feedback_content);
        text.setText("The course list could load faster.");
        send.performClick();
        // Sending runs asynchronously, and success shows its toast and clears the text field.
        Host.until("sent", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text.getText().toString());
    }
}
