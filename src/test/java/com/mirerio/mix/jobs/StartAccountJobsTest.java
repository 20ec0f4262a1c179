package com.mirerio.mix.jobs;

import static com.mirerio.mix.testing.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.lanraTro.R;
import com.lanraTro.wxapi.WXEntryActivity;
import com.mirerio.mix.activity.login.FindPasswordActivity;
import com.mirerio.mix.activity.login.LoginActivity;
import com.mirerio.mix.activity.login.WelcomeActivity;
import com.mirerio.mix.activity.login.WelcomeAdActivity;
import com.mirerio.mix.activity.main.MainActivity_V2;
import com.mirerio.mix.activity.main.WebviewActivity;
import com.mirerio.mix.activity.offline.OfflineMainActivity;
import com.mirerio.mix.activity.wechat.ActivityWechatBindUser;
import com.mirerio.mix.activity.wechat.ActivityWechatRegist;
import com.mirerio.mix.entity.EntityUser;
import com.mirerio.mix.testing.Host;
import com.mirerio.mix.testing.TestServer;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.PrefUtil;
import com.mirerio.mix.webservice.ManagerLogin;
import com.mirerio.mix.webservice.ManagerMain;
import com.mirerio.mix.widget.RoundProgressBar;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/** Jobs A1–A8: start, login, password recovery, web links, WeChat, welcome ad, update. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAccountJobsTest {

    /**
     * The demo user's MemberID, which the start, login and WX tests expect GlobalData to end with.
     */
    private static final String ALICE = "20000000-0000-0000-0000-000000000001";
    private static String server;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    @Before
    public void freshProcess() {
        // The lines after this also reset the shared user, the cached welcome ad and the system
        // property the WX login reads, so one test's login cannot leak into the next.
        Host.freshProcess();
        GlobalData.curUser = new EntityUser();
        GlobalData.welcomeAd = null;
        System.clearProperty("mix.wechat.user");
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static <T extends Activity> T open(Class<T> cls) {
        return Host.launch(new Intent(app(), cls));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Counts toasts before the click, so the wait ends only on a new toast even when the same text
     * was shown earlier.
     */
    private static void toastAfterClick(Activity a, int id, String expected) {
        int before = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        Host.until("a toast", () -> ShadowToast.shownToastCount() > before);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /** The next intent the screen starts for the app; what goes to the system (the permission request) is skipped. */
    private static Intent nextForApp(Activity from) {
        Intent next = Host.nextStarted(from);
        // Skips only intents with no component that carry the permission-request action. Any other
        // intent is returned, including the installer's implicit one.
        while (next.getComponent() == null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            next = Host.nextStarted(from);
        }
        return next;
    }

    /** The welcome ad screen (no ad from the server) hands on to the main screen. */
    private static void reachesMain(Activity from) {
        // Fails unless the screen started WelcomeAdActivity. With no ad, the first intent that
        // screen starts must be the main screen.
        WelcomeAdActivity ad = Host.follow(from, WelcomeAdActivity.class);
        assertEquals(MainActivity_V2.class.getName(), Host.nextStarted(ad).getComponent().getClassName());
    }

    private static LoginActivity logIn(LoginActivity login, String code, String account, String password) {
        type(login, R.id.login_edit_customer, code);
        type(login, R.id.login_edit_account, account);
        type(login, R.id.login_edit_pwd, password);
        login.findViewById(R.id.login_btn_login).performClick();
        return login;
    }

    private static void loginAs(String code, String account, String password) {
        // Fills Constant.mContext and GlobalData.curUser before calling ManagerLogin.login, which
        // must return "success".
        Constant.mContext = app();
        GlobalData.curUser.CustomerCode = code;
        GlobalData.curUser.UserAccount = account;
        GlobalData.curUser.Password = password;
        assertEquals("success", ManagerLogin.login(app()));
    }

    /** A user saved by an earlier run of the app: logged in once through ManagerLogin, then the process ends. */
    private static void savedUser(String code, String account, String password) {
        loginAs(code, account, password);
        // Replaces the in-memory user so that only what the login stored survives, as after the
        // process ends.
        GlobalData.curUser = new EntityUser();
    }

    @Test
    public void a1_freshStartAsksConsentOnceAndReachesLogin_savedUserReachesMain() {
        WelcomeActivity welcome = open(WelcomeActivity.class);
        // With no consent stored, the policy layout is shown.
        assertTrue(welcome.findViewById(R.id.layout_private_policy).isShown());
        // the start keeps the platform's HTTPS checks: a host whose certificate is unverified is refused
        SSLSession unverified = (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(), new Class<?>[] { SSLSession.class },
                (session, method, args) -> { throw new SSLPeerUnverifiedException("no certificate"); });
        // Every SSLSession method throws, so the default verifier cannot confirm the host and must
        // return false.
        assertFalse(HttpsURLConnection.getDefaultHostnameVerifier().verify("other.example", unverified));
        // Agreeing must lead, past any permission request, to LoginActivity.
        welcome.findViewById(R.id.tv_agree).performClick();
        assertTrue(Host.launch(nextForApp(welcome)) instanceof LoginActivity);

        // A stored user and the consent given above mean the second start skips the policy layout
        // and goes to the ad screen.
        savedUser("demo", "alice", "alice123");
        WelcomeActivity again = open(WelcomeActivity.class);
        assertFalse(again.findViewById(R.id.layout_private_policy).isShown());
        Intent ad = nextForApp(again);
        assertEquals(WelcomeAdActivity.class.getName(), ad.getComponent().getClassName()); // then main: a7
        assertEquals(ALICE, GlobalData.curUser.MemberID);
    }

    @Test
    public void a1_startWithoutNetworkGoesOffline() {
        savedUser("demo", "alice", "alice123");
        PrefUtil.setPref(app(), "private_policy", 1);
        // A null active network makes the app see no connection. With a saved user and consent
        // stored, the start must go to the offline screen.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent offline = nextForApp(open(WelcomeActivity.class));
        assertEquals(OfflineMainActivity.class.getName(), offline.getComponent().getClassName());
    }

    @Test
    public void a2_loginWithCodeAccountPasswordReachesMain() {
        LoginActivity login = logIn(open(LoginActivity.class), "demo", "alice", "alice123");
        reachesMain(login);
        assertEquals(ALICE, GlobalData.curUser.MemberID);
    }

    @Test
    public void a2_loginRefusesEmptyFieldWrongPasswordAndNoNetwork() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_edit_customer, "demo");
        type(login, R.id.login_edit_account, "alice");
        // The password is still empty, so the first click must be refused.
        toastAfterClick(login, R.id.login_btn_login, login.getString(R.string.noEmpty));
        type(login, R.id.login_edit_pwd, "wrong");
        toastAfterClick(login, R.id.login_btn_login, "Wrong account or password.");
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        toastAfterClick(login, R.id.login_btn_login, login.getString(R.string.noLogin_exception));
        // None of the three refused attempts may start another screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void a3_passwordRecoveryShowsTheMailAddress() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.tv_findpassword).performClick();
        FindPasswordActivity find = Host.follow(login, FindPasswordActivity.class);
        type(find, R.id.et_customer_code, "demo");
        type(find, R.id.et_account, "alice");
        type(find, R.id.et_account_confirm, "alice");
        find.findViewById(R.id.btn_find_password).performClick();
        // Recovery runs asynchronously, so the test waits for the success layout before reading
        // the address.
        Host.until("the result", () -> find.findViewById(R.id.layout_find_password_success).isShown());
        assertEquals("alice@demo.example", text(find, R.id.tv_email));
    }

    @Test
    public void a3_passwordRecoveryRefusesMismatchAndShowsTheReason() {
        FindPasswordActivity find = open(FindPasswordActivity.class);
        type(find, R.id.et_customer_code, "demo");
        type(find, R.id.et_account, "carol");
        type(find, R.id.et_account_confirm, "caro");
        // The account and its confirmation differ by one letter, so the request must be refused
        // with a toast.
        toastAfterClick(find, R.id.btn_find_password, "请正确填写企业标识与用户名！");
        type(find, R.id.et_account_confirm, "carol");
        find.findViewById(R.id.btn_find_password).performClick();
        Host.until("the reason", () -> find.findViewById(R.id.layout_find_password_fail).isShown());
        // With matching fields, the server's reason is shown in the fail layout and the form is
        // hidden.
        assertEquals("对应的Email不存在", text(find, R.id.tv_reason));
        assertFalse(find.findViewById(R.id.layout_find_password).isShown());
    }

    @Test
    public void a4_registerAndWebRecoveryOpenTheirPages() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.tv_regist).performClick();
        WebviewActivity regist = Host.follow(login, WebviewActivity.class);
        // The register page address is the server base plus a fixed path with client=android.
        assertEquals(server + "portal/xb/RegisterForApp.aspx?client=android", regist.getIntent().getStringExtra("url"));
        login.findViewById(R.id.tv_find_password).performClick();
        WebviewActivity recover = Host.follow(login, WebviewActivity.class);
        assertEquals(ConfigUtil.URL_FIND_PASSWORD, recover.getIntent().getStringExtra("url"));
        // The recovery page must also point at the test server.
        assertTrue(ConfigUtil.URL_FIND_PASSWORD.startsWith(server));
    }

    /** LoginActivity → WeChat (stand-in) → the app's WeChat callback → LoginActivity goes on. */
    private static LoginActivity weChatLogin(String openid) {
        // The property selects which user id the WX callback hands back, and freshProcess clears
        // it before each test.
        System.setProperty("mix.wechat.user", openid);
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.tv_wechat_login).performClick();
        Host.follow(login, WXEntryActivity.class);
        return login;
    }

    @Test
    public void a5_weChatLoginOfALinkedUserReachesMain() {
        reachesMain(weChatLogin("wx-openid-1"));
        assertEquals(ALICE, GlobalData.curUser.MemberID);
    }

    @Test
    public void a6_unlinkedWeChatUserBindsAnAccountAndLogsIn() {
        LoginActivity login = weChatLogin("wx-openid-2");
        // An id linked to no account must lead to the bind screen together with a toast.
        ActivityWechatBindUser bind = Host.follow(login, ActivityWechatBindUser.class);
        assertEquals("请绑定老用户或注册新用户", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_customer, "demo");
        type(bind, R.id.et_account, "bob");
        type(bind, R.id.et_pwd, "wrong");
        toastAfterClick(bind, R.id.btn_bind_user, "Wrong account or password.");
        type(bind, R.id.et_pwd, "bob123");
        bind.findViewById(R.id.btn_bind_user).performClick();
        reachesMain(bind);
        // Binding keeps the id on the bound user and finishes the login screen.
        assertEquals("wx-openid-2", GlobalData.curUser.WXOpenID);
        assertTrue(login.isFinishing());
    }

    @Test
    public void a6_unlinkedWeChatUserRegistersWithAnSmsCode() {
        // the WeChat user unlinked again (the binding above linked it to bob)
        loginAs("demo", "bob", "bob123");
        // Unbinds only if the account still carries an id, so this test also passes when the
        // binding test has not run.
        if (!GlobalData.curUser.WXOpenID.isEmpty()) {
            assertEquals("success", ManagerMain.RemoveThirdPartyAccount(app()));
        }
        ActivityWechatBindUser bind = Host.follow(weChatLogin("wx-openid-2"), ActivityWechatBindUser.class);
        bind.findViewById(R.id.btn_regist).performClick();
        ActivityWechatRegist regist = Host.follow(bind, ActivityWechatRegist.class);
        type(regist, R.id.et_mobile, "13912345678");
        // Sending the code must show its toast and the countdown.
        toastAfterClick(regist, R.id.btn_send_validcode, "发送验证码成功，请注意查看短信");
        assertTrue(regist.findViewById(R.id.tv_time_cutdown).isShown());
        type(regist, R.id.et_username, "Newcomer");
        type(regist, R.id.et_company, "demo");
        type(regist, R.id.et_validcode, "345678");
        regist.findViewById(R.id.btn_regist_user).performClick();
        reachesMain(regist);
        // The mobile number becomes the new user's account, and the WX id is kept.
        assertEquals("13912345678", GlobalData.curUser.UserAccount);
        assertEquals("wx-openid-2", GlobalData.curUser.WXOpenID);
        assertTrue(bind.isFinishing());
    }

    @Test
    public void a7_savedMemberSeesTheEnterprisesWelcomeAdCountDownOrSkipsItThenMain() {
        PrefUtil.setPref(app(), "private_policy", 1);
        savedUser("demo", "alice", "alice123");
        Intent next = nextForApp(open(WelcomeActivity.class));
        WelcomeAdActivity ad = Host.launch(next);
        // Waits for the ad picture to load before the countdown is run.
        Host.until("the ad picture", () -> ((ImageView) ad.findViewById(R.id.iv_welcome_ad)).getDrawable() != null);
        Intent[] main = new Intent[1];
        // Each poll advances the main looper by 100 ms until the countdown starts the next screen.
        // The one-slot array carries that intent out of the lambda.
        Host.until("the end of the countdown", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return (main[0] = shadowOf(ad).getNextStartedActivity()) != null;
        });
        assertEquals(MainActivity_V2.class.getName(), main[0].getComponent().getClassName());
        // At the end of the countdown the progress bar must stand at 3600.
        assertEquals(3600, ((RoundProgressBar) ad.findViewById(R.id.roundProgresBar)).getProgress());

        // The same intent launches a second ad screen, whose skip text must start the main screen
        // at once.
        WelcomeAdActivity skipped = Host.launch(next);
        assertTrue(skipped.findViewById(R.id.tv_skip_time).isShown());
        skipped.findViewById(R.id.tv_skip_time).performClick();
        assertEquals(MainActivity_V2.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());

        // A user of another enterprise has no ad, so the ad screen must start the main screen at
        // once.
        savedUser("acme", "dave", "dave123"); // no welcome ad: straight to main
        assertEquals(MainActivity_V2.class.getName(), Host.nextStarted(Host.launch(nextForApp(open(WelcomeActivity.class)))).getComponent().getClassName());
    }

    @Test
    public void a8_newerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
        // A version code of 0 makes the server's version newer, so the offer appears.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 0;
        savedUser("demo", "alice", "alice123");
        PrefUtil.setPref(app(), "private_policy", 1);
        WelcomeActivity welcome = open(WelcomeActivity.class);
        Host.until("the update offer", () -> welcome.findViewById(R.id.layout_update).isShown());
        assertEquals(welcome.getString(R.string.common_version_find_new, "1.0"), text(welcome, R.id.tv_update_title));
        welcome.findViewById(R.id.btn_update_submit).performClick();
        Intent install = nextForApp(welcome);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file at Constant.UPDATE_APKNAME must have the same length as the app.apk
        // in the server's data files.
        assertEquals(new File("stubs/server/data/files/app.apk").length(), new File(Constant.UPDATE_APKNAME).length());
    }
}
