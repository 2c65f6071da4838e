/*
 * Replacement of the juno library's Strings, written for this project from its callers:
 * only the members the sources call. Not the original library.
 */
package juno.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import org.apache.commons.lang3.StringUtils;

public final class Strings {

    private Strings() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        return StringUtils.isBlank(s);
    }

    public static String ifEmpty(String s, String def) {
        return isEmpty(s) ? def : s;
    }

    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static String join(Iterable<?> items, String delimiter) {
        return join(items, delimiter, String::valueOf);
    }

    public static String join(Object[] items, String delimiter) {
        return join(Arrays.asList(items), delimiter);
    }

    public static <T> String join(T[] items, Function<? super T, ?> mapper) {
        return join(Arrays.asList(items), ", ", mapper);
    }

    public static <T> String join(T[] items, String delimiter, Function<? super T, ?> mapper) {
        return join(Arrays.asList(items), delimiter, mapper);
    }

    private static <T> String join(Iterable<T> items, String delimiter, Function<? super T, ?> mapper) {
        StringBuilder sb = new StringBuilder();
        for (T item : items) {
            if (sb.length() > 0) {
                sb.append(delimiter);
            }
            sb.append(mapper.apply(item));
        }
        return sb.toString();
    }

    /** Splits on the literal delimiter; with keepDelimiter each piece keeps its trailing delimiter. */
    public static List<String> splitNonRegex(String text, String delimiter, boolean keepDelimiter) {
        List<String> pieces = new ArrayList<>();
        int start = 0;
        int index;
        while ((index = text.indexOf(delimiter, start)) >= 0) {
            int end = keepDelimiter ? index + delimiter.length() : index;
            pieces.add(text.substring(start, end));
            start = index + delimiter.length();
        }
        pieces.add(text.substring(start));
        return pieces;
    }

    /** The text between the first start and the next end; null when start is absent. */
    public static String subStr(String text, String start, String end) {
        if (text == null) {
            return null;
        }
        int from = text.indexOf(start);
        if (from < 0) {
            return null;
        }
        from += start.length();
        int to = text.indexOf(end, from);
        return to < 0 ? text.substring(from) : text.substring(from, to);
    }
}
