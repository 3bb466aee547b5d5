package com.dorretec.media.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Replacement for the ad SDK's preference store: the module name that the downloads of a type
 * belong to, the app's package name unless one is stored already.
 */
public class PrefStore {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("media_pref", Context.MODE_PRIVATE);
	}

	public static void prepare(Context context, int type) {
		if (!prefs(context).contains("module" + type)) {
			prefs(context).edit().putString("module" + type, context.getPackageName()).commit();
		}
	}

	public static String getModuleName(Context context, int type) {
		return prefs(context).getString("module" + type, "");
	}
}
