/*
 * Replacement of the juno library's Headers, written for this project from its callers: HTTP
 * header lines in insertion order, looked up by name ignoring case.
 */
package juno.http;

import java.util.ArrayList;
import java.util.List;

public class Headers {

    private final List<String[]> items = new ArrayList<>();

    /** Names and values in turn. */
    public static Headers of(String... namesAndValues) {
        Headers headers = new Headers();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            headers.add(namesAndValues[i], namesAndValues[i + 1]);
        }
        return headers;
    }

    public Headers add(String name, String value) {
        items.add(new String[]{name, value});
        return this;
    }

    /** A raw "Name: value" line, split at the first colon. */
    public Headers add(String line) {
        int colon = line.indexOf(':');
        if (colon < 0) {
            return add(line.trim(), "");
        }
        return add(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
    }

    public int size() {
        return items.size();
    }

    public String getName(int index) {
        return items.get(index)[0];
    }

    public String getValue(int index) {
        return items.get(index)[1];
    }

    public String getValue(String name, String def) {
        for (String[] item : items) {
            if (item[0].equalsIgnoreCase(name)) {
                return item[1];
            }
        }
        return def;
    }

    public String getContentType() {
        return getValue("Content-Type", null);
    }

    public String getContentDisposition() {
        return getValue("Content-Disposition", null);
    }

    /** -1 when absent or unreadable. */
    public long getContentLength() {
        try {
            return Long.parseLong(getValue("Content-Length", "-1").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String[] item : items) {
            sb.append(item[0]).append(": ").append(item[1]).append('\n');
        }
        return sb.toString();
    }
}
