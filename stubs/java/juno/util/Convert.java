/*
 * Replacement of the juno library's Convert, written for this project from its callers:
 * only the members the sources call. Never throws on bad input.
 */
package juno.util;

import java.util.Objects;

public final class Convert {

    private Convert() {
    }

    public static int toInt(Object o) {
        return toInt(o, 0);
    }

    public static int toInt(Object o, int def) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return o == null ? def : Integer.parseInt(o.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static float toFloat(Object o) {
        return toFloat(o, 0f);
    }

    public static float toFloat(Object o, float def) {
        if (o instanceof Number) {
            return ((Number) o).floatValue();
        }
        try {
            return o == null ? def : Float.parseFloat(o.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static String toString(Object o) {
        return Objects.toString(o, "");
    }
}
