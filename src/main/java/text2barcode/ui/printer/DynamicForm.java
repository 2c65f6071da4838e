/*
 * A modal dialog built from a list of Input objects. For each input it adds a label and a field
 * chosen by the input's type, and installs on the input a handler that reads that field. OK calls
 * accept, which asks every handler for its formatted text and stores it in input.value. showDialog
 * returns whether accept completed. The list is the caller's own, so after true the caller reads
 * the values straight from the same Input objects.
 */
package text2barcode.ui.printer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;

import text2barcode.printing.Input;
import text2barcode.utils.Lang;
import text2barcode.utils.Log;
import text2barcode.utils.SwingUtil;

/**
 * Formulario que piden las directivas @INPUT(...) al imprimir: un campo por entrada según su tipo;
 * Aceptar escribe cada valor en input.value.
 */
public class DynamicForm extends javax.swing.JDialog {

    private final List<Input> inputs;
    /**
     * Set only by accept, after every value has been copied. Cancel and the window close leave it
     * false.
     */
    private boolean accepted;

    public DynamicForm(List<Input> inputs) {
        // No owner frame. Because the dialog is modal, setVisible blocks until dispose.
        super((java.awt.Frame) null, true);
        this.inputs = inputs;
        setTitle(Lang.get("DynamicForm.title"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel form = new JPanel(new GridBagLayout());
        form.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        int row = 0;
        for (Input input : inputs) {
            GridBagConstraints c = new GridBagConstraints();
            // One row per input: the label in column 0 and the field in column 1, which takes all
            // extra width.
            c.gridy = row++;
            c.insets = new Insets(4, 4, 4, 8);
            // Labels anchor top-left so they stay beside the first line of a multi-line area.
            c.anchor = GridBagConstraints.FIRST_LINE_START;
            form.add(new JLabel(input.name), c);
            c.gridx = 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            form.add(createField(input), c);
        }
        JButton btnOk = new JButton(Lang.get("DynamicForm.ok"));
        JButton btnCancel = new JButton(Lang.get("DynamicForm.cancel"));
        btnOk.addActionListener(e -> accept());
        btnCancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnOk);
        buttons.add(btnCancel);
        // Enter presses OK.
        getRootPane().setDefaultButton(btnOk);
        // The form sits in a scroll pane, so a long list of inputs stays reachable.
        getContentPane().add(new JScrollPane(form), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.PAGE_END);
        pack();
    }

    /**
     * The field for the input's type; its handler gives the text that replaces the token.
     */
    private JComponent createField(Input input) {
        switch (input.type) {
            case MULTILINE: {
                JTextArea area = new JTextArea(4, 30);
                input.setOnValueHandler(handler(area::getText));
                return new JScrollPane(area);
            }
            case NUMBER: {
                // No minimum or maximum, a step of 1.0 and a start of 0.0.
                JSpinner spinner = new JSpinner(new SpinnerNumberModel(0.0, null, null, 1.0));
                input.setOnValueHandler(handler(() -> {
                    double value = ((Number) spinner.getValue()).doubleValue();
                    // Whole numbers print without decimals (3.0 gives "3"), while fractions keep
                    // them (2.5 gives "2.5").
                    return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
                }));
                return spinner;
            }
            case DATE:
            case TIME: {
                // The editor and the handler share one pattern, so the text produced matches what
                // the spinner shows.
                String pattern = input.type == Input.Type.DATE ? "yyyy-MM-dd" : "HH:mm";
                JSpinner spinner = new JSpinner(new SpinnerDateModel());
                spinner.setEditor(new JSpinner.DateEditor(spinner, pattern));
                input.setOnValueHandler(handler(() -> new SimpleDateFormat(pattern).format((Date) spinner.getValue())));
                return spinner;
            }
            case LABEL:
                // LABEL inputs have nothing to enter and always give empty text.
                input.setOnValueHandler(handler(() -> ""));
                return new JLabel();
            default: {
                JTextField field = new JTextField(30);
                input.setOnValueHandler(handler(field::getText));
                return field;
            }
        }
    }

    /**
     * An adapter in which getValue and getFormattedValue both read the live field text and
     * setValue is ignored. Values are therefore taken at the moment accept runs, not when the
     * field is built.
     */
    private static Input.OnValueHandler<String> handler(java.util.function.Supplier<String> text) {
        return new Input.OnValueHandler<String>() {
            @Override
            public String getValue() {
                return text.get();
            }

            @Override
            public void setValue(String value) {
            }

            @Override
            public String getFormattedValue() {
                return text.get();
            }
        };
    }

    /**
     * If a handler throws, the error is shown, the dialog stays open and accepted stays false.
     * Inputs copied before the failure keep their new values.
     */
    private void accept() {
        try {
            for (Input input : inputs) {
                input.value = input.getOnValueHandler().getFormattedValue();
            }
            accepted = true;
            dispose();
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }

    /**
     * Shows the form (from any thread); false when it was cancelled or closed.
     */
    public boolean showDialog() {
        try {
            // Because the dialog is modal, setVisible returns only after dispose, so accepted
            // already reflects OK or Cancel when it is read.
            return SwingUtil.callOnEdt(() -> {
                setLocationRelativeTo(null);
                setVisible(true);
                return accepted;
            });
        } catch (Exception e) {
            // A failure to show the form is logged and treated as cancelled.
            Log.e(e);
            return false;
        }
    }
}
