/*
 * Edits the per-label processing options of a T2bTemplate: text replacement rules, injected text,
 * print margin, image threshold and the Python script. reload copies the model into the widgets
 * and commit writes them back. The replacement rules live in a DefaultTableModel whose rows are
 * rebuilt from model.replacements on reload and turned back into T2bReplacement objects on commit.
 * The page is always visible in the wizard.
 */
package text2barcode.ui.services.form;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.DefaultTableModel;

import juno.util.Convert;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;

import text2barcode.components.MonokaiEditor;
import text2barcode.components.mediator.DialogMediator;
import text2barcode.components.mediator.WizardPage;
import text2barcode.models.T2bReplacement;
import text2barcode.models.T2bTemplate;
import text2barcode.utils.Lang;

/**
 * Opciones de impresión: reemplazos del texto, texto inyectado en cada etiqueta, margen, umbral de
 * imagen y el script de Python del servicio.
 */
public class OptionsPanel extends WizardPage<T2bTemplate> {

    /**
     * Four columns in this order: description, target, replacement and regex. commit reads them by
     * the indexes 0 to 3, so reordering the columns means changing commit as well. The table
     * starts with zero rows.
     */
    final DefaultTableModel replacements = new DefaultTableModel(new Object[]{
        Lang.get("OptionsPanel.col.description"), Lang.get("OptionsPanel.col.target"),
        Lang.get("OptionsPanel.col.replacement"), Lang.get("OptionsPanel.col.regex")}, 0) {
        @Override
        public Class<?> getColumnClass(int column) {
            // Declaring the regex column as Boolean makes JTable draw and edit it as a check box;
            // the other columns are plain text.
            return column == 3 ? Boolean.class : String.class;
        }
    };
    final JTable tableReplacements = new JTable(replacements);
    final JTextArea txtTextInyection = new JTextArea(3, 30);
    final JCheckBox checkPrintMargin = new JCheckBox(Lang.get("OptionsPanel.checkPrintMargin"));
    /**
     * The threshold defaults to 127 and is kept within 0..255 in steps of 1, the range of one
     * unsigned byte.
     */
    final JSpinner spinThreshold = new JSpinner(new SpinnerNumberModel(127, 0, 255, 1));
    final JCheckBox checkPython = new JCheckBox(Lang.get("OptionsPanel.checkPython"));
    final MonokaiEditor pythonEditor = new MonokaiEditor(SyntaxConstants.SYNTAX_STYLE_PYTHON);

    public OptionsPanel(DialogMediator<T2bTemplate> mediator) {
        super(mediator, "OptionsPanel.title", "OptionsPanel.desc");
        JScrollPane tableScroll = new JScrollPane(tableReplacements);
        tableScroll.setPreferredSize(new Dimension(400, 110));
        JButton btnAdd = new JButton("+");
        JButton btnRemove = new JButton("-");
        // New rows start blank with regex off; a row whose target stays empty is dropped on
        // commit.
        btnAdd.addActionListener(e -> replacements.addRow(new Object[]{"", "", "", false}));
        btnRemove.addActionListener(e -> {
            int row = tableReplacements.getSelectedRow();
            // getSelectedRow returns -1 when nothing is selected, so the button then does nothing.
            if (row >= 0) {
                replacements.removeRow(row);
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(btnAdd);
        buttons.add(btnRemove);
        addRow("OptionsPanel.lblReplacements", tableScroll);
        addRow(null, buttons);
        addRow("OptionsPanel.lblTextInyection", new JScrollPane(txtTextInyection));
        addRow(null, checkPrintMargin);
        addRow("OptionsPanel.lblThreshold", spinThreshold);
        addRow(null, checkPython);
        RTextScrollPane pythonScroll = new RTextScrollPane(pythonEditor);
        pythonScroll.setPreferredSize(new Dimension(400, 120));
        addRow("OptionsPanel.lblPython", pythonScroll);
    }

    @Override
    protected void reload(T2bTemplate model) {
        // Old rows are cleared first so that reloading the same model twice does not duplicate the
        // rules.
        replacements.setRowCount(0);
        for (T2bReplacement r : model.replacements) {
            replacements.addRow(new Object[]{r.description, r.target, r.replacement, r.isRegularExpression});
        }
        txtTextInyection.setText(model.textInyection);
        checkPrintMargin.setSelected(model.printMargin);
        spinThreshold.setValue(model.imageThreshold);
        checkPython.setSelected(model.isPythonScriptEnabled);
        pythonEditor.setText(model.pythonScript);
    }

    @Override
    protected void commit(T2bTemplate model) {
        // A cell still being edited keeps its text in the editor, not in the table model. Stopping
        // the edit writes it into the model, so the loop below sees the last keystrokes.
        if (tableReplacements.isEditing()) {
            tableReplacements.getCellEditor().stopCellEditing();
        }
        // The model's list is emptied and refilled in place, so the row order in the table becomes
        // the rule order.
        model.replacements.clear();
        for (int i = 0; i < replacements.getRowCount(); i++) {
            String target = Convert.toString(replacements.getValueAt(i, 1));
            // Rules without a target are skipped, for example a row added with + and never filled
            // in.
            if (target.isEmpty()) {
                continue;
            }
            // Boolean.TRUE.equals treats a null or non-Boolean cell as false, so an unset check
            // counts as a plain-text rule.
            T2bReplacement r = new T2bReplacement(target, Convert.toString(replacements.getValueAt(i, 2)),
                    Boolean.TRUE.equals(replacements.getValueAt(i, 3)));
            r.description = Convert.toString(replacements.getValueAt(i, 0));
            model.replacements.add(r);
        }
        model.textInyection = txtTextInyection.getText();
        model.printMargin = checkPrintMargin.isSelected();
        // The spinner's model has already kept the value within 0..255.
        model.imageThreshold = Convert.toInt(spinThreshold.getValue());
        model.isPythonScriptEnabled = checkPython.isSelected();
        model.pythonScript = pythonEditor.getText();
    }

    @Override
    public boolean isColleagueVisible() {
        return true;
    }
}
