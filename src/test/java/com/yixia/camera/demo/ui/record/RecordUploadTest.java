/*
 * Robolectric tests of the recording flow, run against shadowed camera, recorder and player
 * objects. The first test taps once to record and again to stop, which should open the upload
 * screen with the recorded file. The second checks that the history list shows only the .mp4 files
 * in the video cache folder. The last two check playback on the upload screen and the upload to a
 * local CameraServer, which writes what it receives into a folder the test reads back.
 */
package com.yixia.camera.demo.ui.record;

import static com.syvovan.photowallfalls.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvovan.photowallfalls.LocalVideoListAct;
import com.syvovan.photowallfalls.R;
import com.syvovan.photowallfalls.TestSupport;
import com.yixia.camera.VCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import server.CameraServer;

@RunWith(RobolectricTestRunner.class)
public class RecordUploadTest {

	@Test
	public void recordStartsOnATapAndStopsOnTheNextIntoTheUploadScreen() {
		MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class).setup().get();
		// The camera preview only runs once a surface exists, so the surface is created before the
		// preview assertion.
		TestSupport.createSurface(recorder.surfaceView);
		assertTrue(shadowOf(recorder.camera).isPreviewing());

		recorder.surfaceView.performClick();
		String path = shadowOf(recorder.mediaRecorder).getOutputPath();
		// The cache path must end in a separator. It is pasted into the pattern as is, followed by
		// fourteen digits and .mp4, the same shape as 20260101120000.mp4 in the other tests.
		assertTrue(path, path.matches(VCamera.getVideoCachePath() + "\\d{14}\\.mp4"));
		// The second tap should start UploadVideoActivity with the same path in "filePath" and
		// finish the recorder.
		recorder.surfaceView.performClick();

		Intent upload = shadowOf(recorder).getNextStartedActivity();
		assertEquals(UploadVideoActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals(path, upload.getStringExtra("filePath"));
		assertTrue(recorder.isFinishing());
	}

	@Test
	public void historyListsTheRecordedVideosAndOpensOne() throws Exception {
		ListView empty = Robolectric.buildActivity(LocalVideoListAct.class).setup().get().getListView();
		assertEquals(0, empty.getAdapter().getCount());

		String folder = VCamera.getVideoCachePath();
		// Two .mp4 files and one .jpg go in, and a count of 2 shows that only .mp4 files are
		// listed.
		for (String name : new String[] { "20260102000000.mp4", "20260101000000.mp4", "20260101000000.jpg" }) {
			new File(folder, name).createNewFile();
		}
		// A new activity is built after the files exist. Position 1 is expected to hold
		// 20260102000000.mp4, so 20260101000000.mp4 must come first, not in the order the files
		// were created.
		LocalVideoListAct history = Robolectric.buildActivity(LocalVideoListAct.class).setup().get();
		ListView list = history.getListView();
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		Intent upload = shadowOf(history).getNextStartedActivity();
		assertEquals(UploadVideoActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals(folder + "20260102000000.mp4", upload.getStringExtra("filePath"));
	}

	@Test
	public void uploadScreenWithoutAFramePlaysAndPlaysAgainAfterItsSurfaceComesBack() throws Exception {
		String video = VCamera.getVideoCachePath() + "20260101130000.mp4";
		new File(video).createNewFile();
		// MediaInfo(2000, 0) gives the shadow player a 2000 ms duration and no preparation delay
		// for this source. No frame is registered, so there is no thumbnail to show.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ActivityController<UploadVideoActivity> controller = Robolectric.buildActivity(UploadVideoActivity.class,
				new Intent().putExtra("filePath", video)).setup();
		UploadVideoActivity screen = controller.get();
		// With EMULATE, calls made in a wrong player state act as on a device instead of being
		// silently ignored.
		shadowOf(screen.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		screen.surfaceView.performClick();
		assertTrue(screen.mediaPlayer.isPlaying());

		// The activity is paused and its surface destroyed, then resumed with a new surface. A tap
		// must then play again.
		controller.pause();
		TestSupport.destroySurface(screen.surfaceView);
		controller.resume();
		TestSupport.createSurface(screen.surfaceView);
		screen.surfaceView.performClick();
		assertTrue(screen.mediaPlayer.isPlaying());
		// Another tap pauses, so taps toggle playback.
		screen.surfaceView.performClick();
		assertFalse(screen.mediaPlayer.isPlaying());
	}

	@Test
	public void uploadSendsTheVideoThumbnailAndMemoOrTellsOfTheFailure() throws Exception {
		String video = VCamera.getVideoCachePath() + "20260101120000.mp4";
		byte[] bytes = new byte[5000];
		// The seeded random bytes are compared byte for byte with what the server stored.
		new Random(1).nextBytes(bytes);
		Files.write(new File(video).toPath(), bytes);
		ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		// The frame sits at 1000000 µs, which is 1 s, the middle of the 2000 ms duration.
		ShadowMediaMetadataRetriever.addFrame(video, 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(2000, 0));
		File folder = TestSupport.newFolder("upload");
		// The latest version is "1.0", and the app's upload goes to port 7272.
		CameraServer server = TestSupport.startServer(folder, "1.0", 7272);

		UploadVideoActivity screen = Robolectric.buildActivity(UploadVideoActivity.class,
				new Intent().putExtra("filePath", video)).setup().get();
		assertTrue(((TextView) screen.findViewById(R.id.dirView)).getText().toString().contains(video));
		File thumbnail = new File(video.replace(".mp4", ".jpg"));
		byte[] jpeg = Files.readAllBytes(thumbnail.toPath());
		// The thumbnail is written next to the video with .jpg in place of .mp4. It must be at
		// most 102400 bytes and begin with the JPEG start marker FF D8.
		assertTrue(jpeg.length <= 100 * 1024 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);

		screen.surfaceView.performClick();
		assertTrue(screen.mediaPlayer.isPlaying());
		assertEquals(View.GONE, screen.findViewById(R.id.thumbImage).getVisibility());

		((EditText) screen.findViewById(R.id.descView)).setText("我的视频");
		screen.findViewById(R.id.upload_btn).performClick();
		// The button stays disabled while the upload runs and comes back only after the result, as
		// the failure case checks.
		assertTrue(!screen.findViewById(R.id.upload_btn).isEnabled());
		await(() -> screen.getString(R.string.upload_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(100, ((ProgressBar) screen.findViewById(R.id.progress_horizontal)).getProgress());
		// The pattern matches 10 to 99, so some progress between the start and the end must have
		// been logged.
		assertTrue(ShadowLog.getLogsForTag("myself").stream().anyMatch(log -> log.msg.matches("percentInt:[1-9]\\d")));
		// The server writes the .txt after the video and thumbnail, so once it exists all three
		// files are complete.
		await(() -> new File(folder, "20260101120000.txt").exists());
		assertArrayEquals(bytes, Files.readAllBytes(new File(folder, "20260101120000.mp4").toPath()));
		assertArrayEquals(jpeg, Files.readAllBytes(new File(folder, "20260101120000.jpg").toPath()));
		assertEquals("我的视频\n<url_third>" + server.base() + "camera/capture/20260101120000.mp4</url_third>",
				new String(Files.readAllBytes(new File(folder, "20260101120000.txt").toPath()), "GBK"));

		// Stopping the server closes the upload socket, so the second upload fails, shows
		// upload_error and re-enables the button.
		server.stop();
		screen.findViewById(R.id.upload_btn).performClick();
		await(() -> screen.getString(R.string.upload_error).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(screen.findViewById(R.id.upload_btn).isEnabled());
	}
}
