/*
 * Builds Swing-backed images from base64 text, from a URI or path, or from an ARGB matrix; the
 * first two decode their bytes with ImageIO through the PixelImageSwing stream constructor.
 */
package com.dalvitro.sdk.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class PixelImageFactory {

	private PixelImageFactory() {
	}

	/**
	 * A PNG/JPEG/... in base64, with or without a "data:image/...;base64," prefix.
	 */
	public static PixelImage fromBase64(String base64) throws IOException {
		// Everything up to the first comma is dropped, whatever the media type is.
		if (base64.startsWith("data:")) {
			base64 = base64.substring(base64.indexOf(',') + 1);
		}
		try {
			// The MIME decoder skips line breaks and other characters outside the alphabet;
			// malformed input is rethrown as an IOException.
			return new PixelImageSwing(new ByteArrayInputStream(java.util.Base64.getMimeDecoder().decode(base64)));
		} catch (IllegalArgumentException e) {
			throw new IOException("Invalid base64 image: " + e.getMessage(), e);
		}
	}

	/**
	 * An http(s) or file URI ("file:///tmp/a.png", "file://C:\a.png"), or a plain path.
	 */
	public static PixelImage fromURI(String uri) throws IOException {
		if (uri == null) {
			throw new IOException("No image uri");
		}
		String lower = uri.toLowerCase();
		InputStream in;
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			in = new URL(uri).openStream();
		} else {
			// The scheme check ignores case, but the path keeps its original case.
			String path = lower.startsWith("file:") ? uri.substring(5) : uri;
			// file:///tmp/a.png keeps its leading slash; file://C:\a.png loses both
			path = path.startsWith("//") ? path.substring(2) : path;
			// At this point "/C:/a.png" loses its leading slash, so Windows drive paths open.
			if (path.matches("/[A-Za-z]:.*")) {
				path = path.substring(1);
			}
			in = new FileInputStream(path);
		}
		// The stream is closed once it has been read, whether decoding succeeds or fails.
		try (InputStream stream = in) {
			return new PixelImageSwing(stream);
		}
	}

	/**
	 * matrix[row][column] of ARGB pixels.
	 */
	public static PixelImage fromMatrix(int[][] argb) {
		int h = argb.length, w = h == 0 ? 0 : argb[0].length;
		// An empty matrix still yields a 1x1 image, whose single pixel is transparent.
		BufferedImage image = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++) {
			// Each row copies w entries from its array, so every row needs at least as many
			// entries as the first row.
			image.setRGB(0, y, w, 1, argb[y], 0, w);
		}
		return new PixelImageSwing(image);
	}
}
