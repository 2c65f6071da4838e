/*
 * Gives each wizard page a dark header with a title and description looked up by key through
 * Lang.get, and a white two-column form below it. Subclasses add fields with addRow and implement
 * reload and commit; the PanelColleague calls from the dialog pass them the mediator's model, so
 * every page reads and writes the same object.
 */
package text2barcode.components.mediator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import text2barcode.utils.Lang;

/**
 * Página de asistente con la cabecera de las demás (título y descripción sobre fondo oscuro) y un
 * formulario de filas etiqueta/campo.
 */
public abstract class WizardPage<T> extends JPanel implements PanelColleague {

    protected final DialogMediator<T> mediator;
    protected final JPanel form = new JPanel(new GridBagLayout());
    /**
     * Next free grid row of the form; addRow advances it.
     */
    private int rows;

    protected WizardPage(DialogMediator<T> mediator, String titleKey, String descKey) {
        super(new BorderLayout());
        this.mediator = mediator;
        JPanel top = new JPanel(new BorderLayout(0, 6));
        top.setBackground(new Color(35, 47, 52));
        top.setBorder(BorderFactory.createEmptyBorder(14, 14, 14, 14));
        JLabel title = new JLabel(Lang.get(titleKey));
        title.setFont(new Font("Segoe UI", Font.BOLD, 18));
        title.setForeground(new Color(204, 204, 204));
        JLabel desc = new JLabel(Lang.get(descKey));
        desc.setFont(new Font("Segoe UI", Font.PLAIN, 16));
        desc.setForeground(new Color(204, 204, 204));
        top.add(title, BorderLayout.PAGE_START);
        top.add(desc, BorderLayout.CENTER);
        add(top, BorderLayout.PAGE_START);
        form.setBackground(Color.WHITE);
        form.setBorder(BorderFactory.createEmptyBorder(20, 50, 20, 50));
        JPanel center = new JPanel(new BorderLayout());
        center.setBackground(Color.WHITE);
        // At PAGE_START of a BorderLayout the form keeps its preferred height at the top instead
        // of stretching down the page.
        center.add(form, BorderLayout.PAGE_START);
        add(center, BorderLayout.CENTER);
    }

    /**
     * Adds a row: the label (a bundle key) and its field; returns the field.
     */
    protected <C extends JComponent> C addRow(String labelKey, C field) {
        GridBagConstraints c = new GridBagConstraints();
        // Each call takes a fresh row, so rows appear in call order; a null key gives an empty
        // label beside the field.
        c.gridy = rows++;
        c.insets = new Insets(4, 0, 4, 12);
        c.anchor = GridBagConstraints.LINE_START;
        form.add(new JLabel(labelKey == null ? "" : Lang.get(labelKey)), c);
        c.gridx = 1;
        // Only the field column takes extra width and stretches horizontally.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        form.add(field, c);
        return field;
    }

    /**
     * The field with a "..." button that picks a file or folder (JFileChooser selection mode)
     * into it.
     */
    protected JPanel withBrowseButton(JTextField field, int selectionMode) {
        JPanel panel = new JPanel(new BorderLayout(6, 0));
        JButton browse = new JButton("...");
        browse.addActionListener(e -> {
            // The chooser opens at the path already typed in the field; the chosen absolute path
            // replaces the text only when the user approves.
            JFileChooser chooser = new JFileChooser(field.getText());
            chooser.setFileSelectionMode(selectionMode);
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                field.setText(chooser.getSelectedFile().getAbsolutePath());
            }
        });
        panel.add(field, BorderLayout.CENTER);
        panel.add(browse, BorderLayout.LINE_END);
        return panel;
    }

    @Override
    public JComponent reloadColleague() {
        reload(mediator.getModel());
        return this;
    }

    @Override
    public void commitColleague() {
        commit(mediator.getModel());
    }

    @Override
    public boolean isValidateColleague() {
        // Every page passes unless a subclass overrides this.
        return true;
    }

    /**
     * Fills the fields from the shared model; called on every entry to the page, also when coming
     * back to it.
     */
    protected abstract void reload(T model);

    protected abstract void commit(T model);
}
