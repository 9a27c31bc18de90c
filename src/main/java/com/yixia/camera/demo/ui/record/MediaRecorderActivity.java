/*
 * Records a camera video. onResume opens the camera and surfaceCreated starts its preview on the
 * full-screen SurfaceView. A tap starts recording to a time-named .mp4 in the VCamera video cache
 * folder, and the next tap stops it, opens UploadVideoActivity with that path and closes this
 * screen. release frees both the recorder and the camera and runs on pause and after any recording
 * error.
 */
package com.yixia.camera.demo.ui.record;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.yixia.camera.VCamera;
import com.yixia.camera.demo.utils.Util;

/**
 * 拍摄: the camera preview; a tap starts recording an .mp4 into the video folder, a second tap
 * stops it and opens the upload screen for it.
 */
public class MediaRecorderActivity extends Activity implements SurfaceHolder.Callback {
	SurfaceView surfaceView;
	Camera camera;
	MediaRecorder mediaRecorder;
	String videoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		surfaceView = new SurfaceView(this);
		surfaceView.getHolder().addCallback(this);
		surfaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The recorder field doubles as the recording state: it is non-null from
				// startRecord until release clears it.
				if (mediaRecorder == null) {
					startRecord();
				} else {
					stopRecord();
				}
			}
		});
		setContentView(surfaceView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (Exception e) {
			Log.e("myself", "camera open: " + e);
		}
	}

	private void startRecord() {
		try {
			// The camera has to be unlocked before MediaRecorder.setCamera can take it over.
			camera.unlock();
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setCamera(camera);
			// MediaRecorder needs its sources set before the output format, and the format before
			// the encoders and the output file, or it throws IllegalStateException.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			videoPath = VCamera.getVideoCachePath() + Util.GetCurDatetime() + ".mp4";
			mediaRecorder.setOutputFile(videoPath);
			mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			// prepare must succeed before start.
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			Log.e("myself", "record: " + e);
			// On any failure both the recorder and the camera are released and their fields
			// nulled, which puts the tap handler back on the start branch.
			release();
		}
	}

	private void stopRecord() {
		// stop finishes the file at videoPath before release frees the recorder.
		mediaRecorder.stop();
		release();
		Intent intent = new Intent(this, UploadVideoActivity.class);
		intent.putExtra("filePath", videoPath);
		startActivity(intent);
		// Closes the recorder screen so that the upload screen takes its place.
		finish();
	}

	private void release() {
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Giving up the camera on pause lets other apps use it, and onResume opens it again.
		release();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Runs after onResume has opened the camera; an error here is only logged, and the
			// screen then has no preview.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			Log.e("myself", "preview: " + e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
