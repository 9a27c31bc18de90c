/*
 * At start-up, makes sure DCIM/Camera exists on external storage, points VCamera's video cache at
 * it and then initialises the recording SDK. The cache path is set before initialize is called.
 */
package com.yixia.camera.demo;

import android.app.Application;
import android.os.Environment;

import com.yixia.camera.VCamera;

import java.io.File;

/**
 * 应用程序入口类
 */
public class VCameraDemoApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();

        File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		String videoPath = dcimDir.getPath() + "/Camera/";
		File cameraDir = new File(videoPath);
		if(!cameraDir.exists()) {
			cameraDir.mkdir();
		}
		VCamera.setVideoCachePath(videoPath);
		VCamera.setDebugMode(false);
		// 初始化拍摄SDK
		VCamera.initialize(this);
	}
}
