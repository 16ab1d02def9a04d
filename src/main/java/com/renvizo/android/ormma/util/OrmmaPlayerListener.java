package com.renvizo.android.ormma.util;

/**
 * Ormma listener to receive notifications regarding interaction with.
 * media player 
 *
 */
public interface OrmmaPlayerListener {
	/**
	 * Each callback takes no arguments, so an implementation learns only which event happened and
	 * nothing about its cause or the media involved.
	 */
	public void onComplete();
	public void onError();
	public void onPrepared();
}
