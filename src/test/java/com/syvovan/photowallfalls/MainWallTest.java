/*
 * Drives MainActivity against a local server that serves generated JPEGs. The first test checks
 * that the wall fills, that a refresh and a resume a day later both pick up a new image, that a
 * tap opens ShowImgActivity with the image URL, and that a failed refresh shows a toast but keeps
 * the images. The second has the server report a newer version and checks the toast, the download
 * intent, isLast and the saved server address.
 */
package com.syvovan.photowallfalls;

import static com.syvovan.photowallfalls.TestSupport.await;
import static com.syvovan.photowallfalls.TestSupport.image;
import static com.syvovan.photowallfalls.TestSupport.wallSize;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.yixia.camera.demo.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;

import server.CameraServer;

@RunWith(RobolectricTestRunner.class)
public class MainWallTest {

	@Test
	public void wallLoadsRefreshesOpensAnImageAndSurvivesAFailure() throws Exception {
		File folder = TestSupport.newFolder("wall");
		for (String name : new String[] { "clip01.jpg", "clip02.jpg", "clip03.jpg" }) {
			image(folder, name, "jpg");
		}
		CameraServer server = TestSupport.startServer(folder, "1.0", 0);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// Images arrive from a background thread, so the test polls until all three are placed.
		await(() -> wallSize(activity) == 3);
		LinearLayout first = (LinearLayout) activity.findViewById(R.id.first_column);
		LinearLayout second = (LinearLayout) activity.findViewById(R.id.second_column);
		// Three same-size images go first, second, first, because ties favour the first column.
		assertEquals(2, first.getChildCount());
		assertEquals(1, second.getChildCount());
		// The run count is stored per app version, here under runCount1.0, as a string.
		assertEquals("1", activity.getSharedPreferences("preferences", 0).getString("runCount1.0", null));

		image(folder, "clip04.jpg", "jpg");
		activity.findViewById(R.id.refresh_btn).performClick();
		await(() -> wallSize(activity) == 4);

		// Child 0 of the first column is the first image loaded, clip01.
		View image = ((LinearLayout) activity.findViewById(R.id.first_column)).getChildAt(0);
		image.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowImgActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(server.base() + "/camera/capture/clip01.jpg", opened.getStringExtra("filePath"));

		image(folder, "clip05.jpg", "jpg");
		// Backdating the last refresh by 24 hours makes the pause and resume reload the wall.
		MainActivity.lastRefreshTime = new Date(System.currentTimeMillis() - 24 * 3600 * 1000L);
		controller.pause().resume();
		await(() -> wallSize(activity) == 5);

		server.stop();
		activity.findViewById(R.id.refresh_btn).performClick();
		// A refresh with the server stopped shows this failure toast.
		await(() -> "联网失败!".equals(ShadowToast.getTextOfLatestToast()));
		// The failed refresh leaves the five loaded images on the wall.
		assertEquals(5, wallSize(activity));
	}

	@Test
	public void olderVersionIsToldToUpgrade() throws Exception {
		// The server reports version 2.5, newer than the 1.0 used elsewhere, which triggers the
		// upgrade path.
		CameraServer server = TestSupport.startServer(TestSupport.newFolder("upgrade"), "2.5", 0);
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			await(() -> ShadowToast.getTextOfLatestToast() != null);
			assertTrue(ShadowToast.getTextOfLatestToast().contains("有新版本是:2.5"));
			Intent download = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			assertEquals(server.base() + "/camera/camera.apk", download.getDataString());
			// isLast becomes 0 when a newer version exists.
			assertEquals(0, MainActivity.isLast);
			// The server base is stored under camera_pref, the address later calls use.
			assertEquals(server.base(), Util.getPreferences(activity, "camera_pref"));
		} finally {
			server.stop();
		}
	}
}
