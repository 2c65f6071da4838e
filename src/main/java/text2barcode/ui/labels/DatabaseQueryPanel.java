/*
 * Swing wizard page for browsing the configured database. The user picks a table from a list to
 * preview up to 100 of its rows, or types SQL and runs it, and sees the rows in a table tab and
 * the prepared query text in a text tab. It works with a dialog mediator through the shared
 * DatabaseConfig: reloadColleague fills the editor and the table list, commitColleague saves the
 * editor text, and isValidateColleague rejects an empty query. Both the preview and the run button
 * go through executeQuery, which refills the single shared table model. Only the button path
 * passes realQuery true, so only a typed query copies field information into the config.
 */
package text2barcode.ui.labels;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import juno.util.Strings;

import text2barcode.components.BaseTableModel;
import text2barcode.components.ErrorProvider;
import text2barcode.components.SQLMonokaiEditor;
import text2barcode.components.mediator.DialogMediator;
import text2barcode.components.mediator.PanelColleague;
import text2barcode.datasource.DataReaderStrategy;
import text2barcode.datasource.DatabaseQueryBuilder;
import text2barcode.models.DatabaseConfig;
import text2barcode.utils.Lang;
import text2barcode.utils.SwingUtil;

public class DatabaseQueryPanel extends JPanel implements PanelColleague {

    final ErrorProvider errorProvider = new ErrorProvider();

    final DialogMediator<DatabaseConfig> mediator;

    /**
     * Holds the results of both previews and typed queries, and reports every cell as editable.
     */
    private final BaseTableModel<Object[]> tableModel = new BaseTableModel.TArray() {
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }
    };

    /**
     * Table names for the left list. listViewMousePressed casts its elements to String, so only
     * strings may be added.
     */
    private final DefaultListModel listModel = new DefaultListModel();

    public DatabaseQueryPanel(DialogMediator<DatabaseConfig> mediator) {
        this.mediator = mediator;

        initComponents();

        // Creating editor
        SQLMonokaiEditor monokaiEditor = new SQLMonokaiEditor();

        // txtRawQuery is final and is assigned only here, so initComponents must not touch it.
        txtRawQuery = monokaiEditor.getEditor();
        JScrollPane sp = monokaiEditor.getScrollPane(txtRawQuery);
        // queryPanel exists only after initComponents has run. The editor takes CENTER, while the
        // button bar already sits at PAGE_START.
        queryPanel.add(sp, BorderLayout.CENTER);

        // End Creating Editor
        listView.setModel(listModel);
        // Because autoCreateRowSorter was enabled in initComponents, JTable builds a fresh row
        // sorter for this model.
        tableView.setModel(tableModel);
    }

    /**
     * Builds the widget tree: a horizontal split with the table list on the left, and a vertical
     * split on the right with the query area on top and the output tabs below.
     */
    private void initComponents() {
        splitContainerPanel = new JSplitPane();
        jScrollPane1 = new JScrollPane();
        listView = new JList();
        splitQueryPanel = new JSplitPane();
        queryPanel = new JPanel();
        queryMenuPanel = new JPanel();
        btnQuery = new JButton();
        outputTabPanel = new JTabbedPane();
        jScrollPane2 = new JScrollPane();
        tableView = new JTable();
        jScrollPane3 = new JScrollPane();
        txtOutput = new JTextArea();

        setLayout(new BorderLayout());

        splitContainerPanel.setDividerLocation(200);

        ResourceBundle bundle = ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N

        jScrollPane1.setBorder(BorderFactory.createTitledBorder(bundle.getString("DatabaseQueryPanel.jScrollPane1.border.title"))); // NOI18N

        listView.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                listViewMousePressed(evt);
            }
        });
        jScrollPane1.setViewportView(listView);

        splitContainerPanel.setTopComponent(jScrollPane1);

        // In a vertical split the "left" component is the top one, so the query area sits above
        // the output tabs.
        splitQueryPanel.setDividerLocation(450);
        splitQueryPanel.setOrientation(JSplitPane.VERTICAL_SPLIT);

        queryPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("DatabaseQueryPanel.queryPanel.border.title"))); // NOI18N
        queryPanel.setLayout(new BorderLayout());

        btnQuery.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/play_24.png"))); // NOI18N
        btnQuery.setText(bundle.getString("DatabaseQueryPanel.btnQuery.text")); // NOI18N
        btnQuery.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnQueryActionPerformed(evt);
            }
        });

        GroupLayout queryMenuPanelLayout = new GroupLayout(queryMenuPanel);
        queryMenuPanel.setLayout(queryMenuPanelLayout);
        // The trailing container gap stretches (at least 677, up to Short.MAX_VALUE), which pins
        // the button to the left with a 4 px inset.
        queryMenuPanelLayout.setHorizontalGroup(
            queryMenuPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(queryMenuPanelLayout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addComponent(btnQuery)
                .addContainerGap(677, 32767))
        );
        queryMenuPanelLayout.setVerticalGroup(
            queryMenuPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(queryMenuPanelLayout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addComponent(btnQuery)
                .addGap(4, 4, 4))
        );

        queryPanel.add(queryMenuPanel, BorderLayout.PAGE_START);

        splitQueryPanel.setLeftComponent(queryPanel);

        tableView.setAutoCreateRowSorter(true);
        // Columns keep the preferred widths set in updateComponent, and wide results scroll
        // horizontally instead of being squeezed.
        tableView.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tableView.setRowHeight(28);
        jScrollPane2.setViewportView(tableView);

        // This tab must stay at index 0, because updateComponent retitles index 0 with the row
        // count.
        outputTabPanel.addTab(bundle.getString("DatabaseQueryPanel.jScrollPane2.TabConstraints.tabTitle"), jScrollPane2); // NOI18N

        txtOutput.setColumns(20);
        txtOutput.setFont(new Font("Monospaced", 0, 14)); // NOI18N
        txtOutput.setRows(5);
        jScrollPane3.setViewportView(txtOutput);

        outputTabPanel.addTab(bundle.getString("DatabaseQueryPanel.jScrollPane3.TabConstraints.tabTitle"), jScrollPane3); // NOI18N

        splitQueryPanel.setRightComponent(outputTabPanel);

        splitContainerPanel.setRightComponent(splitQueryPanel);

        add(splitContainerPanel, BorderLayout.CENTER);
    }

    private void btnQueryActionPerformed(ActionEvent evt) {
        try {
            // Passing true lets the first returned row store the reader's field information in the
            // config.
            executeQuery(tableModel, txtRawQuery.getText(), true);
        } catch (Exception ex) {
            SwingUtil.showError(this, ex);
        }
    }

    private JTable tableView;
    private JButton btnQuery;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JList listView;
    private JTabbedPane outputTabPanel;
    private JPanel queryMenuPanel;
    private JPanel queryPanel;
    private JSplitPane splitContainerPanel;
    private JSplitPane splitQueryPanel;
    private JTextArea txtOutput;

    final JTextArea txtRawQuery;

    /**
     * locationToIndex returns the nearest cell even for clicks below the last item, so the bounds
     * check ignores clicks on empty space. A left click previews the table; a right click only
     * selects it.
     */
    private void listViewMousePressed(MouseEvent evt) {
        int index = listView.locationToIndex(evt.getPoint());
        if (index != -1 && listView.getCellBounds(index, index).contains(evt.getPoint())) {
            listView.setSelectedIndex(index);
            String elementSelected = (String) listModel.getElementAt(index);
            if (SwingUtilities.isLeftMouseButton(evt)) {
                previewQuery(elementSelected);
            } else if (SwingUtilities.isRightMouseButton(evt)) {

            }
        }
    }

    /**
     * listTables runs before clear, so if listing fails, the error is shown and the old names stay
     * in the list.
     */
    private void loadTables() {
        DatabaseConfig model = mediator.getModel();
        try {
            String[] tables = model.listTables(model.databaseName);
            listModel.clear();
            for (String table : tables) {
                listModel.addElement(table);
            }
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }

    /**
     * Builds a SELECT over every listed column of the table, capped at 100 rows, for the config's
     * real type. Passing realQuery false leaves the config's fields untouched.
     */
    private void previewQuery(String tableName) {
        DatabaseConfig model = mediator.getModel();
        try {
            String[] columns = model.listColumns(model.databaseName, tableName);
            String query = DatabaseQueryBuilder.buildSelect(model.getRealType(), tableName, columns, null, null, null, null, null, 100);
            executeQuery(tableModel, query, false);
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }

    @Override
    public JComponent reloadColleague() {
        DatabaseConfig model = mediator.getModel();
        // Copies the stored query into the editor before refreshing tables, so reopening the page
        // shows the last committed text.
        txtRawQuery.setText(model.query);
        loadTables();
        return this;
    }

    @Override
    public void commitColleague() {
        DatabaseConfig model = mediator.getModel();
        model.query = txtRawQuery.getText();
    }

    @Override
    public boolean isValidateColleague() {
        // Old error marks are cleared first, so a now-valid editor does not keep a stale mark.
        errorProvider.clear();

        if (Strings.isEmpty(txtRawQuery.getText())) {
            errorProvider.setError(txtRawQuery, Lang.get("validation.required", ""));
            return false;
        }

        return true;
    }

    @Override
    public boolean isColleagueVisible() {
        DatabaseConfig model = mediator.getModel();
        // Hidden for file-backed sources, where there is no SQL to write.
        return !model.type.isFileTableSource();
    }

    /**
     * The wait cursor is set first and always restored in finally. The model is emptied before
     * running, so a failed query leaves an empty table. The reader is closed by
     * try-with-resources, and updateComponent runs only when every row was read.
     */
    private synchronized void executeQuery(BaseTableModel<Object[]> tableModel, String query, boolean realQuery) {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        tableModel.clearColumns();
        tableModel.clearRows();
        DatabaseConfig model = mediator.getModel();
        try {

            String prepareQuery = DatabaseQueryBuilder.prepareQuery(query);
            // Shows the prepared form of the query, so the user sees exactly what was sent.
            txtOutput.setText(prepareQuery);

            try (DataReaderStrategy reader = model.createDataReader(prepareQuery)) {
                String[] columnNames = reader.getColumnNames();
                for (int i = 0; i < columnNames.length; i++) {
                    tableModel.addColumn(columnNames[i]);
                }
                while (reader.next()) {
                    Object[] values = reader.getRow();
                    // The count is checked before addRow, so it is 0 only on the first row. A
                    // query returning no rows never updates the config's fields.
                    if (realQuery && tableModel.getRowCount() < 1) {
                        model.setDatabaseFields(reader);
                    }
                    tableModel.addRow(values);
                }

                updateComponent();
            }

        } catch (Exception e) {
            // Inserting at offset 0 puts the message above the prepared query text. A null message
            // prints as "null".
            txtOutput.insert(e.getMessage() + "\n\n", 0);
            SwingUtil.showError(this, e);
        } finally {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * For example, 100 loaded rows retitle tab 0 as "Data Output (100)", and column widths are
     * then fitted to the new contents.
     */
    void updateComponent() {
        outputTabPanel.setTitleAt(0, "Data Output (" + tableModel.getRowCount() + ")");
        BaseTableModel.adjustColumnPreferredWidths(tableView);
    }
}
