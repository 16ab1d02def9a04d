package com.renvizo.android.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Lowercase hex digests of a string's UTF-8 bytes; null where the digest
 * cannot be made.
 */
public class EncryptionUtils {

	public static String getMD5String(String value) {
		return digest("MD5", value);
	}

	public static String getSha1String(String value) {
		return digest("SHA-1", value);
	}

	private static String digest(String algorithm, String value) {
		try {
			byte[] hash = MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash)
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
