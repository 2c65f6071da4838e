/*
 * Extends DefaultListModel with a tick per element, which configureList wires to a JList through
 * CheckBoxCellRenderer and a click listener that toggles the tick under the pointer.
 */
package text2barcode.components;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

public class CheckableListModel<T> extends DefaultListModel<T> {

    /**
     * Keyed by element value, not by index: equal elements share one tick, and a tick stays with
     * its element when the list is reordered.
     */
    private final Map<T, Boolean> checkStatusMap = new HashMap<>();

    public void setChecked(int index, boolean isChecked) {
        T element = get(index);
        checkStatusMap.put(element, isChecked);
        fireContentsChanged(this, index, index);
    }

    public boolean isChecked(int index) {
        T element = get(index);
        return checkStatusMap.getOrDefault(element, false);
    }

    public void clearChecks() {
        checkStatusMap.clear();
        fireContentsChanged(this, 0, getSize() - 1);
    }

    public void checkAll(boolean check) {
        for (int i = 0; i < getSize(); i++) {
            setChecked(i, check);
        }
    }

    public List<T> getCheckedItems() {
        List<T> checkedItems = new ArrayList<>();
        // The result follows the HashMap's iteration order, not the list order.
        for (Map.Entry<T, Boolean> entry : checkStatusMap.entrySet()) {
            if (entry.getValue()) {
                checkedItems.add(entry.getKey());
            }
        }
        return checkedItems;
    }

    public void configureList(JList<T> list) {
        list.setCellRenderer(new CheckBoxCellRenderer());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Every existing mouse listener is removed first, including any the look and feel
        // installed, so only the toggle listener added below reacts to clicks.
        removeAllMouseListener(list);
        attachClickListener(list);
        list.setModel(this);
    }

    private void attachClickListener(JList<T> list) {
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // locationToIndex returns the nearest cell, so a click below the last entry
                // toggles that entry; it returns -1 for an empty list.
                int index = list.locationToIndex(e.getPoint());
                if (index >= 0) {
                    setChecked(index, !isChecked(index));
                }
            }
        });
    }

    private static void removeAllMouseListener(JList<?> list) {
        for (MouseListener ml : list.getMouseListeners()) {
            list.removeMouseListener(ml);
        }
    }
}
