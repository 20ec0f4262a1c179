package com.mirerio.mix.testing;

import com.mirerio.standin.StandinServer;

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
		if (base == null) {
			base = System.getProperty("mix.standin.base");
		}
		if (base == null) {
			try {
				base = StandinServer.start(0, Paths.get(StandinServer.DEFAULT_DATA)).base;
			} catch (IOException e) {
				throw new IllegalStateException("stand-in server did not start", e);
			}
			System.setProperty("mix.standin.base", base);
		}
		System.setProperty("mix.server", base);
		return base;
	}
}
