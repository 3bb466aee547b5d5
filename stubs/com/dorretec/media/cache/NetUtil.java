package com.dorretec.media.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import java.util.Locale;

/**
 * Replacement for the ad SDK's network helpers. download is a plain stand-in: the ad service's
 * fetch of the advertised item over Wi-Fi is not rebuilt, it only logs the item.
 */
public class NetUtil {

	/** The active network's type name in lower case ("wifi", "mobile"), or "" without one. */
	public static String getNetworkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info == null || info.getTypeName() == null ? "" : info.getTypeName().toLowerCase(Locale.US);
	}

	public static void download(Context context, DownloadItem item, Handler handler, boolean wifi) {
		Log.d("media__log", "wifi download (stand-in): " + item.id + " " + item.downloadUrl);
	}
}
