package com.renvizo.android.utils;

public class Config {

	public static final boolean DEBUG = false;

    /**
     * The Constant SERVER_URL. The url of the Ad server. In case an alternate
     * Ad server is added to serve Ad this is to be changed.
     */

	public static final String SERVER_URL = "http://ads.example/mapp";
	/**
	 * Tag string shared for log output from the SDK.
	 */
	public static final String ADQTAG = "RenvizoAdsSDK";
	/**
	 * SDK version label, kept apart from the server address so each can change on its own.
	 */
	public static final String SDK_VERSION = "AdqAndroid2.6";
	
}
