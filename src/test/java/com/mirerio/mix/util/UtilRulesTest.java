/*
 * Pins down utility behavior: parsing and counting dates, file names taken from URLs and their MD5
 * keys, and AsyncImageLoader fetching an image in the background, delivering it on the main thread
 * and then answering from its cache. The image test serves a real PNG from a local HttpServer and
 * uses Host.until to run the main looper until the callback arrives.
 */
package com.mirerio.mix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.mirerio.mix.testing.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.imageio.ImageIO;

/** Rules of the utilities that the list screens, downloads and study plans rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void serverDatesAreShownAndCounted() throws Exception {
        // Slash-separated and T-separated server times both parse; an empty or null time gives the
        // fallback "--".
        assertEquals("2016-05-06", DateUtil.getDateAndTimeByString("2016/05/06 12:30:00", "yyyy-MM-dd", "--"));
        assertEquals("2016-05-06", DateUtil.getDateAndTimeByString("2016-05-06T12:30:00", "yyyy-MM-dd", "--"));
        assertEquals("--", DateUtil.getDateAndTimeByString("", "yyyy-MM-dd", "--"));
        assertEquals("--", DateUtil.getDateAndTimeByString(null, "yyyy-MM-dd", "--"));

        // a plan that ended two days ago is overdue by 2 (StudyActivity shows the delay label)
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -2);
        // A date two days back with a late time still counts as -2; the count is negative when the
        // end lies before today.
        String ended = new SimpleDateFormat("yyyy/MM/dd").format(c.getTime()) + " 23:59:00";
        assertEquals(-2, DateUtil.daysBetween(DateUtil.getStringDateShort(), ended));
        // March has 31 days, so 1 March to 1 April counts 31, though the two dates use different
        // separators.
        assertEquals(31, DateUtil.daysBetween("2026-03-01", "2026/04/01 00:00:00"));
    }

    @Test
    public void fileNameComesFromTheLastUrlSegment() {
        assertEquals("b.zip", FileUtil.getFileNameFromUrl("http://h/a/b.zip"));
        assertEquals("b.zip", FileUtil.getFileNameFromUrl(FileUtil.getFileNameFromUrl("http://h/a/b.zip?v=2")));
        // A trailing slash leaves an empty last segment, and null also gives an empty name.
        assertEquals("", FileUtil.getFileNameFromUrl("http://h/a/"));
        assertEquals("", FileUtil.getFileNameFromUrl(null));
        // The same file name from different hosts gives the same MD5 key, a 32-character digest.
        assertEquals(Util.MD5("b.zip"), Util.MD5(FileUtil.getFileNameFromUrl("https://x/y/b.zip")));
        assertEquals(32, Util.MD5("b.zip").length());
    }

    @Test
    public void imageComesLaterOnTheMainThreadThenFromTheCache() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A 4x4 PNG, so the loader gets bytes it can really decode.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", bytes);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, bytes.size());
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes.toByteArray());
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/c.png";
            AsyncImageLoader loader = new AsyncImageLoader();
            Object[] got = new Object[3];
            // Nothing is cached yet, so the first call returns null and the image comes only
            // through the callback.
            assertNull(loader.loadDrawable(url, (bitmap, imageUrl) -> {
                got[0] = bitmap;
                got[1] = imageUrl;
                // Records whether the callback ran on the main thread, asserted below.
                got[2] = Looper.myLooper() == Looper.getMainLooper();
            }));
            // Only running the main looper delivers the callback, which waits on it.
            Host.until("the image callback", () -> got[1] != null);
            assertEquals(url, got[1]);
            assertNotNull(got[0]);
            assertTrue((Boolean) got[2]);
            // The second call returns the same Bitmap object at once, from the cache.
            assertSame(got[0], loader.loadDrawable(url, (bitmap, imageUrl) -> {
            }));
        } finally {
            // The server stops even when an assertion fails.
            server.stop(0);
        }
    }
}
