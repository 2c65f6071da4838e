/*
 * Loads an image from the base64 or uri attribute, scales it, optionally filters it toward black
 * and white, and writes it as a raster bit image using the node's justification and threshold.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;
import com.dalvitro.sdk.escpos.image.BitImageConfig;
import com.dalvitro.sdk.escpos.image.ImageConfig;
import com.dalvitro.sdk.image.FloydSteinbergDithering;
import com.dalvitro.sdk.image.GrayScale;
import com.dalvitro.sdk.image.PixelImage;
import com.dalvitro.sdk.image.PixelImageFactory;

import java.io.IOException;

public class ImageNode extends EscPosNode {

	private static final int DEFAULT_WIDTH = 200;
	private static final int DEFAULT_HEIGHT = 0;

	// Imagen en base64
	public String getBase64 () {
		return getStringAttribute("base64", null);
	}

	// Atributo para imágenes desde URI
	public String getURI () {
		return getStringAttribute("uri", null);
	}

	// Atributo de ancho
	public int getWidth () {
		return getIntAttribute("width", DEFAULT_WIDTH);
	}

	// Atributo de alto - si no se especifica, se calcula manteniendo aspect ratio
	public int getHeight () {
		return getIntAttribute("height", DEFAULT_HEIGHT);
	}

	// Atributo de threshold para conversión a monocromático
	public int getThreshold () {
		return getIntAttribute("threshold", 0x7F);
	}

	// Filtro de imagen: "dither" (Floyd-Steinberg) o "monochrome"
	public String getFilter() {
		return this.getStringAttribute("filter", "dither");
	}

	public ImageConfig getImageConfig() {
		// The threshold defaults to 0x7F when the attribute is absent.
		return new BitImageConfig(this.getThreshold()).setJustification(this.getJustificationAttribute());
	}

	public PixelImage getPixelImage() throws IOException {
		String base64 = this.getBase64();
		String uri = this.getURI();
		// When both base64 and uri are given, base64 wins. When neither is given, a null uri is
		// passed to fromURI.
		return (base64 != null) ? PixelImageFactory.fromBase64(base64) : PixelImageFactory.fromURI(uri);
	}

	@Override
	public void writeTo(EscPos esc) throws IOException {

		PixelImage image = this.getPixelImage();

		int maxWidth = getWidth();
		// A width of zero or less falls back to the 200-dot default.
		maxWidth = maxWidth > 0 ? maxWidth : DEFAULT_WIDTH;
		int maxHeight = getHeight();
		// With no positive height, the height is derived to keep the aspect ratio, using integer
		// division after the multiplication. For an 800×600 source at width 200, the height is
		// 600*200/800 = 150.
		maxHeight = maxHeight > 0 ? maxHeight : image.getHeight() * maxWidth / image.getWidth();

		PixelImage scaledImage = image.createScaled(maxWidth, maxHeight);

		String filter = this.getFilter();

		// Any filter value other than "dither" or "monochrome" leaves the scaled image unchanged.
		// In that case only the threshold inside getRasterBytes decides which dots print.
		if (filter.equalsIgnoreCase("dither")) {
			scaledImage.transform(new FloydSteinbergDithering(GrayScale.DEFAULT));
		}
		else if (filter.equalsIgnoreCase("monochrome")) {
			scaledImage.apply(GrayScale.DEFAULT);
		}

		esc.write(scaledImage, this.getImageConfig());
	}

}
