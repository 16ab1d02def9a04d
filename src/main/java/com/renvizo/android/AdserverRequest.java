/*
 * Plain holder of the values one ad view sends with its requests; site and zone can only be
 * written here, and the base view's update applies a non-null user agent to the WebView before
 * each load.
 */
package com.renvizo.android;

/**
 * Values of an ad view's requests.
 */
class AdserverRequest {
	private String ua;
	private String version;
	private Integer premium;
	private Integer site;
	private Integer zone;

	String getUa() {
		return ua;
	}

	void setUa(String ua) {
		this.ua = ua;
	}

	String getVersion() {
		return version;
	}

	void setVersion(String version) {
		this.version = version;
	}

	Integer getPremium() {
		return premium;
	}

	void setPremium(Integer premium) {
		this.premium = premium;
	}

	void setSite(Integer site) {
		this.site = site;
	}

	void setZone(Integer zone) {
		this.zone = zone;
	}
}
