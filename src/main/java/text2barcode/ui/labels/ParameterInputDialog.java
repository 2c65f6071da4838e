/*
 * A static helper that asks for a value for each query parameter in a single OK/Cancel dialog.
 * Each parameter gets a ":name" label beside a text field in a two-column grid. The values come
 * back in a map that keeps the set's iteration order.
 */
package text2barcode.ui.labels;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Pide un valor para cada parámetro :nombre de una consulta. Cancelar deja cada valor vacío.
 */
public class ParameterInputDialog {

    private ParameterInputDialog() {
    }

    public static Map<String, String> showDialog(Component parent, Set<String> params) {
        // Zero rows means the grid adds rows as needed, with two columns: label and field.
        JPanel panel = new JPanel(new GridLayout(0, 2, 8, 6));
        Map<String, JTextField> fields = new LinkedHashMap<>();
        for (String param : params) {
            JTextField field = new JTextField(20);
            panel.add(new JLabel(":" + param));
            panel.add(field);
            fields.put(param, field);
        }
        boolean ok = JOptionPane.showConfirmDialog(parent, panel, "Query parameters", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION;
        Map<String, String> values = new LinkedHashMap<>();
        // Every parameter gets a key even when the dialog is cancelled, so callers always find
        // each name. An empty set yields an empty map.
        fields.forEach((param, field) -> values.put(param, ok ? field.getText() : ""));
        return values;
    }
}
