/*
 * Shows the user's favourite captures. On create, on refresh, and on resume after the calendar day
 * has changed, a background thread reads filenames from the local fav table and joins them with
 * "<br/>". It posts that string to mHandler on the main thread. The handler turns each name into a
 * URL under the server prefix, publishes the list through the static Images.imageUrlsFav and
 * MyScrollView.isFav, and inflates a fresh scroll view. The database is opened in onCreate and
 * closed in onDestroy. The share button offers a download link, and the ring button opens a page
 * in HotelFlightInfo.
 */
package com.syvovan.photowallfalls;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.umeng.analytics.MobclickAgent;
import com.yixia.camera.demo.utils.Util;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;

public class MainActivityFav extends Activity {
	public static int isLast = 1;
	/**
	 * Default server prefix; onCreate replaces it with the value stored under "camera_pref".
	 */
	public static String pref = "http://203.0.113.10:8080/";
	public static String clUrl = "http://api.openspeech.cn/kyls/YOUR_APP_ID";
	public static String moreUrl = "http://www.youku.com";

	public static int runCountInt = 0;
	/**
	 * Static, so it outlives this activity instance; it is set each time the handler shows a list,
	 * and onResume compares its day with today's.
	 */
	public static Date lastRefreshTime = null;

	ImageButton ring_btn, fav_btn, history_btn, refresh_btn, share_btn,
			more_btn, upload_btn;

	String TAG = "myself";
	String versionNowName = "";
	/**
	 * Built when the instance is created, from whatever pref holds at that moment, which is before
	 * onCreate reassigns pref.
	 */
	String url = pref + "/camera/list.jsp";
	long dateLong = 0;
	/**
	 * Stays null if opening fails; rawQuery in the thread then throws, and the catch turns that
	 * into the failure message.
	 */
	SQLiteDatabase db = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_main);
		// Must run before any thread starts, because the handler and the share link read pref.
		pref = getPref();
		try {
			DatabaseHelper database = new DatabaseHelper(this);
			db = database.getWritableDatabase();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		upload_btn = (ImageButton) findViewById(R.id.upload_btn);
		upload_btn.setVisibility(View.INVISIBLE);

		history_btn = (ImageButton) findViewById(R.id.history_btn);
		history_btn.setVisibility(View.INVISIBLE);

		fav_btn = (ImageButton) findViewById(R.id.fav_btn);
		fav_btn.setVisibility(View.INVISIBLE);
		
		refresh_btn = (ImageButton) findViewById(R.id.refresh_btn);
		refresh_btn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Code 1 is the only case the handler acts on.
				SendDataThread getDataThread = new SendDataThread(url, "GET",
						"", mHandler, 1);
				getDataThread.start();
			}
		});

		ring_btn = (ImageButton) findViewById(R.id.ring_btn);
		ring_btn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				ring();
			}

		});
		
		more_btn = (ImageButton) findViewById(R.id.more_btn);
		more_btn.setVisibility(View.GONE);

		share_btn = (ImageButton) findViewById(R.id.share_btn);
		share_btn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				try {
					ShareSDK.initSDK(MainActivityFav.this);
					OnekeyShare oks = new OnekeyShare();
					oks.disableSSOWhenAuthorize();

					String url = pref + "/camera/camera.apk?type=share";

					String shareText = "我也是导演,我也来拍大片,下载地址:\n"
							+ url + " ";

					oks.setNotification(R.drawable.icon,
							getString(R.string.app_name));
					oks.setTitle(getString(R.string.app_name));
					oks.setTitleUrl(url);
					oks.setText(shareText);
					oks.setUrl(url);
					oks.setComment("我是评论文本");
					oks.setSite(getString(R.string.app_name));
					oks.setSiteUrl(url);

					oks.show(MainActivityFav.this);

				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}

		});

		// Initial load; the result arrives later through mHandler.
		SendDataThread getDataThread = new SendDataThread(url, "GET", "",
				mHandler, 1);
		getDataThread.start();
	}

	/**
	 * run reads only the local fav table; what becomes the message code that mHandler switches on.
	 */
	class SendDataThread extends Thread {
		HttpURLConnection con = null;
		int what = 0;

		String url;
		String postStr;
		String method = "get";
		Handler handler;

		public SendDataThread(String url, String method, String postStr,
				Handler mHandler, int what) {
			this.url = url;
			this.postStr = postStr;
			this.what = what;
			this.method = method;
			this.handler = mHandler;
		}

		@Override
		public void run() {
			Message message = new Message();
			message.what = what;

			boolean isFirst = true;
			try {
				// Newest favourites first; the id > 0 filter keeps only positive ids.
				Cursor cursor = db.rawQuery("select * from fav where id > ? order by id desc", new String[]{"0"}); 
				StringBuffer sbBuffer = new StringBuffer();
				int resultCounts = cursor.getCount();
				// With no rows, the thread returns without sending a message, so whatever list is
				// already shown stays.
				if( resultCounts!= 0 && cursor.moveToFirst()){
					
					// For example, rows a1.jpg then b2.jpg build "a1.jpg<br/>b2.jpg".
					for(int i=0;i<resultCounts;i++){
						String id = cursor.getString(cursor.getColumnIndex("id"));
						String filename = cursor.getString(cursor.getColumnIndex("filename"));
						Log.d("myself", i+" row "+id + ":"+filename);
						if(isFirst){
							sbBuffer.append(filename);
							isFirst = false;
						}else{
							sbBuffer.append("<br/>"+filename);
						}
						cursor.moveToNext();
					}

					cursor.close();
				}else{
					cursor.close();
					return ;					
				}
				message.obj = new String(sbBuffer);
			} catch (Exception e) {
				// The failure text contains the word the handler searches for, at index 4, so
				// indexOf returns 4 and the handler shows a toast.
				message.obj = "请求数据失败，错误信息:" + e;
				Log.d(TAG, "query left error:" + e);
			}
					
			handler.sendMessage(message);
		}
	}

	/**
	 * Returns the stored prefix, or the current pref if none is stored. It writes the result back,
	 * so the key exists after the first run.
	 */
	private String getPref() {
		String s = Util.getPreferences(this, "camera_pref");
		if (s == null) {
			s = pref;
		}
		Util.setPreferences(this, "camera_pref", s);
		return s;
	}

	/**
	 * 判断版本号是否为最新
	 */
	public String judgeVersion() {
		try {
			PackageInfo pi;

			pi = getPackageManager().getPackageInfo("com.syvovan.photowallfalls",
					0);

			// Read from the package manager for this package name and appended to the version
			// query.
			versionNowName = pi.versionName;

			String url = pref + "/camera/params/ver.jsp";
			String postData = "versionName=" + versionNowName;

			url = url + "?" + postData;
			Log.d(TAG, "url:" + url);

			SendDataThread sendDataThread = new SendDataThread(url, "GET",
					postData, mHandler, 100);
			sendDataThread.start();

		} catch (Exception e) {

		}
		return "";
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Compares days as yyyy-MM-dd strings, so a refresh at 23:59 followed by a resume at 00:01
		// reloads. A null value means nothing has been shown yet, so no reload happens.
		if (lastRefreshTime != null) {
			if (Util.GetCurDatetime("yyyy-MM-dd").equals(
					Util.FormatDatetime(lastRefreshTime, "yyyy-MM-dd"))) {
				Log.d("myself", "!!!!    equals time ");
			} else {
				SendDataThread getDataThread = new SendDataThread(url, "GET",
						"", mHandler, 1);
				getDataThread.start();
				Log.d("myself", "!!!!  not equals time ");
			}
			Log.d("myself", "lastRefreshTime"
					+ Util.FormatDatetime(lastRefreshTime, "yyyy-MM-dd")
					+ " " + "Util.GetCurDatetime:"
					+ Util.GetCurDatetime("yyyy-MM-dd"));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the activity; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}

		return false;
	}

	private void ring() {
		Toast.makeText(this, "换个彩铃，换个心情", Toast.LENGTH_LONG).show();

		Intent intent = new Intent(this, HotelFlightInfo.class);
		// The target activity receives the page address under the "url" extra.
		intent.putExtra("url", clUrl);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 全局的handler
	 */

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					String returnStr = (String) msg.obj;
					// Distinguishes the thread's error text from a list of filenames.
					if (returnStr.indexOf("失败") > 0) {
						Toast.makeText(MainActivityFav.this, "联网失败!",
								Toast.LENGTH_LONG).show();
					} else {
						try {
							String[] images = returnStr.split("<br/>");
							HashMap<String, String> imageMap = new HashMap<String, String>();

							int count = 0;
							for (int k = 0; k < images.length; k++) {
								// Names of five characters or fewer are skipped. count advances
								// only on kept names, so keys run 0 to n-1 and the copy loop fills
								// every slot. For example, ["a1.jpg", "", "b2.jpg"] gives keys "0"
								// and "1".
								if (images[k].length() > 5) {
									String temp = pref + "/camera/capture/"
											+ images[k].trim();
									imageMap.put("" + count, temp);
									count++;
								}
							}

							String[] imageUrls = new String[imageMap.size()];

							try {
								for (int i = 0; i < imageMap.size(); i++) {
									imageUrls[i] = imageMap.get("" + i);

								}
							} catch (Exception e) {

								e.printStackTrace();

							}

							// 图片数据组装成功
							MyScrollView.isFav = true;
							Images.imageUrlsFav = imageUrls;
							RelativeLayout scrollLayout = (RelativeLayout) (MainActivityFav.this
									.findViewById(R.id.scroll_view));
							View scrollView = MainActivityFav.this
									.getLayoutInflater().inflate(
									R.layout.scroll_view, null);

							// Clears the previous scroll view so that repeated refreshes replace
							// the content instead of stacking it.
							scrollLayout.removeAllViews();
							scrollLayout.addView(scrollView);
							// Recording the time only after a successful display means onResume
							// retries on a later day if a load failed.
							lastRefreshTime = new Date();

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					break;

				}
			} catch (Exception e) {
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyScrollView.isFav = false;
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

}
