/*
 * Provides the form page that edits a template's shouldCropPdf flag and its printerPdf choice, as
 * a PanelColleague of a DialogMediator over the shared T2bTemplate. During construction the
 * widgets are built and the combo box gets one text entry per template from
 * ZaldeTraUtils.getTemplates. reloadColleague and commitColleague move the two values between the
 * model and the widgets, and the checkbox switches the template chooser on or off. The page
 * reports itself visible only when the model's file print mode is PDF.
 */
package text2barcode.ui.services.form;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;

import juno.util.Convert;

import zaldetra.model.PdfTemplate;

import text2barcode.components.mediator.DialogMediator;
import text2barcode.components.mediator.PanelColleague;
import text2barcode.models.T2bTemplate;
import text2barcode.utils.ZaldeTraUtils;

public class ZaldeTraPanel extends javax.swing.JPanel implements PanelColleague {

    /**
     * This mediator supplies the shared model for reload, commit and the visibility check.
     */
    DialogMediator<T2bTemplate> mediator;

    public ZaldeTraPanel(DialogMediator<T2bTemplate> mediator) {
        this.mediator = mediator;
        initComponents();
        // The combo box is filled only once, here, after it exists. A later change in the template
        // list is not shown unless loadPdfTemplates runs again.
        loadPdfTemplates();
    }

    
    @SuppressWarnings("unchecked")
    private void initComponents() {

        topPanel = new JPanel();
        lblTitle = new JLabel();
        lblDesc = new JLabel();
        jPanel1 = new JPanel();
        cbPdfTemplates = new JComboBox<>();
        lblPrintToZaldeTra = new JLabel();
        chckEnablePdfCropping = new JCheckBox();

        setLayout(new BorderLayout());

        topPanel.setBackground(new Color(35, 47, 52));

        lblTitle.setFont(new Font("Segoe UI", 1, 18)); 
        lblTitle.setForeground(new Color(204, 204, 204));

        ResourceBundle bundle = ResourceBundle.getBundle("text2barcode/lang/string");
        lblTitle.setText(bundle.getString("ZaldeTraPanel.lblTitle.text")); 
        lblTitle.setToolTipText(bundle.getString("ZaldeTraPanel.lblTitle.toolTipText")); 

        lblDesc.setFont(new Font("Segoe UI", 0, 16)); 
        lblDesc.setForeground(new Color(204, 204, 204));
        lblDesc.setText(bundle.getString("ZaldeTraPanel.lblDesc.text")); 

        GroupLayout topPanelLayout = new GroupLayout(topPanel);
        topPanel.setLayout(topPanelLayout);
        topPanelLayout.setHorizontalGroup(
            topPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(topPanelLayout.createSequentialGroup()
                .addGap(30, 30, 30)
                .addComponent(lblDesc)
                .addContainerGap(631, Short.MAX_VALUE))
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

        add(topPanel, BorderLayout.PAGE_START);

        jPanel1.setBackground(new Color(255, 255, 255));
        // Up to 25 entries show in the drop-down before it needs to scroll.
        cbPdfTemplates.setMaximumRowCount(25);

        lblPrintToZaldeTra.setFont(new Font("Segoe UI", 1, 15)); 
        lblPrintToZaldeTra.setText(bundle.getString("ZaldeTraPanel.lblPrintToZaldeTra.text")); 

        chckEnablePdfCropping.setText(bundle.getString("ZaldeTraPanel.chckEnablePdfCropping.text")); 
        // Every change of the checkbox reruns updateComponent, so the chooser follows the checkbox
        // at once.
        chckEnablePdfCropping.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                chckEnablePdfCroppingItemStateChanged(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The combo box has a minimum width of zero and no maximum, so it shrinks or stretches
        // with the dialog between 50-pixel margins instead of being held at the width of its
        // longest entry.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(50, 50, 50)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addComponent(cbPdfTemplates, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(50, 50, 50))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(chckEnablePdfCropping)
                            .addComponent(lblPrintToZaldeTra))
                        .addGap(0, 528, Short.MAX_VALUE)))
                        )
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(50, 50, 50)
                .addComponent(chckEnablePdfCropping)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(lblPrintToZaldeTra)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(cbPdfTemplates, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(365, Short.MAX_VALUE))
        );

        add(jPanel1, BorderLayout.CENTER);
    }

    private void chckEnablePdfCroppingItemStateChanged(ItemEvent evt) {
        updateComponent();
    }

    private void updateComponent() {
        // The label and the combo box are enabled only while the checkbox is ticked.
        // commitColleague still stores the combo selection when they are disabled.
        lblPrintToZaldeTra.setEnabled(chckEnablePdfCropping.isSelected());
        cbPdfTemplates.setEnabled(chckEnablePdfCropping.isSelected());
    }

    private void loadPdfTemplates() {
        // Clearing first keeps a repeat call from listing the templates twice.
        cbPdfTemplates.removeAllItems();
        List<PdfTemplate> list = ZaldeTraUtils.getTemplates();
        for (PdfTemplate it : list) {
            // Each entry joins the template's nombre and uuid with a space, a colon and a space;
            // for example, nombre A and uuid 1 give "A : 1". That string, not the PdfTemplate, is
            // what gets selected and stored.
            cbPdfTemplates.addItem(it.nombre + " : " + it.uuid);
        }
    }

    private JComboBox<String> cbPdfTemplates;
    private JCheckBox chckEnablePdfCropping;
    private JPanel jPanel1;
    private JLabel lblDesc;
    private JLabel lblPrintToZaldeTra;
    private JLabel lblTitle;
    private JPanel topPanel;

    @Override
    public JComponent reloadColleague() {
        T2bTemplate model = mediator.getModel();
        // On a non-editable combo box, setSelectedItem leaves the selection unchanged when the
        // value is not one of the listed strings. printerPdf must therefore match the "nombre :
        // uuid" form exactly to appear selected.
        cbPdfTemplates.setSelectedItem(model.printerPdf);
        chckEnablePdfCropping.setSelected(model.shouldCropPdf);
        // updateComponent is called explicitly because setSelected fires no item event when the
        // box already has that state, which would leave the enabled state out of step.
        updateComponent();
        return this;
    }

    @Override
    public void commitColleague() {
        T2bTemplate model = mediator.getModel();
        // The selected display string is stored through Convert.toString. After a round trip,
        // printerPdf holds the same "nombre : uuid" text the combo box shows.
        model.printerPdf = Convert.toString(cbPdfTemplates.getSelectedItem());
        model.shouldCropPdf = chckEnablePdfCropping.isSelected();
    }

    @Override
    public boolean isValidateColleague() {
        // Nothing is checked here; an empty combo box or an unticked box still passes.
        return true;
    }

    @Override
    public boolean isColleagueVisible() {
        T2bTemplate model = mediator.getModel();
        // Returns true only for the PDF file print mode and false for any other FilePrintMode.
        return model.filePrintMode == T2bTemplate.FilePrintMode.PDF;
    }

}
