/*
 * Checks that getAndroidAdID on the Robolectric application returns exactly four entries: raw "-",
 * lat "0", and fixed md5 and sha1 hex strings.
 */
package com.renvizo.android.utils;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUuidFactoryTest {

	@Test
	public void advertisingIdWithoutPlayServicesIsDashAndItsHashes() throws Exception {
		// Runs the call on a common-pool thread; get() waits for it and rethrows any failure
		// wrapped in ExecutionException.
		Map<String, String> id = CompletableFuture.supplyAsync(
				() -> new DeviceUuidFactory(RuntimeEnvironment.getApplication()).getAndroidAdID()).get();
		Map<String, String> expected = new HashMap<>();
		expected.put("raw", "-");
		expected.put("lat", "0");
		expected.put("md5", "336d5ebc5436534e61d16e63ddfca327");
		expected.put("sha1", "3bc15c8aae3e4124dd409035f32ea2fd6835efc9");
		assertEquals(expected, id);
	}
}
