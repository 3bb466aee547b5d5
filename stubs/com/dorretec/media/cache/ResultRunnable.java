package com.dorretec.media.cache;

/**
 * Replacement for the ad SDK's result poster: ResourceDownloader.postResult posts it to its
 * Handler, and it hands the result to the owner's listener when one is set.
 */
class ResultRunnable implements Runnable {
	private final ResourceDownloader owner;
	private final DownloadItem item;
	private final int msg;

	ResultRunnable(ResourceDownloader owner, DownloadItem item, int msg) {
		this.owner = owner;
		this.item = item;
		this.msg = msg;
	}

	@Override
	public void run() {
		if (owner.listener != null) {
			owner.listener.onResult(item, msg);
		}
	}
}
