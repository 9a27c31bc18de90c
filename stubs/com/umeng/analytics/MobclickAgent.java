// Stand-in for the analytics SDK: logs each call and sends nothing.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	/**
	 * Unlike the analytics SDK, which times each session between onResume and onPause, this stub
	 * times nothing.
	 */
	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId, HashMap<String, String> map) {
		Log.d(TAG, "onEvent " + eventId + " " + map);
	}
}
