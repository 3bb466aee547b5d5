package com.dorretec.media.cache;

/**
 * Replacement for the ad SDK's result callback. msg is 3 on success and 4 on failure; item is
 * the item that the result concerns, or null.
 */
public interface DownloadListener {
	void onResult(DownloadItem item, int msg);
}
