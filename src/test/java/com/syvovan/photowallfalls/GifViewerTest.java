/*
 * Tests ShowImgGifActivity against a local server: a capture's .jpg path leads to the .gif of the
 * same name, which is saved under PhotoWallFalls on external storage and shown. It checks that the
 * saved copy is byte-for-byte exact, that a missing file hides the progress bar but shows nothing,
 * that a later open works with the server stopped, and that a body cut short is not kept.
 */
package com.syvovan.photowallfalls;

import static com.syvovan.photowallfalls.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import server.CameraServer;

@RunWith(RobolectricTestRunner.class)
public class GifViewerTest {

	static ShowImgGifActivity open(String jpg) {
		// The extra names the .jpg under the server's capture folder, while the served folder
		// holds only the .gif.
		Intent intent = new Intent().putExtra("filePath", MainActivity.pref + "/camera/capture/" + jpg);
		return Robolectric.buildActivity(ShowImgGifActivity.class, intent).setup().get();
	}

	@Test
	public void gifIsDownloadedOnceAndShown() throws Exception {
		File folder = TestSupport.newFolder("gif");
		File gif = TestSupport.image(folder, "clip01.gif", "gif");
		CameraServer server = TestSupport.startServer(folder, "1.0", 0);

		ShowImgGifActivity viewer = open("clip01.jpg");
		ImageView image = (ImageView) viewer.findViewById(R.id.record_theme_image);
		// The download runs off the UI thread, so the test polls until a drawable is set.
		await(() -> image.getDrawable() != null);
		assertEquals(View.GONE, viewer.findViewById(R.id.progressBar).getVisibility());
		File saved = new File(Environment.getExternalStorageDirectory(), "PhotoWallFalls/clip01.gif");
		assertArrayEquals(Files.readAllBytes(gif.toPath()), Files.readAllBytes(saved.toPath()));

		ShowImgGifActivity missing = open("nothing.jpg");
		await(() -> missing.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertNull(((ImageView) missing.findViewById(R.id.record_theme_image)).getDrawable());

		// With the server gone, the image can only come from the copy saved by the first open, and
		// it is there straight after setup without any waiting.
		server.stop();
		ShowImgGifActivity again = open("clip01.jpg");
		assertNotNull(((ImageView) again.findViewById(R.id.record_theme_image)).getDrawable());
	}

	@Test
	public void aDownloadCutShortIsNotKeptAsTheCachedGif() throws Exception {
		// A one-connection socket on a free loopback port stands in for a server that ends the
		// reply mid-body.
		try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket client = cut.accept()) {
					InputStream request = client.getInputStream();
					// Reads the request up to four CR or LF bytes in a row, the blank line that
					// ends HTTP headers.
					for (int ends = 0, b; ends < 4 && (b = request.read()) >= 0;) {
						ends = b == '\r' || b == '\n' ? ends + 1 : 0;
					}
					// Sends a chunked reply with a single 6-byte chunk and then closes without the
					// terminating zero-size chunk, so the client sees a truncated body.
					client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n6\r\nGIF89a\r\n".getBytes());
				} catch (IOException e) {
				}
			}).start();
			// Points the app's server address at this socket for the open below.
			MainActivity.pref = "http://127.0.0.1:" + cut.getLocalPort() + "/";
			ShowImgGifActivity viewer = open("cut.jpg");
			await(() -> viewer.findViewById(R.id.progressBar).getVisibility() == View.GONE);
			// After the failed read, no cut.gif may be left behind for later opens to show.
			assertFalse(new File(Environment.getExternalStorageDirectory(), "PhotoWallFalls/cut.gif").exists());
		}
	}

}
