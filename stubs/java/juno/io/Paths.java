/*
 * Replacement of the juno library's Paths, written for this project from its callers.
 */
package juno.io;

import java.io.File;

public final class Paths {

    private Paths() {
    }

    /**
     * Joins the parts with the file separator, or with the leading Character when the first part
     * is one; no separator is doubled.
     */
    public static String join(Object... parts) {
        String separator = File.separator;
        int first = 0;
        if (parts.length > 0 && parts[0] instanceof Character) {
            separator = parts[0].toString();
            first = 1;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = first; i < parts.length; i++) {
            String part = String.valueOf(parts[i]);
            if (sb.length() > 0) {
                boolean endsWith = sb.toString().endsWith(separator);
                boolean startsWith = part.startsWith(separator);
                if (endsWith && startsWith) {
                    part = part.substring(separator.length());
                } else if (!endsWith && !startsWith) {
                    sb.append(separator);
                }
            }
            sb.append(part);
        }
        return sb.toString();
    }
}
