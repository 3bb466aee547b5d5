package com.dorretec.media.cache;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Replacement for the ad SDK's channel lookup: the ids come from the application's manifest
 * meta-data cooId, channelId and projectId ("" and 0 when absent).
 */
public class ChannelInfo {

	private static Bundle metaData(Context context) {
		try {
			Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return data == null ? new Bundle() : data;
		} catch (PackageManager.NameNotFoundException e) {
			return new Bundle();
		}
	}

	/** {cooId, channelId} */
	public static String[] getIds(Context context) {
		Bundle data = metaData(context);
		Object cooId = data.get("cooId");
		Object channelId = data.get("channelId");
		return new String[] { cooId == null ? "" : cooId.toString(), channelId == null ? "" : channelId.toString() };
	}

	public static int getProjectId(Context context) {
		return metaData(context).getInt("projectId", 0);
	}
}
