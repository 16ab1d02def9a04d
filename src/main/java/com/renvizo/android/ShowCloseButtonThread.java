package com.renvizo.android;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

/**
 * Waits the given seconds like CloseDialogThread, but then shows the hidden
 * close button instead of closing the dialog.
 */
class ShowCloseButtonThread extends CloseDialogThread {
	private final Button button;

	ShowCloseButtonThread(Handler handler, Dialog dialog, Button button, Integer seconds) {
		super(handler, dialog, seconds);
		this.button = button;
	}

	@Override
	void onTime() {
		// Runs on the handler's thread, and only while the dialog still shows.
		button.setVisibility(View.VISIBLE);
	}
}
