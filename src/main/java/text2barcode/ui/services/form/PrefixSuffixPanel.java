/*
 * Provides the form page where a template's prefix and suffix texts are edited, as a
 * PanelColleague of a DialogMediator that owns the shared T2bTemplate. reloadColleague copies
 * model.prefix and model.suffix into two multi-line text areas, and commitColleague copies them
 * back. The page never rejects input and never hides itself. A help label under the text areas
 * opens a fixed help page.
 */
package text2barcode.ui.services.form;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;

import text2barcode.components.mediator.DialogMediator;
import text2barcode.components.mediator.PanelColleague;
import text2barcode.models.T2bTemplate;
import text2barcode.utils.SwingUtil;
import text2barcode.utils.SysUtils;

public class PrefixSuffixPanel extends javax.swing.JPanel implements PanelColleague {
    
    /**
     * Gives access to the shared model; the panel keeps no copy of the prefix or suffix between
     * reload and commit.
     */
    DialogMediator<T2bTemplate> mediator;
    
    public PrefixSuffixPanel(DialogMediator<T2bTemplate> mediator) {
        this.mediator = mediator;
        initComponents();
        
        // This call must come after initComponents, because the two text areas are created there
        // and are still null before it runs; both areas are passed to SwingUtil.rightClick
        // together.
        SwingUtil.rightClick(txtPrefix, txtSuffix);
    }

    
    private void initComponents() {

        jLabel20 = new JLabel();
        jLabel17 = new JLabel();
        jLabel2 = new JLabel();
        jScrollPane1 = new JScrollPane();
        txtPrefix = new JTextArea();
        jLabel3 = new JLabel();
        jScrollPane2 = new JScrollPane();
        txtSuffix = new JTextArea();
        lblSeeSpecialCommands = new JLabel();

        // Unlike the other form pages, this one has no dark header strip and lays out every widget
        // directly on the panel over a near-white background.
        setBackground(new Color(252, 252, 252));

        jLabel20.setFont(new Font("Segoe UI", 1, 18)); 

        ResourceBundle bundle = ResourceBundle.getBundle("text2barcode/lang/string");
        jLabel20.setText(bundle.getString("PrefixSuffixPanel.jLabel20.text")); 

        jLabel17.setText(bundle.getString("PrefixSuffixPanel.jLabel17.text")); 

        jLabel2.setFont(new Font("Helvetica Neue", 1, 15)); 
        jLabel2.setText(bundle.getString("PrefixSuffixPanel.jLabel2.text"));

        // Twenty columns by five rows only sets the preferred size the scroll pane starts from;
        // the layout below can stretch it further.
        txtPrefix.setColumns(20);
        txtPrefix.setRows(5);
        jScrollPane1.setViewportView(txtPrefix);

        jLabel3.setFont(new Font("Helvetica Neue", 1, 15)); 
        jLabel3.setText(bundle.getString("PrefixSuffixPanel.jLabel3.text")); 

        txtSuffix.setColumns(20);
        txtSuffix.setRows(5);
        jScrollPane2.setViewportView(txtSuffix);

        lblSeeSpecialCommands.setForeground(Color.blue);
        lblSeeSpecialCommands.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/help_blue_16.png"))); 
        lblSeeSpecialCommands.setText(bundle.getString("PrefixSuffixPanel.lblSeeSpecialCommands.text")); 
        // The label keeps the default arrow cursor, so it gives no hand-cursor hint even though a
        // press on it opens help.
        lblSeeSpecialCommands.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        lblSeeSpecialCommands.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                lblSeeSpecialCommandsMousePressed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Both columns share a 14-pixel margin. The prefix and suffix captions sit on the left,
        // and the scroll panes sit on the right with the help label under them. jScrollPane1 asks
        // for 781 pixels of width, and both panes widen as the dialog grows.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(14, 14, 14)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jLabel20)
                            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(jLabel17)
                                    .addGap(0, 499, Short.MAX_VALUE))
                                .addGroup(layout.createSequentialGroup()
                                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(jLabel2)
                                        .addComponent(jLabel3))
                                    .addPreferredGap(ComponentPlacement.UNRELATED)
                                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                            .addComponent(lblSeeSpecialCommands)
                                            .addGap(0, 0, Short.MAX_VALUE))
                                        .addComponent(jScrollPane2)
                                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 781, Short.MAX_VALUE)))
                            )
                            .addGap(14, 14, 14))))
        );
        // Vertically, the title, the intro line, the prefix row and the suffix row stack in that
        // order. Each scroll pane prefers 257 pixels and absorbs extra height, so each caption
        // stays level with the top of its pane.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(14, 14, 14)
                    .addComponent(jLabel20)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(jLabel17)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 257, Short.MAX_VALUE)
                        .addComponent(jLabel2))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jLabel3)
                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 257, Short.MAX_VALUE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(lblSeeSpecialCommands)
                    .addGap(14, 14, 14))
        );
    }

    private void lblSeeSpecialCommandsMousePressed(MouseEvent evt) {
        // The mouse event is ignored; any press on the label opens the fixed help page through
        // SysUtils.openUrl.
        SysUtils.openUrl("https://help.example/2024/04/22/agregar-prefijos-y-sufijos/"); 
    }
    
    private JLabel jLabel17;
    private JLabel jLabel2;
    private JLabel jLabel20;
    private JLabel jLabel3;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JLabel lblSeeSpecialCommands;
    private JTextArea txtPrefix;
    private JTextArea txtSuffix;

    @Override
    public JComponent reloadColleague() {
        T2bTemplate model = mediator.getModel();
        // Both areas are overwritten from the model each time the page is shown, which discards
        // any uncommitted typing.
        txtPrefix.setText(model.prefix);
        txtSuffix.setText(model.suffix);
        return this;
    }

    @Override
    public void commitColleague() {
        T2bTemplate model = mediator.getModel();
        // The text is stored exactly as typed, line breaks included, since both areas accept
        // multiple lines.
        model.prefix = txtPrefix.getText();
        model.suffix = txtSuffix.getText();
    }

    @Override
    public boolean isValidateColleague() {
        // Any prefix and suffix are accepted, empty ones included, so this page never blocks the
        // mediator.
        return true;
    }

    @Override
    public boolean isColleagueVisible() {
        // This page is shown for every template, regardless of print mode.
        return true;
    }
    
}
