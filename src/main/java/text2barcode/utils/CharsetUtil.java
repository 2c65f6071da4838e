package text2barcode.utils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Resuelve los nombres de página de códigos de las plantillas sin lanzar excepciones.
 */
public final class CharsetUtil {

	/**
	 * Charset used when a name is empty or unknown.
	 */
	public static final Charset FALLBACK = StandardCharsets.UTF_8;

	private CharsetUtil() {
	}

	public static Charset tryResolve(String name) {
		try {
			return name == null || name.isBlank() ? FALLBACK : Charset.forName(name.trim());
		} catch (RuntimeException e) {
			Log.d("CharsetUtil.tryResolve: unknown charset '%s', using %s", name, FALLBACK);
			return FALLBACK;
		}
	}

	public static byte[] toBytes(String text, Charset charset) {
		return text.getBytes(charset == null ? FALLBACK : charset);
	}

	public static String toString(byte[] data, String charsetName) {
		return new String(data, tryResolve(charsetName));
	}
}
