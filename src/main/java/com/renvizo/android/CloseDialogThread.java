package com.renvizo.android;

import android.app.Dialog;
import android.os.Handler;

/**
 * Dismisses a full-screen ad after the given seconds.
 */
class CloseDialogThread extends Thread {
	private final Handler handler;
	private final Dialog dialog;
	private final Integer seconds;

	CloseDialogThread(Handler handler, Dialog dialog, Integer seconds) {
		this.handler = handler;
		this.dialog = dialog;
		this.seconds = seconds;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(seconds * 1000L);
		} catch (InterruptedException e) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (dialog.isShowing())
					dialog.dismiss();
			}
		});
	}
}
