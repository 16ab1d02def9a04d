package com.renvizo.android;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

/**
 * Shows the hidden close button of a full-screen ad after the given seconds.
 */
class ShowCloseButtonThread extends Thread {
	private final Handler handler;
	private final Dialog dialog;
	private final Button button;
	private final Integer seconds;

	ShowCloseButtonThread(Handler handler, Dialog dialog, Button button, Integer seconds) {
		this.handler = handler;
		this.dialog = dialog;
		this.button = button;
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
					button.setVisibility(View.VISIBLE);
			}
		});
	}
}
