/*
 * Highlights every %NAME% token in a text area: setup paints once, then again after each insertion
 * or removal, and highlight first drops only the highlights made with its own painter before
 * adding one per match, so other highlights in the area stay.
 */
package text2barcode.components;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

/**
 * Resalta las variables %CAMPO% del código de una etiqueta mientras se escribe.
 */
public final class StyleForLabelVars {

    /**
     * A token is a pair of % around one or more characters that are neither % nor whitespace, so
     * "100% 50%" does not match.
     */
    private static final Pattern VAR = Pattern.compile("%[^%\\s]+%");
    private static final Highlighter.HighlightPainter PAINTER = new DefaultHighlighter.DefaultHighlightPainter(new Color(255, 230, 150));

    private StyleForLabelVars() {
    }

    public static void setup(JTextArea textArea) {
        textArea.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                // Deferred with invokeLater so the highlighter is changed after the document event
                // has been delivered, not during it.
                SwingUtilities.invokeLater(() -> highlight(textArea));
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                SwingUtilities.invokeLater(() -> highlight(textArea));
            }

            // Attribute changes leave the text, and so the tokens, as they were.
            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
        highlight(textArea);
    }

    static void highlight(JTextArea textArea) {
        Highlighter highlighter = textArea.getHighlighter();
        for (Highlighter.Highlight h : highlighter.getHighlights()) {
            if (h.getPainter() == PAINTER) {
                highlighter.removeHighlight(h);
            }
        }
        Matcher m = VAR.matcher(textArea.getText());
        while (m.find()) {
            try {
                highlighter.addHighlight(m.start(), m.end(), PAINTER);
            } catch (BadLocationException ignored) {
            }
        }
    }
}
