package com.syvovan.photowallfalls;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.yixia.camera.demo.utils.Util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import server.CameraServer;

/** Test data and the server replacement, as the app's jobs use them. */
public final class TestSupport {

	/**
	 * Starts the server replacement over a folder and points camera_pref at it, and MainActivity.pref
	 * as the app's start does, so that no screen calls the addresses that the code names.
	 */
	public static CameraServer startServer(File folder, String latest, int uploadPort) throws IOException {
		CameraServer server = new CameraServer(folder, latest);
		server.start(0, uploadPort);
		Util.setPreferences(RuntimeEnvironment.getApplication(), "camera_pref", server.base());
		MainActivity.pref = server.base();
		return server;
	}

	public static File newFolder(String name) throws IOException {
		return Files.createTempDirectory(name).toFile();
	}

	public static File image(File folder, String name, String format) throws IOException {
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		image.setRGB(1, 1, 0xff0000);
		File file = new File(folder, name);
		ImageIO.write(image, format, file);
		return file;
	}

	public static void write(File folder, String name, String text) throws IOException {
		Files.write(new File(folder, name).toPath(), text.getBytes("GBK"));
	}

	/** The images on the wall, -1 before the list has come. */
	public static int wallSize(Activity activity) {
		LinearLayout first = (LinearLayout) activity.findViewById(R.id.first_column);
		LinearLayout second = (LinearLayout) activity.findViewById(R.id.second_column);
		return first == null ? -1 : first.getChildCount() + second.getChildCount();
	}

	public static MainActivity launchWall(int images) throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> wallSize(main) == images);
		return main;
	}

	/** Tells a surface view's callbacks that its surface is there, as the device does. */
	public static void createSurface(SurfaceView view) {
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
	}

	/** Tells them that it is gone, as when the user leaves the screen. */
	public static void destroySurface(SurfaceView view) {
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(view.getHolder());
		}
	}

	public static ShowImgActivity openViewer(Intent intent) {
		ShowImgActivity viewer = Robolectric.buildActivity(ShowImgActivity.class, intent).setup().get();
		createSurface(viewer.surfaceView);
		return viewer;
	}

	/** Lets the app's background threads and the main looper run until done holds. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertTrue(done.getAsBoolean());
	}
}
