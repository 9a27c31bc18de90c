// Stand-in for the recording SDK: keeps the video folder and the debug flag that the app sets.
package com.yixia.camera;

import android.content.Context;

public class VCamera {
	private static String videoCachePath;
	private static boolean debugMode;

	public static void setVideoCachePath(String path) {
		videoCachePath = path;
	}

	public static String getVideoCachePath() {
		return videoCachePath;
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void initialize(Context context) {
	}
}
