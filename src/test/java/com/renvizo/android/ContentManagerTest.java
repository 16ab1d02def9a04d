/*
 * Checks that sendImpression sends a GET to the given URL off the main thread, and that once the
 * server is stopped the failure is logged as a warning under the SDK tag mentioning "Impression is
 * not sent".
 */
package com.renvizo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.renvizo.android.utils.Config;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ContentManagerTest extends AdViewTestBase {

	@Test
	public void impressionIsSentInTheBackgroundAndAFailureLogged() throws Exception {
		ContentManager manager = ContentManager.getInstance(new RenviZoAdView(activity));
		String uri = "http://127.0.0.1:" + server.port() + "/impression?ad=7";
		manager.sendImpression(uri, new AdLog());
		waitUntil(() -> server.requests.size() == 1);
		assertEquals("GET", server.requests.get(0).method);
		assertEquals("/impression", server.requests.get(0).path);

		server.stop();
		manager.sendImpression(uri, new AdLog());
		// The warning comes from a background thread, so the log is polled rather than checked
		// once.
		waitUntil(() -> ShadowLog.getLogsForTag(Config.ADQTAG).stream()
				.anyMatch(log -> log.type == Log.WARN && log.msg.contains("Impression is not sent")));
	}
}
