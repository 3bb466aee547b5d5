package com.dorretec.media.cache;

/**
 * Replacement for the ad SDK's settings, written from what ResourceDownloader reads. There is no
 * fixed host: a caller, or a test, points uiUrl at its server.
 */
public class Config {
	/** Folder under external storage that holds the downloads; ends with "/". */
	public static String baseDir = "dorretec/media/";
	/** Address of the ui package (a .tar.gz). */
	public static String uiUrl = "";
	/** Name of the ui package's folder under baseDir/ui/. */
	public static String uiName = "default";
}
