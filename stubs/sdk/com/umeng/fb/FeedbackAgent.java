/*
 * Stand-in for umeng's feedback SDK (not served by any registry). Its feedback screen and server
 * are not rebuilt: starting it only logs that the feedback screen was asked for.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

	public static final String TAG = "FeedbackAgent";

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		Log.i(TAG, "feedback screen asked for by " + context.getClass().getName());
	}
}
