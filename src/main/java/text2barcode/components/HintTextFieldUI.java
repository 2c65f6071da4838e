/*
 * Sets the hint as the FlatLaf placeholder text on each component this UI is installed on, and
 * FlatLaf draws it while the field is empty.
 */
package text2barcode.components;

import com.formdev.flatlaf.FlatClientProperties;
import com.formdev.flatlaf.ui.FlatTextFieldUI;

import javax.swing.JComponent;

/**
 * Campo de texto que muestra una pista mientras está vacío.
 */
public class HintTextFieldUI extends FlatTextFieldUI {

    private final String hint;

    public HintTextFieldUI(String hint) {
        this.hint = hint;
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        c.putClientProperty(FlatClientProperties.PLACEHOLDER_TEXT, hint);
    }
}
