package com.renvizo.android;

import android.app.Dialog;
import android.os.Handler;

/**
 * Waits the given seconds, then, through the handler, dismisses the full-screen
 * ad's dialog while it still shows.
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
			// An interrupt during the sleep cancels the close, and nothing is posted.
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Checked on the handler's thread when the time is up, because the dialog may
				// already be gone.
				if (dialog.isShowing())
					onTime();
			}
		});
	}

	void onTime() {
		dialog.dismiss();
	}
}
