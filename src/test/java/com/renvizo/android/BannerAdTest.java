/*
 * Robolectric tests of the banner ad view against the local server: a served creative is shown and
 * completes, an empty answer gives no ad, a missing site or stopped server fails, refresh follows
 * its timer and halts while paused, and targeting and detected values reach the request. Further
 * tests cover a creative supplied without the server, link handling by system intent or internal
 * browser, touch pass-through on transparent pixels, user agent choice and the device-width
 * viewport. Most views come from banner(), which attaches the shared listener and sets site and
 * unit before startAds.
 */
package com.renvizo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewProvider;

import com.renvizo.android.utils.Config;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import adserver.AdServer;

public class BannerAdTest extends AdViewTestBase {

	private RenviZoAdView banner() {
		RenviZoAdView view = new RenviZoAdView(activity);
		view.setAdListener(listener);
		view.init("4711", activity, "320x50");
		return view;
	}

	@Test
	public void bannerShowsTheServedCreative() throws Exception {
		RenviZoAdView view = banner();
		view.startAds();
		waitUntil(() -> listener.contains("completed:RenviZoAdView"));
		assertTrue(shown(view).contains("Ad for site 4711, unit 320x50"));
		assertEquals("4711", adRequests().get(0).headers.get("X-ADQ-pazid"));
	}

	@Test
	public void emptyAnswerGivesNoAd() throws Exception {
		RenviZoAdView view = banner();
		// The answer for unit "none" has to be empty here: setResult then reports no ad and never
		// loads HTML, so shown stays null.
		view.init("4711", activity, "none");
		view.startAds();
		waitUntil(() -> listener.contains("noad:RenviZoAdView"));
		assertEquals(null, shown(view));
	}

	@Test
	public void failedRequestsGiveAdRequestFailed() throws Exception {
		RenviZoAdView noSite = banner();
		// A null site still sends exactly one ad request, and its answer must end in failure
		// rather than no ad.
		noSite.init(null, activity, "320x50");
		noSite.startAds();
		waitUntil(() -> listener.contains("failed:RenviZoAdView"));
		assertEquals(1, adRequests().size());

		listener.clear();
		// With the server stopped the request cannot connect, which must reach adRequestFailed and
		// never completed.
		server.stop();
		RenviZoAdView serverDown = banner();
		serverDown.startAds();
		waitUntil(() -> listener.contains("failed:RenviZoAdView"));
		assertFalse(listener.contains("completed:RenviZoAdView"));
	}

	@Test
	public void refreshReloadsAfterItsTimeAndNotWhilePaused() throws Exception {
		RenviZoAdView view = banner();
		view.setRefreshTime(30);
		view.startAds();
		waitUntil(() -> listener.size() == 1);
		// Advancing the main-looper clock by the refresh period runs the pending update task, so
		// the second request comes without waiting real time.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		waitUntil(() -> listener.size() == 2);
		assertEquals(2, adRequests().size());

		// After onPause three whole periods pass and background threads get 300 ms, yet the count
		// must stay at 2.
		view.onPause();
		ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(2, adRequests().size());

		// onResume must reschedule: one more period gives exactly the third request.
		view.onResume();
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		waitUntil(() -> listener.size() == 3);
		assertEquals(3, adRequests().size());
	}

	@Test
	public void requestCarriesTargetingAndDetectedValues() throws Exception {
		RenviZoAdView view = banner();
		// Profile values reach the form as age 33, city, gender, zip from postalCode and
		// interests; its null fields are not checked.
		view.setUserProfile(new Profile());
		view.setTestMode();
		view.setCampaignId("c9");
		view.setRefURL("http://publisher.example/page");
		view.setXForwarded("203.0.113.9");
		view.startAds();
		waitUntil(() -> listener.size() == 1);

		AdServer.Request request = adRequests().get(0);
		assertEquals("http://publisher.example/page", request.headers.get("Referer"));
		assertEquals("203.0.113.9", request.headers.get("X-Forwarded-For"));
		Map<String, String> form = request.form;
		assertEquals("true", form.get("test"));
		assertEquals("c9", form.get("cid"));
		assertEquals("33", form.get("age"));
		assertEquals("Oslo", form.get("city"));
		assertEquals("f", form.get("gender"));
		assertEquals("0150", form.get("zip"));
		assertEquals("music", form.get("interests"));
		// A plain banner reports itself as inapp in intstype.
		assertEquals("inapp", form.get("intstype"));
		assertEquals(Config.SDK_VERSION, form.get("sdk"));
		assertEquals(Build.MODEL, form.get("devModel"));
		assertEquals(activity.getPackageName(), form.get("appPackage"));
		// "1.0" is the version name the base fixture writes into the package info.
		assertEquals("1.0", form.get("appVer"));
	}

	@Test
	public void testCreativeIsShownWithoutAskingTheServer() throws Exception {
		RenviZoAdView view = new RenviZoAdView(activity);
		view.setAdListener(listener);
		// No init or startAds: the markup goes straight to the view, and the server must see zero
		// ad requests.
		view.setAdForTesting("<b>short test ad</b>");
		waitUntil(() -> listener.contains("completed:RenviZoAdView"));
		assertTrue(shown(view).contains("<b>short test ad</b>"));
		assertEquals(0, adRequests().size());
	}

	@Test
	public void tappedLinkOpensTheSystemOrTheInternalBrowser() throws Exception {
		RenviZoAdView view = banner();
		view.startAds();
		waitUntil(() -> listener.size() == 1);
		// The first href in the served creative is the link both tap checks use.
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(shown(view));
		assertTrue(link.find());
		String url = link.group(1);
		WebViewClient client = shadowOf(view).getWebViewClient();

		// By default the client returns true and starts an ACTION_VIEW activity carrying exactly
		// that URL.
		assertTrue(client.shouldOverrideUrlLoading(view, url));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());

		// With the internal browser on, no activity starts; an InternelBrowser dialog shows
		// instead, and the WebView that is its layout's first child has loaded the URL.
		view.useInternalBrowser(true);
		assertTrue(client.shouldOverrideUrlLoading(view, url));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		Dialog browser = ShadowDialog.getLatestDialog();
		assertTrue(browser instanceof InternelBrowser);
		assertTrue(browser.isShowing());
		ViewGroup layout = (ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void transparentPixelPassesTheTouchThrough() throws Exception {
		RenviZoAdView view = new RenviZoAdView(activity);
		// Robolectric's WebView has no engine: this one draws the creative on the left
		// half of a 100x50 frame and takes every touch it gets.
		Object provider = ReflectionHelpers.getField(view, "mProvider");
		Paint red = new Paint();
		red.setColor(Color.RED);
		WebViewProvider.ViewDelegate engine = (WebViewProvider.ViewDelegate) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { WebViewProvider.ViewDelegate.class },
				(proxy, method, args) -> {
					if (method.getName().equals("onDraw"))
						((Canvas) args[0]).drawRect(0, 0, 50, 50, red);
					return method.getName().equals("onTouchEvent") ? true : null;
				});
		// The real provider is wrapped so only getViewDelegate is swapped for the drawing engine
		// while every other call is forwarded to it.
		ReflectionHelpers.setField(view, "mProvider", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { WebViewProvider.class }, (proxy, method, args) -> method.getName()
						.equals("getViewDelegate") ? engine : method.invoke(provider, args)));
		// Setting mRight and mBottom directly gives the view a 100x50 size without a layout pass.
		ReflectionHelpers.setField(view, "mRight", 100);
		ReflectionHelpers.setField(view, "mBottom", 50);

		view.onDraw(new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
		// A touch at (10,10) lands on the red half and is taken; one at (80,10) hits a transparent
		// pixel and must be refused so it reaches whatever lies below.
		assertTrue(view.onTouchEvent(touch(10, 10)));
		assertFalse(view.onTouchEvent(touch(80, 10)));
	}

	private static MotionEvent touch(float x, float y) {
		// A down event at the given point with downTime and eventTime 0 and no meta state.
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
	}

	@Test
	public void userAgentIsDetectedOrTheOneSet() throws Exception {
		RenviZoAdView view = new RenviZoAdView(activity);
		// A fresh WebView's agent is what the view reports while none has been set.
		String detected = new WebView(activity).getSettings().getUserAgentString();
		assertEquals(detected, view.getUA());

		view.setUA("TestAgent/1.0");
		view.init("4711", activity, "320x50");
		view.startAds();
		// After setUA and startAds, both the getter and the WebView settings must report the new
		// agent.
		assertEquals("TestAgent/1.0", view.getUA());
		assertEquals("TestAgent/1.0", view.getSettings().getUserAgentString());
	}

	@Test
	public void pageIsFittedToTheDeviceWidthUnlessDisabled() throws Exception {
		RenviZoAdView fitted = banner();
		RenviZoAdView unfitted = banner();
		unfitted.disableDeviceWidthAdjust();
		fitted.startAds();
		unfitted.startAds();
		// Both views share one listener, so waiting for two events covers both loads.
		waitUntil(() -> listener.size() == 2);
		assertTrue(shown(fitted).contains("width=device-width"));
		assertFalse(shown(unfitted).contains("width=device-width"));
	}

	static class Profile implements RenviZoUserProfile {
		public String dateOfBirth() { return null; }
		public int age() { return 33; }
		public String interests() { return "music"; }
		public int income() { return 0; }
		public String city() { return "Oslo"; }
		public String state() { return null; }
		public String gender() { return "f"; }
		public String postalCode() { return "0150"; }
		public String keywords() { return null; }
	}
}
