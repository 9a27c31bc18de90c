/*
 * Checks app-wide setup and Util's helpers under Robolectric. The checks cover the recording
 * folder path and its existence, date arithmetic, escape decoding, and the marker-based text
 * slicing.
 */
package com.syvovan.photowallfalls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.yixia.camera.VCamera;
import com.yixia.camera.demo.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void applicationMakesTheRecordingFolderAndHandsItToTheRecorder() {
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// The trailing slash matters, because callers append file names straight onto this path.
		assertEquals(dcim.getPath() + "/Camera/", VCamera.getVideoCachePath());
		assertTrue(new File(VCamera.getVideoCachePath()).isDirectory());
	}

	@Test
	public void utilHelpers() {
		// Adds days across month and year ends: 2015 is not a leap year, so 27 February plus 2
		// days is 1 March.
		assertEquals("2015-03-01", Util.DatetimeAdd("2015-02-27", 2));
		assertEquals("2014-12-31", Util.DatetimeAdd("2015-01-01", -1));
		try {
			// An unparseable date surfaces as a NullPointerException rather than a parse error,
			// and this test fixes that behaviour.
			Util.DatetimeAdd("not a date", 1);
			throw new AssertionError("an unparseable date must throw");
		} catch (NullPointerException expected) {
		}

		assertEquals("A中b", Util.transString("\\u0041\\u4e2d\\u00a0b"));

		String data = "x<a>one</a>y<a>two</a>";
		String[] first = Util.getMiddleContent(data, 0, "<a>", "</a>");
		// Returns the text between the markers and, as a string, the index to resume from: "one"
		// ends at index 7, where "</a>" begins, and a search from 7 then finds "two".
		assertArrayEquals(new String[] { "one", "7" }, first);
		assertEquals("two", Util.getMiddleContent(data, Integer.parseInt(first[1]), "<a>", "</a>")[0]);
		// With no match the text is empty and the given start index comes back unchanged, 3 here
		// and 18 past the last match.
		assertArrayEquals(new String[] { "", "3" }, Util.getMiddleContent(data, 3, "<b>", "</b>"));
		assertArrayEquals(new String[] { "", "18" }, Util.getMiddleContent(data, 18, "<a>", "</a>"));

		assertEquals("v", Util.getSubString("x<t>v</t>", "<t>", "</t>"));
		// A missing end marker gives an empty string.
		assertEquals("", Util.getSubString("x<t>v", "<t>", "</t>"));
	}
}
