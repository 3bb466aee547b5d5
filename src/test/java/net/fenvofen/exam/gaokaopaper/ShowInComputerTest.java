package net.fenvofen.exam.gaokaopaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

import net.fenvofen.exam.gaokaopaper.wifi.Ajax;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ShowInComputerTest {
	ActivityController<ShowInComputer> controller;
	ShowInComputer screen;

	@Before
	public void openScreen() {
		// The screen is opened through Main's button, using the intent Main started, after
		// mounting storage and creating /sdcard.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File("/sdcard").mkdirs();
		main.findViewById(R.id.btnComputer).performClick();
		controller = Robolectric.buildActivity(ShowInComputer.class, shadowOf(main).getNextStartedActivity()).setup();
		screen = controller.get();
	}

	ToggleButton startOnWifi() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf((WifiManager) screen.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		ToggleButton toggle = screen.findViewById(R.id.toggleBtn);
		toggle.performClick();
		return toggle;
	}

	static void assertStopped() throws Exception {
		Thread.sleep(200);
		try {
			// After a short wait, any answer on the port fails the test; only a refused connection
			// passes.
			new URL("http://127.0.0.1:8080/").openConnection().getInputStream();
			throw new AssertionError("server still answers");
		} catch (IOException expected) {
		}
	}

	/**
	 * The server starts on its own thread, so a connection is retried up to 50 times, 100 ms
	 * apart; if none succeeds, the last connection is returned and its getResponseCode throws in
	 * the caller.
	 */
	static HttpURLConnection get(String path) throws Exception {
		HttpURLConnection conn = null;
		for (int i = 0; i < 50; i++) {
			conn = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
			conn.setReadTimeout(1000);
			try {
				conn.getResponseCode();
				return conn;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		return conn;
	}

	static byte[] body(String path) throws Exception {
		HttpURLConnection conn = get(path);
		assertEquals(200, conn.getResponseCode());
		return conn.getInputStream().readAllBytes();
	}

	static String text(String path) throws Exception {
		return new String(body(path), "UTF-8");
	}

	@Test
	public void withoutWifiTheToggleStaysOff() {
		ToggleButton toggle = screen.findViewById(R.id.toggleBtn);
		toggle.performClick();
		assertFalse(toggle.isChecked());
		assertEquals("请先连接WIFI，再点开始！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void servesThePapersToABrowserWhileOn() throws Exception {
		ToggleButton toggle = startOnWifi();
		assertTrue(toggle.isChecked());
		assertEquals("http://127.0.0.1:8080", ((TextView) screen.findViewById(R.id.urlText)).getText().toString());

		assertTrue(text("/").contains("showtitle=yes&subjectid="));
		assertEquals("text/html", get("/index.html").getContentType());
		// Ajax answers in a JSON-like form with unquoted keys.
		assertTrue(text("/?subject=yes").startsWith("[{SubjectID:1,Name:\"语文\"},"));
		assertEquals("[{ContentID:13,Title:\"2013年高考数学试题（理科）\"},{ContentID:14,Title:\"2012年高考数学试题（理科）\"}]",
				text("/?showtitle=yes&subjectid=2"));
		// a file that is no image gets no thumbnail, and the server goes on
		assertEquals(404, get("/?smallImage=/sdcard/.fenvofen/recite/HttpServer/index.html").getResponseCode());
		String article = text("/?contentid=13");
		assertTrue(article.startsWith("[{Title:\"2013年高考数学试题（理科）\",Remark:\""));
		assertTrue(article.contains("<img src='1.png'>"));
		assertTrue(article.contains("答案：4。<br/></div>"));
		// The bytes of /1.png equal asset data2/1.db and are served as image/png, while /9.png
		// gets 404.
		assertArrayEquals(screen.getAssets().open("data2/1.db").readAllBytes(), body("/1.png"));
		assertEquals("image/png", get("/1.png").getContentType());
		assertEquals(404, get("/9.png").getResponseCode());
		// filepath= returns the same bytes as the static path, and a missing file gives 404.
		assertArrayEquals(body("/index.html"), body("/?filepath=/sdcard/.fenvofen/recite/HttpServer/index.html"));
		assertEquals(404, get("/?filepath=/sdcard/none.txt").getResponseCode());

		toggle.performClick();
		// Switching off clears the URL and closes the port.
		assertEquals("", ((TextView) screen.findViewById(R.id.urlText)).getText().toString());
		assertStopped();
	}

	@Test
	public void leavingTheScreenStopsTheServer() throws Exception {
		startOnWifi();
		assertEquals(200, get("/").getResponseCode());
		// Taking the activity through pause, stop and destroy must also close the port.
		controller.pause().stop().destroy();
		assertStopped();
	}

	@Test
	public void ajaxSizesAndFileLimits() throws Exception {
		// Units step by 1024: 1023 is under 1KB, 1572864 is 1.5 × 1024² shown as 1.50MB, 2^31
		// shows 2.00GB, and 2^40 is already >1TB.
		assertEquals("<1KB", Ajax.getSizeString(1023));
		assertEquals("1KB", Ajax.getSizeString(1024));
		assertEquals("1.50MB", Ajax.getSizeString(1572864));
		assertEquals("2.00GB", Ajax.getSizeString(2147483648L));
		assertEquals(">1TB", Ajax.getSizeString(1099511627776L));

		File dir = new File("/sdcard/ajax-test");
		dir.mkdirs();
		File big = new File(dir, "big.bin");
		try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
			// A 10 MiB file of 10485760 bytes is refused with null; once shrunk to 3 bytes it is
			// returned whole.
			file.setLength(10485760L);
		}
		// With sdCardPath narrowed to this folder, a file outside it, the index page, is refused
		// as well; the finally block puts back "/" for later tests.
		Ajax.sdCardPath = dir.getPath();
		try {
			assertNull(Ajax.GetAjaxFile("/?filepath=" + big.getPath()));
			assertNull(Ajax.GetAjaxFile("/?filepath=/sdcard/.fenvofen/recite/HttpServer/index.html"));
			new RandomAccessFile(big, "rw").setLength(3);
			assertEquals(3, Ajax.GetAjaxFile("/?filepath=" + big.getPath()).length);
		} finally {
			Ajax.sdCardPath = "/";
			big.delete();
		}
	}
}
