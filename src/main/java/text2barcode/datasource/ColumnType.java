package text2barcode.datasource;

import java.math.BigDecimal;

/**
 * Tipo de una columna de datos; el nombre de la constante se guarda en el JSON del formato.
 */
public enum ColumnType {
    STRING,
    INTEGER,
    LONG,
    REAL,
    BOOLEAN,
    DATE,
    BLOB,
    UNKNOWN;

    public boolean isNumeric() {
        return this == INTEGER || this == LONG || this == REAL;
    }

    public boolean isDateLike() {
        return this == DATE;
    }

    public boolean isBoolean() {
        return this == BOOLEAN;
    }

    public boolean isBinary() {
        return this == BLOB;
    }

    /**
     * Padding to a minimum length applies to the text of every type but binary data.
     */
    public boolean supportsMinLength() {
        return !isBinary();
    }

    public boolean supportsMaxLength() {
        return !isBinary();
    }

    /**
     * The stored preview value as the type's Java value (a number from its text, for example); a
     * value that does not convert is kept as it is.
     */
    public static Object convertValuePreview(ColumnType type, Object value) {
        if (value == null || type == null) {
            return value;
        }
        String text = value.toString().trim();
        try {
            switch (type) {
                case INTEGER:
                    return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text);
                case LONG:
                    return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text);
                case REAL:
                    return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(text);
                case BOOLEAN:
                    return value instanceof Boolean ? value : Boolean.valueOf(text);
                case STRING:
                    return value.toString();
                default:
                    return value;
            }
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /**
     * Combines the values of a column over the rows of a pallet: numbers are added up; any other
     * type keeps the first value.
     */
    public static Object mergeValues(ColumnType type, Object existing, Object value) {
        if (existing == null) {
            return value;
        }
        if (value == null || !type.isNumeric()) {
            return existing;
        }
        try {
            BigDecimal sum = new BigDecimal(existing.toString().trim()).add(new BigDecimal(value.toString().trim()));
            switch (type) {
                case INTEGER:
                    return sum.intValue();
                case LONG:
                    return sum.longValue();
                default:
                    return sum.doubleValue();
            }
        } catch (NumberFormatException e) {
            return existing;
        }
    }
}
