/*
 * Wizard page where the user picks the data source kind (files or database engines) from a set of
 * toggle buttons, one per DatabaseType. The buttons share one ButtonGroup, so at most one is
 * selected at a time. dataBaseTypeButtons maps each type to its button and is rebuilt on every
 * call by reload, commit and validation. reloadColleague selects the button for the config's
 * current type. commitColleague writes the chosen type back and, when the type changed, resets
 * host, port and user to that type's defaults. isValidateColleague demands a selection, and the
 * page is always shown.
 */
package text2barcode.ui.labels;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.SystemUtils;

import text2barcode.components.ErrorProvider;
import text2barcode.components.mediator.DialogMediator;
import text2barcode.components.mediator.PanelColleague;
import text2barcode.datasource.DatabaseType;
import text2barcode.models.DatabaseConfig;

public class DatabaseTypePanel extends JPanel implements PanelColleague {

    final ErrorProvider errorProvider = new ErrorProvider();

    final DialogMediator<DatabaseConfig> mediator;

    public DatabaseTypePanel(DialogMediator<DatabaseConfig> mediator) {
        this.mediator = mediator;
        initComponents();
        // The ODBC button is hidden off Windows but stays in the group and the map. A config
        // already set to ODBC still gets that hidden button selected on reload, and keeps ODBC on
        // commit.
        btnOdbc.setVisible(SystemUtils.IS_OS_WINDOWS);
    }

    private void initComponents() {
        // The group makes the toggles mutually exclusive. None is selected at start, so validation
        // fails until the user clicks one or reload selects one.
        btnGropuSGBD = new ButtonGroup();
        gridPanel = new JPanel();
        btnCSV = new JToggleButton();
        btnExcel = new JToggleButton();
        btnFirebird = new JToggleButton();
        btnMariaDb = new JToggleButton();
        btnMySql = new JToggleButton();
        btnOdbc = new JToggleButton();
        btnOracle = new JToggleButton();
        btnPostgre = new JToggleButton();
        btnSQLite = new JToggleButton();
        btnSqlServer = new JToggleButton();
        jLabel1 = new JLabel();

        setBackground(new Color(255, 255, 255));

        // Left-aligned flow with 10 px gaps wraps the buttons onto new rows as the page narrows.
        // Baseline alignment keeps the captions in line.
        FlowLayout flowLayout1 = new FlowLayout(FlowLayout.LEFT, 10, 10);
        flowLayout1.setAlignOnBaseline(true);
        gridPanel.setLayout(flowLayout1);

        btnGropuSGBD.add(btnCSV);
        // Each button follows the same recipe: a 64 px icon with its caption centred underneath
        // and an 8 px margin on every side.
        btnCSV.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/sgbd_file_csv_64.png"))); // NOI18N

        // One bundle supplies every caption, and the tooltip below.
        ResourceBundle bundle = ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
        btnCSV.setText(bundle.getString("DatabaseTypePanel.btnCSV.text")); // NOI18N
        btnCSV.setHorizontalTextPosition(SwingConstants.CENTER);
        btnCSV.setMargin(new Insets(8, 8, 8, 8));
        btnCSV.setVerticalTextPosition(SwingConstants.BOTTOM);
        gridPanel.add(btnCSV);

        btnGropuSGBD.add(btnExcel);
        btnExcel.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/sgbd_excel_64.png"))); // NOI18N
        btnExcel.setText(bundle.getString("DatabaseTypePanel.btnExcel.text")); // NOI18N
        btnExcel.setHorizontalTextPosition(SwingConstants.CENTER);
        btnExcel.setMargin(new Insets(8, 8, 8, 8));
        btnExcel.setVerticalTextPosition(SwingConstants.BOTTOM);
        gridPanel.add(btnExcel);

        btnGropuSGBD.add(btnFirebird);
        btnFirebird.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/sgbd_firebird_64.png"))); // NOI18N
        btnFirebird.setText(bundle.getString("DatabaseTypePanel.btnFirebird.text")); // NOI18N
        btnFirebird.setHorizontalTextPosition(SwingConstants.CENTER);
        btnFirebird.setMargin(new Insets(8, 8, 8, 8));
        btnFirebird.setVerticalTextPosition(SwingConstants.BOTTOM);
        gridPanel.add(btnFirebird);

        btnGropuSGBD.add(btnMariaDb);
        btnMariaDb.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/sgbd_mariadb_64.png"))); // NOI18N
        btnMariaDb.setText(bundle.getString("DatabaseTypePanel.btnMariaDb.text")); // NOI18N
        btnMariaDb.setHorizontalTextPosition(SwingConstants.CENTER);
        btnMariaDb.setMargin(new Insets(8, 8, 8, 8));
        btnMariaDb.setVerticalTextPosition(SwingConstants.BOTTOM);
        gridPanel.add(btnMariaDb);

        btnGropuSGBD.add(btnMySql);
        btnMySql.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/sgbd_mysql_64.png"))); // NOI18N
        btnMySql.setText(bundle.getString("DatabaseTypePanel.btnMySql.text")); // NOI18N
        btnMySql.setHorizontalTextPosition(SwingConstants.CENTER);
        btnMySql.setMargin(new Insets(8, 8, 8, 8));
        btnMySql.setVerticalTextPosition(SwingConstants.BOTTOM);
        gridPanel.add(btnMySql);

        btnGropuSGBD.add(btnOdbc);
        btnOdbc.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/sgbd_odbc_64.png"))); // NOI18N
        btnOdbc.setText(bundle.getString("DatabaseTypePanel.btnOdbc.text")); // NOI18N
        btnOdbc.setHorizontalTextPosition(SwingConstants.CENTER);
        btnOdbc.setMargin(new Insets(8, 8, 8, 8));
        btnOdbc.setVerticalTextPosition(SwingConstants.BOTTOM);
        gridPanel.add(btnOdbc);

        btnGropuSGBD.add(btnOracle);
        btnOracle.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/sgbd_oracle_64.png"))); // NOI18N
        btnOracle.setText(bundle.getString("DatabaseTypePanel.btnOracle.text")); // NOI18N
        // Oracle is the only button with a tooltip.
        btnOracle.setToolTipText(bundle.getString("DatabaseTypePanel.btnOracle.toolTipText")); // NOI18N
        btnOracle.setHorizontalTextPosition(SwingConstants.CENTER);
        btnOracle.setMargin(new Insets(8, 8, 8, 8));
        btnOracle.setVerticalTextPosition(SwingConstants.BOTTOM);
        gridPanel.add(btnOracle);

        btnGropuSGBD.add(btnPostgre);
        btnPostgre.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/sgbd_postgre_64.png"))); // NOI18N
        btnPostgre.setText(bundle.getString("DatabaseTypePanel.btnPostgre.text")); // NOI18N
        btnPostgre.setHorizontalTextPosition(SwingConstants.CENTER);
        btnPostgre.setMargin(new Insets(8, 8, 8, 8));
        btnPostgre.setVerticalTextPosition(SwingConstants.BOTTOM);
        gridPanel.add(btnPostgre);

        btnGropuSGBD.add(btnSQLite);
        btnSQLite.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/sgbd_sqlite_64.png"))); // NOI18N
        btnSQLite.setText(bundle.getString("DatabaseTypePanel.btnSQLite.text")); // NOI18N
        btnSQLite.setHorizontalTextPosition(SwingConstants.CENTER);
        btnSQLite.setMargin(new Insets(8, 8, 8, 8));
        btnSQLite.setVerticalTextPosition(SwingConstants.BOTTOM);
        gridPanel.add(btnSQLite);

        btnGropuSGBD.add(btnSqlServer);
        btnSqlServer.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/sgbd_sql_server_64.png"))); // NOI18N
        btnSqlServer.setText(bundle.getString("DatabaseTypePanel.btnSqlServer.text")); // NOI18N
        btnSqlServer.setHorizontalTextPosition(SwingConstants.CENTER);
        btnSqlServer.setMargin(new Insets(8, 8, 8, 8));
        btnSqlServer.setVerticalTextPosition(SwingConstants.BOTTOM);
        gridPanel.add(btnSqlServer);

        // Bold 15 pt heading above the button grid.
        jLabel1.setFont(new Font("Segoe UI", 1, 15)); // NOI18N
        jLabel1.setText(bundle.getString("DatabaseTypePanel.jLabel1.text")); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Leaves 40 px margins on the left and right. The grid's minimum width is its preferred
        // size (-2 is GroupLayout.PREFERRED_SIZE), it prefers 828 px, and it can grow without
        // limit.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(40, 40, 40)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addContainerGap(-1, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(gridPanel, -2, 828, Short.MAX_VALUE)
                        .addGap(40, 40, 40))))
        );
        // Places the heading 40 px from the top, then the grid with a related-size gap, then a 40
        // px bottom margin. The grid's minimum height is its default (-1), it prefers 547 px, and
        // it grows to fill.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(40, 40, 40)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(gridPanel, -1, 547, Short.MAX_VALUE)
                .addGap(40, 40, 40))
        );
    }

    private JToggleButton btnCSV;
    private JToggleButton btnExcel;
    private ButtonGroup btnGropuSGBD;
    private JToggleButton btnMySql;
    private JToggleButton btnMariaDb;
    private JToggleButton btnOracle;
    private JToggleButton btnOdbc;
    private JToggleButton btnFirebird;
    private JToggleButton btnPostgre;
    private JToggleButton btnSQLite;
    private JToggleButton btnSqlServer;
    private JPanel gridPanel;
    private JLabel jLabel1;

    /**
     * Returns a new HashMap of ten entries on each call. Its iteration order is unspecified, but
     * that only matters to findFirst in commitColleague if more than one button were selected,
     * which the ButtonGroup prevents.
     */
    private Map<DatabaseType, JToggleButton> dataBaseTypeButtons() {
        Map<DatabaseType, JToggleButton> map = new HashMap<>();
        map.put(DatabaseType.CSV, btnCSV);
        map.put(DatabaseType.EXCEL, btnExcel);
        map.put(DatabaseType.FIREBIRD, btnFirebird);
        map.put(DatabaseType.MARIADB, btnMariaDb);
        map.put(DatabaseType.MYSQL, btnMySql);
        map.put(DatabaseType.ORACLE, btnOracle);
        map.put(DatabaseType.ODBC, btnOdbc);
        map.put(DatabaseType.POSTGRESQL, btnPostgre);
        map.put(DatabaseType.SQLSERVER, btnSqlServer);
        map.put(DatabaseType.SQLITE, btnSQLite);
        return map;
    }

    /**
     * If the type is null or has no button, get returns null and the current selection is left as
     * is.
     */
    @Override
    public JComponent reloadColleague() {
        DatabaseConfig model = mediator.getModel();
        JToggleButton btn = dataBaseTypeButtons().get(model.type);
        if (btn != null) {
            btn.setSelected(true);
        }
        return this;
    }

    /**
     * If no button is selected, the type keeps its old value and nothing is reset.
     */
    @Override
    public void commitColleague() {
        DatabaseConfig model = mediator.getModel();
        DatabaseType oldDatabaseType = model.type;
        dataBaseTypeButtons()
                .entrySet()
                .stream()
                .filter(entry -> entry.getValue().isSelected())
                .findFirst()
                .ifPresent(entry -> model.type = entry.getKey());

        // Enum values compare by identity. Switching, say, from MYSQL to POSTGRESQL overwrites
        // host, port and user with the POSTGRESQL defaults and drops any earlier entries, while
        // committing the same type again keeps them.
        if (oldDatabaseType != model.type) {
            model.host = model.type.defaultHostname;
            model.port = model.type.defaultPortNumber;
            model.user = model.type.defaultUsername;
        }
    }

    @Override
    public boolean isValidateColleague() {
        errorProvider.clear();

        // Checks the mapped buttons, hidden ODBC included, so a config selected on reload counts
        // as a choice.
        boolean selected = dataBaseTypeButtons()
                .values()
                .stream()
                .anyMatch(AbstractButton::isSelected);

        if (!selected) {
            // The error is attached to the whole grid, since no single button is at fault.
            errorProvider.setError(gridPanel, "Seleccione un tipo de base de datos");
            return false;
        }

        return true;
    }

    @Override
    public boolean isColleagueVisible() {
        // Every source kind needs a type, so this page is never skipped.
        return true;
    }
}
