/*
 * Drives the document, exam and live-class screens in Robolectric against a shared test server,
 * with each test logging in as a named account after clearing GlobalData. The tests launch a
 * screen, wait with Host.until for asynchronous pages, then use the load-more footer
 * (mEndRootView), manual pull-to-refresh, menus and buttons, and check rows, toasts and started
 * Intents. The rows helper turns a list's entities of one type into strings, and shown finds a row
 * laid out on screen by its title. The document tests also check files under
 * ConfigUtil.GetDocumentAbsPath and cut the network through Host.network to make a download fail.
 */
package com.mirerio.mix.jobs;

import static com.mirerio.mix.testing.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.activity.document.DocumentActivity;
import com.mirerio.mix.activity.exam.ExamActivity;
import com.mirerio.mix.activity.exam.ExamDetailActivity;
import com.mirerio.mix.activity.exam.ExamMyActivity;
import com.mirerio.mix.activity.live.LiveActivity;
import com.mirerio.mix.activity.live.LiveDetailActivity;
import com.mirerio.mix.activity.main.SearchActivity;
import com.mirerio.mix.activity.main.WebviewActivity;
import com.mirerio.mix.entity.EntityDocument;
import com.mirerio.mix.entity.EntityExam;
import com.mirerio.mix.entity.EntityLive;
import com.mirerio.mix.testing.Host;
import com.mirerio.mix.testing.TestServer;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.widget.PullRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Jobs D1, D2 (documents), E1, E2 (exams) and E3 (live classes). */
@RunWith(RobolectricTestRunner.class)
public class DocumentExamLiveJobsTest {

    /**
     * Tests append the last digit, so EXAM + "2" is the full id of exam 2.
     */
    static final String EXAM = "e0000000-0000-0000-0000-00000000000";

    Application app;

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    void logIn(String account) {
        // Clearing first stops the previous account's user and session from carrying into this
        // login. The password is the account plus "123", so "bob" logs in with "bob123".
        GlobalData.clearData();
        app = TestServer.logIn("demo", account, account + "123");
    }

    /** What a list's rows hold, in order (its header and footer rows left out). */
    static <T> List<String> rows(ListView list, Class<T> type, Function<T, String> what) {
        // Only items of the given type are kept, which drops header and footer items, and what
        // turns each item into the string that is compared. For example, documents maps
        // EntityDocument to its subject.
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (type.isInstance(o)) {
                out.add(what.apply(type.cast(o)));
            }
        }
        return out;
    }

    static List<String> documents(ListView list) {
        return rows(list, EntityDocument.class, EntityDocument::getSubject);
    }

    /** The shown row of the list whose title view holds the text. */
    static View shown(ListView list, int titleId, String title) {
        // Only children already laid out are searched, not every adapter item, so a row that is
        // off screen gives null. Callers use that null inside Host.until to wait for the row to
        // appear. The null check skips children without the title view, such as headers.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(titleId);
            if (v != null && title.equals(((TextView) v).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void d1_theCatalogFilterAndSortNarrowTheDocumentList() {
        logIn("alice");
        DocumentActivity screen = Host.launch(new Intent(app, DocumentActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.list_document);
        // The first page of the unfiltered list holds 10 documents.
        Host.until("a page of all documents", () -> documents(list).size() == 10);
        assertEquals(List.of("Leave policy", "Budget sheet", "Travel expenses", "Printer manual"), documents(list).subList(0, 4));
        // load more shows the next page, the least downloaded
        ((PullRefreshListView) list).mEndRootView.performClick();
        // The next page is added after the first, so the count goes from 10 to 12.
        Host.until("the next page", () -> documents(list).size() == 12);
        assertEquals(List.of("Policy note 3", "Policy note 6"), documents(list).subList(10, 12));

        // The types header opens an overlay menu, and its list of three categories fills
        // asynchronously.
        View menu = screen.findViewById(R.id.layout_document_menu);
        ListView types = (ListView) screen.findViewById(R.id.list_document_menu_types);
        screen.findViewById(R.id.layout_document_types).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        Host.until("the category tree", () -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        // a tap on the backdrop closes the menu; the next tap on the header opens it again
        menu.performClick();
        assertEquals(View.GONE, menu.getVisibility());
        screen.findViewById(R.id.layout_document_types).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Position 2 in the tree is Manuals. Choosing it closes the menu, puts the name in the
        // header and reloads the list with only that category.
        types.performItemClick(null, 2, 2);
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals("Manuals", ((TextView) screen.findViewById(R.id.tv_document_types)).getText().toString());
        Host.until("the manuals", () -> documents(list).equals(List.of("Budget sheet", "Printer manual")));

        screen.findViewById(R.id.layout_document_sort).performClick();
        // Sorting newest first keeps the category, so the same two manuals come back in the other
        // order.
        screen.findViewById(R.id.btn_document_sort_release_desc).performClick();
        Host.until("the manuals, newest first", () -> documents(list).equals(List.of("Printer manual", "Budget sheet")));
        screen.findViewById(R.id.layout_document_filter).performClick();
        // The Excel filter narrows the manuals further, to the one spreadsheet.
        screen.findViewById(R.id.btn_document_filter_excel).performClick();
        Host.until("the Excel manual", () -> documents(list).equals(List.of("Budget sheet")));

        // the search button searches documents by keyword; a found one downloads on a fresh install
        new File(ConfigUtil.GetDocumentAbsPath() + "document.xls").delete();
        screen.findViewById(R.id.btn_widget_search).performClick();
        // The search screen is followed from the document screen, whose filter panel stays usable
        // after the search.
        SearchActivity search = Host.follow(screen, SearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search_keyword)).setText("Budget");
        search.findViewById(R.id.btn_search).performClick();
        ListView found = (ListView) search.findViewById(R.id.list_search);
        Host.until("the document found by its keyword", () -> shown(found, R.id.txt_document_item_title, "Budget sheet") != null);
        // Resetting clears any earlier toast, so the wait below sees only the download's toast.
        ShadowToast.reset();
        shown(found, R.id.txt_document_item_title, "Budget sheet").findViewById(R.id.img_document_item_open_download_file).performClick();
        Host.until("the download's toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("document.xls下载完成!", ShadowToast.getTextOfLatestToast());
        // With Manuals and the Word filter both applied nothing matches, so the no-result layout
        // is shown.
        screen.findViewById(R.id.btn_document_filter_word).performClick();
        Host.until("no Word manual", () -> screen.findViewById(R.id.layout_no_result).getVisibility() == View.VISIBLE);
    }

    @Test
    public void d2_aDocumentDownloadsWithProgressIsCountedAndOpens() {
        logIn("alice");
        DocumentActivity screen = Host.launch(new Intent(app, DocumentActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.list_document);
        Host.until("the sheet's row", () -> shown(list, R.id.txt_document_item_title, "Budget sheet") != null);
        File file = new File(ConfigUtil.GetDocumentAbsPath() + "document.xls");
        // With the file deleted, the row's button downloads the file instead of opening it.
        file.delete();
        View sheet = shown(list, R.id.txt_document_item_title, "Budget sheet");
        // Only the digits of the count label are kept, so the count parses whatever text surrounds
        // the number.
        int before = Integer.parseInt(text(sheet, R.id.txt_document_item_downloadcount).replaceAll("\\D", ""));

        sheet.findViewById(R.id.img_document_item_open_download_file).performClick();
        // The download info layout shows at once on the click, before the download ends.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.layout_document_item_download_info).getVisibility());
        Host.until("the download's toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("document.xls下载完成!", ShadowToast.getTextOfLatestToast());
        assertTrue(file.isFile());
        // the progress went to the progress text, not to the description that has the same tag
        assertEquals("100%", text(sheet, R.id.txt_document_item_downloadprogress));
        assertEquals("Yearly budget template.", text(sheet, R.id.txt_document_item_desc));

        ((com.mirerio.mix.widget.PullRefreshListView) list).pull2RefreshManually();
        Host.until("the count posted through the SOAP call", () -> {
            View v = shown(list, R.id.txt_document_item_title, "Budget sheet");
            return v != null && text(v, R.id.txt_document_item_downloadcount).replaceAll("\\D", "").equals(String.valueOf(before + 1));
        });
        // The row is looked up again because the refresh rebinds the list's views.
        View again = shown(list, R.id.txt_document_item_title, "Budget sheet");
        // With the file now on disk, the same button opens it, starting an ACTION_VIEW Intent
        // whose data path is the file.
        again.findViewById(R.id.img_document_item_open_download_file).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(file.getAbsolutePath(), open.getData().getPath());

        // the network drops while the document downloads: the download fails and leaves no cut-short file to open
        file.delete();
        ((PullRefreshListView) list).pull2RefreshManually();
        // The wait for tag 0 makes sure the row has been rebound after the delete, so the next
        // click downloads again rather than opening.
        Host.until("the sheet to download again", () -> {
            View v = shown(list, R.id.txt_document_item_title, "Budget sheet");
            return v != null && Integer.valueOf(0).equals(v.findViewById(R.id.img_document_item_open_download_file).getTag());
        });
        ShadowToast.reset();
        // The network is cut just before the click and restored right after the toast, so later
        // steps and tests have it again.
        Host.network(false);
        shown(list, R.id.txt_document_item_title, "Budget sheet").findViewById(R.id.img_document_item_open_download_file).performClick();
        Host.until("the download's toast", () -> ShadowToast.getTextOfLatestToast() != null);
        Host.network(true);
        assertEquals("document.xls下载失败!", ShadowToast.getTextOfLatestToast());
        // The failed download leaves no file behind.
        assertFalse(file.exists());
    }

    @Test
    public void e1_examListsShowRunningAndFinishedExamsAndMyExams() {
        logIn("alice");
        ExamActivity exams = Host.launch(new Intent(app, ExamActivity.class));
        ListView doing = (ListView) exams.findViewById(R.id.list_exam_doing);
        ListView complete = (ListView) exams.findViewById(R.id.list_exam_complete);
        // Running exams load 10 to a page, while the finished list stays hidden until its tab is
        // chosen.
        Host.until("a page of running exams", () -> rows(doing, EntityExam.class, EntityExam::getTestingName).size() == 10);
        assertEquals(List.of("Safety certification", "Leading Teams final exam"),
                rows(doing, EntityExam.class, EntityExam::getTestingName).subList(0, 2));
        assertEquals(View.GONE, complete.getVisibility());
        Host.until("the rows", () -> shown(doing, R.id.txt_exam_name, "Safety certification") != null);
        // The week line joins the exam's days with "、".
        assertEquals("Every week: Mon、Wed、Fri", text(shown(doing, R.id.txt_exam_name, "Safety certification"), R.id.txt_exam_week));
        ((PullRefreshListView) doing).mEndRootView.performClick();
        // Load more adds the one exam left, so the count goes to 11.
        Host.until("the next page", () -> rows(doing, EntityExam.class, EntityExam::getTestingName).size() == 11);
        assertEquals("Practice quiz 1", rows(doing, EntityExam.class, EntityExam::getTestingName).get(10));

        // The complete tab swaps which of the two lists is visible.
        exams.findViewById(R.id.layout_exam_menu_complete).performClick();
        assertEquals(View.GONE, doing.getVisibility());
        Host.until("the finished exams", () -> shown(complete, R.id.txt_exam_name, "Java entry test") != null
                && shown(complete, R.id.txt_exam_name, "Communication quiz") != null);
        View quiz = shown(complete, R.id.txt_exam_name, "Communication quiz");
        // A marked exam shows its score and the pass label.
        assertEquals("88", text(quiz, R.id.txt_exam_examscore));
        assertEquals(exams.getString(R.string.item_exam_complete_status_pass), text(quiz, R.id.txt_exam_passstatus));
        View marking = shown(complete, R.id.txt_exam_name, "Java entry test");
        // An exam not yet marked shows "--" and hides its pass status.
        assertEquals("--", text(marking, R.id.txt_exam_examscore));
        assertEquals(View.GONE, marking.findViewById(R.id.txt_exam_passstatus).getVisibility());

        exams.findViewById(R.id.btn_my_test).performClick();
        ExamMyActivity mine = Host.follow(exams, ExamMyActivity.class);
        ListView my = (ListView) mine.findViewById(R.id.list_exam_complete);
        Host.until("my finished exams", () -> rows(my, EntityExam.class, EntityExam::getTestingName).size() == 2);
        // Position 1 is the first of the two finished exams, and clicking it opens the exam
        // detail.
        my.performItemClick(null, 1, 1);
        Host.follow(mine, ExamDetailActivity.class);
    }

    @Test
    public void e2_theExamDetailSignsUpStartsAndViewsAsTheExamAllows() {
        // Bob's exam 2 is still open for sign-up, which this test needs.
        logIn("bob");
        ExamActivity exams = Host.launch(new Intent(app, ExamActivity.class));
        ListView doing = (ListView) exams.findViewById(R.id.list_exam_doing);
        Host.until("the running exams", () -> rows(doing, EntityExam.class, EntityExam::getTestingName).size() == 10);

        // open for sign-up: no paper can be taken before signing up, the sign-up button shows
        doing.performItemClick(null, 1, 1);
        // Position 1 of bob's list opens exam 2.
        ExamDetailActivity detail = Host.follow(exams, ExamDetailActivity.class);
        assertEquals(EXAM + "2", GlobalData.curExamID);
        Host.until("the exam's status", () -> text(detail.getWindow().getDecorView(), R.id.txt_exam_info_examstatus).equals("报名中"));
        View signUp = detail.findViewById(R.id.btn_exam_info_singup);
        ListView papers = (ListView) detail.findViewById(R.id.listview_exam_info_testing);
        // Until the user has signed up, the single paper row hides both Start and View.
        Host.until("its paper", () -> papers.getChildCount() == 1);
        assertEquals(View.GONE, papers.getChildAt(0).findViewById(R.id.btn_paper_start).getVisibility());
        assertEquals(View.GONE, papers.getChildAt(0).findViewById(R.id.btn_paper_view).getVisibility());
        // Signing up shows the answer toast, and the detail then reloads with the running status
        // and the sign-up button hidden.
        signUp.performClick();
        Host.until("the sign-up's answer", () -> "报名成功，请等待管理员审核。".equals(ShadowToast.getTextOfLatestToast()));
        Host.until("the reloaded status", () -> text(detail.getWindow().getDecorView(), R.id.txt_exam_info_examstatus).equals("考试中"));
        assertEquals(View.GONE, signUp.getVisibility());
        // signed up, it runs: the time limits in minutes, and Start asks for the exam's password
        assertEquals("45分钟", text(detail.getWindow().getDecorView(), R.id.txt_exam_info_timelimit));
        // Start becomes visible only after the reload.
        Host.until("the paper's Start", () -> papers.getChildCount() == 1 && papers.getChildAt(0).findViewById(R.id.btn_paper_start).getVisibility() == View.VISIBLE);
        assertEquals("试卷限时：45分钟", text(papers.getChildAt(0), R.id.txt_exam_info_item_timelimit));
        // Start shows the password layout instead of opening the paper.
        papers.getChildAt(0).findViewById(R.id.btn_paper_start).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_exam_info_password).getVisibility());
        EditText password = (EditText) detail.findViewById(R.id.txt_exam_info_password);
        password.setText("water");
        // A wrong password gives a toast and starts no activity.
        detail.findViewById(R.id.btn_exam_info_submitpassword).performClick();
        assertEquals("密码不能为空或输入错误!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
        password.setText("fire");
        detail.findViewById(R.id.btn_exam_info_submitpassword).performClick();
        // The correct password opens the exam page, and its URL carries the paper id and testingid
        // EXAM + "2".
        String url = Host.nextStarted(detail).getStringExtra("url");
        assertTrue(url, url.contains("ExamMobile.aspx?client=android&paperid=9a9e0000-0000-0000-0000-000000000002&testingid=" + EXAM + "2&"));

        // running: start the paper, or view it, in the exam web page
        doing.performItemClick(null, 2, 2);
        // Position 2 opens exam 1, which is already running for bob.
        ExamDetailActivity running = Host.follow(exams, ExamDetailActivity.class);
        ListView runningPapers = (ListView) running.findViewById(R.id.listview_exam_info_testing);
        Host.until("the running paper", () -> runningPapers.getChildCount() == 1);
        // the dates as the app shows them: the day, then the exam's time of day
        String dates = text(running.getWindow().getDecorView(), R.id.txt_exam_info_date);
        assertTrue(dates, dates.matches("\\d{4}-\\d\\d-\\d\\d 08:00 至 \\d{4}-\\d\\d-\\d\\d 22:00"));
        View paper = runningPapers.getChildAt(0);
        // Continue stays hidden for a paper that has not been started.
        assertEquals(View.GONE, paper.findViewById(R.id.btn_paper_continue).getVisibility());
        // Start opens the web screen with the paper's URL and a refresh extra.
        paper.findViewById(R.id.btn_paper_start).performClick();
        Intent start = Host.nextStarted(running);
        assertEquals(WebviewActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getStringExtra("url"), start.getStringExtra("url").contains("ExamMobile.aspx?client=android&paperid=9a9e0000-0000-0000-0000-000000000001&testingid=" + EXAM + "1&memberid="));
        assertEquals("refresh_exam_detail", start.getStringExtra("refresh"));
        // View opens the answer page with the fullscreen extra set to "1".
        paper.findViewById(R.id.btn_paper_view).performClick();
        Intent view = Host.nextStarted(running);
        assertTrue(view.getStringExtra("url"), view.getStringExtra("url").contains("CheckAnswer.aspx?client=android&paperid="));
        assertEquals("1", view.getStringExtra("fullscreen"));
        // The null shows that each click started only its own activity.
        assertNull(shadowOf(running).getNextStartedActivity());
    }

    @Test
    public void e3_liveClassesListOpenTheirDetailAndAreJoined() {
        logIn("alice");
        LiveActivity lives = Host.launch(new Intent(app, LiveActivity.class));
        ListView list = (ListView) lives.findViewById(R.id.list_course);
        // Live rows are named by their VCName field, and a page holds 10.
        Host.until("a page of live classes", () -> rows(list, EntityLive.class, l -> l.VCName).size() == 10);
        assertEquals(List.of("Safety briefing", "Quarterly town hall", "Sales kickoff"),
                rows(list, EntityLive.class, l -> l.VCName).subList(0, 3));
        ((PullRefreshListView) list).mEndRootView.performClick();
        // Load more adds the last two, so the count goes to 12.
        Host.until("the next page", () -> rows(list, EntityLive.class, l -> l.VCName).size() == 12);
        assertEquals("Weekly stand-up 1", rows(list, EntityLive.class, l -> l.VCName).get(11));

        // Position 2 is the town hall, which is live with 35 of 200 seats taken.
        LiveDetailActivity detail = live(lives, list, 2, "Quarterly town hall");
        assertEquals("直播中", text(detail, R.id.txt_live_info_status));
        assertEquals("35/200", text(detail, R.id.txt_live_info_usercount));
        assertEquals("讲师: Grace Ma", text(detail, R.id.txt_live_info_teacher));
        // Joining raises the count to 36, and a second click only reloads the detail, so the count
        // stays at 36.
        detail.findViewById(R.id.btn_live_info_view).performClick();
        Host.until("the new attendee count", () -> text(detail, R.id.txt_live_info_usercount).equals("36/200"));
        detail.findViewById(R.id.btn_live_info_view).performClick();
        Host.until("the detail loaded again", () -> detail.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals("36/200", text(detail, R.id.txt_live_info_usercount));

        LiveDetailActivity full = live(lives, list, 3, "Sales kickoff");
        // A full class (20/20) refuses the join with a toast and keeps its count.
        full.findViewById(R.id.btn_live_info_view).performClick();
        Host.until("the refusal", () -> full.getString(R.string.live_user_thread_full).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("20/20", text(full, R.id.txt_live_info_usercount));

        LiveDetailActivity upcoming = live(lives, list, 1, "Safety briefing");
        // A class that has not started hides the view button.
        assertEquals(View.GONE, upcoming.findViewById(R.id.btn_live_info_view).getVisibility());
    }

    /** Opens the list's row at the position and waits for the detail of the live class with that name. */
    static LiveDetailActivity live(LiveActivity lives, ListView list, int position, String name) {
        // The position counts the list's first non-live row, so positions 1, 2 and 3 open the
        // first three classes. The wait on the title makes sure the detail shown is that class.
        list.performItemClick(null, position, position);
        LiveDetailActivity detail = Host.follow(lives, LiveDetailActivity.class);
        Host.until(name + "'s detail", () -> text(detail, R.id.txt_live_title).equals(name));
        return detail;
    }

    @Test
    public void aListThatFailsToLoadSaysSoAndShowsNoResult() {
        logIn("alice");
        // a member the server does not know, with no session: the list call answers error_msg
        GlobalData.curUser.MemberID = "";
        GlobalData.SessionID = "";
        // The list request fails, so the screen shows the load-failed toast and the no-result
        // layout, and hides the list.
        ExamActivity exams = Host.launch(new Intent(app, ExamActivity.class));
        Host.until("the failure's toast", () -> exams.getString(R.string.msg_load_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, exams.findViewById(R.id.layout_no_result).getVisibility());
        assertEquals(View.GONE, exams.findViewById(R.id.list_exam_doing).getVisibility());
    }
}
