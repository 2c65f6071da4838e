package text2barcode.ui.labels;

import com.dalvitro.sdk.printer.PrinterSocket;
import text2barcode.printing.printer.DriverPrinter;
import text2barcode.printing.printer.PrintServiceUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import juno.util.Convert;
import juno.util.Strings;

import net.coderazzi.filters.gui.IFilterEditor;
import net.coderazzi.filters.gui.TableFilterHeader;

import text2barcode.components.BaseTableModel;
import text2barcode.components.ErrorProvider;
import text2barcode.components.FlexibleColumnRenderer;
import text2barcode.datasource.DataReaderStrategy;
import text2barcode.models.DatabaseConfig;
import text2barcode.models.DatabaseField;
import text2barcode.models.RowData;
import text2barcode.models.TextLabelFormat;
import text2barcode.printing.PrintUtils;
import text2barcode.utils.Lang;
import text2barcode.utils.Log;
import text2barcode.utils.SwingUtil;

public class PrintRecordsDialog extends JDialog {

    private final PrintRecordsTableModel tableModel = new PrintRecordsTableModel(new ArrayList<>());
    private final FlexibleColumnRenderer flexibleColumnRenderer = new FlexibleColumnRenderer();
    private final ErrorProvider errorProvider = new ErrorProvider();
    private TextLabelFormat model;
    private boolean resultOk;

    public PrintRecordsDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        tableView.setModel(tableModel);
        tableView.getTableHeader().setFont(new Font("SansSerif", Font.BOLD, 12));
        PrintServiceUtils.fill(cbPrinters);
        // No count is preselected, so the combo does not overwrite the per-row copies read from
        // the data source.
        cbCopies.setSelectedIndex(-1);
    }

    private void initComponents() {
        tableViewScroll = new JScrollPane();
        tableView = new JTable();
        lastPanel = new JPanel();
        btnCancel = new JButton();
        btnPrint = new JButton();
        lblPalletInterval = new JLabel();
        spinPalletInterval = new JSpinner();
        jLabel3 = new JLabel();
        txtRows = new JLabel();
        fistPanel = new JPanel();
        cbCopies = new JComboBox<>();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        cbPrinters = new JComboBox<>();
        btnCopy = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle resourceBundle = java.util.ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
        setTitle(resourceBundle.getString("PrintRecordsDialog.title")); // NOI18N
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                formMousePressed(evt);
            }
        });
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        tableView.setAutoCreateRowSorter(true);
        tableView.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        tableView.setRowHeight(28);
        tableViewScroll.setViewportView(tableView);

        getContentPane().add(tableViewScroll, java.awt.BorderLayout.CENTER);

        btnCancel.setText(resourceBundle.getString("PrintRecordsDialog.btnCancel.text")); // NOI18N
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        btnPrint.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/ic_action_print_dark.png"))); // NOI18N
        btnPrint.setText(resourceBundle.getString("PrintRecordsDialog.btnPrint.text")); // NOI18N
        btnPrint.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPrintActionPerformed(evt);
            }
        });

        lblPalletInterval.setFont(new java.awt.Font("Segoe UI", 1, 15)); // NOI18N
        lblPalletInterval.setText(resourceBundle.getString("PrintRecordsDialog.lblPalletInterval.text")); // NOI18N

        jLabel3.setFont(new java.awt.Font("Segoe UI", 1, 15)); // NOI18N
        jLabel3.setText(resourceBundle.getString("PrintRecordsDialog.jLabel3.text")); // NOI18N

        txtRows.setText(resourceBundle.getString("PrintRecordsDialog.txtRows.text")); // NOI18N

        javax.swing.GroupLayout lastPanelLayout = new javax.swing.GroupLayout(lastPanel);
        lastPanel.setLayout(lastPanelLayout);
        lastPanelLayout.setHorizontalGroup(
            lastPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, lastPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel3)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtRows)
                .addGap(18, 18, 18)
                .addComponent(lblPalletInterval)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(spinPalletInterval, javax.swing.GroupLayout.PREFERRED_SIZE, 99, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 491, Short.MAX_VALUE)
                .addComponent(btnPrint)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnCancel)
                .addContainerGap())
        );
        lastPanelLayout.setVerticalGroup(
            lastPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(lastPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(lastPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addGroup(lastPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(btnPrint, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(lblPalletInterval)
                        .addComponent(spinPalletInterval, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel3)
                        .addComponent(txtRows))
                    .addComponent(btnCancel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        getContentPane().add(lastPanel, java.awt.BorderLayout.PAGE_END);

        cbCopies.setMaximumRowCount(20);
        cbCopies.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20" }));
        cbCopies.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cbCopiesItemStateChanged(evt);
            }
        });

        jLabel1.setFont(new java.awt.Font("Segoe UI", 1, 15)); // NOI18N
        jLabel1.setText(resourceBundle.getString("PrintRecordsDialog.jLabel1.text")); // NOI18N

        jLabel2.setFont(new java.awt.Font("Segoe UI", 1, 15)); // NOI18N
        jLabel2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/ic_action_print_dark.png"))); // NOI18N
        jLabel2.setText(resourceBundle.getString("PrintRecordsDialog.jLabel2.text")); // NOI18N

        cbPrinters.setMaximumRowCount(20);

        btnCopy.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/copy_16.png"))); // NOI18N
        btnCopy.setText(resourceBundle.getString("PrintRecordsDialog.btnCopy.text")); // NOI18N
        btnCopy.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCopyActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout fistPanelLayout = new javax.swing.GroupLayout(fistPanel);
        fistPanel.setLayout(fistPanelLayout);
        fistPanelLayout.setHorizontalGroup(
            fistPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(fistPanelLayout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cbCopies, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(43, 43, 43)
                .addComponent(jLabel2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cbPrinters, javax.swing.GroupLayout.PREFERRED_SIZE, 297, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 379, Short.MAX_VALUE)
                .addComponent(btnCopy)
                .addContainerGap())
        );
        fistPanelLayout.setVerticalGroup(
            fistPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(fistPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(fistPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cbCopies, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2)
                    .addComponent(cbPrinters, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnCopy))
                .addContainerGap())
        );

        getContentPane().add(fistPanel, java.awt.BorderLayout.PAGE_START);

        setBounds(0, 0, 1012, 747);
    }

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {
        resultOk = false;
        dispose();
    }

    private void btnPrintActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            if (isInputValid()) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                DriverPrinter driverPrinter = getSelectedPrinter();
                // isInputValid only rejects a null selection. An empty printer name reaches this
                // check and is reported through the catch below.
                Objects.requireNonNull(driverPrinter, "Select a printer");
                List<PrinterSocket> printers = new ArrayList<>();
                printers.add(driverPrinter);

                // A disabled spinner still holds the value set by setPalletInterval, so 0 there
                // means no pallet labels.
                int palletInterval = Convert.toInt(spinPalletInterval.getValue());
                TextLabelFormat.PalletIntervalMode intervalMode = model.palletIntervalMode;

                print(printers, model.code, model.charset, model.palletLabelCode, palletInterval, intervalMode);
                // Printing counts as successful even if the user stopped at a pallet pause, since
                // print returns normally in that case.
                resultOk = true;
                dispose();
            }
        } catch (Exception e) {
            // The cursor is reset only on failure. On success the dialog is disposed instead.
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            SwingUtil.showError(this, e);
        }
    }

    private void formWindowOpened(java.awt.event.WindowEvent evt) {
        // Rows are loaded only once the window is shown, so showDialog must already have stored
        // the model.
        updateList();
        btnPrint.requestFocus();
    }

    private void cbCopiesItemStateChanged(java.awt.event.ItemEvent evt) {
        // An ItemListener also fires for the item being deselected. Acting only on SELECTED
        // applies the new count once per change.
        if (evt.getStateChange() != ItemEvent.SELECTED) {
            return;
        }
        // A selection that cannot be converted falls back to 1 copy.
        int copies = Convert.toInt(cbCopies.getSelectedItem(), 1);
        int[] selectedRows = tableView.getSelectedRows();
        // The chosen count applies to the selected rows when any are selected, otherwise to every
        // row. Choosing "0" removes those rows from printing.
        if (selectedRows != null && selectedRows.length > 0) {
            for (int row : selectedRows) {
                // Selected rows are view indexes; the table may be sorted.
                tableModel.setCopies(tableView.convertRowIndexToModel(row), copies);
            }
        } else {
            for (int row = 0; row < tableModel.getRowCount(); row++) {
                tableModel.setCopies(row, copies);
            }
        }
    }

    private void formMousePressed(java.awt.event.MouseEvent evt) {
        // Clicking the dialog background clears the table selection. The next copies choice then
        // applies to all rows.
        tableView.clearSelection();
    }

    private void btnCopyActionPerformed(java.awt.event.ActionEvent evt) {
        SwingUtil.copyToClipboard(tableModel.toString());
    }

    private boolean isInputValid() {
        errorProvider.clear();

        if (cbPrinters.getSelectedItem() == null) {
            errorProvider.setError(cbPrinters, Lang.get("validation.required", ""));
            return false;
        }

        return true;
    }

    private synchronized void updateList() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        tableModel.clearColumns();
        tableModel.clearRows();
        DatabaseConfig dsConfig = model.databaseConfig;
        // A format without a database configuration fails here, and the catch below shows the
        // error.
        Objects.requireNonNull(dsConfig, "dsConfig is null");

        // Try-with-resources closes the reader even when reading fails. Rows added before the
        // failure remain in the table.
        try (DataReaderStrategy dataReader = dsConfig.prepareDataReader(dsConfig.query)) {
            String[] columnNames = dataReader.getColumnNames();
            tableModel.setColumnIdentifiers(columnNames);

            // Obtener el índice de la columna COPIES (si existe)
            int copiesColumnIndex = dataReader.getColumnIndex("COPIES");

            while (dataReader.next()) {
                Object[] values = dataReader.getRow();
                // Si no existe columna COPIES, usar 1 copia por defecto
                int copies = (copiesColumnIndex != -1) ? Convert.toInt(values[copiesColumnIndex], 1) : 1;
                tableModel.addRow(new RowData(values, copies));
            }
            // The row count and column widths are refreshed only after every row has been read.
            updateComponent();
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    private void updateComponent() {
        txtRows.setText(String.valueOf(tableModel.getRowCount()));
        BaseTableModel.adjustColumnPreferredWidths(tableView);

        // Agregar bordes a las celdas de la columna Copias
        Border partialBorder = BorderFactory.createMatteBorder(0, 1, 1, 1, Color.decode("#BAC1CD"));
        flexibleColumnRenderer.setColumnBorder("Copias", partialBorder);
        flexibleColumnRenderer.applyToTable(tableView);
    }

    private void handleNewColumn(TableFilterHeader header, IFilterEditor editor, TableColumn tc) {
        TableModel tm = header.getTable().getModel();
        String columnName = (String) tc.getHeaderValue();
        int columnIndex = tc.getModelIndex();
        Class<?> columnClass = tm.getColumnClass(columnIndex);
        System.out.println("PrintRecordsDialog.handleNewColumn: columnName:" + columnName + " columnIndex:" + columnIndex + " columnClass:" + columnClass);
    }

    /**
     * Obtiene la impresora seleccionada basada en el ítem actual del ComboBox
     *
     * @return DriverPrinter seleccionada o null si no hay selección
     */
    public DriverPrinter getSelectedPrinter() {
        String option = (String) cbPrinters.getSelectedItem();
        if (Strings.isNotEmpty(option)) {
            return new DriverPrinter(option);
        }

        return null;
    }

    /**
     * Imprime etiquetas según la cantidad especificada para cada registro.
     * También imprime etiquetas adicionales para cada pallet si se proporciona un palletLabel.
     *
     * @param printers       Lista de impresoras donde se enviarán las etiquetas
     * @param code           Código base para generar las etiquetas individuales
     * @param charset        Juego de caracteres a utilizar para la impresión
     * @param palletLabel    Código para generar etiquetas de pallet (null si no se requieren)
     * @param palletInterval Número de registros/items después del cual se insertará una etiqueta de pallet
     * @param intervalMode   Modo de intervalo (por ítems o por copias)
     * @throws Exception Si ocurre algún error durante la impresión o procesamiento de datos
     */
    public void print(List<PrinterSocket> printers,
                      String code,
                      String charset,
                      String palletLabel,
                      int palletInterval,
                      TextLabelFormat.PalletIntervalMode intervalMode) throws Exception {
        Log.d("PrintRecordsDialog.print: charset:" + charset + ", palletInterval:" + palletInterval + ", intervalMode:" + intervalMode);

        Objects.requireNonNull(printers, "Select a printer");
        Objects.requireNonNull(code, "code is null");

        // Zero is accepted and disables pallet labels. Only negative values are rejected.
        if (palletInterval < 0) {
            throw new IllegalArgumentException("El intervalo de pallet no puede ser negativo");
        }

        // The copies column is not part of the label data, so it is left out of the fields used
        // for substitution.
        List<String> columnNames = tableModel.getColumnsWithoutCopies();
        List<DatabaseField> databaseFields = DatabaseField.createFieldsFromColumnNames(model.databaseConfig.databaseFields, columnNames);
        List<RowData> validRows = getValidRows();

        // An interval of 0 or an empty pallet code turns pallet labels off entirely. Because &&
        // short-circuits, the modulo by palletInterval is then never evaluated with a zero
        // divisor, and totalPallets stays 0.
        boolean shouldPrintPalletLabels = palletInterval > 0 && !Strings.isEmpty(palletLabel);
        int totalPallets = shouldPrintPalletLabels ? calculateTotalPallets(validRows, palletInterval, intervalMode) : 0;

        // Any mode other than BY_COPIES, including null, is printed by items.
        if (intervalMode == TextLabelFormat.PalletIntervalMode.BY_COPIES) {
            printByCopies(printers, code, charset, palletLabel, palletInterval, databaseFields, validRows, totalPallets, shouldPrintPalletLabels);
        } else {
            printByItems(printers, code, charset, palletLabel, palletInterval, intervalMode, databaseFields, validRows, totalPallets, shouldPrintPalletLabels);
        }
    }

    private void printByCopies(List<PrinterSocket> printers,
                               String code,
                               String charset,
                               String palletLabel,
                               int palletInterval,
                               List<DatabaseField> databaseFields,
                               List<RowData> validRows,
                               int totalPallets,
                               boolean shouldPrintPalletLabels) throws Exception {
        StringBuilder buffer = new StringBuilder();
        Map<RowData, Integer> accumulatedCopies = new HashMap<>();
        int printedCopies = 0;
        int currentPallet = 0;

        for (RowData rowData : validRows) {
            String labelCode = DatabaseField.fillLabelCode(code, databaseFields, rowData);

            for (int copy = 0; copy < rowData.getCopies(); copy++) {
                buffer.append(labelCode).append("\n");
                printedCopies++;
                // This tracks how many copies of each row went into the current pallet, not the
                // row's full copy count. The pallet label then describes only what this pallet
                // holds.
                accumulatedCopies.put(rowData, accumulatedCopies.getOrDefault(rowData, 0) + 1);

                // The counter runs across rows, so a pallet boundary can fall partway through one
                // row's copies. With an interval of 5 and rows of 3 and 4 copies, pallet 1 gets
                // all 3 copies of the first row plus 2 of the second. The remaining 2 copies go
                // into the final batch.
                if (shouldPrintPalletLabels && printedCopies % palletInterval == 0) {
                    currentPallet++;
                    // Crear una nueva lista con el número correcto de copias para cada RowData
                    List<RowData> accumulatedRows = createAccumulatedRowsList(accumulatedCopies);
                    writePalletLabel(buffer, palletLabel, databaseFields, accumulatedRows, currentPallet, totalPallets, palletInterval, TextLabelFormat.PalletIntervalMode.BY_COPIES);

                    // Each pallet is sent to the printer before the pause dialog. Cancelling
                    // therefore stops only the pallets that come after it, never one already sent.
                    PrintUtils.printCompiled(buffer.toString(), charset, printers);
                    buffer.setLength(0);
                    // The map must be cleared after each flush. Otherwise the next pallet label
                    // would also count copies from earlier pallets.
                    accumulatedCopies.clear();

                    if (!showPalletContinueDialog(currentPallet, totalPallets)) {
                        Log.d("Impresión cancelada por el usuario.");
                        return;
                    }
                }
            }
        }

        // A trailing partial pallet still gets its own pallet label, which keeps the numbering
        // consistent with calculateTotalPallets. For example, 12 copies at an interval of 5 print
        // as 5, 5 and 2, labelled 1, 2 and 3 of 3.
        if (buffer.length() > 0) {
            if (shouldPrintPalletLabels) {
                currentPallet++;
                // Crear una nueva lista con el número correcto de copias para cada RowData
                List<RowData> accumulatedRows = createAccumulatedRowsList(accumulatedCopies);
                writePalletLabel(buffer, palletLabel, databaseFields, accumulatedRows, currentPallet, totalPallets, palletInterval, TextLabelFormat.PalletIntervalMode.BY_COPIES);
            }
            PrintUtils.printCompiled(buffer.toString(), charset, printers);
        }
    }

    /**
     * Crea una lista de RowData con el número correcto de copias para cada registro
     * basándose en el mapa de copias acumuladas.
     *
     * @param accumulatedCopies Mapa que contiene los RowData y la cantidad de copias a utilizar
     * @return Lista de RowData con el número específico de copias
     */
    private List<RowData> createAccumulatedRowsList(Map<RowData, Integer> accumulatedCopies) {
        List<RowData> result = new ArrayList<>();
        for (Map.Entry<RowData, Integer> entry : accumulatedCopies.entrySet()) {
            RowData originalRow = entry.getKey();
            int copiesInPallet = entry.getValue();

            // Agregar el RowData tantas veces como copias haya acumuladas
            for (int i = 0; i < copiesInPallet; i++) {
                // Crear una copia del RowData original con 1 copia
                RowData copy = cloneRowDataWithCopies(originalRow, 1);
                result.add(copy);
            }
        }
        return result;
    }

    /**
     * Crea una copia de un objeto RowData con un número específico de copias,
     * manteniendo los valores originales de los campos.
     *
     * @param original Objeto original a clonar
     * @param copies   Número de copias a asignar en el nuevo objeto
     * @return Nuevo objeto RowData con el número especificado de copias
     */
    private RowData cloneRowDataWithCopies(RowData original, int copies) {
        // Crear una nueva instancia de RowData con los mismos valores y el número de copias indicado
        RowData clone = original.clone();
        // The clone keeps the field values. Only its copy count changes, so the original row in
        // the table is left untouched.
        clone.setCopies(copies);
        return clone;
    }

    private void printByItems(List<PrinterSocket> printers,
                              String code,
                              String charset,
                              String palletLabel,
                              int palletInterval,
                              TextLabelFormat.PalletIntervalMode intervalMode,
                              List<DatabaseField> databaseFields,
                              List<RowData> validRows,
                              int totalPallets,
                              boolean shouldPrintPalletLabels) throws Exception {
        StringBuilder buffer = new StringBuilder();
        List<RowData> accumulatedRows = new ArrayList<>(validRows.size());
        int printedItems = 0;
        int currentPallet = 0;

        for (RowData rowData : validRows) {
            writeLabel(buffer, code, databaseFields, rowData);
            accumulatedRows.add(rowData);
            printedItems++;

            // In item mode each row counts once, however many copies it has, so all of a row's
            // copies stay on one pallet. With an interval of 2 and rows of 3 and 1 copies, the
            // first pallet holds 4 labels.
            if (shouldPrintPalletLabels && printedItems % palletInterval == 0) {
                currentPallet++;
                writePalletLabel(buffer, palletLabel, databaseFields, accumulatedRows, currentPallet, totalPallets, palletInterval, intervalMode);

                PrintUtils.printCompiled(buffer.toString(), charset, printers);
                buffer.setLength(0);
                accumulatedRows.clear();

                if (!showPalletContinueDialog(currentPallet, totalPallets)) {
                    Log.d("Impresión cancelada por el usuario.");
                    return;
                }
            }
        }

        if (buffer.length() > 0) {
            if (shouldPrintPalletLabels) {
                currentPallet++;
                writePalletLabel(buffer, palletLabel, databaseFields, accumulatedRows, currentPallet, totalPallets, palletInterval, intervalMode);
            }
            PrintUtils.printCompiled(buffer.toString(), charset, printers);
        }
    }

    /**
     * Calcula el número total de pallets basado en el modo de intervalo.
     *
     * @param validRows      Lista de filas con datos válidos (copias > 0)
     * @param palletInterval Intervalo configurado para los pallets
     * @param intervalMode   Modo de intervalo (por items o por copias)
     * @return Cantidad total de pallets que se generarán
     */
    private int calculateTotalPallets(List<RowData> validRows,
                                      int palletInterval,
                                      TextLabelFormat.PalletIntervalMode intervalMode) {
        if (intervalMode == TextLabelFormat.PalletIntervalMode.BY_COPIES) {
            // Contar el total de copias de todos los registros
            int totalCopies = validRows.stream().mapToInt(RowData::getCopies).sum();
            // Any partial group counts as a pallet. For example, 12 copies at an interval of 5
            // gives ceil(2.4) = 3. Callers only reach this with an interval above 0.
            return (int) Math.ceil((double) totalCopies / palletInterval);
        } else {
            // Contar el número de items (registros)
            return (int) Math.ceil((double) validRows.size() / palletInterval);
        }
    }

    /**
     * Obtiene la lista de filas válidas (con copias > 0) de la tabla.
     *
     * @return Lista de RowData con copias mayores a cero
     */
    private List<RowData> getValidRows() {
        List<RowData> validRows = new ArrayList<>();
        for (int row = 0; row < tableModel.getRowCount(); row++) {
            RowData rowData = tableModel.getRow(row);
            // Rows set to 0 copies are left out of printing and out of both pallet totals.
            if (rowData.getCopies() > 0) {
                validRows.add(rowData);
            }
        }

        return validRows;
    }

    /**
     * Muestra un diálogo de pausa entre pallets y permite al usuario continuar o cancelar la impresión.
     *
     * @param currentPallet Número del pallet actual
     * @param totalPallets  Número total de pallets
     * @return true si el usuario elige continuar, false si cancela
     */
    private boolean showPalletContinueDialog(int currentPallet, int totalPallets) {
        String message = String.format("Presiona OK para continuar o Cancelar para detener. Pallet %d de %d",
                currentPallet, totalPallets);
        int option = JOptionPane.showOptionDialog(this, message, "Pausa de Impresión",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE,
                null, new Object[]{"OK", "Cancelar"}, "OK");
        // The custom buttons make the return value the option's index. "OK" is index 0, which
        // equals OK_OPTION. Pressing "Cancelar" or closing the window yields a different value and
        // stops printing.
        return option == JOptionPane.OK_OPTION;
    }

    /**
     * Escribe etiquetas individuales para cada copia del registro en el buffer.
     *
     * @param buffer         StringBuilder donde se acumulan las etiquetas
     * @param code           Código base para generar las etiquetas
     * @param databaseFields Lista de campos de la base de datos para sustitución de variables
     * @param rowData        Registro con datos y cantidad de copias
     * @throws Exception Si ocurre algún error durante el procesamiento
     */
    private static void writeLabel(StringBuilder buffer,
                                   String code,
                                   List<DatabaseField> databaseFields,
                                   RowData rowData) throws Exception {
        String labelCode = DatabaseField.fillLabelCode(code, databaseFields, rowData);
        // Every copy of the row goes into the same buffer, so in item mode a row is never split
        // between pallets.
        for (int i = 0; i < rowData.getCopies(); i++) {
            buffer.append(labelCode).append("\n");
        }
    }

    /**
     * Escribe una etiqueta de pallet con información de agrupación en el buffer.
     *
     * @param buffer           StringBuilder donde se acumulan las etiquetas
     * @param code             Código base para generar la etiqueta de pallet
     * @param databaseFields   Lista de campos de la base de datos para sustitución de variables
     * @param accumulatedRows  Lista de registros agrupados en este pallet
     * @param palletCount      Número del pallet actual
     * @param totalPallets     Número total de pallets
     * @param palletInterval   Cantidad configurada de items/copias por pallet
     * @param intervalMode     Modo de intervalo (por items o por copias)
     * @throws Exception Si ocurre algún error durante el procesamiento
     */
    private static void writePalletLabel(StringBuilder buffer,
                                         String code,
                                         List<DatabaseField> databaseFields,
                                         List<RowData> accumulatedRows,
                                         int palletCount,
                                         int totalPallets,
                                         int palletInterval,
                                         TextLabelFormat.PalletIntervalMode intervalMode) throws Exception {
        // %COPY_COUNT% receives the summed copies of the accumulated rows and %ITEM_COUNT% the
        // number of rows: in the item-mode example above, 4 and 2.
        int totalCopiesInPallet = accumulatedRows.stream().mapToInt(RowData::getCopies).sum();
        String intervalModeText = intervalMode == TextLabelFormat.PalletIntervalMode.BY_COPIES ? "COPIAS" : "ITEMS";
        // Field substitution runs first, and the pallet placeholders are replaced afterwards in
        // the resulting text.
        String labelCode = DatabaseField.fillPalletLabelCode(code, databaseFields, accumulatedRows)
                .replace("%PALLET_COUNT%", String.valueOf(palletCount))
                .replace("%TOTAL_PALLETS%", String.valueOf(totalPallets))
                .replace("%PALLET_INTERVAL%", String.valueOf(palletInterval))
                .replace("%ITEM_COUNT%", String.valueOf(accumulatedRows.size()))
                .replace("%COPY_COUNT%", String.valueOf(totalCopiesInPallet))
                .replace("%INTERVAL_MODE%", intervalModeText);
        buffer.append(labelCode).append("\n");
    }

    private void setPalletInterval(int interval) {
        spinPalletInterval.setValue(interval);
        // An interval of 0 from the model disables the pallet controls, so pallet labels stay off
        // for this print.
        lblPalletInterval.setEnabled(interval > 0);
        spinPalletInterval.setEnabled(interval > 0);
    }

    /**
     * The model has to be assigned before setVisible, because the window-opened handler loads rows
     * from it. When modal, setVisible blocks until dispose, and resultOk then reports whether
     * printing completed.
     */
    public boolean showDialog(Component component, TextLabelFormat model) {
        this.model = model;
        setPalletInterval(model.palletInterval);
        // Reset here so that a dialog closed by the window control reports false.
        resultOk = false;
        setLocationRelativeTo(component);
        setVisible(true);
        return resultOk;
    }

    private JButton btnCancel;
    private JButton btnCopy;
    private JButton btnPrint;
    private JComboBox<String> cbCopies;
    private JComboBox<String> cbPrinters;
    private JPanel fistPanel;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel lastPanel;
    private JLabel lblPalletInterval;
    private JSpinner spinPalletInterval;
    private JTable tableView;
    private JScrollPane tableViewScroll;
    private JLabel txtRows;
}
