/*
 * Shared fixture for the ad view tests under Robolectric. Before each test it starts a local ad
 * server, points the SDK at it through a system property, resets the ContentManager singleton by
 * reflection and builds an Activity whose package has a version name; afterwards it stops the
 * server and clears the property. waitUntil pumps the main looper while loader threads run, shown
 * reads the last HTML a WebView was given, adRequests keeps only requests to the ad path, and
 * Events records each listener callback as text for assertions.
 */
package com.renvizo.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import adserver.AdServer;

/** Starts the stand-in ad server and an Activity for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdViewTestBase {
	AdServer server;
	Activity activity;
	/**
	 * A thread-safe list, so waitUntil conditions can read it while callbacks append without extra
	 * locking.
	 */
	final Events listener = new Events();

	@Before
	public void startServer() throws Exception {
		// Started with port 0; the port actually bound is read back through port() for the URL.
		server = new AdServer(0);
		System.setProperty("renvizo.server.url", "http://127.0.0.1:" + server.port() + "/mapp");
		// ContentManager is a process-wide singleton: each test starts with a fresh one.
		Field instance = ContentManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// An app has a version name, which the request sends as appVer.
		shadowOf(activity.getPackageManager())
				.getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.0";
	}

	@After
	public void stopServer() {
		server.stop();
		// Clearing the property keeps one test's server URL from leaking into the next.
		System.clearProperty("renvizo.server.url");
	}

	/** Runs the main looper until the condition holds, while the load threads work. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Ten-second budget: a condition still false after 10000 ms fails the test with "timed
		// out" instead of hanging.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Idling runs the handler posts from setResult and the dialogs; without it no listener
			// callback would ever arrive.
			shadowOf(Looper.getMainLooper()).idle();
			// A short sleep gives the background load threads time between polls.
			Thread.sleep(10);
		}
	}

	static String shown(WebView view) {
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(view).getLastLoadDataWithBaseURL();
		// Null when the view was never given data, which tests use to assert that no creative was
		// loaded.
		return page == null ? null : page.data;
	}

	List<AdServer.Request> adRequests() {
		// Only requests to /mapp count as ad requests; impressions and other paths are left out.
		return server.requests.stream().filter(r -> r.path.equals("/mapp")).collect(Collectors.toList());
	}

	/** Records each listener call as "event:ViewClass". */
	static class Events extends CopyOnWriteArrayList<String> implements RenviZoAdListener {
		/**
		 * Keys each event by the runtime class's simple name, so a completed interstitial adds
		 * "completed:RenvizoInterstitialAdView".
		 */
		private void add(String event, Object view) { add(event + ":" + view.getClass().getSimpleName()); }
		public void adRequestCompleted(RenviZoAdView v) { add("completed", v); }
		public void adRequestCompletedNoAd(RenviZoAdView v) { add("noad", v); }
		public void adRequestFailed(RenviZoAdView v) { add("failed", v); }
		public void onInterstitialClosed(RenviZoAdView v) { add("closed", v); }
		public void adRequestCompleted(RenvizoInterstitialAdView v) { add("completed", v); }
		public void adRequestCompletedNoAd(RenvizoInterstitialAdView v) { add("noad", v); }
		public void adRequestFailed(RenvizoInterstitialAdView v) { add("failed", v); }
		public void onInterstitialClosed(RenvizoInterstitialAdView v) { add("closed", v); }
		public void adRequestCompleted(RenvizoInAppAdView v) { add("completed", v); }
		public void adRequestCompletedNoAd(RenvizoInAppAdView v) { add("noad", v); }
		public void adRequestFailed(RenvizoInAppAdView v) { add("failed", v); }
		public void onInterstitialClosed(RenvizoInAppAdView v) { add("closed", v); }
		public void adRequestCompleted(RenvizoPreAppAdView v) { add("completed", v); }
		public void adRequestCompletedNoAd(RenvizoPreAppAdView v) { add("noad", v); }
		public void adRequestFailed(RenvizoPreAppAdView v) { add("failed", v); }
		public void onInterstitialClosed(RenvizoPreAppAdView v) { add("closed", v); }
		public void adRequestCompleted(RenvizoPostAppAdView v) { add("completed", v); }
		public void adRequestCompletedNoAd(RenvizoPostAppAdView v) { add("noad", v); }
		public void adRequestFailed(RenvizoPostAppAdView v) { add("failed", v); }
		public void onInterstitialClosed(RenvizoPostAppAdView v) { add("closed", v); }
		public void adRequestCompleted(RenvizoLevelChangerAppAdView v) { add("completed", v); }
		public void adRequestCompletedNoAd(RenvizoLevelChangerAppAdView v) { add("noad", v); }
		public void adRequestFailed(RenvizoLevelChangerAppAdView v) { add("failed", v); }
		public void onInterstitialClosed(RenvizoLevelChangerAppAdView v) { add("closed", v); }
	}
}
