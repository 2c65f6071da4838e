/*
 * Converts a PixelImage into printer bytes. setJustification returns T so that calls can be
 * chained.
 */
package com.dalvitro.sdk.escpos.image;

import com.dalvitro.sdk.escpos.EscPos;
import com.dalvitro.sdk.image.PixelImage;

public interface ImageConfig <T> {

	public T setJustification (EscPos.Justification justification);

	public byte[] getBytes(PixelImage image);

}
