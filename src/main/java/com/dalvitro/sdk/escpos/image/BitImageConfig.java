/*
 * Builds one raster-image command for a PixelImage. It first emits ESC a with the justification,
 * then GS v 0 with mode 0, the row width in bytes and the height in dots as little-endian 16-bit
 * pairs, and finally the raster data thresholded at threshold.
 */
package com.dalvitro.sdk.escpos.image;

import com.dalvitro.sdk.escpos.EscPos;
import com.dalvitro.sdk.image.PixelImage;

import java.io.ByteArrayOutputStream;

public class BitImageConfig implements ImageConfig {

	public final int threshold;
	protected EscPos.Justification justification;

	public BitImageConfig(int threshold)
	{
		this.threshold = threshold;
		this.justification = EscPos.Justification.Left_Default;
	}

	public BitImageConfig()
	{
		this(0x7F);
	}

	@Override
	public BitImageConfig setJustification(EscPos.Justification justification) {
		this.justification = justification;
		return this;
	}

	@Override
	public byte[] getBytes(PixelImage image)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int xL, xH, yL, yH;

		bytes.write(0x1B);
		bytes.write(0x61);
		bytes.write(justification.value);

		bytes.write(0x1D);

		bytes.write(0x76);
		bytes.write(0x30);
		bytes.write(0x00);

		// For example, rows of 80 bytes give xL=80 and xH=0, and a height of 300 gives yL=44 and
		// yH=1. Only the low 16 bits of each value are sent.
		xL = image.getHorizontalBytesOfRaster() & 0xFF;
		xH = (image.getHorizontalBytesOfRaster() & 0xFF00) >> 8;

		yL = image.getHeight() & 0xFF;
		yH = (image.getHeight() & 0xFF00) >> 8;

		bytes.write(xL);
		bytes.write(xH);
		bytes.write(yL);
		bytes.write(yH);

		byte[] rasterBytes = image.getRasterBytes(threshold);
		bytes.write(rasterBytes, 0, rasterBytes.length);
		return bytes.toByteArray();
	}

}
