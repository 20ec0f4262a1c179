/*
 * Starts one StandinServer per JVM, points the app at it, and sets up a logged-in user for job
 * tests. Each Robolectric sandbox loads this class anew with base null, so start also keeps the
 * URL in a system property to find the running server again. logIn resets the process, creates the
 * tables and logs in through ManagerLogin against the URL start set, so start must come first.
 */
package com.mirerio.mix.testing;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.mirerio.mix.dao.CommonDAO;
import com.mirerio.mix.entity.EntityUser;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.webservice.ManagerLogin;
import com.mirerio.standin.StandinServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Paths;

/**
 * Starts the stand-in learning-platform server (stubs/server) in this JVM, once, on a free port, and points the
 * app at it through the system property mix.server before the app's classes read it. Call it in @BeforeClass.
 */
public final class TestServer {

	private static String base;

	private TestServer() {
	}

	/**
	 * The server's base URL, e.g. http://127.0.0.1:PORT/. Robolectric loads this class once per sandbox; the
	 * property mix.standin.base keeps the one server of the JVM.
	 */
	public static synchronized String start() {
		// Looks first in this copy's field, then in the property left by an earlier sandbox's
		// copy, and only then starts a server.
		if (base == null) {
			base = System.getProperty("mix.standin.base");
		}
		if (base == null) {
			try {
				// Port 0 lets the system pick a free port.
				base = StandinServer.start(0, Paths.get(StandinServer.DEFAULT_DATA)).base;
			} catch (IOException e) {
				throw new IllegalStateException("stand-in server did not start", e);
			}
			System.setProperty("mix.standin.base", base);
		}
		// Set on every call, including when an earlier server is reused.
		System.setProperty("mix.server", base);
		return base;
	}

	/**
	 * As a job test starts: a fresh process (Host.freshProcess), the app's context and tables, then the user
	 * logged in through ManagerLogin against this server. Call it in @Before; returns the test's Application.
	 */
	public static Application logIn(String customerCode, String account, String password) {
		Host.freshProcess();
		Application app = RuntimeEnvironment.getApplication();
		Constant.mContext = app;
		CommonDAO.InitDefaultSqlTables(app);
		GlobalData.curUser = new EntityUser();
		GlobalData.curUser.CustomerCode = customerCode;
		GlobalData.curUser.UserAccount = account;
		GlobalData.curUser.Password = password;
		// A login answered with anything but "success" fails the test here.
		assertEquals("success", ManagerLogin.login(app));
		return app;
	}
}
