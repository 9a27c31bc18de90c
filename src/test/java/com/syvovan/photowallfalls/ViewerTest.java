/*
 * Tests ShowImgActivity as opened from the walls. Before each test a server holds clip01 and
 * clip02, each with a .txt holding a description and a url_third link to an -hd video, and clip03,
 * whose .txt has no tags. Robolectric's media player is told that each clip's videos run 8000 ms.
 * The tests cover play, pause, replay and return from leaving the screen; next and random
 * switching description and video; and adding favourites once, listing them on the favourites wall
 * and removing one.
 */
package com.syvovan.photowallfalls;

import static com.syvovan.photowallfalls.TestSupport.await;
import static com.syvovan.photowallfalls.TestSupport.image;
import static com.syvovan.photowallfalls.TestSupport.wallSize;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.CameraServer;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
	CameraServer server;
	String capture;

	@Before
	public void serveTwoClipsAndOneWithoutTags() throws Exception {
		File folder = TestSupport.newFolder("viewer");
		server = TestSupport.startServer(folder, "1.0", 0);
		capture = server.base() + "/camera/capture/";
		for (String name : new String[] { "clip01", "clip02" }) {
			image(folder, name + ".jpg", "jpg");
			// The description text is written in GBK, with the url_third tag naming the -hd video
			// that next and random play.
			TestSupport.write(folder, name + ".txt", "说明 " + name + "\n<url_third>" + capture + name + "-hd.mp4</url_third>");
			playable(capture + name + ".mp4");
			playable(capture + name + "-hd.mp4");
		}
		image(folder, "clip03.jpg", "jpg");
		// clip03 has a text with no tags, to see how next handles an entry it cannot parse.
		TestSupport.write(folder, "clip03.txt", "no tags");
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	static void playable(String url) {
		// MediaInfo(8000, 0) gives an 8000 ms duration and no preparation delay, so these URLs
		// prepare at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(8000, 0));
	}

	static Intent tapImage(Activity wall, int index) {
		((LinearLayout) wall.findViewById(index % 2 == 0 ? R.id.first_column : R.id.second_column))
				.getChildAt(index / 2).performClick();
		return shadowOf(wall).getNextStartedActivity();
	}

	static String dataSource(ShowImgActivity viewer) {
		DataSource source = shadowOf(viewer.mediaPlayer).getDataSource();
		// Before a source is set there is no data source, which gives null here.
		return source == null ? null : source.toString();
	}

	/** Opens the viewer and waits until its first video is prepared: the seek bar takes its length. */
	static ShowImgActivity playing(Intent intent) throws InterruptedException {
		ShowImgActivity viewer = TestSupport.openViewer(intent);
		// The seek bar's maximum becomes the 8000 ms duration once the video is prepared.
		await(() -> ((SeekBar) viewer.findViewById(R.id.seekbar)).getMax() == 8000);
		return viewer;
	}

	@Test
	public void viewerPlaysPausesResumesAndReplaysTheWallsVideo() throws Exception {
		ShowImgActivity viewer = playing(tapImage(TestSupport.launchWall(3), 0));
		SeekBar seekbar = (SeekBar) viewer.findViewById(R.id.seekbar);
		assertTrue(viewer.mediaPlayer.isPlaying());
		assertEquals(DataSource.toDataSource(capture + "clip01.mp4").toString(), dataSource(viewer));
		// A progress above 0 shows the position is being copied to the seek bar while playing.
		await(() -> seekbar.getProgress() > 0);

		// A tap on the video toggles pause and shows or hides the record_play icon.
		viewer.surfaceView.performClick();
		assertFalse(viewer.mediaPlayer.isPlaying());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.record_play).getVisibility());
		viewer.surfaceView.performClick();
		assertTrue(viewer.mediaPlayer.isPlaying());
		assertEquals(View.INVISIBLE, viewer.findViewById(R.id.record_play).getVisibility());

		await(() -> viewer.mediaPlayer.getCurrentPosition() > 100);
		viewer.surfaceView.performClick();
		int pausedAt = viewer.mediaPlayer.getCurrentPosition();
		// Counts the position threads before replay, so the check after it shows that replay does
		// not start another one.
		long watchers = watchers();
		viewer.findViewById(R.id.replay_btn).performClick();
		// The tap returns while the video is still being prepared: the UI thread does not wait for it.
		assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(viewer.mediaPlayer).getState());
		await(() -> viewer.mediaPlayer.isPlaying());
		// Replay starts again from an earlier position than where it was paused.
		assertTrue(viewer.mediaPlayer.getCurrentPosition() < pausedAt);
		// Replay reuses the existing position thread rather than adding one.
		assertEquals(watchers, watchers());

		// The user leaves and comes back: the player, used as a device's would be, plays again.
		shadowOf(viewer.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Destroying and recreating the surface mimics leaving the screen and coming back.
		TestSupport.destroySurface(viewer.surfaceView);
		TestSupport.createSurface(viewer.surfaceView);
		viewer.findViewById(R.id.replay_btn).performClick();
		await(() -> viewer.mediaPlayer.isPlaying());
	}

	/** The threads that copy the playback position to the seek bar. */
	static long watchers() {
		// Counts the live WatchProgress threads in the JVM.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof ShowImgActivity.WatchProgress).count();
	}

	@Test
	public void nextAndRandomShowTheDescriptionAndPlayItsVideo() throws Exception {
		ShowImgActivity viewer = playing(tapImage(TestSupport.launchWall(3), 0));
		EditText desc = (EditText) viewer.findViewById(R.id.descView);

		// The first next fills the description from clip01's text and switches playback to the
		// url_third address that text names.
		viewer.findViewById(R.id.next_btn).performClick();
		await(() -> "说明 clip01".equals(desc.getText().toString()));
		await(() -> viewer.mediaPlayer.isPlaying());
		assertEquals(DataSource.toDataSource(capture + "clip01-hd.mp4").toString(), dataSource(viewer));

		viewer.findViewById(R.id.next_btn).performClick();
		await(() -> "说明 clip02".equals(desc.getText().toString()));
		// The third next reaches clip03, whose text has no tags.
		viewer.findViewById(R.id.next_btn).performClick();
		// A fixed wait then an idle, because the check is that nothing changed, which polling
		// cannot show.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("说明 clip02", desc.getText().toString());
		// Description and video stay on clip02 after an entry without tags.
		assertEquals(DataSource.toDataSource(capture + "clip02-hd.mp4").toString(), dataSource(viewer));

		// With one URL in the list, random can only pick clip01.
		Images.imageUrls = new String[] { capture + "clip01.jpg" };
		viewer.findViewById(R.id.random_btn).performClick();
		await(() -> "说明 clip01".equals(desc.getText().toString()));
		await(() -> dataSource(viewer).equals(DataSource.toDataSource(capture + "clip01-hd.mp4").toString()));
	}

	static List<String> favourites() {
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// Sorting by id gives the favourites in the order they were stored.
		Cursor cursor = db.rawQuery("select filename from fav order by id", null);
		List<String> names = new ArrayList<String>();
		while (cursor.moveToNext()) {
			names.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return names;
	}

	@Test
	public void favouritesAreStoredOnceShownOnTheirWallAndRemoved() throws Exception {
		MainActivity main = TestSupport.launchWall(3);
		ShowImgActivity viewer = TestSupport.openViewer(tapImage(main, 1));
		viewer.findViewById(R.id.fav_btn).performClick();
		// A second tap on the same image does not store it again.
		viewer.findViewById(R.id.fav_btn).performClick();
		assertEquals(List.of("clip02.jpg"), favourites());

		Images.imageUrls = new String[] { capture + "clip01.jpg" };
		viewer.findViewById(R.id.random_btn).performClick();
		viewer.findViewById(R.id.fav_btn).performClick();
		// Favouring a second image appends its file name after the first.
		assertEquals(List.of("clip02.jpg", "clip01.jpg"), favourites());

		main.findViewById(R.id.fav_btn).performClick();
		Intent favIntent = shadowOf(main).getNextStartedActivity();
		MainActivityFav fav = Robolectric.buildActivity(MainActivityFav.class, favIntent).setup().get();
		await(() -> wallSize(fav) == 2);
		// The favourites wall lists the newest favourite first: clip01 was stored after clip02.
		assertEquals(capture + "clip01.jpg", Images.imageUrlsFav[0]);

		ShowImgActivity favViewer = TestSupport.openViewer(tapImage(fav, 0));
		Button unfav = (Button) favViewer.findViewById(R.id.fav_btn);
		// A viewer opened from the favourites wall labels the button for removing the favourite.
		assertEquals("取消收藏", unfav.getText().toString());
		unfav.performClick();
		// Removing deletes only that image's row.
		assertEquals(List.of("clip02.jpg"), favourites());

		// Back on the favourites wall finishes it, with no exit dialog.
		fav.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(fav.isFinishing());
	}
}
