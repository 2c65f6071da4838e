package com.dalvitro.sdk.zpl.graphic;

import com.dalvitro.sdk.image.PixelImage;

/**
 * ^GFA con la compresión ZPL de cada fila hex: repeticiones G..Y/g..z, "," (resto de la fila en 0),
 * "!" (resto en 1) y ":" (igual a la fila anterior).
 */
public class ZplCompressedGraphic extends ZplGraphic {

	public ZplCompressedGraphic(int x, int y, PixelImage image, int blackThreshold) {
		super(x, y, image, blackThreshold);
	}

	public ZplCompressedGraphic(int x, int y, PixelImage image) {
		this(x, y, image, DEFAULT_THRESHOLD);
	}

	@Override
	protected String data(byte[] raster, int bytesPerRow) {
		StringBuilder sb = new StringBuilder();
		String previous = null;
		for (int from = 0; from < raster.length; from += bytesPerRow) {
			String row = ZplHexGraphic.toHex(raster, from, from + bytesPerRow);
			if (row.equals(previous)) {
				sb.append(':');
			} else {
				compressRow(row, sb);
			}
			previous = row;
		}
		return sb.toString();
	}

	static void compressRow(String row, StringBuilder sb) {
		int end = row.length();
		char fill = 0;
		// A run of 0 or F up to the end of the row becomes "," or "!"
		char last = row.charAt(end - 1);
		if (last == '0' || last == 'F') {
			int start = end;
			while (start > 0 && row.charAt(start - 1) == last) {
				start--;
			}
			fill = last == '0' ? ',' : '!';
			end = start;
		}
		for (int i = 0; i < end;) {
			char c = row.charAt(i);
			int run = 1;
			while (i + run < end && row.charAt(i + run) == c) {
				run++;
			}
			appendCount(run, sb);
			sb.append(c);
			i += run;
		}
		if (fill != 0) {
			sb.append(fill);
		}
	}

	private static void appendCount(int n, StringBuilder sb) {
		if (n == 1) {
			return;
		}
		while (n >= 400) {
			sb.append('z');
			n -= 400;
		}
		if (n >= 20) {
			sb.append((char) ('g' + n / 20 - 1));
			n %= 20;
		}
		if (n > 0) {
			sb.append((char) ('G' + n - 1));
		}
	}
}
