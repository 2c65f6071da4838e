package text2barcode.components.mediator;

import javax.swing.JComponent;

/**
 * Una página de un asistente ({@link ConcreteDialog}): carga el modelo al entrar, lo valida y lo
 * guarda al avanzar.
 */
public interface PanelColleague {

    /**
     * Fills the page from the model on entering it, and returns the component to show.
     */
    JComponent reloadColleague();

    /**
     * Writes the page's values into the model.
     */
    void commitColleague();

    /**
     * False keeps the wizard on this page (the page shows its error).
     */
    boolean isValidateColleague();

    /**
     * False skips the page, asked each time the wizard moves to it.
     */
    boolean isColleagueVisible();
}
