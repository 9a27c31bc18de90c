/*
 * A thread that uploads a recorded video, its thumbnail and a memo to port 7272 on the host taken
 * from MainActivity.pref, using a plain socket. run builds the whole payload in memory as
 * length-prefixed fields, then writes a 4-byte total length followed by the payload. Progress and
 * the final result reach the caller's Handler as messages whose obj is "status:text".
 */
package com.yixia.camera.demo.ui.record;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syvovan.photowallfalls.MainActivity;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

public class Trans2 extends Thread {
	Handler handler;
	String filename, memo,thumbnailFilename="";

	Context context;
	Socket client;
	BufferedOutputStream bufferedOut;
	int what;

	public Trans2(Context context, Handler handler, int what, String filename,
			String memo,String thumbnailFilename) {
		this.filename = filename;
		this.memo = memo;
		this.context = context;
		this.handler = handler;
		this.thumbnailFilename=thumbnailFilename;

	}

	/**
	 * Big-endian: the loop fills the array from the last index with the lowest byte. Example: 300
	 * = 0x12C gives {0, 0, 1, 44}.
	 */
	public static byte[] intToByte(int number) {
		int temp = number;
		byte[] b = new byte[4];

		for (int i = b.length - 1; i > -1; i--) {
			b[i] = (byte) (temp & 0xff);
			temp = temp >> 8;
		}
		return b;
	}

	public void run() {
		try {
			URL u = new URL(MainActivity.pref);
			String serverIp = u.getHost();
			// Only the host part of pref is used; the port is fixed.
			client = new Socket(serverIp, 7272);// 与服务器建立连接

			OutputStream netOut = client.getOutputStream();

			bufferedOut = new BufferedOutputStream(netOut);
			client.setReceiveBufferSize(100 * 1024);
			FileInputStream fisVideo = new FileInputStream(
					new File(filename));
			FileInputStream fisThumbnail = new FileInputStream(
					new File(thumbnailFilename));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			String filenameShort = filename.substring(filename
					.lastIndexOf(java.io.File.separator) + 1);

			// The sizes are cast to int to fit the 4-byte length fields.
			int thumbnailFileSize = (int) new File(thumbnailFilename).length();
			int videoFileSize = (int) new File(filename).length();

			// Payload layout: name length and name bytes, memo length and GBK memo bytes,
			// thumbnail size and bytes, video size and bytes. Each length is a 4-byte intToByte
			// value.
			baos.write(intToByte(filenameShort.getBytes().length));
			baos.write(filenameShort.getBytes());
			// The length is taken from the GBK bytes, not the character count, so it matches what
			// follows. For example, a two-character Chinese memo gives a length of 4.
			baos.write(intToByte(memo.getBytes("GBK").length));
			baos.write(memo.getBytes("GBK"));

			baos.write(intToByte(thumbnailFileSize));
			byte[] buf = new byte[1024];
			long count = 0;
			int num = fisThumbnail.read(buf);
			Log.d("myself", "num:" + num);
			while (num != -1) {
				baos.write(buf, 0, num);
				num = fisThumbnail.read(buf);
				count += num;
				Message message = new Message();
				message.what = 0;
				message.obj = "0" + ":" + count;
				Log.d("myself", "while:" + count + "  num:" + num);

			}
			fisThumbnail.close();
			Log.d("myself", "fisThumbnail send ok");
			baos.write(intToByte(videoFileSize));
			Log.d("myself", "videoFileSize send ok");
			// During the video copy, each chunk posts what 1 with obj "0:count". The status prefix
			// is 0 while sending, 1 on success and -1 on failure.
			num = fisVideo.read(buf);
			count = 0;
			while (num != -1) {
				baos.write(buf, 0, num);
				num = fisVideo.read(buf);
				count += num;
				Message message = new Message();
				message.what = 1;
				message.obj = "0" + ":" + count;
				handler.sendMessage(message);
				Log.d("myself", "while:" + count + "  num:" + num);

			}
			Log.d("myself", "fisVideo send ok");
			fisVideo.close();
			byte[] bufferBytes = baos.toByteArray();

			// The total length counts its own 4 bytes: a 1000-byte payload is announced as 1004.
			bufferedOut.write(intToByte(bufferBytes.length + 4));
			for (int j = 0; j < bufferBytes.length; j++) {
				bufferedOut.write(bufferBytes[j]);
			}
			bufferedOut.flush();
			bufferedOut.close();
			client.close();// 与服务器断开

			// Success is only reported after the stream is flushed and the socket is closed.
			Message message = new Message();
			message.what = 1;
			message.obj = "1" + ":" + "成功传送到服务器";
			handler.sendMessage(message);

		} catch (Exception e) {

			e.printStackTrace();
			// Any exception, such as a missing file or a refused connection, is reported with
			// status -1 and the same what value as progress.
			Message message = new Message();
			message.what = 1;
			message.obj = "-1" + ":" + "传送到服务器失败!";
			handler.sendMessage(message);

		}

	}
}
