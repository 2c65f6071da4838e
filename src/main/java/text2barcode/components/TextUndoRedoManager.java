/*
 * Gives text components undo and redo through one UndoManager. Registering a component records its
 * document edits in that manager and binds Ctrl+Z and Ctrl+Y, while the component has focus, to
 * actions that step back or forward. Components registered on the same instance share a single
 * history. The actions call the guarded undo and redo methods, so a key press with nothing to undo
 * or redo does nothing.
 */
package text2barcode.components;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

public class TextUndoRedoManager {

    final UndoManager undoManager;

    /**
     * Accepting an external manager lets several instances, or other code, share one edit history.
     */
    public TextUndoRedoManager(UndoManager undoManager) {
        this.undoManager = undoManager;
    }

    public TextUndoRedoManager() {
        this(new UndoManager());
    }

    /**
     * Field initializers run before the constructor body, so both actions exist before
     * addUndoableEditListener binds them.
     */
    final Action undoAction = new AbstractAction("Deshacer") {
        @Override
        public void actionPerformed(ActionEvent e) {
            undo();
        }
    };

    final Action redoAction = new AbstractAction("Rehacer") {
        @Override
        public void actionPerformed(ActionEvent e) {
            redo();
        }
    };

    /**
     * Edits made before this call are not recorded. The WHEN_FOCUSED bindings act only while this
     * component has focus, and they replace any Ctrl+Z or Ctrl+Y entry already in that input map.
     */
    public void addUndoableEditListener(JTextComponent textComponent) {
        textComponent.getDocument().addUndoableEditListener(undoManager);
        // Keyboard shortcut for undo
        textComponent.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("control Z"), "undoAction");
        textComponent.getActionMap().put("undoAction", undoAction);
        // Keyboard shortcut for redo
        textComponent.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("control Y"), "redoAction");
        textComponent.getActionMap().put("redoAction", redoAction);
    }

    /**
     * The canUndo check avoids the CannotUndoException that UndoManager.undo throws when nothing
     * is left to undo.
     */
    public void undo() {
        if (undoManager.canUndo()) {
            undoManager.undo();
        }
    }

    /**
     * The canRedo check likewise avoids CannotRedoException when nothing is left to redo.
     */
    public void redo() {
        if (undoManager.canRedo()) {
            undoManager.redo();
        }
    }

    public UndoManager getUndoManager() {
        return undoManager;
    }

    /// Setups the undo and redo functionality for the given text component.
    ///
    /// @param textComponent The JTextComponent to apply the undo and redo functionality to.
    public static void setupUndo(JTextComponent textComponent) {
        // The instance is not returned. It stays reachable through the document listener and the
        // action map, so the history lives as long as the component does.
        var undoRedo = new TextUndoRedoManager();
        undoRedo.addUndoableEditListener(textComponent);
    }
}
