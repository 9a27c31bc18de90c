/*
 * In onCreate, builds a name-sorted list of the .mp4 files in the VCamera video cache folder and
 * shows it. A tap starts UploadVideoActivity with that file's full path in the "filePath" extra,
 * looked up in names by list position.
 */
package com.syvovan.photowallfalls;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.yixia.camera.VCamera;
import com.yixia.camera.demo.ui.record.UploadVideoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 本地视频列表: the .mp4 files in the recording folder; a tap opens the upload screen for one.
 */
public class LocalVideoListAct extends ListActivity {
	ArrayList<String> names = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] files = new File(VCamera.getVideoCachePath()).list();
		// File.list returns null when the folder is missing or is not a directory, and the list
		// then stays empty.
		if (files != null) {
			Arrays.sort(files);
			for (String name : files) {
				if (name.endsWith(".mp4")) {
					names.add(name);
				}
			}
		}
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, UploadVideoActivity.class);
		// The folder and the name are joined with no separator, so this relies on the cache path
		// ending in a slash.
		intent.putExtra("filePath", VCamera.getVideoCachePath() + names.get(position));
		startActivity(intent);
	}
}
