package com.dalvitro.sdk.zpl;

import com.dalvitro.sdk.image.PixelImage;
import com.dalvitro.sdk.zpl.graphic.ZplCompressedGraphic;

import java.util.Map;

/**
 * Escala una etiqueta ZPL por {@link #factor}: posiciones, tamaños de campo, fuentes, cajas, códigos
 * de barras y los gráficos ^GF.
 */
public class ZplResize {

	public float factor = 1f;

	/**
	 * Per command, the indexes of the comma-separated parameters that are sizes; a negative index
	 * (-i - 1) is a size that must stay at least 1.
	 */
	private static final Map<String, int[]> SIZES = Map.ofEntries(
			Map.entry("FO", new int[]{0, 1}),
			Map.entry("FT", new int[]{0, 1}),
			Map.entry("LH", new int[]{0, 1}),
			Map.entry("PW", new int[]{0}),
			Map.entry("LL", new int[]{0}),
			Map.entry("FB", new int[]{0}),
			Map.entry("A", new int[]{1, 2}),
			Map.entry("CF", new int[]{1, 2}),
			Map.entry("GB", new int[]{0, 1, -3}),
			Map.entry("BY", new int[]{-1, 2}),
			Map.entry("BC", new int[]{1}),
			Map.entry("B3", new int[]{2}),
			Map.entry("BQ", new int[]{-3}));

	public String scale(String zpl) throws Exception {
		StringBuilder out = new StringBuilder(zpl.length());
		int start = zpl.indexOf('^');
		if (start < 0) {
			return zpl;
		}
		out.append(zpl, 0, start);
		while (start >= 0) {
			int next = zpl.indexOf('^', start + 1);
			String command = zpl.substring(start + 1, next < 0 ? zpl.length() : next);
			out.append('^').append(scaleCommand(command));
			start = next;
		}
		return out.toString();
	}

	private String scaleCommand(String command) throws Exception {
		if (command.startsWith("GFA,")) {
			return scaleGraphic(command);
		}
		String code = command.length() >= 2 && SIZES.containsKey(command.substring(0, 2)) ? command.substring(0, 2)
				: command.startsWith("A") ? "A" : null;
		if (code == null) {
			return command;
		}
		// Keep the line break or spaces that follow the parameters
		String body = command.substring(code.length());
		String trimmed = body.stripTrailing();
		String[] params = trimmed.split(",", -1);
		for (int index : SIZES.get(code)) {
			int i = index < 0 ? -index - 1 : index;
			if (i < params.length && params[i].trim().matches("\\d+")) {
				int value = Math.round(Integer.parseInt(params[i].trim()) * factor);
				params[i] = String.valueOf(index < 0 ? Math.max(1, value) : value);
			}
		}
		return code + String.join(",", params) + body.substring(trimmed.length());
	}

	/**
	 * GFA,total,total,bytesPerRow,data: decoded, scaled and encoded again.
	 */
	private String scaleGraphic(String command) throws Exception {
		String body = command.stripTrailing();
		String[] params = body.split(",", 5);
		int total = Integer.parseInt(params[1].trim());
		int bytesPerRow = Integer.parseInt(params[3].trim());
		PixelImage image = ZplDecodeGraphic.decodeGF("A", total, bytesPerRow, params[4]);
		int w = Math.max(1, Math.round(image.getWidth() * factor));
		int h = Math.max(1, Math.round(image.getHeight() * factor));
		String field = new ZplCompressedGraphic(0, 0, image.createScaled(w, h)).generate();
		// "^FO0,0^GFA,...^FS" → "GFA,..."
		return field.substring(field.indexOf("^GFA") + 1, field.length() - 3) + command.substring(body.length());
	}
}
