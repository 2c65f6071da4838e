/*
 * Holds one row's column values by position, plus a copies count that defaults to 1.
 */
package text2barcode.models;

public class RowData {

    private final Object[] values;
    private int copies;

    public RowData(final Object[] values, final int copies) {
        this.values = values;
        this.copies = copies;
    }

    public RowData(final Object[] values) {
        this(values, 1);
    }

    public int getCopies() {
        return copies;
    }

    public void setCopies(final int copies) {
        this.copies = copies;
    }

    public Object[] getValues() {
        return values;
    }

    public int getValueCount() {
        return values.length;
    }

    /**
     * An index past the end gives null, which DatabaseField.format prints as defaultString; a
     * negative index still throws.
     */
    public Object getValue(final int columnIndex) {
        if (columnIndex < values.length) {
            return values[columnIndex];
        }
        return null;
    }

    /**
     * The clone shares the same values array as the original.
     */
    @Override
    public RowData clone() {
        return new RowData(values, copies);
    }

}
