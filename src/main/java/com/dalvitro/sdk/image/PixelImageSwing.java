/*
 * Implements the pixel image on a BufferedImage that always holds ARGB ints, so getPixel and
 * setPixel read and write packed ARGB directly. Every constructor path ends by drawing its source
 * into a fresh ARGB image. Scaling and rotation return new instances and leave this one unchanged.
 */
package com.dalvitro.sdk.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * PixelImage sobre un BufferedImage ARGB; los filtros cambian {@link #image} en su sitio.
 */
public class PixelImageSwing extends PixelImage {

	public final BufferedImage image;

	/**
	 * Works on an ARGB copy of the given image.
	 */
	public PixelImageSwing(BufferedImage source) {
		this.image = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		// Drawing converts any source type, such as indexed, gray or RGB, to ARGB; transparent
		// areas stay transparent.
		g.drawImage(source, 0, 0, null);
		g.dispose();
	}

	public PixelImageSwing(InputStream in) throws IOException {
		this(read(in));
	}

	private static BufferedImage read(InputStream in) throws IOException {
		// ImageIO.read returns null when no installed reader knows the format, and that becomes an
		// IOException here.
		BufferedImage img = ImageIO.read(in);
		if (img == null) {
			throw new IOException("Unsupported image format");
		}
		return img;
	}

	@Override
	public int getWidth() {
		return image.getWidth();
	}

	@Override
	public int getHeight() {
		return image.getHeight();
	}

	@Override
	public int getPixel(int x, int y) {
		return image.getRGB(x, y);
	}

	@Override
	public void setPixel(int x, int y, int argb) {
		image.setRGB(x, y, argb);
	}

	@Override
	public PixelImage createScaled(int w, int h) {
		BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = scaled.createGraphics();
		// Bilinear interpolation blends neighbouring pixels, so scaled edges get in-between grays.
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, w, h, null);
		g.dispose();
		return new PixelImageSwing(scaled);
	}

	@Override
	public PixelImage rotate(double degrees) {
		double radians = Math.toRadians(degrees);
		double sin = Math.abs(Math.sin(radians)), cos = Math.abs(Math.cos(radians));
		int w = getWidth(), h = getHeight();
		// This is the bounding box of the turned image: a 100x50 image at 90 degrees gives 50x100,
		// and at 45 degrees about 106x106.
		int nw = (int) Math.round(w * cos + h * sin), nh = (int) Math.round(h * cos + w * sin);
		BufferedImage rotated = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = rotated.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, nw, nh);
		AffineTransform at = new AffineTransform();
		// The transforms apply last to first: the image is centred on the origin, turned, then
		// moved to the centre of the new box.
		at.translate(nw / 2.0, nh / 2.0);
		at.rotate(radians);
		at.translate(-w / 2.0, -h / 2.0);
		g.drawImage(image, at, null);
		g.dispose();
		return new PixelImageSwing(rotated);
	}
}
