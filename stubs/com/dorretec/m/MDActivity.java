package com.dorretec.m;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's ad screen. The ad service is not rebuilt here: this plain Activity
 * only lets ad.MyActivity, which extends it, run.
 */
public class MDActivity extends Activity {
}
