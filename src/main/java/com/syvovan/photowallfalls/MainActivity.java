/*
 * Main screen of a photo-wall app that loads a list of captured images from a configurable server
 * and shows them in a scrolling view, with buttons to record, browse local videos, open
 * favourites, share and open a ring page. onCreate restores the server base address, counts runs
 * per app version, then starts a version check; its reply (message 100) settles the server address
 * and starts the image-list fetch (message 1), whose reply rebuilds the scroll view. Network work
 * runs on SendDataThread, which always posts exactly one Message to mHandler, so all parsing and
 * view changes happen on the UI thread.
 */
package com.syvovan.photowallfalls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import com.yixia.camera.demo.ui.record.MediaRecorderActivity;
import com.yixia.camera.demo.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

public class MainActivity extends Activity {
	/**
	 * Static base server address shared with the rest of the app; onCreate replaces it with the
	 * saved value, and the version reply may replace it again.
	 */
	public static String pref = "http://203.0.113.1:8080/";

	public static String clUrl = "http://api.openspeech.cn/kyls/APP_ID_PLACEHOLDER";// 彩铃地址
	public static String moreUrl = "http://www.youku.com";// 精彩视频地址
	/**
	 * Run count of the installed version, loaded and incremented once per onCreate.
	 */
	public static int runCountInt = 0;

	ImageButton upload_btn;
	ImageButton history_btn;
	ImageButton fav_btn;
	ImageButton refresh_btn;
	ImageButton ring_btn;
	ImageButton share_btn;
	ImageButton more_btn;
	DisplayAnzhi displayAnzhi;
	/**
	 * Static, so it outlives this activity; it stays null until the first successful list refresh.
	 */
	public static Date lastRefreshTime = null;
	/**
	 * Starts at 1 and is set to 0 only when the version reply names a higher numeric version;
	 * nothing here sets it back to 1.
	 */
	public static int isLast = 1;// 是否为最新版本
	String TAG = "myself";
	String versionNowName = "";
	/**
	 * Built from pref when the instance is created, before onCreate reloads pref, and rebuilt only
	 * after the version reply is handled.
	 */
	String url = pref + "/camera/list.jsp";
	/**
	 * Current time from Util.GetCurDatetime parsed as a number; it is compared with a fixed
	 * threshold to show or hide the ring button and the dialog's ring option.
	 */
	long dateLong = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		Log.d("myself", "onCreate!!!!!!!!!");

		// Must run before judgeVersion, which builds its request URL from pref.
		pref = getPref();
		judgeVersion(); // 版本升级
		String versionName;
		try {
			versionName = getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "";
		}

		// 计算run次数
		String varName = "runCount" + versionName;
		SharedPreferences sp = this.getSharedPreferences("preferences",
				MODE_PRIVATE);
		String runCount = sp.getString(varName, "0");
		if (runCount == null) {
			runCount = "0";
		}
		displayAnzhi = new DisplayAnzhi(this);
		// A stored "3" becomes 4 and is written back as "4"; a non-numeric stored value would
		// throw here.
		runCountInt = Integer.parseInt(runCount);
		runCountInt++;
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(varName, runCountInt + "");
		editor.commit();

		// Util.GetCurDatetime() must return only digits, or parseLong throws and onCreate fails.
		dateLong = Long.parseLong(Util.GetCurDatetime());

		upload_btn = (ImageButton) findViewById(R.id.upload_btn);
		upload_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						MediaRecorderActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});
		history_btn = (ImageButton) findViewById(R.id.history_btn);
		history_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						LocalVideoListAct.class);
				MainActivity.this.startActivity(intent);
			}
		});
		fav_btn = (ImageButton) findViewById(R.id.fav_btn);
		fav_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						MainActivityFav.class);
				MainActivity.this.startActivity(intent);
			}
		});
		refresh_btn = (ImageButton) findViewById(R.id.refresh_btn);
		refresh_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses the current url field, so a refresh before the version reply arrives
				// still uses the address from instance creation.
				SendDataThread getDataThread = new SendDataThread(url, "GET", "",
						mHandler, 1);
				getDataThread.start();
			}
		});
		ring_btn = (ImageButton) findViewById(R.id.ring_btn);
		
		// Below the threshold the button is hidden but keeps its space in the layout, unlike
		// more_btn, which is GONE.
		if (dateLong < 20150703201234l) {
			ring_btn.setVisibility(View.INVISIBLE);
		}
		ring_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ring();
			}
		});
		share_btn = (ImageButton) findViewById(R.id.share_btn);
		share_btn.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				try {
					ShareSDK.initSDK(MainActivity.this);

					OnekeyShare oks = new OnekeyShare();
					// 关闭sso授权
					oks.disableSSOWhenAuthorize();

					// The shared link points at the APK on the current server and is sent to every
					// platform as title, text and site URLs.
					String url = MainActivity.pref
							+ "/camera/camera.apk?type=share";
					String text = "我也是导演,我也来拍大片,下载地址:\n" + url + " ";
					oks.setNotification(R.drawable.icon,
							MainActivity.this.getString(R.string.app_name));
					oks.setTitle(MainActivity.this
							.getString(R.string.app_name));
					oks.setTitleUrl(url);
					// text是分享文本，所有平台都需要这个字段
					oks.setText(text);
					oks.setUrl(url);
					oks.setComment("我是评论文本");
					oks.setSite(MainActivity.this
							.getString(R.string.app_name));
					oks.setSiteUrl(url);
					// 启动分享GUI
					oks.show(MainActivity.this);

				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		});
		more_btn = (ImageButton) findViewById(R.id.more_btn);
		// Hidden outright, so this listener fires only if something makes the button visible
		// again.
		more_btn.setVisibility(View.GONE);
		
		more_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uriDown = Uri.parse(moreUrl);
				Intent downIntent = new Intent("android.intent.action.VIEW",
						uriDown);
				startActivity(downIntent);
			}
		});

	}

	/**
	 * Reads the saved address and falls back to the static default; writing it back means
	 * "camera_pref" is always stored after the first launch.
	 */
	private String getPref() {
		String result = Util.getPreferences(this, "camera_pref");
		if (result == null) {
			result = pref;
		}
		Util.setPreferences(this, "camera_pref", result);
		return result;
	}

	/**
	 * 判断版本
	 * 
	 * @return
	 */
	public String judgeVersion() {
		// Any failure, including a missing package, is swallowed, and the method always returns an
		// empty string.
		try {
			this.versionNowName = this.getPackageManager().getPackageInfo(
					"com.syvovan.photowallfalls", 0).versionName;
			String url = pref + "/camera/params/ver.jsp";
			String postData = "versionName=" + versionNowName;
			url = url + "?" + postData;
			Log.d(TAG, "url:" + url);

			// The query string already carries versionName; run never writes postStr, so the GET
			// URL is the only way it reaches the server.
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
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Refetches the list only when the day of the last refresh differs from today; before any
		// refresh nothing is fetched here.
		if (lastRefreshTime != null) {
			if (!Util.GetCurDatetime("yyyy-MM-dd").equals(
					Util.FormatDatetime(lastRefreshTime, "yyyy-MM-dd"))) {
				SendDataThread getDataThread = new SendDataThread(url, "GET",
						"", mHandler, 1);
				getDataThread.start();
				Log.d("myself", "!!!!  not equals time ");

			} else {
				Log.d("myself", "!!!!    equals time ");
			}
			Log.d("myself", "lastRefreshTime"
					+ Util.FormatDatetime(lastRefreshTime, "yyyy-MM-dd")
					+ " Util.GetCurDatetime:"
					+ Util.GetCurDatetime("yyyy-MM-dd"));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
			MobclickAgent.onPause(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 判断事件是否是按下返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog();
		}

		return false; // 返回false表示不消耗此事件(交由其它处理)，true表示此事件由本函数消耗掉
	}

	/**
	 * The full-screen ad is requested before the confirmation dialog is built.
	 */
	protected void dialog() {
		displayAnzhi.showFullAD();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent intent = new Intent();
							intent.setAction("ExitApp");
							MainActivity.this.sendBroadcast(intent);
							// Waits 100 ms so the "ExitApp" broadcast can reach receivers before
							// the process is killed.
							Thread.sleep(100);
							MainActivity.this.finish();

							android.os.Process.killProcess(android.os.Process.myPid());
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// The ring option is added only when dateLong is strictly above the threshold.
		if (dateLong > 20150703201234l) {
			 builder.setNeutralButton("换个彩铃", new
			 DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
			 ring();
			 }
			 });
		}

		builder.create().show();
	}

	/**
	 * Opens HotelFlightInfo with clUrl under the "url" extra.
	 */
	private void ring() {

		Toast.makeText(MainActivity.this, "换个彩铃，换个心情", Toast.LENGTH_LONG)
		.show();
		Intent intent = new Intent(MainActivity.this,
				HotelFlightInfo.class);
		intent.putExtra("url", clUrl);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		MainActivity.this.startActivity(intent);
	}

	/**
	 * Created with the activity on the main thread, so it handles messages on the UI thread and
	 * may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// Expected reply: line one "flag,latestVersion", line two present, line three the
				// new base address; "-100" leaves pref as it is but still runs the steps after the
				// switch.
				case 100:
					try {
						String responseVersionPref = (String) msg.obj;

						Log.d("myself", "responseVersionPref:"
								+ responseVersionPref);

						if (responseVersionPref.equals("-100")) {
							break;
						} else {
							String[] data = responseVersionPref.split("\n");
							String[] dataVersion = data[0].split(",");
							// Flag "1" opens the APK download in a viewer before the version
							// numbers are compared.
							if (dataVersion[0].equals("1")) {
								Toast.makeText(
										MainActivity.this,
										"您的版本是:" + versionNowName + ",有新版本是:"
												+ dataVersion[1] + ",现在正在升级.",
										Toast.LENGTH_LONG).show();
								String downUrlStr = pref + "/camera/camera.apk";
								Uri uriDown = Uri.parse(downUrlStr);
								Intent downIntent = new Intent(
										"android.intent.action.VIEW", uriDown);
								MainActivity.this.startActivity(downIntent);
							}
							try {
								// For "1.2" installed and "1.3" on the server, 1.2 < 1.3 sets
								// isLast to 0; a non-numeric name leaves isLast unchanged.
								double versionNowNameDouble = Double.parseDouble(versionNowName);
								double lastVersionDouble = Double.parseDouble(dataVersion[1]);
								if (versionNowNameDouble < lastVersionDouble) {
									isLast = 0;
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							// 缺少第二行时抛出异常，改用备用服务器
							data[1].equals("0");

							// Any reply with fewer than three lines throws before this line and
							// falls to the backup address.
							pref = data[2];
						}

					} catch (Exception ex) {
						// Any parsing failure, including a null or error reply, switches to this
						// backup server.
						pref = "http://203.0.113.2:8080/";
					}
					// Whatever pref ended as is saved, the list URL is rebuilt from it, and the
					// list fetch (message 1) starts.
					Util.setPreferences(MainActivity.this, "camera_pref", pref);
					MainActivity.this.url = pref + "/camera/list.jsp";
					SendDataThread getDataThread = new SendDataThread(url,
							"GET", "", mHandler, 1);
					getDataThread.start();
					break;
				case 1:
					String returnStr = (String) msg.obj;
					// The thread's error text begins "请求数据失败", so "失败" is found at index 4 and the
					// fetch is reported as failed; a match at index 0 would not count.
					if (returnStr.indexOf("失败") > 0) {
						Toast.makeText(MainActivity.this, "联网失败!",
								Toast.LENGTH_LONG).show();
						break;
					}
					try {
						String[] images = returnStr.split("<br/>");
						HashMap<String, String> imageMap = new HashMap<String, String>();
						int count = 0;
						for (int i = 0; i < images.length; i++) {
							// The length check runs before trim: "a.jpg" (5 characters) is
							// skipped, while "bb.png" (6) is kept.
							if (images[i].length() > 5) {// 文件名有大小
								String temp = MainActivity.pref
										+ "/camera/capture/" + images[i].trim();
								imageMap.put(count + "", temp);
								count++;
							}
						}
						// Keys "0", "1", … were added in order, so copying by index keeps the
						// server's order.
						String[] imageUrls = new String[imageMap.size()];
						try {
							for (int i = 0; i < imageMap.size(); i++) {
								imageUrls[i] = imageMap.get(i + "");
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						// Publishes the new list through static fields before inflating a fresh
						// scroll_view, which presumably reads them, in place of the old one.
						MyScrollView.isFav = false;
						Images.imageUrls = imageUrls;
						RelativeLayout scrollLayout = (RelativeLayout) findViewById(R.id.scroll_view);
						View scrollView = MainActivity.this.getLayoutInflater()
								.inflate(R.layout.scroll_view, null);
						scrollLayout.removeAllViews();
						scrollLayout.addView(scrollView);

						// Set only after the view is replaced, so a failed parse leaves the
						// previous refresh time.
						MainActivity.lastRefreshTime = new Date();
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					break;
				default:
					break;
				}
			} catch (Exception e) {
			}

		}

	};

	/**
	 * 网络发送和接受线程
	 */
	class SendDataThread extends Thread {
		/**
		 * Each thread makes one request, tries at most twice, and posts a single Message with the
		 * given what code.
		 */
		String url = ""; // 访问路径
		String postStr = ""; // 输入参数
		int what = 0;
		String method = "get";
		Handler replyHandler;

		/**
		 * Stays null if building the URL fails, so disconnect in finally throws and that exception
		 * is swallowed.
		 */
		HttpURLConnection con = null;

		public SendDataThread(String url, String method, String postStr,
				Handler mHandler, int what) {
			this.url = url;
			this.postStr = postStr;
			this.what = what;
			this.method = method;
			this.replyHandler = mHandler;
		}

		@Override
		public void run() {
			boolean ok = false;
			String okStr = "";
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Two attempts at most; the loop also stops after the first success.
			int retry = 2;
			Message message = new Message();
			message.what = this.what;

			while (retry > 0 && !ok) {
				try {
					// Clears bytes from a failed attempt so only the last attempt's body is
					// decoded.
					bos.reset();
					URL visit_url = new URL(url);
					con = (HttpURLConnection) visit_url.openConnection();
					con.setDoOutput(false);
					con.setRequestMethod(this.method);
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

					byte[] temp = new byte[300]; // 缓存存放区
					int reallySize = 0;
					int thisReadSize;
					while ((thisReadSize = in.read(temp)) > 0) {
						bos.write(temp, 0, thisReadSize);
						reallySize += thisReadSize;
					}

					// The body is decoded as GBK, so the server must answer in that charset.
					okStr = new String(bos.toByteArray(), "GBK");

					ok = true;

					message.obj = okStr;

				} catch (Exception ex) {
					// A failed attempt leaves this text in message.obj, overwritten only if the
					// next attempt succeeds.
					okStr = "请求数据失败，错误信息:" + ex;
					Log.d(TAG, "query left error:" + ex);
					message.obj = okStr;
				} finally {
					try {
						con.disconnect();
					} catch (Exception e) {
					}

				}
				retry--;
				Log.d(TAG, "retry:" + retry);
			}

			// Sent after the loop, so the handler gets exactly one reply, either the body or the
			// last error text.
			this.replyHandler.sendMessage(message);
		}
	}

}
