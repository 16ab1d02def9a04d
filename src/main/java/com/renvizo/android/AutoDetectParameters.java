/*
 * Process-wide singleton for a detected version and user agent; getInstance creates it lazily
 * under the class lock, so every caller shares one instance and its values.
 */
package com.renvizo.android;

/**
 * Detected values shared by all ad views.
 */
class AutoDetectParameters {
	private static AutoDetectParameters instance;
	private String version;
	private String ua;

	static synchronized AutoDetectParameters getInstance() {
		if (instance == null)
			instance = new AutoDetectParameters();
		return instance;
	}

	String getVersion() {
		return version;
	}

	void setVersion(String version) {
		this.version = version;
	}

	String getUa() {
		return ua;
	}

	void setUa(String ua) {
		this.ua = ua;
	}
}
