/*
 * Runs a wizard whose pages are PanelColleague objects kept in insertion order, with the shown
 * page's index in current. showDialog opens the first visible page and, for a modal dialog, waits
 * until it closes; Next validates and commits the page before moving on, Back moves without
 * committing, and Finish sets finished before disposing, which is what showDialog returns.
 * Visibility is asked again on each move, so a page can appear or drop out depending on earlier
 * pages.
 */
package text2barcode.components.mediator;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import text2barcode.components.ErrorProvider;

/**
 * Asistente modal: muestra sus páginas en el orden en que se añadieron, salta las que no están
 * visibles al llegar a ellas, valida y guarda cada una al avanzar; showDialog devuelve true al
 * terminar.
 */
public class ConcreteDialog<T> extends javax.swing.JDialog implements DialogMediator<T> {

    private final List<PanelColleague> colleagues = new ArrayList<>();
    private final ErrorProvider errorProvider = new ErrorProvider();
    private final CardLayout cards = new CardLayout();
    private final JPanel pages = new JPanel(cards);
    private final JButton btnBack = new JButton("< Back");
    private final JButton btnNext = new JButton("Next >");
    private final JButton btnCancel = new JButton("Cancel");
    private T model;
    /**
     * -1 until showDialog shows the first page.
     */
    private int current = -1;
    /**
     * Set only by next on the last page; Cancel or closing the window leaves it false.
     */
    private boolean finished;

    public ConcreteDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnBack);
        buttons.add(btnNext);
        buttons.add(btnCancel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(pages, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.PAGE_END);
        btnBack.addActionListener(e -> back());
        btnNext.addActionListener(e -> next());
        btnCancel.addActionListener(e -> dispose());
        setMinimumSize(new Dimension(760, 540));
    }

    public void addColleague(PanelColleague colleague) {
        colleagues.add(colleague);
    }

    @Override
    public T getModel() {
        return model;
    }

    @Override
    public void setModel(T model) {
        this.model = model;
    }

    @Override
    public void setError(JComponent component, String message) {
        errorProvider.setError(component, message);
    }

    private int nextVisible(int from, int step) {
        // Walks forward (step 1) or back (step -1) from the page after or before from, returning
        // -1 past either end; from -1 with step 1 starts at index 0.
        for (int i = from + step; i >= 0 && i < colleagues.size(); i += step) {
            if (colleagues.get(i).isColleagueVisible()) {
                return i;
            }
        }
        return -1;
    }

    private void show(int index) {
        current = index;
        JComponent page = colleagues.get(index).reloadColleague();
        // Only one card is kept: each page replaces it under the same name, so reloadColleague
        // runs on every entry.
        pages.removeAll();
        pages.add(page, "page");
        cards.show(pages, "page");
        btnBack.setEnabled(nextVisible(index, -1) >= 0);
        // With no visible page after this one, the Next button reads Finish.
        btnNext.setText(nextVisible(index, 1) >= 0 ? "Next >" : "Finish");
        pages.revalidate();
        pages.repaint();
    }

    private void back() {
        int previous = nextVisible(current, -1);
        if (previous >= 0) {
            errorProvider.clear();
            show(previous);
        }
    }

    /**
     * Validates and commits the page, then shows the next visible one, or finishes.
     */
    void next() {
        PanelColleague colleague = colleagues.get(current);
        errorProvider.clear();
        // A failed validation keeps the page and commits nothing.
        if (!colleague.isValidateColleague()) {
            return;
        }
        colleague.commitColleague();
        int following = nextVisible(current, 1);
        if (following >= 0) {
            show(following);
        } else {
            finished = true;
            dispose();
        }
    }

    /**
     * Shows the first visible page; true when the user reached Finish.
     */
    public boolean showDialog(Component parent) {
        finished = false;
        int first = nextVisible(-1, 1);
        // With no visible page the dialog is never shown.
        if (first < 0) {
            return false;
        }
        show(first);
        // pack runs after the first page is in place, so the dialog is sized to it, not below the
        // minimum size.
        pack();
        setLocationRelativeTo(parent);
        setVisible(true);
        return finished;
    }
}
