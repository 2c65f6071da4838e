package text2barcode.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Filtro de nombres de archivo de una plantilla: criterios separados por comas; con * o ? el
 * nombre entero debe coincidir con el comodín, sin ellos basta con que lo contenga. No distingue
 * mayúsculas.
 */
public final class SearchCriteria {

    private final List<Pattern> patterns = new ArrayList<>();

    private SearchCriteria(String criteria) {
        for (String item : criteria.split(",")) {
            item = item.trim();
            if (item.isEmpty()) {
                continue;
            }
            String regex = (item.contains("*") || item.contains("?"))
                    ? Pattern.quote(item).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q")
                    : ".*" + Pattern.quote(item) + ".*";
            patterns.add(Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL));
        }
    }

    public static SearchCriteria get(String criteria) {
        return new SearchCriteria(criteria == null ? "" : criteria);
    }

    /**
     * True when any criterion matches; an empty filter takes every name.
     */
    public boolean matches(String fileName) {
        if (patterns.isEmpty()) {
            return true;
        }
        for (Pattern pattern : patterns) {
            if (pattern.matcher(fileName).matches()) {
                return true;
            }
        }
        return false;
    }
}
