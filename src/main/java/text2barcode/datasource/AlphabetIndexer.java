package text2barcode.datasource;

/**
 * Nombres de columna estilo hoja de cálculo: A, B, ..., Z, AA, AB, ...
 */
public final class AlphabetIndexer {

    private AlphabetIndexer() {
    }

    public static String[] generateHeaders(int count) {
        String[] headers = new String[Math.max(0, count)];
        for (int i = 0; i < headers.length; i++) {
            StringBuilder sb = new StringBuilder();
            for (int n = i + 1; n > 0; n = (n - 1) / 26) {
                sb.insert(0, (char) ('A' + (n - 1) % 26));
            }
            headers[i] = sb.toString();
        }
        return headers;
    }
}
