package com.dorretec.media.cache;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad SDK's statistics call: the ad service is not rebuilt, so it only logs.
 */
public class StatsReporter {
	public static void report(Context context, DownloadItem item) {
		Log.d("media__log", "report (stand-in): " + (item == null ? "none" : String.valueOf(item.id)));
	}
}
