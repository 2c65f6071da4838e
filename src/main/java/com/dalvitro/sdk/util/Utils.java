/*
 * Static helpers used across the SDK: cached two-digit hex codes for characters, null-or-empty
 * checks, in-place reversal of an array range, string joining, decimal rounding, and a sleep that
 * swallows interruption.
 */
package com.dalvitro.sdk.util;

import java.util.HashMap;

public final class Utils {

	/**
	 * Fills lazily, one entry per distinct code passed to asciiHex; for example, 65 maps to "41".
	 */
	private static final HashMap<Integer, String> ASCII_HEX_CACHE = new HashMap<>();

	public static String asciiHex(int ascii) {
		return ASCII_HEX_CACHE.computeIfAbsent(ascii, k -> String.format("%02X", k));
	}

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	public static <V> void reverse(V[] array, int startIndexInclusive, int endIndexExclusive) {
		if (array == null) {
			return;
		}
		// Clamps start to 0 and end to the array length, then swaps inward; for example, range
		// [0,3) on {a,b,c,d}: i=0, j=2, swap gives {c,b,a,d}, then i=j=1 stops.
		int i = startIndexInclusive < 0 ? 0 : startIndexInclusive;
		int j = Math.min(array.length, endIndexExclusive) - 1;
		V tmp;
		while (j > i) {
			tmp = array[j];
			array[j] = array[i];
			array[i] = tmp;
			j--;
			i++;
		}
	}

	public static <V> void reverse(V[] array) {
		reverse(array, 0, array.length);
	}

	public static <V> String join(Iterable<V> args, String separator) {
		int i = 0;
		StringBuilder sb = new StringBuilder();
		for (Object arg : args) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(String.valueOf(arg));
			i++;
		}
		return sb.toString();
	}

	public static String join(Object[] args, String separator) {
		int i = 0;
		StringBuilder sb = new StringBuilder();
		for (Object arg : args) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(String.valueOf(arg));
			i++;
		}
		return sb.toString();
	}

	public static double roundAvoid(double value, int places) {
		// Scales by 10^places, rounds half up to a long, and divides back; for example, 1.2345
		// with 2 places gives 123.45, then 123, then 1.23.
		double scale = Math.pow(10.0, places);
		return Math.round(value * scale) / scale;
	}

	public static void delay(long time) {
		try {
			// An interrupt ends the sleep early and is discarded here, so the caller just
			// continues.
			Thread.sleep(time);
		} catch (InterruptedException ignored) {
		}
	}
}
