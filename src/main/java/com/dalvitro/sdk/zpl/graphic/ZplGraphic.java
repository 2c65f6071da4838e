package com.dalvitro.sdk.zpl.graphic;

import com.dalvitro.sdk.image.PixelImage;
import com.dalvitro.sdk.zpl.ZplLabel;

/**
 * Campo ^GF de una imagen en la posición x, y: 1 = negro cuando el gris queda bajo el umbral.
 */
public abstract class ZplGraphic implements ZplLabel.Element {

	public static final int DEFAULT_THRESHOLD = 127;

	public final int x, y;
	public final PixelImage image;
	public final int blackThreshold;

	protected ZplGraphic(int x, int y, PixelImage image, int blackThreshold) {
		this.x = x;
		this.y = y;
		this.image = image;
		this.blackThreshold = blackThreshold;
	}

	/**
	 * The graphic's data after ^GFA,total,total,bytesPerRow,
	 */
	protected abstract String data(byte[] raster, int bytesPerRow);

	@Override
	public String generate() throws Exception {
		int bytesPerRow = image.getHorizontalBytesOfRaster();
		byte[] raster = image.getRasterBytes(blackThreshold);
		return "^FO" + x + "," + y + "^GFA," + raster.length + "," + raster.length + "," + bytesPerRow + ","
				+ data(raster, bytesPerRow) + "^FS";
	}
}
