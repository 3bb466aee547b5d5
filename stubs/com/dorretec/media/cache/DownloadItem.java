package com.dorretec.media.cache;

/**
 * Replacement for the ad SDK's download record: the fields that ResourceDownloader reads.
 * status 1 marks an item to be fetched; wifiOnly 1 marks one fetched over Wi-Fi afterwards.
 */
public class DownloadItem {
	public int id;
	public int status;
	public String resName;
	public String subDir;
	public String downloadUrl;
	public int wifiOnly;
}
