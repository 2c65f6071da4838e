package text2barcode.utils;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Textos de la interfaz, del mismo bundle que usan los formularios.
 */
public final class Lang {

    public static final String BUNDLE = "text2barcode/lang/string";

    private Lang() {
    }

    /**
     * The text of the key with its {0}, {1}... arguments; a missing key gives the key itself, so a
     * worker thread never stops on it.
     */
    public static String get(String key, Object... args) {
        String text;
        try {
            text = ResourceBundle.getBundle(BUNDLE).getString(key);
        } catch (MissingResourceException e) {
            Log.e("Lang.get: missing key '" + key + "'");
            return key;
        }
        return args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
