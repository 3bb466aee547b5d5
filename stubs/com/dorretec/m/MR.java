package com.dorretec.m;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the ad SDK's broadcast receiver. The ad service is not rebuilt here: this plain
 * receiver does nothing, so that ad.MyMR, which extends it, can run.
 */
public class MR extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
