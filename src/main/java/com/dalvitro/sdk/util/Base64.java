/*
 * Forwards to the JDK's basic base64 encoder and decoder, which have no MIME line handling.
 */
package com.dalvitro.sdk.util;

public final class Base64 {

	private Base64() {
	}

	public static java.util.Base64.Encoder getEncoder() {
		return java.util.Base64.getEncoder();
	}

	public static java.util.Base64.Decoder getDecoder() {
		return java.util.Base64.getDecoder();
	}
}
