package com.dalvitro.sdk.zpl.graphic;

import com.dalvitro.sdk.image.PixelImage;

/**
 * ^GFA sin comprimir: dos dígitos hex por byte.
 */
public class ZplHexGraphic extends ZplGraphic {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public ZplHexGraphic(int x, int y, PixelImage image, int blackThreshold) {
		super(x, y, image, blackThreshold);
	}

	public static String toHex(byte[] data, int from, int to) {
		StringBuilder sb = new StringBuilder((to - from) * 2);
		for (int i = from; i < to; i++) {
			sb.append(HEX[(data[i] >> 4) & 0xF]).append(HEX[data[i] & 0xF]);
		}
		return sb.toString();
	}

	@Override
	protected String data(byte[] raster, int bytesPerRow) {
		return toHex(raster, 0, raster.length);
	}

	/**
	 * The repeat count of a compression character: G..Y = 1..19, g..z = 20..400; 0 for any other
	 * character.
	 */
	public static int intVal(char c) {
		if (c >= 'G' && c <= 'Y') {
			return c - 'G' + 1;
		}
		if (c >= 'g' && c <= 'z') {
			return (c - 'g' + 1) * 20;
		}
		return 0;
	}

	/**
	 * The hex digits as binary text of the given bits per digit ("A", 4 gives "1010").
	 */
	public static String hexToBinary(String hex, int bits) {
		StringBuilder sb = new StringBuilder();
		for (char c : hex.toCharArray()) {
			String b = Integer.toBinaryString(Character.digit(c, 16));
			sb.append("0".repeat(Math.max(0, bits - b.length()))).append(b);
		}
		return sb.toString();
	}
}
