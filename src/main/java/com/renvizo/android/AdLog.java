package com.renvizo.android;

import android.util.Log;

import com.renvizo.android.utils.Config;

/**
 * SDK log: level 1 errors, 2 information, 3 debug; levels above 1 only while
 * Config.DEBUG. Type 1 error, 2 warning, 3 information picks the Android priority.
 */
public class AdLog {

	public void log(int level, int type, String tag, String msg) {
		// Errors (level 1) are logged in every build; information and debug only while
		// Config.DEBUG.
		if (level > 1 && !Config.DEBUG)
			return;
		String text = tag + ": " + msg;
		// Any type other than 1 or 2 is logged as information.
		if (type == 1)
			Log.e(Config.ADQTAG, text);
		else if (type == 2)
			Log.w(Config.ADQTAG, text);
		else
			Log.i(Config.ADQTAG, text);
	}
}
