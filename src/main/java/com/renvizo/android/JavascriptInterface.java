package com.renvizo.android;

/**
 * A stub annotation.
 */
public @interface JavascriptInterface {
}
