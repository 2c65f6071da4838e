/*
 * Replacement of the juno library's Lists, written for this project from its callers.
 */
package juno.util;

import java.util.ArrayList;
import java.util.List;

public final class Lists {

    private Lists() {
    }

    @SafeVarargs
    public static <T> List<T> of(T... items) {
        return new ArrayList<>(java.util.Arrays.asList(items));
    }

    /** The last item, or null for an empty list. */
    public static <T> T getLast(List<T> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
