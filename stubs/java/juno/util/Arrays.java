/*
 * Replacement of the juno library's Arrays, written for this project from its callers.
 */
package juno.util;

public final class Arrays {

    private Arrays() {
    }

    public static String[] convertArrayToString(Object[] items) {
        String[] result = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            result[i] = String.valueOf(items[i]);
        }
        return result;
    }
}
