/*
 * Exercises ResourceDownloader and TaskScheduler under Robolectric against a local HttpServer on a
 * free port. Archives are built in memory as gzip tars and served at fixed paths, and pending
 * items are inserted straight into the download table. Each run starts the downloader, waits for
 * its thread, drains the main looper and expects exactly one listener call of (item, message).
 * Config.uiUrl is pointed at the local server in @Before, so every run fetches the UI package from
 * it.
 */
package com.dorretec.media.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceDownloaderTest {
	static final String[] UI = { "close.png", "download.png", "more.png", "voice1.mp3", "voice2.mp3", "process.png",
			"tra_close.png", "tra_voice1.mp3", "tra_voice2.mp3" };
	Context context = RuntimeEnvironment.getApplication();
	File root = new File(Environment.getExternalStorageDirectory(), Config.baseDir);
	HttpServer server;
	List<Object[]> results = new ArrayList<Object[]>();

	/**
	 * Each entry's content is its own name, and its size is name.length(), which equals the UTF-8
	 * byte count only for ASCII names; "ic.png" gives a six-byte entry.
	 */
	static byte[] targz(String... names) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(bytes))) {
			for (String name : names) {
				TarArchiveEntry entry = new TarArchiveEntry(name);
				entry.setSize(name.length());
				tar.putArchiveEntry(entry);
				tar.write(name.getBytes("UTF-8"));
				tar.closeArchiveEntry();
			}
		}
		return bytes.toByteArray();
	}

	void serve(String path, byte[] body) {
		// HttpServer matches contexts by path prefix and ignores the query, so an item URL ending
		// in ?v=1 still reaches the /item7.tar.gz handler.
		server.createContext(path, exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
	}

	/**
	 * Adds a wifi-only download row for this app with resName ad<id>, subDir res and a URL on the
	 * local server; only the status varies between tests.
	 */
	void item(int id, int status) {
		DownloadDao.getInstance(context).getWritableDatabase().execSQL(
				"insert into download (id,module,type,status,resName,subDir,downloadUrl,wifiOnly) values (?,?,0,?,?,?,?,1)",
				new Object[] { id, context.getPackageName(), status, "ad" + id, "res",
						"http://127.0.0.1:" + server.getAddress().getPort() + "/item" + id + ".tar.gz?v=1" });
	}

	void run() throws Exception {
		ResourceDownloader downloader = ResourceDownloader.getInstance(context);
		downloader.setListener(context, (item, msg) -> results.add(new Object[] { item, msg }));
		downloader.startDownload(false);
		// join waits up to 20 seconds for the downloader thread; idling the main looper then
		// delivers callbacks posted to it before the single-result check.
		downloader.join(20000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, results.size());
	}

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getAddress() to
		// build the URLs.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serve("/ui.tar.gz", targz(UI));
		serve("/item7.tar.gz", targz("dt.txt", "ic.png"));
		server.start();
		Config.uiUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/ui.tar.gz";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void downloadsTheUiPackageAndTheNextItem() throws Exception {
		// An item in status 1 is picked up; the run reports item 7 with message 3.
		item(7, 1);
		run();
		assertEquals(7, ((DownloadItem) results.get(0)[0]).id);
		assertEquals(3, results.get(0)[1]);
		for (String name : UI) {
			assertTrue(name, new File(root, "ui/default/" + ResourceDownloader.toDatName(name)).exists());
		}
		assertFalse(new File(root, "ui/default.tar.gz").exists());
		// Entries land under <id>/<subDir> with a .dat extension, and the downloaded archive is
		// removed afterwards.
		assertTrue(new File(root, "7/res/dt.dat").exists());
		assertTrue(new File(root, "7/res/ic.dat").exists());
		assertFalse(new File(root, "7/res/item7.tar.gz").exists());
	}

	@Test
	public void failsWithoutStorageOrAPendingItem() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		run();
		// With storage removed, the listener gets a null item and message 4.
		assertNull(results.get(0)[0]);
		assertEquals(4, results.get(0)[1]);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// An item in status 2 is not picked up and gives the same message 4; results is cleared
		// first because run expects exactly one entry.
		item(8, 2);
		results.clear();
		run();
		assertEquals(4, results.get(0)[1]);
	}

	@Test
	public void refusesAnEntryOutsideTheTarget() throws Exception {
		File dir = new File(root, "evil");
		dir.mkdirs();
		File archive = new File(root, "evil.tar.gz");
		try (FileOutputStream out = new FileOutputStream(archive)) {
			out.write(targz("ok.txt", "../x.txt"));
		}
		// An entry named ../x.txt makes extraction fail: nothing is written beside the target
		// folder and the archive is left in place.
		assertFalse(ResourceDownloader.extractArchive(archive.getPath(), dir.getPath()));
		assertFalse(new File(root, "x.dat").exists());
		assertTrue(archive.exists());
	}

	@Test
	public void schedulerHandsThePollValueToOnResult() throws Exception {
		// A count of two requires onResult to run at least twice, so the scheduler must repeat its
		// polls rather than call once.
		CountDownLatch polled = new CountDownLatch(2);
		int[] seen = new int[1];
		TaskScheduler scheduler = new TaskScheduler() {
			public int poll(Context c) {
				return 5;
			}

			public void onResult(int msg) {
				seen[0] = msg;
				polled.countDown();
			}
		};
		scheduler.start(context, 20);
		assertTrue(polled.await(5, TimeUnit.SECONDS));
		scheduler.stop();
		assertEquals(5, seen[0]);
	}
}
