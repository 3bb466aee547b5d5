package com.dorretec.media.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Replacement for the ad SDK's HTTP fetcher: the body goes to tempFile, which is then renamed to
 * targetFile, so that a cut download never stands under the target's name.
 */
public class Downloader {
	private static Downloader instance;

	public static synchronized Downloader getInstance() {
		if (instance == null) {
			instance = new Downloader();
		}
		return instance;
	}

	/** False on an answer other than 200 or on any error; the temp file is then removed. */
	public boolean download(String url, File tempFile, File targetFile) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() == 200) {
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tempFile)) {
					in.transferTo(out);
				}
				if (tempFile.renameTo(targetFile)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		tempFile.delete();
		return false;
	}
}
