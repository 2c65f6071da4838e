/*
 * Turns the image into pure black and white in place. Gray levels are first copied into a float
 * buffer, so the spread error can push values outside 0..255 without clipping. Pixels are visited
 * row by row from left to right, so error only flows to pixels not yet written.
 */
package com.dalvitro.sdk.image;

/**
 * Difusión de error de Floyd-Steinberg: deja la imagen en blanco y negro conservando los tonos.
 */
public class FloydSteinbergDithering implements PixelImage.ImageTransform {

	private final GrayScale grayScale;

	public FloydSteinbergDithering(GrayScale grayScale) {
		this.grayScale = grayScale;
	}

	public FloydSteinbergDithering() {
		this(GrayScale.DEFAULT);
	}

	@Override
	public void transform(PixelImage image) {
		int w = image.getWidth(), h = image.getHeight();
		float[][] gray = new float[h][w];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				gray[y][x] = grayScale.gray(image.getPixel(x, y));
			}
		}
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				float old = gray[y][x];
				// The threshold is 128: a gray of 200 becomes white with error -55, and about -24
				// of that goes to the right neighbour.
				int value = old < 128 ? 0 : 255;
				float error = old - value;
				image.setPixel(x, y, value == 0 ? Pixel.BLACK : Pixel.WHITE);
				if (x + 1 < w) {
					gray[y][x + 1] += error * 7 / 16;
				}
				if (y + 1 < h) {
					if (x > 0) {
						gray[y + 1][x - 1] += error * 3 / 16;
					}
					gray[y + 1][x] += error * 5 / 16;
					if (x + 1 < w) {
						gray[y + 1][x + 1] += error * 1 / 16;
					}
				}
			}
		}
	}
}
