/*
 * Marks invalid input fields with a red line border and an error tooltip, focuses the field and
 * shows a Toast, while remembering each field's original border and tooltip so that clear can
 * restore them all.
 */
package text2barcode.components;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

public class ErrorProvider {

    private static final Border BORDER_ERROR = BorderFactory.createLineBorder(Color.RED, 1, true);
    private final static Pattern EMAIL_PATTERN = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
    /**
     * Original look per marked component; only the first setError for a component stores it, so
     * the entry holds the state from before any error.
     */
    private final Map<JComponent, BorderPart> components = new HashMap<>();

    public int size() {
        return components.size();
    }

    public void clear() {
        for (Map.Entry<JComponent, BorderPart> entry : components.entrySet()) {
            JComponent component = entry.getKey();
            BorderPart part = entry.getValue();

            component.setBorder(part.border);
            component.setToolTipText(part.oldToolTipText);
        }
        components.clear();
    }

    public String getError(JComponent component) {
        BorderPart part = components.get(component);
        if (part == null) {
            return null;
        }
        return part.oldToolTipText;
    }

    public void setError(JComponent component, String error) {
        if (component == null) {
            return;
        }
        Border oldBorder = component.getBorder();
        String oldToolTipText = component.getToolTipText();

        // Wraps the current border, so marking an already marked field nests another red border;
        // clear still restores the original.
        Border newBorder = BorderFactory.createCompoundBorder(BORDER_ERROR, oldBorder);
        component.setBorder(newBorder);
        component.setToolTipText(error);

        if (!components.containsKey(component)) {
            components.put(component, new BorderPart(oldBorder, oldToolTipText));
        }

        // Each newly marked field takes the focus, so when several are marked in turn the last one
        // ends up focused.
        component.requestFocus();
        log(component);
        
    }

    public boolean notIsEmail(JTextComponent txt, String error) {
        txt.setText(txt.getText().trim());
        if (!EMAIL_PATTERN.matcher(txt.getText()).matches()) {
            setError(txt, error);
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    static void log(JComponent c) {
        Toast t = Toast.makeToast(c, c.getToolTipText(),3000,Toast.Style.ERROR);
        t.show();
    }

    public static class BorderPart {

        Border border;
        String oldToolTipText;

        public BorderPart(Border border, String oldToolTipText) {
            this.border = border;
            this.oldToolTipText = oldToolTipText;
        }

    }
}
