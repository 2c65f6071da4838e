package text2barcode.components.mediator;

import javax.swing.JComponent;

/**
 * Lo que las páginas de un asistente comparten: el modelo que editan y dónde mostrar un error.
 */
public interface DialogMediator<T> {

    T getModel();

    void setModel(T model);

    void setError(JComponent component, String message);
}
