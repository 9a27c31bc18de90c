/*
 * Plays one video in a SurfaceView and lets the user step to the next or a random entry of
 * Images.imageUrls, save or remove a favourite in the SQLite "fav" table, and share a link.
 * onCreate reads the intent extras to choose filePath and jpg_filename, then PlayThread waits for
 * surfaceCreated to set isSurfaceCreated before calling play(). The OnPreparedListener sizes the
 * view, starts playback and launches WatchProgress to drive the seek bar. The next and random
 * buttons fetch a .txt file beside the chosen image in a SendDataThread, whose reply reaches
 * mHandler on the UI thread; mHandler sets the description and a new filePath and calls play()
 * again.
 */
package com.syvovan.photowallfalls;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class ShowImgActivity extends Activity implements
		android.view.SurfaceHolder.Callback {
	 
	Button btBack =null;
	
	Button next_btn;
	Button fav_btn;
	Button random_btn;
	Button share_btn;
	
	Bitmap bmp;
	ImageView imgView = null;
	private int mVideoWidth; // 视频的宽度
	private int mVideoHeight; // 视频的高度
	private View mRecordPlay; // 播放提示
	/**
	 * Clip length in milliseconds, set in onPrepared; it is the seek bar maximum and the end mark
	 * for WatchProgress.
	 */
	private int mDuration = 0;

	String TAG = "myself";
	/**
	 * Starts true, so the first start_pause call takes its start branch rather than pausing.
	 */
	boolean isPause = true;
	// 播放器的SurfaceView
	SurfaceView surfaceView;
	private SeekBar seekbar;
	// 播放
	MediaPlayer mediaPlayer;
	SurfaceHolder surfaceHolder;

	ProgressBar progressBar;

	/**
	 * Holds a full local path or a URL once onCreate finishes; mHandler replaces it with the URL
	 * from each fetched description.
	 */
	String filePath = "";
	/**
	 * Set when the "isFromFav" extra is present at all, whatever its value; it turns the favourite
	 * button into a remove button and hides next and random.
	 */
	boolean isFromFav = false;
	/**
	 * The key written to and deleted from the filename column of the fav table.
	 */
	String jpg_filename = "";
	String text = "精彩视频:";
	EditText descView;
	/**
	 * Set by surfaceCreated and polled by PlayThread, which must not call setDisplay-dependent
	 * playback before the surface exists.
	 */
	boolean isSurfaceCreated = false;
	
	
	/**
	 * True when "meitudata" occurs in filePath past index 0, or after any fetched clip;
	 * WatchProgress then shifts progress and cuts playback short.
	 */
	private boolean isFromMeiPai = false;
	WatchProgress watchProgress;

	/**
	 * Position in Images.imageUrls that the next button loads; it wraps to 0 after the last entry.
	 */
	int nowIndex = 0;

	SQLiteDatabase db = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_img_act);
		// If opening the database fails, db stays null and the favourite handlers end up in their
		// own catch blocks.
		try {
			DatabaseHelper database = new DatabaseHelper(this);
			db = database.getWritableDatabase();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		
		seekbar = (SeekBar) this.findViewById(R.id.seekbar);

		try {
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// Only the presence of this extra matters, not its value.
			String isFromFavStr = bundle.getString("isFromFav");
			if (isFromFavStr != null) {
				isFromFav = true;
			}
			text = bundle.getString("txt");
			EditText editText = (EditText) this.findViewById(R.id.descView);
			editText.setText(text);
			
			
			String third_party = bundle.getString("third_party");
			// With third_party "1" both paths are taken verbatim from the extras; any other
			// non-null value leaves filePath and jpg_filename as empty strings.
			if(third_party!=null){
				if(third_party.equals("1")){
					filePath = bundle.getString("filePath");
					jpg_filename = bundle.getString("jpg_filename");
					Log.d(TAG, jpg_filename+":"+jpg_filename);
				}
			}else{
				 // Example: an extra of "a/b/123.jpg" gives jpg_filename "123.jpg" and filePath
				 // MainActivity.pref + "/camera/capture/123.mp4"; replace() changes every ".jpg"
				 // in the name, not only the suffix.
				 filePath = bundle.getString("filePath");
				int indexLast = filePath.lastIndexOf("/");
				filePath = filePath.substring(indexLast + 1);
				jpg_filename = filePath;
				filePath = filePath.replace(".jpg", ".mp4");
				filePath = MainActivity.pref+"/camera/capture/" + filePath ;
			}
			if(filePath.indexOf("meitudata")>0){
				isFromMeiPai = true;
				
			}
			
			descView = (EditText) findViewById(R.id.descView);

			mRecordPlay = findViewById(R.id.record_play);
			surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
			surfaceHolder = surfaceView.getHolder(); // SurfaceHolder是SurfaceView的控制接口
			surfaceHolder.addCallback(this); // 因为这个类实现了SurfaceHolder.Callback接口，所以回调参数直接this

			// One player serves every clip; play() resets it before each new source.
			mediaPlayer = new MediaPlayer();
			

			mRecordPlay.setVisibility(View.INVISIBLE);

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		next_btn = (Button) this.findViewById(R.id.next_btn);
		next_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					int count = Images.imageUrls.length;
					// The current nowIndex is used before it advances, so the first press loads
					// entry 0; with three URLs the presses load 0, 1, 2, 0.
					String imgUrl = Images.imageUrls[nowIndex].trim();

					int index = imgUrl.lastIndexOf("/");
					// jpg_filename changes now, before the reply arrives, so a favourite saved
					// meanwhile uses the new name even if the fetch fails.
					jpg_filename = imgUrl.substring(index + 1);
					Log.i(TAG, jpg_filename);

					// The description sits beside the image with the same base name, for example
					// ".../x.jpg" becomes ".../x.txt".
					imgUrl = imgUrl.replace(".jpg", ".txt");

					SendDataThread getDataThread = new SendDataThread(imgUrl,
							"GET", "", mHandler, 1);
					getDataThread.start();
					progressBar.setVisibility(View.VISIBLE);

					nowIndex++;
					if (nowIndex >= count) {
						nowIndex = 0;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		random_btn = (Button) this.findViewById(R.id.random_btn);
		random_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					int count = Images.imageUrls.length;
					// nextInt(count) yields 0 to count-1 and throws when the list is empty, which
					// the catch below absorbs; nowIndex is left untouched.
					int rnd = new Random().nextInt(count);
					String imgUrl = Images.imageUrls[rnd].trim();

					int index = imgUrl.lastIndexOf("/");
					jpg_filename = imgUrl.substring(index + 1);
					Log.i(TAG, jpg_filename);

					imgUrl = imgUrl.replace(".jpg", ".txt");

					SendDataThread getDataThread = new SendDataThread(imgUrl,
							"GET", "", mHandler, 1);
					getDataThread.start();
					progressBar.setVisibility(View.VISIBLE);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		btBack = (Button) this.findViewById(R.id.back_btn);
		btBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowImgActivity.this.finish();
			}

		});

		fav_btn = (Button) this.findViewById(R.id.fav_btn);
		// The listener is chosen once, from the extras read above.
		if (!isFromFav) {
			fav_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Deleting any existing row first keeps one row per filename when the same
						// clip is saved twice.
						db.delete("fav", "filename=?",
								new String[] { String.valueOf(jpg_filename) });

						ContentValues newValues = new ContentValues();
						// 给ContentValues中的每个字段赋值
						newValues.put("filename", jpg_filename);
						// insert到数据表中
						db.insert("fav", null, newValues);

						// Every row with id above 0 is read only so it can be logged; the loop
						// advances the cursor one row per pass.
						Cursor cursor = db.rawQuery(
								"select * from fav where id > ?",
								new String[] { "0" });

						int resultCounts = cursor.getCount();
						if (resultCounts == 0 || !cursor.moveToFirst()) {
							cursor.close();

							return;
						}

						for (int i = 0; i < resultCounts; i++) {
							String id = cursor.getString(cursor
									.getColumnIndex("id"));
							String filename = cursor.getString(cursor
									.getColumnIndex("filename"));
							Log.d(TAG, i + " row " + id + ":" + filename);
							cursor.moveToNext();
						}

						cursor.close();
						Log.d(TAG, "fav_btn.setOnClick");

					} catch (Exception e) {
						e.printStackTrace();
						Log.d(TAG, e + "");
					}

				}
			});
		} else {
			next_btn.setVisibility(View.INVISIBLE);
			random_btn.setVisibility(View.INVISIBLE);
			
			fav_btn.setText("取消收藏");
			fav_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// This string is only logged; the delete itself binds jpg_filename as a
						// parameter.
						String sql = "delete  from fav where filename='"
								+ jpg_filename + "'";

						db.delete("fav", "filename=?",
								new String[] { String.valueOf(jpg_filename) });
						

						Log.d(TAG, sql);


						Toast.makeText(ShowImgActivity.this, "操作成功，请返回上一个界面刷新",
								Toast.LENGTH_LONG).show();

					} catch (Exception e) {
						e.printStackTrace();
						Log.d(TAG, e + "");
					}

				}
			});
		}

		Button replay_btn = (Button) this.findViewById(R.id.replay_btn);
		replay_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replays from the start, because play() resets the player and prepares filePath
				// again.
				play();
			}
		});

		
		Button shareButton = (Button) this.findViewById(R.id.share_btn);
		shareButton.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				try {
					// 初始化ShareSDK
					ShareSDK.initSDK(ShowImgActivity.this);
					// 创建分享对象
					OnekeyShare oks = new OnekeyShare();
					// 关闭sso授权
					oks.disableSSOWhenAuthorize();
					// Built from the current filePath, so after next or random it carries the
					// fetched URL, while shareText still uses the text extra, not the updated
					// descView.
					String viewUrl = MainActivity.pref+"/camera/show.jsp?url="+filePath;

					String shareText = "这个视频太精彩了,点下面的超链接看: \n"+text+"\n"+viewUrl;
					// 分享时Notification的图标和文字
					oks.setNotification(R.drawable.icon,
							getString(R.string.app_name));
					// 标题的内容
					oks.setTitle(getString(R.string.app_name));
					// qq空间链接
					oks.setTitleUrl(viewUrl);
					// text是分享文本，所有平台都需要这个字段
					oks.setText(shareText);
					// url仅在微信（包括好友和朋友圈）中使用
					oks.setUrl(viewUrl);
					// comment是我对这条分享的评论，仅在人人网和QQ空间使用
					oks.setComment("我是评论文本");
					// site是分享此内容的网站名称，仅在QQ空间使用
					oks.setSite(getString(R.string.app_name));
					// siteUrl是分享此内容的网站地址，仅在QQ空间使用
					oks.setSiteUrl(viewUrl);

					// 启动分享GUI
					oks.show(ShowImgActivity.this);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		});

		surfaceView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				start_pause();
			}
		});

		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion only logs; the player stays at the end until replay or a new clip.
				Log.i(TAG, "mediaPlayer onCompletion");
			}
		});

		mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mRecordPlay.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				mVideoWidth = mediaPlayer.getVideoWidth();
				mVideoHeight = mediaPlayer.getVideoHeight();
				mDuration = mediaPlayer.getDuration();
				seekbar.setMax(mDuration);

				surfaceHolder.setFixedSize(mVideoWidth, mVideoHeight); // 不停的替换SurfaceHolder大小

				// Example: a 640x480 clip on a 1080-pixel-wide screen gives rate 0.75 and a
				// 1080x810 view, keeping the aspect ratio at full width.
				double rate = (double) mVideoHeight / (double) mVideoWidth;
				LayoutParams lp = surfaceView.getLayoutParams();

				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				int x = metric.widthPixels;
				
				lp.width = x;
				lp.height = (int) (x * rate);
				Log.i(TAG, "mVideoWidth："+mVideoWidth+" mVideoHeight:"+mVideoHeight);
				Log.i(TAG, "lp.width："+lp.width+" lp.height :"+lp.height);
				surfaceView.setLayoutParams(lp);

				

				mediaPlayer.start();
				// Keeps at most one live WatchProgress, so a replay reuses the running thread.
				if (watchProgress == null || !watchProgress.isAlive()) {
					watchProgress = new WatchProgress();
					watchProgress.start();
				}
			}

		});

		// Started here instead of in surfaceCreated; the thread itself waits for the surface flag.
		new PlayThread().start();

		try {
			// Sends an analytics event tagged with the hour of day, "00" to "23".
			SimpleDateFormat simpledateformat = new SimpleDateFormat("HH");
			Date date = new Date();
			String hh = simpledateformat.format(date);
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("date", hh);
			MobclickAgent.onEvent(this, "1", m);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Polls every 10 ms and copies the playback position to the seek bar. The loop only ends when
	 * a player call throws, for example after release(). onPrepared starts one unless one is running.
	 */
	public class WatchProgress extends Thread {
		@Override
		public void run() {
			try {
				while (true) {
					sleep(10);
					if (mediaPlayer.isPlaying()) {
						// With the offset of 1000 ms and a 15000 ms clip, progress reads 1000 ms
						// ahead and the player resets once the position passes 14000, after which
						// isPlaying is false and the loop idles.
						if(isFromMeiPai){
							int offset= 1000;
							seekbar.setProgress(mediaPlayer.getCurrentPosition()+offset);
							
							if(mediaPlayer.getCurrentPosition() > mDuration-offset){
								mediaPlayer.reset();
							}
						}else{
							seekbar.setProgress(mediaPlayer.getCurrentPosition());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs off the UI thread: it polls every 10 ms until the surface exists and waits 30 ms more;
	 * then start_pause on the not-yet-prepared player flips isPause to false before play() begins
	 * preparing.
	 */
	public class PlayThread extends Thread {

		public void run() {
			try {
				while (!isSurfaceCreated) {
					sleep(10);
				}
				sleep(30);
				start_pause();
				isPause = false;
				play();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reset returns the player to its idle state so setDataSource is allowed whatever state it was
	 * in; a reset error is logged and ignored.
	 */
	private void play() {
		try {
			mediaPlayer.reset(); // 停止播放
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			Log.i(TAG, "filePath:"+filePath);
			mediaPlayer.setDataSource(filePath); // 设置：要播放的文件
			Log.i(TAG, "after setDataSource");
			mediaPlayer.setDisplay(surfaceHolder); // 设置：使用SurfaceView来显示

			Log.i(TAG, "after setDisplay");
			// Prepares in the background, so the UI thread does not wait for a network stream.
			// The OnPreparedListener set in onCreate then sizes the view and starts playback.
			mediaPlayer.prepareAsync();
			Log.i(TAG, "after prepare");

		} catch (Exception e) {
			// Any setup failure is only logged, so the progress bar stays visible and nothing
			// plays.
			Log.i(TAG, "播放过程中出现了错误哦"+e);
		}
	}

	private void start_pause() {
		Log.i(TAG, "now 点击了 start_pause:"+filePath);
		try {
			// Toggles on isPause: a playing clip is paused and the play hint shown, otherwise
			// playback resumes and the hint hides.
			if (!isPause) { // 此情况下是点击播放，在暂停时，将按钮变为暂停
				Log.i(TAG, "mRecordPlay.setVisibility(View.VISIBLE)");
				mediaPlayer.pause();
				mRecordPlay.setVisibility(View.VISIBLE);
				isPause = true;
			} else {
				Log.i(TAG, "mRecordPlay.setVisibility(View.INVISIBLE)");
				isPause = false;
				mediaPlayer.start();
				mRecordPlay.setVisibility(View.INVISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from onPause; setting isPause means a later tap on the surface resumes playback.
	 */
	private void pause() {
		Log.i(TAG, "点击了暂停按钮");
		try {
			mediaPlayer.pause();
			isPause = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		pause();
	}

	@Override
	protected void onDestroy() {
		// Releases the player before closing the database; a release error is silently dropped.
		super.onDestroy();
		
		try {
			mediaPlayer.release();

		} catch (Exception e) {

		}
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	/**
	 * The player lets go of the surface that is gone and keeps its state; surfaceCreated hands it
	 * the new one, and onDestroy releases the player.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceHolder被销毁了");
		try {
			if (mediaPlayer != null) {
				mediaPlayer.setDisplay(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceHolder被create了");
		// The flag is set first so PlayThread can proceed; when the surface returns after
		// surfaceDestroyed, this re-attaches the display.
		isSurfaceCreated = true;
		mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i(TAG, "surfaceHolder被改变了");
	}

	/**
	 * Created on the UI thread, so replies from SendDataThread are handled there and may touch
	 * views.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1: {
					String returnStr = (String) msg.obj;

					// Expected reply: description text, then the video URL inside the tags; "Nice
					// clip<url_third> v.mp4 </url_third>" sets the description to "Nice clip" and
					// filePath to "v.mp4".
					String thirdStartTag = "<url_third>";
					String thirdEndTag = "</url_third>";
					int urlThirdStart = returnStr.indexOf(thirdStartTag);
					int urlThirdEnd = returnStr.indexOf(thirdEndTag);
					// A reply missing either tag, including the failure text from SendDataThread,
					// changes nothing and leaves the progress bar shown.
					if (urlThirdStart < 0 || urlThirdEnd <= 0) {
						break;
					}
					try {

						descView.setText(returnStr.substring(0, urlThirdStart)
								.trim());

						String urlThirdVideo = returnStr.substring(
								urlThirdStart + thirdStartTag.length(),
								urlThirdEnd).trim();

						filePath = urlThirdVideo;
						isFromMeiPai = true;
						
						play();
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				}
				}
			} catch (Exception e) {

			}
		}
	};

	/**
	 * Fetches one URL in the background and posts the body, or an error text, to replyHandler as a
	 * Message with the given what code.
	 */
	class SendDataThread extends Thread {
		String url;
		String postStr;
		int what = 0;
		HttpURLConnection con = null;
		Handler replyHandler;
		String method = "get";

		public SendDataThread(String url, String method, String postStr,
				Handler mHandler, int what) {
			this.url = url;
			this.postStr = postStr;
			this.what = what;
			this.method = method;
			replyHandler = mHandler;
		}

		@Override
		public void run() {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] temp = new byte[300];
			int thisReadSize = 0;
			int readSize = 0;
			// Makes up to two attempts, stopping after the first one that reads the whole body.
			int retry = 2;
			boolean ok = false;
			Message message = new Message();
			message.what = what;
			while (retry > 0 && !ok) {

				try {
					// Clears bytes from a failed first attempt so they are not joined to the
					// retry's data.
					bos.reset();
					URL visit_url = new URL(url);
					con = (HttpURLConnection) visit_url.openConnection();
					con.setDoOutput(false);
					con.setRequestMethod(method);
					Log.d(TAG, "1");
					con.setRequestProperty("Connection", "Close");
					con.setRequestProperty("Cache-Control", "no-cache");
					con.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					Log.d(TAG, "2");
					con.setRequestProperty(
							"User-Agent",
							"Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; Trident/4.0; QQDownload 687; .NET CLR 2.0.50727; .NET CLR 1.1.4322; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
					con.setUseCaches(false);

					con.connect();
					InputStream in = con.getInputStream();
					while ((thisReadSize = in.read(temp)) > 0) {
						bos.write(temp, 0, thisReadSize);
						readSize += thisReadSize;
					}
					// The body is decoded as GBK, not the charset the server declares.
					String okStr = new String(bos.toByteArray(), "GBK");
					message.obj = okStr;
					ok = true;

				} catch (Exception e) {
					// After a failure message.obj holds this error text; a successful retry
					// overwrites it.
					message.obj = "请求数据失败，错误信息:" + e;
					Log.d(TAG, "query left error:" + e);
				} finally {
					try {
						con.disconnect();
					} catch (Exception e) {

					}

				}
				retry--;
				Log.d(TAG, "retry:" + retry);

			}

			// Sent exactly once, after the loop, whether or not any attempt succeeded.
			replyHandler.sendMessage(message);

		}

	}
}
