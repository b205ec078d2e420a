/*
 * Stand-in for ShareSDK's entry point (not served by any registry). There is no sharing service to
 * set up: OnekeyShare hands the text to Android's own share chooser.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {

	/**
	 * Only logs here, while ShareSDK's own initSDK loads the app key and the platform settings.
	 */
	public static void initSDK(Context context) {
		Log.i("ShareSDK", "share stand-in ready");
	}
}
