/*
 * Replacement of the juno library's Maps, written for this project from its callers.
 */
package juno.util;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Maps {

    private Maps() {
    }

    /** Key/value pairs, in order. */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> of(Object... keysAndValues) {
        Map<K, V> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((K) keysAndValues[i], (V) keysAndValues[i + 1]);
        }
        return map;
    }

    public static int getInt(Map<String, ?> map, String key, int def) {
        return Convert.toInt(map.get(key), def);
    }

    public static float getFloat(Map<String, ?> map, String key, float def) {
        return Convert.toFloat(map.get(key), def);
    }

    public static String getString(Map<String, ?> map, String key, String def) {
        Object value = map.get(key);
        return value == null ? def : value.toString();
    }
}
