/*
 * Renders table cells with colours and borders chosen by column name: highlighted columns get
 * per-column or default colours, other columns plain white and black, and selection overrides
 * both. One instance is shared across columns through applyToTable, and its settings are read at
 * paint time, so setters take effect on the next repaint.
 */
package text2barcode.components;

import java.awt.Color;
import java.awt.Component;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
* Renderer flexible que puede manejar múltiples columnas con configuraciones diferentes
*/
public class FlexibleColumnRenderer extends DefaultTableCellRenderer {
    /**
     * Names are compared with table.getColumnName, so two columns with the same name share all
     * settings.
     */
    private final Set<String> highlightedColumns = new HashSet<>();
    private final Map<String, Color> columnBackgrounds = new HashMap<>();
    private final Map<String, Color> columnForegrounds = new HashMap<>();
    private final Map<String, Border> columnBorders = new HashMap<>();
    
    // Configuraciones por defecto
    private Color defaultBackground = new Color(255, 243, 205);
    private Color defaultForeground = Color.BLACK;
    /**
     * Read from the look and feel once, when the renderer is built; a later look-and-feel change
     * does not update it.
     */
    private Border defaultBorder = UIManager.getBorder("Table.cellNoFocusBorder");
    
    public FlexibleColumnRenderer(String... highlightedColumns) {
        this.highlightedColumns.addAll(Arrays.asList(highlightedColumns));
    }
    
    /**
     * Configurar colores por defecto para columnas destacadas
     */
    public void setDefaultBackground(Color color) {
        this.defaultBackground = color;
    }
    
    public void setDefaultForeground(Color color) {
        this.defaultForeground = color;
    }
    
    public void setDefaultBorder(Border border) {
        this.defaultBorder = border;
    }
    
    /**
     * Configurar colores específicos para una columna
     */
    public void setColumnBackground(String column, Color color) {
        // Used only while the column is highlighted; a colour set for any other column has no
        // effect until addHighlightedColumn names it.
        columnBackgrounds.put(column, color);
    }
    
    public void setColumnForeground(String column, Color color) {
        columnForegrounds.put(column, color);
    }
    
    public void setColumnBorder(String column, Border border) {
        // Unlike colours, borders apply to every column, highlighted or not, and also while a cell
        // is selected.
        columnBorders.put(column, border);
    }
    
    public void addHighlightedColumn(String column) {
        highlightedColumns.add(column);
    }
    
    public void removeHighlightedColumn(String column) {
        highlightedColumns.remove(column);
    }
    
    @Override
    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Uses the view column's name, so settings follow the header text even after the user
        // drags columns around.
        String columnName = table.getColumnName(column);
        
        // Manejo de selección
        if (isSelected) {
            c.setBackground(table.getSelectionBackground());
            c.setForeground(table.getSelectionForeground());
        } 
        // Aplicar configuraciones para columnas destacadas
        else if (highlightedColumns.contains(columnName)) {
            c.setBackground(columnBackgrounds.getOrDefault(columnName, defaultBackground));
            c.setForeground(columnForegrounds.getOrDefault(columnName, defaultForeground));
        } 
        // Configuración normal para otras columnas
        else {
            // The renderer component is reused for every cell, so each branch sets both colours;
            // otherwise a highlighted cell's colours would carry over to the next plain cell.
            c.setBackground(Color.WHITE);
            c.setForeground(Color.BLACK);
        }
        
        // Aplicar borde
        Border border = columnBorders.getOrDefault(columnName, defaultBorder);
        // Replaces the focus border that super installed, so a focused cell shows this border
        // instead.
        if (c instanceof JComponent) {
            ((JComponent) c).setBorder(border);
        }
        
        return c;
    }
    
    /**
     * Método helper para aplicar este renderer a todas las columnas de la tabla
     */
    public void applyToTable(JTable table) {
        // Only columns present now get the renderer; columns rebuilt later, such as after
        // BaseTableModel.addColumn fires a structure change, fall back to the table's default
        // renderer.
        for (int i = 0; i < table.getColumnCount(); i++) {
            table.getColumnModel().getColumn(i).setCellRenderer(this);
        }
    }
}
