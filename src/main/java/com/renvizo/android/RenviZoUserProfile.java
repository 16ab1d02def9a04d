/*
 * End-user details that an ad view hands to ContentManager when loading content.
 */
package com.renvizo.android;

public interface RenviZoUserProfile {
	String dateOfBirth();
	int age();
	String interests();
	int income();
	String city();
	String state();
	String gender();
	String postalCode();
	String keywords();
}
