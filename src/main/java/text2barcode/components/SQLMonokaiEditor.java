/*
 * Builds and holds an SQL editor: a 20-row by 60-column RSyntaxTextArea with SQL highlighting,
 * code folding and Monokai-style colors, all set once in the constructor. The colors are local
 * values rather than shared constants. Only the token types listed are restyled; the others keep
 * the scheme's existing colors. Callers reach the configured area through getEditor and can wrap
 * it with getScrollPane.
 */
package text2barcode.components;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTextArea;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rsyntaxtextarea.SyntaxScheme;
import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rtextarea.RTextScrollPane;

public class SQLMonokaiEditor {
    /**
     * Created once by initializeEditor and never replaced, so getEditor returns the same area on
     * every call.
     */
    private RSyntaxTextArea txtRawQuery;

    public SQLMonokaiEditor() {
        initializeEditor();
    }

    private void initializeEditor() {
        txtRawQuery = new RSyntaxTextArea(20, 60);
        
        // Configurar el estilo para SQL
        txtRawQuery.setFont(new Font("Consolas", Font.PLAIN, 15));
        txtRawQuery.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_SQL);
        txtRawQuery.setCodeFoldingEnabled(true);
        
        // Colores basados en el tema Monokai
        final var background = new Color(39, 40, 34);
        final var foreground = new Color(248, 248, 242);
        final var commentColor = new Color(117, 113, 94);
        final var reservedWordColor = new Color(249, 38, 114);
        // Functions are green here, the color MonokaiEditor uses for backticks, whereas
        // MonokaiEditor draws functions in cyan.
        final var functionColor = new Color(166, 226, 46);
        final var numberColor = new Color(174, 129, 255);
        final var stringColor = new Color(230, 219, 116);
        final var operatorColor = Color.decode("#A3DE2E");
        final var identifierColor = new Color(102, 217, 239);
        // Alpha 128 here and 150 on the cursor color make the current-line bar and the caret
        // partly transparent.
        final var lineHighlightColor = new Color(60, 60, 50, 128);
        final var selectionColor = new Color(72, 61, 139);
        final var selectedTextColor = new Color(255, 255, 224);
        final var cursorColor = new Color(255, 255, 0, 150);

        txtRawQuery.setBackground(background);
        txtRawQuery.setForeground(foreground);
        txtRawQuery.setCurrentLineHighlightColor(lineHighlightColor);
        txtRawQuery.setCaretColor(cursorColor);
        txtRawQuery.setSelectionColor(selectionColor);
        txtRawQuery.setSelectedTextColor(selectedTextColor);
        // Matched brackets reuse the selection color as their background, with a light blue
        // border.
        txtRawQuery.setMatchedBracketBGColor(selectionColor);
        txtRawQuery.setMatchedBracketBorderColor(new Color(173, 216, 230));

        // Configurar colores de tokens específicos para SQL
        SyntaxScheme scheme = txtRawQuery.getSyntaxScheme();

        scheme.getStyle(Token.RESERVED_WORD).foreground = reservedWordColor;
        scheme.getStyle(Token.DATA_TYPE).foreground = identifierColor;
        scheme.getStyle(Token.FUNCTION).foreground = functionColor;
        scheme.getStyle(Token.LITERAL_NUMBER_FLOAT).foreground = numberColor;
        scheme.getStyle(Token.LITERAL_NUMBER_DECIMAL_INT).foreground = numberColor;        
        scheme.getStyle(Token.LITERAL_NUMBER_HEXADECIMAL).foreground = numberColor;
        scheme.getStyle(Token.LITERAL_STRING_DOUBLE_QUOTE).foreground = stringColor;
        scheme.getStyle(Token.LITERAL_CHAR).foreground = stringColor;
        scheme.getStyle(Token.COMMENT_EOL).foreground = commentColor;
        scheme.getStyle(Token.COMMENT_MULTILINE).foreground = commentColor;        
        scheme.getStyle(Token.OPERATOR).foreground = operatorColor;
        // Identifiers use the plain foreground, while separators and data types share the cyan
        // identifierColor.
        scheme.getStyle(Token.IDENTIFIER).foreground = foreground;
        scheme.getStyle(Token.SEPARATOR).foreground = identifierColor;
    }

    public RSyntaxTextArea getEditor() {
        return txtRawQuery;
    }

    // Método para crear el scroll pane
    public RTextScrollPane getScrollPane(JTextArea textArea) {
        return new RTextScrollPane(textArea);
    }
}
