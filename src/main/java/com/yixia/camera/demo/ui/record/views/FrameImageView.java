package com.yixia.camera.demo.ui.record.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows an image file, such as a downloaded GIF, given by its path.
 */
public class FrameImageView extends ImageView {

	public FrameImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageResource(String path) {
		setImageBitmap(BitmapFactory.decodeFile(path));
	}
}
