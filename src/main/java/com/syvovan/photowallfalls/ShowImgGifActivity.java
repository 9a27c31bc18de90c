/*
 * Shows an animated GIF that matches a captured JPEG. onCreate derives the GIF name from the
 * "filePath" extra and checks the PhotoWallFalls folder on external storage: if the file is
 * already there it is shown at once, otherwise SendDataThread fetches it from MainActivity.pref
 * and saves it there. The thread reports back through mHandler, which hides the progress bar and
 * loads the saved file into the FrameImageView. gifFileDir and gifFilename are set in onCreate
 * before the thread starts, and both the thread and the handler read them. The share button opens
 * a OnekeyShare panel pointing at the app download link.
 */
package com.syvovan.photowallfalls;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.yixia.camera.demo.ui.record.views.FrameImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShowImgGifActivity extends Activity {
	String gifFileDir = "", gifFilename = "";
	ProgressBar progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_gif);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);

		// The folder acts as a cache: a GIF saved here on one visit is reused on the next without
		// a download.
		gifFileDir = Environment.getExternalStorageDirectory().getPath()
				+ "/PhotoWallFalls/";
		File outputFile = new File(gifFileDir);
		if (!outputFile.exists()) {
			outputFile.mkdir();
		}

		Intent intent = getIntent();

		Bundle bundle = intent.getExtras();
		String filePath = bundle.getString("filePath");
		String txt = bundle.getString("txt");
		EditText editText = (EditText) findViewById(R.id.descView);
		editText.setText(txt);
		// Example: "/sdcard/x/123.jpg" becomes "123.jpg" and then "123.gif", which gifFilename
		// keeps, while filePath becomes pref + "/camera/capture/123.gif". If there is no "/",
		// lastIndexOf returns -1 and the whole string is kept.
		int indexLast = filePath.lastIndexOf("/");
		filePath = filePath.substring(indexLast + 1);

		filePath = filePath.replace(".jpg", ".gif");
		gifFilename = filePath;
		filePath = MainActivity.pref + "/camera/capture/" + filePath;

		File gif_file =new File(gifFileDir + gifFilename);
		String path = gifFileDir + gifFilename;
		// On a cache hit no thread starts, so the spinner is hidden here instead of in mHandler.
		if(gif_file.exists()){
			progressBar.setVisibility(View.GONE);
			try {

				FrameImageView mRecordThemeImage = (FrameImageView) findViewById(R.id.record_theme_image);
				mRecordThemeImage.setImageResource(path);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// The empty second argument means the request sends an empty body.
			SendDataThread getDataThread = new SendDataThread(filePath,"");
			getDataThread.start();

		}
		Button back_to_lastButton = (Button) findViewById(R.id.back_btn);
		back_to_lastButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}

		});
		Button shareButton = (Button) findViewById(R.id.share_btn);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					// The SDK is initialised on every tap, just before the share panel is built.
					ShareSDK.initSDK(ShowImgGifActivity.this);
					OnekeyShare oks = new OnekeyShare();
					// 关闭sso授权
					oks.disableSSOWhenAuthorize();

					String url=MainActivity.pref+"/camera/camera.apk?type=share";
					String shareText="访问 "+url+"可下载安装此应用";
					// 分享时Notification的图标和文字
					oks.setNotification(R.drawable.icon,
							getString(R.string.app_name));
					// title标题
					oks.setTitle(getString(R.string.app_name));
					// titleUrl跳转链接
					oks.setTitleUrl(url);
					// text是分享文本
					oks.setText(shareText);
					oks.setUrl(url);
					// comment是我对这条分享的评论
					oks.setComment("我是评论文本");
					// site是分享此内容的网站名称
					oks.setSite(getString(R.string.app_name));
					// siteUrl是分享此内容的网站地址
					oks.setSiteUrl(url);
					// 启动分享GUI
					oks.show(ShowImgGifActivity.this);

				} catch (RuntimeException e) {
					e.printStackTrace();
				}

			}

		});

	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. Every message
	 * hides the progress bar, success or not. Only what == 1 loads the downloaded file, so the
	 * failure message (-100) just stops the spinner.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {

				progressBar.setVisibility(View.GONE);

				switch (msg.what) {
				case 1:// SendDataThread下载完成的gif，显示出来
					Log.d("myself", "mHandler");
					FrameImageView mRecordThemeImage = (FrameImageView) findViewById(R.id.record_theme_image);
					String path = gifFileDir + gifFilename;
					mRecordThemeImage.setImageResource(path);

					break;
				}
			} catch (Exception e) {

			}

		}

	};
/**
 * As an inner class it shares gifFileDir and gifFilename with the activity and posts its results
 * to mHandler.
 */
class SendDataThread extends Thread {

		HttpURLConnection con = null;
		String url, postStr;

		public SendDataThread(String url, String postStr) {
			this.url = url;
			this.postStr = postStr;

		}

		public void run() {
			FileOutputStream fos = null;
			try {
				URL visit_url = new URL(url);

				con = (HttpURLConnection) visit_url.openConnection();
				con.setDoOutput(true);
				con.setRequestMethod("GET");
				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Cache-Control", "no-cache");


				con.getOutputStream().write(postStr.getBytes());

				con.getOutputStream().flush();
				InputStream in =con.getInputStream();

	        	// Copies the response in 1000-byte chunks into the cache file until read returns
	        	// -1.
	        	byte[] temp=new byte[1000];
	        	File tempFile =new File(gifFileDir + gifFilename);
	        	fos = new FileOutputStream(tempFile);
	        	int intReady=0;
	        	int readSize=0;
	        	while((readSize=in.read(temp))>0){
	        		fos.write(temp,0,readSize);
	        		intReady+=readSize;
	        	};
	        	fos.close();
				// Sent only after fos is closed, so the handler always opens a complete file.
				Message message = new Message();
				message.what = 1;
				message.obj =   "";
				mHandler.sendMessage(message);
				Log.d("myself", "file write ok:"+gifFileDir + gifFilename);
			} catch (Exception e) {
				// A download that fails partway leaves no file behind, so the next visit fetches it
				// again instead of showing a truncated cache.
				try {
					fos.close();
				} catch (Exception e2) {
				}
				new File(gifFileDir + gifFilename).delete();

				Message message = new Message();
				message.what = -100;
				message.obj = "请求数据失败,错误信息:" + e;
				mHandler.sendMessage(message);
			}

			finally {
				try {
					// Runs on success and on failure. Any exception from disconnect is ignored,
					// for example when con is still null because opening the URL failed.
					con.disconnect();
				} catch (Exception e) {

				}
			}
		}
	}
}
