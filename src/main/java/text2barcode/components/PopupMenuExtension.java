/*
 * Turns a text field into a comma-separated picker. A popup holds one checkbox item per chip and
 * mirrors which chips occur in the field's text; toggling an item rewrites that text. Presses and
 * clicks on the field open the popup just below it. A document listener re-syncs the check marks
 * after every text change, including text written by actionPerformed, so the field's text is the
 * only shared state. The menu items themselves are rebuilt only when setChips runs.
 */
package text2barcode.components;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import juno.util.Lists;
import juno.util.Strings;

public class PopupMenuExtension implements ActionListener, DocumentListener, MouseListener {

    private final JTextField textField;
    private final JPopupMenu popupMenu = new JPopupMenu();
    private final String delimit = ",";
    /**
     * These are the menu labels in menu order; updatePopupMenu must run after any change for the
     * menu to match.
     */
    private final List<String> chips = new ArrayList<>();

    public PopupMenuExtension(JTextField textField) {
        this.textField = textField;
        this.textField.getDocument().addDocumentListener(this);
        this.textField.addMouseListener(this);
        this.textField.putClientProperty("JTextField.leadingIcon", new ImageIcon(getClass().getResource("/text2barcode/img/arrow_down_16.png")));
        // A non-focusable popup leaves keyboard focus in the text field, so the user can keep
        // typing while it is open.
        this.popupMenu.setFocusable(false);
        // chips is still empty here, so the menu starts with no items until setChips is called.
        updatePopupMenu();
    }

    /**
     * Discards all items and builds one checkbox per chip in list order, each reporting its
     * toggles to actionPerformed. Duplicate chips yield duplicate items, and new items stay
     * unchecked until updateComponent runs.
     */
    private void updatePopupMenu() {
        popupMenu.removeAll();
        for (String chip : chips) {
            JCheckBoxMenuItem menuItemZpl = new JCheckBoxMenuItem(chip);
            menuItemZpl.addActionListener(this);
            popupMenu.add(menuItemZpl);
        }
    }

    /// Get chips
    /// @return The list of chips
    public List<String> getChips() {
        // Returns the internal list itself, so changes made through it do not rebuild the menu.
        return this.chips;
    }

    /// Set the chips
    /// @param chipsList The list of chips
    public void setChips(List<String> chipsList) {
        this.chips.clear();
        this.chips.addAll(chipsList);
        updatePopupMenu();
    }

    /// Set the chips
    /// @param chipsString The string of chips separated by ","
    public void setChips(String chipsString) {
        // String.split drops trailing empty strings and trims nothing. For example, "zpl,epl,"
        // gives [zpl, epl], while "zpl, epl" gives a chip " epl" with a leading space.
        var s = chipsString.split(delimit);
        setChips(Lists.of(s));
    }

    /**
     * Each check state comes from substring containment in the lowercased text. With the text
     * "ZPL,epl", an item labelled "zpl" is checked, and so is any item whose label appears inside
     * another entry.
     */
    void updateComponent() {
        var text = textField.getText().toLowerCase();
        for (int i = 0; i < popupMenu.getComponentCount(); i++) {
            var component = popupMenu.getComponent(i);
            if (component instanceof JCheckBoxMenuItem menuItem) {
                if (text.contains(menuItem.getText())) {
                    menuItem.setSelected(true);
                } else {
                    menuItem.setSelected(false);
                }
                // Refreshing each item, then revalidating and repainting the menu, makes an
                // already visible popup redraw its new check marks.
                menuItem.updateUI();
            }
        }
        this.popupMenu.revalidate();
        this.popupMenu.repaint();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        var text = textField.getText().toLowerCase();
        var extensions = new LinkedHashSet<String>();  // Ordered HashSet to avoid duplicates
        // Empty pieces from leading, doubled or trailing commas are skipped, so the text
        // "ZPL,,epl" gives the set {zpl, epl}.
        for (var it : text.split(delimit)) {
            if (Strings.isNotEmpty(it)) {
                extensions.add(it);
            }
        }
        // The item has already flipped when this runs, so isSelected reports its new state. With
        // {zpl, epl}, checking "pdf" writes "zpl,epl,pdf", and unchecking "epl" writes "zpl".
        var menuItem = (JCheckBoxMenuItem) e.getSource();
        var extension = menuItem.getText();
        if (menuItem.isSelected()) {
            extensions.add(extension);
        } else {
            extensions.remove(extension);
        }
        // Setting the text fires the document listener, which calls updateComponent and re-syncs
        // every check mark with the rewritten, lowercased text.
        textField.setText(Strings.join(extensions, delimit));
    }

    public void showPopup() {
        // getLocationOnScreen throws when the component is not showing, so the popup opens only
        // for a field that is on screen.
        if (!textField.isDisplayable() || !textField.isShowing()) {
            return;
        }
        updateComponent();
        Point location = textField.getLocationOnScreen();
        // Make sure the menu appears directly below the text field
        int x = location.x;
        // For example, a field at screen position (100, 200) that is 30 pixels tall puts the
        // popup's top-left corner at (100, 230), flush with the field's bottom edge.
        int y = location.y + textField.getSize().height;
        // Update the location of the popup
        popupMenu.setLocation(x, y);
        // Setting the field as invoker ties the popup to it before it becomes visible.
        popupMenu.setInvoker(textField);
        popupMenu.setVisible(Boolean.TRUE);
    }

    public void closePopup() {
        popupMenu.setVisible(Boolean.FALSE);
    }

    /**
     * Any insert, removal or attribute change in the document re-syncs the check marks.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        updateComponent();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        updateComponent();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        updateComponent();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        showPopup();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Both press and click open the popup, so a single click calls showPopup twice and repeats
        // the same work.
        showPopup();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }
}
