/*
 * Full-screen dialog that loads a given URL in its own JavaScript-enabled WebView filling a
 * RelativeLayout, with a 52 by 52 close button pinned to the top-right corner that dismisses the
 * dialog. The button's background is a state drawable that GetSelector builds from images read off
 * the classpath.
 */
package com.renvizo.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * In-app browser for a tapped ad link: a full-screen dialog with a WebView and
 * a close button.
 */
public class InternelBrowser extends Dialog {

	public InternelBrowser(Context context, String url) {
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		RelativeLayout layout = new RelativeLayout(context);
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		layout.addView(webView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		Button close = new Button(context);
		close.setBackgroundDrawable(GetSelector(context, "close_button.png",
				"close_button.png", "close_button.png"));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Sizes are raw pixels, not scaled by screen density.
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(52, 52);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Added after the WebView, so the button is drawn on top of the page.
		layout.addView(close, closeParams);
		setContentView(layout);
	}

	/**
	 * A drawable of the three named images, read from the classpath beside this
	 * class: pressed, selected, then normal.
	 */
	public static StateListDrawable GetSelector(Context context, String normal, String pressed,
			String selected) {
		StateListDrawable selector = new StateListDrawable();
		// StateListDrawable takes the first matching entry in insertion order, so the empty state
		// set must come last; placed first it would match every state and hide the pressed and
		// selected images.
		selector.addState(new int[] { android.R.attr.state_pressed }, image(context, pressed));
		selector.addState(new int[] { android.R.attr.state_selected }, image(context, selected));
		selector.addState(new int[] {}, image(context, normal));
		return selector;
	}

	private static Drawable image(Context context, String name) {
		return new BitmapDrawable(context.getResources(),
				InternelBrowser.class.getResourceAsStream(name));
	}
}
