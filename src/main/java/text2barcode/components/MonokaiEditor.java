/*
 * Provides a syntax-highlighting text editor set up with a dark Monokai-style palette. The
 * constructor sizes the area to 20 rows by 60 columns and applies the caller's syntax style. It
 * then sets the editor-wide colors, followed by per-token colors on the area's own syntax scheme.
 * The public color constants feed both steps and can also be read by other components. The search
 * and scroll-pane helpers only wrap library calls and hold no state of their own.
 */
package text2barcode.components;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTextArea;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxScheme;
import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.fife.ui.rtextarea.SearchContext;
import org.fife.ui.rtextarea.SearchEngine;

public class MonokaiEditor extends RSyntaxTextArea {
    
    // Colores basados en el tema Monokai
    public static final Color COMMENT_COLOR = new Color(117, 113, 94);
    public static final Color RESERVED_WORD = new Color(249, 38, 114);
    public static final Color RESERVED_WORD_2 = Color.decode("#FD971F");
    public static final Color FUNCTION = new Color(102, 217, 239);
    public static final Color NUMBER_COLOR = new Color(174, 129, 255);
    public static final Color STRING_COLOR = new Color(230, 219, 116);
    public static final Color BOOLEAN_COLOR = new Color(174, 129, 255);
    public static final Color BACKTICK_COLOR = new Color(166, 226, 46);
    public static final Color DATA_TYPE = new Color(102, 217, 239);
    public static final Color VARIABLE = new Color(102, 217, 239);
    public static final Color REGEX = new Color(102, 217, 239);
    public static final Color SEPARATOR_COLOR = new Color(102, 217, 239);
    public static final Color OPERATOR_COLOR = Color.decode("#A3DE2E");
    public static final Color ANNOTATION_COLOR = new Color(102, 217, 239);
    public static final Color BACKGROUND_COLOR = new Color(39, 40, 34);
    public static final Color FOREGROUND_COLOR = new Color(248, 248, 242);
    /**
     * Alpha 128 of 255 makes the current-line bar about half transparent, so the dark background
     * shows through it.
     */
    public static final Color LINE_HIGHLIGHT_COLOR = new Color(60, 60, 50, 128);
    /**
     * Alpha 150 keeps the yellow caret partly transparent against the background.
     */
    public static final Color CARET_COLOR = new Color(255, 255, 0, 150);
    public static final Color SELECTION_COLOR = new Color(72, 61, 139);
    public static final Color SELECTED_TEXT_COLOR = new Color(255, 255, 224);
    /**
     * This is the same object as SELECTION_COLOR, so selected text and matched brackets always
     * share one background color.
     */
    public static final Color MATCHED_BRACKET_BG_COLOR = SELECTION_COLOR;
    public static final Color MATCHED_BRACKET_BORDER_COLOR = new Color(173, 216, 230);

    /**
     * syntaxStyle goes straight to setSyntaxEditingStyle, so it takes the library's style
     * identifiers such as the SyntaxConstants values.
     */
    public MonokaiEditor(String syntaxStyle) {
        super(20, 60);
        setSyntaxEditingStyle(syntaxStyle);
        initializeEditor();
    }

    private void initializeEditor() {
        configureEditorColors();
        configureSyntaxScheme();
    }

    /**
     * Configura colores y propiedades básicas del editor
     */
    private void configureEditorColors() {
        // The font family is looked up by name; where it is not installed, AWT substitutes a
        // fallback family, while plain style and size 18 still apply.
        setFont(new Font("Consolas", Font.PLAIN, 18));
        setCodeFoldingEnabled(true);
        setTabSize(4);
        
        // Colores principales
        final var foreground = new Color(248, 248, 242);
        setBackground(BACKGROUND_COLOR);
        setForeground(foreground);
        setCurrentLineHighlightColor(LINE_HIGHLIGHT_COLOR);
        setCaretColor(CARET_COLOR);
        // The selection uses MATCHED_BRACKET_BG_COLOR, which is the SELECTION_COLOR object, so a
        // bracket match and a selection look alike.
        setSelectionColor(MATCHED_BRACKET_BG_COLOR);
        setSelectedTextColor(SELECTED_TEXT_COLOR);
        setMatchedBracketBGColor(MATCHED_BRACKET_BG_COLOR);
        setMatchedBracketBorderColor(MATCHED_BRACKET_BORDER_COLOR);
    }

    /**
     * Configura el esquema de sintaxis
     */
    private void configureSyntaxScheme() {
        // getSyntaxScheme returns the scheme the area paints with, so assigning fields on its
        // Style objects changes rendering without installing a new scheme. Token types not
        // assigned below keep whatever the scheme already holds.
        SyntaxScheme scheme = getSyntaxScheme();
        
        // Comentarios
        scheme.getStyle(Token.COMMENT_MULTILINE).foreground = COMMENT_COLOR;
        scheme.getStyle(Token.COMMENT_DOCUMENTATION).foreground = COMMENT_COLOR;
        // COMMENT_KEYWORD is the only token given its own font here: bold at the editor's size 18.
        // It uses the same color as other comments, so keywords inside comments stand out by
        // weight alone.
        scheme.getStyle(Token.COMMENT_KEYWORD).font = new Font("Consolas", Font.BOLD, 18);
        scheme.getStyle(Token.COMMENT_EOL).foreground = COMMENT_COLOR;
        scheme.getStyle(Token.COMMENT_KEYWORD).foreground = COMMENT_COLOR;
        scheme.getStyle(Token.COMMENT_MARKUP).foreground = COMMENT_COLOR;
        
        // Palabras reservadas y funciones
        scheme.getStyle(Token.RESERVED_WORD).foreground = RESERVED_WORD;
        scheme.getStyle(Token.RESERVED_WORD_2).foreground = RESERVED_WORD_2;
        scheme.getStyle(Token.FUNCTION).foreground = FUNCTION;
        scheme.getStyle(Token.LITERAL_BOOLEAN).foreground = BOOLEAN_COLOR;
        
        // Números
        scheme.getStyle(Token.LITERAL_NUMBER_DECIMAL_INT).foreground = NUMBER_COLOR;
        scheme.getStyle(Token.LITERAL_NUMBER_FLOAT).foreground = NUMBER_COLOR;
        scheme.getStyle(Token.LITERAL_NUMBER_HEXADECIMAL).foreground = NUMBER_COLOR;
        
        // Strings
        scheme.getStyle(Token.LITERAL_STRING_DOUBLE_QUOTE).foreground = STRING_COLOR;
        scheme.getStyle(Token.LITERAL_CHAR).foreground = STRING_COLOR;
        
        // Backtick
        scheme.getStyle(Token.LITERAL_BACKQUOTE).foreground = BACKTICK_COLOR;
        
        // Tipos de datos
        scheme.getStyle(Token.DATA_TYPE).foreground = DATA_TYPE;
        scheme.getStyle(Token.VARIABLE).foreground = VARIABLE;
        scheme.getStyle(Token.REGEX).foreground = REGEX;
        scheme.getStyle(Token.ANNOTATION).foreground = ANNOTATION_COLOR;
        
        // Separadores y operadores
        scheme.getStyle(Token.IDENTIFIER).foreground = FOREGROUND_COLOR;
        scheme.getStyle(Token.SEPARATOR).foreground = SEPARATOR_COLOR;
        scheme.getStyle(Token.OPERATOR).foreground = OPERATOR_COLOR;
        scheme.getStyle(Token.PREPROCESSOR).foreground = ANNOTATION_COLOR;
        
        // Errores
        scheme.getStyle(Token.ERROR_CHAR).foreground = Color.RED;
        scheme.getStyle(Token.ERROR_IDENTIFIER).foreground = Color.RED;
        scheme.getStyle(Token.ERROR_NUMBER_FORMAT).foreground = Color.RED;
        scheme.getStyle(Token.ERROR_STRING_DOUBLE).foreground = Color.RED;
    }

    /**
     * Busca el texto indicado en el editor
     */
    public void showFindDialog(String q) {
        SearchEngine.find(this, new SearchContext(q));
    }

    /**
     * Crea el scroll pane
     */
    public static RTextScrollPane createScrollPane(JTextArea textArea) {
        return new RTextScrollPane(textArea);
    }
}
