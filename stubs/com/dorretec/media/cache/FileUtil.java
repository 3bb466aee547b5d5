package com.dorretec.media.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the ad SDK's file helpers, written from ResourceDownloader's calls. Everything
 * lives under <external storage>/<Config.baseDir>.
 */
public class FileUtil {

	private static File root() {
		return new File(Environment.getExternalStorageDirectory(), Config.baseDir);
	}

	public static File tempFile(String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		return file;
	}

	public static File targetFile(Context context, String dir, String name) {
		new File(dir).mkdirs();
		return new File(dir, name);
	}

	/** The last path segment, without a query. */
	public static String fileNameFromUrl(String url) {
		int query = url.indexOf('?');
		String path = query >= 0 ? url.substring(0, query) : url;
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** True when the item's folder holds both dt and ic, as ensureDownloaded checks. */
	public static boolean isDownloaded(Context context, String resName, int id) {
		File dir = new File(root(), id + "/" + resName);
		return new File(dir, "dt").exists() && new File(dir, "ic").exists();
	}

	/** True when a download cut short left a *.tmp file. */
	public static boolean needsRepair(Context context) {
		return !tmpFiles(root(), new ArrayList<File>()).isEmpty();
	}

	public static void repairFiles(Context context) {
		for (File file : tmpFiles(root(), new ArrayList<File>())) {
			file.delete();
		}
	}

	/** Deletes the folders under the root that are left empty. */
	public static void repairDirs(Context context) {
		File[] files = root().listFiles();
		if (files != null) {
			for (File file : files) {
				deleteEmpty(file);
			}
		}
	}

	private static void deleteEmpty(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			deleteEmpty(file);
		}
		if (dir.list().length == 0) {
			dir.delete();
		}
	}

	private static List<File> tmpFiles(File dir, List<File> found) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					tmpFiles(file, found);
				} else if (file.getName().endsWith(".tmp")) {
					found.add(file);
				}
			}
		}
		return found;
	}
}
