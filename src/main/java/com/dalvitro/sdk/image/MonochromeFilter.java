package com.dalvitro.sdk.image;

/**
 * Negro bajo el umbral de gris, blanco desde él.
 */
public class MonochromeFilter implements PixelImage.PixelFilter {

	public final int threshold;

	public MonochromeFilter(int threshold) {
		this.threshold = threshold;
	}

	@Override
	public int apply(int argb) {
		return Pixel.gray(argb) < threshold ? Pixel.BLACK : Pixel.WHITE;
	}
}
