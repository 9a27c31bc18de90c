// Stand-in for the ad SDK's full-screen ad: shows no ad, logs the call.
package com.syvovan.photowallfalls;

import android.app.Activity;
import android.util.Log;

public class DisplayAnzhi {
	private final Activity activity;

	public DisplayAnzhi(Activity activity) {
		this.activity = activity;
	}

	public void showFullAD() {
		Log.d("DisplayAnzhi", "showFullAD " + activity.getClass().getSimpleName());
	}
}
