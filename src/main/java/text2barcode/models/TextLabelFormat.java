/*
 * Stores label formats through a shared JSON dao: label code with %column% placeholders, an
 * optional pallet label code, size in inches, charset and a database connection. Static helpers
 * save, delete and look formats up, and the lookups turn any error into null. fillLabelCode
 * substitutes one data row into a label's code. fill loads every stored format into a Swing combo
 * box, where toString shows its name.
 */
package text2barcode.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.io.File;
import java.util.List;
import java.util.Objects;

import javax.swing.JComboBox;

import text2barcode.datasource.DataReaderStrategy;
import text2barcode.datasource.DatabaseType;
import text2barcode.json.JsonDB;
import text2barcode.json.JsonDao;
import text2barcode.json.JsonModel;
import text2barcode.utils.FileManager;
import text2barcode.utils.SysUtils;

@JsonTypeName("label_format")
public class TextLabelFormat extends JsonModel {
    public static final JsonDao<TextLabelFormat> dao = JsonDB.getDao(TextLabelFormat.class);

    @JsonProperty public String name;
    @JsonProperty public String code;
    @JsonProperty public String palletLabelCode;
    @JsonProperty public int palletInterval;
    @JsonProperty public PalletIntervalMode palletIntervalMode = PalletIntervalMode.BY_ITEMS;
    @JsonProperty public float widthInches;
    @JsonProperty public float heightInches;
    @JsonProperty public String charset = SysUtils.getCharsetByOS();
    @JsonProperty public DatabaseConfig databaseConfig;

    public enum PalletIntervalMode {
        BY_ITEMS,
        BY_COPIES
    }

    public static void save(TextLabelFormat model) throws Exception {
        dao.save(model);
    }

    public static void delete(TextLabelFormat model) throws Exception {
        dao.delete(model);
    }

    /**
     * Any failure in the store, not just a missing entry, comes back as null.
     */
    public static TextLabelFormat findByUid(String uid) {
        try {
            return dao.find(uid);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Matches the exact, case-sensitive name, and exceptions during the search also yield null.
     */
    public static TextLabelFormat findByName(String name) {
        try {
            return dao.find(it -> it.name.equals(name));
        } catch (Exception e) {
            return null;
        }
    }

    public static TextLabelFormat findByFileName(File file) {
        try {
            String filename = FileManager.basename(file);

            if (!filename.toUpperCase().startsWith("LABELFORMAT_")) {
                return null;
            }

            // The prefix test ignores case but the remainder keeps its case, so a base name
            // labelformat_Box looks up the format named Box.
            return findByName(filename.substring("LABELFORMAT_".length()));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The box is emptied first, so if reading the store fails it stays empty and only a stack
     * trace is printed.
     */
    public static void fill(JComboBox cbFormats) {
        try {
            cbFormats.removeAllItems();
            List<TextLabelFormat> list = dao.all();

            for (TextLabelFormat model : list) {
                cbFormats.addItem(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the template with the values of
     * a reader data
     */
    public static String fillLabelCode(DataReaderStrategy dataReader, String code) throws Exception {
        Objects.requireNonNull(code, "code is null");

        String[] columnNames = dataReader.getColumnNames();

        // Replaces each %column% token in column order, reading values by index from the reader's
        // current row, and writes a null value as the text null. For example, columns sku and qty
        // with values A1 and 5 turn %sku% x%qty% into A1 x5. Replacement is sequential, so a value
        // that contains a later column's token is replaced as well.
        for (int columnIndex = 0; columnIndex < columnNames.length; columnIndex++) {
            String columnName = columnNames[columnIndex];
            String value = dataReader.getString(columnIndex);
            code = code.replace("%" + columnName + "%", String.valueOf(value));
        }

        return code;
    }

    /**
     * Copies fields by assignment, so the clone shares the same DatabaseConfig object and changing
     * that object's fields affects both formats.
     */
    @Override
    public TextLabelFormat clone() {
        TextLabelFormat labelFormat = new TextLabelFormat();
        labelFormat.name = name;
        labelFormat.code = code;
        labelFormat.palletLabelCode = palletLabelCode;
        labelFormat.palletInterval = palletInterval;
        labelFormat.palletIntervalMode = palletIntervalMode;
        labelFormat.widthInches = widthInches;
        labelFormat.heightInches = heightInches;
        labelFormat.databaseConfig = databaseConfig;
        labelFormat.charset = charset;
        return labelFormat;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Gives every stored format a fixed PostgreSQL connection and query and saves each one,
     * overwriting its previous databaseConfig.
     */
    public static void main(String[] args) throws Exception {
        List<TextLabelFormat> list = dao.all();

        for (TextLabelFormat textLabelFormat : list) {
            DatabaseConfig config = new DatabaseConfig();
            config.type = DatabaseType.POSTGRESQL;
            config.host = "localhost";
            config.port = 5432;
            config.user = "postgres";
            config.password = "<password>";
            config.databaseName = "labelupcloud";
            config.query = "SELECT * FROM \"Product\" LIMIT 100";

            textLabelFormat.databaseConfig = config;

            dao.save(textLabelFormat);
        }
    }
}
