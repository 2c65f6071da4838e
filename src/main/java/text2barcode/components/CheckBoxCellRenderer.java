/*
 * Draws each JList entry as a check box whose tick comes from the list's CheckableListModel by
 * index, not from the list selection.
 */
package text2barcode.components;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

class CheckBoxCellRenderer extends JCheckBox implements ListCellRenderer<Object> {

    private static final EmptyBorder EMPTY_BORDER = new EmptyBorder(6, 6, 6, 6);

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        setBorder(EMPTY_BORDER);

        setComponentOrientation(list.getComponentOrientation());
        setFont(list.getFont());
        setBackground(list.getBackground());
        setForeground(list.getForeground());
        // Assumes the list's model is a CheckableListModel, as configureList sets; any other model
        // throws ClassCastException. The isSelected flag is ignored, so selected rows keep the
        // list background.
        setSelected(((CheckableListModel<?>) list.getModel()).isChecked(index));

        setText((value == null) ? "" : value.toString());
        return this;
    }

}
