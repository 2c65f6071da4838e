package text2barcode.components;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renderer por defecto de las listas: el texto del elemento con margen. Compartido por todas las
 * listas, así que no guarda estado propio.
 */
public class LabelListCell extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
        return this;
    }
}
