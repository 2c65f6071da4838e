package com.dalvitro.sdk.image;

import java.util.function.IntUnaryOperator;

/**
 * Imagen ARGB independiente de la plataforma, de la que salen los gráficos de impresora.
 */
public abstract class PixelImage {

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract int getPixel(int x, int y);

	public abstract void setPixel(int x, int y, int argb);

	/**
	 * Exactly w x h pixels.
	 */
	public abstract PixelImage createScaled(int w, int h);

	/**
	 * Turned clockwise by that angle; the corners it uncovers are white.
	 */
	public abstract PixelImage rotate(double degrees);

	/**
	 * The largest size that fits inside maxW x maxH keeping the aspect ratio.
	 */
	public PixelImage createResized(int maxW, int maxH) {
		double scale = Math.min((double) maxW / getWidth(), (double) maxH / getHeight());
		int w = Math.max(1, Math.min(maxW, (int) Math.round(getWidth() * scale)));
		int h = Math.max(1, Math.min(maxH, (int) Math.round(getHeight() * scale)));
		return createScaled(w, h);
	}

	/**
	 * Bytes per raster row: one bit per pixel, rounded up.
	 */
	public int getHorizontalBytesOfRaster() {
		return (getWidth() + 7) / 8;
	}

	/**
	 * One bit per pixel, rows padded to whole bytes, most significant bit first; 1 = black (gray
	 * below the threshold).
	 */
	public byte[] getRasterBytes(int threshold) {
		return getRasterBytes(argb -> Pixel.gray(argb) < threshold ? 1 : 0);
	}

	/**
	 * One bit per pixel as the mapper gives it (0 or 1); padding bits take the value of white.
	 */
	public byte[] getRasterBytes(IntUnaryOperator mapper) {
		int rowBytes = getHorizontalBytesOfRaster();
		int padBit = mapper.applyAsInt(0xFFFFFFFF) & 1;
		byte[] raster = new byte[rowBytes * getHeight()];
		for (int y = 0; y < getHeight(); y++) {
			for (int x = 0; x < rowBytes * 8; x++) {
				int bit = x < getWidth() ? mapper.applyAsInt(getPixel(x, y)) & 1 : padBit;
				if (bit == 1) {
					raster[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
		}
		return raster;
	}

	/**
	 * Applies the filter to every pixel, in place.
	 */
	public void apply(PixelFilter filter) {
		for (int y = 0; y < getHeight(); y++) {
			for (int x = 0; x < getWidth(); x++) {
				setPixel(x, y, filter.apply(getPixel(x, y)));
			}
		}
	}

	/**
	 * Runs a transform that needs the whole image (e.g. dithering), in place.
	 */
	public void transform(ImageTransform transform) {
		transform.transform(this);
	}

	/**
	 * Otsu's black/white threshold of the gray levels.
	 */
	public static int calculateOtsuThreshold(PixelImage image) {
		int[] histogram = new int[256];
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				histogram[Pixel.gray(image.getPixel(x, y))]++;
			}
		}
		long total = (long) image.getWidth() * image.getHeight();
		double sum = 0;
		for (int i = 0; i < 256; i++) {
			sum += (double) i * histogram[i];
		}
		double sumBackground = 0, best = -1;
		long background = 0;
		int threshold = 127;
		for (int t = 0; t < 256; t++) {
			background += histogram[t];
			if (background == 0) {
				continue;
			}
			long foreground = total - background;
			if (foreground == 0) {
				break;
			}
			sumBackground += (double) t * histogram[t];
			double meanB = sumBackground / background;
			double meanF = (sum - sumBackground) / foreground;
			double between = (double) background * foreground * (meanB - meanF) * (meanB - meanF);
			if (between > best) {
				best = between;
				threshold = t + 1;
			}
		}
		return threshold;
	}

	/**
	 * A function of one ARGB pixel.
	 */
	public interface PixelFilter {
		int apply(int argb);
	}

	/**
	 * A change of the whole image.
	 */
	public interface ImageTransform {
		void transform(PixelImage image);
	}
}
