package com.dalvitro.sdk.image;

/**
 * Convierte a gris con los pesos de luminancia dados; la transparencia se mezcla con blanco.
 */
public class GrayScale implements PixelImage.PixelFilter {

	public static final GrayScale DEFAULT = new GrayScale(0.299, 0.587, 0.114);

	private final double red, green, blue;

	public GrayScale(double red, double green, double blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public int gray(int argb) {
		int a = (argb >>> 24) & 0xFF;
		double r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
		double gray = r * red + g * green + b * blue;
		gray = (gray * a + 255.0 * (255 - a)) / 255.0;
		return Math.max(0, Math.min(255, (int) Math.round(gray)));
	}

	@Override
	public int apply(int argb) {
		return Pixel.argb(gray(argb));
	}
}
