/*
 * Robolectric tests of the full-screen ads: interstitial, pre-app, post-app, level changer, a
 * 320x480 banner shown full screen and the full-screen in-app view. Each test waits for the
 * completed event, then opened checks that a dialog shows, that the view sits in its mMainLayout
 * and that the 320x480 creative is loaded. Tests cover closing by button, by the creative and by
 * countdown, a delayed close button, an auto-close time of zero, a stale countdown after
 * reopening, the intstype and kind that app ads send, and that in-app views never report a close.
 */
package com.renvizo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import adserver.AdServer;

public class FullScreenAdTest extends AdViewTestBase {

	private RenvizoInterstitialAdView interstitial() {
		RenvizoInterstitialAdView view = new RenvizoInterstitialAdView(activity);
		view.setAdListener(listener);
		view.init("21", activity);
		return view;
	}

	private Dialog opened(BaseAdView view, String event) throws Exception {
		waitUntil(() -> listener.contains(event));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The ad view's parent must be mMainLayout, the layout that also holds the close button
		// and countdown label.
		assertSame(view.mMainLayout, view.getParent());
		// Full-screen ads must load the 320x480 unit even when init names no unit.
		assertTrue(shown(view).contains("unit 320x480"));
		return dialog;
	}

	@Test
	public void interstitialOpensInADialogThatItsButtonCloses() throws Exception {
		RenvizoInterstitialAdView view = interstitial();
		view.startAds();
		Dialog dialog = opened(view, "completed:RenvizoInterstitialAdView");
		Button close = view.getCloseButton();
		assertSame(view.mMainLayout, close.getParent());
		// Without a delay the close button is visible at once.
		assertEquals(View.VISIBLE, close.getVisibility());

		close.performClick();
		// Dismissal and the closed callback pass through main-thread posts, so the looper is idled
		// before checking.
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertTrue(listener.contains("closed:RenvizoInterstitialAdView"));
	}

	@Test
	public void delayedCloseButtonShowsAfterItsTime() throws Exception {
		RenvizoInterstitialAdView view = interstitial();
		// A 1 second delay hides the button at first; it must turn visible no sooner than 1000 ms
		// after startAds.
		view.setDelayCloseButtonTime(1);
		long opened = System.currentTimeMillis();
		view.startAds();
		opened(view, "completed:RenvizoInterstitialAdView");
		Button close = view.getCloseButton();
		assertEquals(View.INVISIBLE, close.getVisibility());
		waitUntil(() -> close.getVisibility() == View.VISIBLE);
		assertTrue(System.currentTimeMillis() - opened >= 1000);
	}

	@Test
	public void autoCloseCountsDownAndClosesTheAd() throws Exception {
		RenvizoInterstitialAdView view = interstitial();
		// With 3 seconds the label must read 2 seconds once the ad has opened, 1 second after one
		// more second of looper time, and the dialog must be gone three seconds after that.
		view.setAutoCloseInterstitialTime(3);
		view.startAds();
		Dialog dialog = opened(view, "completed:RenvizoInterstitialAdView");
		TextView label = null;
		// The countdown label is the only TextView child that is not a Button, since Button
		// extends TextView.
		for (int i = 0; i < view.mMainLayout.getChildCount(); i++) {
			View child = view.mMainLayout.getChildAt(i);
			if (child instanceof TextView && !(child instanceof Button))
				label = (TextView) child;
		}
		assertTrue(label.getText().toString().contains(" 2 seconds"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(label.getText().toString().contains(" 1 seconds"));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertFalse(dialog.isShowing());
		assertTrue(listener.contains("closed:RenvizoInterstitialAdView"));
	}

	@Test
	public void autoCloseTimeOfZeroLeavesTheAdOpen() throws Exception {
		RenvizoInterstitialAdView view = interstitial();
		// Zero turns the countdown off: the dialog must still show two seconds later.
		view.setAutoCloseInterstitialTime(0);
		view.startAds();
		Dialog dialog = opened(view, "completed:RenvizoInterstitialAdView");
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(dialog.isShowing());
	}

	@Test
	public void reopenedAdIsNotClosedByTheOldCountdown() throws Exception {
		RenvizoInterstitialAdView view = interstitial();
		view.setAutoCloseInterstitialTime(3);
		view.startAds();
		opened(view, "completed:RenvizoInterstitialAdView");
		view.getCloseButton().performClick();
		listener.clear();
		view.startAds();
		Dialog dialog = opened(view, "completed:RenvizoInterstitialAdView");
		// The new dialog must survive two seconds of looper time, so nothing left from the first
		// opening's countdown may close it.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(dialog.isShowing());
	}

	@Test
	public void appAdsSendTheirOwnIntstype() throws Exception {
		RenvizoPreAppAdView pre = new RenvizoPreAppAdView(activity);
		pre.setAdListener(listener);
		pre.init("31", activity);
		pre.startAds();
		opensAndCloses(pre, "pre");
		RenvizoPostAppAdView post = new RenvizoPostAppAdView(activity);
		post.setAdListener(listener);
		post.init("32", activity);
		post.startAds();
		opensAndCloses(post, "post");
		RenvizoLevelChangerAppAdView level = new RenvizoLevelChangerAppAdView(activity);
		level.setAdListener(listener);
		level.init("33", activity);
		level.startAds();
		opensAndCloses(level, "level");
	}

	private void opensAndCloses(BaseAdView view, String intstype) throws Exception {
		String name = view.getClass().getSimpleName();
		Dialog dialog = opened(view, "completed:" + name);
		// The last ad request belongs to the view just started, as the three views run one after
		// another.
		AdServer.Request request = adRequests().get(adRequests().size() - 1);
		assertEquals(intstype, request.form.get("intstype"));
		// All three app ads must send kind app_int and differ only in intstype.
		assertEquals("app_int", request.form.get("kind"));
		view.getCloseButton().performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertTrue(listener.contains("closed:" + name));
	}

	@Test
	public void bannerShownFullScreenOpensTheNextAd() throws Exception {
		RenviZoAdView view = new RenviZoAdView(activity);
		view.setAdListener(listener);
		view.init("41", activity, RenviZoAdView.RENVIZO_AD_UNIT_320_480);
		// The banner calls show before startAds and must then open in a dialog with a close button
		// that is visible at once.
		view.show();
		view.startAds();
		opened(view, "completed:RenviZoAdView");
		assertEquals(View.VISIBLE, view.getCloseButton().getVisibility());
	}

	@Test
	public void creativeClosingItselfClosesTheAd() throws Exception {
		RenvizoInterstitialAdView view = interstitial();
		view.startAds();
		Dialog dialog = opened(view, "completed:RenvizoInterstitialAdView");
		// Calls onCloseWindow directly, as window.close() in the creative would, and expects the
		// same close as the button gives.
		shadowOf(view).getWebChromeClient().onCloseWindow(view);
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertTrue(listener.contains("closed:RenvizoInterstitialAdView"));
	}

	@Test
	public void inAppViewsHearTheirOwnOverloadsAndNeverTheClose() throws Exception {
		RenvizoInAppAdView banner = new RenvizoInAppAdView(activity);
		banner.setAdListener(listener);
		banner.init("51", activity, RenvizoInAppAdView.RENVIZO_AD_UNIT_300_250);
		banner.startAds();
		waitUntil(() -> listener.contains("completed:RenvizoInAppAdView"));
		assertTrue(shown(banner).contains("unit 300x250"));

		listener.clear();
		// Built with the two-argument constructor, this view must open in a dialog like the
		// interstitials.
		RenvizoInAppAdView fullScreen = new RenvizoInAppAdView(activity, 1);
		fullScreen.setAdListener(listener);
		fullScreen.init("51", activity, RenvizoInAppAdView.RENVIZO_AD_UNIT_320_480);
		fullScreen.startAds();
		Dialog dialog = opened(fullScreen, "completed:RenvizoInAppAdView");
		fullScreen.getCloseButton().performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		// Only the completed event may be recorded: closing this dialog must not call
		// onInterstitialClosed.
		assertEquals(1, listener.size());
	}
}
