/*
 * Shows a just-recorded video so it can be played back, uploaded or shared. onCreate reads the
 * filePath extra, writes a JPEG thumbnail next to the video, wires up the buttons and creates the
 * MediaPlayer. Tapping the SurfaceView toggles playback through start_pause and play, with isPause
 * and the mRecordPlay icon tracking the state. The upload button starts a Trans2 given mHandler,
 * whose handleMessage turns "status:bytes" strings into progress and re-enables the button.
 * onPause pauses the player and onDestroy releases it.
 */
package com.yixia.camera.demo.ui.record;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.syvovan.photowallfalls.LocalVideoListAct;
import com.syvovan.photowallfalls.MainActivity;
import com.syvovan.photowallfalls.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class UploadVideoActivity extends Activity {

	String filePath = "";
	Button btBack = null;
	ImageView imgView = null;
	EditText descView = null;
	TextView dirView;
	Button history_btn;
	Button upload_btn;
	Button wallpaper_btn;
	ProgressBar progressBar;
	ImageView thumbImage;
	MediaPlayer mediaPlayer;
	SurfaceHolder surfaceHolder;
	SurfaceView surfaceView;
	private View mRecordPlay;
	boolean isPause = true;
	Bitmap bmp;
	String thumbnailFilename;
	
	/**
	 * Byte length of the video, read in onCreate; it is the denominator for the upload percentage
	 * in mHandler.
	 */
	long fileSize=0;
	/**
	 * Bound to the main looper, so it may update views whichever thread sends the message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			try {
				switch (msg.what) {
				case 1:
					// 消息格式为 "状态:已上传字节数"
					String[] parts = ((String) msg.obj).split(":");
					if (parts[0].equals("0")) {
						long nowSize=Long.parseLong(parts[1]);
						// For example, with fileSize 2,000,000 and nowSize 500,000 the percentage
						// is 25.0, and 25 is shown.
						float displayPercent = (float) nowSize/(float)fileSize*100;
						int percentInt=(int)(displayPercent);
						progressBar.setProgress(percentInt);
						Log.i("myself", "percentInt:"+percentInt);
						break;
					} else if (parts[0].equals("1")) {
						progressBar.setProgress(100);
						Toast.makeText(UploadVideoActivity.this, R.string.upload_ok,
								Toast.LENGTH_SHORT).show();
						upload_btn.setEnabled(true);
					} else if (parts[0].equals("-1")) {
						upload_btn.setEnabled(true);
						Toast.makeText(UploadVideoActivity.this, R.string.upload_error,
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				Log.i("myself", "e:"+e);
			}
			

		}
	};
	
    /**
     * Compresses to JPEG at quality 80, then lowers the quality in steps of 10 until the output
     * fits the size limit, and writes the final bytes to file.
     */
    public static void compressBmpToFile(Bitmap bmp,File file){
    	
    	
    	
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int options = 80;
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
            // Integer division means anything under 101 KiB passes: 103,000 bytes gives 100, which
            // is not more than 100, so the loop stops.
            while (baos.toByteArray().length / 1024 > 100) { 
                baos.reset();
                options -= 10;
                bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            }
            try {
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            } 	
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_vidio_act);
		descView=(EditText)findViewById(R.id.descView);
		dirView=(TextView)findViewById(R.id.dirView);
		thumbImage=(ImageView)findViewById(R.id.thumbImage);
	
		try {
			Intent intent = getIntent();
			// If the extras or the path are missing, the exception skips the rest of this block,
			// including the thumbnail, the surface setup and the player creation.
			filePath=intent.getExtras().getString("filePath");
			dirView.setText("保存在:"+filePath+"\n您可以通过QQ等工具分享给你的好友");
			// The thumbnail sits beside the video under the same name, so "/v/a.mp4" becomes
			// "/v/a.jpg"; the upload button passes this name on.
			thumbnailFilename=filePath.replace(".mp4", ".jpg");
			try{
	            DisplayMetrics dm = new DisplayMetrics();
	            getWindowManager().getDefaultDisplay().getMetrics(dm);
	            int screenWidth = dm.widthPixels;// 获取屏幕分辨率宽度                
	            int screenHeight = dm.heightPixels;
	    }catch (Exception e){
	            e.printStackTrace();
	    }

			
			// The frame is centre-cropped to 600x800. If the frame can't be read, null comes back,
			// and no thumbnail file is written.
			Bitmap mBitmap = getVideoThumbnail(filePath,600,800,MediaStore.Images.Thumbnails.MINI_KIND);
			if (mBitmap != null)
				compressBmpToFile(mBitmap, new File(thumbnailFilename));
			
			thumbImage.setImageBitmap(mBitmap);

			progressBar=(ProgressBar)findViewById(R.id.progress_horizontal);
			descView=(EditText)findViewById(R.id.descView);
			mRecordPlay=findViewById(R.id.record_play);
			surfaceView=(SurfaceView) findViewById(R.id.surfaceView);
			surfaceHolder=surfaceView.getHolder();
			// The surface is only handed to the player inside play(), so the callbacks need not
			// start anything.
			surfaceHolder.addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					Log.i("myself", "surfaceHolder被销毁了");
					// The display surface is gone, so the player lets go of it; play() hands it the
					// new one, and onDestroy releases the player.
					try {
						if (mediaPlayer!=null)
							mediaPlayer.setDisplay(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					Log.i("myself", "surfaceHolder被create了");		
				}
				
				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width,
						int height) {
					Log.i("myself", "surfaceHolder被改变了");		
		
				}
			});
			// Read before the player is created, so progress messages can be turned into
			// percentages.
			fileSize=new File(filePath).length();
			 mediaPlayer = new MediaPlayer();
		} catch (Exception e1) {
			e1.printStackTrace();

		}
		
		
		btBack = (Button) findViewById(R.id.back_btn);
		btBack.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		history_btn = (Button) findViewById(R.id.history_btn);
		history_btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(UploadVideoActivity.this,
							LocalVideoListAct.class);
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		upload_btn = (Button) findViewById(R.id.upload_btn);
		upload_btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				try {
					String currentDesc=descView.getText().toString();
					if (currentDesc==null){
						currentDesc=" ";
					}
					// Progress starts from zero on each upload, and the button is disabled right
					// after the start so a second tap cannot start a parallel upload.
					progressBar.setProgress(0);
					Trans2 trans = new Trans2(UploadVideoActivity.this, mHandler,
							1, filePath, currentDesc,thumbnailFilename);
					trans.start();
					upload_btn.setEnabled(false);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		surfaceView.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				start_pause();
			}
		});
		
		final Button shareButton = (Button) findViewById(R.id.share2_btn);
		shareButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				try {
					ShareSDK.initSDK(UploadVideoActivity.this);
					OnekeyShare oks = new OnekeyShare();
					//关闭sso授权
					oks.disableSSOWhenAuthorize();

				
					Toast.makeText(UploadVideoActivity.this, "shareButton", Toast.LENGTH_SHORT).show();
					// The shared link is MainActivity.pref plus a show page that receives the
					// local file path as its url parameter.
					String viewUrl=MainActivity.pref+"/camera/show.jsp?url="+filePath;
					String content="这个视频太精彩了,点下面的超链接看: \n\n"+viewUrl;
					// 分享时Notification的图标和文字
					oks.setNotification(R.drawable.icon, getString(R.string.app_name));
					// title标题
					oks.setTitle(getString(R.string.app_name));
					// titleUrl是标题的网络链接
					oks.setTitleUrl(viewUrl); 
					// imagePath是图片的本地路径
					oks.setImagePath(filePath);
					// comment是我对这条分享的评论
					oks.setComment("我是评论文本");
					// site是分享此内容的网站名称
					oks.setSite(getString(R.string.app_name));
					// siteUrl是分享此内容的网站地址
					oks.setSiteUrl(viewUrl);
					// 启动分享GUI
					oks.show(UploadVideoActivity.this);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	/**
	 * reset() puts the player back into its idle state, because setDataSource is only allowed
	 * there and the same player is reused on every tap.
	 */
	private void play(){
		try {
			mediaPlayer.reset();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
		Log.i("myself", "filePath:"+filePath);
		mediaPlayer.setDataSource(filePath);
		// The display must be set before prepare() and start() so the frames go to the
		// SurfaceView; any failure is logged, and isPause then keeps its old value.
		mediaPlayer.setDisplay(surfaceHolder);
		mediaPlayer.prepare();
		mediaPlayer.start();
		isPause=false;
		}catch (Exception e){
			Log.i("myself","播放过程中出现了错误哦"+e);
			
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The play icon comes back when playback ends.
				mRecordPlay.setVisibility(View.VISIBLE);
			}});
		// Hides the static thumbnail so the SurfaceView underneath becomes visible.
		thumbImage.setVisibility(View.GONE);
	}
	/**
	 * Because play() resets and prepares the player again, resuming after a pause starts the video
	 * from the beginning rather than where it stopped.
	 */
	private void start_pause(){
		Log.i("myself", "点击了start_pause"+filePath);
		if (isPause==false){
			mediaPlayer.pause();
			mRecordPlay.setVisibility(View.VISIBLE);
			isPause=true;
			
		}else{
			play();
			mRecordPlay.setVisibility(View.INVISIBLE);
			isPause=false;
		}
	}
	private void pause(){
		Log.i("myself", "点击了暂停按钮");
		try {
			mediaPlayer.pause();
			isPause=true;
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
		super.onDestroy();
		try {
		// Pausing first keeps isPause in step; after release() the player must not be used again.
		pause();
		mediaPlayer.release();
		
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Takes a frame of the given kind from the video and centre-crops it to width by height;
	 * OPTIONS_RECYCLE_INPUT frees the uncropped frame once the crop is made.
	 */
	private Bitmap getVideoThumbnail(String filePath, int width, int height, int kind) {      
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);          
            return bitmap;              
    } 




}
