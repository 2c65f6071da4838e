/*
 * Turns raw column values into label text and fills label templates with that text. Each
 * DatabaseField holds the settings for one column. format converts a value by column type, then
 * applies padding, truncation, space removal and prefix/suffix in that fixed order. fillLabelCode
 * pairs fields with the columns of a single RowData by list position and replaces every %name%
 * placeholder. fillPalletLabelCode first merges each field's values across many rows, then
 * substitutes the merged results. findByName and createFieldsFromColumnNames match saved field
 * settings to columns by name.
 */
package text2barcode.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import juno.util.Strings;

import text2barcode.datasource.ColumnType;
import text2barcode.utils.Log;

public class DatabaseField implements Cloneable {

    @JsonProperty public String name;
    @JsonProperty public ColumnType type = ColumnType.STRING;
    /**
     * Sample value for the column; the JSON constructor passes it through
     * ColumnType.convertValuePreview using the already resolved type.
     */
    @JsonProperty public Object valuePreview;
    @JsonProperty public String decimalSeparator = ".";
    @JsonProperty public String groupSeparator = ",";
    /**
     * Sets both the minimum and the maximum fraction digits of numeric output, so values are
     * rounded or zero-filled to exactly this many places.
     */
    @JsonProperty public int numberOfDecimals = 2;
    /**
     * Used as a SimpleDateFormat or DateTimeFormatter pattern, depending on the class of the value
     * being formatted.
     */
    @JsonProperty public String dateFormat = "yyyy-MM-dd";
    @JsonProperty public boolean minLengthEnabled;
    @JsonProperty public int minLength = 8;
    @JsonProperty public TextDirection paddingDirection = TextDirection.LEFT;
    /**
     * The whole string is repeated once per missing character, so a value longer than one
     * character can push the result past minLength.
     */
    @JsonProperty public String paddingCharacter = "0";
    @JsonProperty public boolean maxLengthEnabled;
    /**
     * Counts only the formatted value: prefix and suffix are added afterwards and are never cut.
     */
    @JsonProperty public int maxLength = 10;
    /**
     * LEFT keeps the last maxLength characters and RIGHT keeps the first ones.
     */
    @JsonProperty public TextDirection truncateDirection = TextDirection.RIGHT;
    /**
     * When true, format removes every space after the length rules have run and before the
     * affixes, so the final text can end up shorter than minLength.
     */
    @JsonProperty public boolean trimBeforeAffixes = false;
    /**
     * Printed for null values and for blank date text, and still wrapped in prefix and suffix.
     */
    @JsonProperty public String defaultString = "NULL";
    @JsonProperty public String prefix = "";
    @JsonProperty public String suffix = "";

    public enum TextDirection {
        LEFT, RIGHT
    }

    /**
     * Keeps the field initialiser defaults; createFieldsFromColumnNames uses it for columns that
     * have no saved settings.
     */
    public DatabaseField() {
        this.type = ColumnType.STRING;
    }

    /**
     * Jackson builds instances through this constructor, so loaded settings are normalised. A null
     * type becomes STRING, text settings go through Strings.ifEmpty with the same defaults as the
     * initialisers, and null directions fall back to LEFT padding and RIGHT truncation. Negative
     * decimal counts and lengths are raised to 0.
     */
    @JsonCreator
    public DatabaseField(
            @JsonProperty("name") String name,
            @JsonProperty("type") ColumnType type,
            @JsonProperty("valuePreview") Object valuePreview,
            @JsonProperty("decimalSeparator") String decimalSeparator,
            @JsonProperty("groupSeparator") String groupSeparator,
            @JsonProperty("numberOfDecimals") int numberOfDecimals,
            @JsonProperty("dateFormat") String dateFormat,
            @JsonProperty("minLengthEnabled") boolean minLengthEnabled,
            @JsonProperty("minLength") int minLength,
            @JsonProperty("paddingDirection") TextDirection paddingDirection,
            @JsonProperty("paddingCharacter") String paddingCharacter,
            @JsonProperty("maxLengthEnabled") boolean maxLengthEnabled,
            @JsonProperty("maxLength") int maxLength,
            @JsonProperty("truncateDirection") TextDirection truncateDirection,
            @JsonProperty("trimBeforeAffixes") boolean trimBeforeAffixes,
            @JsonProperty("defaultString") String defaultString,
            @JsonProperty("prefix") String prefix,
            @JsonProperty("suffix") String suffix
    ) {
        this.name = name;
        // The type must be resolved before the preview conversion on the next line, because that
        // conversion depends on it.
        this.type = normalizeType(type);
        this.valuePreview = ColumnType.convertValuePreview(this.type, valuePreview);
        this.decimalSeparator = Strings.ifEmpty(decimalSeparator, ".");
        this.groupSeparator = Strings.ifEmpty(groupSeparator, ",");
        this.numberOfDecimals = Math.max(0, numberOfDecimals);
        this.dateFormat = Strings.ifEmpty(dateFormat, "yyyy-MM-dd");
        this.minLengthEnabled = minLengthEnabled;
        this.minLength = Math.max(0, minLength);
        this.paddingDirection = paddingDirection != null ? paddingDirection : TextDirection.LEFT;
        this.paddingCharacter = Strings.ifEmpty(paddingCharacter, "0");
        this.maxLengthEnabled = maxLengthEnabled;
        this.maxLength = Math.max(0, maxLength);
        this.truncateDirection = truncateDirection != null ? truncateDirection : TextDirection.RIGHT;
        this.trimBeforeAffixes = trimBeforeAffixes;
        this.defaultString = Strings.ifEmpty(defaultString, "NULL");
        this.prefix = Strings.ifEmpty(prefix, "");
        this.suffix = Strings.ifEmpty(suffix, "");
    }

    /**
     * Shared null guard for the constructor, format and fillPalletLabelCode, since the public type
     * field can be set to null directly.
     */
    private static ColumnType normalizeType(ColumnType type) {
        return type != null ? type : ColumnType.STRING;
    }

    @Override public String toString() {
        return "DatabaseField{" + "name=" + name + ", type=" + type + ", valuePreview=" + valuePreview + ", decimalSeparator=" + decimalSeparator + ", groupSeparator=" + groupSeparator + ", numberOfDecimals=" + numberOfDecimals + ", dateFormat=" + dateFormat + ", minLengthEnabled=" + minLengthEnabled + ", minLength=" + minLength + ", paddingDirection=" + paddingDirection + ", paddingCharacter=" + paddingCharacter + ", maxLengthEnabled=" + maxLengthEnabled + ", maxLength=" + maxLength + ", truncateDirection=" + truncateDirection + ", trimBeforeAffixes=" + trimBeforeAffixes + ", defaultString=" + defaultString + ", prefix=" + prefix + ", suffix=" + suffix + '}';
    }

    /**
     * super.clone copies every field, so the copy and the original share the same valuePreview
     * object.
     */
    @Override public DatabaseField clone() {
        try {
            DatabaseField cloned = (DatabaseField) super.clone();
            cloned.valuePreview = valuePreview;
            return cloned;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError("Cloning not supported", e);
        }
    }

    /**
     * Returns str joined repeat times, for example repeat("0", 3) gives "000". Null or empty str,
     * or a count of zero or less, gives empty text.
     */
    public static String repeat(String str, final int repeat) {
        if (str == null || str.isEmpty() || repeat <= 0) {
            return "";
        }
        final var builder = new StringBuilder(str.length() * repeat);
        for (var i = 0; i < repeat; i++) {
            builder.append(str);
        }
        return builder.toString();
    }

    /**
     * A null value skips type handling and the length rules and becomes defaultString with prefix
     * and suffix only. For other values, padding runs before truncation and can itself be cut off.
     * Example with minLength 8, LEFT padding with "0", no max length and prefix "A": the STRING
     * value 42 gives "42", then "00000042", then "A00000042".
     */
    public String format(final Object value) {
        if (value == null) {
            return applyAffixes(defaultString);
        }
        final var effectiveType = normalizeType(type);
        // Kept as is for types without a dedicated formatter, and for numeric columns whose value
        // is not a Number, such as numbers read as text.
        var formattedValue = value.toString();
        if (effectiveType.isDateLike()) {
            formattedValue = formatDateValue(value);
        } else if (effectiveType.isNumeric() && value instanceof Number) {
            formattedValue = formatNumberValue(value);
        } else if (effectiveType.isBoolean()) {
            formattedValue = formatBooleanValue(value);
        } else if (effectiveType.isBinary()) {
            formattedValue = formatBlobValue(value);
        }
        // Keeps the length rules below from ever receiving null.
        if (formattedValue == null) {
            formattedValue = defaultString;
        }
        if (minLengthEnabled && paddingCharacter != null && !paddingCharacter.isEmpty()) {
            formattedValue = applyMinLength(formattedValue);
        }
        if (maxLengthEnabled) {
            formattedValue = applyMaxLength(formattedValue);
        }
        if (trimBeforeAffixes) {
            formattedValue = formattedValue.replace(" ", "");
        }
        return applyAffixes(formattedValue);
    }

    /**
     * Date and Timestamp values go through SimpleDateFormat, while LocalDate and LocalDateTime go
     * through DateTimeFormatter; a new formatter is built on each call. Any other value is treated
     * as text. Blank text becomes defaultString, ISO yyyy-MM-dd text is reformatted with
     * dateFormat, and anything else is returned trimmed but otherwise unchanged.
     */
    private String formatDateValue(final Object value) {
        if (value == null) {
            return defaultString;
        }
        try {
            if (value instanceof java.util.Date) {
                return new java.text.SimpleDateFormat(dateFormat)
                        .format((java.util.Date) value);
            } else if (value instanceof java.sql.Timestamp) {
                return new java.text.SimpleDateFormat(dateFormat)
                        .format((java.sql.Timestamp) value);
            } else if (value instanceof java.time.LocalDate) {
                return ((java.time.LocalDate) value)
                        .format(java.time.format.DateTimeFormatter.ofPattern(dateFormat));
            } else if (value instanceof java.time.LocalDateTime) {
                return ((java.time.LocalDateTime) value)
                        .format(java.time.format.DateTimeFormatter.ofPattern(dateFormat));
            } else {
                String str = value.toString().trim();
                if (str.isEmpty()) {
                    return defaultString;
                }
                // Try an ISO date string; otherwise keep the text unchanged
                try {
                    return java.time.LocalDate.parse(str)
                            .format(java.time.format.DateTimeFormatter.ofPattern(dateFormat));
                } catch (java.time.format.DateTimeParseException ignored) {}
                return str;
            }
        } catch (IllegalArgumentException e) {
            // Reached when SimpleDateFormat or DateTimeFormatter.ofPattern rejects dateFormat as
            // invalid, so a bad pattern prints this fixed text instead of failing the label.
            return "Error Date Format";
        }
    }

    /**
     * Builds a new DecimalFormat on each call so that settings never carry over between fields.
     * With the defaults "." and "," and 2 decimals, 1234.5 becomes "1,234.50". With
     * numberOfDecimals 0 it becomes "1,234" under DecimalFormat's default half-even rounding. With
     * an empty group separator it becomes "1234.50".
     */
    private String formatNumberValue(final Object value) {
        final var decimalFormat = new DecimalFormat();
        // An empty or null group separator turns grouping off completely instead of falling back
        // to a default.
        final boolean useGrouping = groupSeparator != null && !groupSeparator.isEmpty();
        final boolean useDecimal = decimalSeparator != null && !decimalSeparator.isEmpty();
        decimalFormat.setGroupingUsed(useGrouping);
        decimalFormat.setGroupingSize(3);
        decimalFormat.setDecimalSeparatorAlwaysShown(numberOfDecimals > 0);
        final var symbols = decimalFormat.getDecimalFormatSymbols();
        // Only the first character of each configured separator is used; an empty decimal
        // separator falls back to '.'.
        symbols.setDecimalSeparator(useDecimal ? decimalSeparator.charAt(0) : '.');
        symbols.setGroupingSeparator(useGrouping ? groupSeparator.charAt(0) : ',');
        decimalFormat.setDecimalFormatSymbols(symbols);
        decimalFormat.setMinimumFractionDigits(numberOfDecimals);
        decimalFormat.setMaximumFractionDigits(numberOfDecimals);
        return decimalFormat.format(value);
    }

    /**
     * Booleans print as "true" or "false"; other values, such as numeric flags, print through
     * toString.
     */
    private String formatBooleanValue(final Object value) {
        if (value == null) {
            return defaultString;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "true" : "false";
        }
        return value.toString();
    }

    /**
     * Byte arrays are decoded with the platform default charset; other values print through
     * toString.
     */
    private String formatBlobValue(final Object value) {
        if (value == null) {
            return defaultString;
        }
        if (value instanceof byte[]) {
            return new String((byte[]) value);
        }
        return value.toString();
    }

    /**
     * Pads only when the text is shorter than minLength; a minLength of 0, or one at or below the
     * current length, leaves the text unchanged.
     */
    private String applyMinLength(final String formattedValue) {
        if (formattedValue != null && paddingCharacter != null && !paddingCharacter.isEmpty()) {
            final var paddingLength = minLength - formattedValue.length();
            if (paddingLength <= 0) {
                return formattedValue;
            }
            final var padding = repeat(paddingCharacter, paddingLength);
            // Falls back to LEFT because the public field may have been set to null after
            // construction.
            final var direction = paddingDirection != null ? paddingDirection : TextDirection.LEFT;
            return direction == TextDirection.LEFT ? padding 
                    + formattedValue : formattedValue + padding;
        }
        return formattedValue;
    }

    /**
     * Truncates only text longer than maxLength. Example with maxLength 10 and "ABCDEFGHIJKL":
     * RIGHT keeps "ABCDEFGHIJ" and LEFT keeps "CDEFGHIJKL". A maxLength of 0 gives empty text for
     * any non-empty value.
     */
    private String applyMaxLength(final String formattedValue) {
        if (formattedValue != null && maxLength >= 0 && formattedValue.length() > maxLength) {
            final var direction = truncateDirection != null ? truncateDirection 
                    : TextDirection.RIGHT;
            return direction == TextDirection.LEFT ? formattedValue.substring(
                    formattedValue.length() - maxLength) : formattedValue.substring(0, maxLength);
        }
        return formattedValue;
    }

    /**
     * Affixes are added after the length rules, so they are never padded, truncated or stripped of
     * spaces.
     */
    private String applyAffixes(final String value) {
        var result = value == null ? defaultString : value;
        if (prefix != null && !prefix.isEmpty()) {
            result = prefix + result;
        }
        if (suffix != null && !suffix.isEmpty()) {
            result = result + suffix;
        }
        return result;
    }

    /**
     * Returns the first non-null field whose name equals name exactly, case included. A null list,
     * a null name or no match gives null.
     */
    public static DatabaseField findByName(final List<DatabaseField> list, final String name) {
        if (list == null || name == null) {
            return null;
        }
        for (final var field : list) {
            if (field != null && Objects.equals(field.name, name)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Builds one field per column name, in the order of columnNames, which must not be null. A
     * column with saved settings gets a clone of the first matching field, so changing the
     * result's settings leaves the source fields alone. Any other column gets a new STRING field
     * with default settings and no preview. A null databaseFields list makes every column a new
     * default field.
     */
    public static List<DatabaseField> createFieldsFromColumnNames(
            final List<DatabaseField> databaseFields, final List<String> columnNames) {
        final List<DatabaseField> result = new java.util.ArrayList<>(columnNames.size());
        for (final var name : columnNames) {
            DatabaseField field;
            final var matchingField = findByName(databaseFields, name);
            if (matchingField != null) {
                field = matchingField.clone();
            } else {
                field = new DatabaseField();
                field.name = name;
                field.type = ColumnType.STRING;
                field.valuePreview = null;
            }
            result.add(field);
        }
        return result;
    }

    /**
     * Field i is formatted with column i of the row, so the field list must follow column order;
     * columns past the row's end print defaultString. Each field's %name% placeholder is replaced
     * everywhere it occurs, field by field in list order, and later fields also scan text inserted
     * by earlier ones. Example: code "%SKU%-%QTY%", fields SKU and QTY and row values "A1" and 5
     * give "A1-5". Null or empty code, a null list or a null row returns code unchanged.
     */
    public static String fillLabelCode(String code, 
            List<DatabaseField> fields, RowData rowData
    ) {
        Log.d("DatabaseField.fillLabelCode start");
        if (code == null || code.isEmpty() || fields == null || rowData == null) {
            Log.d("DatabaseField.fillLabelCode end");
            return code;
        }
        final var result = new StringBuilder(code);
        for (int col = 0; col < fields.size(); col++) {
            final var field = fields.get(col);
            if (field == null || field.name == null) {
                continue;
            }
            final var placeholder = "%" + field.name + "%";
            // Each field's value is formatted once, before the search loop, and the same text is
            // used for every occurrence.
            final var replacement = field.format(rowData.getValue(col));
            int startIndex;
            while ((startIndex = result.indexOf(placeholder)) != -1) {
                result.replace(startIndex, startIndex + placeholder.length(), replacement);
            }
        }
        Log.d("DatabaseField.fillLabelCode end");
        return result.toString();
    }

    /**
     * Builds one label for a group of rows. Each field's non-null values from all rows are merged
     * with ColumnType.mergeValues for the field's type, and the merged values are then substituted
     * as in fillLabelCode. Fields are matched to row columns by position but to merged values by
     * name. Two fields with the same name therefore share one merged entry, and both print with
     * the first field's settings.
     */
    public static String fillPalletLabelCode(
            String code,
            List<DatabaseField> fields,
            List<RowData> accumulateRows) {
        Log.d("DatabaseField.fillPalletLabelCode start");
        if (code == null || code.isEmpty() || fields == null || accumulateRows == null || accumulateRows.isEmpty()) {
            Log.d("DatabaseField.fillPalletLabelCode end");
            return code;
        }
        // LinkedHashMap keeps field names in first-seen order, which is the order their
        // placeholders are replaced in.
        Map<String, Object> fieldValues = new LinkedHashMap<>();
        for (final var rowData : accumulateRows) {
            if (rowData == null) {
                continue;
            }
            for (int i = 0; i < fields.size(); i++) {
                final var field = fields.get(i);
                if (field == null || field.name == null) {
                    continue;
                }
                final var value = rowData.getValue(i);
                // Null values are skipped; a field that is null in every row keeps a null entry,
                // which prints its default text as on the item labels.
                if (value == null) {
                    fieldValues.putIfAbsent(field.name, null);
                    continue;
                }
                // On a field's first non-null value this lookup gives null, so mergeValues
                // receives null as its starting value.
                final var existingValue = fieldValues.get(field.name);
                fieldValues.put(field.name, ColumnType.mergeValues(
                        normalizeType(field.type), existingValue, value));
            }
        }
        final var result = new StringBuilder(code);
        fieldValues.forEach((key, value) -> {
            final var placeholder = "%" + key + "%";
            final var field = findByName(fields, key);
            final var replacement = field == null ? "" : field.format(value);
            int startIndex;
            while ((startIndex = result.indexOf(placeholder)) != -1) {
                result.replace(startIndex, startIndex + placeholder.length(), replacement);
            }
        });
        Log.d("DatabaseField.fillPalletLabelCode end");
        return result.toString();
    }

    public static void main(String[] args) {
        System.out.println("00010 07".replace(" ", ""));
    }

}
