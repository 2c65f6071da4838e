/*
 * Decodes ZPL ^GF graphic field data into a PixelImage of opaque black and white pixels. decodeGF
 * checks the sizes and picks a path by the letter in tmpProcedencia: "A" is ASCII hex, either
 * run-length compressed or carrying a :Z64: payload; "B" is raw bytes held one per char in a
 * string; "C" is :Z64:, meaning base64 of deflated data. The binary and Z64 paths produce raster
 * bytes and unpack them bit by bit in buildImage. The hex path first expands runs into text lines
 * of hex digits, then turns those into '0'/'1' characters, and only then fills the matrix.
 */
package com.dalvitro.sdk.zpl;

import com.dalvitro.sdk.image.PixelImage;
import com.dalvitro.sdk.image.PixelImageFactory;
import com.dalvitro.sdk.util.Base64;
import com.dalvitro.sdk.zpl.graphic.ZplHexGraphic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.InflaterInputStream;

public class ZplDecodeGraphic {

	/**
	 * total is the raster byte count and filas the bytes per row, so total 300 with filas 10 means
	 * 30 rows of 80 pixels; an unknown letter returns null rather than throwing.
	 */
	public static PixelImage decodeGF(String tmpProcedencia, int total, int filas, String dataGrafic) throws Exception {
		if (total < 0 || filas <= 0) {
			throw new IllegalArgumentException("Invalid graphic size: total=" + total + ", bytesPerRow=" + filas);
		}
		return switch (tmpProcedencia) {
			// Under "A", a :Z64: prefix takes the inflate path, capped at total bytes.
			case "A" -> dataGrafic.startsWith(":Z64:") ? decodeZ64(filas, dataGrafic, total)
					: decodeHexRle(total, filas, dataGrafic);
			case "B" -> decodeBinary(total, filas, dataGrafic);
			case "C" -> decodeZ64(filas, dataGrafic, total);
			default -> null;
		};
	}

	public static PixelImage decodeZ64(int widthBytes, String data) throws Exception {
		return decodeZ64(widthBytes, data, Integer.MAX_VALUE);
	}

	private static PixelImage decodeZ64(int widthBytes, String data, int maxBytes) throws Exception {
		// Drops the five-character :Z64: prefix unconditionally, so callers must pass data that
		// starts with it; text after the last colon (when that colon is past index 0) is cut off
		// as the CRC field.
		data = data.substring(5);
		int crcSep = data.lastIndexOf(':');
		String base64data = crcSep > 0 ? data.substring(0, crcSep) : data;
		byte[] rasterBytes = inflate(Base64.getDecoder().decode(base64data), maxBytes);
		return buildImage(widthBytes, rasterBytes);
	}

	public static PixelImage decodeBinary(int total, int widthBytes, String data) throws Exception {
		// The buffer has exactly total bytes: a shorter string leaves zero bytes, which become
		// white pixels, and longer input is ignored; each char keeps only its low eight bits.
		byte[] rasterBytes = new byte[total];
		for (int i = 0; i < Math.min(data.length(), total); i++) {
			rasterBytes[i] = (byte) data.charAt(i);
		}
		return buildImage(widthBytes, rasterBytes);
	}

	private static PixelImage buildImage(int widthBytes, byte[] rasterBytes) {
		int width = widthBytes * 8;
		// Integer division drops a trailing partial row; for example, 25 bytes with widthBytes 10
		// give 2 rows, and the last 5 bytes are unused.
		int height = rasterBytes.length / widthBytes;
		int[][] matrix = new int[height][width];
		for (int row = 0; row < height; row++) {
			for (int b = 0; b < widthBytes; b++) {
				int bite = rasterBytes[row * widthBytes + b] & 0xFF;
				for (int bit = 0; bit < 8; bit++) {
					// The most significant bit is the leftmost pixel; a set bit becomes opaque
					// black (0xFF000000) and a clear bit opaque white.
					boolean isBlack = ((bite >> (7 - bit)) & 0x01) == 1;
					matrix[row][b * 8 + bit] = isBlack ? 0xFF000000 : 0xFFFFFFFF;
				}
			}
		}
		return PixelImageFactory.fromMatrix(matrix);
	}

	private static byte[] inflate(byte[] data, int maxBytes) throws IOException {
		try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(data));
				ByteArrayOutputStream out = new ByteArrayOutputStream()) {

			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				// Caps the output at maxBytes by cutting the chunk that reaches it and stopping;
				// for example, with a cap of 5000 and 4096-byte reads, 4096 bytes are written,
				// then 904, then the loop breaks.
				int remaining = maxBytes - out.size();
				if (n >= remaining) {
					out.write(buf, 0, remaining);
					break;
				}
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	public static CharSequence expandHexRle(int filas, String hexRasterBytesCompress) {
		return expandHexRle(filas, hexRasterBytesCompress, Integer.MAX_VALUE);
	}

	/**
	 * Builds text lines of exactly filas*2 hex digits, each ending in '\n', and stops after
	 * maxLines lines. A line is flushed as soon as it fills, or early by ',' or '!'.
	 */
	private static CharSequence expandHexRle(int filas, String hexRasterBytesCompress, int maxLines) {
		CharSequence out = new StringBuilder();
		int lines = 0;

		final int maxlinea = filas * 2;
		StringBuilder sbLine = new StringBuilder(maxlinea);

		String previousLine = null;

		int rep = 0;
		int repitHex = 0;

		for (int i = 0; i < hexRasterBytesCompress.length() && lines < maxLines; i++) {

			char c = hexRasterBytesCompress.charAt(i);
			boolean writeLine = false;

			int mapCodeAscii = ZplHexGraphic.intVal(c);

			// repeat counters accumulate until the next data character
			if (mapCodeAscii > 0) {
				rep += mapCodeAscii;
				continue;
			}

			if (c == ',') {
				// ',' pads the rest of the current line with '0' (white) and ends it, so a ',' at
				// line start yields a fully white row.
				for (int r = sbLine.length(); r < maxlinea; r++) {
					sbLine.append('0');
				}
				writeLine = true;
			} else if (c == '!') {
				// '!' pads the remainder with 'F', i.e. black pixels, and ends the line.
				for (int r = sbLine.length(); r < maxlinea; r++) {
					sbLine.append('F');
				}
				writeLine = true;
			} else if (c == ':') {
				// ':' emits another copy of the last flushed line and counts it toward maxLines,
				// leaving any partial line in sbLine untouched.
				String current = previousLine;
				out = ((StringBuilder) out).append(current).append('\n');
				lines++;
			} else {
				// Any other character is treated as a hex digit written rep times, or once with no
				// preceding count; with filas 2 (4 digits per line) and rep 3, "F" gives "FFF",
				// and a following "0" completes "FFF0" and flushes it.
				repitHex = rep == 0 ? 1 : rep;

				for (int r = 1; r <= repitHex && lines < maxLines; r++) {
					sbLine.append(c);
					// Flushing inside the run lets a long run wrap onto following lines; the lines
					// < maxLines check stops appending once the row limit is reached.
					if (sbLine.length() >= maxlinea) {
						final String linea = sbLine.toString();
						sbLine.setLength(0);
						out = ((StringBuilder) out).append(linea).append('\n');
						previousLine = linea;
						lines++;
					}
				}
			}

			if (writeLine) {
				final String linea = sbLine.toString();
				sbLine.setLength(0);
				out = ((StringBuilder) out).append(linea).append('\n');
				previousLine = linea;
				lines++;
			}

			// Every non-count character consumes the count, including ',', '!' and ':', which
			// ignore it.
			rep = 0;
		}
		return out;
	}

	/**
	 * Maps each hex digit through ZplHexGraphic.hexToBinary with width 4 and keeps '\n' so rows
	 * stay separated for decodeHexRle.
	 */
	public static CharSequence hexToBinary(CharSequence rasterBytesHex) {
		CharSequence binary = new StringBuilder();
		for (int i = 0; i < rasterBytesHex.length(); i++) {
			char c = rasterBytesHex.charAt(i);
			if (c == '\n') {
				binary = ((StringBuilder) binary).append(c);
				continue;
			}
			binary = ((StringBuilder) binary).append(ZplHexGraphic.hexToBinary(String.valueOf(c), 4));
		}
		return binary;
	}

	public static PixelImage decodeHexRle(int total, int filas, String hexRasterBytesCompress) throws Exception {

		if (total < 0 || filas <= 0) {
			throw new IllegalArgumentException("Invalid graphic size: total=" + total + ", bytesPerRow=" + filas);
		}

		int width = filas * 8;
		// height bounds the expansion, so the compressed data never produces more rows than the
		// matrix holds.
		int height = total / filas;

		CharSequence hexRasterBytes = expandHexRle(filas, hexRasterBytesCompress, height);

		CharSequence binary = hexToBinary(hexRasterBytes);

		int[][] pixelMatrix = new int[height][width];

		int row = 0, col = 0;

		for (int i = 0; i < binary.length(); i++) {
			char c = binary.charAt(i);

			// Each newline advances one row; bits beyond width are dropped and the scan ends at
			// height, while rows the data never reaches keep the int value 0.
			if (c == '\n') {
				row += 1;
				col = 0;
				continue;
			}

			if (row >= height) {
				break;
			}

			// A '0' bit is opaque white; any other character is opaque black.
			final int pixel = c == '0' ? 0xFFFFFFFF : 0xFF000000;

			if (col < width) {
				pixelMatrix[row][col] = pixel;
			}
			col += 1;
		}

		return PixelImageFactory.fromMatrix(pixelMatrix);
	}

}
