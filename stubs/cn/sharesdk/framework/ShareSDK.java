// Stand-in for the share SDK's entry point: the system share sheet needs nothing set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
