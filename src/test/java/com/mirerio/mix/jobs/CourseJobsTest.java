/*
 * Drives the course screens in Robolectric against a test server that is started once for the
 * class, logging in as alice before every test. Each test launches an activity from an Intent,
 * waits with Host.until for the rows that load asynchronously, then clicks views and checks the
 * rows, labels, toasts and started activities. The screens pass state through static GlobalData
 * fields such as curCourseID, curCourseInfo, listSection and treeAdapter, so a field a screen
 * reads must be set before that screen is launched. The helpers names, tap, count and detail read
 * list contents and open a course's detail screen.
 */
package com.mirerio.mix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.EditText;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.activity.course.CourseActivity;
import com.mirerio.mix.activity.course.CourseActivityV2;
import com.mirerio.mix.activity.course.CourseCatalogActivity;
import com.mirerio.mix.activity.course.CourseCatalogActivity_V2;
import com.mirerio.mix.activity.course.CourseCommentActivity;
import com.mirerio.mix.activity.course.CourseInfoActivity;
import com.mirerio.mix.activity.course.CourseInfoActivity_2016_V1;
import com.mirerio.mix.activity.course.CourseMyActivity;
import com.mirerio.mix.activity.exam.ExamDetailActivity;
import com.mirerio.mix.entity.EntityCourseNew;
import com.mirerio.mix.testing.Host;
import com.mirerio.mix.testing.TestServer;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.widget.PullRefreshListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs C1-C4 and C8: course lists, the catalog home, the course detail, comments, my courses. */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

    /**
     * The prefix stops one digit short of a full id, and tests append the last digit. For example
     * COURSE + "1" gives the id ending in ...001, which is the id the detail screen puts in
     * GlobalData.curCourseID for Leading Teams.
     */
    static final String COURSE = "c0000000-0000-0000-0000-00000000000";
    /**
     * Catalog ids are sent as the catalogID extra, together with a matching catalogName.
     */
    static final String MANAGEMENT = "30000000-0000-0000-0000-000000000001";
    static final String TECHNOLOGY = "30000000-0000-0000-0000-000000000002";

    /**
     * A fresh application context from each login, used as the Context of every Intent the tests
     * build.
     */
    Application app;

    /**
     * Static and run once per class, so all tests share one server and each test only logs in
     * again.
     */
    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Before
    public void logIn() {
        // Every test starts from a new login as alice, and the course lists and progress values
        // checked below are alice's.
        app = TestServer.logIn("demo", "alice", "alice123");
    }

    /** The course names a list shows, in order (the list's own header and footer rows left out). */
    static List<String> names(ListView list) {
        // The loop walks the adapter's whole count, header and footer items included, and the
        // instanceof check keeps only course entities. A list with no courses gives an empty
        // result rather than failing.
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof EntityCourseNew) {
                out.add(((EntityCourseNew) o).getCourseName());
            }
        }
        return out;
    }

    /**
     * Passes the position as both position and id, and takes the clicked view as the child at that
     * same index, so the grid must be laid out from position 0.
     */
    static void tap(AdapterView<?> view, int position) {
        view.performItemClick(view.getChildAt(position), position, position);
    }

    @Test
    public void c1_aCatalogsCoursesAreFilteredSortedAndOpened() {
        // The screen reads the catalog to show from these two extras.
        Intent intent = new Intent(app, CourseActivityV2.class);
        intent.putExtra("catalogName", "Management");
        intent.putExtra("catalogID", MANAGEMENT);
        CourseActivityV2 list = Host.launch(intent);
        ListView rows = (ListView) list.findViewById(R.id.list_course);
        // first page: for mobile (3), newest first (5)
        Host.until("the mobile courses, newest first", () -> names(rows).equals(List.of("Clear Writing", "Leading Teams")));
        // Before any filter is chosen, the selected-order label shows the release-date-descending
        // sort.
        assertEquals(list.getString(R.string.resource_menu_sort_item_release_desc),
                ((TextView) list.findViewById(R.id.tv_selected_order)).getText().toString());

        // The filter button shows the filter panel, and its two grids select a filter and an
        // order.
        list.findViewById(R.id.btn_widget_filter).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_filter_condition).getVisibility());
        // Filter index 0 together with order index 2 gives the view-count order. After confirming,
        // the list widens from the two mobile courses to all three, ordered by learner count.
        tap((GridView) list.findViewById(R.id.gv_filter_filter), 0);
        tap((GridView) list.findViewById(R.id.gv_filter_order), 2);
        assertEquals(list.getString(R.string.course_menu_sort_item_viewcount_max),
                ((TextView) list.findViewById(R.id.tv_selected_order)).getText().toString());
        // Confirming hides the panel and reloads the list with the chosen filter and order.
        list.findViewById(R.id.btn_confirm).performClick();
        assertEquals(View.GONE, list.findViewById(R.id.layout_filter_condition).getVisibility());
        Host.until("all courses, most learners first",
                () -> names(rows).equals(List.of("Leading Teams", "Clear Writing", "Presentation Skills")));

        list.findViewById(R.id.btn_widget_filter).performClick();
        // Filter index 1 with order index 1 leaves only the featured course.
        tap((GridView) list.findViewById(R.id.gv_filter_filter), 1);
        tap((GridView) list.findViewById(R.id.gv_filter_order), 1);
        list.findViewById(R.id.btn_confirm).performClick();
        Host.until("the featured course", () -> names(rows).equals(List.of("Leading Teams")));

        // Position 0 is not a course row, so position 1 is the first course. Here that is Leading
        // Teams, which is why curCourseID ends in 1.
        rows.performItemClick(null, 1, 1);
        Host.follow(list, CourseInfoActivity_2016_V1.class);
        assertEquals(COURSE + "1", GlobalData.curCourseID);

        // Technology's 12 mobile courses: a page of 10, then load more shows the last 2
        Intent technology = new Intent(app, CourseActivityV2.class);
        technology.putExtra("catalogName", "Technology");
        technology.putExtra("catalogID", TECHNOLOGY);
        CourseActivityV2 paged = Host.launch(technology);
        // The cast gives access to mEndRootView, the footer that loads the next page when clicked.
        PullRefreshListView pages = (PullRefreshListView) paged.findViewById(R.id.list_course);
        Host.until("the first page", () -> names(pages).size() == 10);
        // The tenth row of the first page is lab 3, and labs 2 and 1 come only on the second page.
        assertEquals("Programming lab 3", names(pages).get(9));
        // The next page is added after the rows already shown, not put in their place, so the
        // count goes from 10 to 12.
        pages.mEndRootView.performClick();
        Host.until("the next page", () -> names(pages).size() == 12);
        assertEquals(List.of("Programming lab 2", "Programming lab 1"), names(pages).subList(10, 12));
    }

    @Test
    public void c2_theCatalogHomeShowsItsGridsAndTreeAndOpensThem() {
        CourseCatalogActivity_V2 home = Host.launch(new Intent(app, CourseCatalogActivity_V2.class));
        // Both grids are looked up from the window's root view rather than from the activity's
        // content.
        GridView featured = (GridView) home.findViewById(R.id.list_course).getRootView().findViewById(R.id.gv_course_jpkc);
        GridView latest = (GridView) home.findViewById(R.id.list_course).getRootView().findViewById(R.id.gv_course_zxkc);
        // The grids fill asynchronously, so the exact count is checked only once both have rows.
        Host.until("the featured and latest grids", () -> featured.getAdapter().getCount() > 0 && latest.getAdapter().getCount() > 0);
        assertEquals(2, featured.getAdapter().getCount());

        // On this screen the filter button shows the category layout. Its menu gets one child view
        // per top catalog once the catalog has loaded.
        home.findViewById(R.id.btn_widget_filter).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_category).getVisibility());
        LinearLayout menu = (LinearLayout) home.findViewById(R.id.layout_container_menu);
        Host.until("the two top catalogs", () -> menu.getChildCount() == 2);
        View management = menu.getChildAt(0);
        assertEquals("Management", ((TextView) management.findViewById(R.id.tv_course_catalog_name)).getText().toString());
        // Each catalog view has its own grid of subcatalogs, which stays GONE until its expand
        // icon is clicked.
        GridView children = (GridView) management.findViewById(R.id.gv_course_catalog);
        assertEquals(View.GONE, children.getVisibility());
        management.findViewById(R.id.iv_expand).performClick();
        assertEquals(View.VISIBLE, children.getVisibility());
        // Position 1 in Management's grid is Communication. Clicking it starts the course list
        // with that catalog's name as an extra.
        children.performItemClick(null, 1, 1);
        Intent sub = Host.nextStarted(home);
        assertEquals(CourseActivityV2.class.getName(), sub.getComponent().getClassName());
        assertEquals("Communication", sub.getStringExtra("catalogName"));

        // A featured course opens the detail screen, and the my-test button opens the user's own
        // courses.
        featured.performItemClick(null, 0, 0);
        assertEquals(CourseInfoActivity_2016_V1.class.getName(), Host.nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.btn_my_test).performClick();
        assertEquals(CourseMyActivity.class.getName(), Host.nextStarted(home).getComponent().getClassName());
    }

    /** Opens the detail screen of a course and waits for its info and its sections. */
    CourseInfoActivity_2016_V1 detail(String courseID) {
        // The launch Intent carries no course id, so the screen takes it from GlobalData and the
        // field has to be set before the launch.
        GlobalData.curCourseID = courseID;
        CourseInfoActivity_2016_V1 info = Host.launch(new Intent(app, CourseInfoActivity_2016_V1.class));
        ListView sections = (ListView) info.findViewById(R.id.list_course_info_section);
        // The loading view going GONE marks the end of the info request, and the sections list is
        // checked too because it may fill later.
        Host.until("the course's info and sections", () -> info.findViewById(R.id.loading).getVisibility() == View.GONE
                && sections.getAdapter().getCount() > 0);
        return info;
    }

    @Test
    public void c3_theDetailShowsInfoSectionsResourcesTogglesTheFavouriteAndGuardsTheExam() {
        CourseInfoActivity_2016_V1 info = detail(COURSE + "1");
        assertEquals("Leading Teams", ((TextView) info.findViewById(R.id.txt_course_info_coursename)).getText().toString());
        // The progress is alice's stored progress for this course, shown as a percentage.
        assertEquals("65%", ((TextView) info.findViewById(R.id.txt_course_info_progress)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.img_course_info_play).getVisibility());
        ListView resources = (ListView) info.findViewById(R.id.list_course_info_resource);
        // Resources load separately from the info, so they get their own wait.
        Host.until("the two resources", () -> resources.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, resources.getVisibility());

        // The section tab shows the section list, and the same three sections are also kept in
        // GlobalData.listSection.
        info.findViewById(R.id.layout_course_info_menu_section).performClick();
        ListView sections = (ListView) info.findViewById(R.id.list_course_info_section);
        assertEquals(View.VISIBLE, sections.getVisibility());
        assertEquals(3, sections.getAdapter().getCount());
        assertEquals(3, GlobalData.listSection.size());

        // The favourite icon toggles: the first click adds the course and the second removes it.
        // Each result is checked through its toast and through curCourseInfo's flag.
        info.findViewById(R.id.img_course_info_favourite).performClick();
        Host.until("added to the favourites", () -> info.getString(R.string.course_fav_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(GlobalData.curCourseInfo.isHasFavorite());
        info.findViewById(R.id.img_course_info_favourite).performClick();
        Host.until("taken off the favourites", () -> info.getString(R.string.course_fav_cancel).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(GlobalData.curCourseInfo.isHasFavorite());

        // Course 1 is unfinished at 65%, so the exam button only shows a refusal toast.
        info.findViewById(R.id.txt_exam).performClick();
        assertEquals("未完成课程，不能考试", ShadowToast.getTextOfLatestToast());
        // the exam section row opens its exam
        sections.performItemClick(null, 2, 2);
        Host.follow(info, ExamDetailActivity.class);
        // Exam ids follow the same prefix-plus-digit pattern as course ids.
        assertEquals("e0000000-0000-0000-0000-000000000001", GlobalData.curExamID);

        // a passed course without an exam
        CourseInfoActivity_2016_V1 passed = detail(COURSE + "3");
        passed.findViewById(R.id.txt_exam).performClick();
        // Course 3 is passed but has no linked exam, so the toast says so and nothing opens.
        assertEquals("没有关联考试", ShadowToast.getTextOfLatestToast());
        // a passed course with its exam: the button opens it
        CourseInfoActivity_2016_V1 withExam = detail(COURSE + "5");
        withExam.findViewById(R.id.txt_exam).performClick();
        Host.follow(withExam, ExamDetailActivity.class);
        // Course 5 is passed and has its exam, so the button opens exam 3 directly.
        assertEquals("e0000000-0000-0000-0000-000000000003", GlobalData.curExamID);
    }

    @Test
    public void c4_commentsAreListedAndOneWithItsScoreIsAddedButNotAnEmptyOne() {
        // The older detail screen also reads the course id from GlobalData.
        GlobalData.curCourseID = COURSE + "1";
        CourseInfoActivity older = Host.launch(new Intent(app, CourseInfoActivity.class));
        // Checking the id, and not only that the field is non-null, waits for this course's info
        // and ignores any course info already held there.
        Host.until("the course info", () -> GlobalData.curCourseInfo != null
                && (COURSE + "1").equals(GlobalData.curCourseInfo.getCourseID()));
        // On this screen the search-icon button is the one that opens the comments.
        older.findViewById(R.id.btn_widget_search).performClick();
        CourseCommentActivity comments = Host.follow(older, CourseCommentActivity.class);
        ListView rows = (ListView) comments.findViewById(R.id.list_course_comment);
        View input = comments.findViewById(R.id.layout_course_comment_user);
        // The count leaves out header and footer rows, so 2 means exactly two comments.
        Host.until("bob's and carol's comments", () -> rows.getAdapter() != null && count(rows) == 2);
        assertEquals(View.VISIBLE, input.getVisibility());
        // The title shows the course's score with its unit suffix.
        assertEquals("8.0分", ((TextView) comments.findViewById(R.id.tv_course_comment_title)).getText().toString());

        // an empty comment: the server refuses it, nothing is added
        comments.findViewById(R.id.btn_course_comment_send).performClick();
        // The loading view going GONE is the sign that the refused request has ended. Only after
        // that is the absence of the success toast meaningful.
        Host.until("the refused request", () -> comments.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertFalse("完成评论".equals(ShadowToast.getTextOfLatestToast()));

        ((RatingBar) comments.findViewById(R.id.rb_course_comment_user_score)).setRating(4);
        ((EditText) comments.findViewById(R.id.et_course_comment_user_content)).setText(" Clear and short. ");
        // The content is sent padded with spaces, and the shown text below comes back trimmed.
        comments.findViewById(R.id.btn_course_comment_send).performClick();
        Host.until("the comment is added", () -> "完成评论".equals(ShadowToast.getTextOfLatestToast()));
        Host.until("three comments, the new one first", () -> count(rows) == 3);
        // After a successful comment the input area is hidden.
        assertEquals(View.GONE, input.getVisibility());
        // Adapter position getHeaderViewsCount() is the first comment row, and getView builds it
        // fresh, whether or not it is on screen.
        View first = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("Clear and short.", ((TextView) first.findViewById(R.id.tv_comment)).getText().toString());
        // four stars: the score is sent and shown out of 10
        assertEquals(8, ((RatingBar) first.findViewById(R.id.rb_score)).getProgress());
    }

    static int count(ListView list) {
        // A ListView with headers or footers counts them in its adapter. For example, 1 header + 2
        // comments + 1 footer gives 4 − 1 − 1 = 2.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void c8_myCoursesAreListedAndOpened() {
        CourseMyActivity mine = Host.launch(new Intent(app, CourseMyActivity.class));
        ListView rows = (ListView) mine.findViewById(R.id.list_course);
        Host.until("alice's courses", () -> names(rows).size() > 0);
        // These are alice's enrolled courses in the order the server returns them.
        assertEquals(List.of("Leading Teams", "Presentation Skills", "Java Basics"), names(rows));
        // The index among the courses plus the header rows gives the adapter position. For
        // example, with one header, Java Basics at index 2 is clicked at position 3.
        int at = rows.getHeaderViewsCount() + names(rows).indexOf("Java Basics");
        rows.performItemClick(null, at, at);
        Host.follow(mine, CourseInfoActivity_2016_V1.class);
        // Java Basics is course 3.
        assertEquals(COURSE + "3", GlobalData.curCourseID);
    }

    @Test
    public void theOlderListAndCatalogHomeShowTheServersCourses() {
        CourseActivity older = Host.launch(new Intent(app, CourseActivity.class));
        ListView rows = (ListView) older.findViewById(R.id.list_course);
        Host.until("the course list", () -> names(rows).size() > 0);
        // its types menu fetches the catalog into the global list too: that ends before the catalog home fetches it
        Host.until("the types menu", () -> GlobalData.treeAdapter != null);
        // The menu is looked up through the decor view, and two children show that the catalog was
        // fetched again for this screen.
        CourseCatalogActivity home = Host.launch(new Intent(app, CourseCatalogActivity.class));
        Host.until("the two top catalogs", () -> ((LinearLayout) home.getWindow().getDecorView()
                .findViewById(R.id.layout_container_menu)).getChildCount() == 2);
    }
}
