package com.dalvitro.sdk.image;

public final class Pixel {

	public static final int BLACK = 0xFF000000;
	public static final int WHITE = 0xFFFFFFFF;

	private Pixel() {
	}

	/**
	 * Gray level 0 (black) to 255 (white) of an ARGB pixel laid over white paper.
	 */
	public static int gray(int argb) {
		return GrayScale.DEFAULT.gray(argb);
	}

	public static int argb(int gray) {
		return 0xFF000000 | (gray << 16) | (gray << 8) | gray;
	}
}
