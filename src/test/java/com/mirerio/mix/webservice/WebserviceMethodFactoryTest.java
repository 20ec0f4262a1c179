/*
 * Runs under Robolectric against a local test server and checks that the app's URL builders and
 * prefixes all point at the address that server was started on. It also checks that a course
 * search and a course comment go through the app's managers and come back intact. The server
 * starts once for the class. Before every test, logIn rebuilds the app context, the default tables
 * and a logged-in user, so each test starts from a session the server accepted.
 */
package com.mirerio.mix.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mirerio.mix.dao.CommonDAO;
import com.mirerio.mix.entity.EntityCourseCommentInfo;
import com.mirerio.mix.entity.EntityUser;
import com.mirerio.mix.testing.TestServer;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.GlobalData;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Rules of the URL factory that the lists, comments and favourites rest on, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WebserviceMethodFactoryTest {

    /**
     * The address TestServer.start returned. It is static and set once, because the server is
     * started once for the whole class and every test compares against it.
     */
    private static String base;
    private Application app;

    @BeforeClass
    public static void server() {
        base = TestServer.start();
    }

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a fresh Application, so the app's static context and default
        // tables are set again before every log-in call.
        Constant.mContext = app;
        CommonDAO.InitDefaultSqlTables(app);
        // A new user object each time, so no field from an earlier test's user carries over; the
        // test expects the server to accept these three values.
        GlobalData.curUser = new EntityUser();
        GlobalData.curUser.CustomerCode = "acme";
        GlobalData.curUser.UserAccount = "erin";
        GlobalData.curUser.Password = "erin123";
        assertEquals("success", ManagerLogin.login(app));
    }

    @Test
    public void everyAddressPointsAtTheServerSet() {
        // Both URL factories and both ConfigUtil prefixes must begin with base; an address built
        // on any other host fails here.
        assertTrue(WebserviceMethodFactory.GetLoginMethod().startsWith(base + "study/api/service.ashx?"));
        assertTrue(WebserviceMethodFactory_CiXi.GET_USER_SCORE_BY_MEMBERID().startsWith(base + "services/UserManager/"));
        assertEquals(base, ConfigUtil.URL_PREFIX_QUANZI_CMMON);
        assertEquals(base, ConfigUtil.SERVER_IP_WECHAT);
    }

    @Test
    public void userTextGoesOutEncodedAndANullCatalogMeansEveryCatalog() {
        // PAGEINDEX_COURSE is static, so page 1 is set explicitly rather than left at whatever an
        // earlier call stored.
        WebserviceMethodFactory.PAGEINDEX_COURSE = 1;
        // A null catalog must list every catalog. The keyword is lower case while the expected
        // name is not, so the search must ignore case and match exactly one course.
        assertEquals("success", ManagerCourse.GetCourseList(app, 0, 5, null, true, "java basics"));
        assertEquals(1, GlobalData.listCourse.size());
        assertEquals("Java Basics", GlobalData.listCourse.get(0).getCourseName());

        String course = "c0000000-0000-0000-0000-000000000005";
        // The text holds &, %, ?, #, a colon, spaces and a non-ASCII character, each of which
        // would cut or change a query string if sent unencoded; it must come back unchanged.
        String text = "Q&A: 50% clearer? #1 好";
        assertEquals("success", ManagerCourse.AddCourseComment(app, course, text, 4));
        assertEquals("success", ManagerCourse.GetCourseComment(app, course));
        // The course may already carry other comments, so the test only asks that one of them
        // equals the text exactly.
        boolean found = false;
        for (EntityCourseCommentInfo c : GlobalData.curCourseInfoComment.listCommentInfo) {
            found |= text.equals(c.Comment);
        }
        assertTrue(found);
    }
}
