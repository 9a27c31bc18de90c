package com.yixia.camera.demo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {
	public static String TAG="myself22";
	public static void debug(String info){
		Log.d(TAG,info);
	}

	//对日期格式化  
	public static String FormatDatetime(Date date, String DATE_FORMAT){
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);

		return formatter.format(date);

	}

	/**
	 * Returns true only if the file was opened. mkdir creates just the last directory, so the
	 * parent of path must already exist.
	 */
	public static boolean writeSDFile(Activity context, String path, String filename,
			String content) {
		try {
			//生成文件
			String filePath="";
			try {

				String rootPath=Environment.getExternalStorageDirectory()+"";
				filePath=rootPath+"/"+path;

			}catch(Exception e){
				Toast.makeText(context, "请检查存储卡是否正常", Toast.LENGTH_LONG).show();
				return false;

			}
			File dataPath = new File(filePath);
			if (!dataPath.exists()){
				dataPath.mkdir();
			}

			String okPath1=filePath+"/"+filename;
			FileOutputStream out = new FileOutputStream(okPath1);		    
			if (content!=null){				
				out.write(content.getBytes());
				out.flush();
				out.close();
			}
			Toast.makeText(context, "信息成功保存到："+okPath1, Toast.LENGTH_LONG).show();
			return true;

		} catch (Exception e) {
			Toast.makeText(context, "写存储卡失败", Toast.LENGTH_LONG).show();
			e.printStackTrace();
			return false;
		}

	}

	public static String GetCurDatetime(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");       
		Date curDate = new Date();
		return 	formatter.format(curDate);
	}
	/**
	 * Returns null when the string does not match the format, because the parse exception is
	 * swallowed.
	 */
	public static final Date getDate(String dateString,String format){ 
		Date date = null; 
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		try{
			date = formatter.parse(dateString); 
		} 
		catch (Exception e){ 
		} 
		return date; 
	}  
	/**
	 * Shifts a yyyy-MM-dd string by whole days of 86,400,000 ms each; addDay 3 adds 259,200,000
	 * ms, and a negative value moves back. An unparseable now leaves the date null, so getTime
	 * throws.
	 */
	public static String DatetimeAdd(String now,int addDay){
		String format="yyyy-MM-dd";
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date date = getDate(now,format); 
		long dateLong=date.getTime();
		long addTimeLong=24*60*60*1000L*addDay;
		long newTime=dateLong+addTimeLong;
		Date date2 = new Date(newTime);
		return formatter.format(date2);
	}
	public static String transWapUrl(String url, String netProvider) {
		String retStr = "";
		String subProxyIp = "10.0.0.172";
		int httpStart = url.indexOf("/", 10);
		if (httpStart > 10) {
			if (netProvider.indexOf("电信") >= 0) {
				subProxyIp = "10.0.0.200";
			}
			String currDomain = url.substring("http://".length(), httpStart);
			String end = url.substring(httpStart + 1);
			retStr = "http://" + subProxyIp + "/" + end + "~" + currDomain;
		}
		return retStr;
	}

	/**
	 * Returns the text between the tags and, in slot 1, the end tag's index for the next search.
	 * For "<a>xy</a>" with tags "<a>" and "</a>", start 0 and end 5 give "xy" and "5". A missing
	 * start tag sets end to -1, which makes substring throw, so the result is "" with findStart
	 * unchanged.
	 */
	public static String[] getMiddleContent(String data, int findStart,
			String startTag, String endTag) {
		String[] result = new String[2];
		try {
			int start = data.indexOf(startTag, findStart);
			int end = start < 0 ? -1 : data.indexOf(endTag, start);
			String resultUrl = data
					.substring(startTag.length() + start, end);
			result[0] = resultUrl;
			result[1] = end + "";
		} catch (Exception e) {
			result[0] = "";
			result[1] = findStart + "";
		}
		return result;
	}
	public static String GetCurDatetime(String DATE_FORMAT){
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);    
		Date curDate = new Date();
		return formatter.format(curDate);
	}
	public static String getPreferences(Context context,String tag){
		// The getter and setter share the "preferences_camera" file.
		SharedPreferences sp=context.getSharedPreferences("preferences_camera", Context.MODE_PRIVATE);
		return sp.getString(tag, null);
	}
	public static void setPreferences(Context context,String tag,String value){
		SharedPreferences sp=context.getSharedPreferences("preferences_camera", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString(tag, value);
		editor.commit();

	}

	public static String transString(String uc) {
		
		String result=uc;
		String uri="\\u";
		String addr="";
		String fromUnicodeStr="";
		int startIndex=0;
		int indexEnd=0;
		// 逐个替换 \\uxxxx 转义序列
		while (startIndex>=0){
			// The search resumes after the six characters just handled, and the loop ends once
			// indexOf returns -1.
			startIndex= uc.indexOf(uri,indexEnd);
			if (startIndex>=0){
				indexEnd=startIndex+uri.length()+4;
				addr=uc.substring(startIndex,startIndex+uri.length()+4);
				if (addr.equals("\\u00a0")){
					fromUnicodeStr="";
				}else{
					fromUnicodeStr=fromUnicode(addr.toCharArray());
				}
				result=result.replace(addr, fromUnicodeStr);			
			}
		}
		return result;

	}
	public static String fromUnicode(char[] in) {
		int off=0;
		int len=in.length;
		char aChar;
		int value;
		
	        // No escape makes the output longer than the input, so len*2 is more than enough room.
	        char[] out = new char[len*2];
	        int outLen = 0;
	        int end = off + len;
	        while (off < end) {
	            aChar = in[off++];
	            if (aChar == '\\') {
	                aChar = in[off++];
	                if (aChar == 'u') {
	                    // Read the xxxx
	                    value = 0;
	                    for (int i=0; i<4; i++) {
	                        aChar = in[off++];
	                        switch (aChar) {
	                          case '0': case '1': case '2': case '3': case '4':
	                          case '5': case '6': case '7': case '8': case '9':
	                             value = (value << 4) + aChar - '0';
	                             break;
	                          case 'a': case 'b': case 'c':
	                          case 'd': case 'e': case 'f':
	                             value = (value << 4) + 10 + aChar - 'a';
	                             break;
	                          case 'A': case 'B': case 'C':
	                          case 'D': case 'E': case 'F':
	                             value = (value << 4) + 10 + aChar - 'A';
	                             break;
	                          default:
	                              // A non-hex digit stops decoding here; input cut short after the
	                              // backslash runs off the array and throws instead.
	                              throw new IllegalArgumentException(
	                                           "Malformed \\uxxxx encoding.");
	                        }
	                     }
	                    out[outLen++] = (char)value;
	                } else {
	                    if (aChar == 't') aChar = '\t';
	                        else if (aChar == 'r') aChar = '\r';
	                        else if (aChar == 'n') aChar = '\n';
	                        else if (aChar == 'f') aChar = '\f';
	                    out[outLen++] = aChar;
	                }
	            } else {
	                out[outLen++] = aChar;
	            }
	      }
	      return new String (out, 0, outLen);

	}

/**
 * Takes the text between the first startTag and the next endTag after it: with "k=[v]" and tags
 * "[" and "]", start is 2 and end is 4, giving "v". If either tag is missing, "" is returned.
 */
public static String getSubString(String temp, String startTag, String endTag){
	int start=temp.indexOf(startTag);
	int end=0;
	String str="";
	end=temp.indexOf(endTag, start+startTag.length());
	if(start>=0&&end>0){
	   str=temp.substring(start+startTag.length(), end);
	}else{
		System.out.println(startTag+"--"+"null");
	}
	return str;
  }


}
