/*
 * Tests the main screen's buttons and back key. The ring button and the exit dialog's neutral
 * button both show a toast and open HotelFlightInfo on MainActivity.clUrl. Share opens a chooser
 * whose text ends in the download link. Back logs an ad and shows an exit dialog: its negative
 * button only dismisses it, while the positive one broadcasts ExitApp, finishes the activity and
 * kills the process. Each test starts its own server over an empty folder and waits for the empty
 * wall first.
 */
package com.syvovan.photowallfalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import server.CameraServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	CameraServer server;
	MainActivity main;

	@Before
	public void launch() throws Exception {
		// An empty folder makes the wall settle at zero images, which launchWall(0) waits for.
		server = TestSupport.startServer(TestSupport.newFolder("main"), "1.0", 0);
		main = TestSupport.launchWall(0);
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	AlertDialog pressBack() {
		// Calls the handler directly, as the key would be delivered, and returns the dialog it
		// showed.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs whatever the button's handler posted to the main looper before the test checks its
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void assertRingPageOpens() {
		assertEquals("换个彩铃，换个心情", ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity consumes the intent, so a second call of this method sees the
		// next one started.
		Intent ring = shadowOf(main).getNextStartedActivity();
		HotelFlightInfo page = Robolectric.buildActivity(HotelFlightInfo.class, ring).setup().get();
		// HotelFlightInfo sets its WebView as the content view, so it is the first child of
		// android.R.id.content.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(MainActivity.clUrl, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void ringButtonAndTheExitDialogOpenTheRingPage() {
		main.findViewById(R.id.ring_btn).performClick();
		assertRingPageOpens();
		click(pressBack(), DialogInterface.BUTTON_NEUTRAL);
		assertRingPageOpens();
	}

	@Test
	public void shareOpensTheSystemShareSheetWithTheDownloadLink() {
		main.findViewById(R.id.share_btn).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The link is built from the server base and ends in "?type=share " with a trailing space.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(server.base() + "/camera/camera.apk?type=share "));
	}

	@Test
	public void backShowsTheAdAndTheExitDialog() {
		AlertDialog dialog = pressBack();
		// One log line under that tag shows the ad was shown once for one back press.
		assertEquals(1, ShadowLog.getLogsForTag("DisplayAnzhi").size());
		assertTrue(dialog.isShowing());
		// The negative button only closes the dialog, and the screen stays open.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		click(pressBack(), DialogInterface.BUTTON_POSITIVE);
		// The ExitApp broadcast is the first one sent, and after it the activity finishes and the
		// process is killed.
		assertEquals("ExitApp", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
