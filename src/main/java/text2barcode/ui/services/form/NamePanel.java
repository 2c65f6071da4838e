/*
 * Provides the form page that edits a template's name, as one colleague of a DialogMediator that
 * owns the shared T2bTemplate. reloadColleague reads the mediator's model into the text field, and
 * commitColleague writes the field back to it. isValidateColleague rejects an empty field and
 * reports the error through the mediator. The page is laid out as a dark header with a localized
 * title and description above a white body that holds the name field and a help link.
 */
package text2barcode.ui.services.form;

import java.awt.BorderLayout;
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
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;

import text2barcode.components.mediator.DialogMediator;
import text2barcode.components.mediator.PanelColleague;
import text2barcode.models.T2bTemplate;
import text2barcode.utils.Lang;
import text2barcode.utils.SysUtils;

public class NamePanel extends javax.swing.JPanel implements PanelColleague {
    
    /**
     * Reload, commit and validation all reach the model through this mediator instead of caching
     * it, so the panel always works on whatever model the mediator currently holds.
     */
    DialogMediator<T2bTemplate> mediator;

    public NamePanel(DialogMediator<T2bTemplate> mediator) {
        this.mediator = mediator;
        // Only the widgets are built here; the name field stays empty until the mediator calls
        // reloadColleague.
        initComponents();
    }

    @SuppressWarnings("unchecked")
    
    private void initComponents() {

        centerPanel = new JPanel();
        lblName = new JLabel();
        txtName = new JTextField();
        jLabel1 = new JLabel();
        topPanel = new JPanel();
        lblTitle = new JLabel();
        lblDesc = new JLabel();

        setLayout(new BorderLayout());

        centerPanel.setBackground(new Color(255, 255, 255));
        centerPanel.setForeground(new Color(255, 255, 255));

        // Every caption on this page comes from this bundle, so a missing key fails with
        // MissingResourceException while the panel is still being built.
        ResourceBundle bundle = ResourceBundle.getBundle("text2barcode/lang/string");
        lblName.setText(bundle.getString("NamePanel.lblName.text")); 

        jLabel1.setForeground(Color.blue);
        jLabel1.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/help_blue_16.png"))); 
        jLabel1.setText(bundle.getString("NamePanel.jLabel1.text")); 
        jLabel1.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // The action runs on mouse press, not on a full click, so it fires as soon as the button
        // goes down.
        jLabel1.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                jLabel1MousePressed(evt);
            }
        });

        GroupLayout centerPanelLayout = new GroupLayout(centerPanel);
        centerPanel.setLayout(centerPanelLayout);
        // The leading container gap before jLabel1 can stretch, which pushes the help link to the
        // right edge. The name field starts 552 pixels wide and grows with the dialog between
        // 50-pixel margins.
        centerPanelLayout.setHorizontalGroup(
            centerPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, centerPanelLayout.createSequentialGroup()
                    .addGroup(centerPanelLayout.createParallelGroup(Alignment.TRAILING)
                        .addGroup(centerPanelLayout.createSequentialGroup()
                            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jLabel1))
                        .addGroup(centerPanelLayout.createSequentialGroup()
                            .addGap(50, 50, 50)
                            .addComponent(lblName)
                            .addGap(18, 18, 18)
                            .addComponent(txtName, GroupLayout.DEFAULT_SIZE, 552, Short.MAX_VALUE)))
                    .addGap(50, 50, 50))
        );
        // The bottom container gap prefers 278 pixels and can grow without limit, so the link and
        // the name row stay near the top however tall the dialog becomes.
        centerPanelLayout.setVerticalGroup(
            centerPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(centerPanelLayout.createSequentialGroup()
                    .addGap(23, 23, 23)
                    .addComponent(jLabel1)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(centerPanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(lblName)
                        .addComponent(txtName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(278, Short.MAX_VALUE))
        );

        add(centerPanel, BorderLayout.CENTER);

        topPanel.setBackground(new Color(35, 47, 52));

        lblTitle.setFont(new Font("Segoe UI", 1, 18)); 
        lblTitle.setForeground(new Color(204, 204, 204));
        lblTitle.setText(bundle.getString("NamePanel.lblTitle.text")); 

        lblDesc.setFont(new Font("Segoe UI", 0, 16)); 
        lblDesc.setForeground(new Color(204, 204, 204));
        lblDesc.setText(bundle.getString("NamePanel.lblDesc.text"));

        GroupLayout topPanelLayout = new GroupLayout(topPanel);
        topPanel.setLayout(topPanelLayout);
        topPanelLayout.setHorizontalGroup(
            topPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(topPanelLayout.createSequentialGroup()
                    .addGap(30, 30, 30)
                    .addComponent(lblDesc)
                    .addContainerGap(482, Short.MAX_VALUE))
                .addGroup(topPanelLayout.createSequentialGroup()
                    .addGap(14, 14, 14)
                    .addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGap(14, 14, 14))
        );
        topPanelLayout.setVerticalGroup(
            topPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(topPanelLayout.createSequentialGroup()
                    .addGap(14, 14, 14)
                    .addComponent(lblTitle)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(lblDesc)
                    .addGap(14, 14, 14))
        );

        // BorderLayout gives the header its preferred height at the top and hands all remaining
        // space to the white body.
        add(topPanel, BorderLayout.PAGE_START);
    }

    private void jLabel1MousePressed(MouseEvent evt) {
        // The mouse event is not used; any press on the link opens a fixed help page through
        // SysUtils.openUrl.
        SysUtils.openUrl("https://help.example/2024/04/11/crear-servicio-para-imprimir-etiquetas-txt-zpl-tspl-y-otros/"); 
    }

    private JPanel centerPanel;
    private JLabel jLabel1;
    private JLabel lblDesc;
    private JLabel lblName;
    private JLabel lblTitle;
    private JPanel topPanel;
    private JTextField txtName;

    @Override
    public JComponent reloadColleague() {
        T2bTemplate model = mediator.getModel();
        // Each time the mediator shows this page, the field is overwritten with the model's
        // current name.
        txtName.setText(model.name);
        
        // The focus request is queued on the event dispatch thread so it runs after the current
        // event finishes, giving the caller time to display the returned panel. Focus requests on
        // a component that is not yet showing are typically ignored.
        SwingUtilities.invokeLater(() -> {
            txtName.requestFocus();
        });
        
        // Returning this lets the mediator put the panel itself on screen.
        return this;
    }

    @Override
    public void commitColleague() {
        T2bTemplate model = mediator.getModel();
        // No trimming is done, so spaces typed around the name are stored as they are.
        model.name = txtName.getText();
    }

    @Override
    public boolean isValidateColleague() {
        // Only a zero-length field fails, so a name made only of spaces passes. On failure the
        // mediator gets the field to mark and the localized required-field message, and false
        // stops the step.
        if (txtName.getText().isEmpty()){
            mediator.setError(txtName, Lang.get("validation.required"));
            return false;
        }
        return true;
    }

    @Override
    public boolean isColleagueVisible() {
        // This page is shown for every template, whatever its print mode.
        return true;
    }
    
}
